/*
 * Process-wide store for the server host, HTTP and HTTPS ports, and a network-test host and port.
 * Each value lives in a static field and is copied to the ServerAddressSp SharedPreferences file.
 * init() must run before any setter or clear method, because those use prefs, which stays null
 * until then; getters only return the fields. Setters and clear methods update the field, then
 * write through with apply(), which commits in the background.
 */
package com.jalrovik.net.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;

public class ServerAddress {
  private static final String TAG = "ServerAddressUtil";

  private static final String PREFS_NAME = "ServerAddressSp";
  private static SharedPreferences prefs;

  private static final String KEY_HOST = "host";
  private static final String KEY_HTTP_PORT = "httpPort";
  private static final String KEY_HTTPS_PORT = "httpsPort";

  private static final String KEY_NET_TEST_HOST = "netTestHost";
  private static final String KEY_NET_TEST_PORT = "netTestPort";

  public static final String TEST_QA_FLAG = "testqa";

  private static String host = null;
  private static String httpPort = null;
  private static String httpsPort = null;
  private static String netTestHost = null;
  private static String netTestPort = null;


  public static void init(Context context,String APP_HOST,String APP_HTTP_PORT,String APP_HTTPS_PORT) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // Values saved earlier win over the defaults passed in, so a host set at runtime survives
    // restarts until clearHost() removes it.
    host = prefs.getString(KEY_HOST, APP_HOST);
    httpPort = prefs.getString(KEY_HTTP_PORT, APP_HTTP_PORT);
    httpsPort = prefs.getString(KEY_HTTPS_PORT, APP_HTTPS_PORT);
    // The fallback here is the field's current value, which is null on the first init, and the
    // test port falls back to 80.
    netTestHost = prefs.getString(KEY_NET_TEST_HOST, netTestHost);
    netTestPort = prefs.getString(KEY_NET_TEST_PORT, String.valueOf(80));
    L.i(TAG, "host:" + APP_HOST);
    L.i(TAG, "httpPort:" + httpPort);
    L.i(TAG, "httpsPort:" + httpsPort);
    L.i(TAG, "netTestHost:" + netTestHost);
    L.i(TAG, "netTestPort:" + netTestPort);
  }


  public static boolean isHostConfigured() {
    return StringUtils.isNotEmpty(host);
  }

  public static void setHost(String host){
    ServerAddress.host = host;
    prefs.edit().putString(KEY_HOST, host).apply();
  }

  public static String getHost() {
    return host;
  }

  public static void clearHost() {
    prefs.edit().remove(KEY_HOST).apply();
    // Clearing leaves an empty string, not null, so isHostConfigured() becomes false, and the next
    // init() returns to the APP_HOST default.
    host = "";
  }

  public static void setHttpPort(String httpPort){
    ServerAddress.httpPort = httpPort;
    prefs.edit().putString(KEY_HTTP_PORT, httpPort).apply();
  }

  public static String getHttpPort() {
    return httpPort;
  }

  /**
   * As with clearHost(), the field becomes empty now and the default passed to init() comes back
   * on the next init.
   */
  public static void clearHttpPort() {
    prefs.edit().remove(KEY_HTTP_PORT).apply();
    httpPort = "";
  }

  public static void setHttpsPort(String httpsPort){
    ServerAddress.httpsPort = httpsPort;
    prefs.edit().putString(KEY_HTTPS_PORT, httpsPort).apply();
  }

  public static String getHttpsPort() {
    return httpsPort;
  }

  public static void clearHttpsPort() {
    prefs.edit().remove(KEY_HTTPS_PORT).apply();
    httpsPort = "";
  }

  public static String getNetTestHost() {
    return netTestHost;
  }

  public static String getNetTestPort() {
    return netTestPort;
  }

  public static void clearNetTestHost() {
    prefs.edit().remove(KEY_NET_TEST_HOST).apply();
    netTestHost = "";
  }

  public static void clearNetTestPort() {
    prefs.edit().remove(KEY_NET_TEST_PORT).apply();
    netTestPort = "";
  }

  public static void setNetTestHost(String testHost) {
    L.i(TAG, "setNetTestHost, testHost:" + testHost);
    netTestHost = testHost;
    prefs.edit().putString(KEY_NET_TEST_HOST, testHost).apply();
  }

  public static void setNetTestPort(String testPort) {
    L.i(TAG, "setNetTestHost, testPort:" + testPort);
    netTestPort = testPort;
    prefs.edit().putString(KEY_NET_TEST_PORT, testPort).apply();
  }
}
