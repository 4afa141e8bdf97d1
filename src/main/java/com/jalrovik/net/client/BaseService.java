/*
 * Base for service APIs: each instance keeps the application context and builds its own ApiClient
 * with the given interceptor list, which the one-argument constructor passes as null.
 */
package com.jalrovik.net.client;

import android.content.Context;

import java.util.List;

import okhttp3.Interceptor;

/**
 * 服务api基类
 */
public abstract class BaseService {

  protected Context context;
  protected BaseClient client;

  public BaseService(Context context){
    this(context,null);
  }

  public BaseService(Context context,List<Interceptor> interceptors){
    this.context = context.getApplicationContext();
    this.client = new ApiClient(context,interceptors) ;
  }
}
