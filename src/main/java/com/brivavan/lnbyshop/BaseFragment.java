/*
 * Provides a base fragment whose subclasses supply the layout and the view lookups, and which
 * gives them two POST helpers. The helpers send requests through a Volley queue owned by this
 * fragment: created in onCreate, stopped in onDestroy. While a request runs, a loading overlay is
 * shown; it is dismissed on both success and error. The response must be a JSON object with an
 * integer "error" field. When that field is 0, the "data" field goes to receive_data_jsonArray or
 * receive_data_jsonObject together with the caller's which code. Otherwise the server's "message"
 * is shown as a toast.
 */
package com.brivavan.lnbyshop;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public abstract class BaseFragment extends Fragment {
    /**
     * Taken from getContext() in onCreate, so it is null before onCreate runs. The toasts, the
     * loading overlay and the queue all depend on it.
     */
    protected Context mContext;
    protected Boolean clickEnable = false;
    private RequestQueue mainQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // This reads mContext, so the assignment above must come first. Each fragment instance
        // gets its own request queue, stopped in onDestroy.
        mainQueue = Volley.newRequestQueue(mContext);
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止本页的请求队列及其线程
        mainQueue.stop();
    }

    /**
     * Builds the view in two steps: bindLayout inflates it, then bind_var receives that same view
     * so subclasses can find their child views. The view is then returned as the fragment's root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle bundle) {
        //加载布局
        View resultView = bindLayout(inflater);
        //绑定变量
        bind_var(resultView);
        return resultView;
    }

    //绑定布局
    protected abstract View bindLayout(LayoutInflater inflater);

    //绑定变量
    protected abstract void bind_var(View resultView);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void show_msg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The which value is handed back unchanged to receive_data_jsonArray, so one override can tell
     * several requests apart. For example, calls made with which 1 and which 2 arrive in the same
     * method with those numbers.
     */
    public void com_post_data_jsonArray(String httpurl, JSONObject params, final int which) {
        Log.d(httpurl, params.toString());
        CustomLoading.init(mContext, true).show_rect();
        //请求发起体，传入请求方式、访问地址、参数、请求返回成功的事件、请求返回失败的事件
        JsonRequest<JSONObject> jsonObjectRequest = new MyJsonRequest( Request.Method.POST, httpurl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(httpurl, "response1122："+"Base" + " -> " + response);
                        CustomLoading.dis();
                        try {
                            // If "error" is missing, or "data" is not an array, a JSONException is
                            // thrown and caught below; the overlay is already gone by then. A
                            // non-zero code shows the server's "message" text.
                            if(response.getInt("error") == 0) {
                                receive_data_jsonArray(response.getJSONArray("data"), which);
                            } else {
                                Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(httpurl, error.getMessage(), error);
                CustomLoading.dis();
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The first argument is the initial socket timeout in milliseconds, so 500000 gives each
        // attempt 500 seconds. Retry count and backoff are Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //将请求发起体添加到请求连接队列中
        mainQueue.add(jsonObjectRequest);
    }

    /**
     * Same flow as the array helper, but "data" must be a JSON object. Exceptions thrown by the
     * subclass's receive_data_jsonObject are caught by the same catch block.
     */
    public void com_post_data_jsonObject(String httpurl, JSONObject params, final int which) {
        Log.e(httpurl, params.toString());
        CustomLoading.init(mContext, true).show_rect();
        //请求发起体，传入请求方式、访问地址、参数、请求返回成功的事件、请求返回失败的事件
        JsonRequest<JSONObject> jsonObjectRequest = new MyJsonRequest(Request.Method.POST, httpurl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(httpurl, "response："+"Base" + " -> " + response);
                        CustomLoading.dis();
                        try {
                            if(response.getInt("error") == 0) {
                                receive_data_jsonObject(response.getJSONObject("data"), which);
                            } else {
                                Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(httpurl, error.getMessage(), error);
                CustomLoading.dis();
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //将请求发起体添加到请求连接队列中
        mainQueue.add(jsonObjectRequest);
    }

    /**
     * Empty by default; a subclass overrides only the hook that matches the helper it calls.
     */
    protected void receive_data_jsonArray(JSONArray response, int which) {

    }

    protected void receive_data_jsonObject(JSONObject response, int which) throws JSONException {

    }

}
