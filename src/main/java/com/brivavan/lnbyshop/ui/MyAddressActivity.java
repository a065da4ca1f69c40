/*
 * Address page that hands region picking to SelectZoneActivity and gets the choice back by
 * broadcast rather than by an activity result. The receiver is registered in onCreate and removed
 * in onDestroy, so a pick reaches the page only while this screen exists. The chosen name and
 * parentZoneCode are pushed into the page by calling its resultZone function. The page can also
 * read the isMy flag given by the launching screen.
 */
package com.brivavan.lnbyshop.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.WebPageActivity;

import org.json.JSONObject;

public class MyAddressActivity extends WebPageActivity {
    /**
     * Copied from the launching intent's "isMy" extra and returned unchanged to the page by
     * getIsMy; it is null if the extra was not set.
     */
    public String isMy;

    //选择的地区
    private BroadcastReceiver zoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are quoted into JavaScript string literals, so the page receives them as
            // two string arguments whatever characters they contain.
            webView.loadUrl("javascript:resultZone(" + JSONObject.quote(intent.getStringExtra("name"))
                    + "," + JSONObject.quote(intent.getStringExtra("parentZoneCode")) + ")");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMy = getIntent().getStringExtra("isMy");
        // Listens for SelectZoneActivity.action; this is the only way the picker's answer reaches
        // this screen.
        registerReceiver(zoneReceiver, new IntentFilter(SelectZoneActivity.action));
        showPage("收货地址", "ui/myAddress.html", new WebAppInterface());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown, so no zone broadcast reaches the WebView of
        // a destroyed screen.
        unregisterReceiver(zoneReceiver);
        super.onDestroy();
    }

    class WebAppInterface extends Bridge {
        @JavascriptInterface
        public String getIsMy() {
            return isMy;
        }

        //选择地区
        @JavascriptInterface
        public void sendSelectZone() {
            // Started without requesting a result; the choice arrives later through zoneReceiver.
            // The picker is given the same starting extras on every call.
            Intent intent = new Intent(MyAddressActivity.this, SelectZoneActivity.class);
            intent.putExtra("parentZoneCode", "00000000-0000-0000-0000-000000000000");
            intent.putExtra("name", "");
            startActivity(intent);
        }
    }
}
