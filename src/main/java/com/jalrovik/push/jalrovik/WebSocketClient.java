/*
 * Wraps one OkHttpClient that opens WebSockets and makes asynchronous GET requests, and every
 * listener and callback here only logs what it receives. The client's socket factory stores the
 * latest socket made by its no-argument overload in the socket field. The WebSocket open callback
 * reads that field to log the local address. connect and requestAsync reuse the same client, so
 * both share its timeouts and factory.
 */
package com.jalrovik.push.jalrovik;

import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import okio.ByteString;

public class WebSocketClient {

    private static final String TAG = "c";

    private OkHttpClient client;
    private Socket socket;

    /**
     * Write and read timeouts are 5 seconds and the connect timeout is 10. Building the client
     * once lets every call share its connection pool and dispatcher.
     */
    public WebSocketClient() {
        client = new OkHttpClient.Builder()
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .socketFactory(new RecordingSocketFactory())
                .build();
    }

    // Keeps the last unconnected socket so its local address can be logged on open
    class RecordingSocketFactory extends SocketFactory {
        /**
         * Only this overload records its socket. Each call overwrites the shared field, so with
         * several connections in flight the field holds whichever socket was created last.
         */
        @Override
        public Socket createSocket() {
            socket = new Socket();
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return new Socket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return new Socket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return new Socket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return new Socket(address, port, localAddress, localPort);
        }
    }


    public void connect(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // newWebSocket returns at once while the handshake runs in the background. The returned
        // WebSocket is not kept, so nothing here can later send on it or close it.
        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // socket stays null until the factory's no-argument overload has run, and by now
                // it may hold a socket from a later connection than this one.
                if (socket != null) {
                    Log.i(TAG, "websocket.onOpen : " + socket.getLocalAddress().getHostAddress());
                }
                Log.i(TAG, "websocket.onOpen, response : " + response);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Log.i(TAG, "websocket.onMessage, text : " + text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                Log.i(TAG, "websocket.onMessage, bytes : " + bytes.toString());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                Log.i(TAG, "websocket.onClosing, code : " + code + ", reason : " + reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Log.i(TAG, "websocket.onClosed, code : " + code + ", reason : " + reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                // response is null when the failure happened before any HTTP response arrived, and
                // string concatenation then logs it as "null".
                Log.i(TAG, "websocket.onFailure, " + response, t);
            }
        });

    }

    public void requestAsync(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns immediately, and the callbacks run on OkHttp's dispatcher thread rather
        // than the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i(TAG, "asyncGet.onFailure, message : " + e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                Log.i(TAG, "asyncGet.onResponse, response : " + response);
            }
        });
    }

}
