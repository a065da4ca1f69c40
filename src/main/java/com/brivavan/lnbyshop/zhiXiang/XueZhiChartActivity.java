/*
 * Trend chart page for html/zhiXiang/xueZhiChart/xueZhiChart.html, built on ChartActivity.
 * sendInputXueZhi opens InputXueZhiActivity for request 1, and a RESULT_OK from it reloads the
 * chart page.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueZhiActivity;

public class XueZhiChartActivity extends ChartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showChart("血脂趋势图", "html/zhiXiang/xueZhiChart/xueZhiChart.html", new WebAppInterface());
    }

    class WebAppInterface extends ChartBridge {
        @JavascriptInterface
        public void sendInputXueZhi() {
            sendInput(InputXueZhiActivity.class);
        }
    }
}
