package com.jalrovik.net.rest;

import android.content.Context;

import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.z;

import java.io.IOException;

import okhttp3.ac;
import okhttp3.ad;
import okhttp3.ae;
import okhttp3.af;

public class RawRest extends BaseService {


    private RawApi rawApi;

    /**
     * Unlike ContactRest and MiscRest, no extra interceptors are passed to BaseService.
     */
    public RawRest(Context context) {
        super(context);
        rawApi = ApiClientFactory.createService(UrlManager.getDefaultUrl(), RawApi.class);
    }

    public z<Object> fetchRawText(String url) {
        return rawApi.getRawText(url)
                .u(new ResponseFunction());
    }

    /**
     * sendRawRequestAsync, sendRawRequestStream and sendRawRequestRetry build this identical
     * chain; their names add no different behaviour here.
     */
    public z<ae> sendRawRequest(ac request) {
        return z.a(ApiClientFactory.newCall(request))
                .c(io.reactivex.f.b_2.b())
                .u(okhttp3.e::b);
    }

    public z<af> fetchRawBytes(String url) {
        return rawApi.getRawBytes(url)
                .u(new ResponseFunction());
    }

    public z<ae> fetchRawResponse(String url) {
        return rawApi.getRawResponse(url)
                .u(new ResponseFunction());
    }

    /**
     * Builds a new RawApi with the given timeouts on every call instead of reusing rawApi. url
     * still resolves against the default base URL unless it is absolute.
     */
    public z<Object> fetchRawFromHost(String url, long connectTimeout, long writeTimeout, long readTimeout) {
        return ApiClientFactory.createServiceWithTimeouts(UrlManager.getDefaultUrl(),
                        connectTimeout, writeTimeout, readTimeout, RawApi.class)
                .getRawText(url)
                .u(new ResponseFunction());
    }

    public z<Object> postRawRest(String url, ad ad) {
        return rawApi.postRaw(url, ad).u(new ResponseFunction());
    }

    public z<ae> sendRawRequestAsync(ac request) {
        return z.a(ApiClientFactory.newCall(request))
                .c(io.reactivex.f.b_2.b())
                .u(okhttp3.e::b);
    }

    public z<Object> putRawRest(String url, ad requestBody) {
        return rawApi.putRaw(url, requestBody).u(new ResponseFunction());
    }

    /**
     * The only method here that skips ResponseFunction, so the caller gets getRawFile's result as
     * is.
     */
    public z<af> fetchRawFile(String url) {
        return rawApi.getRawFile(url);
    }

    public z<ae> sendRawRequestStream(ac requestDownload) throws IOException {
        return z.a(ApiClientFactory.newCall(requestDownload))
                .c(io.reactivex.f.b_2.b())
                .u(okhttp3.e::b);
    }

    public z<Object> deleteRawRest(String url, ad body) {
        return rawApi.deleteRaw(url, body).u(new ResponseFunction());
    }

    public z<ae> sendRawRequestRetry(ac request) throws IOException {
        return z.a(ApiClientFactory.newCall(request))
                .c(io.reactivex.f.b_2.b())
                .u(okhttp3.e::b);
    }

}
