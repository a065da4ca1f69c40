/*
 * Lets the user pick a point on a Baidu map and hands it back to the caller. onCreate reads the
 * starting coordinates from the intent and sets up a LocationClient that reports once a second.
 * quanXian starts that client if fine-location permission is already held; otherwise
 * onRequestPermissionsResult starts it after a grant. The first fix from MyLocationListener
 * centers the map on the passed coordinates, or on the device when both are zero, then drops a
 * marker and installs the map-move listener. Each finished pan or zoom reverse-geocodes the map
 * center and overwrites lat, lon and address, which the confirm button returns with RESULT_OK.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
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
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class SelectAddress extends Activity {

    public LocationClient mLocationClient;
    private MyLocationListener myLocationListener;
    private ImageButton headerBack,queDing;
    private TextView headerTitle,addressTextView;
    public String Loginnum;
    private MapView mMapView;

    private BaiduMap mBaiduMap;
    private GeoCoder mSearch;
    private boolean isFirstLoc = true; // 是否首次定位
    /**
     * The chosen coordinates. They start from the intent, are replaced by the device fix when both
     * are zero, and are replaced again by each successful reverse geocode. Confirm returns them.
     */
    public double lat,lon;
    /**
     * Geocoded address text; it stays null until the first successful reverse geocode.
     */
    private String address;
    /**
     * Center used for the single first-fix camera move.
     */
    LatLng ll = null;

    /**
     * The listener is created here so it exists before onCreate registers it; the client itself is
     * built in onCreate, where getApplicationContext is usable.
     */
    public SelectAddress(){
        mLocationClient = null;
        myLocationListener = new MyLocationListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("地点查询");
        addressTextView = findViewById(R.id.address);
        Loginnum = ((MyApplication)getApplication()).getLoginnum();

        Intent intent = getIntent();
        // Both extras must be present and numeric, because Double.parseDouble throws on null or
        // unparseable text. Passing "0" for both means no prior choice, so the first fix supplies
        // the starting point.
        lat = Double.parseDouble(intent.getStringExtra("lat"));
        lon = Double.parseDouble(intent.getStringExtra("lon"));

        //确定
        queDing = findViewById(R.id.queDing);
        queDing.setOnClickListener(clickListener);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);

        mLocationClient =new LocationClient(getApplicationContext());

        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true); // 打开地址信息
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000); // 可选，设置发起定位请求的间隔，int类型，单位ms
        mLocationClient.setLocOption(option);

        // The listener is registered before quanXian can start the client, so no fix arrives
        // without a receiver.
        mLocationClient.registerLocationListener(myLocationListener);

        // Locating starts here only if permission is already granted; otherwise it waits for
        // onRequestPermissionsResult.
        quanXian();

    }


    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These are two independent ifs; a view matches at most one of the ids.
            if(v.getId()==R.id.headerBack){
                finish();
            }
            if(v.getId()==R.id.queDing){
                Intent mainIntent = new Intent();
                // The coordinates go back as strings, the same form onCreate reads them in. If no
                // reverse geocode has succeeded yet, address is null and String.valueOf sends the
                // text "null".
                mainIntent.putExtra("lat",String.valueOf(lat));
                mainIntent.putExtra("lon",String.valueOf(lon));
                mainIntent.putExtra("address",String.valueOf(address));
                setResult(Activity.RESULT_OK, mainIntent);
                SelectAddress.this.finish();
            }
        }
    };

    // 定位监听
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Runs on every fix, about once a second while the client runs. It always refreshes the
         * location dot, but only the first fix moves the camera and wires the map listener.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e("location", String.valueOf(location));
            // onDestroy sets mMapView to null, so a fix delivered after teardown returns here.
            if (location == null || mMapView == null) {
                return;
            }
            mBaiduMap.setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius()) // 设置定位数据的精度信息，单位：米
                    .direction(location.getDirection()).latitude(location.getLatitude())  // 此处设置开发者获取到的方向信息，顺时针0-360
                    .longitude(location.getLongitude()).build();  // 设置定位数据, 只有先允许定位图层后设置数据才会生效
            mBaiduMap.setMyLocationData(locData);
            // isFirstLoc is cleared first, so later fixes never re-center the map or attach a
            // second listener. That includes fixes after the geocode callback calls
            // mLocationClient.start() again.
            if (isFirstLoc) {

                Log.e("第一次", String.valueOf (isFirstLoc));
                isFirstLoc = false;
                mBaiduMap.getMaxZoomLevel();

                // Only both values being exactly zero means "no starting point". For example,
                // extras "0"/"0" make a device fix of 39.9/116.4 the initial choice, while extras
                // "31.2"/"121.5" keep that point and use the fix only for the dot.
                if (lon == 0 && lat == 0) {
                    ll = new LatLng (location.getLatitude (), location.getLongitude ());

                    lat = location.getLatitude ();
                    lon = location.getLongitude ();

                    Log.e("当lat等于0时：", String.valueOf(lat));
                    Log.e("当lon等于0时：", String.valueOf(lon));
                }else{
                    ll = new LatLng(lat, lon);

                    Log.e("当lat不等于0时：", String.valueOf(lat));
                    Log.e("当lon不等于0时：", String.valueOf(lon));
                }
                Log.e("当lat等于0时：", String.valueOf(lat));
                Log.e("当lon等于0时：", String.valueOf(lon));
                // Center and zoom level 15 are applied together in one animated update.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom (ll, 15.0f);
                mBaiduMap.animateMapStatus(u);

                // The marker is drawn at lat/lon, which the branch above has just settled.
                myMarker();

                // The map-move listener is attached only once, after the first centering.
                mapChange();
            }
        }
    }

    /**
     * Installs the listener that turns each finished map movement into a reverse-geocode request
     * for the map center; the start and in-progress callbacks only log.
     */
    private void mapChange(){
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                Log.e("地图状态改变前的lon",String.valueOf(lon));
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                Log.e("地图状态改变中的lat",String.valueOf(lat));
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.i("3","地图状态改变后");
                // A new GeoCoder is made for each finished movement, and the previous one is
                // destroyed first so only one instance is held.
                if (mSearch != null) {
                    mSearch.destroy();
                }
                mSearch = GeoCoder.newInstance();
                mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener () {
                    @Override
                    public void onGetGeoCodeResult (GeoCodeResult geoCodeResult) {
                    }

                    @Override
                    public void onGetReverseGeoCodeResult (ReverseGeoCodeResult result) {
                        // Any failure, including a null result, leaves lat, lon and address
                        // unchanged and only shows the failure text.
                        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                            //没有找到地址的代码;
                            Log.e("没有找到地址","无地址");
                            addressTextView.setText("定位失败，暂无位置信息");
                            return;
                        }else{
                            address = result.getAddress();

                            addressTextView.setText(address);

                            LatLng latLng = result.getLocation ();
                            // The chosen point becomes the geocoded location rather than the raw
                            // map center, so confirm returns coordinates that match the displayed
                            // address.
                            lat = latLng.latitude;
                            lon = latLng.longitude;

                            Log.e("地图状态改变后重新定位的lat",String.valueOf(lat));
                            Log.e("地图状态改变后重新定位的lon",String.valueOf(lon));
                            // Restarting the client does not repeat the first-fix work, because
                            // isFirstLoc is already false; later fixes only move the location dot.
                            mLocationClient.start(); // 开启定位

                            // clear removes every overlay, so the old marker is gone before
                            // myMarker draws the new one at the updated lat/lon.
                            mBaiduMap.clear();
                            myMarker();
                        }
                    }
                });
                Log.e("mapStatus.target",String.valueOf(mapStatus.target));
                // The result arrives asynchronously in the listener registered just above.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));//传入地图状态中的target
            }
        });
    }

    /**
     * Adds a marker at the current lat/lon without removing earlier ones; the geocode path clears
     * the map before calling this.
     */
    private void myMarker(){
        LatLng point;
        BitmapDescriptor bitmap;
        MarkerOptions option;
        point = new LatLng(lat, lon);
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    /**
     * Checks the location prerequisites and starts locating. A disabled GPS provider only shows a
     * hint toast and does not stop the flow. Missing fine-location permission triggers a request
     * with code 200, which onRequestPermissionsResult answers.
     */
    public void quanXian(){
        LocationManager locationManager = (LocationManager)getSystemService (Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER)) {
            Log.e("未打开位置开关","去开启");
            Toast.makeText(this.getApplicationContext(),"请打开位置信息提高准确度",Toast.LENGTH_LONG).show();
            //定位未开启，提示开启代码
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("未开启定位权限","去开启");
            // 没有获取到权限，重新请求，或检查权限
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, 200);
        } else {
            //已获取到权限，开始定位
            mLocationClient.start(); // 开启定位
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 matches the request code used in quanXian. A denial or an empty result, such as a
        // cancelled dialog, leaves the client stopped, so no fix arrives and the map is never
        // centered.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationClient.start();
            } else {
                Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
        Log.e("111","1111");
        mMapView.onResume();
    }

    @Override
    protected void onPause () {
        super.onPause();
        Log.e("222","222");
        mMapView.onPause();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        Log.e("333","333");
        // 退出时销毁定位
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // mSearch exists only after at least one map movement has finished, hence the null check.
        if (mSearch != null) {
            mSearch.destroy();
        }
    }
}
