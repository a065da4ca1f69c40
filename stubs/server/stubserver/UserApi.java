/*
 * Imitates the app's user backend in memory: handlers registered on StubServer read and change its
 * "users", "governments", "versions" and "zones" lists, verification codes wait in s.sms under
 * "phone:purpose" keys until spent, and every version with a relative url is given a generated
 * download before the version handler runs.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the backend stand-in (see StubServer): login, registration, password reset, regions,
 * single-device check, app version and zones.
 */
class UserApi {

    static final String TOP_ZONE = "00000000-0000-0000-0000-000000000000";

    static void register(StubServer s) throws Exception {
        s.signed("User/Login", false, req -> {
            JSONObject u = s.find("users", "phone", req.str("phone"));
            if (u == null) {
                return StubServer.fail("该手机号未注册");
            }
            if (!u.optString("password").equals(req.str("password"))) {
                return StubServer.fail("密码错误");
            }
            return StubServer.ok(signIn(u, req));
        });
        s.signed("User/SendRegMessage", false, req -> s.find("users", "phone", req.str("phone")) != null
                ? StubServer.fail("该手机号已注册") : sendCode(s, req.str("phone"), "register"));
        s.signed("User/Register", false, req -> {
            String phone = req.str("phone");
            if (s.find("users", "phone", phone) != null) {
                return StubServer.fail("该手机号已注册");
            }
            if (s.find("governments", "governmentCode", req.str("governmentCode")) == null) {
                return StubServer.fail("请选择所在地区");
            }
            if (!spend(s, phone, "register", req)) {
                return StubServer.fail("验证码错误");
            }
            JSONObject u = new JSONObject().put("userCode", StubServer.newCode()).put("loginName", phone)
                    .put("phone", phone).put("password", req.str("password")).put("name", req.str("name"))
                    .put("headImg", "").put("idCard", "").put("governmentCode", req.str("governmentCode"))
                    .put("userType", 1);
            s.list("users").put(u);
            return StubServer.ok(signIn(u, req));
        });
        s.signed("User/SendFindMessage", false, req -> s.find("users", "phone", req.str("phone")) == null
                ? StubServer.fail("该手机号未注册") : sendCode(s, req.str("phone"), "reset"));
        s.signed("User/GetPwd", false, req -> {
            if (!spend(s, req.str("phone"), "reset", req)) {
                return StubServer.fail("验证码错误");
            }
            JSONObject u = s.find("users", "phone", req.str("phone")).put("password", req.str("password"));
            return StubServer.ok(signIn(u, req));
        });
        s.signed("Government/AppGetGovernment", false, req -> {
            final double lat = req.json.optDouble("lat", 0), lon = req.json.optDouble("lon", 0);
            JSONArray all = s.list("governments");
            List<JSONObject> gs = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                gs.add(all.getJSONObject(i));
            }
            gs.sort((a, b) -> Double.compare(dist(a, lat, lon), dist(b, lat, lon)));
            JSONArray out = new JSONArray();
            for (JSONObject g : gs) {
                out.put(new JSONObject().put("governmentCode", g.getString("governmentCode")).put("name", g.getString("name")));
            }
            return StubServer.ok(out);
        });
        s.signed("User/CheckLogin", false, req -> {
            JSONObject u = s.find("users", "userCode", req.str("userCode"));
            if (u == null) {
                return StubServer.fail("用户不存在");
            }
            boolean recorded = !u.optString("os").isEmpty() || !u.optString("regId").isEmpty();
            boolean other = !u.optString("os").equals(req.str("os")) || !u.optString("regId").equals(req.str("regId"));
            return StubServer.ok(new JSONObject().put("loginOut", recorded && other));
        });
        s.signed("Version/GetByName", false, req -> {
            JSONObject v = s.find("versions", "name", req.str("name"));
            return v == null ? StubServer.fail("未找到版本信息")
                    : StubServer.ok(new JSONObject().put("version", v.getString("version")).put("url", apk(s, v)));
        });
        JSONArray versions = s.list("versions");
        for (int i = 0; i < versions.length(); i++) {
            apk(s, versions.getJSONObject(i));
        }
        s.signed("Zone/ListForUser", false, req -> {
            JSONArray out = new JSONArray();
            JSONArray zones = s.filter("zones", "governmentCode", req.str("governmentCode"));
            for (int i = 0; i < zones.length(); i++) {
                JSONObject z = zones.getJSONObject(i);
                if (z.getString("parentZoneCode").equals(req.str("parentZoneCode"))) {
                    out.put(new JSONObject().put("name", z.getString("name")).put("zoneCode", z.getString("zoneCode")));
                }
            }
            return StubServer.ok(out);
        });
    }

    /** Records the device of this sign-in and gives the user record the app caches. */
    static JSONObject signIn(JSONObject u, StubServer.Req req) throws Exception {
        u.put("os", req.str("os")).put("regId", req.str("regId"));
        JSONObject user = new JSONObject();
        for (String k : new String[]{"userCode", "loginName", "phone", "name", "headImg", "governmentCode"}) {
            user.put(k, u.optString(k));
        }
        user.put("userType", u.optInt("userType"));
        return new JSONObject().put("idCard", u.optString("idCard")).put("user", user)
                .put("userAppInfo", new JSONObject().put("userCode", u.optString("userCode")).put("regId", u.optString("regId")));
    }

    static JSONObject sendCode(StubServer s, String phone, String purpose) throws Exception {
        // No text message is sent, unlike an SMS service: the six-digit code is only printed to
        // standard output, so it must be read from the server console.
        String code = String.format("%06d", new Random().nextInt(1000000));
        s.sms.put(phone + ":" + purpose, code);
        System.out.println("SMS " + phone + ":" + purpose + " " + code);
        return StubServer.ok(null);
    }

    /** True (and the code spent) when verificationCode is the one kept for phone and purpose. */
    static boolean spend(StubServer s, String phone, String purpose, StubServer.Req req) {
        String code = req.str("verificationCode");
        return !code.isEmpty() && s.sms.remove(phone + ":" + purpose, code);
    }

    static double dist(JSONObject g, double lat, double lon) {
        double a = g.optDouble("lat") - lat, b = g.optDouble("lon") - lon;
        return a * a + b * b;
    }

    /** Absolute url of a version's APK; a relative one is served with a small zip. */
    static String apk(StubServer s, JSONObject v) throws Exception {
        String url = v.getString("url");
        if (url.startsWith("http")) {
            return url;
        }
        // The download is a zip holding only a manifest with the version, not an installable
        // Android package.
        if (!s.stored.containsKey(url)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\nVersion: " + v.getString("version") + "\n").getBytes("UTF-8"));
            }
            s.stored.put(url, bytes.toByteArray());
        }
        return s.url() + url;
    }
}
