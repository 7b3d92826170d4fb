/*
 * Builds and caches Retrofit service proxies for the API interfaces. getInstance returns the
 * shared client. getService looks up a proxy by class name. On a miss, createService assembles an
 * OkHttp client with timeouts, the shared disk cache, the offline cache interceptor and the header
 * interceptor. buildRetrofit then binds that client to the base URL with the RxJava2 call adapter
 * and a Gson converter from getGson. Each service class gets its own OkHttpClient but shares one
 * Cache and one Gson.
 */
package com.dralevo.fenxiao.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.gson.BooleanTypeAdapter;
import com.dralevo.core.gson.DoubleTypeAdapter;
import com.dralevo.core.gson.FloatTypeAdapter;
import com.dralevo.core.gson.IntegerTypeAdapter;
import com.dralevo.core.gson.LongTypeAdapter;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.data.EnvironmentVariable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static RetrofitClient instance;
    private HashMap<String, Object> serviceCache;
    private static final String baseUrl = EnvironmentVariable.PREFIX;
    private static Cache cache;

    private RetrofitClient() {
        serviceCache = new HashMap<>();
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz, String urlPath) {
        T service;
        // The key is the class name alone, so the urlPath of the first call for a class fixes that
        // proxy's base URL. Later calls with another urlPath get the same cached proxy.
        if (serviceCache.containsKey(clazz.getName())) {
            service = (T) serviceCache.get(clazz.getName());
        } else {
            service = createService(clazz, urlPath);
            serviceCache.put(clazz.getName(), service);
        }
        return service;
    }

    private <T> T createService(Class<T> clazz, String urlPath) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // 三项超时均为 30 秒
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        // 10MB 磁盘缓存
        File cacheFile = new File(MyApplication.getInstance().getCacheDir(), "OkHttpCache");
        // Every service shares one Cache, because OkHttp expects a single Cache per directory. The
        // lock keeps concurrent createService calls from opening the OkHttpCache directory twice.
        synchronized (RetrofitClient.class) {
            if (cache == null) {
                cache = new Cache(cacheFile, 10 * 1024 * 1024);
            }
        }
        okHttpClientBuilder.cache(cache);

        // Application interceptors run in the order they are added. CacheInterceptor therefore
        // changes the request first and sees the response last.
        okHttpClientBuilder.addInterceptor(new CacheInterceptor());
        okHttpClientBuilder.addInterceptor(createHeaderInterceptor());
        return buildRetrofit(clazz, urlPath, okHttpClientBuilder.build());
    }

    /**
     * Retrofit requires the base URL to end with '/', so PREFIX plus urlPath must end with one.
     * Relative paths in the interface annotations, such as course/list, resolve against it.
     */
    private <T> T buildRetrofit(Class<T> clazz, String urlPath, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl + urlPath)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(clazz);
    }

    private Interceptor createHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Headers.Builder requestBuilder = request.headers().newBuilder();
                // These headers are appended with add rather than set. access_token is read from
                // SPEngine on every request, so a token saved after login is sent without
                // rebuilding the service.
                requestBuilder.add("Content-Type", "application/json; charset=utf-8")
                        .add("Accept", "application/json")
                        .add("version", AppUtils.getVersionName(MyApplication.getInstance()))
                        .add("access_token", SPEngine.getSPEngine().getUserInfo().getAccess_token())
                        .add("os_platform", "2");// 2:安卓
                Headers requestHeaders = requestBuilder.build();
                return chain.proceed(request.newBuilder().headers(requestHeaders).build());
            }
        };
    }

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            // Built lazily once and reused by every converter. The registered adapters replace
            // Gson's default handling of int, long, double, float and boolean, in both primitive
            // and boxed form, for every bean field of those types.
            gson = new GsonBuilder()
                    .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(Long.class, new LongTypeAdapter())
                    .registerTypeAdapter(long.class, new LongTypeAdapter())
                    .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                    .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                    .registerTypeAdapter(float.class, new FloatTypeAdapter())
                    .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                    .create();
        }
        return gson;
    }

    /**
     * 对于用户第一次请求的数据进行持久性存储，然后没网的时候从缓存拿
     */
    private class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // 如果没有网络，则为请求设置缓存控制
            if (!NetworkUtil.isNetworkAvailable()) {
                // FORCE_CACHE makes OkHttp answer only from the disk cache. With no stored entry
                // it returns a 504 instead of trying the network.
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            Response response = chain.proceed(request);
            // 有网络情况下
            if (NetworkUtil.isNetworkAvailable()) {
                // Availability is checked again after the call, and the new Cache-Control replaces
                // the server's. Here max-age evaluates to 3600 seconds, and the offline max-stale
                // to 2419200.
                response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + 60 * 60) // 缓冲1小时
                        .build();
            } else {
                // 无网络的时候，缓存四周
                int maxStale = 60 * 60 * 24 * 28;
                response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
            return response;
        }
    }
}
