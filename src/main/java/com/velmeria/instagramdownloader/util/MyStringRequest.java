package com.velmeria.instagramdownloader.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * A StringRequest that reads the page as UTF-8 whatever its headers say, since captions carry
 * Arabic and emoji.
 */
public class MyStringRequest extends StringRequest {

    public MyStringRequest(int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String page = new String(response.data, Charset.forName("UTF-8"));
        return Response.success(page, HttpHeaderParser.parseCacheHeaders(response));
    }
}
