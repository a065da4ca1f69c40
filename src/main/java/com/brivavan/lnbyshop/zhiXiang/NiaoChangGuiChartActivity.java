/*
 * Shows a bundled chart page in a WebView and gives it the signed-in user's details. onCreate
 * copies the login number, password, login type and user id from MyApplication. It then turns on
 * JavaScript, registers a WebAppInterface as "Android", and loads the chart asset. The page pulls
 * the four values through the bridge getters, and the only native action is closing the screen
 * from the header back button.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class NiaoChangGuiChartActivity extends Activity
{
    private WebView webView;

    private String Loginnum;
    private String Loginpwd;
    private String LoginType;
    private String Userid;

    private ImageButton headerBack;
    private TextView headerTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_niao_chang_gui_chart);

        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("尿常规趋势图");

        // The values are captured before loadUrl, so they are already in place when the page's
        // script first asks for them.
        MyApplication application = (MyApplication) getApplication();
        Loginnum = application.getLoginnum();
        Loginpwd = application.getLoginpwd();
        LoginType = application.getLoginType();
        Userid = application.getUserid();

        webView = findViewById(R.id.niaoChangGui);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/niaoChangGuiChart/niaoChangGuiChart.html");

    }

    /**
     * A read-only bridge: each method returns one field of the enclosing activity and is called
     * from page script on a WebView background thread.
     */
    private class WebAppInterface
    {
        Context context;

        public WebAppInterface(Context c)
        {
            context = c;
        }

        @JavascriptInterface
        public String getLoginnum()
        {
            return Loginnum;
        }

        @JavascriptInterface
        public String getLoginpwd()
        {
            return Loginpwd;
        }
        @JavascriptInterface
        public String getLoginType()
        {
            return LoginType;
        }

        @JavascriptInterface
        public String getUserid()
        {
            return Userid;
        }
    }

    /**
     * The listener is attached only to the header back button, so any click it receives closes the
     * screen.
     */
    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.headerBack)
            {
                finish();
            }
        }
    };
}
