package com.velvoza.driver.http.common;

/**
 * 服务器返回的操作状态信息，特殊信息的code可以在此这里统一定义
 *
 * @see com.velvoza.driver.http.common.HttpStatus
 */
public class ErrorCode {

}
