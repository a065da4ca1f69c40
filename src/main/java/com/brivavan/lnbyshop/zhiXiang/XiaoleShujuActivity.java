/*
 * Opens a local HTML page in a WebView with JavaScript enabled. It installs WebAppInterface under
 * the name Android, so the page can read the login number and user code and open
 * CanKaoZhiActivity. Both values are read from MyApplication in onCreate before the page loads,
 * and the header back button finishes the activity.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

/*小乐手表血压数据页面，可跳转查看参考值*/
public class XiaoleShujuActivity extends Activity {
    private WebView webView;

    private ImageButton headerBack;
    private TextView headerTitle;
    public String userCode;
    public String Loginnum;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaole_shuju);

        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("血压");

        // Read once; if the application's values change later, the page still gets these copies
        // until the activity is recreated.
        MyApplication myApp= (MyApplication) this.getApplication();
        Loginnum=myApp.getLoginnum();
        userCode=myApp.getUserCode();

        webView = (WebView) findViewById(R.id.xiaoLeShuJu);
        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Registered before loadUrl so the page's scripts find the Android object from their first
        // run.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/xiaoLeXueYa/xiaoLeXueYa.html");

    }

    private class WebAppInterface {
        /**
         * One Intent reused across calls; setClass resets its target each time, so repeated calls
         * open CanKaoZhiActivity again.
         */
        Intent intent=new Intent();
        Context context;
        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public String getLoginnum(){
            return Loginnum;
        }
        @JavascriptInterface
        public String getUserCode(){
            return userCode;
        }

        @JavascriptInterface
        public void sendCanKaoZhi (){
            intent.setClass(context,CanKaoZhiActivity.class);
            startActivity(intent);
        }

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only headerBack is handled; clicks from any other view registered with this listener
            // do nothing.
            switch (v.getId()) {
                case R.id.headerBack:
                    finish();
                    break;
            }
        }
    };

}
