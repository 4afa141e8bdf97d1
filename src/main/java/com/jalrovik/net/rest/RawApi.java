package com.jalrovik.net.rest;

import io.reactivex.z;

import okhttp3.ad;
import okhttp3.ae;
import okhttp3.af;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;
import retrofit2.l;

public interface RawApi {

    @GET
    z<l<Object>> getRawText(@Url String url);

    @GET
    z<l<af>> getRawBytes(@Url String url);

    @GET
    z<l<ae>> getRawResponse(@Url String url);

    @POST
    z<l<Object>> postRaw(@Url String url, @Body ad body);

    @PUT
    z<l<Object>> putRaw(@Url String url, @Body ad body);

    // DELETE carrying a request body
    @HTTP(method = "DELETE", hasBody = true)
    z<l<Object>> deleteRaw(@Url String url, @Body ad body);

    /**
     * Sends RestVersion:EMPTY, and its result type is not wrapped in l as the others are.
     */
    @GET
    @Headers("RestVersion:EMPTY")
    z<af> getRawFile(@Url String url);
}
