/*
 * Unchecked signal that a response had no data; BaseObserver turns it into onSuccess(null).
 */
package com.velvoza.driver.http.exception;

/**
 * 服务端没有返回最外层的Data数据的异常
 */
public class NoDataException extends RuntimeException {

    public NoDataException() {
        super("服务器没有返回对应的Data数据",new Throwable("Server error"));
    }

}
