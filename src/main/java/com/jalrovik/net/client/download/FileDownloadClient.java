/*
 * Builds a Retrofit download service on an OkHttpClient with 30-second timeouts, a
 * progress-reporting network interceptor, and a BASIC logging interceptor that writes to the info
 * log under RestApi. The hostname verifier and TLS socket factory are chosen from XyTrustManager
 * flags. download() returns an Observable that emits the streaming ResponseBody, and progress is
 * reported as the caller reads that body.
 */
package com.jalrovik.net.client.download;

import android.log.L;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.internal.tls.OkHostnameVerifier;

import com.jalrovik.util.XyTrustManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 文件下载Client
 */

public class FileDownloadClient {

  private FileDownloadApi api;

  public FileDownloadClient(String baseUrl, ProgressListener progressListener){
    HttpLoggingInterceptor.Logger logger = message -> L.i("RestApi", message);
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger);
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
        .readTimeout(30, TimeUnit.SECONDS)
        .connectTimeout(30,TimeUnit.SECONDS)
        .writeTimeout(30,TimeUnit.SECONDS)
        //添加下载拦截器
        .addNetworkInterceptor(chain -> {
          // With no listener the response passes through untouched; otherwise its body is wrapped
          // in ProgressResponseBody, so callbacks fire only as the caller reads the stream.
          if (progressListener == null) return chain.proceed(chain.request());
          //拦截
          Response originalResponse = chain.proceed(chain.request());
          //包装响应体并返回
          return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(),
              progressListener)).build();
        })
        .addNetworkInterceptor(loggingInterceptor);

    // When getVerifyHostname() is true, the platform default hostname verifier is paired with the
    // factory from createTrustAllSocketFactory(); otherwise OkHttp's own verifier is paired with
    // the white-list factory and trust manager.
    if (XyTrustManager.getInstance().getVerifyHostname()) {
      okHttpClientBuilder
          .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
          .sslSocketFactory(XyTrustManager.getInstance().createTrustAllSocketFactory(),
              XyTrustManager.getInstance().createTrustAllTrustManager());

    } else {
      if (XyTrustManager.getInstance().getTrustWhiteList()) {
        okHttpClientBuilder
            .hostnameVerifier(OkHostnameVerifier.INSTANCE)
            .sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory(),
              XyTrustManager.getInstance().createWhiteListTrustManager());
      } else {
        okHttpClientBuilder
            .hostnameVerifier(OkHostnameVerifier.INSTANCE)
            .sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory(),
              XyTrustManager.getInstance().createWhiteListTrustManager());
      }
    }

    // Retrofit needs a base URL even though each download passes its own @Url; a relative file URL
    // is resolved against it.
    Retrofit retrofit = new Retrofit.Builder()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
        .client(okHttpClientBuilder.build())
        .baseUrl(baseUrl)
        .build();

    api = retrofit.create(FileDownloadApi.class);
  }

  public io.reactivex.Observable<ResponseBody> download(String url) {
    return api.download(url);
  }

}
