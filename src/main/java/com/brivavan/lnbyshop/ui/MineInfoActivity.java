/*
 * Opens the personal info page ui/mineInfo.html under its title with the base Bridge and no extra
 * JavaScript methods.
 */
package com.brivavan.lnbyshop.ui;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class MineInfoActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("个人信息", "ui/mineInfo.html", new Bridge());
    }
}
