package com.brivavan.lnbyshop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for screens that post {"timeStr","sign",...} and read
 * {"error":0,"message":"..","data":..}: com_post_data_json hands the data array to
 * receive_data_json, com_post_data_jsonObject the data object to receive_data_jsonObject. A
 * non-zero error shows "message". Both show the loading overlay until the reply.
 */
public abstract class Base1Activity extends BaseActivity {

    @Override
    public void com_post_data_json(String httpurl, JSONObject params, final int which) {
        postData(httpurl, params, new OnData() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                receive_data_json(response.getJSONArray("data"), which);
            }
        });
    }

    public void com_post_data_jsonObject(String httpurl, JSONObject params, final int which) {
        postData(httpurl, params, new OnData() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                receive_data_jsonObject(response.getJSONObject("data"), which);
            }
        });
    }

    protected void receive_data_jsonObject(JSONObject response, int which) {

    }
}
