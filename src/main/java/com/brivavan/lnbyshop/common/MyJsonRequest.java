/*
 * Sends a JSONObject as the request body and parses the whole reply as one JSONObject, decoded as
 * UTF-8 whatever charset the headers name. A body that is not a JSON object becomes a ParseError
 * for the error listener.
 */
package com.brivavan.lnbyshop.common;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 以 JSON 提交、以 UTF-8 JSON 对象解析返回的请求
 */
public class MyJsonRequest extends JsonRequest<JSONObject> {

    public MyJsonRequest(int method, String url, JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Null params send no body.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            // Cache metadata comes from the reply's headers, so Volley's caching follows the
            // server.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
