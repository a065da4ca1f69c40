/*
 * Subclasses call showPage from onCreate after super.onCreate. It inflates the layout, binds the
 * header, enables JavaScript, exposes the bridge as Android and loads the asset page. headerBack,
 * headerTitle and webView stay null until showPage runs. Bridge is an inner class, so its getters
 * read the login fields from this activity's application object on every call.
 */
package com.brivavan.lnbyshop;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivavan.lnbyshop.myApplication.MyApplication;

/**
 * A screen with the app's header and one page under www/Itcarev5/, whose "Android" bridge is
 * given by the subclass (usually a subclass of Bridge).
 */
public abstract class WebPageActivity extends Activity {
    protected ImageButton headerBack;
    protected TextView headerTitle;
    protected WebView webView;

    protected void showPage(String title, String page, Object bridge) {
        setContentView(R.layout.activity_web_page);
        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(title);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the page's scripts can reach Android on this first load.
        webView.addJavascriptInterface(bridge, "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/" + page);
    }

    /**
     * The getters every page's bridge carries.
     */
    public class Bridge {
        @JavascriptInterface
        public String getLoginnum() {
            return ((MyApplication) getApplication()).getLoginnum();
        }

        @JavascriptInterface
        public String getLoginpwd() {
            return ((MyApplication) getApplication()).getLoginpwd();
        }

        @JavascriptInterface
        public String getLoginType() {
            return ((MyApplication) getApplication()).getLoginType();
        }

        @JavascriptInterface
        public String getUserCode() {
            return ((MyApplication) getApplication()).getUserCode();
        }
    }
}
