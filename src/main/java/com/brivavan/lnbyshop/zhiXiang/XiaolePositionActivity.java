/*
 * Shows one device's reported position on a Tencent map. onCreate builds the layout and a Volley
 * queue, reads the user code from the application, then calls init. init takes the map from the
 * frag_map fragment, sets a wide fixed view and calls getData. getData signs a POST body and
 * passes it to com_post_data_json with which set to 1. A response whose error field is 0 hands its
 * data object to receive_data_json, which recenters the camera on the returned lat/lon and adds a
 * marker there; onDestroy stops the shared queue.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.MyJsonRequest;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import org.json.JSONObject;

public class XiaolePositionActivity extends FragmentActivity {
    private TencentMap tencentMap;
    private String userCode;
    private RequestQueue mainQueue;
    /**
     * Starts false in init; addMarker sets it to true when it installs the map's click and drag
     * listeners.
     */
    private boolean isMarkerAdded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaole_position);
        this.getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));
        // One queue per activity so onDestroy can stop it; stopping halts its dispatchers, so
        // queued requests are not sent once the screen is gone.
        mainQueue= Volley.newRequestQueue(this);
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be read before init, because init calls getData, which copies userCode into the
        // request body.
        userCode=((MyApplication)getApplication()).getUserCode();
        init();
    }
    @Override
    protected void onDestroy() {
        mainQueue.stop();
        super.onDestroy();
    }
    protected void init() {
        // The cast assumes frag_map in activity_xiaole_position is a SupportMapFragment, so init
        // only works after setContentView; every later map call goes through this tencentMap.
        tencentMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frag_map)).getMap();// 获取显示地图对象
        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(34.611524, 105.058565), 3.0f, 0.0f, 0.0f)));// 设置中心点和缩放比例
        tencentMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放图表
        isMarkerAdded = false;
        // The zoom-3 view set above stays on screen until a successful response moves the camera
        // in receive_data_json; after any failure it is what the user keeps seeing.
        getData();
    }
    /**
     * 添加图标或文字覆盖物到地图的方法
     */
    protected void addMarker() {
        // Installs listeners on tencentMap: info-window clicks get empty handlers, a marker click
        // hides that marker's info window, and dragging writes the current phase into the marker's
        // snippet.
        isMarkerAdded = true;
        // 设置信息窗口点击监听事件
        tencentMap.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClickLocation(int x, int y, int w, int h) {

            }

            @Override
            public void onInfoWindowClick(Marker marker) {

            }
        });
        // 再次设置信息窗口点击监听事件
        tencentMap.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClickLocation(int x, int y, int w, int h) {

            }

            @Override
            public void onInfoWindowClick(Marker marker) {
            }
        });
        // 设置标记点击监听事件
        tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {

            // 隐藏信息窗口
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.hideInfoWindow();
                // Returning false reports the click as not consumed, so the map's own marker-click
                // handling still runs after the info window is hidden.
                return false;
            }
        });
        // 设置标记拖动事件监听
        tencentMap.setOnMarkerDragListener(new TencentMap.OnMarkerDragListener() {
            /*
             * @param marker 被拖拽的marker。
             *
             * marker 在开始拖拽时调用。
             */
            @Override
            public void onMarkerDragStart(Marker marker) {
                // Each drag phase overwrites the snippet, so after a drag the marker reads "drag
                // end" instead of the Lon/Lat text set in receive_data_json.
                marker.setSnippet("drag start");
            }
            /*
             * @param marker 被拖拽的marker。
             *
             * marker 拖拽结束时调用。
             */
            @Override
            public void onMarkerDragEnd(Marker marker) {
                marker.setSnippet("drag end");
            }

            /*
             * @param marker 被拖拽的marker。
             *
             * marker 被拖拽过程中调用
             */
            @Override
            public void onMarkerDrag(Marker marker) {
                marker.setSnippet("dragging");
            }
        });
    }
    /**
     * 请求设备定位数据
     */
    private void getData(){
        String timeStr= MyCommon.getTimestr();
        // sign is computed from this exact timeStr, so both values must come from this one call
        // and travel together in the body.
        String sign=MyCommon.getSignTest(timeStr);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeStr",timeStr);
            jsonObject.put("sign",sign);
            jsonObject.put("userCode", userCode);
        }
        catch (Exception e) {
            // A failed put is only logged; the request below is still sent with whatever keys were
            // added.
            Log.e("getData",e.getMessage());
        }
        final String httpurl = MyCommon.getDeviceUrl("DeviceXiaodou/Positioning");
        // which tags the request so receive_data_json knows how to read the response's data; 1
        // means position data.
        final int which = 1;
        com_post_data_json(httpurl,jsonObject,which);
    }
    /**
     * 提交数据到服务器
     * @param httpurl
     * @param jsonObject
     */
    protected void com_post_data_json(final String httpurl, JSONObject jsonObject, final int which) {
        Log.e(httpurl,jsonObject.toString());
        // Dismissed in onResponse and onErrorResponse through CustomLoading.dis().
        CustomLoading.init(this,true).show_rect_text();
        JsonRequest<JSONObject> jsonRequest = new MyJsonRequest(Request.Method.POST, httpurl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(httpurl,"response -> " + response);
                        // Dismissed before any parsing, so a missing field or bad data cannot
                        // leave the loading dialog up.
                        CustomLoading.dis();
                        try {
                            // error 0 means success and any other value toasts the server's
                            // message; a missing error or message field throws and is only logged.
                            int error = response.getInt("error");
                            if(error==0){
                                receive_data_json(response.get("data"), which);
                            }else{
                                Toast.makeText(XiaolePositionActivity.this,response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e(httpurl,e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(httpurl,error.getMessage(),error);
                // Network failures and timeouts arrive here: the dialog is closed and Volley's own
                // message is toasted.
                CustomLoading.dis();
                Toast.makeText(XiaolePositionActivity.this,error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Initial timeout of 500000 ms (500 s) with Volley's default retry count and backoff
        // multiplier, so a slow server is waited on a long time before onErrorResponse fires.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mainQueue.add(jsonRequest);
    }
    /**
     * 处理返回的定位数据并在地图上标记
     *
     * @param obj
     */
    protected void receive_data_json(Object obj, final int which) {
        // Only which 1 is handled and other values are ignored. Example: data
        // {"lat":"30.5","lon":"114.3"} moves the camera to (30.5, 114.3) at zoom 15 and adds a
        // marker whose snippet is "Lon:114.3,Lat:30.5".
        if(which==1) {
            try {
                // A non-object data value fails this cast, and an unparsable lat or lon throws
                // NumberFormatException; both are caught below and leave the wide view with no
                // marker.
                JSONObject jobj =(JSONObject)obj;
                Double lat = Double.parseDouble(jobj.getString("lat"));
                Double lon = Double.parseDouble(jobj.getString("lon"));
                // The camera moves first, then the marker is placed at the same point; each
                // successful call adds one more marker and none are removed.
                tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lon), 15.0f, 0.0f, 0.0f)));
                tencentMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).icon(BitmapDescriptorFactory.defaultMarker()).title("经纬度").snippet("Lon:"+lon+",Lat:"+lat));
            } catch (Exception e) {
                Log.e("receive_data_json",e.getMessage());
            }
        }
    }
}
