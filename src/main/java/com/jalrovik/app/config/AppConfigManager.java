/*
 * Owns one shared OkHttp client and lets the app swap the server host and ports that ServerAddress
 * reports, then restore them. init must run before the replace and recover methods, since it
 * supplies their context and preferences. replaceServerTemporarily saves each current value before
 * overwriting it, recoverOrigServer restores and clears the saved ones, and both then reset
 * UrlManager and re-run RestManager.init2 so later requests use the new address.
 */
package com.jalrovik.app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.net.Uri;
import android.text.TextUtils;

import com.valvirex.android.preferences.AppConfigPreference;
import com.jalrovik.net.client.CommonHttpLoggingInterceptor;
import com.jalrovik.net.client.SignatureInterceptor;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

public class AppConfigManager {
    private static final String TAG = "AppConfigManager";

    private Context context;
    /**
     * Built once in the constructor and shared by queryDomain and requestUrl, so both get the same
     * timeouts and interceptors.
     */
    private OkHttpClient httpClient;
    /**
     * 用于临时替换服务器地址
     */
    private static final String ORIG_HOST_URL_KEY = "orig_host_url";
    private static final String ORIG_HTTP_PORT_KEY = "orig_http_port";
    private static final String ORIG_HTTPS_PORT_KEY = "orig_https_port";

    /**
     * Null until init; holds the values in place before a temporary replacement, where an empty
     * string means none is stored.
     */
    private SharedPreferences preferences;


    /**
     * The holder class is initialized on the first call, so the instance and its client are
     * created once, lazily.
     */
    public static AppConfigManager getInstance() {
        return AppConfigManager.SingletonHolder.INSTANCE;
    }

    private AppConfigManager () {
        CommonHttpLoggingInterceptor.Logger listener = new CommonHttpLoggingInterceptor.Logger() {
            @Override public void log(String message) {
                L.i("RestApi", message);
            }
        };

        CommonHttpLoggingInterceptor loggingInterceptor = new CommonHttpLoggingInterceptor(
                listener);

        // Logs full bodies under the RestApi tag, with the request and response log limits set to
        // 2000 each.
        loggingInterceptor.setLevel(CommonHttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setMaxRequestLogLength(2000L);
        loggingInterceptor.setMaxResponseLogLength(2000L);
        // Each timeout is 10 seconds; the signature interceptor is added first, so it runs ahead
        // of the logging interceptor.
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new SignatureInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();
    }

    /**
     * Keeps the application context rather than the one passed in, so an Activity given here is
     * not held by the singleton; preferences go to a private file named after TAG.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }


    /**
     * With the GPS request flag set, a fixed host is returned whatever ServerAddress holds;
     * otherwise the current ServerAddress host.
     */
    public static String getCommonServerHost() {
        //如果有gps定位，则强制设置服务器地址
        if(AppConfigPreference.getInstance().isHasRequestGps()) {
            return "meeting.enterprise.example";
        }

        return ServerAddress.getHost();
    }

    private static class SingletonHolder {
        private static final AppConfigManager INSTANCE = new AppConfigManager();
    }
    /**
     * 查询默认域名
     */
    public void queryDomain(String account, Callback callback) {
        // The account is URL-encoded into the query string; the call is queued, and OkHttp
        // delivers the result to the callback on a background thread.
        Request request = new Request.Builder().url("https://zone.vendor.example/currentDomain/user?account="+Uri.encode(account)).build();
        httpClient.newCall(request).enqueue(callback);
    }



    /**
     * 临时替换服务器
     */
    public void replaceServerTemporarily(String host, String httpPort, String httpsPort) {
        L.i(TAG, "replaceServerTemply, host : " + host + ", httpPort : " + httpPort + ", httpsPort : " + httpsPort);
        // Nothing happens when all three arguments are null or empty; otherwise only the non-empty
        // ones are saved and replaced, e.g. host "a" with empty ports changes only the host.
        if(!TextUtils.isEmpty(host) || !TextUtils.isEmpty(httpPort) || !TextUtils.isEmpty(httpsPort)) {
            //记录之前的服务器地址
            if(!TextUtils.isEmpty(host)) {
                // The current value is saved before it is overwritten so recoverOrigServer can
                // restore it; commit writes synchronously.
                preferences.edit().putString(ORIG_HOST_URL_KEY, ServerAddress.getHost()).commit();
                ServerAddress.setHost( host);
            }

            if(!TextUtils.isEmpty(httpPort)) {
                preferences.edit().putString(ORIG_HTTP_PORT_KEY, ServerAddress.getHttpPort()).commit();
                ServerAddress.setHttpPort(httpPort);
            }

            if(!TextUtils.isEmpty(httpsPort)) {
                preferences.edit().putString(ORIG_HTTPS_PORT_KEY, ServerAddress.getHttpsPort()).commit();
                ServerAddress.setHttpsPort(httpsPort);
            }

            //重新刷新请求接口
            UrlManager.resetDefaults();
            // Reset and re-init run after all fields are set, so the rebuilt endpoints see the new
            // host and ports together.
            RestManager.getInstance().init2(context);
        }
    }



    /**
     * 恢复原有服务器
     */
    public void recoverOrigServer() {
        String origHost = preferences.getString(ORIG_HOST_URL_KEY, "");
        String origHttpPort = preferences.getString(ORIG_HTTP_PORT_KEY, "");
        String origHttpsPort = preferences.getString(ORIG_HTTPS_PORT_KEY, "");
        // Each stored value is restored and then cleared to empty, so a second call finds nothing
        // and resets nothing.
        if(!TextUtils.isEmpty(origHost) || !TextUtils.isEmpty(origHttpPort) || !TextUtils.isEmpty(origHttpsPort)) {
            if(!TextUtils.isEmpty(origHost)) {
                L.i(TAG, "recoverOrigServer, origHost : " + origHost);
                ServerAddress.setHost(origHost);
                preferences.edit().putString(ORIG_HOST_URL_KEY, "").commit();
            }
            if(!TextUtils.isEmpty(origHttpPort)) {
                L.i(TAG, "recoverOrigServer, origHttpPort : " + origHttpPort);
                ServerAddress.setHttpPort(origHttpPort);
                preferences.edit().putString(ORIG_HTTP_PORT_KEY, "").commit();
            }
            if(!TextUtils.isEmpty(origHttpsPort)) {
                L.i(TAG, "recoverOrigServer, origHttpsPort : " + origHttpsPort);
                ServerAddress.setHttpsPort(origHttpsPort);
                preferences.edit().putString(ORIG_HTTPS_PORT_KEY, "").commit();
            }

            //重新刷新请求接口
            UrlManager.resetDefaults();
            RestManager.getInstance().init2(context);
        }
    }



    public void correctServerAddress() {
        L.i(TAG, "correctServerAddress, getZoneHasChangedByUser : " + AppConfigPreference.getInstance().isZoneHasChanged()
                        + ", host : " + ServerAddress.getHost()
        );
        if(!AppConfigPreference.getInstance().isZoneHasChanged()) {
            "cloud.vendor.example".equals(ServerAddress.getHost());
        }
    }

    public void correctCommonServer() {
        L.i(TAG, "correctCommonServer, host : " + getCommonServerHost());
        // Skips the switch when the host is null or already matches; a switch also clears the
        // zone-changed flag.
        if(ServerAddress.getHost() != null && !ServerAddress.getHost().equals(getCommonServerHost())) {
            ServerAddress.setHost(getCommonServerHost());
            UrlManager.resetDefaults();
            RestManager.getInstance().init2(context);
            AppConfigPreference.getInstance().setZoneHasChanged(false);
        }
    }

    public void requestUrl(String requestUrl, Callback callback) {
        // Sends a plain GET to any caller-supplied URL through the shared client, with its
        // interceptors and timeouts.
        Request request = new Request.Builder().url(requestUrl)
                .build();
        httpClient.newCall(request).enqueue(callback);
    }
}
