/*
 * Trend chart page for html/zhiXiang/xueYaChartAAL/xueYaChartAAL.html, built on ChartActivity.
 * sendInputXueYa opens InputXueYaActivity for request 1, and a RESULT_OK from it reloads the chart
 * page.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueYaActivity;

public class XueYaChartAALActivity extends ChartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showChart("血压趋势图", "html/zhiXiang/xueYaChartAAL/xueYaChartAAL.html", new WebAppInterface());
    }

    class WebAppInterface extends ChartBridge {
        @JavascriptInterface
        public void sendInputXueYa() {
            sendInput(InputXueYaActivity.class);
        }
    }
}
