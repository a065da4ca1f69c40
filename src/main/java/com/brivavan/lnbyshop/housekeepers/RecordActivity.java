/*
 * Shows housekeepers/record.html titled 提现记录 with the plain Bridge, so the page gets only login
 * getters.
 */
package com.brivavan.lnbyshop.housekeepers;

import android.os.Bundle;

import com.brivavan.lnbyshop.WebPageActivity;

public class RecordActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("提现记录", "housekeepers/record.html", new Bridge());
    }
}
