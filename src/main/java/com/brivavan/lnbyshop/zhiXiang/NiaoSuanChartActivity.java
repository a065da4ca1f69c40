/*
 * Trend chart page for html/zhiXiang/niaoSuanChart/niaoSuanChart.html, built on ChartActivity.
 * sendInputNiaoSuan opens InputNiaoSuanActivity for request 1, and a RESULT_OK from it reloads the
 * chart page.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.zhiXiang.sdInput.InputNiaoSuanActivity;

public class NiaoSuanChartActivity extends ChartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showChart("尿酸趋势图", "html/zhiXiang/niaoSuanChart/niaoSuanChart.html", new WebAppInterface());
    }

    class WebAppInterface extends ChartBridge {
        @JavascriptInterface
        public void sendInputNiaoSuan() {
            sendInput(InputNiaoSuanActivity.class);
        }
    }
}
