/*
 * Shows a group-buy product detail page in a WebView, keyed by the goodsCode extra from the
 * launching Intent. onCreate wires the back button and the customer-service icon and copies the
 * login number, password and type from MyApplication into public fields. Beyond JavaScript, it
 * also turns on DOM storage and file access, then registers the "Android" bridge and loads the
 * bundled page. The page reads the login values and goodsCode through getters. It opens the
 * shopping cart, or the group order confirmation with a goods code and type name.
 */
package com.brivavan.lnbyshop.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavan.lnbyshop.KeFuActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.ui.ShoppingCardActivity;

public class IndexToTuanGouGoodsDetailActivity extends Activity {
    private WebView webView;
    private ImageButton headerBack;
    private TextView headerTitle;
    /**
     * Holds the sendkefu view; its clicks go through clickListener to KeFuActivity.
     */
    private ImageView imageView;
    public String LoginType;
    public String Loginnum;
    public String Loginpwd;
    public String goodsCode;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.headerBack) {
                finish();
            }
            if (view.getId() == R.id.sendkefu) {
                // Builds a new Intent on each click rather than sharing one.
                Intent intent = new Intent(IndexToTuanGouGoodsDetailActivity.this, KeFuActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_to_tuan_gou_goods_detail);
        imageView = (ImageView) findViewById(R.id.sendkefu);
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("团购商品详情");
        imageView.setOnClickListener(clickListener);

        MyApplication application = (MyApplication) getApplication();

        // Copied once in onCreate; the getters below return these copies, not live values from
        // MyApplication.
        Loginnum = application.getLoginnum();
        Loginpwd = application.getLoginpwd();
        LoginType = application.getLoginType();

        Intent intent = getIntent();

        goodsCode = intent.getStringExtra("goodsCode");

        webView = findViewById(R.id.indexToTuanGouGoodSDetail);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true); //支持js
        // 开启DOM storage API 功能
        mWebSettings.setDomStorageEnabled(true);
        //设置访问文件
        mWebSettings.setAllowFileAccess(true);
        // Added before loadUrl so the "Android" object is present when the page's scripts first
        // run.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/indexToTuanGouGoodsDetail/indexToTuanGouGoodsDetail.html");
    }

    /**
     * Methods are called from page JavaScript on the WebView's background thread and read the
     * activity's fields at call time.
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
        public String getLoginnum() {
            return Loginnum;
        }

        @JavascriptInterface
        public String getLoginpwd() {
            return Loginpwd;
        }

        @JavascriptInterface
        public String getLoginType() {
            return LoginType;
        }

        @JavascriptInterface
        public String getGoodsCode() {
            return goodsCode;
        }

        //跳转至购物车
        @JavascriptInterface
        public void sendGouWuChe() {
            // Opens ShoppingCardActivity without setting extras of its own.
            intent.setClass(context, ShoppingCardActivity.class);
            startActivity(intent);
        }

        //跳转至团购订单确认
        @JavascriptInterface
        public void sendYfOrderConfirm(String goodsCode,String goodsTypeName) {
            intent.setClass(context, OrderConfirmGroupActivity.class);
            intent.putExtra("goodsCode", goodsCode);
            intent.putExtra("goodsTypeName", goodsTypeName);
            startActivity(intent);
        }
    }
}
