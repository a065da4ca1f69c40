package com.brivavan.lnbyshop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyJsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class for screens that post {"timeStr","sign",...} and read
 * {"error":0,"message":"..","data":..}: com_post_data_json hands the data array to
 * receive_data_json, com_post_data_jsonObject the data object to receive_data_jsonObject. A
 * non-zero error shows "message". Both show the loading overlay until the reply.
 */
public abstract class Base1Activity extends Activity {
    protected Context mContext;
    protected Boolean clickEnable = false;
    private RequestQueue mainQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mainQueue = Volley.newRequestQueue(mContext);
    }

    protected void show_msg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void com_post_data_json(String httpurl, JSONObject params, final int which) {
        post(httpurl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    receive_data_json(response.getJSONArray("data"), which);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void com_post_data_jsonObject(String httpurl, JSONObject params, final int which) {
        post(httpurl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    receive_data_jsonObject(response.getJSONObject("data"), which);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 成功（error 为 0）时才交给 onData，否则提示 message
    private void post(final String httpurl, JSONObject params, final Response.Listener<JSONObject> onData) {
        Log.d(httpurl, params.toString());
        CustomLoading.init(mContext, true).show_rect();
        JsonRequest<JSONObject> request = new MyJsonRequest(Request.Method.POST, httpurl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(httpurl, "response -> " + response);
                        CustomLoading.dis();
                        try {
                            if (response.getInt("error") == 0) {
                                onData.onResponse(response);
                            } else {
                                show_msg(response.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(httpurl, String.valueOf(error.getMessage()), error);
                        CustomLoading.dis();
                        show_msg(error.getMessage());
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mainQueue.add(request);
    }

    protected void receive_data_json(JSONArray response, int which) {

    }

    protected void receive_data_jsonObject(JSONObject response, int which) {

    }
}
