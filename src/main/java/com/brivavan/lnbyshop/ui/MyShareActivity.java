/*
 * Opens the share page ui/myShare.html under its title with the base Bridge and no extra
 * JavaScript methods.
 */
package com.brivavan.lnbyshop.ui;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class MyShareActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("我的分享", "ui/myShare.html", new Bridge());
    }
}
