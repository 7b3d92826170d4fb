/*
 * Sends JSON requests through the application's shared Volley queue and reports each outcome to
 * one ApiCallback, tagged with the caller's id. get and getWithParams fold params into the URL,
 * while post and put send them as a UTF-8 JSON body. All of them go through send, which builds a
 * Utf8StringRequest with custom headers, body and cache key. Each response is parsed for its
 * "code" field. With caching enabled, a "0" response is stored in the queue's cache and replayed
 * when a later call returns another code or fails on the network.
 */
package com.dralevo.core.lifecycle;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.gson.GsonUtils;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient {

    private ApiCallback callback;
    private boolean cancelPrevious;
    /**
     * The field is read inside the listeners when a response arrives, not when the request is
     * sent. Toggling it therefore affects requests already in flight.
     */
    private boolean cacheEnabled = false;

    public ApiClient(ApiCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * 接口响应正确时是否缓存
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public <T> void get(int id, final String url, final Class<T> clazz) {
        getWithParams(id, url, clazz, null);
    }

    public <T> void getWithParams(int id, final String url, final Class<T> responseClass, final JSONObject params) {
        // get passes null params here. The request itself is then sent with null params, so it has
        // no body and an empty cache tag.
        final String finalUrl = ImageUrlUtils.appendParams(url, params);
        // the params are already part of the URL, so no body is sent
        send(Request.Method.GET, id, finalUrl, responseClass, null);
    }

    public <T> void post(int id, final String url, final Class<T> responseClass, final JSONObject params) {
        send(Request.Method.POST, id, url, responseClass, params);
    }

    public <T> void put(int id, final String url, final Class<T> responseClass, final JSONObject params) {
        send(Request.Method.PUT, id, url, responseClass, params);
    }

    private <T> void send(final int httpMethod, final int id, final String url, final Class<T> responseClass, final JSONObject params) {
        // The queue is shared application-wide, and its Cache also holds the "_onSuccess" entries
        // written below.
        final RequestQueue queue = MyApplication.getRequestQueue();
        // cancelAll matches on the tag, and setTag(id) at the end of this method tags every
        // request with its id. Any earlier request with the same id is therefore dropped.
        if (cancelPrevious) queue.cancelAll(id);
        StringRequest req = new Utf8StringRequest(httpMethod,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    private void handleResponse(String response) {
                        try {
                            LogUtils.log("url:" + url + ",onSuccess:" + response);
                            // A body that is not JSON throws here; the outer catch then reports
                            // the raw response through onFailure.
                            JSONObject json = new JSONObject(response);
                            // optString yields "" when "code" is absent, so such a response takes
                            // the non-"0" path below.
                            String code = json.optString("code");
                            // While the user is logged in, this code triggers logout(1) and the
                            // callback receives nothing. Otherwise the response is delivered as a
                            // normal success.
                            if ("000003".equals(code)) { // 重新登录
                                if (SPEngine.getSPEngine().isLoginState()) {
                                    MyApplication.getInstance().logout(1);
                                } else if (callback != null) {
                                    Object temp = null;
                                    if (responseClass != null) temp = GsonUtils.fromJson(response,
                                            responseClass);
                                    try {
                                        callback.onSuccess(id, response, temp);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        LogUtils.log("url:" + url + ",onSuccess callback failed:" + ex);
                                    }
                                }
                            } else {
                                T object = null;
                                // For a GET the tag is "" because params were folded into the URL.
                                // A GET to u?x=1 is therefore keyed "u?x=1_onSuccess", while a
                                // POST is keyed by url plus encoded params.
                                String tag = signParams(params);
                                // With caching on and an error code, a previously stored "0"
                                // response for the same key replaces the fresh one. With no stored
                                // entry, the fresh response is delivered.
                                if (callback != null && cacheEnabled && !"0".equals(code)) {//operation失败有缓存
                                    if (queue.getCache().get(url + tag + "_onSuccess") != null) {
                                        Cache.Entry entry = queue.getCache().get(url + tag + "_onSuccess");
                                        LogUtils.log("请求成功，但有错误码");
                                        object = GsonUtils.fromJson(new String(entry.data), responseClass);
                                        // An exception thrown by the callback in this branch is
                                        // not caught locally. It reaches the outer catch and
                                        // produces an onFailure after the success call.
                                        callback.onSuccess(id, new String(entry.data), object);
                                    } else {
                                        object = GsonUtils.fromJson(response, responseClass);
                                        callback.onSuccess(id, response, object);
                                    }
                                } else {
                                    if (callback != null) {
                                        Object temp = null;
                                        if (responseClass != null) temp = GsonUtils.fromJson(response,
                                                responseClass);
                                        try {
                                            callback.onSuccess(id, response, temp);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            LogUtils.log("url:" + url + ",onSuccess callback failed:" + ex);
                                        }
                                    }
                                }
                                // Only responses with code "0" are stored. The entry carries just
                                // the data bytes, encoded with the platform default charset and
                                // decoded the same way on replay.
                                if ("0".equals(code) && cacheEnabled) {//operation成功且缓存了
                                    Cache.Entry replyEntry = new Cache.Entry();
                                    String str = response;
                                    replyEntry.data = str.getBytes();
                                    queue.getCache().put(url + tag + "_onSuccess", replyEntry);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) callback.onFailure(id, response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.log("url:" + url + ",onErrorResponse:" + error);
                try {
                    String tag = signParams(params);
                    // On a network error with caching on, a stored success is delivered through
                    // onSuccess instead of onFailure.
                    if (cacheEnabled) {
                        if (queue.getCache().get(url + tag + "_onSuccess") != null) {
                            Cache.Entry entry = queue.getCache().get(url + tag + "_onSuccess");
                            T object = null;
                            if (callback != null) {
                                object = GsonUtils.fromJson(new String(entry.data), responseClass);
                                callback.onSuccess(id, new String(entry.data), object);
                            }
                        } else {
                            if (callback != null) callback.onFailure(id, error.toString());
                        }
                    } else {
                        if (callback != null) callback.onFailure(id, error.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(id, error.toString());
                }
            }
        }) {
            @Override
            public String getCacheKey() {
                // Appending the encoded params keeps two requests to the same URL with different
                // bodies from sharing Volley's cache entry.
                String tag = signParams(params);
                return super.getCacheKey() + tag;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    String paramsStr = null;
                    if (params != null) {
                        String param = params.toString();
                        // JSONObject.toString escapes "/" as "\/", so {"p":"a\/b"} is sent as
                        // {"p":"a/b"}.
                        paramsStr = param.replace("\\/", "/");
                    }
                    LogUtils.log("paramsStr:" + paramsStr);
                    // Without params, as for any GET, the body falls back to Volley's default.
                    body = paramsStr == null ? super.getBody() : paramsStr.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                // Volley asks for headers for each request it sends, so the version and access
                // token are read at send time.
                headers.put("version", AppUtils.getVersionName(MyApplication.getInstance()));
                headers.put("access_token", SPEngine.getSPEngine().getUserInfo().getAccess_token());
                headers.put("os_platform", "2");
                // keep the access token out of the log
                Map<String, String> loggedHeaders = new HashMap<String, String>(headers);
                loggedHeaders.remove("access_token");
                LogUtils.log("headers:" + loggedHeaders);
                return headers;
            }
        };
        // A 20000 ms timeout, 0 retries and a backoff multiplier of 1 mean a timed-out request
        // fails after a single attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        req.setTag(id);
        queue.add(req);
    }

    private String signParams(JSONObject params) {
        // Null params give "", so parameterless keys are just the URL plus "_onSuccess".
        return null != params ? AppUtils.encode(params.toString()) : "";
    }
}
