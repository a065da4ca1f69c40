/*
 * Shows a bundled HTML page for changing the password inside a WebView. Its script reaches the
 * login number, password and login type cached in MyApplication through the Android object. The
 * fields are read once in onCreate, before the page loads, and the script reads them back through
 * WebAppInterface. The script can also call tuiChu to clear the stored user data and every tracked
 * activity, then open denglu_ac.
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
import com.brivavan.lnbyshop.RegisterLogin.denglu_ac;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.xj_AM;
import com.brivavan.lnbyshop.common.xj_AM_Base;
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class SetPwdActivity extends Activity {
    private ImageButton headerBack;
    private TextView headerTitle;
    private WebView webView;
    public String LoginType,Loginnum,Loginpwd;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.headerBack:
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        headerBack = (ImageButton)findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView)findViewById(R.id.headerTitle);
        headerTitle.setText("修改密码");

        // These values are copied once at creation, so the page keeps seeing them even if
        // MyApplication changes while this screen is open.
        MyApplication myApplication = (MyApplication)getApplication();
        Loginnum = myApplication.getLoginnum();
        Loginpwd = myApplication.getLoginpwd();
        LoginType = myApplication.getLoginType();

        webView = (WebView) findViewById(R.id.setPwd);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/ui/w_set_repsd.html");
    }
    private class WebAppInterface {
        Context context;

        public WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getLoginnum() {
            return Loginnum ;
        }

        @JavascriptInterface
        public String getLoginpwd() {
            return Loginpwd ;
        }

        @JavascriptInterface
        public String getLoginType() {
            return LoginType ;
        }
        @JavascriptInterface
        public void tuiChu() {
            xj_AM.getScreenManager().popAllActivity();
            xj_AM_Base.getScreenManager().popAllActivity();
            MyCommon.clear_sp(SetPwdActivity.this,"FrontUser");
            Intent intent = new Intent(SetPwdActivity.this, denglu_ac.class);
            startActivity(intent);
            finish();
        }

    }

}
