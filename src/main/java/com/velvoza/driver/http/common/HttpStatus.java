package com.velvoza.driver.http.common;

/**
 * 服务器返回的状态码
 *
 * @see com.velvoza.driver.http.common.HttpConfig
 */
public class HttpStatus {

    /**
     * 请求状态：请求成功
     */
    public static int SUCCESS = 200;
    /**
     * 文件未找到
     */
    public static int FILE_NOT_FOND = 404;
    /**
     * 服务器错误
     */
    public static int InNTERNAL_SERVER_ERROR = 500;

}
