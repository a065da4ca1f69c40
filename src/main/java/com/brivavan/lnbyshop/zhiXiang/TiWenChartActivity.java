/*
 * Trend chart page using ChartActivity with only the base ChartBridge, so its page has no
 * manual-entry method.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;

public class TiWenChartActivity extends ChartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showChart("体温趋势图", "html/zhiXiang/tiWenChart/tiWenChart.html", new ChartBridge());
    }
}
