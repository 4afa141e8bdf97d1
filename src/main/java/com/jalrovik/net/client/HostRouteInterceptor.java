/*
 * OkHttp interceptor that rewrites each request URL. The base is the address UrlManager returns
 * for the HostName header, or else the original scheme, host and port. A REST path prefix chosen
 * by the RestVersion header follows, then the original path segments, query, credentials and
 * fragment are copied over.
 */
package com.jalrovik.net.client;

import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 路由拦截器,添加HostName header找到指定的Host地址
 */
class HostRouteInterceptor implements Interceptor {

  @Override
  public Response intercept(Interceptor.Chain chain)
      throws IOException {
    Request request = chain.request();
    HttpUrl originUrl = request.url();
    HttpUrl newUrl;
    String hostName = request.header("HostName");
    HttpUrl.Builder builder;
    if(!StringUtils.isEmpty(hostName)){
      String newHost = UrlManager.getInstance().getHostAddress(hostName);
      HttpUrl httpUrl = HttpUrl.parse(newHost);
      if (httpUrl != null) {
        builder = httpUrl.newBuilder();
      } else {
        // An address that HttpUrl cannot parse fails the request with IllegalArgumentException
        // instead of falling back to the original host.
        throw new IllegalArgumentException(hostName + "对应的host地址不合法:" + newHost);
      }
    }else{
      builder    = new HttpUrl.Builder()
          .scheme(originUrl.scheme())
          .host(originUrl.host())
          .port(originUrl.port());
    }
    String restVersion = request.header("RestVersion");
    if(StringUtils.isNotEmpty(restVersion)) {
      if (!restVersion.equals("EMPTY")) {
        builder.addEncodedPathSegments(UrlManager.getInstance().getRestPath(restVersion));
      }
    }else{
      builder.addEncodedPathSegments("api/rest/v3/en");
    }

    for(int i = 0;i<originUrl.pathSegments().size();i++){
      builder.addEncodedPathSegment(originUrl.encodedPathSegments().get(i));
    }

    newUrl = builder.encodedPassword(originUrl.encodedPassword())
            .encodedUsername(originUrl.encodedUsername())
            .encodedQuery(originUrl.encodedQuery())
            .encodedFragment(originUrl.encodedFragment())
            .build();

    return chain.proceed(request.newBuilder().url(newUrl).build());
  }
}
