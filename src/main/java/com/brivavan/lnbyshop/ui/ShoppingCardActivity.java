/*
 * Hosts the bundled shopping cart page in a WebView and lets its script read the user code and
 * open native screens. The script calls sendCardPay to start CardPayActivity with request code 1,
 * and onActivityResult closes the cart when that screen returns RESULT_OK. sendIndexToGoodsDetail
 * opens IndexToGoodsDetailActivity for a single goods code.
 */
package com.brivavan.lnbyshop.ui;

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

public class ShoppingCardActivity extends Activity {

    private ImageButton headerBack;
    private TextView headerTitle;
    private WebView webView;
    public String userCode;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.headerBack:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_card);
        headerBack = (ImageButton)findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView)findViewById(R.id.headerTitle);
        headerTitle.setText("购物车");

        MyApplication myApplication = (MyApplication)getApplication();
        userCode = myApplication.getUserCode();

        webView = (WebView) findViewById(R.id.shoppingCard);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/ui/shoppingCard/shoppingCard.html");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 is handled; a cancelled payment or any other result code leaves the cart
        // open.
        switch ( requestCode ){
            case 1:
                if (resultCode==RESULT_OK){
                    finish();
                }
                break;
        }

    }

    private class WebAppInterface {
        /**
         * One Intent is shared by both launch methods, so setClass switches the target while
         * extras already put, such as goodsCode, stay on it for later launches.
         */
        Intent intent = new Intent();
        Context context;

        public WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getUserCode() {
            return userCode ;
        }
        @JavascriptInterface
        public void sendCardPay(){
            intent.setClass(context, CardPayActivity.class);
            startActivityForResult(intent,1);
        }
        @JavascriptInterface
        public void sendIndexToGoodsDetail(String goodsCode){
            intent.setClass(context, IndexToGoodsDetailActivity.class);
            intent.putExtra("goodsCode",goodsCode);
            startActivity(intent);
        }

    }

}
