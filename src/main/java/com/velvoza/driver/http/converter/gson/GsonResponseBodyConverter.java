/*
 * Unwraps the server's response envelope for Retrofit. It parses the body as a BaseResponse,
 * throws ServerResponseException when the status code is not HttpConfig.OK, and otherwise returns
 * only the inner data, so callers receive the payload rather than the envelope. The body is closed
 * whether parsing succeeds or fails.
 */
package com.velvoza.driver.http.converter.gson;

import com.google.gson.TypeAdapter;
import com.velvoza.driver.http.common.BaseResponse;
import com.velvoza.driver.http.common.HttpConfig;
import com.velvoza.driver.http.exception.ServerResponseException;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, Object> {

    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        try {
            // The adapter must produce a BaseResponse, or this cast throws ClassCastException.
            BaseResponse response = (BaseResponse) adapter.fromJson(value.charStream());
            BaseResponse.Status status = response.getStatus();
            //服务器没有正常返回数据
            if (status.getCode() != HttpConfig.OK) {
                throw new ServerResponseException(status.getCode(),status.getMessage());
            }
            //对正常返回数据的二次处理
            Object data    = response.getData();
            // Null data becomes an empty string, because RxJava does not accept null items in
            // onNext.
            return data == null ? "" : data;

        } finally {
            value.close();
        }
    }
}
