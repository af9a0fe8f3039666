/*
 * Assembles the Retrofit setup for the API services. It uses an OkHttp client with
 * HttpConfig.DEFAULT_TIMEOUT milliseconds for connecting, reading and writing, plus the header and
 * token interceptors. It adds a converter that reads bodies as BaseResponse and an RxJava 2 call
 * adapter.
 */
package com.velvoza.driver.http.common;

import com.velvoza.driver.http.converter.gson.GsonConverterFactory;
import com.velvoza.driver.http.interceptor.HeadersInterceptor;
import com.velvoza.driver.http.interceptor.TokenInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

    /**
     * The JVM property driver.api.base_url, when set, replaces the given base URL.
     */
    public static Retrofit.Builder getRetrofitBuilder(String url) {
        // A fresh client is built on every call. Interceptors run in the order added, so
        // HeadersInterceptor sees each request before TokenInterceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(HttpConfig.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(HttpConfig.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpConfig.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeadersInterceptor())
                .addInterceptor(new TokenInterceptor())
                .build();
        // The builder is returned unbuilt, so callers can still adjust it before build().
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("driver.api.base_url", url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
