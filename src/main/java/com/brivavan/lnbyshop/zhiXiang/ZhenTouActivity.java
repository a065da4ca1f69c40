/*
 * Shows the zhenTou.html page in a WebView with JavaScript enabled and attaches WebAppInterface
 * under the name Android. Through it the page reads the login number taken from MyApplication in
 * onCreate and can open CanKaoZhiActivity. The header back button ends the activity.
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

public class ZhenTouActivity extends Activity {
    private WebView webView;
    private ImageButton headerBack;
    private TextView headerTitle;
    public String Loginnum;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhen_tou);

        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("智能枕");

    MyApplication myApp= (MyApplication) this.getApplication();
    // Stored before the page loads, so the bridge returns it from the first call.
    Loginnum=myApp.getLoginnum();

    webView = (WebView) findViewById(R.id.zhenTou);
    // 启用支持javascript
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    // Added ahead of loadUrl; the Android object has to exist before the page's scripts run.
    webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/zhenTou/zhenTou.html");

}

    private class WebAppInterface {
        /**
         * Reused by each sendCanKaoZhi call, with its target class set again every time.
         */
        Intent intent=new Intent();
        Context context;
        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public String getLoginnum(){
            // Returns the field, not a fresh read from MyApplication, so later changes there are
            // not seen until onCreate runs again.
            return Loginnum;
        }

        @JavascriptInterface
        public void sendCanKaoZhi (){
            intent.setClass(context,CanKaoZhiActivity.class);
            startActivity(intent);
        }

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only headerBack is mapped; other views using this listener are ignored.
            switch (v.getId()) {
                case R.id.headerBack:
                    finish();
                    break;
            }
        }
    };

}
