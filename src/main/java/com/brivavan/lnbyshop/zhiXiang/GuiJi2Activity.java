/*
 * Shows, on a Baidu map, the movement track the server holds for the logged-in phone number over a
 * date range, and also the device's live location. onCreate sets up the map and a location client,
 * checks the location permission, fills both date fields with today and asks for today's track at
 * once. The date fields open TimeSquareActivity, and the picked dates come back as broadcasts that
 * TimeBackReceiver writes into the fields. The search button sends the current field texts to
 * selectGuiJi, and the response handler draws labels, start and end markers and a polyline. The
 * handler also stores the last track point in lat/lon, which the first location fix reads to
 * choose where to center the map.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TimeSquareActivity;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuiJi2Activity extends Activity {

    private MapView mMapView;
    private ImageButton headerBack;
    private TextView headerTitle;
    //声明百度地图
    private BaiduMap mBaiduMap;
    /**
     * Login number taken from the application object, sent to the server as "phone".
     */
    private String Loginnum;

    private TextView tv_startTime;
    private TextView tv_endTime;
    private TextView tv_search;

    private RequestQueue mainQueue;

    /**
     * Same object as this activity, kept so that anonymous listeners can pass it as a Context.
     */
    protected Context mContext;

    /**
     * Reused holder for the marker icon. It is reassigned before each start or end marker is
     * added.
     */
    BitmapDescriptor bitmap = null;
    //定义起点、终点
    public double lat;
    public double lon;


    /**
     * Created in onCreate and started by quanXian or onRequestPermissionsResult, only once the
     * location permission is granted.
     */
    public LocationClient mLocationClient = null;

    /**
     * Created with the activity so it exists before onCreate registers it with the location
     * client.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();

    /**
     * Cleared by the first location fix, so only that fix moves the camera. Later fixes, about one
     * per second, change nothing on the map.
     */
    private boolean isFirstLoc = true;
    //当前地点定位
    LatLng ll = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gui_ji2);

        mContext = this;

        //请求队列
        mainQueue = Volley.newRequestQueue(this);

        // The cast holds only because the manifest's application class is MyApplication.
        MyApplication app = (MyApplication) getApplication();
        Loginnum = app.getLoginnum();

        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("运动轨迹");


        mMapView = (MapView) findViewById(R.id.bmapView);
        // Every overlay, marker and camera call in this class goes through this map object.
        mBaiduMap = mMapView.getMap();
        //设置地图类型
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开启定位
        mBaiduMap.setMyLocationEnabled(true);

        //定位初始化
        mLocationClient = new LocationClient(getApplicationContext());

        //设置定位参数
        LocationClientOption locationClientOption = new LocationClientOption();
        //返回的定位结果包含地址信息
        locationClientOption.setIsNeedAddress(true);
        // Lets the client use GPS as well as network positioning. The 1000 ms scan span below
        // makes it report roughly once per second.
        locationClientOption.setOpenGps(true);
        //定位间隔时间
        locationClientOption.setScanSpan(1000);
        //设置locationClientOption
        mLocationClient.setLocOption(locationClientOption);
        //注册Listener
        mLocationClient.registerLocationListener(myLocationListener);

        // Runs after the listener is registered, so a client started here delivers fixes straight
        // to myLocationListener.
        quanXian();

        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        tv_search = (TextView) findViewById(R.id.tv_search);

        //获取当前时间
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as yyyy-MM-dd. This is the same format the receiver writes, so the fields
        // always hold text the server query uses as-is.
        String curDate = sf.format(new Date());
        tv_startTime.setText(curDate);
        tv_endTime.setText(curDate);

        tv_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain startActivity with no result callback. The chosen date returns as a
                // start_time_back broadcast, which the receiver registered below handles.
                Intent intent = new Intent(mContext, TimeSquareActivity.class);
                intent.putExtra("FromTag", "start");
                startActivity(intent);
            }
        });

        tv_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the start field, but the date returns as end_time_back.
                Intent intent = new Intent(mContext, TimeSquareActivity.class);
                intent.putExtra("FromTag", "end");
                startActivity(intent);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields at click time, so the query uses the latest dates set by the
                // receiver.
                String startTime = tv_startTime.getText().toString();
                String endTime = tv_endTime.getText().toString();
                selectGuiJi(startTime, endTime);
            }
        });


        // Registered in onCreate and unregistered in onDestroy, so broadcasts reach the fields
        // even while the picker covers this activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("start_time_back");
        filter.addAction("end_time_back");
        registerReceiver(timeBackReceiver, filter);


        //显示历史轨迹
        selectGuiJi(curDate, curDate);


    }

    /**
     * Handles only the header back button, which closes the activity.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.headerBack) {

                finish();

            }

        }

    };

    //查询历史轨迹
    private void selectGuiJi(String startTime, String endTime) {
        // Clears the previous track's markers, labels and polyline before the new result is drawn.
        mBaiduMap.clear();

        String httpurl = MyCommon.getHttpUrlOld("api/ToGWatch/ListLatLonByPhoneTime");
        String timestr = MyCommon.getTimestr();
        // The sign is derived from this same timestr, so both values must be sent together in the
        // request.
        String mysign = MyCommon.getSignOld(timestr);

        JSONObject param = new JSONObject();
        try {
            param.put("timestr", timestr);
            param.put("sign", mysign);
            param.put("phone", Loginnum);
            param.put("startTime", startTime);
            param.put("endTime", endTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The third argument is passed as 1 for the track query.
        com_post_data_json(httpurl, param, 1);
    }


    //网络请求
    public void com_post_data_json(final String httpurl, JSONObject jsonObj, final int which) {
        // Logs the request body with the URL as the log tag.
        Log.d(httpurl, jsonObj.toString());

        // Expected shape: Error 0, then Data as an array whose first element holds
        // ListToGWatchLatLon. Each entry has Lat, Lon and Time as strings. Any parse failure leaves
        // the map partly drawn and is shown in a toast.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, httpurl, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Runs before any parsing, so this step takes place even when parsing
                        // later throws.
                        CustomLoading.dis();
                        try {
                            int error = response.getInt("Error");
                            if (error == 0) {

                                JSONArray jsonArray = response.getJSONArray("Data");
                                JSONObject object = jsonArray.getJSONObject(0);
                                JSONArray latLonArray = object.optJSONArray("ListToGWatchLatLon");
                                Log.e("jsonArray", String.valueOf(latLonArray));
                                // With no points, lat/lon go back to 0 and a toast is shown. This
                                // lets a first location fix that arrives later center on the
                                // device instead of an old track.
                                if (latLonArray.length() > 0) {
                                    List<LatLng> listLatLng = new ArrayList<LatLng>();
                                    // Each point gets a time label. Its index decides the markers.
                                    // With 3 points, i=0 gets the start icon and i=2 gets the end
                                    // icon. With a single point, both icons land on the same spot.
                                    for (int i = 0; i < latLonArray.length(); i++) {


                                        double lat = 0;
                                        double lon = 0;
                                        JSONObject latLonJson = latLonArray.getJSONObject(i);
                                        lat = Double.parseDouble(latLonJson.getString("Lat"));
                                        lon = Double.parseDouble(latLonJson.getString("Lon"));

                                        Log.e("循环", String.valueOf(lat));
                                        // Overwrites the shared field on every pass, so after the
                                        // loop ll is the last point. The location listener later
                                        // centers on it.
                                        ll = new LatLng(lat, lon);
                                        String times = latLonJson.getString("Time");
                                        //设置形成点展示
                                        timesShow(ll, times);

                                        if (i == 0) {
                                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
                                            myMarker(ll, bitmap);
                                        }
                                        if (i == latLonArray.length() - 1) {
                                            // Qualified with the class name because the locals
                                            // lat/lon shadow the fields. These fields are what the
                                            // location listener checks.
                                            GuiJi2Activity.this.lat = lat;
                                            GuiJi2Activity.this.lon = lon;
                                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
                                            myMarker(ll, bitmap);
                                        }
                                        listLatLng.add(ll);
                                    }
                                    Log.e("集合", String.valueOf(listLatLng));
                                    // Joins the points in the order the server returned them. The
                                    // polyline is added after the markers and labels.
                                    PolylineOptions options = new PolylineOptions().width(10).color(0xAAFF0000).points(listLatLng);
                                    mBaiduMap.addOverlay(options);
                                } else {
                                    lat = 0;
                                    lon = 0;
                                    Toast.makeText(GuiJi2Activity.this, "暂无历史轨迹", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // A non-zero Error shows the server's Message text instead of
                                // drawing anything.
                                Toast.makeText(GuiJi2Activity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                                Log.e("message", response.getString("Message"));
                            }
                        } catch (Exception ex) {
                            Toast.makeText(GuiJi2Activity.this, "轨迹数据有误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(httpurl, error.getMessage(), error);
                CustomLoading.dis();
                Toast.makeText(GuiJi2Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Timeout of 500000 ms (500 s) with 1 retry. A backoff multiplier of 1.0 keeps the retry
        // at the same timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        mainQueue.add(jsonRequest);
    }

    //起点终点
    private void myMarker(LatLng STENpoint, BitmapDescriptor bitmap) {

        // Shared by the start and end markers. Only the icon passed in differs.
        MarkerOptions option = new MarkerOptions().position(STENpoint).icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    //位置形成点展示
    private void timesShow(LatLng point, String times) {

        // Puts the point's Time string as a text overlay at that point, so each sample on the
        // track shows when it was recorded.
        TextOptions mTextOptions = new TextOptions().text(times).bgColor(0xAAFFFF00)
                .fontSize(24).fontColor(0xFFFF00FF).rotate(0).position(point);
        mBaiduMap.addOverlay(mTextOptions);
    }

    //定位
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Called for each fix the client reports, about every 1000 ms given the scan span set in
         * onCreate.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            Log.e("location", String.valueOf(location));
            if (location == null || mMapView == null) {
                return;
            }
            // Built for every fix but applied only on the first fix, and only when no track is
            // known.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            if (isFirstLoc) {
                Log.e("第一次", String.valueOf(isFirstLoc));
                isFirstLoc = false;
                mBaiduMap.getMaxZoomLevel();
                // No stored track point: the map uses the device position, records it in lat/lon
                // and shows the location dot. Otherwise ll still holds the last track point.
                if (lon == 0 && lat == 0) {
                    ll = new LatLng(location.getLatitude(), location.getLongitude());
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                    //设置定位数据
                    mBaiduMap.setMyLocationData(locData);
                    Log.e("当lat等于0时：", String.valueOf(lat));
                    Log.e("当lon等于0时：", String.valueOf(lon));
                }
                //设置地图缩放级别
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(ll, 15.0f);
                // Centers at zoom 15 on ll, either the device position or the end of the track,
                // depending on which case ran above.
                mBaiduMap.animateMapStatus(msu);
            }
        }

    }


    /**
     * A disabled GPS provider only produces a warning toast. Location still starts if the
     * permission is granted.
     */
    public void quanXian() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断当前系统是否打开定位开关
        boolean isOPen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isOPen) {
            Log.e("未打开位置开关", "去开启");
            Toast.makeText(getApplicationContext(), "请打开位置信息提高准确度", Toast.LENGTH_LONG).show();
        }
        //判断定位权限是否开启
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Log.e("未开启定位权限", "去开启");

            // Request code 200 must match the check in onRequestPermissionsResult. Starting the
            // client then waits for that callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);

        } else {
            mLocationClient.start();
        }
    }

    /**
     * Grants for other request codes are ignored. If the user refuses, the client never starts,
     * but the track drawing still works.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                mLocationClient.start();
            } else {
                Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * MapView must receive the activity's resume and pause calls to manage its own rendering.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * The client stops first, then the map is destroyed and nulled. The listener's null check then
     * drops any fix that is still in flight.
     */
    @Override
    protected void onDestroy() {
        mLocationClient.stop();
        //关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;

        // Balances the registerReceiver call in onCreate. The queue stops so that pending
        // responses no longer reach this activity.
        unregisterReceiver(timeBackReceiver);
        mainQueue.stop();
        super.onDestroy();
    }

    /**
     * Initialised with the activity, so it already exists when onCreate registers it.
     */
    private TimeBackReceiver timeBackReceiver = new TimeBackReceiver();

    /**
     * Expects a "time" extra holding epoch milliseconds as a string. It formats that value as
     * yyyy-MM-dd in the default time zone and only updates the field text. The track is queried
     * again only when search is pressed.
     */
    class TimeBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("start_time_back")) {
                String time = intent.getStringExtra("time");
                // Long.parseLong throws NumberFormatException on a missing or non-numeric extra.
                Date date = new Date(Long.parseLong(time));
                String times = new SimpleDateFormat("yyyy-MM-dd").format(date).toString();
                tv_startTime.setText(times);
            }
            if (action.equals("end_time_back")) {
                String time = intent.getStringExtra("time");
                Date date = new Date(Long.parseLong(time));
                String times = new SimpleDateFormat("yyyy-MM-dd").format(date).toString();
                tv_endTime.setText(times);
            }
        }
    }

}
