package com.brivavan.lnbyshop;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.RegisterLogin.denglu_ac;

/**
 * First-run guide. Its page ends it the way the splash's second run goes on without a saved user:
 * to the login screen.
 */
public class xj_GuideActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("引导页", "app/guide.html", new WebAppInterface());
    }

    class WebAppInterface extends Bridge {
        @JavascriptInterface
        public void sendLogin() {
            startActivity(new Intent(xj_GuideActivity.this, denglu_ac.class));
            finish();
        }
    }
}
