/*
 * Opens the page html/zhiXiang/xiaoLeBaoJing/xiaoLeBaoJing.html under its title with the base
 * Bridge and no extra JavaScript methods.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class XiaoleBaojingActivity extends WebPageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("报警设置", "html/zhiXiang/xiaoLeBaoJing/xiaoLeBaoJing.html", new Bridge());
    }
}
