/*
 * Shows a single product's detail page in a WebView, keyed by the goodsCode extra from the
 * launching Intent. onCreate sets up the header back button and the customer-service icon, and
 * reads userCode and userType from MyApplication. It then registers the "Android" bridge and loads
 * the bundled page. Through that bridge the page reads the user and product values and can open
 * the shopping cart or order confirmation with the options the user picked.
 */
package com.brivavan.lnbyshop.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavan.lnbyshop.KeFuActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.ui.ShoppingCardActivity;

public class IndexToGoodsDetailActivity extends Activity {
    private WebView webView;
    private ImageButton headerBack;
    private String userCode;
    private int userType;
    private String goodsCode;
    /**
     * The two id checks are independent, but a view has one id, so each click either finishes the
     * activity or opens KeFuActivity.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        Intent intent = new Intent();

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.headerBack) {
                finish();
            }
            if (view.getId() == R.id.sendkefu) {
                intent.setClass(IndexToGoodsDetailActivity.this,KeFuActivity.class);
                startActivity(intent);
            }


        }
    };
    private TextView headerTitle;
    private ImageView sendkefu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_to_goods_detail);
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("商品详情");
        sendkefu = (ImageView) findViewById(R.id.sendkefu);
        sendkefu.setOnClickListener(clickListener);
        MyApplication application = (MyApplication) getApplication();
        userCode = application.getUserCode();
        userType = application.getUserType();
        // A missing goodsCode extra leaves the field null, which getGoodsCode then returns to the
        // page.
        Intent intent = getIntent();
        goodsCode = intent.getStringExtra("goodsCode");
        webView = findViewById(R.id.indexToGoodSDetail);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the page can call the bridge as soon as its scripts run.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/indexToGoodsDetail/indexToGoodsDetail.html");
    }

    /**
     * Methods run on the WebView's background thread when page JavaScript calls them; getters
     * return the fields set in onCreate.
     */
    private class WebAppInterface {
        //创建一个上下文变量
        Context context;
        //实例化Intent类，以便Activity之间跳转
        Intent intent = new Intent();

        public WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getUserCode() {
            return userCode;
        }

        @JavascriptInterface
        public String getGoodsCode() {
            return goodsCode;
        }

        @JavascriptInterface
        public int getUserType() {
            return userType;
        }

        //跳转至购物车
        @JavascriptInterface
        public void sendGouWuChe() {
            // Opens ShoppingCardActivity without setting extras of its own.
            intent.setClass(context, ShoppingCardActivity.class);
            startActivity(intent);
        }

        //跳转至订单确认
        @JavascriptInterface
        public void sendYfOrderConfirm(String goodsCode, String number, String codeArr, String planTime) {
            // Logs the chosen quantity at error level under the tag shown.
            Log.e("数量", number);
            intent.setClass(context, OrderConfirmActivity.class);
            intent.putExtra("goodsCode", goodsCode);
            intent.putExtra("number", number);
            intent.putExtra("codeArr", codeArr);
            intent.putExtra("planTime", planTime);
            startActivity(intent);
        }


    }

}
