/*
 * Opens the consult page ui/consult.html under its title with the base Bridge and no extra
 * JavaScript methods.
 */
package com.brivavan.lnbyshop.ui;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class ConsultActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("咨询", "ui/consult.html", new Bridge());
    }
}
