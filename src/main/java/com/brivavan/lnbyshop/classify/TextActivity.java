/*
 * Shows a detail page with the fixed title "详情" and loads a local text page into a WebView with a
 * JavaScript bridge named "Android". Through the bridge the page reads login values copied from
 * MyApplication and the id passed in the "Id" extra.
 */
package com.brivavan.lnbyshop.classify;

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

public class TextActivity extends Activity {
    /**
     * Copied once in onCreate; the getters return these copies, not live values.
     */
    public String Loginnum,Loginpwd,LoginType;
    public String id;
    private ImageButton headerBack;
    private TextView headerTitle;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        headerBack = (ImageButton) this.findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) this.findViewById(R.id.headerTitle);
        headerTitle.setText("详情");
        //全局变量MyApplication
        MyApplication myApplication = (MyApplication) getApplication();
        Loginnum = myApplication.getLoginnum();
        Loginpwd = myApplication.getLoginpwd();
        LoginType = myApplication.getLoginType();
        //接收详情Id
        Intent intent = getIntent();
        // Set by ParticularsActivity.sendText; null when the Intent carries no "Id" extra.
        id = intent.getStringExtra("Id");
//        获取WebView控件
        webView = (WebView) this.findViewById(R.id.textActivity);
        //Javascript默认是被禁止的，许多页面现在基本上都引入了JS，所以我们需要去设置WebView使它支持JS
        webView.getSettings().setJavaScriptEnabled(true);

        // 把自定义的内部类WebAppInterface注册给WebView
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // Loaded after addJavascriptInterface, so getId and the login getters are available on
        // this page load.
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/classify/text/text.html");
    }
    // 构建点击监听器
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override

        public void onClick(View v) {
            // The back button only finishes this activity, which returns to whichever screen
            // started it.
            if (v.getId() == R.id.headerBack) {
                finish();
            }
        }
    };


    /**
     * 供JavaScript调用的接口
     * 自定义一个内部类
     */
    private class WebAppInterface {
        Context context;
        public WebAppInterface(Context context) {
            this.context=context;
        }

        @JavascriptInterface
        public String getLoginnum() {return Loginnum;}

        @JavascriptInterface
        public String getLoginpwd() {return Loginpwd;}

        @JavascriptInterface
        public String getLoginType() {return LoginType;}

        @JavascriptInterface
        public String getId() {return id;}

    }
}
