/*
 * Builds one shared OkHttpClient with fixed 30-second timeouts, TLS taken from the singleton trust
 * manager, and interceptors in this order: caller-supplied ones, then header, host-route and
 * signature interceptors. A body-level logging network interceptor also masks sensitive values.
 * Retrofit services are created on demand over that shared client, or over a fresh client with
 * custom timeouts whose only interceptor is the logger. The static base URL must be set before an
 * instance is constructed, because the header interceptor receives it when the client is built.
 * Changing the proxy cancels the old client's calls and rebuilds the client from it.
 */
package com.jalrovik.net.client;

import android.content.Context;
import android.log.L;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrovik.net.observer.converter.GsonConverterFactory;
import com.jalrovik.util.XyTrustManager;

import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 描述: OkHttpClient 封装类
 */
public class ApiClient extends BaseClient {

    /**
     * Read only when createClient runs, so a later setBaseUrl does not reach clients that are
     * already built.
     */
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        ApiClient.baseUrl = baseUrl;
    }

    private OkHttpClient client;

    //添加拦截器
    private List<Interceptor> interceptors;

    public ApiClient(Context context) {
        this(context, null);
    }

    public ApiClient(Context context, List<Interceptor> interceptors) {
        super(context);
        // The trust manager must be initialised before createClient, which reads its hostname and
        // white-list flags and asks it for the socket factory and trust manager.
        XyTrustManager.getInstance().init(context);
        this.interceptors = interceptors;
        client = createClient();
    }

    @Override
    public void setProxy(Proxy proxy) {
        // Queued and running calls are cancelled because they belong to the old client; newBuilder
        // keeps every other setting, including the interceptors, and changes only the proxy.
        client.dispatcher().cancelAll();
        client = client.newBuilder().proxy(proxy).build();
    }

    /**
     * Messages of 1 MiB or more are not logged at all. For smaller ones, a fixed number of
     * characters after securityKey= (43) and after sign= (44) is masked. For example, if "sign="
     * starts at index 10, characters 15 to 58 become "******".
     */
    private final CommonHttpLoggingInterceptor.Logger logger = message -> {
            if (message.length() < 1024 * 1024) { // 1M=1024kb=1024*1024b
                if (message.contains("securityKey=")) {
                    int start = message.indexOf("securityKey=") + "securityKey=".length();
                    int end = start + 43;
                    // Masking is skipped when fewer than the fixed number of characters follow the
                    // key, so substring cannot throw.
                    if (start < message.length() && end <= message.length()) {
                        // String.replace swaps every occurrence of the extracted value in the
                        // message, not only the one right after the key.
                        message = message.replace(message.substring(start, end), "******");
                    }
                }
                if (message.contains("sign=")) {
                    int start = message.indexOf("sign=") + "sign=".length();
                    int end = start + 44;
                    if (start < message.length() && end <= message.length()) {
                        message = message.replace(message.substring(start, end), "******");
                    }
                }
                if (message.contains("sign=")) {
                    int start = message.indexOf("sign=") + "sign=".length();
                    int end = start + 44;
                    if (start < message.length() && end <= message.length()) {
                        message = message.replace(message.substring(start, end), "******");
                    }
                }

                // Any quoted run of exactly six digits becomes quoted asterisks, and "**" followed
                // by six digits becomes "**passwd". The value of every JSON "password" field is
                // also masked, so {"password":"abc"} is logged as {"password":"******"}.
                String log = message.replaceAll("\"\\d{6}\"", "\"******\"")
                    .replaceAll("\\*\\*\\d{6}", "**passwd")
                    .replaceAll("(?<=\"password\":\").*?(?=\")", "******");
                L.i("RestApi",log);
            }
        };

    private OkHttpClient createClient() {
        CommonHttpLoggingInterceptor logInterceptor = new CommonHttpLoggingInterceptor(logger);
        logInterceptor.setLevel(CommonHttpLoggingInterceptor.Level.BODY);
        // The logger prints bodies at BODY level, with request and response body limits of 2000
        // each.
        logInterceptor.setRequestBodyLimit(2 * 1000);
        logInterceptor.setResponseBodyLimit(2 * 1000);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS);

        // All three branches install the same white-list socket factory and trust manager. The two
        // branches taken when the verify flag is false also set OkHostnameVerifier explicitly,
        // while the first branch keeps the builder's default verifier.
        if (XyTrustManager.getInstance().getVerifyHostname()) {
            builder.sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory(),
                XyTrustManager.getInstance().createWhiteListTrustManager());
        } else {
            if (XyTrustManager.getInstance().getTrustWhiteList()){
                builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
                builder.sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory(),
                    XyTrustManager.getInstance().createWhiteListTrustManager());
            }else {
                builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
                builder.sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory(),
                    XyTrustManager.getInstance().createWhiteListTrustManager());
            }
        }

        // Caller interceptors are added first, so they see each request before the header,
        // host-route and signature interceptors change it.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        // The logger is a network interceptor, so it records the request as sent, after all
        // application interceptors have run.
        builder.addInterceptor(new HeaderInterceptor(baseUrl))
            .addInterceptor(new HostRouteInterceptor())
            .addInterceptor(new SignatureInterceptor())
            .addNetworkInterceptor(logInterceptor);

        return builder.build();
    }


    private Retrofit createRetrofit(String baseUrl, OkHttpClient okHttpClient) {
        Gson gson = new GsonBuilder().setLenient().create();
        return new Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .build();
    }

    /**
     * Uses a lenient Gson and the RxJava2 call adapter. The converter factory ignores the declared
     * return type and decodes every response into a plain Object, or into a String when the body
     * does not look like JSON.
     */
    private Retrofit createRetrofit(HttpUrl baseUrl, OkHttpClient okHttpClient) {
        Gson gson = new GsonBuilder().setLenient().create();
        return new Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .build();
    }

    @Override
    public <T> T getService(String baseUrl, Class<T> service) {
        // HttpUrl.parse returns null for a malformed or non-http(s) URL; that null is turned into
        // an IllegalArgumentException before Retrofit sees it.
        HttpUrl httpUrlBase = HttpUrl.parse(baseUrl);
        L.i("request:baseUrl:" + baseUrl + "   \nhttpUrl:" + httpUrlBase);
        if (null == httpUrlBase) {
            throw new IllegalArgumentException("baseUrl 参数不合法:" + baseUrl);
        }
        // Each call builds a new Retrofit, but Retrofit keeps the client reference it was given. A
        // service created before setProxy therefore keeps using the old client.
        Retrofit retrofit = createRetrofit(httpUrlBase, client);
        return retrofit.create(service);

    }

    @Override
    public <T> T getServiceWithTimeouts(String baseUrl, long writeTimeOut, long readTimeOut, long
        connectTimeOut, Class<T> service) {
        HttpUrl httpUrlBase = HttpUrl.parse(baseUrl);
        if (null == httpUrlBase) {
            throw new IllegalArgumentException("baseUrl 参数不合法:" + baseUrl);
        }
        // This per-call client is built fresh and has none of the caller, header, host-route or
        // signature interceptors, only the logger.
        OkHttpClient client = createClient(connectTimeOut, readTimeOut, writeTimeOut);
        Retrofit retrofit = createRetrofit(httpUrlBase, client);
        return retrofit.create(service);
    }

    private OkHttpClient createClient(long writeTimeOut, long readTimeOut, long connectTimeOut) {
        CommonHttpLoggingInterceptor logInterceptor = new CommonHttpLoggingInterceptor(logger);
        logInterceptor.setLevel(CommonHttpLoggingInterceptor.Level.BODY);
        logInterceptor.setRequestBodyLimit(2 * 1000);
        logInterceptor.setResponseBodyLimit(2 * 1000);

        // A zero timeout falls back to 30000 ms; for example, a read timeout of 0 gives 30000 ms
        // and one of 5000 gives 5000 ms.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(connectTimeOut == 0 ? 30 * 1000 : connectTimeOut, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeOut == 0 ? 30 * 1000 : writeTimeOut, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeOut == 0 ? 30 * 1000 : readTimeOut, TimeUnit.MILLISECONDS);

        if (XyTrustManager.getInstance().getVerifyHostname()) {
            builder.sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory(),
                XyTrustManager.getInstance().createWhiteListTrustManager());
        } else {
            if (XyTrustManager.getInstance().getTrustWhiteList()){
                builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
                builder.sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory(),
                    XyTrustManager.getInstance().createWhiteListTrustManager());
            }else {
                builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
                builder.sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory(),
                    XyTrustManager.getInstance().createWhiteListTrustManager());
            }
        }
        builder.addNetworkInterceptor(logInterceptor);
        return builder.build();
    }

    @Override
    public Call newCall(Request request) {
        // Runs the request on the shared client, so it passes through every interceptor added in
        // createClient.
        return client.newCall(request);
    }
}
