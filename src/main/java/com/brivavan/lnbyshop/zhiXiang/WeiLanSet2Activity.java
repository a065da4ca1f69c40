/*
 * Lets the user place and size a circular fence on a Tencent map and save it to the server as a
 * new or edited fence. Coordinates come from the launching Intent and are converted from BD-09 to
 * GCJ-02 for display. They are kept in the lat/lon fields and converted back before upload. The
 * SeekBar sets the radius, and panning the map moves the fence centre to the camera target. The
 * submit button picks add() or edit() by the "type" extra; both go through com_post_data_json,
 * whose success path calls receive_data_json to return RESULT_OK and close.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.GPSUtil;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.MyJsonRequest;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONObject;

/**
 * 设置围栏2
 */
public class WeiLanSet2Activity extends FragmentActivity {

    /**
     * Map obtained in init(); every drawing call and the SeekBar listener use it, so it must be
     * set before any progress change reaches the listener.
     */
    private TencentMap tencentMap;

    /**
     * Queue created in onCreate and used by com_post_data_json for both uploads; stopped in
     * onDestroy.
     */
    private RequestQueue mainQueue;

    /**
     * Fence radius in metres, shared by the circle drawing and both uploads; starts from the
     * truncated "distance" extra and then follows the SeekBar.
     */
    private int mRadius = 0;

    // 经纬度及围栏参数
    private String lat, lon, latOld, distance, type, deviceXiaodouFenceCode, address, alertType, userCode;

    // 起始距离文本
    private TextView startTextView;
    // 滑动条
    private SeekBar seekBar;
    // 地址
    private EditText et_address;
    // 确定按钮
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_lan_set2);
        getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));
        mainQueue = Volley.newRequestQueue(WeiLanSet2Activity.this);

        // 接收传过来的值
        lat = getIntent().getStringExtra("lat");
        lon = getIntent().getStringExtra("lon");
        // Keeps the unconverted latitude string so init() can test it for "0"; after conversion
        // the field is built from a double, whose text always has a decimal point (e.g. "0.0"), so
        // it could never equal "0".
        latOld = lat;

        // 百度坐标系统转腾讯坐标系
        double[] tencentJWD = GPSUtil.bd09_To_Gcj02(Double.parseDouble(lat), Double.parseDouble(lon));
        lat = tencentJWD[0] + "";
        // The converted array holds latitude at index 0 and longitude at index 1; add() and edit()
        // read the back-conversion in the same order.
        lon = tencentJWD[1] + "";

        distance = getIntent().getStringExtra("distance");
        // Parsed as a double and then cast, so a fractional distance such as "120.7" becomes a
        // radius of 120.
        mRadius = (int) Double.parseDouble(distance);
        type = getIntent().getStringExtra("type");

        deviceXiaodouFenceCode = getIntent().getStringExtra("deviceXiaodouFenceCode");

        address = getIntent().getStringExtra("address");

        alertType = getIntent().getStringExtra("alertType");

        // 控件赋值
        et_address = findViewById(R.id.et_address);
        startTextView = findViewById(R.id.startJuLi); // 起始距离文本框
        seekBar = findViewById(R.id.seekBar); // 滑动条
        btn_submit = findViewById(R.id.btn_submit); // 确定按钮

        startTextView.setText(mRadius + "m"); // 设置起始距离
        // The progress is set before the change listener is registered below, so this initial
        // value does not reach draw() while tencentMap is still null.
        seekBar.setProgress(mRadius); // 设置滑动条初始值
        et_address.setText(address);

        // 返回
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 滑动条事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every move of the bar replaces the radius, clears all overlays and redraws the
                // marker and circle through draw(), which also recentres the camera at zoom 13.
                mRadius = progress;
                startTextView.setText(progress + "m");
                tencentMap.clearAllOverlays();
                draw();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 提交按钮
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 地址是否为空
                if (et_address.getText().toString().trim().equals("")) {
                    // An address that is empty after trimming blocks submission; otherwise type
                    // "add" or "edit" selects the request, and any other value sends nothing.
                    Toast.makeText(WeiLanSet2Activity.this, "请输入地点", Toast.LENGTH_SHORT).show();
                } else {
                    // 新增
                    if (type.equals("add")) {
                        add();
                    }
                    // 编辑
                    if (type.equals("edit")) {
                        edit();
                    }
                }
            }
        });

        // Only add() reads this, and only after the submit button is pressed, so setting it after
        // the listeners are installed is enough.
        userCode = ((MyApplication) getApplication()).getUserCode();

        // 初始化
        init();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers as the activity is torn down.
        mainQueue.stop();
        super.onDestroy();
    }

    // 绘制围栏
    private void draw() {
        // 画一个定位点
        tencentMap.addMarker(new MarkerOptions().position(
                new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                .icon(BitmapDescriptorFactory.defaultMarker())
                .title("经纬度")
                .snippet("Lat:" + lat + ",Lon:" + lon));

        // 用圆来表示围栏
        LatLng locationLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        tencentMap.addCircle(new CircleOptions()
                .center(locationLatLng)
                .radius(mRadius)
                .strokeColor(0xff000000)
                .strokeWidth(2f)
                .clickable(false)
                .visible(true)
                .zIndex(2));

        // Centres the view on the fence at zoom level 13 each time the fence is drawn.
        tencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)),13));
    }

    /**
     * Binds the map from the layout fragment and starts at a wide view. It then installs the
     * camera listener that makes the fence follow the map centre. It must run after the fields are
     * filled, because draw() reads lat, lon and mRadius.
     */
    protected void init() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frag_map);
        tencentMap = mapFragment.getMap();
        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(
                        new LatLng(34.611524, 105.058565),     // 中心点
                        3,    // 缩放级别
                        0,     // 目标可视区域的倾斜度，以角度为单位。
                        0)));  // 旋转角度
        tencentMap.getUiSettings().setZoomControlsEnabled(false);  // 隐藏放大缩小按钮

        // 相机移动结束后重绘围栏
        tencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                // When the camera stops, its target becomes the new fence centre, so the user
                // places the fence by panning; these are the values add() and edit() later convert
                // and upload.
                LatLng mapLatLng = cameraPosition.target;
                lat = mapLatLng.latitude + "";
                lon = mapLatLng.longitude + "";

                // Clears first so that only one marker and one circle remain on the map after each
                // redraw.
                tencentMap.clearAllOverlays();

                // 标记
                tencentMap.addMarker(new MarkerOptions().position(
                        new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                        .icon(BitmapDescriptorFactory.defaultMarker())
                        .title("经纬度")
                        .snippet("Lat:" + lat + ",Lon:" + lon));

                // 用圆来表示围栏
                tencentMap.addCircle(new CircleOptions()
                        .center(mapLatLng)
                        .radius(mRadius)
                        .strokeColor(0xff000000)
                        .strokeWidth(2f)
                        .clickable(false)
                        .visible(true)
                        .zIndex(2));
            }
        });

        // For an incoming latitude of "0" the wide default view stays and no fence is drawn by
        // this call.
        if (!latOld.equals("0")) {
            draw();
        }
    }

    /**
     * Builds the creation payload, keyed by userCode, and sends it as operation 1 to the add
     * endpoint.
     */
    private void add() {
        // 腾讯坐标系切换到百度坐标系
        double[] baiduJWD = GPSUtil.gcj02_To_Bd09(Double.parseDouble(lat), Double.parseDouble(lon));
        // These locals shadow the fields, so the fields keep map coordinates for further drawing
        // while only the converted values are sent.
        String lat = baiduJWD[0] + "";
        String lon = baiduJWD[1] + "";
        String address = et_address.getText().toString().trim(); // 地址

        // The timestamp and the signature derived from it travel together in each request.
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timeStr);
        JSONObject postData = new JSONObject();
        try {
            postData.put("timeStr", timeStr);
            postData.put("sign", sign);
            postData.put("userCode", userCode);
            postData.put("lon", lon);
            postData.put("lat", lat);
            postData.put("address", address);
            // The integer radius from the bar is sent, not the original distance string.
            postData.put("distance", mRadius);
            postData.put("alertType", alertType);
        } catch (Exception e) {
            // A failed put is only logged, and the request is still sent with whatever keys were
            // added before it.
            Log.e("getData", e.getMessage());
        }
        com_post_data_json(MyCommon.getDeviceUrl("DeviceXiaodou/FenceAdd"), postData, 1);
    }

    /**
     * Same steps as add(), but the fence is identified by deviceXiaodouFenceCode instead of
     * userCode and the request goes to the edit endpoint as operation 2.
     */
    private void edit() {
        // 腾讯坐标系切换到百度坐标系
        double[] baiduJWD = GPSUtil.gcj02_To_Bd09(Double.parseDouble(lat), Double.parseDouble(lon));
        String lat = baiduJWD[0] + "";
        String lon = baiduJWD[1] + "";
        String address = et_address.getText().toString().trim(); // 地址

        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timeStr);
        JSONObject postData = new JSONObject();
        try {
            postData.put("timeStr", timeStr);
            postData.put("sign", sign);
            postData.put("deviceXiaodouFenceCode", deviceXiaodouFenceCode);
            postData.put("lon", lon);
            postData.put("lat", lat);
            postData.put("address", address);
            postData.put("distance", mRadius);
            postData.put("alertType", alertType);
        } catch (Exception e) {
            Log.e("getData", e.getMessage());
        }
        com_post_data_json(MyCommon.getDeviceUrl("DeviceXiaodou/FenceEdit"), postData, 2);
    }

    /**
     * Registers marker and info-window listeners. Marker clicks hide the info window and return
     * false, and dragging writes its current stage into the marker snippet.
     */
    protected void addMarker() {
        // 设置点标记相关监听
        tencentMap.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

            }

            @Override
            public void onInfoWindowClickLocation(int left, int top, int right, int bottom) {

            }
        });

        tencentMap.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

            }

            @Override
            public void onInfoWindowClickLocation(int left, int top, int right, int bottom) {

            }

        });

        tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.hideInfoWindow();//隐藏infowindow
                return false;
            }
        });

        tencentMap.setOnMarkerDragListener(new TencentMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                marker.setSnippet("drag start");
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                marker.setSnippet("drag end");
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                marker.setSnippet("dragging");
            }
        });
    }

    protected void com_post_data_json(final String httpurl, JSONObject postData, final int optType) {
        Log.e(httpurl, postData.toString());
        // The loading overlay shown here is dismissed first in both the success and the error
        // callbacks.
        CustomLoading.init(WeiLanSet2Activity.this, true).show_rect_text();
        JsonRequest<JSONObject> jsonRequest = new MyJsonRequest(Request.Method.POST, httpurl, postData, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(httpurl, "response -> " + response);
                CustomLoading.dis();
                try {
                    // The reply must hold an integer "error": 0 passes "data" on with the
                    // operation code, and any other value shows the server's "message". A missing
                    // key or a wrong type throws, and the exception is only logged.
                    int error_code = response.getInt("error");
                    if (error_code == 0) {
                        receive_data_json(response.get("data"), optType);
                    } else {
                        Toast.makeText(WeiLanSet2Activity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(httpurl, e.getMessage());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(httpurl, error.getMessage(), error);
                CustomLoading.dis();
                Toast.makeText(WeiLanSet2Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // DefaultRetryPolicy takes its timeout in milliseconds, so each attempt may wait up to
        // 500000 ms; the retry count and backoff use Volley's defaults.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mainQueue.add(jsonRequest);
    }

    /**
     * For operation 1 (add) and 2 (edit) alike, a successful reply sets RESULT_OK with an empty
     * Intent and closes the screen. If "data" is not a JSON object, the cast throws, the error is
     * logged and the screen stays open.
     */
    protected void receive_data_json(Object dataObject, int optType) {
        if (optType == 1) {
            try {
                JSONObject data = (JSONObject) dataObject;
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            } catch (Exception e) {
                Log.e("receive_data_json", e.getMessage());
            }
        }
        if (optType == 2) {
            try {
                JSONObject data = (JSONObject) dataObject;
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            } catch (Exception e) {
                Log.e("receive_data_json", e.getMessage());
            }
        }
    }
}
