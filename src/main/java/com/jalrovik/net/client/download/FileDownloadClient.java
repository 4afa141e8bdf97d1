package com.jalrovik.net.client.download;

import android.log.L;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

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
        .b(30, TimeUnit.SECONDS)
        .a(30,TimeUnit.SECONDS)
        .c(30,TimeUnit.SECONDS)
        //添加下载拦截器
        .b(chain -> {
          if (progressListener == null) return chain.proceed(chain.a());
          //拦截
          Response originalResponse = chain.proceed(chain.a());
          //包装响应体并返回
          return originalResponse.i().body(new ProgressResponseBody(originalResponse.h(),
              progressListener)).a();
        })
        .b(loggingInterceptor);

    if (XyTrustManager.getInstance().getVerifyHostname()) {
      okHttpClientBuilder
          .a(XyTrustManager.getInstance().createTrustAllHostnameVerifier())
          .a(XyTrustManager.getInstance().createTrustAllSocketFactory());

    } else {
      if (XyTrustManager.getInstance().getTrustWhiteList()) {
        okHttpClientBuilder
            .a(XyTrustManager.getInstance().createTrustAllHostnameVerifier())
            .a(XyTrustManager.getInstance().createWhiteListSocketFactory());
      } else {
        okHttpClientBuilder
            .a(XyTrustManager.getInstance().createTrustAllHostnameVerifier())
            .a(XyTrustManager.getInstance().createWhiteListSocketFactory());
      }
    }

    Retrofit retrofit = new Retrofit.Builder()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.a())
        .addConverterFactory(retrofit2.a.a.a_2.a())
        .client(okHttpClientBuilder.c())
        .baseUrl(baseUrl)
        .c();

    api = retrofit.create(FileDownloadApi.class);
  }

  public io.reactivex.z<ResponseBody> download(String url) {
    return api.download(url);
  }

}
