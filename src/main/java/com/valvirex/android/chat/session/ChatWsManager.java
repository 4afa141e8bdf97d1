/*
 * Wraps a reconnect-enabled ImWebSocketManager as a process-wide singleton and forwards its
 * connect, close and message events to one WsListener. A main-thread heartbeat ticks every 20
 * seconds. If anything arrived since the last tick, it clears the flag and sends a ping. Otherwise
 * it disconnects and reconnects to the URL saved by connect, so connect must be called with a URL
 * first.
 */
package com.valvirex.android.chat.session;

import android.content.Context;
import android.log.L;
import android.os.Handler;
import android.os.Looper;

import com.jalrovik.push.ImWebSocketManager;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.WebSocket;

public class ChatWsManager implements ImWebSocketManager.WsEventListener {
    public static final String CHAT_WS_MANAGER = "CHAT_WS_MANAGER";
    /**
     * Because a missing reply is only noticed on the following tick, a silent link is replaced 20
     * to 40 seconds after its last traffic.
     */
    private static final int HEARTBEAT_INTERVAL_MS = 20 * 1000;
    private static final String TAG = "ChatWsManager";
    private String serverUrl;
    /**
     * Shared between the socket callbacks and the heartbeat task on the main looper.
     */
    private AtomicBoolean pongReceived = new AtomicBoolean(false);
    private static volatile ChatWsManager instance;
    private ImWebSocketManager socketClient;
    private Handler handler;
    private WsListener listener;

    public ChatWsManager(Context context) {
        socketClient = new ImWebSocketManager.Builder(context).setEnableReconnect(true).build();
        socketClient.setListener(this);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the first caller's context builds the client; later calls get the same instance
     * whatever they pass. volatile on the instance field makes the double-checked lock publish a
     * fully built object.
     */
    public static ChatWsManager getInstance(Context context) {
        if (instance == null) { // 检查实例，如果不存在，就进入同步代码块
            synchronized (ChatWsManager.class) { // 只有第一次才彻底执行这里的代码
                if (instance == null) { // 进入同步代码块后，再次检查实例是否存在，如果不存在，就在同步的情况下创建一个实例
                    instance = new ChatWsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A connect event reaches the listener's onConnected, and incoming text reaches onMessageReceived.
     * Listener implementations must follow this mapping.
     */
    @Override
    public void onConnected(String message) {
        if (listener != null)
            listener.onConnected(message);

        // The fresh connection counts as traffic, so the first tick pings instead of reconnecting
        // and the tick after it checks the reply.
        pongReceived.set(true);
        scheduleHeartbeat();
    }

    @Override
    public void onClosed(int code, String reason) {
        if (listener != null)
            listener.onClosed(code, reason);
        // Stopping the heartbeat on close keeps it from reconnecting a socket that has already
        // closed.
        cancelHeartbeat();
    }


    private void scheduleHeartbeat() {
        if (handler != null) {
            handler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL_MS);
        }
    }

    private void cancelHeartbeat() {
        if (handler != null) {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Any inbound text counts as a sign of life, not only the pong.
        pongReceived.set(true);
        if (listener != null)
            listener.onMessageReceived(webSocket, text);
    }


    public void connect(String serverUrl) {
        // The URL is kept so the heartbeat can reconnect to it.
        this.serverUrl = serverUrl;
        if (socketClient != null) {
            socketClient.changeUrl(serverUrl);
        }
    }

    public void disconnect() {
        // The heartbeat is stopped before the client is stopped and released; it starts again only
        // when a later onConnected arrives.
        pongReceived.set(false);
        cancelHeartbeat();
        if (socketClient != null) {
            socketClient.stop();
            socketClient.release();
        }

        if (handler != null) {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    public void send(String data) {
        if (socketClient != null) {
            socketClient.sendMessage(data);
        }
    }

    public void setPongReceived(boolean pong) {
        pongReceived.set(pong);
    }

    /**
     * Trace: onConnected at t=0 sets the flag and posts a tick for t=20s. At that tick the flag is
     * true, so it is cleared, a ping goes out and the next tick is posted. If no message arrives
     * before t=40s, that tick finds false and reconnects.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Send heartbeat message (e.g., ping) to server
            L.i(TAG, "isReceivePong: " + pongReceived.get());
            if (pongReceived.get()) {
                pongReceived.set(false);
                if (socketClient != null)
                    socketClient.sendPing("{\"type\":0,\"body\":{\"data\":\"ping\"}}");
                scheduleHeartbeat();
            } else {
                // No tick is posted on this path; the next heartbeat is started by onConnected
                // once the new connection opens.
                disconnect();
                connect(serverUrl);
            }
        }
    };

    public void setListener(WsListener listener) {
        this.listener = listener;
    }

    public interface WsListener {
        void onMessageReceived(WebSocket webSocket, String text);

        void onClosed(int code, String reason);

        void onConnected(String text);
    }
}
