/*
 * Shows app/keFu.html titled 客服 with the plain Bridge, so the page gets only login getters.
 */
package com.brivavan.lnbyshop;

import android.os.Bundle;

public class KeFuActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("客服", "app/keFu.html", new Bridge());
    }
}
