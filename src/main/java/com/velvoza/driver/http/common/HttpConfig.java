/*
 * Holds network constants and builds the shared request envelope that wraps a caller's parameters
 * with fixed tenant, company and paging values.
 */
package com.velvoza.driver.http.common;

import java.util.HashMap;

/**
 * 网络杂项配置类
 *
 * @see com.velvoza.driver.http.common.HttpStatus
 */
public final class HttpConfig {

    /**
     * 请求超时的时间
     */
    public static final int DEFAULT_TIMEOUT = 10 * 1000;

    /**
     * 服务器API接口基地址
     */
    public static final String BASE_URL = "https://fleet.example/api/";

    /**
     * Success code inside the server's own status object, not an HTTP status; the response
     * converter treats any other code as a failure.
     */
    public static final int OK = 0;

    /**
     * 获取公共参数
     */
    public static HashMap<String, Object> getCommParams(HashMap<String, Object> hashMap) {
        HashMap<String, Object> param = new HashMap<>(5);
        param.put("tenantId", 1);
        param.put("companyId", 1);
        param.put("pageSize", 10);
        param.put("currPage", 1);
        param.put("ospf", "");
        // With no argument the result is {tenantId=1, companyId=1, pageSize=10, currPage=1,
        // ospf="", param={}}, so callers always get the first page of ten items.
        param.put("param", hashMap == null ? new HashMap<>(0) : hashMap);
        return param;
    }

    public static HashMap<String, Object> getCommParams() {
        return getCommParams(null);
    }
}
