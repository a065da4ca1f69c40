package com.brivavan.lnbyshop.zhiXiang;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.WebPageActivity;
import com.brivavan.lnbyshop.myApplication.MyApplication;

/**
 * A trend chart page like XinLvChartActivity: its bridge opens the manual entry screen for
 * result 1, and the chart page loads again when that screen returns RESULT_OK.
 */
public abstract class ChartActivity extends WebPageActivity {
    private String page;

    protected void showChart(String title, String page, Object bridge) {
        this.page = page;
        showPage(title, page, bridge);
    }

    protected void sendInput(Class<?> inputActivity) {
        startActivityForResult(new Intent(this, inputActivity), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            webView.loadUrl("file:///android_asset/www/Itcarev5/" + page);
        }
    }

    public class ChartBridge extends Bridge {
        @JavascriptInterface
        public String getUserid() {
            return ((MyApplication) getApplication()).getUserid();
        }
    }
}
