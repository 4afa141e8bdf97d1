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
    Request request = chain.a();
    HttpUrl originUrl = request.a();
    HttpUrl newUrl;
    String hostName = request.a("HostName");
    HttpUrl.Builder builder;
    if(!StringUtils.isEmpty(hostName)){
      String newHost = UrlManager.getInstance().getHostAddress(hostName);
      HttpUrl httpUrl = HttpUrl.g(newHost);
      if (httpUrl != null) {
        builder = httpUrl.v();
      } else {
        throw new IllegalArgumentException(hostName + "对应的host地址不合法:" + newHost);
      }
    }else{
      builder    = new HttpUrl.Builder()
          .a(originUrl.c())
          .f(originUrl.i())
          .a(originUrl.j());
    }
    String restVersion = request.a("RestVersion");
    if(StringUtils.isNotEmpty(restVersion)) {
      if (!restVersion.equals("EMPTY")) {
        builder.j(UrlManager.getInstance().getRestPath(restVersion));
      }
    }else{
      builder.j("api/rest/v3/en");
    }

    for(int i = 0;i<originUrl.n().size();i++){
      builder.i(originUrl.m().get(i));
    }

    newUrl = builder.e(originUrl.g())
            .c(originUrl.e())
            .m(originUrl.o())
            .q(originUrl.s())
            .c();

    return chain.proceed(request.f().url(newUrl).d());
  }
}
