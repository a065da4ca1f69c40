/*
 * Shows the order confirmation page and exposes four intent extras to its script through getters.
 * Through the bridge, the page can open GuanJiaListActivity for a result. The chosen entry's data
 * string comes back in onActivityResult and is passed to the page's resultGuanJiaList. Request
 * code 1 links the launch in sendGuanJiaList to that check.
 */
package com.brivavan.lnbyshop.index;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.WebPageActivity;
import com.brivavan.lnbyshop.housekeepers.GuanJiaListActivity;

import org.json.JSONObject;

public class OrderConfirmActivity extends WebPageActivity {
    /**
     * Read before showPage, so the page's first getter calls already see them; each is null when
     * its extra is missing.
     */
    public String goodsCode, number, codeArr, planTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        goodsCode = intent.getStringExtra("goodsCode");
        number = intent.getStringExtra("number");
        codeArr = intent.getStringExtra("codeArr");
        planTime = intent.getStringExtra("planTime");
        showPage("确认订单", "index/orderConfirm.html", new WebAppInterface());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择的管家
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // quote turns the text into a JavaScript string literal with quotes and backslashes
            // escaped, so a"b becomes "a\"b" and null becomes "".
            webView.loadUrl("javascript:resultGuanJiaList(" + JSONObject.quote(data.getStringExtra("data")) + ")");
        }
    }

    class WebAppInterface extends Bridge {
        @JavascriptInterface
        public String getGoodsCode() {
            return goodsCode;
        }

        @JavascriptInterface
        public String getNumber() {
            return number;
        }

        @JavascriptInterface
        public String getCodeArr() {
            return codeArr;
        }

        @JavascriptInterface
        public String getPlanTime() {
            return planTime;
        }

        //选择管家
        @JavascriptInterface
        public void sendGuanJiaList() {
            // Request code 1 is the value onActivityResult checks.
            startActivityForResult(new Intent(OrderConfirmActivity.this, GuanJiaListActivity.class), 1);
        }
    }
}
