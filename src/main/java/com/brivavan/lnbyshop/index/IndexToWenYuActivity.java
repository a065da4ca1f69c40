/*
 * Shows an entertainment menu page in a WebView. onCreate sets the header, copies the login
 * number, password and type from MyApplication, registers the "Android" bridge and loads the
 * bundled page. The page reads the login values through getters and, when a menu entry is chosen,
 * calls sendSong or sendTravel. Each of these starts SongActivity or TravelActivity with the
 * chosen menu name and sub-menu.
 */
package com.brivavan.lnbyshop.index;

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
import com.brivavan.lnbyshop.classify.SongActivity;
import com.brivavan.lnbyshop.classify.TravelActivity;
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class IndexToWenYuActivity extends Activity {
    private WebView webView;
    private ImageButton headerBack;
    private TextView headerTitle;

    public String Loginnum;
    public String Loginpwd;
    public String LoginType;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The back button is the only view this listener handles.
            if (view.getId() == R.id.headerBack) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_to_wen_yu);
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("智慧文娱");

        MyApplication application = (MyApplication) getApplication();
        // Read once here; the getters below return these stored values rather than querying
        // MyApplication again.
        Loginnum = application.getLoginnum();
        Loginpwd = application.getLoginpwd();
        LoginType = application.getLoginType();
        webView = findViewById(R.id.indexToWenYu);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the page's scripts can call it from their first run.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/indexToWenYu/indexToWenYu.html");
    }

    /**
     * Methods run on the WebView's background thread when page JavaScript calls them.
     */
    private class WebAppInterface {
        //创建一个上下文变量
        Context context;
        //实例化Intent类，以便Activity之间跳转
        Intent intent = new Intent();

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
        public void sendSong(String menuName, String subMenu) {
            // Prints the sub-menu to standard output before launching.
            System.out.println(subMenu);
            intent.setClass(context, SongActivity.class);
            // The key is spelled "Menuname" here and in sendTravel, so SongActivity and
            // TravelActivity must read that exact key.
            intent.putExtra("Menuname", menuName);
            intent.putExtra("subMenu", subMenu);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendTravel(String menuName, String subMenu) {
            // Reuses the shared Intent and overwrites the same two keys, so each launch carries
            // the latest menu choice.
            intent.setClass(context, TravelActivity.class);
            intent.putExtra("Menuname", menuName);
            intent.putExtra("subMenu", subMenu);
            startActivity(intent);
        }
    }
}
