/*
 * Shows an order-review screen as a local HTML page in a WebView and lets the page's script read
 * the buyer code and order code, then close the screen. onCreate reads the user code from the
 * application object and the order code from the launching intent before loading the page, so both
 * fields are set by the time the page's script can call the bridge. The page ends the flow by
 * calling success, which returns RESULT_OK to the caller.
 */
package com.brivavan.lnbyshop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class OrderAppraiseActivity extends Activity {


    private ImageButton headerBack;
    private TextView headerTitle;
    private WebView webView;
    public String userCode;//买家会员code
    /**
     * Taken from the "orderBusinessCode" intent extra; getStringExtra gives null when the caller
     * did not supply it, and the page then receives null.
     */
    public String orderBusinessCode;//业务订单code


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_appraise);

        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("订单评价");

        userCode = ((MyApplication) getApplication()).getUserCode();
        Intent intent = getIntent();
        orderBusinessCode = intent.getStringExtra("orderBusinessCode");

        webView = (WebView) findViewById(R.id.orderAppraise);
        // JavaScript is enabled before loadUrl so the page can reach the "Android" bridge
        // registered next.
        webView.getSettings().setJavaScriptEnabled(true); //可用JS
        //设置本地调用对象及其接口
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        //加载需要显示的网页
        webView.loadUrl("file:///android_asset/www/Itcarev5/ui/orderAppraise/orderAppraise.html");
    }


    //注册点击事件
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.headerBack) {//返回按钮
                finish();
            }
        }
    };

    /**
     * Web本地交互
     */
    private class WebAppInterface {
        Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        // Web js调用的接口
        @JavascriptInterface
        public String getUserCode() {
            return userCode;
        }
        @JavascriptInterface
        public String getOrderBusinessCode() {
            return orderBusinessCode;
        }
        @JavascriptInterface
        public void success() {
            //返回值
            setResult(RESULT_OK);
            // The result is set before finish so the launching activity sees RESULT_OK in its
            // onActivityResult.
            finish();
        }
    }

}
