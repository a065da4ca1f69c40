/*
 * Shows the rebate page and adds getCode to the bridge. It returns the code extra, which is read
 * before the page loads and is null when the extra is missing.
 */
package com.brivavan.lnbyshop.housekeepers;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.WebPageActivity;

public class HousekeepersRebateActivity extends WebPageActivity {
    public String code;//返利状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        code = getIntent().getStringExtra("code");
        showPage("返利", "housekeepers/housekeepersRebate.html", new WebAppInterface());
    }

    class WebAppInterface extends Bridge {
        @JavascriptInterface
        public String getCode() {
            return code;
        }
    }
}
