/*
 * Trend chart page for html/zhiXiang/xueYangChart/xueYangChart.html, built on ChartActivity.
 * sendInputXueYang opens InputXueYangActivity for request 1, and a RESULT_OK from it reloads the
 * chart page.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueYangActivity;

public class XueYangChartActivity extends ChartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showChart("血氧趋势图", "html/zhiXiang/xueYangChart/xueYangChart.html", new WebAppInterface());
    }

    class WebAppInterface extends ChartBridge {
        @JavascriptInterface
        public void sendInputXueYang() {
            sendInput(InputXueYangActivity.class);
        }
    }
}
