/*
 * Hosts the bundled housekeeper registration page. The page reads the login number and calls
 * openMap to choose a location on SelectAddress. The chosen lat, lon and address go back to the
 * page through addResult and are kept, so the next openMap starts from them. regSuccess returns
 * RESULT_OK to the caller and closes the screen.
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
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *管家注册
 */

public class HousekeepersRegActivity extends Activity {
    private String Loginnum;//用户登录手机号
    private TextView headerTitle;
    private ImageButton headerBack;
    private WebView webView;
    /**
     * String coordinates start at "0" and are passed unparsed to SelectAddress; they change only
     * when a map choice returns.
     */
    private String lat = "0";
    private String lon = "0";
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
        setContentView(R.layout.activity_housekeepers_reg);

        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("管家注册");

        //获取登录账号
        Loginnum = ((MyApplication) getApplication()).getLoginnum();

        webView = findViewById(R.id.housekeepersReg);
        webView.getSettings().setJavaScriptEnabled(true);
        //JS调用Android
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/housekeepersReg/housekeepersReg.html");
    }


    private class WebAppInterface {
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

        //开启地图
        @JavascriptInterface
        public void openMap() {
            intent.setClass(context, SelectAddress.class);
            // Sends the last chosen point, or "0","0" before any choice, as the map's starting
            // position.
            intent.putExtra("lat", lat);
            intent.putExtra("lon", lon);
            startActivityForResult(intent, 1);
        }

        //注册成功
        @JavascriptInterface
        public void regSuccess() {
            // No intent is attached, so the caller learns only the result code.
            HousekeepersRegActivity.this.setResult(Activity.RESULT_OK);
            HousekeepersRegActivity.this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // Overwrites the stored point so a later openMap reopens at the point just chosen.
            lat = data.getStringExtra("lat");
            lon = data.getStringExtra("lon");
            String address = data.getStringExtra("address");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lat", lat);
                jsonObject.put("lon", lon);
                jsonObject.put("address", address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //转义后放入单引号的JS字符串
            String jsArg = jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped so the added escape backslashes
            // are not doubled again; for example a'b\c becomes a'b\\c and then a\'b\\c, which the
            // page's addResult gets back as the original JSON text.
            webView.loadUrl("javascript:addResult('" + jsArg + "')");
        }
    }

}
