/*
 * Replaces StringRequest's parsing so that every response body is decoded as UTF-8.
 */
package com.dralevo.core.lifecycle;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

public class Utf8StringRequest extends StringRequest {
	
    public Utf8StringRequest(int method, String url,
    		Response.Listener<String> listener,	Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
    
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String str = null;
        try {
            str = new String(response.data, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            str = new String(response.data);
        }
        return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
    }
}
