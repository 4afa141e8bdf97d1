/*
 * Sends requests to any URL, through RawApi or straight through the shared OkHttp client. Most
 * RawApi results go through ResponseFunction, while fetchRawFile returns its body stream
 * unchanged. Four sendRawRequest methods share one body: the Call is made when the method runs and
 * is executed synchronously on the io scheduler on subscription. Each emits an okhttp3.Response
 * that the subscriber must close. The constructor passes no extra interceptors to BaseService.
 */
package com.jalrovik.net.rest;

import android.content.Context;

import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.Observable;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RawRest extends BaseService {


    private RawApi rawApi;

    public RawRest(Context context) {
        super(context);
        rawApi = client.getService(UrlManager.getDefaultUrl(), RawApi.class);
    }

    public Observable<Object> fetchRawText(String url) {
        return rawApi.getRawText(url)
                .map(new ResponseFunction());
    }

    public Observable<Response> sendRawRequest(Request request) {
        // Observable.just captures a single Call, and OkHttp lets a Call execute only once, so
        // subscribing twice to the same Observable fails with IllegalStateException; calling the
        // method again gives a fresh Call. An IOException from execute reaches onError.
        return Observable.just(client.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    public Observable<ResponseBody> fetchRawBytes(String url) {
        return rawApi.getRawBytes(url)
                .map(new ResponseFunction());
    }

    public Observable<Response> fetchRawResponse(String url) {
        return rawApi.getRawResponse(url)
                .map(response -> response.raw().newBuilder().body(new ResponseFunction<ResponseBody>().unwrap(response)).build());
    }

    public Observable<Object> fetchRawTextWithTimeouts(String url, long connectTimeout, long writeTimeout, long readTimeout) {
        // A RawApi is built on every call with the given timeouts instead of reusing rawApi; their
        // units are whatever getServiceWithTimeouts uses.
        return client.getServiceWithTimeouts(UrlManager.getDefaultUrl(),
                        connectTimeout, writeTimeout, readTimeout, RawApi.class)
                .getRawText(url)
                .map(new ResponseFunction());
    }

    public Observable<Object> postRawRest(String url, RequestBody RequestBody) {
        return rawApi.postRaw(url, RequestBody).map(new ResponseFunction());
    }

    public Observable<Response> sendRawRequestAsync(Request request) {
        return Observable.just(client.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    public Observable<Object> putRawRest(String url, RequestBody requestBody) {
        return rawApi.putRaw(url, requestBody).map(new ResponseFunction());
    }

    public Observable<ResponseBody> fetchRawFile(String url) {
        // The endpoint's type is not wrapped in Response, so there is nothing for ResponseFunction
        // to strip; with RxJava 2 Retrofit signals a non-2xx status as an HttpException in
        // onError.
        return rawApi.getRawFile(url);
    }

    public Observable<Response> sendRawRequestStream(Request requestDownload) throws IOException {
        return Observable.just(client.newCall(requestDownload))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    public Observable<Object> deleteRawRest(String url, RequestBody body) {
        // The body rides on a DELETE, which RawApi allows through @HTTP with hasBody=true.
        return rawApi.deleteRaw(url, body).map(new ResponseFunction());
    }

    public Observable<Response> sendRawRequestRetry(Request request) throws IOException {
        return Observable.just(client.newCall(request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(okhttp3.Call::execute);
    }

}
