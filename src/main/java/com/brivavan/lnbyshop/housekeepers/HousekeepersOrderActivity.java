/*
 * Shows the bundled housekeeper order page and lets it open native screens. The page reads the
 * login number, then opens an order's details or a goods item's details by passing the code it
 * supplies.
 */
package com.brivavan.lnbyshop.housekeepers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.index.IndexToGoodsDetailActivity;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.ui.OrderDetailActivity;

/*
 *管家订单
 */

public class HousekeepersOrderActivity extends Activity {
    public String Loginnum;//用户登录手机号
    private TextView headerTitle;
    private ImageButton headerBack;
    private WebView webView;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.headerBack) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housekeepers_order);

        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("管家订单");

        //获取登录账号
        Loginnum = ((MyApplication) getApplication()).getLoginnum();

        // JavaScript is enabled so the page can reach the "Android" bridge added next.
        webView = findViewById(R.id.housekeepersOrder);
        webView.getSettings().setJavaScriptEnabled(true);
        //JS调用Android
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/housekeepersAdmin/housekeepersOrder/housekeepersOrder.html");
    }

    private class WebAppInterface {
        /**
         * Shared by both launch methods, so after one call its extra remains; a goods-detail
         * launch after an order-detail launch carries both "code" and "goodsCode".
         */
        Intent intent = new Intent();
        Context context;

        public WebAppInterface(Context context) {
            this.context = context;
        }

        //供Html页获取账户
        @JavascriptInterface
        public String getLoginnum() {
            return Loginnum;
        }

        //订单详情
        @JavascriptInterface
        public void sendOrderDetail(String code) {
            intent.setClass(context, OrderDetailActivity.class);
            // OrderDetailActivity receives the page's order code under the key "code".
            intent.putExtra("code", code);
            startActivity(intent);
        }

        //跳往首页商品详情
        @JavascriptInterface
        public void sendIndexToGoodsDetail(String goodsCode) {
            intent.setClass(context, IndexToGoodsDetailActivity.class);
            // IndexToGoodsDetailActivity receives the goods code under the key "goodsCode".
            intent.putExtra("goodsCode", goodsCode);
            startActivity(intent);
        }

    }

}
