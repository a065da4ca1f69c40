/*
 * Shows one organization's detail screen: a native header sits above a WebView that loads a
 * bundled HTML page. onCreate copies the login values from the application object and registers
 * the bridge as Android. It also stores the id and self extras from the launching Intent before
 * loading the page. The page reads all five values through the bridge getters and can show toasts;
 * this screen opens no further screens.
 */
package com.brivavan.lnbyshop.zhiYuanZhe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

//组织信息的原生界面

public class OrganizationInfoActivity extends Activity {
    //声明WebView
    private WebView webView;
    //声明头部
    private ImageButton headerBack;//返回按钮
    private TextView headerTitle;//头部标题
    //获取全局变量
    public String Loginnum;
    public String Loginpwd;
    public String LoginType;
    //声明id（组织id）、身份
    public String self;
    /**
     * Both stay null when the launching Intent lacks the key, since getStringExtra returns null
     * then, and the getters hand that null to the page.
     */
    public String id;

    //返回按钮点击事件
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.headerBack:
                    //返回
                    OrganizationInfoActivity.this.finish();
                    break;
            }
        }
    };
    //初始化界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_info);
        // 头部初始化
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(this.clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("组织信息");

        //获取全局变量中的数据
        MyApplication myApp = (MyApplication) this.getApplication();
        this.Loginnum = myApp.getLoginnum();//初始化登入账号
        this.Loginpwd = myApp.getLoginpwd();//初始化登入密码
        this.LoginType = myApp.getLoginType();//初始化登入类型

        //组织信息
        webView = (WebView) findViewById(R.id.organizationInfo);
        webView.getSettings().setJavaScriptEnabled(true);//设置WebView属性能够执行Javascript脚本
        webView.addJavascriptInterface(new OrganizationInfoActivity.WebAppInterface(this), "Android");//设置可供js调用的接口

        //接受intent传来的数据
        Intent intent = getIntent();
        this.self = intent.getStringExtra("self");//接受身份值
        this.id = intent.getStringExtra("id");//接受id

        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/volunteer/vCentre/organizationInfo/organizationInfo.html");//路由跳转

    }

    //声明调用类
    private class WebAppInterface {
        //声明一个上下文
        Context context;
        //构造函数
        public WebAppInterface(Context context) {
            // context is this activity and is used only to show toasts.
            this.context = context;
        }

        //获取登入账号并发送给前端
        @android.webkit.JavascriptInterface
        public String getLoginnum() {
            return Loginnum;
        }

        //获取登入密码并发送给前端
        @android.webkit.JavascriptInterface
        public String getLoginpwd() {
            return Loginpwd;
        }

        //获取登入账号类型并发送给前端
        @android.webkit.JavascriptInterface
        public String getLoginType() {
            return LoginType;
        }

        //获取自己的身份并发送给前端
        @android.webkit.JavascriptInterface
        public String getSelf() {
            // Returns "1" when opened from MyZuZhiActivity and "2" when opened from the join,
            // followed and joined screens.
            return self;
        }

        //获取id并发送给前端
        @android.webkit.JavascriptInterface
        public String getId() {
            // Returns the organization id exactly as the launching screen's page passed it to
            // sendZuZhi.
            return id;
        }

        //显示Toast
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
