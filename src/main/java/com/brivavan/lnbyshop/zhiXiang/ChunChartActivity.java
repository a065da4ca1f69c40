/*
 * Trend chart page for html/zhiXiang/chunChart/chunChart.html, built on ChartActivity. Its bridge
 * adds sendInputChun, which opens InputChunActivity for request 1; a RESULT_OK from it makes
 * ChartActivity reload the chart.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.zhiXiang.sdInput.InputChunActivity;

public class ChunChartActivity extends ChartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showChart("胆固醇趋势图", "html/zhiXiang/chunChart/chunChart.html", new WebAppInterface());
    }

    class WebAppInterface extends ChartBridge {
        @JavascriptInterface
        public void sendInputChun() {
            sendInput(InputChunActivity.class);
        }
    }
}
