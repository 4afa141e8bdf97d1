/*
 * Declares the Retrofit endpoints behind MiscRest, each returning the Retrofit Response so that
 * MiscRest can unwrap it with ResponseFunction. Two methods share GET /verificationCode: one takes
 * fixed phone and code queries and the other a caller-built map. reportEvent sends a static
 * HostName:LOG header and checkInVote a RestVersion header.
 */
package com.jalrovik.net.rest;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.Response;

public interface MiscApi {

    @GET("/verificationCode")
    Observable<Response<Object>> requestVerificationCode(@Query("phone") String phoneNumber,
                                         @Query("verificationCode") String verificationCode);

    /**
     * Map entries go out unencoded, and a null key or value makes Retrofit reject the request.
     */
    @GET("/verificationCode")
    Observable<Response<Object>> getVerificationCodeByParams(@QueryMap(encoded = true) Map<String, String> options);

    @Headers("HostName:LOG")
    @POST("/eventReport")
    Observable<Response<Object>> reportEvent(@Body RequestBody body);

    @GET("/page/client/shareConference/info")
    Observable<Response<Object>> getShareConferenceInfo(@Query(value = "conferenceNumber", encoded = true) String conferenceNumber, @Query("expiredTime") String expiredTime);

    @PUT("/networktopology")
    Observable<Response<Object>> reportNetworkTopology(@Body RequestBody body);



    /**
     * The deviceSn argument fills the {deviceId} segment.
     */
    @GET("/device/{deviceId}/tmpkey")
    Observable<Response<Object>> getDeviceTmpKey(@Path("deviceId") String deviceSn);


    /**
     * Retrofit leaves out String query parameters passed as null, but userId and deviceId are
     * longs and are always sent.
     */
    @GET("/debugLogUpload")
    Observable<Response<Object>> uploadDebugLog(@Query("subject") String subject, @Query("dataType") String dataType,
            @Query("deviceType") String deviceType, @Query("userId") long userId, @Query("account") String account,
            @Query("number") String number, @Query("userDisplayName") String userDisplayName,
            @Query("deviceId") long deviceId, @Query("deviceDisplayName") String deviceDisplayName);


    @Headers("RestVersion:INTERNAL_V1")
    @POST("/vote/checkIn")
    Observable<Response<Object>> checkInVote(@Body RequestBody body);


}
