/*
 * Shows a bundled HTML page for choosing a housekeeper in a WebView and feeds it the user's
 * position. onCreate warns if GPS is off and, once fine-location permission is granted, either at
 * once or in onRequestPermissionsResult, starts a Baidu LocationClient. Its listener sends only
 * the first fix to the page's resultLatLng. The page can call Android.openAddress to pick a point
 * on SelectAddress; that result updates the same latitude and longitude fields and calls
 * resultLatLng again. Android.sendResult hands the page's data back to the caller and closes the
 * screen.
 */
package com.brivavan.lnbyshop.housekeepers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *管家列表
 */

public class GuanJiaListActivity extends AppCompatActivity {
    private String Loginnum;//软件登录用户手机号

    /**
     * Both coordinates stay 0 until the first fix or a map choice, so openAddress before either
     * opens the map at 0,0.
     */
    private double longitude = 0.0d;//经度
    private double latitude;//纬度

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

    /**
     * Cleared on the first callback so later updates, which keep arriving while the client runs,
     * do not call the page again.
     */
    private boolean isFirstLoc = true;
    /**
     * Stays null until permission is granted, which is why onDestroy checks it before stopping.
     */
    LocationClient locationClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guan_jia_list);

        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("选择管家");

        //获取登录账号
        Loginnum = ((MyApplication) getApplication()).getLoginnum();
        //开启权限
        quanXian();

        webView = findViewById(R.id.guanJiaList);
        // JavaScript must be enabled for the page's calls to Android and for the javascript: URLs
        // this screen loads.
        webView.getSettings().setJavaScriptEnabled(true);
        //JS调用Android
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/my/housekeepersAdmin/guanJiaList/guanJiaList.html");
    }

    public void quanXian() {
        //判断是否开启定位
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A disabled GPS provider only triggers a warning toast; the permission check and location
        // start still go ahead.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.e("未打开位置开关", "去开启");
            Toast.makeText(getApplicationContext(), "请打开位置信息提高准确度", Toast.LENGTH_LONG).show();
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("未开启定位权限", "去开启");
            // Request code 200 is matched in onRequestPermissionsResult, which starts location
            // only if this permission was granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        } else {
            initLocationOption();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // Only one permission is requested, so only the first entry of grantResults is
            // checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocationOption();
            } else {
                //使用权限被拒绝时
                Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initLocationOption() {
        //声明LocationClient类实例并配置定位参数
        locationClient = new LocationClient(getApplicationContext());
        // The options ask for high-accuracy bd09ll coordinates, with a one-second scan interval
        // plus address, description and POI data.
        LocationClientOption option = new LocationClientOption();
        //注册监听函数
        locationClient.registerLocationListener(new MyLocationListener());
//设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//设置返回经纬度坐标类型：bd09ll 百度经纬度坐标
        option.setCoorType("bd09ll");
//设置发起定位请求的间隔，单位ms
        option.setScanSpan(1000);
//设置是否在stop的时候杀死定位服务进程
        option.setIgnoreKillProcess(false);
//需要地址信息
        option.setIsNeedAddress(true);
//需要位置描述信息
        option.setIsNeedLocationDescribe(true);
//需要POI结果
        option.setIsNeedLocationPoiList(true);
//设置是否使用gps
        option.setOpenGps(true);
        option.setOpenAutoNotifyMode();
        option.setOpenAutoNotifyMode(3000, 1, 1);
        locationClient.setLocOption(option);
        // Fixes arrive asynchronously in MyLocationListener until onDestroy stops the client.
        locationClient.start();//启动定位sdk
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from openAddress; SelectAddress returns lat and lon as decimal
        // strings, which are parsed into the shared fields.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String lat = data.getStringExtra("lat");
            String lon = data.getStringExtra("lon");
            latitude = Double.parseDouble(lat);
            longitude = Double.parseDouble(lon);
            //再次传入webView
            JSONObject json = new JSONObject();
            try {
                // The page receives the strings exactly as returned by SelectAddress, not the
                // reformatted doubles.
                json.put("lat", lat);
                json.put("lon", lon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text is placed inside a single-quoted JS string, so resultLatLng receives
            // text such as {"lat":"…","lon":"…"} to parse.
            webView.loadUrl("javascript:resultLatLng('" + json + "')");
        }
    }

    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only the first callback is acted on; the flag is cleared before any other work so
            // later callbacks skip this block.
            if (isFirstLoc) {
                isFirstLoc = false;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Radius, coordinate type and location type are read only for logging; none of
                // them affects what the page receives.
                float radius = location.getRadius();
                location.getCoorType();
                int errorCode = location.getLocType();
                Log.e("获取纬度信息:", String.valueOf(latitude));
                Log.e("获取经度信息:", String.valueOf(longitude));
                Log.e("获取定位精度:", String.valueOf(radius));
                Log.e("获取定位类型、定位错误返回码:", String.valueOf(errorCode));
                //首次传值传入webView
                JSONObject json = new JSONObject();
                try {
                    // Converted to strings so the page sees the same shape as in the map-result
                    // path.
                    json.put("lat", String.valueOf(latitude));
                    json.put("lon", String.valueOf(longitude));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:resultLatLng('" + json + "')");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止定位
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * Methods marked with JavascriptInterface are called from the page through the "Android"
     * object on a WebView thread, not the UI thread, and they read and write the activity's fields
     * directly.
     */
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

        //选择地址
        @JavascriptInterface
        public void openAddress() {
            intent.setClass(context, SelectAddress.class);
            intent.putExtra("lat", String.valueOf(latitude));
            intent.putExtra("lon", String.valueOf(longitude));
            // Result code 1 routes the chosen point back through this activity's onActivityResult.
            startActivityForResult(intent, 1);
        }

        //Html页返回数据
        @JavascriptInterface
        public void sendResult(String data) {
            // The page's string is returned unchanged as the "data" extra with RESULT_OK.
            intent.putExtra("data", data);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }
}
