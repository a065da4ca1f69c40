/*
 * Installs the health, device, report, alarm, watch and fence routes on a StubServer and keeps
 * their data as mutable JSON in the server's named lists ("devices", "readings", "reports",
 * "fences", "weiLanInfo", "users", "lexinMeters"), so a binding or upload made by one route is
 * seen by the next read. register must run once on freshly loaded data: it rewrites each watch
 * position's raw time in place before any route is added. Routes registered with true answer
 * through okApi/failApi and the rest through ok/fail. Most reads go through device (the user's
 * device of a type), select (filter by day and sort by time string) and paged or fixes (wrap the
 * reply).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.failApi;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.okApi;

/**
 * Part of the backend stand-in (see StubServer): health readings, devices, reports, alarms, the
 * watch (positions, voice notes, fences) and the sleep monitor. Device records (devices.json) hold
 * what each device produced: a watch position's day is given as daysAgo and made a real time at
 * start; today's positions are squeezed into the part of today already passed.
 */
class DeviceApi {

    /**
     * The format of every stored watch and report time; select and latest depend on it sorting as
     * plain text in time order and on its first 10 characters being the day.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Device types as GetInfoApp names their flags. */
    static final String[] TYPES = {"xiaoLe", "lxxueYaJi", "srjianCeDai", "xiaoDou", "yjgateway", "yjsbjian", "qzxueTangYi", "xueYaJiAiAoLe"};
    /** Types whose numbers GetInfoApp also gives (type, object name, number keys). */
    static final String[][] NUMBERED = {{"xiaoLe", "xiaoLeObj", "sn"}, {"lxxueYaJi", "xueYaJiObj", "sn", "deviceId"},
            {"srjianCeDai", "srjianCeDaiObj", "mac"}};

    static void register(StubServer s) throws Exception {
        LocalDateTime now = LocalDateTime.now(), today = LocalDate.now().atStartOfDay();
        long passed = ChronoUnit.SECONDS.between(today, now);
        for (JSONObject dev : each(s.list("devices"))) {
            for (JSONObject p : each(dev.optJSONArray("positions"))) {
                int days = p.getInt("daysAgo");
                long sec = LocalTime.parse(p.getString("time")).toSecondOfDay();
                // The time is overwritten in place, so this expects the raw HH:mm[:ss] form and
                // would fail if run twice over the same list. Today's times are scaled into the
                // part of today already passed: at 12:00, passed is 43200, and 18:00 (64800 s)
                // becomes 43200*64800/86400 = 32400, i.e. 09:00, so order is kept and nothing lies
                // in the future. Both factors are at most 86400, so the product fits a long.
                p.put("time", (days == 0 ? today.plusSeconds(passed * sec / 86400) : today.minusDays(days).plusSeconds(sec)).format(TIME));
            }
            JSONArray chat = dev.optJSONArray("chat");
            for (int i = 0; chat != null && i < chat.length(); i++) {
                // Gives each listed voice-note path a generated silent body in s.stored, so the
                // paths GetChatListByPhone lists have bytes behind them.
                s.stored.put(chat.getString(i), amr());
            }
        }

        // Each call adds "<type>/Add" requiring the named fields to be non-blank; blood pressure
        // needs both gaoYa and diYa.
        reading(s, "DataDanguchun", "dgchun");
        reading(s, "DataNiaosuan", "nsuan");
        reading(s, "DataXinlv", "xlv");
        reading(s, "DataXuetang", "xtang");
        reading(s, "DataXueya", "gaoYa", "diYa");
        reading(s, "DataGanyousanzhi", "gyszhi");
        reading(s, "JKXueyang", "xueYang");

        s.signed("UserDevice/GetInfoApp", false, r -> {
            JSONObject d = new JSONObject();
            for (String t : TYPES) {
                // A flag is 1 when the user has a device of that type, else 0.
                d.put(t, device(s, r.str("userCode"), t) == null ? 0 : 1);
            }
            for (String[] t : NUMBERED) {
                JSONObject dev = device(s, r.str("userCode"), t[0]);
                if (dev != null) {
                    // The JSONObject(source, names) copy keeps only the listed number keys, so
                    // lxxueYaJi gives xueYaJiObj = {device: {sn, deviceId}}; a key the record
                    // lacks is left out.
                    d.put(t[1], new JSONObject().put("device", new JSONObject(dev, Arrays.copyOfRange(t, 2, t.length))));
                }
            }
            return ok(d);
        });
        // Each row is route, device type, number key.
        String[][] adds = {{"DeviceXiaoLe/Add", "xiaoLe", "sn"}, {"DeviceJianCeDai/Add", "srjianCeDai", "mac"},
                {"DeviceXiaodou/Add", "xiaoDou", "imei"}, {"DeviceYjgateway/Add", "yjgateway", "gatewayId"},
                {"DeviceYjsbjian/Add", "yjsbjian", "deviceId"}, {"DeviceQzXuetangyi/Add", "qzxueTangYi", "sn"},
                {"XueYaJi/Add", "xueYaJiAiAoLe", "sn"}};
        for (String[] a : adds) {
            // a is a fresh variable on each pass, so every lambda keeps its own row.
            s.signed(a[0], false, r -> bind(s, r, a[1], a[2]));
        }
        s.signed("LeXinXueYaJi/QueryingDeviceId", false, r -> {
            JSONObject m = s.find("lexinMeters", "sn", r.str("value"));
            return m == null ? fail("未找到该血压计") : ok(new JSONObject().put("data", m));
        });
        s.signed("LeXinXueYaJi/BindDevice", false, r -> {
            JSONObject m = s.find("lexinMeters", "sn", r.str("sn"));
            // Binds only when the meter record found by sn has the same deviceId, and then stores
            // both keys.
            return m == null || !m.getString("deviceId").equals(r.str("deviceId")) ? fail("血压计编号不正确")
                    : bind(s, r, "lxxueYaJi", "sn", "deviceId");
        });

        s.signed("Report/Add", false, r -> {
            JSONArray imgs = r.json.optJSONArray("reportImgList"), list = new JSONArray();
            // An empty or absent list is rejected, and every image must already be in s.stored;
            // nothing is saved until all checks pass, and the first missing path is named.
            if (imgs == null || imgs.length() == 0) {
                return fail("请至少上传一张体检报告");
            }
            for (int i = 0; i < imgs.length(); i++) {
                if (!s.stored.containsKey(imgs.getString(i))) {
                    return fail("图片未上传：" + imgs.getString(i));
                }
                list.put(new JSONObject().put("url", imgs.getString(i)));
            }
            String day = r.str("inspectTime");
            // A bare 10-character day gets "T00:00:00" appended; longer inspectTime values are
            // kept as sent.
            JSONObject rep = new JSONObject().put("userCode", r.str("userCode")).put("hospitalName", r.str("hospitalName"))
                    .put("inspectTime", day.length() == 10 ? day + "T00:00:00" : day).put("reportImgList", list)
                    .put("createTime", LocalDateTime.now().format(TIME));
            s.list("reports").put(rep);
            return ok(rep);
        });
        // The user's reports, newest createTime first, paged.
        s.signed("Report/Page", false, r -> paged(r, select(s.filter("reports", "userCode", r.str("userCode")), "createTime", null, null, true)));

        s.signed("AlarmRecord/PageByUserCode", false, r -> {
            JSONArray all = new JSONArray();
            // Alarms from every device of the user are merged before sorting, so the pages mix
            // devices.
            for (JSONObject dev : each(s.filter("devices", "userCode", r.str("userCode")))) {
                for (JSONObject a : each(dev.optJSONArray("alarms"))) {
                    all.put(a);
                }
            }
            return paged(r, select(all, "createTime", null, null, true));
        });
        s.signed("YJGateway/ListMesh", false, r -> {
            JSONObject gw = device(s, r.str("userCode"), "yjgateway");
            return gw == null ? fail("未绑定宜居Mesh网关") : ok(new JSONObject()
                    .put("deviceYjgateway", new JSONObject().put("gatewayId", gw.getString("gatewayId")))
                    .put("deviceYjgatewayItemList", arr(gw, "items")));
        });
        sbj(s, "SBJ/GetSleepAlarm", "sleepAlarms");
        sbj(s, "SBJ/GetHeartRateData", "heartRates");

        s.signed("DeviceXiaodou/Positioning", false, r -> {
            JSONObject w = device(s, r.str("userCode"), "xiaoDou");
            JSONObject p = w == null ? null : latest(w);
            // Fails both when there is no watch and when the watch has no positions.
            return p == null ? fail("未绑定智能手表或暂无位置") : ok(new JSONObject().put("lat", p.getString("lat")).put("lon", p.getString("lon")));
        });
        s.signed("api/ToGWatch/GetChatListByPhone", true, r -> {
            JSONObject w = watchByPhone(s, r);
            if (w == null) {
                return failApi("该账号未绑定智能手表");
            }
            JSONArray urls = new JSONArray();
            JSONArray chat = arr(w, "chat");
            for (int i = 0; i < chat.length(); i++) {
                // The reply holds full URLs: the server's base URL followed by each stored path.
                urls.put(s.url() + chat.getString(i));
            }
            return okApi(new JSONArray().put(new JSONObject().put("arrayList", urls)));
        });
        s.signed("Upload/ImeiFile", true, r -> {
            JSONObject w = device(s, r.str("staffCode"), "xiaoDou");
            // The watch is looked up by staffCode and must carry the same imei, and the request
            // needs a "file" part.
            if (w == null || !w.getString("imei").equals(r.str("imei")) || !r.files.containsKey("file")) {
                return failApi("手表未绑定或文件为空");
            }
            String path = s.store("phone2watch", r.fileNames.get("file"), r.files.get("file"));
            // Appending the new path to the watch's chat makes GetChatListByPhone list it.
            arr(w, "chat").put(path);
            return okApi(new JSONArray().put(new JSONObject().put("path", path)));
        });
        s.signed("api/ToGWatch/GetPositionNowByPhoneNew", true, r -> {
            JSONObject w = watchByPhone(s, r);
            JSONObject p = w == null ? null : latest(w);
            if (p == null) {
                return failApi("该账号未绑定智能手表");
            }
            // No fresh fix is made: a copy of the latest position is stamped with the current time
            // and appended, so later position reads show it first. get keeps the stored value
            // types.
            arr(w, "positions").put(new JSONObject().put("time", LocalDateTime.now().format(TIME)).put("lat", p.get("lat")).put("lon", p.get("lon")));
            return okApi(null);
        });
        s.signed("api/ToGWatch/ListLatLon5ByPhone", true, r -> {
            JSONObject w = watchByPhone(s, r);
            // The five newest positions: page 1 of size 5 over the newest-first list.
            return w == null ? failApi("该账号未绑定智能手表") : fixes(StubServer.page(select(arr(w, "positions"), "time", null, null, true), 1, 5));
        });
        s.signed("api/ToGWatch/ListLatLonByPhoneTime", true, r -> {
            JSONObject w = watchByPhone(s, r);
            // Positions whose day lies in startTime..endTime, oldest first.
            return w == null ? failApi("该账号未绑定智能手表") : fixes(select(arr(w, "positions"), "time", r.str("startTime"), r.str("endTime"), false));
        });
        s.signed("DeviceXiaodou/MotionCurve", false, r -> {
            JSONObject w = device(s, r.str("userCode"), "xiaoDou");
            if (w == null) {
                return fail("未绑定智能手表");
            }
            JSONArray out = new JSONArray();
            for (JSONObject p : each(select(arr(w, "positions"), "time", r.str("startTime"), r.str("endTime"), false))) {
                out.put(new JSONObject().put("lat", p.getString("lat")).put("lon", p.getString("lon")));
            }
            return ok(out);
        });

        s.signed("DeviceXiaodou/FenceAdd", false, r -> {
            JSONObject w = device(s, r.str("userCode"), "xiaoDou");
            if (w == null) {
                return fail("未绑定智能手表");
            }
            // The fence gets a new code and the watch's imei; the other fields come from the
            // request through copy.
            JSONObject f = new JSONObject().put("deviceXiaodouFenceCode", StubServer.newCode()).put("imei", w.getString("imei"));
            s.list("fences").put(f);
            return ok(copy(r, f, "lat", "lon", "address", "distance", "alertType"));
        });
        s.signed("DeviceXiaodou/FenceEdit", false, r -> {
            JSONObject f = s.find("fences", "deviceXiaodouFenceCode", r.str("deviceXiaodouFenceCode"));
            // Through copy, a field the edit request leaves out is removed from the fence.
            return f == null ? fail("围栏不存在") : ok(copy(r, f, "lat", "lon", "address", "distance", "alertType"));
        });
        s.signed("api/ToGWatch/AddWeiLanInfo", true, r -> {
            if (s.find("users", "loginName", r.str("phone")) == null) {
                return failApi("用户不存在");
            }
            JSONObject f = s.find("weiLanInfo", "phone", r.str("phone"));
            if (f == null) {
                // One record per phone: it is made on first use and updated by later calls.
                s.list("weiLanInfo").put(f = new JSONObject());
            }
            copy(r, f, "phone", "lat", "lon", "distance", "address");
            return okApi(new JSONArray());
        });
        s.signed("api/ToGWatch/EditWeiLanInfo", true, r -> {
            JSONObject f = s.find("weiLanInfo", "phone", r.str("phone"));
            if (f == null) {
                return failApi("尚未设置围栏");
            }
            copy(r, f, "lat", "lon", "distance", "address");
            return okApi(new JSONArray());
        });
    }

    /** A manual reading: every field but the sign is kept, with its type and the time received. */
    static void reading(StubServer s, String type, String... values) {
        s.signed(type + "/Add", false, r -> {
            if (s.find("users", "userCode", r.str("userCode")) == null) {
                return fail("用户不存在");
            }
            for (String v : values) {
                // A required field that is blank or only spaces rejects the reading.
                if (r.str(v).trim().isEmpty()) {
                    return fail("数据不能为空");
                }
            }
            // Copied through its text form so the removals below leave r.json untouched; every
            // other request field is stored as sent.
            JSONObject rec = new JSONObject(r.json.toString());
            rec.remove("timeStr");
            rec.remove("sign");
            // createTime uses 'T' between day and time, unlike TIME.
            rec.put("type", type).put("createTime", LocalDateTime.now().format(TIME).replace(' ', 'T'));
            s.list("readings").put(rec);
            return ok(new JSONArray().put(rec));
        });
    }

    /** Stores the user's device of a type (replacing the one it had) with its number keys. */
    static JSONObject bind(StubServer s, StubServer.Req r, String type, String... keys) throws Exception {
        String user = r.str("userCode");
        if (s.find("users", "userCode", user) == null) {
            return fail("用户不存在");
        }
        JSONObject dev = new JSONObject().put("userCode", user).put("type", type);
        for (String k : keys) {
            if (r.str(k).trim().isEmpty()) {
                return fail("输入不能为空");
            }
            // Values are stored trimmed; a blank key fails before the device list is changed.
            dev.put(k, r.str(k).trim());
        }
        if (type.equals("xiaoDou")) {
            dev.put("idCard", r.str("idCard"));
        }
        JSONArray all = s.list("devices");
        // Walks backwards so a removal does not skip the next entry; every earlier device of this
        // user and type goes, then the new one is appended last.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (user.equals(all.getJSONObject(i).optString("userCode")) && type.equals(all.getJSONObject(i).optString("type"))) {
                all.remove(i);
            }
        }
        all.put(dev);
        return ok(dev);
    }

    /** The sleep monitor's records of one kind, on the requested days, newest first, paged. */
    static void sbj(StubServer s, String path, String kind) {
        s.signed(path, false, r -> {
            JSONObject d = device(s, r.str("userCode"), "yjsbjian");
            return paged(r, select(d == null ? null : d.optJSONArray(kind), "sendDateTime", r.str("startTime"), r.str("endTime"), true));
        });
    }

    static JSONObject device(StubServer s, String userCode, String type) throws Exception {
        // Gives the first device of the type in the user's list, or null when there is none.
        for (JSONObject d : each(s.filter("devices", "userCode", userCode))) {
            if (type.equals(d.optString("type"))) {
                return d;
            }
        }
        return null;
    }

    /** The watch of the user whose login name is the request's phone. */
    static JSONObject watchByPhone(StubServer s, StubServer.Req r) throws Exception {
        // Null when no user has the phone as loginName or that user has no watch.
        JSONObject u = s.find("users", "loginName", r.str("phone"));
        return u == null ? null : device(s, u.getString("userCode"), "xiaoDou");
    }

    static JSONObject latest(JSONObject watch) throws Exception {
        // Newest by time string, which is time order for the TIME format; null when there are no
        // positions.
        JSONArray a = select(arr(watch, "positions"), "time", null, null, true);
        return a.length() == 0 ? null : a.getJSONObject(0);
    }

    static JSONObject fixes(JSONArray positions) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : each(positions)) {
            // Renames the keys to Time, Lat and Lon inside a single ListToGWatchLatLon object.
            out.put(new JSONObject().put("Time", p.getString("time")).put("Lat", p.getString("lat")).put("Lon", p.getString("lon")));
        }
        return okApi(new JSONArray().put(new JSONObject().put("ListToGWatchLatLon", out)));
    }

    static JSONObject copy(StubServer.Req r, JSONObject to, String... keys) throws Exception {
        for (String k : keys) {
            // opt gives null for a key the request lacks, and org.json's put with a null value
            // removes that key from the target.
            to.put(k, r.json.opt(k));
        }
        return to;
    }

    static JSONObject paged(StubServer.Req r, JSONArray a) throws Exception {
        // Defaults to page 1 of size 10 when the request omits them.
        return ok(new JSONObject().put("list", StubServer.page(a, r.json.optInt("pageIndex", 1), r.json.optInt("pageSize", 10))));
    }

    /** Items whose time (key) falls on the days from..to (null: all), oldest or newest first. */
    static JSONArray select(JSONArray a, String key, String from, String to, boolean newestFirst) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : each(a)) {
            // Ten spaces keep substring from throwing on short or missing values; a missing key
            // becomes all spaces, which sorts below any digit, so it is left out whenever a range
            // is given.
            String day = o.optString(key) + "          ";
            day = day.substring(0, 10);
            // Only the first 10 characters are compared: with from and to as yyyy-MM-dd days, both
            // end days are included, while a to carrying a time part still includes its whole day
            // and a from carrying one excludes its own day.
            if (from == null || day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                l.add(o);
            }
        }
        // Sorts on the full time string; List.sort is stable, so reversing also reverses the order
        // of equal times.
        l.sort(Comparator.comparing(o -> o.optString(key)));
        if (newestFirst) {
            Collections.reverse(l);
        }
        return new JSONArray(l);
    }

    static List<JSONObject> each(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        // A null array gives an empty list, and entries that are not objects are skipped.
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.opt(i) instanceof JSONObject) {
                l.add(a.optJSONObject(i));
            }
        }
        return l;
    }

    static JSONArray arr(JSONObject o, String key) throws Exception {
        if (!o.has(key)) {
            // The new array is attached to the record, so what callers append to it is kept.
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    /** A short silent AMR-NB voice note (12.2 kbit/s frames). */
    static byte[] amr() {
        // Six header bytes plus 25 frames of 32 bytes (a header byte, then 31 zero bytes), 806
        // bytes in all; at 20 ms per AMR frame that is half a second.
        byte[] head = "#!AMR\n".getBytes(StandardCharsets.US_ASCII), b = new byte[head.length + 25 * 32];
        System.arraycopy(head, 0, b, 0, head.length);
        for (int i = head.length; i < b.length; i += 32) {
            b[i] = 0x3C;
        }
        return b;
    }
}
