/*
 * Retrofit converter factory in which two converters share one Gson instance. Responses are
 * decoded with an adapter for BaseResponse<T>, where T is the service method's declared type.
 * Request bodies are encoded with the adapter for the parameter's own type.
 */
package com.velvoza.driver.http.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.velvoza.driver.http.common.BaseResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads every response as a BaseResponse of the method's type and writes request bodies as JSON.
 */
public final class GsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // getParameterized builds BaseResponse<type>. For a method returning Observable<User>,
        // type is User, so {"status":…,"data":{…}} is read into BaseResponse<User>.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.getParameterized(BaseResponse.class, type));
        return new GsonResponseBodyConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new GsonRequestBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }
}
