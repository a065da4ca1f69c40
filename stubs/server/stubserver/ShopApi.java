package stubserver;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the backend stand-in (see StubServer): image uploads, refund applications, housekeeper
 * bank cards and withdrawals.
 */
class ShopApi {

    static void register(StubServer s) {
        s.route("Upload/UpLoadImgAdd", req -> {
            JSONObject up = upload(s, req);
            return up == null ? null : new JSONObject().put("plainText", up.getString("path"));
        });
        s.route("Upload/Imgs", req -> {
            boolean v2 = "m_UploadV2".equals(req.str("mode"));
            if (v2 ? s.find("users", "phone", req.str("Loginnum")) == null : !s.signOk(req)) {
                return StubServer.fail(v2 ? "用户不存在" : "签名错误");
            }
            JSONObject up = upload(s, req, "Loginnum", "Timestamp", "EData", "FileName", "FileExt");
            return up == null ? StubServer.fail("请选择上传的文件")
                    : StubServer.ok(new JSONObject().put("path", up.getString("path"))).put("message", "上传成功");
        });
        s.signed("api/AppUser/OrderRefundApplyWaitReceive", true, req -> {
            JSONObject order = s.find("orders", "orderSellerCode", req.str("orderSellerCode"));
            if (order == null) {
                return StubServer.failApi("订单不存在");
            }
            BigDecimal money = number(req.str("returnMoney"));
            if (money == null || money.compareTo(new BigDecimal(order.getString("amount"))) > 0) {
                return StubServer.failApi("退款金额不正确");
            }
            if (!s.stored.containsKey(req.str("imgUrl"))) {
                return StubServer.failApi("请上传退款凭证图片");
            }
            if (s.find("refunds", "orderSellerCode", order.getString("orderSellerCode")) != null) {
                return StubServer.failApi("该订单已申请退款，请等待审核");
            }
            s.list("refunds").put(copy(req, "orderSellerCode", "type", "remarks", "imgUrl", "returnMoney")
                    .put("status", "waiting"));
            return StubServer.okApi(null);
        });
        s.signed("api/Common/BankcardAdd", true, req -> {
            String[] keys = {"phone", "reallyName", "bankcard", "bankName"};
            for (String k : keys) {
                if (req.str(k).trim().isEmpty()) {
                    return StubServer.failApi("请填写完整的银行卡信息");
                }
            }
            JSONObject u = s.find("users", "phone", req.str("phone"));
            if (u == null) {
                return StubServer.failApi("用户不存在");
            }
            s.list("bankcards").put(copy(req, keys).put("userCode", u.getString("userCode")));
            return StubServer.okApi(null);
        });
        s.signed("api/Appuser/HousekeepersWithdrawalAdd", true, req -> {
            if (s.find("users", "phone", req.str("phone")) == null) {
                return StubServer.failApi("用户不存在");
            }
            if (!req.str("amount").matches("[1-9][0-9]{0,8}")) {
                return StubServer.failApi("提现金额须为正整数");
            }
            s.list("withdrawals").put(new JSONObject().put("phone", req.str("phone"))
                    .put("amount", Integer.parseInt(req.str("amount")))
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return StubServer.okApi(null);
        });
    }

    /** Stores the file part "file" under its own name and records it in uploads; null if none. */
    static JSONObject upload(StubServer s, StubServer.Req req, String... keys) throws Exception {
        byte[] bytes = req.files.get("file");
        if (bytes == null) {
            return null;
        }
        String name = req.fileNames.get("file");
        JSONObject up = copy(req, keys).put("path", s.store("upload", name.isEmpty() ? req.str("FileName") : name, bytes));
        s.list("uploads").put(up);
        return up;
    }

    static JSONObject copy(StubServer.Req req, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, req.str(k));
        }
        return o;
    }

    static BigDecimal number(String text) {
        try {
            return new BigDecimal(text);
        } catch (Exception e) {
            return null;
        }
    }
}
