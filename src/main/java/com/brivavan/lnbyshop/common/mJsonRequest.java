package com.brivavan.lnbyshop.common;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 同 MyJsonRequest
 */
public class mJsonRequest extends MyJsonRequest {

    public mJsonRequest(int method, String url, JSONObject jsonRequest,
                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
