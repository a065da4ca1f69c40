/*
 * Opens the page html/zhiXiang/addPhone/addPhone.html under its title with the base Bridge and no
 * extra JavaScript methods.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class AddPhoneActivity extends WebPageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("添加亲情号", "html/zhiXiang/addPhone/addPhone.html", new Bridge());
    }
}
