/*
 * Opens the page html/zhiXiang/alarm/alarm.html under its title with the base Bridge and no extra
 * JavaScript methods.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class AlarmActivity extends WebPageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("报警事件", "html/zhiXiang/alarm/alarm.html", new Bridge());
    }
}
