/*
 * Creates Retrofit service proxies: each call builds a fresh Retrofit instance for the given base
 * address, or HttpConfig.BASE_URL when none is given.
 */
package com.velvoza.driver.http.common;

import retrofit2.Retrofit;

public class ApiServiceUtil {

    public static <T> T getApiService(Class<T> clazz, String baseUrl) {
        String   url      = baseUrl == null ? HttpConfig.BASE_URL : baseUrl;
        Retrofit retrofit = RetrofitClient.getRetrofitBuilder(url).build();
        return retrofit.create(clazz);
    }

    public static <T> T getApiService(Class<T> clazz) {
        return getApiService(clazz, null);
    }
}
