/*
 * Shows a bundled health-data web page in a WebView and connects it to native screens. onCreate
 * copies the login number, password, login type, avatar and nickname from MyApplication into
 * fields. It then turns on JavaScript, registers a WebAppInterface under the name "Android", and
 * loads the asset page. Script on the page reads those fields through the bridge getters and calls
 * the send methods to open native chart, reference-value or map screens.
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

public class JianKangActivity extends Activity
{

    private WebView webView;

    /**
     * Each value is copied once from MyApplication in onCreate and returned unchanged to page
     * script by the matching WebAppInterface getter.
     */
    private String Loginnum;
    private String Loginpwd;
    private String LoginType;
    private String touXiang;
    private String nickName;

    private ImageButton headerBack;
    private TextView headerTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jian_kang);

        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("健康数据");

        // The cast needs the manifest's application class to be MyApplication; if it is anything
        // else, this throws ClassCastException before any view is set up.
        MyApplication application = (MyApplication) getApplication();
        Loginnum = application.getLoginnum();
        Loginpwd = application.getLoginpwd();
        LoginType = application.getLoginType();
        touXiang = application.getTouXiang();
        nickName = application.getNickName();

        webView = findViewById(R.id.jianKangShuJu);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on before the page loads, or the page could not reach the Android
        // bridge methods.
        webSettings.setJavaScriptEnabled(true);
        // The interface is added before loadUrl so that the "Android" object already exists when
        // the page's script first runs.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/zhiXiang/jianKangShuJu/shuJu.html");

    }

    private class WebAppInterface
    {
        Context context;
        /**
         * A single Intent is shared by every send method, and each call switches its target with
         * setClass before starting it.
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
        public String getTouXiang()
        {
            return touXiang;
        }

        @JavascriptInterface
        public String getNickName()
        {
            return nickName;
        }

        /**
         * The page passes both coordinates as strings, and they are stored as String extras under
         * the keys "Lat" and "Lon" before BDMapActivity is started.
         */
        @JavascriptInterface
        public void sendMap(String Lat, String Lon)
        {
            intent.setClass(context, BDMapActivity.class);
            intent.putExtra("Lat", Lat);
            intent.putExtra("Lon", Lon);
            startActivity(intent);
        }

        /**
         * This and each later send method start one fixed native screen without adding extras.
         * They use the enclosing activity's startActivity, with the stored context as the source
         * of the Intent.
         */
        @JavascriptInterface
        public void sendCanKaoZhi()
        {
            intent.setClass(context, CanKaoZhiActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendXuaYaTu()
        {
            intent.setClass(context, XueYaChartAALActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendXuaTangTu()
        {
            intent.setClass(context, XueTangChartActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendXuaYangTu()
        {
            intent.setClass(context, XueYangChartActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendTiZhiTu()
        {
            intent.setClass(context, XueZhiChartActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendTiWenTu()
        {
            intent.setClass(context, TiWenChartActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendDanGuChunChunTu()
        {
            intent.setClass(context, ChunChartActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendNiaoSuanTu()
        {
            intent.setClass(context, NiaoSuanChartActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendNiaoChangGuiTu()
        {
            intent.setClass(context, NiaoChangGuiChartActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendXinLvTu()
        {
            intent.setClass(context, XinLvChartActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Only the header back button is wired to this listener, and clicking it closes the page and
     * returns to the previous screen.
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
