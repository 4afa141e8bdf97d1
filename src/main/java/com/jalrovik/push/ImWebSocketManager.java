/*
 * Keeps one OkHttp text WebSocket alive for an Android app. connect() builds the client lazily and
 * opens the socket asynchronously, and the socketListener callbacks move status between
 * CONNECTING, CONNECTED and DISCONNECTED while setting or clearing the webSocket field. Closing,
 * failure, a refused send and network recovery all go through tryReconnect. It schedules
 * reconnectRunnable on the main-thread handler with a growing delay, or it switches from the speed
 * URI to the default URI after repeated retries. stop() sets canceledByUser, which suppresses
 * retries until start() runs again, and listener callbacks are delivered on the main thread.
 */
package com.jalrovik.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovik.util.XyTrustManager;

import java.net.Proxy;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import com.jalrovik.push.RecordingDns;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * 建立 WebSocket 连接管理类
 */
public class ImWebSocketManager implements IMWsCallBack {
    private static final String TAG = "IMWebSocketManager";

    /**
     * WebSocket 连接地址
     */
    private String url;
    /**
     * 代理
     */
    private Proxy proxy;

    private Context context;

    private boolean enableReconnect;

    /**
     * Volatile so that senders on other threads see updates; writes go through the synchronized
     * setStatus.
     */
    private volatile ConnectStatus status = ConnectStatus.DISCONNECTED;

    private OkHttpClient okHttpClient;

    private Lock lock;

    /**
     * Set in onOpen and nulled by onClosing, onClosed and onFailure, so null means there is no
     * usable socket.
     */
    private volatile WebSocket webSocket;

    /**
     * Lets start() register networkReceiver again after release(), and makes release() unregister
     * it at most once.
     */
    private boolean receiverRegistered;

    //二进制消息对象缓存池
    private PooledByteFrame.PooledFrameFactory messageFactory;

    private WsEventListener listener;

    /**
     * Installed as the client's DNS; onOpen reads its last address to report the server IP.
     */
    private RecordingDns hostResolver;

    private Handler mainHandler;

    /**
     * Built lazily by connect() from url and rebuilt by changeUrl(). connect() reuses a non-null
     * request, so assigning url alone does not change the target.
     */
    private Request request;

    /**
     * Index into getRetryDelay. It is incremented with each scheduled retry and reset to 0 by
     * cancelReconnect() and reconnect().
     */
    private int retryCount;

    /**
     * Set by stop() and cleared by start(); while it is true, tryReconnect schedules nothing.
     */
    private boolean canceledByUser;
    /**
     * Speed and default endpoint pair that tryReconnect uses to fall back to the default URI and
     * proxy.
     */
    private PushUri mPushUri;

    /**
     * WebSocket 网络状态广播监听
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.i(TAG, "onReceive, action : " + intent.getAction());
            // Wi-Fi state changes are only logged. Only a connectivity broadcast that reports a
            // connected network calls reconnect(), which restarts the backoff at one second.
            switch (intent.getAction()) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    L.i(TAG, "wifiState : " + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0));
                    break;

                case ConnectivityManager.CONNECTIVITY_ACTION:
                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    L.i(TAG, "networkInfo : " + networkInfo);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        reconnect();
                    }
                    break;
            }
        }
    };


    private WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            L.i(TAG, "onOpen, response : " + response.message());
            // Keeps the opened socket for the send methods; cancelReconnect then drops any pending
            // retry and resets the backoff count.
            ImWebSocketManager.this.webSocket = webSocket;
            setStatus(ConnectStatus.CONNECTED);
            cancelReconnect();
            if (listener != null) {
                // The callback may run off the main thread, so in that case the listener call is
                // posted to the main handler.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //返回连接服务器的IP
                            listener.onConnected(hostResolver.getLastAddress().getHostAddress());
                        }
                    });

                } else {
                    //返回连接服务器的IP
                    listener.onConnected(hostResolver.getLastAddress().getHostAddress());
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            L.i(TAG, "onMessage : " + text +",webSocket: " + webSocket);
            if (listener != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMessage(webSocket, text);
                        }
                    });

                } else {
                    listener.onMessage(webSocket, text);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            L.i(TAG, "onClosing, code : " + code + "， reason : " + reason);
            // Answers the server's close with code 1000 to complete the handshake, then treats the
            // socket as gone and schedules a reconnect; OkHttp reports onClosed afterwards, which
            // notifies the listener.
            webSocket.close(CloseStatus.SUCCESS.getCode(), null);
            ImWebSocketManager.this.webSocket = null;
            setStatus(ConnectStatus.DISCONNECTED);
            tryReconnect();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            L.i(TAG, "onClosed, code : " + code + "， reason : " + reason);
            if (listener != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClosed(code, reason);
                        }
                    });
                } else {
                    listener.onClosed(code, reason);
                }
            }
            // Fields are cleared after notifying, because disconnect() also calls this method
            // directly when close() is refused.
            ImWebSocketManager.this.webSocket = null;
            setStatus(ConnectStatus.DISCONNECTED);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable throwable, @Nullable Response response) {
            super.onFailure(webSocket, throwable, response);
            L.i(TAG, "onFailure : " + throwable.getMessage());
            if (listener != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failures reach the listener as onClosed, with code -1 and the
                            // exception message.
                            listener.onClosed(-1, throwable.getMessage());
                        }
                    });
                } else {
                    listener.onClosed(-1, throwable.getMessage());
                }
            }
            // cancel() releases the failed socket at once; the reconnect then follows the normal
            // backoff.
            webSocket.cancel();
            ImWebSocketManager.this.webSocket = null;
            setStatus(ConnectStatus.DISCONNECTED);
            tryReconnect();
        }

    };

    /**
     * Registers networkReceiver straight away, so release() must run later to unregister it.
     */
    private ImWebSocketManager(Builder builder) {
        this.url = builder.url;
        this.proxy = builder.proxy;
        this.context = builder.context;
        this.enableReconnect = builder.enableReconnect;
        this.lock = new ReentrantLock();
        this.messageFactory = new PooledByteFrame.PooledFrameFactory();
        this.hostResolver = new RecordingDns();
        this.mainHandler = new Handler(Looper.getMainLooper());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, intentFilter);
        receiverRegistered = true;
        Log.i(TAG, "registNetWorkListener: "+networkReceiver+",isRegitstReceiver: "+receiverRegistered);
    }

    @Override
    public WebSocket getWebSocket() {
        return webSocket;
    }

    @Override
    public ConnectStatus getStatus() {
        return status;
    }

    @Override
    public boolean isConnected() {
        return status == ConnectStatus.CONNECTED;
    }

    @Override
    public void sendPing(String message) {
        boolean isSend = false;
        WebSocket ws = webSocket;
        // Reading the volatile field once into ws keeps it from turning null between the check and
        // the send. This sends a text frame, not a WebSocket ping frame, and a false return,
        // meaning OkHttp did not enqueue it, triggers a reconnect attempt.
        if (ws != null && isConnected()) {
            isSend = ws.send(message);
            if (!isSend) tryReconnect();
        }
        L.i(TAG, "sendPing, message : " + message + ", isSend : " + isSend+",mWebsocket: " + webSocket);
    }
    
    @Override
    public void sendMessage(String message) {
        boolean isSend = false;
        WebSocket ws = webSocket;
        // Same path as sendPing: nothing is sent unless the status is CONNECTED, and the log then
        // shows isSend false.
        if (ws != null && isConnected()) {
            isSend = ws.send(message);
            if (!isSend) tryReconnect();
        }
        L.i(TAG, "sendMessage, message : " + message + ", isSend : " + isSend+",mWebsocket: " + webSocket);
    }

    @Override
    public void start() {
        L.i(TAG, "start");
        // True only after release(), since the constructor already registered the receiver.
        if(!receiverRegistered){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, intentFilter);
            receiverRegistered = true;
            L.i(TAG, "start conneect registNetWorkListener: "+networkReceiver+",isRegitstReceiver: "+receiverRegistered);

        }
        // Cleared before connect() so that retries caused by this connection are allowed again.
        canceledByUser = false;
        connect();
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
        // Set before disconnect() so that the onClosing callback produced by the close does not
        // schedule a reconnect.
        canceledByUser = true;
        disconnect();
    }

    @Override
    public void release() {
        L.i(TAG, "release");
        // Clears the static frame pool shared by every factory. Dropping okHttpClient after
        // shutting down its executor makes the next connect() build a fresh client.
        messageFactory.clearPool();
        Log.i(TAG, "release registNetWorkListener: "+networkReceiver+",isRegitstReceiver: "+receiverRegistered);
        if (receiverRegistered) {
            context.unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
        if (okHttpClient != null) {
            okHttpClient.dispatcher().executorService().shutdown();
            okHttpClient = null;
        }
    }

    @Override
    public void changeUrl(String url) {
        L.i(TAG, "changeWsUrl, url : " + url);
        this.url = url;
        // An empty url keeps the old request, but connect() then stops at its empty-url check.
        if(!TextUtils.isEmpty(this.url)){
            request = new Request.Builder().url(this.url).build();
        }
        // Stopping first closes the current socket; start() then resets canceledByUser and
        // connects with the new request. When the status is already DISCONNECTED, start() connects
        // directly.
        if (status != ConnectStatus.DISCONNECTED) {
            stop();
        }
        start();
    }

    @Override
    public void reconnect() {
        // Restarts the backoff at the one-second delay before scheduling.
        retryCount = 0;
        tryReconnect();
    }

    public void setListener(WsEventListener listener) {
        this.listener = listener;
    }

    /**
     * 连接
     */
    private synchronized void connect() {
        L.i(TAG, "connect, status : " + status);

        // With no network or no URL, the method ends as DISCONNECTED and schedules no retry of its
        // own.
        if (!isNetworkConnected()) {
            setStatus(ConnectStatus.DISCONNECTED);
            return;
        }

        if (TextUtils.isEmpty(url)) {
            setStatus(ConnectStatus.DISCONNECTED);
            return;
        }


        // Keeps a second socket from being opened while one is open or being opened.
        if (status == ConnectStatus.CONNECTED || status == ConnectStatus.CONNECTING) return;
        if (okHttpClient == null) {
            // Keeps at most one idle connection alive, for 30 minutes.
            ConnectionPool connectionPool = new ConnectionPool(1,
                    30,
                    TimeUnit.MINUTES);

            // A single named thread runs the calls, with at most two requests in total and one per
            // host.
            Dispatcher dispatcher = new Dispatcher(
                    Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "ws connection")));
            dispatcher.setIdleCallback(() -> L.i(TAG, "all ws gone"));
            dispatcher.setMaxRequests(2);
            dispatcher.setMaxRequestsPerHost(1);

            // The five-hour read timeout lets the socket sit idle between messages, and OkHttp
            // sends a ping every 10 seconds. The second dns() call replaces Dns.SYSTEM, so lookups
            // go through hostResolver.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectionPool(connectionPool)
                    .followSslRedirects(true)
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                    .dns(Dns.SYSTEM)
                    .dispatcher(dispatcher)
                    .readTimeout(5, TimeUnit.HOURS)
                    .pingInterval(10, TimeUnit.SECONDS)
                    .dns(hostResolver)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5,  TimeUnit.SECONDS)
                    .proxy(proxy);
            // Every branch installs XyTrustManager's white-list socket factory. They differ only
            // in the hostname verifier: the platform default when getVerifyHostname() is true, and
            // OkHttp's own otherwise.
            if (XyTrustManager.getInstance().getVerifyHostname()){
                builder.hostnameVerifier( HttpsURLConnection.getDefaultHostnameVerifier());
                builder.sslSocketFactory( XyTrustManager.getInstance().createWhiteListSocketFactory());
            } else if(XyTrustManager.getInstance().getTrustWhiteList()){
                builder.hostnameVerifier( OkHostnameVerifier.INSTANCE);
                builder.sslSocketFactory( XyTrustManager.getInstance().createWhiteListSocketFactory());
            } else {
                builder.hostnameVerifier( OkHostnameVerifier.INSTANCE);
                builder.sslSocketFactory( XyTrustManager.getInstance().createWhiteListSocketFactory());
            }
            okHttpClient = builder.build();
        } else {
            // On later connects, pending calls are cancelled and the client is rebuilt only to
            // pick up the current proxy, which tryReconnect may have switched to the default. The
            // pool and dispatcher are kept.
            okHttpClient.dispatcher().cancelAll();
            okHttpClient = okHttpClient.newBuilder()
                    .proxy(proxy)
                    .build();
        }

        if(request == null){
            request = new Request.Builder()
                    .url(url)
                    .build();
        }

        try {
            // newWebSocket returns at once, and the status stays CONNECTING until onOpen or
            // onFailure runs. An exception here, such as an interrupt while waiting for the lock,
            // marks the status DISCONNECTED and schedules a retry.
            lock.lockInterruptibly();
            setStatus(ConnectStatus.CONNECTING);
            L.i(TAG, "connect, url : " + request.url());
            okHttpClient.newWebSocket(request, socketListener);

        } catch (Exception e) {
            setStatus(ConnectStatus.DISCONNECTED);
            tryReconnect();
            L.i(TAG, "connect failure : " + e.getMessage());
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 断开连接
     */
    private synchronized void disconnect() {
        L.i(TAG, "disconnect, status : " + status);
        // Pending retries are dropped even when the status is already DISCONNECTED.
        cancelReconnect();
        if (status == ConnectStatus.DISCONNECTED) return;
        if (okHttpClient != null) okHttpClient.dispatcher().cancelAll();
        if (webSocket != null) {
            // close() returns false when the socket is already closing or cancelled. In that case
            // onClosed is called directly with 1001, so the listener is still notified and the
            // field is cleared.
            boolean isClosed = webSocket.close(CloseStatus.SUCCESS.getCode(),
                    CloseStatus.SUCCESS.name());
            L.i(TAG, "isClosed : " + isClosed);
            if (!isClosed) {
                socketListener.onClosed(webSocket, CloseStatus.FAILURE.getCode(),
                        CloseStatus.FAILURE.name());
            }
        }
        setStatus(ConnectStatus.DISCONNECTED);
    }

    /**
     * 重连
     */
    private void tryReconnect() {
        L.i(TAG, "tryReconnect, enableReconnect : " + enableReconnect
                + ", canceledByUser : " + canceledByUser);
        // Removing the pending runnable first keeps at most one retry scheduled.
        mainHandler.removeCallbacks(reconnectRunnable);
        if (!enableReconnect | canceledByUser) return;

        // Without network the retry is still scheduled with backoff, and connect() ends
        // DISCONNECTED again until the network returns.
        if (!isNetworkConnected()) {
            setStatus(ConnectStatus.DISCONNECTED);
            mainHandler.postDelayed(reconnectRunnable, getRetryDelay(retryCount++) * 1000);
            return;
        }

        // Once two retries have been scheduled and url is the speed URI, the proxy and URL switch
        // to the defaults, and changeUrl connects at once. For example, the first two failures
        // wait 1 s and 2 s. The third finds retryCount at 2 and switches, and a failure on the
        // default URL then waits 3 s because the count was not reset.
        if (retryCount >= 2
                && null != mPushUri
                && null != mPushUri.getTcpSpeedUri()
                && mPushUri.getTcpSpeedUri().toString().equals(url)) {
            proxy = mPushUri.getDefaultProxy();
            changeUrl(mPushUri.getDefaultUri().toString());
        } else {
            mainHandler.postDelayed(reconnectRunnable, getRetryDelay(retryCount++) * 1000);
        }
    }

    /**
     * 取消重连
     */
    private void cancelReconnect() {
        L.i(TAG, "cancelReconnect");
        mainHandler.removeCallbacks(reconnectRunnable);
        // Because the count is reset here, a successful open restarts the backoff at one second.
        retryCount = 0;
    }

    /**
     * 是否有网络
     */
    private boolean isNetworkConnected() {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns false when there is no context or no active network.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                L.i(TAG, "isNetworkConnected : " + networkInfo.isConnected());
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 更新状态
     *
     * @param status 状态
     */
    private synchronized void setStatus(ConnectStatus status) {
        L.i(TAG, "setStatus, status : " + status);
        this.status = status;
    }

    /**
     * 重连间隔时间（秒）
     */
    private long getRetryDelay(int retryCount) {
        // Maps the retry index to seconds: 0 to 4 give 1 to 5, 5 gives 10, and 6 or more give 20.
        // Callers multiply by 1000 for the handler's milliseconds.
        L.i(TAG, "getRetryDelay, retryCount : " + retryCount);
        switch (retryCount) {
            case 0:
                return 1L;
            case 1:
                return 2L;
            case 2:
                return 3L;
            case 3:
                return 4L;
            case 4:
                return 5L;
            case 5:
                return 10L;
            default:
                return 20L;
        }
    }


    /**
     * Posted on the main handler, so connect() and its client setup run on the main thread.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    /**
     * Implemented by the app; every method is called on the main thread.
     */
    public interface WsEventListener {
        void onMessage(WebSocket webSocket, String text);

        void onClosed(int code, String reason);

        void onConnected(String ip);
    }

    public static final class Builder {
        private String url;
        private Proxy proxy;
        private Context context;
        /**
         * Reconnects stay on unless setEnableReconnect(false) is called.
         */
        private boolean enableReconnect = true;

        /**
         * 创建 ImWebSocketManager对象
         *
         * @param context APP CONTEXT
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setProxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder setEnableReconnect(boolean enableReconnect) {
            this.enableReconnect = enableReconnect;
            return this;
        }

        public ImWebSocketManager build() {
            return new ImWebSocketManager(this);
        }

    }
}
