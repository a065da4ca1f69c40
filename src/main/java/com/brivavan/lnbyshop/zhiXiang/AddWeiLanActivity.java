/*
 * Shows the fence settings page, a local HTML page in a WebView, and links it to native code
 * through a JavaScript object named "Android". The page reads the login number and user code
 * through that object. It calls sendWeiLanSet to open WeiLanSet2Activity with a chosen fence. When
 * that screen returns RESULT_OK for request 1, the activity calls the page's reload() so the page
 * shows the saved fence.
 */
package com.brivavan.lnbyshop.zhiXiang;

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

/**
 * 添加围栏
 */

public class AddWeiLanActivity extends Activity {
    public String Loginnum;
    private String userCode;
    private WebView webView;
    private ImageButton headerBack;
    private TextView headerTitle;
    //点击监听
    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.headerBack){
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wei_lan);
        //标题栏
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("围栏设置");
        //获取员工号
        MyApplication app = (MyApplication) this.getApplication();
        Loginnum = app.getLoginnum();
        userCode = app.getUserCode();
        webView = (WebView) findViewById(R.id.addWeiLan);
        //启用javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //为页面注入一个对象Android
        webView.addJavascriptInterface(new WebAppInterface(this),"Android");
        //在此处输入页面地址
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/addWeiLan/addWeiLan.html");

    }
    /**
     * The WebView calls these methods on a background thread, not the UI thread.
     */
    private class WebAppInterface{
        Context context;
        /**
         * One Intent is reused for every call; each call writes the same extras, so earlier values
         * are replaced.
         */
        Intent intent = new Intent();

        public WebAppInterface(Context context){
            this.context = context;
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
        public void sendWeiLanSet(String lat,String lng,String radius,String id,String address,String type,String msgType){
            intent.setClass(context,WeiLanSet2Activity.class);
            intent.putExtra("lat",lat);
            intent.putExtra("lon",lng);
            intent.putExtra("distance",radius);
            intent.putExtra("deviceXiaodouFenceCode",id);
            intent.putExtra("type",type);
            intent.putExtra("address",address);
            intent.putExtra("alertType",msgType);
            startActivityForResult(intent,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("返回数据",String.valueOf(data));
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                //通知页面重新加载
                webView.loadUrl("javascript:" + "reload()");
            }
        }
    }
}
