/*
 * Hosts the bundled add-device web page, passes it the title and MAC-or-serial value from the
 * caller, and reports success back. onCreate reads titleName and macOrSn from the launching Intent
 * and shows the title in the header. It then registers WebAppInterface as "Android" and loads the
 * page. When the page calls addSuccess, the activity returns RESULT_OK to a caller that started it
 * for a result, then closes. Closing with the back button sets no result, so that caller sees
 * RESULT_CANCELED.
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

public class NewAddDevices extends Activity
{
    private WebView webView;

    private ImageButton headerBack;
    private TextView headerTitle;

    private String Loginnum;
    public String Loginpwd;
    public String LoginType;


    private String macOrSn;
    private String titleName;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_devices);

        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);

        MyApplication application = (MyApplication) getApplication();
        Loginnum = application.getLoginnum();

        // If the caller leaves out either extra, getStringExtra returns null. The header then
        // shows empty text, and the matching page getter returns null.
        Intent intent = getIntent();
        titleName = intent.getStringExtra("titleName");
        macOrSn = intent.getStringExtra("macOrSn");

        headerTitle.setText(titleName);

        webView = findViewById(R.id.newAddDivice);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/newAddDevice/newAddDevice.html");

    }

    /**
     * Bridge for page script. Its getters return the outer activity's fields as they are when the
     * page calls them.
     */
    private class WebAppInterface
    {
        Context context;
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
        public String getTitleName()
        {
            return titleName;
        }

        @JavascriptInterface
        public String getMacOrSn()
        {
            return macOrSn;
        }

        /**
         * The page calls this once a device has been added. The empty Intent carries no data, so
         * the caller can only rely on the result code.
         */
        @JavascriptInterface
        public void addSuccess()
        {
            setResult(Activity.RESULT_OK,intent);
            finish();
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
