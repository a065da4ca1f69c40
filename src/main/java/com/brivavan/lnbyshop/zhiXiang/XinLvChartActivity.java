/*
 * Shows a heart-rate chart page in a WebView and gives its JavaScript an Android bridge. The
 * bridge returns login details cached from MyApplication and can open InputXinLvActivity for
 * manual entry. That entry screen is started with request code 1, and onActivityResult reloads the
 * chart page only when that code comes back with RESULT_OK. The chart page therefore restarts only
 * after a confirmed entry.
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
import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXinLvActivity;

/*心率趋势图页面
* 调用html中/Itcarev5/html/zhiXiang/xinLvChart页面
* 实现调用手动录入心率界面，使用的是onActivityResult回调函数
* */
public class XinLvChartActivity extends Activity {
    private WebView webView;

    private ImageButton headerBack;
    private TextView headerTitle;
    private String userCode;
    private String Loginnum;
    private String Loginpwd;
    private String LoginType;
    private String Userid;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xin_lv_chart);

        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("心率趋势图");

        MyApplication myApp= (MyApplication) this.getApplication();
        // Read once here; the page gets these values through the bridge.
        userCode=myApp.getUserCode();
        Loginnum=myApp.getLoginnum();
        Loginpwd=myApp.getLoginpwd();
        LoginType=myApp.getLoginType();
        Userid=myApp.getUserid();

        webView = (WebView) findViewById(R.id.xinLv);
        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/xinLvChart/xinLvChart.html");

    }

    private class WebAppInterface {
        /**
         * Reused for every sendInputXinLv call; its target class is reset each time before
         * starting.
         */
        Intent intent=new Intent();
        Context context;
        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public String getUserCode(){
            return userCode;
        }

        @JavascriptInterface
        public void sendInputXinLv (){
            intent.setClass(context,InputXinLvActivity.class);
            // Request code 1 is the value onActivityResult checks; changing one without the other
            // stops the reload after a manual entry.
            startActivityForResult(intent, 1);
        }

        /**
         * Like the other getters, this only returns a field set in onCreate, so a page reloaded by
         * onActivityResult sees the same values.
         */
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
        public String getUserid() {
            return  Userid;
        }


    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the header back button is mapped; it closes the chart without setting a result.
            switch (v.getId()) {
                case R.id.headerBack:
                    finish();
                    break;
            }
        }
    };
    /**
     * 从手动心率录入返回后，重新加载心率趋势图页面
     * */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled entry, or any other request code, leaves the current page untouched.
        if (requestCode == 1 && resultCode == RESULT_OK) {
                // Loading the same asset URL again restarts the page, so its scripts run from the
                // start and call the bridge getters anew.
                webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/xinLvChart/xinLvChart.html");

        }

    }
}
