/*
 * Builds one DriverApiService at class load, against the default base address, and returns that
 * same instance to each caller.
 */
package com.velvoza.driver.http;

import com.velvoza.driver.http.api.DriverApiService;
import com.velvoza.driver.http.common.ApiServiceUtil;

public final class HttpLoader {

    private static DriverApiService driverApiService = ApiServiceUtil.getApiService(DriverApiService.class);

    public static DriverApiService getDriverApiService() {
        return driverApiService;
    }
}
