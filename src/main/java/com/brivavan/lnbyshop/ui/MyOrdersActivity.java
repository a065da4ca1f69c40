/*
 * Order list page whose script opens order detail, appraisal and refund screens. Appraisal and
 * refund are started for a result, with request codes 1 and 2. Any RESULT_OK coming back reloads
 * the WebView so the list shows the new state. The detail screen is started plainly and never
 * causes a reload.
 */
package com.brivavan.lnbyshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.brivavan.lnbyshop.WebPageActivity;

public class MyOrdersActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("我的订单", "ui/myOrders.html", new WebAppInterface());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //评价或退款已提交，刷新订单
        if (resultCode == RESULT_OK) {
            webView.reload();
        }
    }

    class WebAppInterface extends Bridge {
        //订单详情
        @JavascriptInterface
        public void sendOrderDetail(String code) {
            // Started without a result, so returning from order detail leaves the list as it was.
            Intent intent = new Intent(MyOrdersActivity.this, OrderDetailActivity.class);
            intent.putExtra("code", code);
            startActivity(intent);
        }

        //订单评价
        @JavascriptInterface
        public void sendOrderAppraise(String orderBusinessCode) {
            Intent intent = new Intent(MyOrdersActivity.this, OrderAppraiseActivity.class);
            intent.putExtra("orderBusinessCode", orderBusinessCode);
            // Request code 1 is for appraisal; onActivityResult does not tell it apart from code
            // 2.
            startActivityForResult(intent, 1);
        }

        //申请退款
        @JavascriptInterface
        public void sendRefund(String orderSellerCode, String price) {
            Intent intent = new Intent(MyOrdersActivity.this, RefundActivity.class);
            intent.putExtra("orderSellerCode", orderSellerCode);
            intent.putExtra("price", price);
            // The price string is passed on exactly as the page gave it, without parsing.
            startActivityForResult(intent, 2);
        }
    }
}
