/*
 * Shows a bundled HTML page in a WebView and exposes a JavaScript bridge named "Android". Page
 * script reads the governmentList extra through it, and when it calls success, the chosen data is
 * returned to the caller as "governmentData" with RESULT_OK.
 */
package com.brivavan.lnbyshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class GovernmentActivity extends Activity {
    private ImageButton headerBack;
    private TextView headerTitle;
    private String governmentList;
    private WebView webView;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
            // data.
            if (v.getId() == R.id.headerBack) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_government);

        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("选择运营商");

        Intent intent = getIntent();
        governmentList = intent.getStringExtra("governmentList");


        webView = findViewById(R.id.government);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before loadUrl, so page script can use it as soon as the page loads.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/government.html");
    }

    private class WebAppInterface {
        private Context context;
        Intent intent = new Intent();

        public WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public String getGovernmentList() {
            return governmentList;
        }

        @JavascriptInterface
        public void success(String governmentData) {
            intent.putExtra("governmentData", governmentData);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
