/*
 * Shows the payment page and lets its script start a WeChat payment through the bridge method
 * sendWxPay. The page supplies every PayReq field, including the signature. The activity only
 * copies them into the request and sends it through the IWXAPI created in onCreate. A rejected
 * request is reported back to the page through its payResult function.
 */
package com.brivavan.lnbyshop.ui;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.WebPageActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Hands the payment to WeChat; the cart closes (RESULT_OK) only when WeChat took the request.
 */
public class CardPayActivity extends WebPageActivity {
    /**
     * Created once in onCreate and shared by every later sendWxPay call from the page.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        showPage("支付", "ui/cardPay.html", new WebAppInterface());
    }

    class WebAppInterface extends Bridge {
        //微信支付
        @JavascriptInterface
        public void sendWxPay(String appId, String partnerId, String prepayId, String packageValue,
                              String nonceStr, String timeStamp, String sign) {
            // Every field is taken from the page unchanged; nothing is signed or checked here.
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.packageValue = packageValue;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            if (api.sendReq(req)) {
                setResult(RESULT_OK);
                finish();
            } else {
                // JavascriptInterface methods run on a WebView background thread, so the failure
                // message is posted to the UI thread before the WebView is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // JSONObject.quote escapes the message into a JavaScript string literal,
                        // so quotes in it cannot break the injected call.
                        webView.loadUrl("javascript:payResult(" + JSONObject.quote("微信未接收支付请求，请确认已安装微信") + ")");
                    }
                });
            }
        }
    }
}
