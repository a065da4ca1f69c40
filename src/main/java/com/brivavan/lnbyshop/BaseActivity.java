/*
 * Each screen gets its own Volley queue, created in onCreate and stopped in onDestroy, and every
 * POST goes through the private post helper. com_post_data_json reads the capitalised Error, Data
 * and Message keys itself. com_post_data_json1 and com_post_data_json2 go through postData, which
 * checks the lowercase keys and calls an OnData callback only on success. Results reach subclasses
 * through the empty receive_data_json hooks, tagged with the caller's which value so one screen
 * can tell several requests apart. Requests can only be made after onCreate, since mContext and
 * mainQueue are set there.
 */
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for screens that post to the server. com_post_data_json reads the api/ reply
 * {"Error":0,"Message":"..","Data":[...]} and may be called off the main thread, so it shows no
 * loading overlay; com_post_data_json1/2 read {"error":0,"message":"..","data":..} like
 * BaseFragment, with the loading overlay, and hand "data" to their hooks.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Set to the activity itself in onCreate and used for toasts, the loading overlay and the
     * request queue.
     */
    protected Context mContext;
    protected Boolean clickEnable = false;
    /**
     * One queue per screen; it is null until onCreate runs.
     */
    private RequestQueue mainQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mainQueue = Volley.newRequestQueue(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still waiting in it are no longer processed
        // once the screen is gone.
        mainQueue.stop();
    }

    protected void show_msg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A reply without an integer Error or an array Data makes a getter throw; the exception is
     * only printed, so neither the hook nor a toast runs.
     */
    public void com_post_data_json(final String httpurl, JSONObject params, final int which) {
        post(httpurl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(httpurl, "response -> " + response);
                try {
                    if (response.getInt("Error") == 0) {
                        receive_data_json(response.getJSONArray("Data"), which);
                    } else {
                        show_msg(response.getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * data must be a JSON object here; an array or a missing key throws inside onData, and
     * postData only prints that exception.
     */
    public void com_post_data_json1(final String httpurl, JSONObject params, final int which) {
        postData(httpurl, params, new OnData() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                receive_data_json1(response.getJSONObject("data"), which);
            }
        });
    }

    /**
     * Passes data through untyped, so the hook may get a JSONObject, JSONArray, String, number or
     * JSONObject.NULL and must check the type itself.
     */
    public void com_post_data_json2(final String httpurl, JSONObject params, final int which) {
        postData(httpurl, params, new OnData() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                receive_data_json2(response.get("data"), which);
            }
        });
    }

    /** Gets the whole reply when its "error" is 0. */
    protected interface OnData {
        void onData(JSONObject response) throws JSONException;
    }

    // 显示加载框；error 为 0 时交给 onData，否则提示 message
    protected void postData(final String httpurl, JSONObject params, final OnData onData) {
        CustomLoading.init(mContext, true).show_rect();
        post(httpurl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(httpurl, "response -> " + response);
                // The overlay is dismissed before error is inspected, so it closes on both
                // branches; network failures dismiss it in post's error listener.
                CustomLoading.dis();
                try {
                    if (response.getInt("error") == 0) {
                        onData.onData(response);
                    } else {
                        show_msg(response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by all three public senders: it logs the body, builds the request, sets retries and
     * enqueues it.
     */
    private void post(final String httpurl, JSONObject params, Response.Listener<JSONObject> listener) {
        Log.d(httpurl, params.toString());
        JsonRequest<JSONObject> request = new MyJsonRequest(Request.Method.POST, httpurl, params, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(httpurl, String.valueOf(error.getMessage()), error);
                        CustomLoading.dis();
                        show_msg(error.getMessage());
                    }
                });
        // Each attempt may wait 500000 ms, about 8 minutes 20 seconds, before timing out, with
        // Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mainQueue.add(request);
    }

    /**
     * Default no-op; subclasses override it and switch on which to tell their requests apart.
     */
    protected void receive_data_json(JSONArray response, int which) {

    }

    protected void receive_data_json1(JSONObject response, int which) {

    }

    /**
     * Receives whatever "data" held, as taken by com_post_data_json2.
     */
    protected void receive_data_json2(Object response, int which) {

    }
}
