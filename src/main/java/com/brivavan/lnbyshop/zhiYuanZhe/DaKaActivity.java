/*
 * Hosts a local clock-in page that can open a QR scanner and receive the scanned text. onCreate
 * copies the login values from MyApplication and exposes WebAppInterface as "Android". The page
 * calls takePhoto to start the zxinglibrary CaptureActivity with REQUEST_CODE_SCAN.
 * onActivityResult then reads the scanned text and passes it to the page's scanResult function.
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

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;

public class DaKaActivity extends Activity{
    // 传值
    public String Loginnum;       //登录账号
    public String Loginpwd;       //登录密码
    public String LoginType;      //登录角色

    //TitleHeader
    private ImageButton headerBack;
    private TextView headerTitle;

    //webview
    private WebView webView;

    //扫码
    private int REQUEST_CODE_SCAN = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_da_ka);
        /*头部标题*/
        //找到headerBack
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        //给headerBack添加点击响应事件
        headerBack.setOnClickListener(clickListener);
        //找到headerTitle
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        //给headerTitle赋值
        headerTitle.setText("打卡");
        //接收传值
        MyApplication application = (MyApplication) getApplication();
        Loginnum = application.getLoginnum();
        Loginpwd = application.getLoginpwd();
        LoginType = application.getLoginType();

        //初始化WebView
        webView = (WebView) findViewById(R.id.daka);

        WebSettings webSettings = webView.getSettings();  //初始化WebSettings
        //激活JavaScript
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new DaKaActivity.WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/volunteer/vCentre/daka/daka.html");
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

    //扫码结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 处理二维码扫描结果
         */
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {

                //返回的文本内容
                String content = data.getStringExtra("codedContent");
                System.out.println("扫描结果为：" + content);

                // 将扫描结果返回页面
                webView.loadUrl("javascript:scanResult(" + JSONObject.quote(String.valueOf(content)) + ")");
            }
        }

    }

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
        public void takePhoto(){
            // 打开扫码页面
            intent.setClass(context, CaptureActivity.class);
            // The scanner is started from the activity so its result returns to this activity's
            // onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }

    }
}
