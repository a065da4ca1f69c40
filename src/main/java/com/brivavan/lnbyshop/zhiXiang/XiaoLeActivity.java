/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled and exposes a WebAppInterface
 * object to it under the name Android. The page reads the login number and user code through that
 * object and calls its send methods to open other screens. Every method reuses one Intent, so the
 * target class changes with each call while extras accumulate.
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

public class XiaoLeActivity extends Activity {
    /**
     * Both are read once in onCreate from MyApplication and handed to the page through getLoginnum
     * and getUserCode.
     */
    public String userCode;
    public String Loginnum;
    //加载头
    private TextView headerTitle;
    private ImageButton headerBack;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.headerBack) {
                finish();
            }
        }
    };
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_le);

        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("智能4G手表");

        MyApplication application = (MyApplication) getApplication();
        Loginnum = application.getLoginnum();
        userCode = application.getUserCode();

        webView = (WebView) findViewById(R.id.xiaoleshoubiao);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The page reaches these methods as window.Android, and only methods marked
        // @JavascriptInterface can be called from it.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/xiaoLeShouBiao/xiaoLeShouBiao.html");
    }


    //定义JS需要调用的方法
    private class WebAppInterface {
        Context mContext;
        /**
         * One Intent serves every launch: setClass replaces the target each time, but extras are
         * never cleared, so the imei added by weiliao rides along on later launches from this
         * object.
         */
        Intent intent=new Intent();

        //实例化本类的时候传入Context
        public WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Called from page JavaScript on the WebView's bridge thread rather than the UI thread; it
         * only returns the value stored in onCreate.
         */
        @JavascriptInterface
        public String getLoginnum() {
            return Loginnum;
        }

        @JavascriptInterface
        public String getUserCode() {
            return userCode;
        }

        //发送添加电话
        @JavascriptInterface
        public void sendAddPhone() {
            // startActivity is the enclosing activity's, and mContext serves only as the package
            // context for setClass.
            intent.setClass(mContext,AddPhoneActivity.class);
            startActivity(intent);
        }

        //发送添加白名单电话
        @JavascriptInterface
        public void sendAddBMDPhone() {
            intent.setClass(mContext,XLAddBmdActivity.class);
            startActivity(intent);

        }
        //发送添加围栏
        @JavascriptInterface
        public void sendAddWeiLan() {
            intent.setClass(mContext,AddWeiLanActivity.class);
            startActivity(intent);

        }

        //发送轨迹
        @JavascriptInterface
        public void sendGuiJi() {
            intent.setClass(mContext,GuiJiActivity.class);
            startActivity(intent);
        }
        //发送定位
        @JavascriptInterface
        public void sendDingWei() {
            intent.setClass(mContext,XiaolePositionActivity.class);
            startActivity(intent);
        }
        //发送报警
        @JavascriptInterface
        public void sendBaoJing() {
            intent.setClass(mContext,XiaoleBaojingActivity.class);
            startActivity(intent);
        }

        //发送数据activity
        @JavascriptInterface
        public void sendShuJu() {
            intent.setClass(mContext,XiaoleShujuActivity.class);
            startActivity(intent);
        }
        //发送心率activity
        @JavascriptInterface
        public void sendHeart() {
            intent.setClass(mContext,XiaoleHeartActivity.class);
            startActivity(intent);
        }
        //发送氧气activity
        @JavascriptInterface
        public void sendOxygen() {
            intent.setClass(mContext,XiaoleOxygenActivity.class);
            startActivity(intent);
        }
        //发送温度activity
        @JavascriptInterface
        public void sendTemp() {
            intent.setClass(mContext,XiaoleTempActivity.class);
            startActivity(intent);
        }

        /**
         * Opens the chat screen with the imei the page passes, stored as the imei extra.
         */
        @JavascriptInterface
        public void weiliao(String imei) {
            intent.setClass(mContext,XiaoleChatActivity.class);
            intent.putExtra("imei",imei);
            startActivity(intent);

        }
    }

}
