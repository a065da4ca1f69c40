/*
 * Hosts a local activity-detail page and supplies it with the login values plus the activity id
 * and status passed in by the caller. onCreate reads the login values from MyApplication and the
 * "id" and "huodongStatus" extras into public fields, then loads the page. The page pulls these
 * values through the getters of WebAppInterface, exposed as "Android", and can show toasts.
 */
package com.brivavan.lnbyshop.zhiYuanZhe;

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
import android.widget.Toast;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class HuodongInfoActivity extends Activity {
    // 传值
    public String Loginnum;       //登录账号
    public String Loginpwd;       //登录密码
    public String LoginType;      //登录角色

    //获取活动信息需要的ID
    public String id;
    //活动状态等
    public String huodongStatus;

    //TitleHeader
    private ImageButton headerBack;
    private TextView headerTitle;

    //webview
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huodong_info);
        /*头部标题*/
        //找到headerBack
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        //给headerBack添加点击响应事件
        headerBack.setOnClickListener(clickListener);
        //找到headerTitle
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        //给headerTitle赋值
        headerTitle.setText("活动信息");
        //接收传值
        MyApplication application = (MyApplication) getApplication();
        Loginnum = application.getLoginnum();
        Loginpwd = application.getLoginpwd();
        LoginType = application.getLoginType();

        //初始化WebView
        webView = (WebView) findViewById(R.id.huodongInfo);

        WebSettings webSettings = webView.getSettings();  //初始化WebSettings
        //激活JavaScript
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        //接收传值
        Intent intent = getIntent();
        // The extras are read before loadUrl so the getters already return them when the page's
        // scripts run.
        huodongStatus = intent.getStringExtra("huodongStatus");
        id = intent.getStringExtra("id");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/volunteer/vCentre/huodongInfo/huodongInfo.html");
    }

    /* 头部按钮监听事件 */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // This local id is the clicked view's id, and it hides the activity's id field inside
            // this method.
            int id = v.getId(); // 获取了事件源的ID
            if (id == R.id.headerBack) {
                finish();
            }
        }
    };

    private class WebAppInterface {
        Context context;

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
        public String getHuodongStatus() {
            return huodongStatus;
        }
        @JavascriptInterface
        public String getId() {
            return id;
        }
        @JavascriptInterface
        public void showToast(String message) {
            // context is this activity, so the toast appears over the detail page.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

}
