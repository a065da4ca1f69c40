/*
 * Shows the followed-organizations screen: a native header sits above a WebView that loads a
 * bundled HTML page. onCreate copies the login account, password and type from the application
 * object into public fields and registers the bridge as Android before loading the page. Through
 * the bridge the page reads those values, shows toasts and navigates. It can open the
 * activity-creation screen, an organization's detail screen with self set to "2", or an activity's
 * detail screen with an id and a status.
 */
package com.brivavan.lnbyshop.zhiYuanZhe;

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
import android.widget.Toast;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

//原生的我的关注界面

public class MyGuanZhuActivity extends Activity {
    //声明WebView
    private WebView webView;
    //声明头部
    private ImageButton headerBack;//返回按钮
    private TextView headerTitle;//头部标题
    //获取全局变量
    public String Loginnum;
    public String Loginpwd;
    public String LoginType;
    //返回按钮点击事件
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the header back button is matched; other views fall through with no effect.
            switch (v.getId()) {
                case R.id.headerBack:
                    //返回
                    MyGuanZhuActivity.this.finish();
                    break;
            }
        }
    };
    //初始化界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_guan_zhu);
        // 头部初始化
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(this.clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("我的关注");

        //获取全局变量中的数据
        MyApplication myApp = (MyApplication) this.getApplication();
        this.Loginnum = myApp.getLoginnum();//初始化登入账号
        this.Loginpwd = myApp.getLoginpwd();//初始化登入密码
        this.LoginType = myApp.getLoginType();//初始化登入类型

        //关注
        webView = (WebView) findViewById(R.id.myGuanZhu);
        webView.getSettings().setJavaScriptEnabled(true);//设置WebView属性能够执行Javascript脚本
        // This is added before loadUrl because a WebView exposes a newly added interface to
        // scripts only from the next page load.
        webView.addJavascriptInterface(new MyGuanZhuActivity.WebAppInterface(this), "Android");//设置可供js调用的接口
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/volunteer/vCentre/organizationGuanzhu/organizationGuanzhu.html");//路由跳转

    }

    //声明调用类
    private class WebAppInterface {
        //声明一个上下文
        Context context;
        //声明intent变量
        Intent intent = new Intent();
        //构造函数
        public WebAppInterface(Context context) {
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

        //显示Toast
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        //跳转创建活动
        @JavascriptInterface
        public void createHuoDong() {
            // No extras are put here, but the shared Intent still carries any id, self or
            // huodongStatus left by an earlier sendZuZhi or sendHuoDong call, so the creation
            // screen receives them too.
            intent.setClass(context, CreatHuoDongActivity.class);//设置intent
            startActivity(intent);//启动Activity
        }

        //跳转制定的组织界面
        @JavascriptInterface
        public void sendZuZhi(String id) {
            intent.setClass(context, OrganizationInfoActivity.class);//设置intent
            // putExtra replaces earlier values for the same key, so each call sends the id and
            // self of that call.
            intent.putExtra("self", "2");//告诉组织界面自己的身份
            intent.putExtra("id", id);//设置id
            startActivity(intent);//启动新的Activity
        }

        //跳转制定的活动界面
        @JavascriptInterface
        public void sendHuoDong(String id,String huodongStatus) {
            intent.setClass(context,HuodongInfoActivity.class);//设置intent
            intent.putExtra("id",id);//设置id
            // The status string from the page is passed on unchanged; MyHuoDongActivity sends an
            // empty string under this key instead.
            intent.putExtra("huodongStatus",huodongStatus);//设置活动状态
            // The status is used as the log tag and the id as the message.
            Log.d(huodongStatus,id);
            startActivity(intent);//启动新的Activity
        }
    }
}
