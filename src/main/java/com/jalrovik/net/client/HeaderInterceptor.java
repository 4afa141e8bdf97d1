/*
 * OkHttp interceptor that adds a fixed set of headers to every outgoing request: the user agent
 * given at construction under n-ua, JSON Accept and Content-Type, UTF-8 Accept-Charset, and an
 * Accept-Language taken from the device's default locale.
 */
package com.jalrovik.net.client;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp header拦截器
 */
class HeaderInterceptor implements Interceptor {

  private String userAgent;

  private static final String USER_AGENT_HEADER = "n-ua";
  private static final String JSON_CONTENT_TYPE = "application/json;charset=UTF-8";

  private static final String CONTENT_TYPE_HEADER = "Content-Type";
  private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";

  private static final String JSON_MEDIA_TYPE_NAME = "application/json";
  private static final  String GZIP_ENCODING = "gzip";
  private static final  String UTF8_CHARSET_NAME = "UTF-8";

  public HeaderInterceptor(String userAgent){
    this.userAgent = userAgent;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      Request.Builder builder = request.newBuilder();
      // addHeader appends rather than replaces, so a request that already has one of these headers
      // is sent with both values; the locale's underscores become hyphens, so en_US becomes en-US.
      builder.addHeader(USER_AGENT_HEADER, userAgent)
          .addHeader("Accept", JSON_MEDIA_TYPE_NAME)
          .addHeader("Accept-Charset", UTF8_CHARSET_NAME)
          .addHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
          .addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
      request = builder.build();
      return chain.proceed(request);
  }
}
