/*
 * OkHttp interceptor that adds the same headers to each outgoing request. It sends a bearer token
 * from shared storage when one is stored, and a version header that joins the client id, OS, app
 * version and device id with underscores. It also sets JSON content type and accept headers.
 */
package com.velvoza.driver.http.interceptor;

import android.text.TextUtils;

import com.velvoza.driver.util.AppUtil;
import com.velvoza.driver.util.SpUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器
 */
public class HeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String apiVersion    = AppUtil.INSTANCE.clientId() + "_" + AppUtil.INSTANCE.os() + "_" + AppUtil.INSTANCE.appVersion() + "_" + AppUtil.INSTANCE.deviceId();
        String access_token = SpUtil.INSTANCE.getString("access_token");
        Request.Builder newBuilder = request.newBuilder();
        // An empty or missing token leaves the header out instead of sending a bare Bearer prefix,
        // and logout stores empty strings that land here.
        if (!TextUtils.isEmpty(access_token)) {
            // header() replaces any value already set under the name instead of adding a second
            // one.
            newBuilder.header("Authorization", "Bearer " + access_token);
        }
        newBuilder.header("X-API-VERSION", apiVersion);
        newBuilder.header("Content-Type", "application/json;charset=utf-8");
        newBuilder.header("Accept", "application/json");
        request = newBuilder.build();
        return chain.proceed(request);
    }

}
