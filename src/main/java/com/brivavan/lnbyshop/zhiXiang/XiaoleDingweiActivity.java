/*
 * Shows on a Baidu map the latest position reported for the logged-in phone number. sendDingWei
 * posts to the position-now endpoint. A reply with Error 0 starts selectAddress, which polls the
 * position-list endpoint every 3 s until a fix no older than 30 s arrives or 12 successful replies
 * have come back. locationAddress then reverse geocodes the fix held in ll, shows the address,
 * draws a marker with its time and starts the location client, whose listener centres the camera
 * on ll. The fields ll, stime, interval and count carry this state between the callbacks.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实时定位
 */
public class XiaoleDingweiActivity extends Activity {

    private ImageButton headerBack;
    private TextView headerTitle;
    private TextView textAddress;

    private RequestQueue mainQueue;
    protected Context mContext;

    /**
     * Read from MyApplication in onCreate and sent as the phone field of every request body.
     */
    private String Loginnum;

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private GeoCoder mSearch;
    BitmapDescriptor bitmap = null;

    //定位
    public LocationClient mLocationClient = null;

    private MyLocationListener myLocationListener = new MyLocationListener();

    private boolean isFirstLoc = true;//是否第一次定位

    /**
     * Position from the latest poll reply; it stays null until a reply carries a non-empty list,
     * and MyLocationListener ignores callbacks while it is null.
     */
    LatLng ll = null;

    /**
     * Parsed from the Lat and Lon strings of the first list entry.
     */
    public double lat = 0f;
    public double lon = 0f;

    /**
     * Counts poll replies with Error 0, empty lists included; once it passes 11, polling stops.
     */
    private int count = 0;
    /**
     * Age in seconds of the latest fix. The start value 100 exceeds the 30 s limit, so a first
     * reply with an empty list still leads to another poll. The value 100000 marks that polling
     * gave up.
     */
    long interval = 100;

    /**
     * Time string of the latest fix, shown in the info window by infoTime.
     */
    private String stime = "";

    /**
     * True from sending a poll until its reply or error arrives; a poll cancelled by onPause or
     * onResume is sent again in onResume.
     */
    private boolean polling = false;

    /**
     * Created in sendDingWei; the lifecycle methods interrupt it.
     */
    Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xiaole_dingwei);
        mContext = this;
        // One queue serves both request kinds; onDestroy stops it after cancelling pending polls.
        mainQueue = Volley.newRequestQueue(this);
        headerBack = (ImageButton) findViewById(R.id.headerBack);
        textAddress = findViewById(R.id.address);
        headerBack.setOnClickListener(clickListener);

        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("实时位置");
        MyApplication myApplication = (MyApplication) getApplication();
        Loginnum = myApplication.getLoginnum();

        //获取地图
        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //设置地图的默认属性
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        //定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true); //打开gps
        // With a 1000 ms scan span, a started client delivers fixes about once a second, and each
        // one runs MyLocationListener.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        //注册监听函数
        mLocationClient.registerLocationListener(myLocationListener);//监听函数！！！
        //获取定位
        sendDingWei();

        //判断是否打开定位权限
        quanXian();

    }

    /**
     * 判断是否打开定位权限
     */
    public void quanXian() {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // GPS being off only brings a warning; the permission check below still runs.
        if (!isGPSProvider) {
            Log.e("未打开位置开关","去开启");
            Toast.makeText(getApplicationContext(),"请打开位置信息提高准确度",Toast.LENGTH_LONG).show();
        }
        // Request code 200 is matched in onRequestPermissionsResult. When the permission is
        // already granted, the location client starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            Log.e("未开启定位权限","去开启");
            //申请权限
                             //("委托上下文"，"权限数组"，"requestCode请求代码")
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},200);

        }else {
            mLocationClient.start();
        }
    }
    //权限回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the denial case is handled here, with a toast that points the user to the settings.
        if(requestCode == 200){
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //用户拒绝了权限
                Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
            }
       }
    }

    //实现按钮点击事件的方法
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.headerBack) {
                finish();
            }
        }
    };

    //执行start后，通过onResume恢复
    @Override
    protected void onResume() {
        super.onResume();
        // Pending polls are cancelled first so that at most one poll is in flight after
        // selectAddress resends.
        mainQueue.cancelAll("a");
        thread.interrupt();
        if (polling) {
            selectAddress();
        }
        mMapView.onResume();
    }

    //当地图不可见的时候，会调起这个方法
   @Override
    protected void onPause() {
        super.onPause();
       mainQueue.cancelAll("a");//取消之前发送的请求
       thread.interrupt();
        mMapView.onPause();
    }
      //当销毁地图的时候，要销毁定位，清除覆盖图
     @Override
     protected void onDestroy() {
         // Polls are cancelled before mainQueue.stop. Setting mMapView to null below makes
         // MyLocationListener drop any later fixes.
         mainQueue.cancelAll("a");//取消之前发送的请求
         thread.interrupt();
         //销毁定位
         mLocationClient.stop();
         //最后记得，销毁
         if (mSearch != null) {
             mSearch.destroy();
         }
         mainQueue.stop();

         //关闭定位图层
         mBaiduMap.setMyLocationEnabled(false);
         mMapView.onDestroy();//销毁地图
         mMapView = null;
         super.onDestroy();

    }

    //获取定位
    private void sendDingWei() {
        // The body is built on this thread, and the request is handed to Volley, which delivers
        // its listeners on the main thread, so onResponse may update textAddress.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                    String timestr = MyCommon.getTimestr();
                    String sign = MyCommon.getSignOld(timestr);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("timestr", timestr);
                        jsonObject.put("sign", sign);
                        jsonObject.put("phone", Loginnum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String httpUrl = MyCommon.getHttpUrlOld("api/ToGWatch/GetPositionNowByPhoneNew");
                    com_post_data_json(httpUrl, jsonObject, 1);
            }
        });
        thread.start();
    }
    //发送定位
    public void com_post_data_json(final String httpurl, JSONObject data, int what) {
        Log.e(httpurl, String.valueOf(data));
        // This request carries no tag, so the cancelAll("a") calls do not reach it.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                Request.Method.POST, httpurl, data,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        CustomLoading.dis();
                        Log.e("jsonRequest", String.valueOf(response));
                        try {
                            int Error = response.getInt("Error");
                            // Error 0 means the server accepted the request, and polling begins.
                            // Any other value shows the failure text and logs the server Message.
                            if (Error == 0) {
                                textAddress.setText("定位中,请稍等");
                                selectAddress();
                            } else {
                                textAddress.setText("定位失败");
                                String message = response.getString("Message");
                                Log.e("message", message);
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(httpurl, error.getMessage(), error);
                CustomLoading.dis();
                Toast.makeText(XiaoleDingweiActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();

            }

        });

        // 500000 ms initial timeout, one retry, and backoff multiplier 1.0, so the retry keeps the
        // same timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000/*超时时间*/,
                1/*最大重试次数*/,
                1.0f));
        mainQueue.add(jsonRequest);
    }

    //查询定位

    public void selectAddress(){
        // Each poll signs a fresh timestr, so a resent poll never reuses an older signature.
        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSignOld(timestr);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestr", timestr);
            jsonObject.put("sign", sign);
            jsonObject.put("phone", Loginnum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String httpUrl = MyCommon.getHttpUrlOld("api/ToGWatch/ListLatLon5ByPhone");
        // Set before queuing so that onResume can tell a poll was cut off.
        polling = true;
        com_post_data_json1(httpUrl, jsonObject, 1);

    }

    public void com_post_data_json1(final String httpurl, JSONObject data, int what) {
        Log.e(httpurl, data.toString());
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                Request.Method.POST, httpurl, data,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        CustomLoading.dis();
                        // Cleared on any reply, before parsing, so a malformed reply does not
                        // trigger a resend in onResume.
                        polling = false;
                        try {
                            int Error = response.getInt("Error");
                            if (Error == 0) {
                                count = count + 1;
                                JSONArray array = (JSONArray) response.get("Data");
                                JSONObject objectData = array.getJSONObject(0);
                                // optJSONArray returns null when the key is absent; the length
                                // call then throws, and the catch below shows the failure text.
                                JSONArray arrayJson = objectData.optJSONArray("ListToGWatchLatLon");
                                Log.e("轮询请求",String.valueOf(arrayJson));
                                // With an empty list, ll, stime and interval keep their values
                                // from the previous reply.
                                if (arrayJson.length()>0){
                                    JSONObject latLonJson = arrayJson.getJSONObject(0);
                                    stime = latLonJson.getString("Time");
                                    lat = Double.parseDouble(latLonJson.getString("Lat"));
                                    lon = Double.parseDouble(latLonJson.getString("Lon"));
                                    ll = new LatLng(lat, lon);//实时定位坐标
                                    Log.e("转换前坐标", String.valueOf(ll));
                                    //进行时间戳转换
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    long time = 0;
                                    long re_time =0;
                                    try {
                                        // Parsed in the device's default time zone. On a
                                        // ParseException, time stays 0 and interval becomes
                                        // seconds since the epoch, far above 30, so polling
                                        // continues.
                                        time = format.parse(stime).getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    long currentTime = new Date().getTime();  //获取系统当前时间
                                    re_time = currentTime - time;
                                    // Example: Time 10:00:00 and a current time of 10:00:20 give
                                    // re_time 20000 ms and interval 20, which is fresh enough.
                                    interval =re_time/1000;//秒数
                                    Log.e("相减后秒数：", String.valueOf(interval));
                                    Log.e("count-->",String.valueOf(count));
                                }
                                // A fix at most 30 s old is geocoded at once; an older or missing
                                // one schedules another poll.
                                if (interval <= 30) {
                                    locationAddress();
                                } else {
                                    // Waits 3 s before the next poll, posted so that the main
                                    // thread is not blocked meanwhile.
                                    textAddress.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // count is at least 1 here. Replies 1 to 11 each
                                            // schedule a new poll, so after the 12th successful
                                            // reply the code gives up and geocodes the last known
                                            // ll.
                                            if (count <= 11) {
                                                selectAddress();
                                            } else {
                                                // Sentinel read by the geocode listener, which shows
                                                // a failure text, and by MyLocationListener, which
                                                // then stops re-centring.
                                                interval = 100000;
                                                Log.e("111-->","1111");
                                                locationAddress();
                                            }
                                        }
                                    }, 3000);
                                }
                            } else {
                                textAddress.setText("定位失败");
                            }
                        } catch (Exception e) {
                            textAddress.setText("定位失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(httpurl, error.getMessage(), error);
                CustomLoading.dis();
                polling = false;
                Toast.makeText(XiaoleDingweiActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();

            }

        });
        // The tag lets onPause, onResume and onDestroy cancel pending polls through
        // cancelAll("a").
        jsonRequest.setTag("a");
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000/*超时时间*/,
                1/*最大重试次数*/,
                1.0f));
        mainQueue.add(jsonRequest);
    }


    //坐标转地址，创建监听器
    private void locationAddress() {
        Log.e("222-->","222");
        // Reverse geocodes ll within a 500 m radius. The listener shows the address, starts the
        // location client and draws the marker and time window. The previous GeoCoder is
        // released first.
        if (mSearch != null) {
            mSearch.destroy();
        }
        mSearch = GeoCoder.newInstance();
         mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }
            @Override

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On a failed search no marker is drawn and the location client is not started
                // from here.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址没有找到
                    Log.e("没有找到地址","无地址" );
                    textAddress.setText("定位失败，暂无位置信息");
                    return;
                }
                Log.e("开始定位坐标", String.valueOf(ll));
                    String address = result.getAddress();
                    // A fresh fix shows its address. After polling gave up, the marker and time
                    // are still drawn at the last fix, but the text reports failure.
                    if (interval <= 30 && interval != 100000) {
                        textAddress.setText("当前位置：" + address);//详细地址
                    } else {
                        //超过最大时间
                        textAddress.setText("定位当前位置失败");

                    }
                    Log.e("地址",address);
                    // Starting the client drives MyLocationListener, which moves the camera to ll.
                    mLocationClient.start(); //定位启动
                    myMarker();//坐标点
                    infoTime();
                }

        });
        Log.e("6666-->", String.valueOf(ll));
        // 反Geo搜索,并监听 开始搜索配置参数
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(ll)
                .newVersion(1)
                .radius(500));

    }

    //设置自定义定位图标
    private void myMarker() {
        // Places the icon_gcoding drawable at the polled position ll, not at the device's own fix.
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        MarkerOptions option = new MarkerOptions()
                .position(ll)
                .icon(mCurrentMarker);
        mBaiduMap.addOverlay(option);
    }

    //给定位到的位置显示具体时间
    private void infoTime() {
        Button button = new Button(getApplicationContext());
        button.setText(stime);
        // A Button showing stime serves as the info window content, anchored at ll with a y offset
        // of -100.
        InfoWindow mInfoWindow = new InfoWindow(button, ll, -100);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    //创建定位监听器
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e("location", String.valueOf(location));
            //mapView 销毁后不在处理新接受的位置
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();

            // The camera follows ll, the polled position, at zoom 18. The device fix in location
            // only gates the callback.
            if (isFirstLoc && ll != null) {
                Log.e("第一次", String.valueOf(isFirstLoc));
                //第一次定位的时候侦查位置
                //地图移动的过程
                mBaiduMap.getMaxZoomLevel();
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(ll, 18f);
                mBaiduMap.animateMapStatus(msu);//将地图移动至指定经纬度，

                // isFirstLoc is cleared only when the fix is fresh or polling gave up. Until then,
                // each callback re-animates to the newest ll, which matters when the client was
                // started in quanXian while polling continues.
                if (interval <= 30 || interval ==100000) {
                    Log.e("333444-->", String.valueOf(interval));
                    isFirstLoc = false;
                }

            }
        }
    }

}
