/*
 * Declares the praise endpoints. Each one sends the static header RestVersion V3, and each path
 * lacks a leading slash, so they all resolve under the base URL's path rather than from the host
 * root. PraiseRest builds these endpoints and wraps them.
 */
package com.jalrovik.net.rest;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Response;

interface PraiseApi {

    /**
     * pageNo is sent as "pageIndex"; both ints go out as decimal text, so pageNo 2 and pageSize 20
     * give ?pageIndex=2&pageSize=20.
     */
    @Headers("RestVersion:V3")
    @GET("crm/praise/{userId}/praisers")
    Observable<Response<Object>> getPraisers(@Path("userId") long userId, @Query("pageIndex") int pageNo, @Query("pageSize") int pageSize);

    /**
     * toClean is sent as the text true or false.
     */
    @Headers("RestVersion:V3")
    @GET("crm/praise/{userId}/meeting/ranking")
    Observable<Response<Object>> getMeetingRanking(@Path("userId") long userId, @Query(value = "toClean") boolean toClean);

    @Headers("RestVersion:V3")
    @POST("crm/praise/praising")
    Observable<Response<Object>> postPraising(@Body RequestBody body);

    @Headers("RestVersion:V3")
    @GET("crm/praise/{userId}/praiser")
    Observable<Response<Object>> getPraiser(@Path("userId") long userId);

    @Headers("RestVersion:V3")
    @GET("crm/praise/{userId}/report")
    Observable<Response<Object>> getPraiseReport(@Path("userId") long userId);
}
