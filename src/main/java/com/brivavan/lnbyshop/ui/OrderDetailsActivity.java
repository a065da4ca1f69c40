/*
 * Shows an order's details in a WebView running a bundled HTML page and hands that page the login
 * number, login password, login type and order id through a JavaScript bridge named "Android".
 * onCreate copies the three login values from the application object, and the "Orderid" intent
 * extra, into fields before loading the page. The bridge getters just return those fields. The
 * header back button finishes the activity.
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
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class OrderDetailsActivity extends Activity {
    private ImageButton headerBack;
    private TextView headerTitle;

    private WebView webView;

    /**
     * Login values are assigned only in onCreate, so the page sees the application object's values
     * as they were when this activity was created.
     */
    public String Loginnum;


    public String Loginpwd;

    public String LoginType;
    public String Orderid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        headerBack= (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle= (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("订单详情");

        MyApplication myApplication = (MyApplication) getApplication();
        Loginnum = myApplication.getLoginnum();
        Loginpwd = myApplication.getLoginpwd();
        LoginType = myApplication.getLoginType();

        Intent intent=getIntent();
        // Read from the "Orderid" extra; null when the caller omits it, and the page then receives
        // null.
        Orderid=intent.getStringExtra("Orderid");


        webView = (WebView) findViewById(R.id.orderDetails);
        // Must be enabled before loadUrl so the page can reach the bridge.
        webView.getSettings().setJavaScriptEnabled(true); //可用JS
        //设置本地调用对象及其接口
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        //加载需要显示的网页
        webView.loadUrl("file:///android_asset/www/Itcarev5/ui/orderDetails.html");
    }



    //注册点击事件
    public View.OnClickListener clickListener = new View.OnClickListener(){
        public void onClick(View v) {

            if(v.getId()==R.id.headerBack){//返回按钮
                OrderDetailsActivity.this.finish();
            }
        }
    };

    /**
     * Web本地交互
     */
    private class WebAppInterface {
        Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        // Web js调用的接口
        @JavascriptInterface
        public String getLoginnum() {
            return Loginnum;
        }

        @JavascriptInterface
        public String getLoginpwd() {
            return Loginpwd;
        }

        @JavascriptInterface
        public String getLoginType() {return  LoginType;}

        @JavascriptInterface
        public String getOrderid() {return  Orderid;}

    }
}
