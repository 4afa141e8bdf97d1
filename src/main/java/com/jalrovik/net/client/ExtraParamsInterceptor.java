/*
 * OkHttp interceptor that adds every entry of a fixed map to the query string of each request
 * before passing it on; built without a map, it forwards requests unchanged.
 */
package com.jalrovik.net.client;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 参数拦截器,为请求url添加额外的query参数
 */
public class ExtraParamsInterceptor implements Interceptor {

  private Map<String, String> params;

  public ExtraParamsInterceptor(){

  }
  public ExtraParamsInterceptor(Map<String, String> params) {
    this.params = params;
  }


  @Override
  public Response intercept(Interceptor.Chain chain)
      throws IOException {
    Request request = chain.request();

    if(params!=null) {
      HttpUrl.Builder builder = request.url().newBuilder();
      // Values are added as already encoded and after any existing parameters, so a key already in
      // the URL is repeated: for example, ?a=1 plus {a=2} gives ?a=1&a=2.
      for (String key : params.keySet()) {
        builder.addEncodedQueryParameter(key, params.get(key));
      }
      return chain.proceed(request.newBuilder().url(builder.build()).build());
    }else{
      return chain.proceed(request);
    }
  }

}
