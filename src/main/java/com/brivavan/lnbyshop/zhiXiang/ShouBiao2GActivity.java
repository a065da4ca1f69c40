/*
 * Hosts a bundled watch page in a WebView and shares only the login number with it. The page calls
 * the bridge to open AddPhoneActivity or AddWeiLanActivity natively. JavaScript and the "Android"
 * interface are both set up before the page is loaded.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.annotation.SuppressLint;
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

public class ShouBiao2GActivity extends Activity
{
    private WebView webView;

    /**
     * The value is copied from MyApplication in onCreate and handed to the page by getLoginnum.
     */
    public String Loginnum;

    private ImageButton headerBack;
    private TextView headerTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_biao2_g);

        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("小乐手表");

        MyApplication application = (MyApplication) getApplication();
        Loginnum = application.getLoginnum();

        webView = findViewById(R.id.shouBiao2);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/shouBiao2/shouBiao2.html");

    }

    private class WebAppInterface
    {
        Context context;
        /**
         * Both send methods share this Intent. setClass replaces the target on each call and no
         * extras are added, so the opened screens receive no data from the page.
         */
        Intent intent = new Intent();

        public WebAppInterface(Context c)
        {
            context = c;
        }

        @JavascriptInterface
        public String getLoginnum()
        {
            return Loginnum;
        }

        /**
         * Starts the native screen through the outer activity's startActivity, leaving this web
         * page on the back stack beneath it.
         */
        @JavascriptInterface
        public void sendAddPhone()
        {
            intent.setClass(context, AddPhoneActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendAddWeiLan()
        {
            intent.setClass(context, AddWeiLanActivity.class);
            startActivity(intent);
        }
    }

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
