/*
 * Avatar settings page whose script can read the current avatar value held by MyApplication. When
 * the user chooses a new one, the script stores it back there and announces it to other screens by
 * broadcast.
 */
package com.brivavan.lnbyshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.WebPageActivity;
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class HeadSetActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("头像设置", "ui/headSet.html", new WebAppInterface());
    }

    class WebAppInterface extends Bridge {
        /**
         * Returns whatever MyApplication currently holds, so the page always starts from the last
         * value stored by sendTouXiang.
         */
        @JavascriptInterface
        public String getTouXiang() {
            return ((MyApplication) getApplication()).getTouXiang();
        }

        //新头像通知"我的"页
        @JavascriptInterface
        public void sendTouXiang(String icon) {
            ((MyApplication) getApplication()).setTouXiang(icon);
            // The value is stored before the broadcast, so a receiver that reads MyApplication
            // sees the new one. Receivers must listen for action "ha" and read the extra "Icon".
            sendBroadcast(new Intent("ha").putExtra("Icon", icon));
        }
    }
}
