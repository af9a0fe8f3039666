/*
 * Unchecked, so it can be thrown inside stream operators. The message given to super is also kept
 * in msg for getMsg.
 */
package com.velvoza.driver.http.exception;

/**
 * 服务器返回的业务错误，带错误码和错误信息
 */
public class ServerResponseException extends RuntimeException {

    private final int code;
    private final String msg;

    public ServerResponseException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
