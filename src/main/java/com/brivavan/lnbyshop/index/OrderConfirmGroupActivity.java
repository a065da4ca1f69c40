/*
 * Shows the group-buy confirmation page and exposes the goodsCode and goodsTypeName extras to its
 * script through getters. Both are read before showPage so the page's first calls see them, and
 * each is null when its extra is missing.
 */
package com.brivavan.lnbyshop.index;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.WebPageActivity;

public class OrderConfirmGroupActivity extends WebPageActivity {
    public String goodsCode, goodsTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        goodsCode = intent.getStringExtra("goodsCode");
        goodsTypeName = intent.getStringExtra("goodsTypeName");
        showPage("团购确认订单", "index/orderConfirmGroup.html", new WebAppInterface());
    }

    class WebAppInterface extends Bridge {
        @JavascriptInterface
        public String getGoodsCode() {
            return goodsCode;
        }

        @JavascriptInterface
        public String getGoodsTypeName() {
            return goodsTypeName;
        }
    }
}
