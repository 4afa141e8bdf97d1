/*
 * Declares URL-driven Retrofit calls: every method takes its whole target through @Url, so RawRest
 * can reach any address instead of fixed paths. The declared body type picks the converter: Object
 * for parsed content, ResponseBody for raw bytes.
 */
package com.jalrovik.net.rest;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;
import retrofit2.Response;

public interface RawApi {

    @GET
    Observable<Response<Object>> getRawText(@Url String url);

    /**
     * Same request as getRawText; with ResponseBody as the type Retrofit skips conversion and
     * hands over the bytes as a stream.
     */
    @GET
    Observable<Response<ResponseBody>> getRawBytes(@Url String url);

    /**
     * Same signature as getRawBytes; RawRest.fetchRawResponse uses it to rebuild a full okhttp3
     * Response.
     */
    @GET
    Observable<Response<ResponseBody>> getRawResponse(@Url String url);

    @POST
    Observable<Response<Object>> postRaw(@Url String url, @Body RequestBody body);

    /**
     * PUT counterpart of postRaw, with the body sent unchanged.
     */
    @PUT
    Observable<Response<Object>> putRaw(@Url String url, @Body RequestBody body);

    // DELETE carrying a request body
    @HTTP(method = "DELETE", hasBody = true)
    Observable<Response<Object>> deleteRaw(@Url String url, @Body RequestBody body);

    /**
     * Sends RestVersion:EMPTY, and its result type is not wrapped in Response as the others are.
     */
    @GET
    @Headers("RestVersion:EMPTY")
    Observable<ResponseBody> getRawFile(@Url String url);
}
