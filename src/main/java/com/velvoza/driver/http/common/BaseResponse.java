/*
 * Envelope that GsonConverterFactory wraps around every response type. Gson fills the private
 * fields by reflection, which is why the class has only getters and no setters or constructor.
 */
package com.velvoza.driver.http.common;

/**
 * 服务器返回的统一结构：{"status":{"code":0,"message":""},"data":…}
 */
public class BaseResponse<T> {

    private Status status;
    private T data;

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public static class Status {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
