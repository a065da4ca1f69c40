/*
 * Shows a header with a back button and a title taken from the launching intent, then loads a
 * bundled HTML page into a WebView with JavaScript enabled. Login values from the application
 * object and the intent extras are kept in public fields. The inner bridge class hands those
 * fields to page scripts as the object "Android". The page can call sendParticulars to open
 * ParticularsActivity. The fields are filled before loadUrl, so getters called while the page
 * loads already return them.
 */
package com.brivavan.lnbyshop.classify;

import android.annotation.SuppressLint;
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

/**
 * 旅游界面
 */
public class TravelActivity extends Activity {
    public String Loginnum;
    public String Loginpwd;
    public String LoginType;
    public String Menuname;
    public String subMenu;

    private WebView webView;
    private ImageButton headerBack;
    private TextView headerTitle;

    /**
     * Only the headerBack id is handled; clicks from any other view fall through the switch and do
     * nothing.
     */
    public View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.headerBack:
                    finish();
                    break;
            }
        }
    };
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel);

        headerBack= (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle= (TextView) findViewById(R.id.headerTitle);

        // The cast throws ClassCastException if the application object is not a MyApplication.
        MyApplication myApplication= (MyApplication) getApplication();
        Loginnum = myApplication.getLoginnum();
        Loginpwd = myApplication.getLoginpwd();
        LoginType =myApplication.getLoginType();

        //获取传过来的值
        Intent intent=getIntent();
        // getStringExtra returns null when an extra is missing, so these fields and the matching
        // bridge getters may be null.
        Menuname=intent.getStringExtra("Menuname");
        subMenu=intent.getStringExtra("subMenu");

        headerTitle.setText(Menuname);

        webView= (WebView) findViewById(R.id.travel);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//启用js
        // Must precede loadUrl, because an added interface only becomes visible to scripts from
        // the next page load on.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");//Android为JS中的对象名
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/classify/travel/travel.html");
    }
    /**
     * WebView calls bridge methods on a background thread, not the UI thread; the getters read the
     * outer fields at call time.
     */
    private class WebAppInterface {
        Context context;
        /**
         * One Intent is reused by every sendParticulars call, so each call overwrites the same
         * extra keys.
         */
        Intent intent=new Intent();
        public WebAppInterface(Context c){
            context=c;
        }
        @JavascriptInterface                        //webView 4.2后需要添加的声明
        public String getLoginnum(){return Loginnum;}
        @JavascriptInterface
        public String getLoginpwd() {
            return Loginpwd;
        }
        @JavascriptInterface
        public  String getLoginType() {
            return LoginType;
        }
        @JavascriptInterface
        public String getMenuname(){
            return Menuname;
        }
        @JavascriptInterface
        public String getSubMenu(){return subMenu;}
        @JavascriptInterface
        public void sendParticulars(String cid,String menuName){
            intent.putExtra("Cid",cid);
            intent.putExtra("Menuname",menuName);
            intent.setClass(context,ParticularsActivity.class);
            startActivity(intent);
        }
    }
}
