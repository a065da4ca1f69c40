/*
 * Lets the user place a circle on a Baidu map and submit its centre, radius and address to a
 * server. onCreate reads the starting centre and radius from the launching Intent and starts
 * location updates once permission is held. The first location fix settles the centre, picks the
 * add or edit endpoint, draws the marker and circle, and only then attaches the map-drag and
 * seek-bar listeners. Dragging the map reverse-geocodes the new centre and moves lat and lon
 * there, and the seek bar changes mRadius; both redraw the overlays. The confirm button posts lat,
 * lon, the radius in kilometres and the shown address, and a successful reply hands them back to
 * the caller.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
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
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiLanSetActivity extends Activity {
    protected Context mContext;
    //读网络
    private RequestQueue mainQueue;
    /**
     * Login number taken from MyApplication, sent as the phone field of the submitted JSON.
     */
    private String Loginnum;

    //加载头
    private TextView headerTitle;
    private ImageButton headerBack,queDing;
    /**
     * Shared by the header back button and the confirm button. Confirm submits through tj_json,
     * while back closes without setting a result, so the caller gets RESULT_CANCELED.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.queDing) {
                tj_json();
            }
            if (v.getId() == R.id.headerBack) {
                finish();
            }
        }
    };
    /**
     * Shows either the reverse-geocoded address or the failure text; tj_json reads this text both
     * as the address to submit and to decide whether submitting is allowed.
     */
    private TextView addressTextView;
    private TextView startTextView;
    private SeekBar seekBar;

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * Centre of the circle in degrees. It starts from the Intent extras, is replaced by the first
     * device fix when both are zero, and by each successful reverse geocode of the map centre;
     * marker, circle and submission all read these two fields.
     */
    public double lat;
    public double lon;
    /**
     * Radius in kilometres as exchanged with the caller and the server, while mRadius holds the
     * same radius in whole metres.
     */
    private Double Distance;
    private String address;

    //定位
    public LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener = new MyLocationListener();

    /**
     * Cleared on the first location fix so the centring, endpoint choice and listener registration
     * run once, while later fixes only move the my-location indicator.
     */
    private boolean isFirstLoc = true;
    private GeoCoder mSearch;
    /**
     * Circle radius in metres, driven by the seek bar progress; it stays 0 until onCreate sets it
     * from the Intent.
     */
    private int mRadius = 0;
    LatLng ll = null;
    BitmapDescriptor bitmap = null;

    //提交json
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_lan_set);
        mContext = WeiLanSetActivity.this;

        mainQueue = Volley.newRequestQueue(this);
        MyApplication myApplication = ((MyApplication) getApplication());
        Loginnum = myApplication.getLoginnum();

        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("电子围栏");

        addressTextView = (TextView) findViewById(R.id.address);
        startTextView = (TextView) findViewById(R.id.startJuLi);
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        queDing = (ImageButton) findViewById(R.id.queDing);
        queDing.setOnClickListener(clickListener);

        //获取上一页
        Intent intent = getIntent();
        // The caller must pass lat, lon and Distance as numeric strings; a missing or non-numeric
        // extra makes Double.parseDouble throw and the screen fails to open.
        lat = Double.parseDouble(intent.getStringExtra("lat"));
        lon = Double.parseDouble(intent.getStringExtra("lon"));
        Log.e("获取到的lat", String.valueOf(lat));
        Log.e("获取到的lon", String.valueOf(lon));
        Distance = Double.parseDouble(intent.getStringExtra("Distance"));
        // Kilometres to whole metres, truncated: Distance 0.5 gives 500, shown as 500m and set as
        // the seek bar progress, and 1.2345 gives 1234.
        mRadius = (int) (Distance * 1000);
        startTextView.setText(String.valueOf(mRadius)+"m");
        seekBar.setProgress(mRadius);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //设置地图类型
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //打开显示地图当前位置
        mBaiduMap.setMyLocationEnabled(true);
        //定位服务的客户端。宿主程序在客户端声明此类，并调用，目前只支持在主线程中启动
        mLocationClient = new LocationClient(getApplicationContext());
        // A scan span of 1000 ms makes the client report a fix about every second, so
        // onReceiveLocation keeps firing until the client is stopped in onDestroy.
        LocationClientOption option = new LocationClientOption();
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        //可选，设置是否使用gps，默认false
        option.setOpenGps(true);
        //可选，设置发起请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        option.setScanSpan(1000);
        //设置locationClientOption
        mLocationClient.setLocOption(option);
//        注册LocationListener监听器
        mLocationClient.registerLocationListener(myLocationListener);
        //判断定位服务是否开启
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is checked, and a disabled one only triggers a toast; location
        // still starts below if permission is held.
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isOpen) {
            Log.e("未打开位置开关", "去开启");
            Toast.makeText(getApplicationContext(), "请打开位置信息提高准确度", Toast.LENGTH_LONG).show();
        }
        //检查定位权限，未授予则申请
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("未开启定位权限", "去开启");
            // Request code 200 is the one onRequestPermissionsResult matches, and location starts
            // there instead once the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        } else {
//            百度地图开始定位
            mLocationClient.start();
            // The confirm button is made visible only here, in onRequestPermissionsResult, or
            // after a successful reverse geocode.
            queDing.setVisibility(View.VISIBLE);
            Toast.makeText(this, "已开启定位权限", Toast.LENGTH_LONG).show();
        }
    }

    //点击允许后就会走这个方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // grantResults is empty when the request is interrupted, so the length check sends
                // a cancelled dialog down the denial path, where nothing starts and the confirm
                // button is left as it was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationClient.start();
                    queDing.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /*Seekbar改变事件*/
    private void seekBarChange() {
        // Registered once, from the first location fix; before that, moving the seek bar changes
        // neither mRadius nor the map.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // clear() removes every overlay, the marker included, so both marker and circle
                // are redrawn at the current lat and lon; without it, circles of older radii would
                // stay stacked on the map.
                mBaiduMap.clear();
                // Progress is taken directly as metres: progress 800 gives an 800 m circle and the
                // label 800m.
                mRadius = progress;
                startTextView.setText(String.valueOf(progress)+ "m");
                myMarker();
                drawCircle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    //到下一个地图坐标，覆盖物之前，必须clear()一下  mBaiduMap.clear();
 /*地图状态改变事件*/
    private void mapChange() {
        // Registered once, from the first location fix; only onMapStatusChangeFinish acts, and the
        // other callbacks do nothing beyond logging.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            }
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                Log.e("地图状态改变前的lat", String.valueOf(lat));
                Log.e("地图状态改变前的lon", String.valueOf(lon));
            }
            @Override
            public void onMapStatusChange(MapStatus status) {
                Log.e("地图状态改变中的lat", String.valueOf(lat));
                Log.e("地图状态改变中的lon", String.valueOf(lon));
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.i("3", "地图状态改变后");
                // A new GeoCoder is created each time the map stops moving; the previous one is
                // released first, its answer being for a centre the map has left.
                if (mSearch != null) {
                    mSearch.destroy();
                }
                mSearch = GeoCoder.newInstance();
                mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                    }
                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        // The failure branch hides the confirm button until a later success shows
                        // it again, and tj_json also rejects the failure text written here.
                        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                            String ad = result.getAddress();
                            addressTextView.setText(ad);
                            Log.e("地址", ad);
                            LatLng ls = result.getLocation();
                            Log.e("ls", String.valueOf(ls));
                            Log.e("地图状态改变后的lat", String.valueOf(lat));
                            Log.e("地图状态改变后的lon", String.valueOf(lon));
                            // The centre moves to the geocoder's location for the map's centre
                            // target, so the marker, circle and submitted coordinates follow the
                            // map after each drag.
                            lat = ls.latitude;
                            lon = ls.longitude;
                            Log.e("地图状态改变后重新定位的lat", String.valueOf(lat));
                            Log.e("地图状态改变后重新定位的lon", String.valueOf(lon));
                            //马上重新定位，这样可一刷新最新定位点
                            mLocationClient.start();
                            // Overlays are rebuilt at the new centre with the current mRadius.
                            mBaiduMap.clear();
                            myMarker();
                            drawCircle();
                            queDing.setVisibility(View.VISIBLE);
                        } else {
                            Log.e("没有找到地址", "无地址");
                            addressTextView.setText("定位失败，暂无位置信息");
                            queDing.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                Log.e("mapStatus.target", String.valueOf(mapStatus.target));
                // The lookup is asynchronous; the listener set just above handles the reply for
                // the centre target the map had when its movement ended.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
            }
        });
    }


    /*定位自己*/
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Receives each fix from mLocationClient, about once a second with the options set in
         * onCreate.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e("location", String.valueOf(location));
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            mBaiduMap.setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Every fix moves the my-location indicator, independently of the circle's centre.
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                Log.e("第一次", String.valueOf(isFirstLoc));
                //只有在第一次定位的时候才会做操作
                isFirstLoc = false;
                //此方法获取最大的变焦值
                int maxZoom = (int) mBaiduMap.getMaxZoomLevel();
/*根据上一页有没有传进来lat，lon判断：没有则以当前位置当做lat，lon并添加围栏，
* 有则用传进来的lat，lon并修改围栏*/
                if(lon==0 && lat==0){
                    // The test needs both values to be exactly 0.0, so a centre with lat 0 and a
                    // non-zero lon still takes the edit branch.
                    ll = new LatLng(location.getLatitude(), location.getLongitude());
                    lat=location.getLatitude();
                    lon=location.getLongitude();
                    // url is set only on this first fix, so tj_json posts to whichever endpoint
                    // was chosen here for the rest of the screen's life.
                    url= MyCommon.getHttpUrlOld("api/ToGWatch/AddWeiLanInfo");
                    Log.e("当lat等于0时：", String.valueOf(lat));
                    Log.e("当lon等于0时：", String.valueOf(lon));
                }else {
                    ll = new LatLng(lat, lon);
                    url= MyCommon.getHttpUrlOld("api/ToGWatch/EditWeiLanInfo");
                    Log.e("当lat不等于0时：", String.valueOf(lat));
                    Log.e("当lon不等于0时：", String.valueOf(lon));
                }
            /*调整地图中心点,3-21级数值越大，地图中显示的范围越小*/
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(ll, 15);

                // Zoom level 15 on the chosen centre; this animation is started before mapChange
                // attaches its listener below.
                mBaiduMap.animateMapStatus(mapStatusUpdate);

//                自定义定点图标
                myMarker();

                drawCircle();

                // The drag and seek-bar listeners are attached only here, after lat and lon are
                // settled, so every redraw they trigger has a centre to draw around.
                mapChange();

                seekBarChange();

            }
        }

    }
    /**
     * 自定义定点图标
     */
    private void myMarker() {
        //定义Maker坐标点
        LatLng latLngmar = new LatLng(lat, lon);
        // The marker icon is rebuilt from the drawable on every call and also kept in the bitmap
        // field.
        bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        MarkerOptions option = new MarkerOptions()
                .position(latLngmar)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    /**
     * 画圆
     */
    private void drawCircle() {
        LatLng center = new LatLng(lat, lon);
        // The radius is in metres straight from mRadius, so the circle matches the label shown
        // under the seek bar.
        OverlayOptions ooCircle = new CircleOptions()
                .center(center)
                .radius(mRadius)
                .fillColor(0x384D73B3)
                .stroke(new Stroke(3, 0x784D73B3));
        mBaiduMap.addOverlay(ooCircle);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume（）， 实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause（）， 实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        //退出时销毁定位
        mLocationClient.stop();
        // mSearch exists only once a map movement has finished, hence the null check.
        if (mSearch != null) {
            mSearch.destroy();
        }
        mainQueue.stop();
        //关闭图层定位
        mBaiduMap.setMyLocationEnabled(false);
        //mMapView 销毁后不在处理新接收的位置
        mMapView.onDestroy();
        // Nulling the view makes MyLocationListener drop fixes that still arrive after
        // destruction, through its mMapView == null check.
        mMapView = null;
        super.onDestroy();
    }


    /*
    *提交按钮，提交围栏值
    * */
    private void tj_json() {
        // A fresh timestr and its sign are computed on every press and sent together in the body.
        String timestr = MyCommon.getTimestr();
        String Sign = MyCommon.getSignOld(timestr);
        address = addressTextView.getText().toString().trim();
        // Submission is refused when the address is empty or is the failure text set by the
        // geocode listener, so a centre whose address lookup failed cannot be sent.
        if (address.equals("定位失败，暂无位置信息") || address.equals("")) {
            Toast.makeText(this, "获取地址信息失败，请检查定位权限是否开启", Toast.LENGTH_LONG).show();
        } else {

            // Metres back to kilometres for the server: mRadius 750 gives Distance 0.75, and 1500
            // gives 1.5.
            Distance = new Double(mRadius) / 1000;
            Log.e("timestr", timestr);
            Log.e("sign", Sign);
            Log.e("提交维度", String.valueOf(lat));
            Log.e("提交经度", String.valueOf(lon));
            Log.e("提交Distance", String.valueOf(Distance));
        /*
        * 传参
        * */
            JSONObject object = new JSONObject();
            // If a put throws, the stack trace is printed and the request is still sent with the
            // fields added so far.
            try {
                object.put("timestr", timestr);
                object.put("sign", Sign);
                object.put("phone", Loginnum);
                object.put("lat", lat);
                object.put("lon", lon);
                object.put("distance", Distance);
                object.put("address", address);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("url", url);

            // Posts to the endpoint chosen by the first location fix.
            com_post_data_json(url, object, 1);
        }

    }


    /**
     * Sends js_request as a JSON POST through mainQueue, with a 500000 ms timeout, one retry and a
     * backoff multiplier of 1.0. Volley delivers replies on the main thread, where a zero Error
     * code returns the submitted values to the caller and any other code shows the server's
     * Message.
     */
    public void com_post_data_json(final String httpurl, final JSONObject js_request, final int what) {
        Log.d(httpurl, js_request.toString());
        JsonObjectRequest json_object_request = new JsonObjectRequest(Request.Method.POST, httpurl, js_request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(httpurl, "response -> " + response);
                //结束加载框
                CustomLoading.dis();
                try {

                    // Error is read as an int and then compared as text, so only 0 succeeds; a
                    // missing Error key throws into the catch below, which ignores it and leaves
                    // the screen open.
                    String Error = response.getInt("Error") + "";
                    if (Error.equals("0")) {
                        // Data must be a JSON array; any other value makes the cast throw into the
                        // same catch, so no result is returned.
                        JSONArray js_data = (JSONArray) response.get("Data");
                        Log.e("data", String.valueOf(js_data));
                        // The result extras are read from the fields when the reply arrives:
                        // Distance is the kilometre figure computed in tj_json and address is the
                        // text shown at submission.
                        Intent intent=new Intent();
                        intent.putExtra("lat",String.valueOf(lat));
                        intent.putExtra("lon",String.valueOf(lon));
                        intent.putExtra("Distance",String.valueOf(Distance));
                        intent.putExtra("address",String.valueOf(address));
                        // lat, lon and Distance are returned as strings, the same
                        // form this screen parses on entry.
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        // A non-zero Error leaves the screen open so the user can adjust the
                        // circle and submit again.
                        Toast.makeText(WeiLanSetActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                        Log.e("message", response.getString("Message"));
                    }
                } catch (Exception e) {
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts arrive here after the single retry, and the toast
                // shows Volley's message.
                Log.e(httpurl, error.getMessage(), error);
                //结束加载框

                CustomLoading.dis();

                Toast.makeText(WeiLanSetActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
        //请求超时设置
        json_object_request.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 1, 1.0f));
        //将请求队列放大主队列中并发出请求
        mainQueue.add(json_object_request);

    }

}
