/*
 * Opens the page html/zhiXiang/sleepReport/sleepReport.html under its title with the base Bridge
 * and no extra JavaScript methods.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class SleepReportActivity extends WebPageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("睡眠报告", "html/zhiXiang/sleepReport/sleepReport.html", new Bridge());
    }
}
