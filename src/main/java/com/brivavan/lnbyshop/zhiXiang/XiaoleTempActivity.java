/*
 * Loads the local temperature page into a WebView and exposes WebAppInterface to its JavaScript as
 * Android. Through that object the page reads the login number and user code and can open
 * CanKaoZhiActivity. Both values come from MyApplication in onCreate and are stored before the
 * page starts loading; the back button finishes the activity.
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

/*小乐手表体温数据页面
* 调用html中/Itcarev5/html/zhiXiang/xiaoLeTW/xiaoLeTW.html页面
* */
public class XiaoleTempActivity extends Activity {
    private WebView webView;

    private ImageButton headerBack;
    private TextView headerTitle;
    public String userCode;
    public String Loginnum;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaole_temp);
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("体温");

        // The fields are filled before the bridge is installed, so the page's first getter calls
        // see these values and not an unset field.
        MyApplication myApp= (MyApplication) this.getApplication();
        Loginnum=myApp.getLoginnum();
        userCode=myApp.getUserCode();

        // The WebView is looked up by the id xiaoLeShuJu, which activity_xiaole_temp must define
        // for this lookup to succeed.
        webView = (WebView) findViewById(R.id.xiaoLeShuJu);
        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Must run before loadUrl; a page script that calls Android before registration would find
        // no such object.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/xiaoLeTW/xiaoLeTW.html");

    }

    private class WebAppInterface {
        /**
         * Shared Intent; each sendCanKaoZhi call sets its class again before starting the screen
         * with this activity's startActivity.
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
            // Any view other than headerBack falls through the switch unhandled.
            switch (v.getId()) {
                case R.id.headerBack:
                    finish();
                    break;
            }
        }
    };
}
