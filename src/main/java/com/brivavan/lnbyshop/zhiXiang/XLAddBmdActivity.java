/*
 * Opens the page html/zhiXiang/xlAddBmd/xlAddBmd.html under its title with the base Bridge and no
 * extra JavaScript methods.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class XLAddBmdActivity extends WebPageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("添加白名单", "html/zhiXiang/xlAddBmd/xlAddBmd.html", new Bridge());
    }
}
