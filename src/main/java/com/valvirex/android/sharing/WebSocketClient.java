/*
 * Keeps one websocket connection alive and reconnects it, turning library callbacks into numbered
 * messages on the shared threaded handler so that state changes run in order on that handler's
 * thread. Callbacks post 5 on connect, 3 on disconnect or error and 6 with each non-empty text;
 * the handler's owner then calls start or scheduleReconnect, or passes the text on. start begins a
 * ping cycle (message 1 leads to sendPing), and each ping arms a pong check (message 2 leads to
 * checkPongTimeout) that posts 3 if no timely pong came. scheduleReconnect posts 4, which leads
 * back to reconnect and connect, unless disconnect marked the close as intentional.
 */
package com.valvirex.android.sharing;

import android.log.L;
import android.os.Message;
import android.utils.ThreadedHandler;
import android.utils.WebSocketConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import ws.SocketHandler;
import ws.WebSocketConnection;
import ws.WebSocketListener;

public class WebSocketClient implements WebSocketListener, SocketHandler {

    private static final String TAG = "d";

    private static final int PING_INTERVAL_MS = 30 * 1000;
    /**
     * 25000 ms: a pong counts only if it arrives within five sixths of the 30 s ping interval, so
     * the timeout check fires before the next ping is sent.
     */
    private static final int PONG_TIMEOUT_MS = (PING_INTERVAL_MS * 5) / 6;

    private WebSocketConnection webSocket;
    private URI uri;
    private ThreadedHandler handler;

    private AtomicBoolean connected = new AtomicBoolean(false);
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Starts true so reconnect does nothing until connect has been called; disconnect sets it
     * again so the following close event is not retried.
     */
    private AtomicBoolean intentionallyClosed = new AtomicBoolean(true);

    /**
     * Set by each sendPing and cleared by a timely onPong; checkPongTimeout treats a still-set
     * flag as a lost connection.
     */
    private boolean awaitingPong = true;

    private boolean firstAttempt = true;
    private boolean reconnectPending = false;
    /**
     * Cycles 1 to 4 in scheduleReconnect to pick the retry delay; start resets it to 0 so the next
     * failure begins at the shortest delay.
     */
    private int reconnectAttempt = 0;
    private long lastPingTime = 0;

    private int closeCode = -1;
    private String closeReason = "";

    /**
     * raw socket
     */
    private Socket socket = null;

    public WebSocketClient(ThreadedHandler handler){
        this.handler = handler;
        this.webSocket = new WebSocketConnection();
        // The connection reports connect, disconnect, error, pong and text events back through the
        // WebSocketListener methods below.
        webSocket.addListener(this);
    }

    public void release() {
        if (this.webSocket != null) {
            this.webSocket.disconnect();
            this.webSocket.removeListener(this);
        }
    }

    public boolean isConnected(){
        return connected.get();
    }

    public void reconnect(){
        if(this.uri != null && !intentionallyClosed.get()){
            // Reuses the last stored uri; connect ignores the call when the socket is already
            // connected or connecting to it.
            connect(uri);
        }
    }

    public void disconnect(){
        // Set before closing so the disconnect callback, routed to scheduleReconnect, is seen as
        // intentional and no retry is queued; pending retry messages (4) are dropped too.
        intentionallyClosed.set(true);
        handler.removeMessages(4);
        connected.set(false);
        connecting.set(false);

        if(webSocket != null){
            webSocket.disconnect();
        }
    }

    public boolean isIntentionallyClosed(){
        return intentionallyClosed.get();
    }

    public void start(){
        reconnectAttempt = 0;
        handler.removeMessages(4);
        // Runs once the socket reports it is open, so connected only becomes true after the
        // handshake; the first ping follows 10 s later.
        connected.set(true);
        connecting.set(false);

        firstAttempt = true;
        reconnectPending = false;

        // schedule pings
        Message msg = Message.obtain();
        msg.what = 1;
        handler.removeMessages(1);
        handler.sendMessageDelayed(msg, 10 * 1000);
    }

    public boolean connect(URI uri){

        boolean isChanged = uri != null && !uri.equals(this.uri);
        // A request goes ahead when the uri differs from the stored one or when the client is
        // neither connected nor connecting; a second call with the same uri while connecting
        // returns false.
        boolean isActive = !isConnected() && !connecting.get();

        // Cleared even when the request is then ignored, so a later close will be retried.
        intentionallyClosed.set(false);



        if (uri != null && !uri.equals(this.uri)) {
            this.uri = uri;
        }

        // Returning false tells the caller that no new connection follows, so no connected message
        // (5) will arrive for this request.
        if (uri == null || (!isActive && !isChanged)) {
            L.i(TAG, "ignore this connect request , isAnnotationWsActive:" + connected.get() + ", isConnecting:" + connecting.get()+ ", uri : " + uri);
            return false;
        }

        connecting.set(true);

        webSocket.connect(this, uri, null, WebSocketConfig.getInstance().getOptions());

        L.i(TAG, "trying to connect to websocket:" + uri);
        return true;
    }

    /**
     * 发送Ping消息
     */
    public void sendPing(){
        // Pings only while connected; a skipped ping schedules neither the next ping nor a pong
        // check, so the cycle ends until start runs again.
        if(connected.get()){

            // start pong timeout
            lastPingTime = System.currentTimeMillis();
            L.i(TAG, "sendPing, pingTime:" + lastPingTime);
            awaitingPong = true;
            webSocket.sendPing();

            // Keeps a single pong check pending, 25 s after this ping.
            handler.removeMessages(2);
            Message pongTimeout = Message.obtain();
            pongTimeout.what = 2;
            handler.sendMessageDelayed(pongTimeout, PONG_TIMEOUT_MS);

            // schedule next ping in PING_INTERVAL
            Message msg = Message.obtain();
            msg.what = 1;
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, PING_INTERVAL_MS);

        }
    }


    public void checkPongTimeout(){
        L.i(TAG, "checkPong, isTimeout:" + awaitingPong + ",isAnnotationWsActive:" + connected.get());
        // A still-set awaitingPong means no pong within 25 s; posting 3 leads to
        // scheduleReconnect, which treats the link as dropped because connected is still true.
        if(awaitingPong && connected.get() && handler != null) {
            closeCode = -2;
            closeReason = "nemo keep-alive timeout.";
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = "websocket keep-alive timeout";
            handler.sendMessage(msg);
        }
    }

    /**
     * 断开后重连
     */
    public void scheduleReconnect(){
        // A close after disconnect only clears state, a close while connected or connecting
        // schedules a retry, and a close while already down is ignored, so a disconnect followed
        // by an error queues one retry.
        if(intentionallyClosed.get()){
            L.i(TAG, "disconnect succeed");
            handler.removeMessages(4);
            connected.set(false);
            connecting.set(false);
        }else if(isConnected() || connecting.get()){

            L.i(TAG, "WEB_SOCKET_DISCONNECTED received!");
            connected.set(false);
            connecting.set(false);
            // Counts 1, 2, 3, 4 and then wraps: from 4, 4 % 4 + 1 = 1. The matching delays are 2
            // s, 5 s, 10 s and 20 s.
            reconnectAttempt = (reconnectAttempt % 4) + 1;
            long attemptDelayMs = getRetryDelay(reconnectAttempt);
            L.i(TAG, "delay " + attemptDelayMs + "s to retry connect websocket");
            //retry for disconnect unless close intentionally
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, attemptDelayMs);
        }else {
            L.i(TAG, "DISCONNECTED is received when I am in DISCONNECTED");
        }
    }

    public void sendText(String text){
        L.i(TAG, "sendText " + text + ",url:" + webSocket);
        // A newline is appended to every outgoing text.
        webSocket.sendText(text + "\n");
    }

    @Override
    public void onTextFrame(int code, String reason) {

    }

    @Override
    public void onBinaryFrame(int code, byte[] reason) {

    }

    @Override
    public void onSocketCreated(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void writeData(byte[] data) {
        // send it for binary message
        if(socket != null){
            try {
                // Writes to the raw socket captured in onSocketCreated; nothing is written before
                // that callback or after closeSocket, and write errors are only logged.
                OutputStream out = socket.getOutputStream();
                out.write(data);
                out.flush();

            } catch (IOException e) {
                L.e(TAG, "write message failed!", e);
            }
        }
    }

    @Override
    public void closeSocket() {
        if(socket != null){
            try {
                socket.close();
            }catch(IOException e){

            }
            // Cleared even if close failed, so writeData stops using this socket.
            socket = null;
        }
    }

    @Override
    public void onConnected(InetAddress socketAddress) {

        Message msg = Message.obtain();
        msg.what = 5;
        // Handled on the handler thread, where start marks the client connected.
        handler.sendMessage(msg);
    }

    @Override
    public void onDisconnect(int reason, String message) {
        L.i(TAG, "onDisconnect, code : " + reason + ", reason : " + message);
        Message msg = Message.obtain();
        msg.what = 3;
        // Disconnect and error both post 3, so either leads to scheduleReconnect.
        handler.sendMessage(msg);
    }

    @Override
    public void onError(int reason, String message) {
        L.i(TAG, "onError, code : " + reason + ", message : " + message);
        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    @Override
    public void onPong() {
        long pongTime = System.currentTimeMillis();
        L.i(TAG, "onPong, pongTime:" + pongTime);
        // A pong more than 25 s after the last ping, say at 26 s, leaves awaitingPong set, so the
        // pending check still reports a timeout.
        if(pongTime - lastPingTime <= PONG_TIMEOUT_MS){
            awaitingPong = false;
            L.i(TAG, "received Pong!");
        }
    }

    @Override
    public void onTextMessage(String text) {
        // Null and empty texts are dropped here and never reach the handler.
        if(text != null && !text.isEmpty()){
            L.i(TAG, "recv text " + text+",clien:"+webSocket);
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = text;
            handler.sendMessage(msg);
        }
    }

    /**
     * 重连时间间隔
     */
    private long getRetryDelay(int attempt) {
        // Delay in seconds per attempt: 1 gives 2, 2 gives 5, 4 gives 20 and any other value, 3 in
        // the cycle, gives 10; the result is converted to milliseconds.
        long result = 10;
        if (attempt == 1) {
            result = 2;
        } else if (attempt == 2) {
            result = 5;
        } else if (attempt == 4) {
            result = 20;
        }
        return result * 1000;
    }

}
