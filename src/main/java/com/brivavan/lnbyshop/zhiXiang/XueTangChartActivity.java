/*
 * Trend chart page for html/zhiXiang/xueTangChart/xueTangChart.html, built on ChartActivity.
 * sendInputXueTang opens InputXueTangActivity for request 1, and a RESULT_OK from it reloads the
 * chart page.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.zhiXiang.sdInput.InputXueTangActivity;

public class XueTangChartActivity extends ChartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showChart("血糖趋势图", "html/zhiXiang/xueTangChart/xueTangChart.html", new WebAppInterface());
    }

    class WebAppInterface extends ChartBridge {
        @JavascriptInterface
        public void sendInputXueTang() {
            sendInput(InputXueTangActivity.class);
        }
    }
}
