/*
 * Shows a product list page in a WebView, set by the extras the activity is started with. onCreate
 * wires the back button and reads governmentCode and userCode from MyApplication. It also reads
 * isSearch, goodsClassCode and name from the launching Intent, then exposes all of them through
 * the "Android" JavaScript object before it loads the bundled page. The page reads these values
 * back through getters and opens a product's detail screen through sendIndexToGoodsDetail.
 */
package com.brivavan.lnbyshop.index;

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
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class IndexToGoodsActivity extends Activity {
    private WebView webView;
    private ImageButton headerBack;
    private String userCode;
    public String governmentCode;
    public String isSearch;
    public String goodsClassCode;
    public String name;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the header back button is handled; clicks from any other view do nothing.
            if (view.getId() == R.id.headerBack) {
                finish();
            }
        }
    };
    private TextView headerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_to_goods);
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("商品列表");
        MyApplication application = (MyApplication) getApplication();
        governmentCode = application.getGovernmentCode();
        Intent intent = getIntent();
        userCode = application.getUserCode();
        // getStringExtra returns null when the launcher did not set the key, and the matching
        // getter then hands null to the page.
        isSearch = intent.getStringExtra("isSearch");
        goodsClassCode = intent.getStringExtra("goodsClassCode");
        name = intent.getStringExtra("name");
        webView =findViewById(R.id.indexToGoods);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the getters are available when the page's scripts first
        // run.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/indexToGoods/indexToGoods.html");
    }

    /**
     * Getters read the activity's fields at call time, so they return whatever onCreate stored.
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
        public String getGovernmentCode() {
            return governmentCode;
        }

        @JavascriptInterface
        public String getIsSearch() {
            return isSearch;
        }

        @JavascriptInterface
        public String getGoodsClassCode() {
            return goodsClassCode;
        }

        @JavascriptInterface
        public String getName() {
            return name;
        }

        //跳转至商品详情
        @JavascriptInterface
        public void sendIndexToGoodsDetail(String goodsCode) {
            // The shared Intent is reused on each call; putExtra replaces the previous goodsCode,
            // so each launch opens the product the page just passed.
            intent.setClass(context, IndexToGoodsDetailActivity.class);
            intent.putExtra("goodsCode", goodsCode);
            startActivity(intent);
        }


    }
}
