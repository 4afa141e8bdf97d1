/*
 * Abstract base for REST API clients: it keeps the application context of the context it is built
 * with, and sets 30-second connect, read and write timeouts, given in milliseconds. It also has
 * methods that build service interfaces from a base URL or address, and that create OkHttp calls.
 */
package com.jalrovik.net.client;

import android.content.Context;

import java.net.Proxy;

import okhttp3.Call;
import okhttp3.Request;

/**
 * RestApi 客户端对象
 */
public abstract class BaseClient {

  /**
   * 连接超时
   */
  public static final long CONNECT_TIMEOUT_MS = 30000;
  /**
   * 读超时
   */
  public static final long READ_TIMEOUT_MS = 30000;

  /**
   * 写超时
   */
  public static final long WRITE_TIMEOUT_MS = 30000;

  private Context context;

  public Context getContext() {
    return context;
  }

  public BaseClient(Context context) {
    // Keeping the application context rather than the caller's means the client does not hold on
    // to an Activity that was passed in; a null argument throws NullPointerException here.
    this.context = context.getApplicationContext();
  }

  public void setProxy(Proxy proxy) {
  }

  public <T> T getServiceWithTimeouts(String baseUrl, long connectTimeoutMillis,
      long readTimeoutMillis, long writeTimeoutMillis, Class<T> clazz) {
    return null;
  }

  /**
   * 创建服务Api
   */
  public <T> T getService(String baseUrl, Class<T> clazz) {
    return null;
  }

  public <T> T getServiceAt(String ipAddress, String path, int port,
      Class<T> clazz) {
    return null;
  }

  public Call newCall(Request request) {
    return null;
  }
}
