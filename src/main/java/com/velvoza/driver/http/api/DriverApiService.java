/*
 * Declares the Retrofit endpoints the driver app calls, relative to the base address the service
 * is built with, and Retrofit turns each method into an HTTP request. Most calls send a map as the
 * request body, while authorize, sms, driverInfo, upload and routeDetail put a phone number,
 * driver id, upload target or route id into the URL path instead. Every method except refreshToken
 * returns an RxJava Observable, so its request runs only when subscribed. refreshToken returns a
 * Call so it can be run synchronously, as TokenInterceptor does. login and refreshToken post to
 * the same token endpoint and differ only in their body map and result type.
 */
package com.velvoza.driver.http.api;

import com.velvoza.driver.bean.BusLine;
import com.velvoza.driver.bean.Contractor;
import com.velvoza.driver.bean.Driver;
import com.velvoza.driver.bean.Expenditures;
import com.velvoza.driver.bean.Incomes;
import com.velvoza.driver.bean.MQTTInfo;
import com.velvoza.driver.bean.Me;
import com.velvoza.driver.bean.RefreshToken;
import com.velvoza.driver.bean.RouteDetail;
import com.velvoza.driver.bean.User;
import com.velvoza.driver.bean.VersionCheck;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface DriverApiService {

    @POST("oauth/token")
    Observable<User> login(@Body Map<String, Object> params);

    @POST("accounts/register")
    Observable<User> register(@Body Map<String, Object> params);

    /**
     * The phone number travels as a path segment with no body, and the server's yes or no answer
     * arrives as a Boolean.
     */
    @POST("accounts/authorize/{phone}")
    Observable<Boolean> authorize(@Path("phone") String phone);

    @GET("accounts/sms/{phone}")
    Observable<Boolean> sms(@Path("phone") String phone);

    @POST("ebus/v1/member/me")
    Observable<Me> me(@Body Map<String, Object> params);

    @GET("ebus/v1/member/{driverId}/driver")
    Observable<Driver> driverInfo(@Path("driverId") String driverId);

    @POST("ebus/v1/member/update")
    Observable<String> memberUpdate(@Body Map<String, Object> params);

    @POST("ebus/v1/member/change/bus")
    Observable<String> changeBus(@Body Map<String, Object> params);

    @POST("ebus/v1/member/change/driver")
    Observable<String> changeDrvier(@Body Map<String, Object> params);

    @POST("ebus/v1/income/list")
    Observable<Incomes> incomeList(@Body Map<String, Object> params);

    @POST("ebus/v1/expenditure/list")
    Observable<Expenditures> expenditureList(@Body Map<String, Object> params);

    @POST("ebus/v1/member/contacts/follow")
    Observable<String> followDriver(@Body Map<String, Object> params);

    @POST("ebus/v1/member/contacts/list")
    Observable<List<Driver>> memberList(@Body Map<String, Object> params);

    @POST("ebus/v1/service/status")
    Observable<String> status(@Body Map<String, Object> params);

    @POST("ebus/v1/suggest/new")
    Observable<String> suggest(@Body Map<String, Object> params);

    @POST("ebus/v1/version/info")
    Observable<VersionCheck> versionCheck(@Body Map<String, Object> params);

    @POST("ebus/v1/gps/mqttInfo")
    Observable<MQTTInfo> mqttInfo(@Body Map<String, Object> params);

    /**
     * Both file parts go in one multipart request, and the path argument picks the upload target
     * segment, so the two images always share a target.
     */
    @Multipart
    @POST("ebus/v1/upload/{path}/file")
    Observable<String> upload(@Path("path") String path, @Part MultipartBody.Part image1, @Part MultipartBody.Part image2);

    @POST("ebus/v1/route/list")
    Observable<List<BusLine>> list(@Body Map<String, Object> params);

    @GET("ebus/v1/route/{serviceNumberId}/info")
    Observable<RouteDetail> routeDetail(@Path("serviceNumberId") String serviceNumberId);

    @POST("ebus/v1/route/contractorList")
    Observable<List<Contractor>> contractorList(@Body Map<String, Object> params);

    /**
     * Uses the same endpoint as login, but as a Call, so an interceptor can block on execute() and
     * read the body directly without subscribing.
     */
    @POST("oauth/token")
    Call<RefreshToken> refreshToken(@Body Map<String, Object> params);

}
