/*
 * Shows a user's track on a Tencent map as one polyline for a date range, with no live location
 * tracking. onCreate wires the date fields, picker broadcasts and back button, reads the user code
 * and then calls init. init takes the map from its fragment, places the camera at a fixed point at
 * zoom 3 and loads today's data. getData builds a signed request from the field texts, and
 * com_post_data_json posts it. On error 0, com_post_data_json hands the "data" value to
 * receive_data_json, which parses lat/lon pairs, draws the line and fits the camera to it.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.TimeSquareActivity;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.MyJsonRequest;
import com.brivavan.lnbyshop.myApplication.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuiJiActivity extends FragmentActivity  {

    private RequestQueue mainQueue;
    /**
     * Set in init from the map fragment. getData and receive_data_json both depend on it, so it
     * must be set before either runs.
     */
    private TencentMap tencentMap;

    private TextView tv_startTime;
    private TextView tv_endTime;
    private TextView tv_search;

    /**
     * Sent as "userCode". It must be read before init, because init sends the first request.
     */
    private String userCode;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private TimeBackReceiver timeBackReceiver = new TimeBackReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gui_ji);

        Window window = getWindow();
        // Colors the status bar to match the app's main color resource.
        window.setStatusBarColor(getResources().getColor(R.color.mainColor));

        //请求队列
        mainQueue = Volley.newRequestQueue(this);

        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        tv_search = (TextView) findViewById(R.id.tv_search);

        //获取当前时间
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // Both fields start at today in yyyy-MM-dd, the same format the receiver writes.
        String curDate = sf.format(new Date());
        tv_startTime.setText(curDate);
        tv_endTime.setText(curDate);


        tv_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked date returns as a start_time_back broadcast rather than an activity
                // result.
                Intent intent = new Intent(GuiJiActivity.this, TimeSquareActivity.class);
                intent.putExtra("FromTag", "start");
                startActivity(intent);
            }
        });

        tv_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuiJiActivity.this, TimeSquareActivity.class);
                intent.putExtra("FromTag", "end");
                startActivity(intent);
            }
        });

        // getData reads both date fields itself, so the query uses their current text.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = tv_startTime.getText().toString();
                String endTime = tv_endTime.getText().toString();

                getData();
            }
        });


        IntentFilter filter = new IntentFilter();
        filter.addAction("start_time_back");
        filter.addAction("end_time_back");
        // Keeps the fields updated from the picker while this activity is in the background.
        registerReceiver(timeBackReceiver, filter);

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MyApplication myApplication = (MyApplication) getApplication();
        userCode = myApplication.getUserCode();

        // Runs last so that the date fields, receiver and userCode are all ready for the first
        // request.
        init();
    }


    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate and stops the queue's pending requests.
        unregisterReceiver(timeBackReceiver);
        mainQueue.stop();
        super.onDestroy();
    }

    protected void init() {
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.frag_map);
        // Requires the layout to contain a SupportMapFragment with id frag_map. Otherwise the cast
        // or getMap call fails.
        tencentMap = mapFragment.getMap();
        // Opening camera at zoom 3 with no tilt or bearing. A drawn track replaces this view with
        // a fitted one.
        LatLng indexLatLng = new LatLng(34.611524, 105.058565);
        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(indexLatLng, 3, 0, 0)
        ));

        tencentMap.getUiSettings().setZoomControlsEnabled(false);

        getData();
    }

    private void getData() {
        // Removes the previous polyline before the new result arrives.
        tencentMap.clearAllOverlays();
        String startTime = tv_startTime.getText().toString();
        String endTime = tv_endTime.getText().toString();

        String timestr = MyCommon.getTimestr();
        // The sign is computed from this timestr, so both must go in the same request.
        String sign = MyCommon.getSignTest(timestr);

        JSONObject json = new JSONObject();
        try {
            json.put("timeStr", timestr);
            json.put("sign", sign);
            json.put("userCode", userCode);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
        } catch (Exception ex) {
            Log.e("getData", ex.getMessage());
        }
        // 1 selects the track parser in receive_data_json.
        com_post_data_json(MyCommon.getDeviceUrl("DeviceXiaodou/MotionCurve"), json, 1);
    }

    protected void com_post_data_json(final String httpurl, JSONObject json, final int which) {
        Log.e(httpurl, json.toString());
        // Shown before the request is queued and dismissed in both the success and error
        // listeners.
        CustomLoading.init(GuiJiActivity.this, true).show_rect();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(httpurl, "response -> " + response);
                CustomLoading.dis();
                try {
                    // This endpoint uses lower-case keys "error", "data" and "message".
                    int error = response.getInt("error");
                    if (error == 0) {
                        receive_data_json(response.get("data"), which);
                    } else {
                        Toast.makeText(GuiJiActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Log.e(httpurl, ex.getMessage());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(httpurl, error.getMessage(), error);
                CustomLoading.dis();
                Toast.makeText(GuiJiActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        // The request body is the json built by getData. The listeners above receive the outcome.
        JsonRequest<JSONObject> request = new MyJsonRequest(Request.Method.POST, httpurl, json, listener, errorListener);
        // Timeout of 500000 ms with 1 retry at the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        mainQueue.add(request);
    }

    /**
     * Dispatches on which. Only 1, the track, is handled; other values do nothing.
     */
    protected void receive_data_json(Object data, int which) {
        if (which == 1) {
            try {
                // If data is not an array, the cast throws and the catch below only logs it.
                JSONArray jsonArray = (JSONArray) data;
                List<LatLng> points = new ArrayList<LatLng>();  //位置点集合
                // Every point is parsed before anything is drawn. One bad entry aborts the whole
                // result, so no partial line appears.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject latLonJson = jsonArray.getJSONObject(i);
                    Double lat = Double.parseDouble(latLonJson.getString("lat"));
                    Double lon = Double.parseDouble(latLonJson.getString("lon"));

                    points.add(new LatLng(lat, lon));
                }

                // An empty array shows a toast, and the map keeps its current camera.
                if (points.size() > 0) {

                    PolylineOptions polylineOptions = new PolylineOptions()
                            .addAll(points)
                            .lineCap(true)              //是否需要把线条的首、尾设置为圆形
                            .color(0xff00ff00)              //设置线条的颜色
                            .width(15.0f)                   //设置线条的宽度
                            .borderColor(0xffff0000)        //设置线条的边框颜色
                            .borderWidth(2.0f);            //设置线条的边框宽度
                    tencentMap.addPolyline(polylineOptions);
                    // Fits the camera to the box spanning all points with 100 px padding. For two
                    // points, that box has the two points at opposite corners.
                    tencentMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(points).build(), 100));
                } else {
                    Toast.makeText(GuiJiActivity.this, "本时间段内没有数据", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Log.e("receive_data_json", ex.getMessage());
            }
        }
    }

    /**
     * Same handling as the date fields: the "time" extra is parsed as epoch milliseconds and
     * written as yyyy-MM-dd. A missing or non-numeric extra makes Long.parseLong throw.
     */
    class TimeBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("start_time_back")) {
                String time = intent.getStringExtra("time");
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
