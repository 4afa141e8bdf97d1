package com.jalrovik.net.rest;

import io.reactivex.z;

import okhttp3.ad;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.l;

/**
 * Every endpoint sends RestVersion V3 and has no leading slash, so each resolves beneath the base
 * URL's path rather than at the host root.
 */
interface PraiseApi {

    /**
     * pageNo is sent as the "pageIndex" query parameter.
     */
    @Headers("RestVersion:V3")
    @GET("crm/praise/{userId}/praisers")
    z<l<Object>> getPraisers(@Path("userId") long userId, @Query("pageIndex") int pageNo, @Query("pageSize") int pageSize);

    @Headers("RestVersion:V3")
    @GET("crm/praise/{userId}/meeting/ranking")
    z<l<Object>> getMeetingRanking(@Path("userId") long userId, @Query(value = "toClean") boolean toClean);

    @Headers("RestVersion:V3")
    @POST("crm/praise/praising")
    z<l<Object>> postPraising(@Body ad body);

    @Headers("RestVersion:V3")
    @GET("crm/praise/{userId}/praiser")
    z<l<Object>> getPraiser(@Path("userId") long userId);

    @Headers("RestVersion:V3")
    @GET("crm/praise/{userId}/report")
    z<l<Object>> getPraiseReport(@Path("userId") long userId);
}
