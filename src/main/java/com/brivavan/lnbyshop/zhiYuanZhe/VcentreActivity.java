/*
 * Shows the volunteer centre hub: a native header sits above a WebView that loads a bundled HTML
 * page. A bridge registered as Android exposes the login account, password and type copied from
 * the application object in onCreate. Every other bridge method starts one native screen:
 * punch-in, activity creation, organization creation, join organization, find activities, or the
 * followed, joined, organizations and activities lists. All of them use plain startActivity, so
 * this hub gets no result back and does not reload after a creation screen closes.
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

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

//原生的志愿者中心界面

public class VcentreActivity extends Activity {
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
            // Only the header back button is matched; other views do nothing.
            switch (v.getId()) {
                case R.id.headerBack:
                    //返回
                    VcentreActivity.this.finish();
                    break;
            }
        }
    };
    //初始化界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcentre);
        // 头部初始化
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(this.clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("志愿者中心");

        //获取全局变量中的数据
        MyApplication myApp = (MyApplication) this.getApplication();
        this.Loginnum = myApp.getLoginnum();//初始化登入账号
        this.Loginpwd = myApp.getLoginpwd();//初始化登入密码
        this.LoginType = myApp.getLoginType();//初始化登入类型
        //志愿者中心
        webView = (WebView) findViewById(R.id.vcentre);
        webView.getSettings().setJavaScriptEnabled(true);//设置WebView属性能够执行Javascript脚本
        // This is added before loadUrl, since a newly added interface reaches scripts only from
        // the next page load.
        webView.addJavascriptInterface(new VcentreActivity.WebAppInterface(this), "Android");//设置可供js调用的接口
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/volunteer/vCentre/centre.html");//路由跳转

    }

    //声明调用类
    private class WebAppInterface {
        //声明一个上下文
        Context context;
        //声明intent变量
        Intent intent = new Intent();
        //构造函数
        public WebAppInterface(Context context) {
            // context is this activity; every navigation method passes it to setClass as the
            // package source.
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

        //跳转打卡
        @JavascriptInterface
        public void daKa() {
            // One Intent is shared by all navigation methods, and setClass only changes the
            // target, so extras put by an earlier call stay attached.
            intent.setClass(context, DaKaActivity.class);//设置intent
            startActivity(intent);//启动新的Activity
        }

        //跳转到创建活动
        @JavascriptInterface
        public void createHuoDong() {
            intent.setClass(context, CreatHuoDongActivity.class);//设置intent
            // An empty Datas string is sent here. MyHuoDongActivity instead forwards the page's
            // Datas and starts the same screen for a result so it can reload itself afterwards.
            intent.putExtra("Datas", "");//设置发送的数据
            startActivity(intent);//启动新的Activity
        }

        //跳转到创建组织
        @JavascriptInterface
        public void createZuZhi() {
            intent.setClass(context, CreatOrganizationActivity.class);//设置intent
            // The organization-creation screen gets the same empty Datas; MyZuZhiActivity forwards
            // real Datas and waits for its result instead.
            intent.putExtra("Datas", "");//设置发送的数据
            startActivity(intent);//启动新的Activity
        }

        //跳转到加入组织
        @JavascriptInterface
        public void joinZuZhi() {
            intent.setClass(context, JoinZuZhiActivity.class);//设置intent
            // Because of the shared Intent, a Datas extra left by createHuoDong or createZuZhi is
            // still attached when this screen and the later list screens start.
            startActivity(intent);//启动新的Activity
        }

        //跳转到发现活动
        @JavascriptInterface
        public void findHuoDong() {
            intent.setClass(context, FindHuoDongActivity.class);//设置intent
            startActivity(intent);//启动新的Activity
        }

        //跳转到我的关注
        @JavascriptInterface
        public void myGuanZhu() {
            intent.setClass(context, MyGuanZhuActivity.class);//设置intent
            startActivity(intent);//启动新的Activity
        }

        //跳转到我的加入
        @JavascriptInterface
        public void myJiaRu() {
            intent.setClass(context, MyJiaRuActivity.class);//设置intent
            startActivity(intent);//启动新的Activity
        }

        //跳转到我的组织
        @JavascriptInterface
        public void myZuZhi() {
            intent.setClass(context, MyZuZhiActivity.class);//设置intent
            startActivity(intent);//启动新的Activity
        }

        //跳转到我的活动
        @JavascriptInterface
        public void myHuoDong() {
            intent.setClass(context, MyHuoDongActivity.class);//设置intent
            startActivity(intent);//启动新的Activity
        }
    }
}
