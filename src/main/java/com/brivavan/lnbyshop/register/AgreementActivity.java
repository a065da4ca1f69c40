/*
 * Opens the web page register/agreement.html under its title with the base Bridge, adding no
 * JavaScript methods of its own.
 */
package com.brivavan.lnbyshop.register;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class AgreementActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("用户协议", "register/agreement.html", new Bridge());
    }
}
