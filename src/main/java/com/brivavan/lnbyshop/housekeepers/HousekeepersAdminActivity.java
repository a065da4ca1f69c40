/*
 * Hosts the bundled housekeeper-management HTML page and connects its buttons to native screens.
 * The page calls Android methods to open withdraw, bank card add and the code scanner for a
 * result, and records, rebate and order screens without one. onActivityResult turns each returned
 * result into a JavaScript call on the page: resultBandCard with the new card number,
 * resultWithdraw with no argument, or scanResult with the scanned text.
 */
package com.brivavan.lnbyshop.housekeepers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;

/*
 *管家管理
 */

public class HousekeepersAdminActivity extends Activity {
    /**
     * Differs from codes 1 (bank card) and 2 (withdraw) so onActivityResult can tell the three
     * results apart.
     */
    private int REQUEST_CODE_SCAN = 111;
    public String Loginnum;//用户登录手机号
    private TextView headerTitle;
    private ImageButton headerBack;
    private WebView webView;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.headerBack) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housekeepers_admin);

        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("管家管理");

        //获取登录账号
        Loginnum = ((MyApplication) getApplication()).getLoginnum();

        webView = findViewById(R.id.housekeepersAdmin);
        webView.getSettings().setJavaScriptEnabled(true);
        //JS调用Android
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // The page reads the login number through Android.getLoginnum after it loads.
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/housekeepersAdmin/housekeepersAdmin.html");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every returned result code, including cancellations.
        Log.e("返回", String.valueOf(resultCode));
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // BandCardAddActivity sets this extra only after the server accepts the card.
            String bandCard = data.getStringExtra("bandCard");
            Log.e("返回数据", bandCard);
            //再次传入webView
            webView.loadUrl("javascript:resultBandCard('" + bandCard + "')");
        }
        // The withdraw screen returns no data needed here; the page is only told to refresh
        // through resultWithdraw.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            //再次传入webView
            webView.loadUrl("javascript:resultWithdraw()");
        }
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                // JSONObject.quote wraps the text in double quotes and escapes it, so any scanned
                // content becomes a single JS string literal.
                webView.loadUrl("javascript:scanResult(" + JSONObject.quote(content) + ")");
            }
        }
    }

    private class WebAppInterface {
        /**
         * One Intent is reused by every bridge method, so extras put by one call, such as balance
         * or code, also ride along on later launches.
         */
        Intent intent = new Intent();
        Context context;

        public WebAppInterface(Context context) {
            this.context = context;
        }

        //供Html页获取账户
        @JavascriptInterface
        public String getLoginnum() {
            return Loginnum;
        }

        //提现
        @JavascriptInterface
        public void sendWithdraw(String balance) {
            intent.setClass(context, WithdrawActivity.class);
            intent.putExtra("balance", balance);
            // Its RESULT_OK comes back under request code 2 and triggers resultWithdraw.
            startActivityForResult(intent, 2);
        }

        //收益提现记录
        @JavascriptInterface
        public void sendTiXianRecord() {
            intent.setClass(context, RecordActivity.class);
            startActivity(intent);
        }

        //管家返利
        @JavascriptInterface
        public void sendHousekeepersRebate(String status) {
            intent.setClass(context, HousekeepersRebateActivity.class);
            // The status string from the page is passed on under the key "code".
            intent.putExtra("code", status);
            startActivity(intent);
        }

        //管家订单
        @JavascriptInterface
        public void sendHousekeepersOrder() {
            intent.setClass(context, HousekeepersOrderActivity.class);
            startActivity(intent);
        }

        //银行卡添加
        @JavascriptInterface
        public void sendBandCardAdd() {
            intent.setClass(context, BandCardAddActivity.class);
            startActivityForResult(intent, 1);
        }

        //跳转扫码页面
        @JavascriptInterface
        public void sendScanCode() {
            intent.setClass(context, CaptureActivity.class);
            // CaptureActivity returns the decoded text in the "codedContent" extra read in
            // onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    }

}
