/*
 * Hosts a local sign-up page for activities and opens the detail screen for the activity the page
 * selects. onCreate copies login values from MyApplication and exposes WebAppInterface as
 * "Android". The page reads those values, can show toasts, and calls sendHuoDong with an id and a
 * status. sendHuoDong starts HuodongInfoActivity and carries both values as extras.
 */
package com.brivavan.lnbyshop.zhiYuanZhe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

/*报名*/
public class FindHuoDongActivity extends Activity {
    // 传值
    public String Loginnum;       //登录账号
    public String Loginpwd;       //登录密码
    public String LoginType;      //登录角色

    //TitleHeader
    private ImageButton headerBack;
    private TextView headerTitle;

    //webview
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_huo_dong);
        /*头部标题*/
        //找到headerBack
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        //给headerBack添加点击响应事件
        headerBack.setOnClickListener(clickListener);
        //找到headerTitle
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        //给headerTitle赋值
        headerTitle.setText("活动报名");
        //接收传值
        MyApplication application = (MyApplication) getApplication();
        Loginnum = application.getLoginnum();
        Loginpwd = application.getLoginpwd();
        LoginType = application.getLoginType();

        //初始化WebView
        webView = (WebView) findViewById(R.id.findHuoDong);

        WebSettings webSettings = webView.getSettings();  //初始化WebSettings
        //激活JavaScript
        webSettings.setJavaScriptEnabled(true);
        // The bridge is added before loadUrl so the Android object exists when the page first
        // runs.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/volunteer/vCentre/findHuodong/findHuodong.html");

    }

    /* 头部按钮监听事件 */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId(); // 获取了事件源的ID
            if (id == R.id.headerBack) {
                finish();
            }
        }
    };


    private class WebAppInterface {
        Context context;
        //声明intent
        Intent intent = new Intent();

        //定义构造函数
        public WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getLoginnum() {
            return Loginnum;
        }

        @JavascriptInterface
        public String getLoginpwd() {
            return Loginpwd;
        }

        @JavascriptInterface
        public String getLoginType() {
            return LoginType;
        }

        @JavascriptInterface
        public void showToast(String message) {
            // context is the activity passed in onCreate, so the toast appears over this screen.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void sendHuoDong(String id,String huodongStatus){
            intent.setClass(context,HuodongInfoActivity.class);
            // The keys "id" and "huodongStatus" must match the extras HuodongInfoActivity reads in
            // onCreate.
            intent.putExtra("id",id);
            intent.putExtra("huodongStatus",huodongStatus);
            Log.d(huodongStatus,id);
            startActivity(intent);
        }

    }

}
