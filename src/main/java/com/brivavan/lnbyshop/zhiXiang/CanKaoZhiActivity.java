/*
 * Opens the page html/zhiXiang/canKaoZhi/canKaoZhi.html under its title with the base Bridge and
 * no extra JavaScript methods.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class CanKaoZhiActivity extends WebPageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("参考值", "html/zhiXiang/canKaoZhi/canKaoZhi.html", new Bridge());
    }
}
