/*
 * Shows a heart-rate page from a bundled HTML asset in a WebView and gives its JavaScript a bridge
 * object named Android. onCreate copies the login number and user code from MyApplication into
 * fields before the page loads, and the bridge returns them to the page. The page can also open
 * CanKaoZhiActivity through the bridge. The back button finishes the activity.
 */
package com.brivavan.lnbyshop.zhiXiang;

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

//心率
public class XiaoleHeartActivity extends Activity {

    private ImageButton headerBack;
    private TextView headerTitle;
    private WebView webView;

    public String Loginnum;
    public String userCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaole_heart);
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("心率");

        MyApplication myApplication = (MyApplication) getApplication();
        Loginnum = myApplication.getLoginnum();
        userCode = myApplication.getUserCode();

        // JavaScript must be enabled before the interface is added and the page loaded, so that
        // the page's scripts can call the bridge.
        webView = (WebView) findViewById(R.id.xiaoLeShuJu);
        //开启js
        webView.getSettings().setJavaScriptEnabled(true);
        //使在webview中使用js
        webView.addJavascriptInterface(new WebAppInterface(this),"Android");

        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/xiaoLeHeart/xiaoLeHeart.html");
    }

    //实现按钮点击事件的方法
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.headerBack) {
                finish();
            }
        }
    };



    private class WebAppInterface{
        Context context;
        Intent intent = new Intent();
        public WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public String getLoginnum() {
            return Loginnum;
        }

        @JavascriptInterface
        public String getUserCode() {
            return userCode;
        }

        @JavascriptInterface
        public void sendCanKaoZhi() {
            // One Intent instance is reused; each call sets the target class again before starting
            // it.
            intent.setClass(context, CanKaoZhiActivity.class);
            startActivity(intent);
        }

    }


}
