/*
 * Opens the feedback page ui/wtfk.html with the base Bridge and no extra JavaScript methods.
 */
package com.brivavan.lnbyshop.ui;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class WtfkActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("问题反馈", "ui/wtfk.html", new Bridge());
    }
}
