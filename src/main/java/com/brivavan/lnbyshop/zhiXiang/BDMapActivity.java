/*
 * Shows a Baidu map centred on a latitude and longitude passed in by the caller and marks that
 * point, while the map's location layer tracks the device's own position. onCreate parses the
 * coordinates and sets up the map and a LocationClient. quanXian then starts the client, either at
 * once or after onRequestPermissionsResult grants the permission. Every fix reaches
 * MyLocationListener, which updates the location layer; only the first fix moves the camera and
 * sets the marker point ll, which later fixes reuse. The lifecycle overrides forward to the
 * MapView, and onDestroy stops the client and nulls the view so late fixes are dropped.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.brivavan.lnbyshop.R;

public class BDMapActivity extends Activity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageButton headerBack;
    private TextView headerTitle;
    /**
     * Created in onCreate and started only once the fine-location permission is held; onDestroy
     * stops it.
     */
    public LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener = new MyLocationListener();
    //是否首次定位
    private boolean isFirstLoc = true;
    /**
     * Marker and camera target, set once on the first fix from either the passed-in coordinates or
     * the device fix; it is null until then.
     */
    LatLng ll=null;

    /**
     * Parsed from the Lat and Lon extras. The pair 0, 0 means no position was given, and the first
     * fix then overwrites both with the device's coordinates.
     */
    public double lat;
    public double lon;

    /**
     * Only the header back button uses this listener, and a click closes the activity.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.headerBack) {
                BDMapActivity.this.finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdmap);

        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("位置信息");

        Intent intent = getIntent();
        // Both extras must be numeric strings, since Double.parseDouble throws on null or
        // malformed text. Passing "0" for both selects the device-position fallback in
        // onReceiveLocation.
        lat=Double.parseDouble(intent.getStringExtra("Lat"));
        lon=Double.parseDouble(intent.getStringExtra("Lon"));

        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);


        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());

        // 通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);

        // 打开gps
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); // 设置坐标类型是bd09ll，百度加密后的经纬度坐标系
        // Asks for a new fix every 1000 ms, so onReceiveLocation runs repeatedly rather than once.
        option.setScanSpan(1000);

        // 设置locationClientOption
        mLocationClient.setLocOption(option);

        // 注册LocationListener监听器
        mLocationClient.registerLocationListener(myLocationListener);

        //开启定位
        quanXian();
    }

    /**
     * When the GPS provider is off it only shows a hint and carries on either way. The client
     * starts at once if fine location is already granted; otherwise request code 200 is sent and
     * onRequestPermissionsResult starts it.
     */
    public void quanXian() {
        final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // GPS是否开启
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // 判断是否打开了位置信息
        if (!ok) {
            Log.e("未打开位置开关", "去开启");
            Toast.makeText(getApplicationContext(), "请打开位置信息提高准确度", Toast.LENGTH_LONG).show();
        }
        //动态获取定位权限
        if (ContextCompat.checkSelfPermission(BDMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("未开启定位权限", "去开启");
            // Request code 200 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(BDMapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        } else {
            mLocationClient.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //允许了就定位
        if (requestCode == 200) {
            // An empty grantResults, as an interrupted request returns, counts as refused, so the
            // client never starts without the permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationClient.start();
            } else {
                Toast.makeText(BDMapActivity.this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The client is stopped before the map view is destroyed, and the view is nulled
        // afterwards, so a fix that still arrives hits the null check in onReceiveLocation and is
        // ignored.
        mLocationClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // 在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e("location", String.valueOf(location));
            // mapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection()) // 此处设置开发者获取到的方向信息，顺时针0-360
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix moves the camera; later fixes update the location layer and leave
            // the camera alone.
            if (isFirstLoc) {
                Log.e("第一次", String.valueOf(isFirstLoc));
                isFirstLoc = false;
                // 取最大缩放级别
                mBaiduMap.getMaxZoomLevel();

                // Both values must be exactly zero to count as missing. With Lat "0" and Lon "0",
                // the map centres on the device fix, say 39.9, 116.4, and stores that fix in lat
                // and lon. With Lat "0" and Lon "116.4", it keeps the given point 0, 116.4.
                if(lon==0&&lat==0){
                    ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    lat=location.getLatitude();
                    lon=location.getLongitude();
                    Log.e("当lat等于0时：", String.valueOf(lat) );
                    Log.e("当lon等于0时：", String.valueOf(lon) );
                    Toast.makeText(BDMapActivity.this, "暂无位置信息", Toast.LENGTH_LONG).show();
                }else {
                    ll = new LatLng(lat,
                            lon);
                    Log.e("当lat不等于0时：", String.valueOf(lat) );
                    Log.e("当lon不等于0时：", String.valueOf(lon) );
                }

                // 调节地图缩放级别
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(ll, 15);
                // The camera animates to ll at a fixed zoom level of 15 instead of jumping there.
                mBaiduMap.animateMapStatus(update);
            }
            // Runs on every fix and adds a marker at the same point ll each time; the first-fix
            // branch above has already made ll non-null.
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_gcoding);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(ll)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);

        }
    }
}
