/*
 * OkHttp interceptor that reads each response's status code and keeps the login session in step
 * with it. It buffers the whole body and parses a copy as a BaseResponse, which leaves the
 * response readable for later stages. On an expired token it calls the token endpoint
 * synchronously with the stored refresh token, saves the new token pair and sends the original
 * request once more with the new bearer header. An invalid token, an unreviewed or disabled
 * account, or a failed refresh runs logout, which clears the stored session and opens the login
 * screen. In those cases the original response is still returned.
 */
package com.velvoza.driver.http.interceptor;

import android.content.Intent;

import com.google.gson.JsonParseException;
import com.velvoza.driver.DriverApplication;
import com.velvoza.driver.bean.RefreshToken;
import com.velvoza.driver.feature.login.LoginActivity;
import com.velvoza.driver.http.HttpLoader;
import com.velvoza.driver.http.common.BaseResponse;
import com.velvoza.driver.util.AppUtil;
import com.velvoza.driver.util.GsonUtils;
import com.velvoza.driver.util.SpUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;

import timber.log.Timber;

public class TokenInterceptor implements Interceptor {
    /**
     * Used when the response names no charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * These are status codes inside the JSON envelope, not HTTP statuses.
     */
    private static final int EXPIRED_TOKEN = 9327;
    private static final int INVALID_TOKEN = 9332;
    private static final int UNREVIEWED = 40008;
    private static final int NOT_ENABLED = 40009;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //拿到服务器响应
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // 获取响应主体数据
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        // After request(Long.MAX_VALUE) this buffer holds the entire body.
        Buffer buffer = source.buffer();
        //判断是否为UTF-8
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            // charset(UTF8) falls back to UTF-8 when the content type names no charset.
            charset = contentType.charset(UTF8);
        }
        // Reading from a clone leaves the original buffer full, so the converter further on can
        // still read the whole body.
        String bodyString = buffer.clone().readString(charset);
        BaseResponse baseResponse;
        try {
            // Malformed JSON that throws JsonParseException is handled like a body without an
            // envelope: the response passes on untouched.
            baseResponse = GsonUtils.fromJson(bodyString, BaseResponse.class);
        } catch (JsonParseException e) {
            baseResponse = null;
        }
        // A body without a status object (an error page, an empty body) is passed on unchanged.
        if (baseResponse == null || baseResponse.getStatus() == null) {
            return response;
        }
        int state = baseResponse.getStatus().getCode();
        //判断状态码，9327是过期的token 9332是非法token ，都需要重新登录并获取新token 需要下线，或者调用刷新token的api
        if (state == EXPIRED_TOKEN) {
            // This is the OAuth refresh-token grant: the stored refresh token plus the client id
            // and secret.
            Map<String, Object> params = new HashMap<>(4);
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", SpUtil.INSTANCE.getString("refresh_token"));
            params.put("client_id", AppUtil.INSTANCE.clientId());
            params.put("client_secret", AppUtil.INSTANCE.clientScrect());
            Call<RefreshToken> call = HttpLoader.getDriverApiService().refreshToken(params);
            // execute() blocks this interceptor's thread until the refresh finishes; a network
            // failure surfaces as an IOException to the original caller.
            retrofit2.Response<RefreshToken> refreshTokeResponse = call.execute();
            // Retrofit gives a null body for any non-2xx reply, which the null check below relies
            // on.
            RefreshToken refreshToken = refreshTokeResponse.body();
            // A failed refresh has no body: the session ends and the original error goes back.
            if (refreshToken == null) {
                logout();
                return response;
            }
            // The tokens are saved before the retry, so HeadersInterceptor also puts the new token
            // on later requests.
            SpUtil.INSTANCE.putString("access_token", refreshToken.getAccess_token());
            SpUtil.INSTANCE.putString("refresh_token", refreshToken.getRefresh_token());
            Timber.d("新的token");
            // The retry rebuilds the original request and replaces only Authorization. Its
            // response is returned without any status check here, so a second expiry does not
            // start another refresh.
            Request.Builder newBuilder = request.newBuilder();
            newBuilder.header("Authorization", "Bearer " + refreshToken.getAccess_token());
            return chain.proceed(newBuilder.build());
        } else if (state == INVALID_TOKEN) {
            // An invalid token, an unreviewed account and a disabled account all end the session
            // the same way, and the response still goes back, so the observer also sees the server
            // error.
            logout();
        } else if (state == UNREVIEWED) {
            logout();
        } else if (state == NOT_ENABLED) {
            logout();
        }
        return response;
    }

    /**
     * Blanks the tokens and identity in both shared storage and the application's static fields,
     * then starts the login screen. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
     * started from an application context rather than from an activity.
     */
    private void logout() {
        SpUtil.INSTANCE.putString("access_token", "");
        SpUtil.INSTANCE.putString("refresh_token", "");
        SpUtil.INSTANCE.putString("driverId", "");
        SpUtil.INSTANCE.putString("mobile", "");
        DriverApplication.driverId = "";
        DriverApplication.mobile = "";
        Intent intent = new Intent(DriverApplication.Companion.context(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DriverApplication.Companion.context().startActivity(intent);
    }
}
