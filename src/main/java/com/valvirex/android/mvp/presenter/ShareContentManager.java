/*
 * Keeps one process-wide annotation session. It records who opened annotation and the call index,
 * passes start and stop requests to the IServiceAidl it is given, and drives a WebSocketClient
 * whose work runs on a background ThreadedHandler. Outgoing messages are queued as
 * MSG_SEND_WS_MESSAGE, so socket writes from the send methods happen on that handler thread. Text
 * arriving as MSG_HANDLE_WS_TEXT is routed by its type field to the AnnotationWsListener that the
 * latest connectAnnotationWs call registered. Two handle methods turn Bundle state updates into
 * DualStreamListener and AnnotationListener callbacks.
 */
package com.valvirex.android.mvp.presenter;

import android.graphics.Bitmap;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.utils.ThreadedHandler;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.recordingscreen.ShareImageManager;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.sharing.WebSocketClient;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.AnnotationState;
import com.valvirex.shared.call.RemoteUri;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.sharing.message.BaseMessage;
import vulture.sharing.message.ClearAllLineMessage;
import vulture.sharing.message.ReceiptMessage;
import vulture.sharing.message.WhiteBoardOpMessage;

/**
 * 共享内容管理
 */

public class ShareContentManager {
    /**
     * Values stored in whoOpenAnnotation; 0 means nobody has opened annotation.
     */
    public static final int WHO_SELF = 1;
    public static final int WHO_PEER = 2;
    public static final int WHO_SHARER = 3;

    private static final String TAG = "ShareContentManager";

    private static final String HANDLER_THREAD_NAME = "share content handler thread";

    //接收的消息集合
    private List<String> pendingMessages;

    /**
     * Holder idiom: the JVM initializes INSTANCE on the first getInstance call, so the constructor
     * and its database read run lazily and once.
     */
    private static class SingletonHolder {
        private static final ShareContentManager INSTANCE = new ShareContentManager();
    }

    public static ShareContentManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Starts true, is cleared by connectAnnotationWs and set again by disconnectAnnotationWs;
     * while it is true, handleWsText drops incoming text. It is atomic because the handler thread
     * reads it.
     */
    private AtomicBoolean wsStopped;
    private AnnotationWsListener listener;
    /**
     * -1 means no annotation is running; stopAnnotation calls the service only when the value
     * differs from -1, then sets it back.
     */
    private int callIndex;
    /**
     * Holds the URL without the uid suffix, so isSameWsUrl compares against the form callers pass
     * in.
     */
    private String wsUrl;
    private int whoOpenAnnotation;

    private ThreadedHandler handler;
    private WebSocketClient annotationWsClient;
    private String uid;

    private ShareContentManager() {
        wsStopped = new AtomicBoolean(true);
        callIndex = -1;
        whoOpenAnnotation = 0;
        // The same handler is handed to the client, so client events and queued sends are handled
        // one at a time on this background-priority thread.
        handler = ThreadedHandler.create(HANDLER_THREAD_NAME,Process.THREAD_PRIORITY_BACKGROUND,new AnnotationMessageHandler());
        annotationWsClient = new WebSocketClient(handler);
        DatabaseAccessor accessor = new DatabaseAccessor();
        LoginResponse loginResponse = accessor.getLoginResponse();
        // Falls back to UrlManager's user id when no login response is stored; otherwise the
        // profile id is used.
        String userId = String.valueOf(loginResponse == null ? UrlManager.getUserId() : loginResponse.getUserProfile().getId());
        uid = RemoteUri.generateUri(userId, DeviceType.SOFT);
        // A stored login response replaces the generated URI with its call URI, so generateUri's
        // result is kept only when none is stored.
        uid = loginResponse != null ? loginResponse.getCallUri() : uid;
        pendingMessages = new ArrayList<>();
    }

    public int getWhoOpenAnnotation(){
        return this.whoOpenAnnotation;
    }

    public void resetWhoOpenAnnotation(){
        L.i(TAG, "resetWhoOpenAnnotation");
        whoOpenAnnotation = 0;
    }

    public void setWhoOpenAnnotation(int who){
        L.i(TAG, "setWhoOpenAnnotation : " + who);
        whoOpenAnnotation = who;
    }

    public boolean isSelfOpenAnnotation(){
        return whoOpenAnnotation == WHO_SELF;
    }

    public boolean isPeerOpenAnnotation(){
        if(whoOpenAnnotation == WHO_PEER) {
            return true;
        }
        return false;
    }

    public boolean isSharerOpenAnnotation(){
        if(whoOpenAnnotation == WHO_SHARER){
            return true;
        }
        return false;
    }

    /**
     * Any nonzero value counts, including values other than the three WHO_ constants.
     */
    public boolean isAnyoneOpenAnnotation(){
        return whoOpenAnnotation != 0;
    }

    public String getWsUrl(){
        return wsUrl;
    }

    /**
     * The call index and opener are recorded before the remote call, so they stay set even if
     * startAnnotation throws RemoteException, which is only printed.
     */
    public void startAnnotation(int who, IServiceAidl callback, int callIndex){
        L.i(TAG, "startAnnotation, callIndex:" + callIndex+ ",who:" + who, new Exception());
        this.callIndex = callIndex;
        this.whoOpenAnnotation = who;
        try {
            callback.startAnnotation(callIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * After the call, or after a RemoteException, callIndex returns to -1, so a second call
     * without a new start does nothing.
     */
    public void stopAnnotation(IServiceAidl callback){
        L.i(TAG, "stopAnnotation", new Exception());
        if (callIndex != -1) {
            try {
                callback.stopAnnotation(callIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            callIndex = -1;
        }
    }

    /**
     * The opener is reset first, then the service is told to stop, and the socket is closed only
     * if it is currently connected.
     */
    public void stopAnnotationAndDisconnectWs(IServiceAidl callback){
        L.i(TAG, "stopAnnotationAndDisconnectWs");
        resetWhoOpenAnnotation();
        stopAnnotation(callback);
        if (isAnnotationWsActive()) {
            disconnectAnnotationWs();
        }
    }

    /**
     * The flag and URL change at once on the caller's thread, so text already queued is dropped;
     * the socket itself is closed later on the handler thread.
     */
    public void disconnectAnnotationWs(){
        L.i(TAG, "disconnectAnnotationWs");
        wsStopped.set(true);
        // Clearing the URL makes a later connect to the previous URL open a new socket instead of
        // reusing the old one.
        wsUrl = "";
        Message msg = new Message();
        msg.what = AnnotationMessageHandler.MSG_DISCONNECT_WS;
        handler.sendMessage(msg);
    }

    public boolean isAnnotationWsActive() {
        L.i(TAG, "isAnnotationWsActive:" + annotationWsClient.isConnected());
        return annotationWsClient.isConnected();
    }

    public boolean isSameWsUrl(String url){
        L.i(TAG, "isSameWsUrl, param url:" + url+ ", wsUrl:" + wsUrl);
        return StringUtils.equalsSafe(url, wsUrl);
    }

    /**
     * The listener is replaced on every call, even when no new connection is made. The url must
     * already contain a query string, because "&uid=" is appended to it directly.
     */
    public void connectAnnotationWs(String url, AnnotationWsListener callback){
        L.i(TAG, "connectAnnotationWs url:" + url);
        listener = callback;
        if(isAnnotationWsActive() && isSameWsUrl(url)){
            // Reuses the open socket by calling the client's connected hook with a null address;
            // wsUrl and wsStopped are left unchanged.
            annotationWsClient.onConnected((InetAddress)null);
        }
        else{
            wsUrl = url;
            wsStopped.set(false);
            StringBuilder sb = new StringBuilder();
            sb.append(url).append("&uid=").append(uid);
            L.i(TAG, "connectAnnotationWs final url:" + sb.toString());
            annotationWsClient.connect(URI.create(sb.toString()));
        }
    }

    /**
     * Type 9 is also the incoming type that makes handleWsText call onSharerStarted; the JSON is
     * built on the caller's thread.
     */
    public void sendAnnotationStartMessage(){
        BaseMessage message = new BaseMessage(9);
        Message message1 = new Message();
        message1.what = AnnotationMessageHandler.MSG_SEND_WS_MESSAGE;
        message1.obj = JsonHelper.toJson(message);
        handler.sendMessage(message1);
    }

    /**
     * Type 10 mirrors the incoming type that makes handleWsText call onSharerStopped.
     */
    public void sendAnnotationStopMessage(){
        BaseMessage message = new BaseMessage(10);
        Message message1 = new Message();
        message1.what = AnnotationMessageHandler.MSG_SEND_WS_MESSAGE;
        message1.obj = JsonHelper.toJson(message);
        handler.sendMessage(message1);
    }

    public void sendReceiptMessage(String cid){
        ReceiptMessage rm = new ReceiptMessage(cid);
        Message msg = new Message();
        msg.what = AnnotationMessageHandler.MSG_SEND_WS_MESSAGE;
        msg.obj = JsonHelper.toJson(rm);
        handler.sendMessage(msg);
    }

    /**
     * cm must already be serialized text; it is sent as is, whereas the other send methods
     * serialize with JsonHelper.
     */
    public void sendAnnotationMessage(String cm){
        L.i(TAG, "sendAnnotationMessage:" + cm);
        Message msg = new Message();
        msg.what = AnnotationMessageHandler.MSG_SEND_WS_MESSAGE;
        msg.obj = cm;
        handler.sendMessage(msg);
    }

    public void sendClearAllLineMessage(){
        ClearAllLineMessage cm = new ClearAllLineMessage();
        String msgStr = JsonHelper.toJson(cm);
        Message msg = new Message();
        msg.what = AnnotationMessageHandler.MSG_SEND_WS_MESSAGE;
        msg.obj = msgStr;
        handler.sendMessage(msg);
    }

    public void saveScreenshot(String callId, Bitmap bitmap){
        ShareImageManager.getInstance().pushBitmap(callId, bitmap);
    }

    class AnnotationMessageHandler implements Handler.Callback{
        private static final int MSG_START_WS = 0x01;
        private static final int MSG_STOP_WS = 0x02;
        private static final int MSG_STOP_ANNOTATION = 0x03;
        private static final int MSG_CLOSE_WS = 0x04;
        private static final int MSG_START_ANNOTATION = 0x05;
        private static final int MSG_HANDLE_WS_TEXT = 0x06;
        private static final int MSG_DISCONNECT_WS = 0x07;
        private static final int MSG_SEND_WS_MESSAGE = 0x65;

        @Override
        public boolean handleMessage(Message msg) {
            L.i(TAG, "handleMessage, msg.what : " + msg.what + ", whoOpenAnnotation : " + whoOpenAnnotation);
            // Follow the case bodies, not the code names: MSG_START_WS sends a ping, MSG_STOP_WS
            // checks for a pong timeout, MSG_STOP_ANNOTATION handles a lost socket, MSG_CLOSE_WS
            // reconnects and MSG_START_ANNOTATION handles a new connection.
            switch (msg.what){
                case MSG_START_WS:
                    sendPing();
                    break;
                case MSG_STOP_WS:
                    checkPongTimeout();
                    break;
                case MSG_STOP_ANNOTATION:
                    handleWsDisconnected(msg);
                    break;
                case MSG_CLOSE_WS:
                    reconnect();
                    break;
                case MSG_START_ANNOTATION:
                    handleWsConnected();
                    break;
                case MSG_SEND_WS_MESSAGE:
                    sendWsMessage(msg);
                    break;
                case MSG_HANDLE_WS_TEXT:
                    handleWsText(msg);
                    break;
                case MSG_DISCONNECT_WS:
                    disconnectWs();
                    break;
                default:
                    L.i(TAG, "not handle this msg:" + msg.what);
            }
            return false;
        }

        private void sendWsMessage(Message msg) {
            String cm = (String) msg.obj;
            annotationWsClient.sendText(cm);
        }

        private void sendPing() {
            annotationWsClient.sendPing();
        }

        private void checkPongTimeout() {
            annotationWsClient.checkPongTimeout();
        }

        /**
         * A reconnect is scheduled before the listener learns of the loss; msg itself is not read.
         */
        private void handleWsDisconnected(Message msg) {
            annotationWsClient.scheduleReconnect();
            if (listener != null) {
                listener.onWsDisconnected();
            }
        }

        /**
         * Skipped when the socket is not connected, so a repeated MSG_DISCONNECT_WS has no effect.
         */
        private void disconnectWs(){
            if(annotationWsClient.isConnected()){
                annotationWsClient.disconnect();
            }
        }

        private void reconnect(){
            annotationWsClient.reconnect();
        }

        /**
         * The client is started before onWsConnected, so the listener always sees a started
         * client.
         */
        private void handleWsConnected() {
            annotationWsClient.start();
            if (listener != null) {
                ShareContentManager.this.listener.onWsConnected();
            }
        }

        /**
         * The text is parsed twice: first as BaseMessage to read its type, then as the concrete
         * class for that type. Text after disconnectAnnotationWs, a null payload, or JSON that
         * JsonHelper turns into null is logged and dropped.
         */
        private void handleWsText(Message msg){
            if (wsStopped.get()) {
                L.i(TAG, "handleWsText: is annotation stop equal true.");
                return;
            }
            if (msg.obj == null) {
                L.i(TAG, "handleWsText: msg obj is null.");
                return;
            }

            String text = (String) msg.obj;
            BaseMessage bm = JsonHelper.fromJson(text,
                    BaseMessage.class);
            if (bm == null) {
                L.i(TAG, "handleWsText: bm is null.");
                return;
            }

            switch (bm.getType()) {
                case 0:
                    WhiteBoardOpMessage opMessage = JsonHelper.fromJson(text, WhiteBoardOpMessage.class);
                    // Only a whiteboard op that carries a URL is forwarded, and only its prop
                    // value reaches the listener.
                    if (opMessage.getUrl() != null ) {
                        if (listener != null) {
                            ShareContentManager.this.listener.onWhiteboardPropReceived(opMessage.getProp());
                        }
                    }
                    break;

                case 1:
                    handleAnnotationList(text);

                    break;
                case 2:
                    handleTextMessage(text);
                    break;
                case 12:
                    handleReceipt(text);

                    break;
                case 9:
                    handleSharerStarted();
                    break;
                case 10:
                    handleSharerStopped();
                    break;
                default:
                    L.i(TAG, "not handle this msg:" + bm);
            }
        }

        /**
         * With a listener set, the texts gathered so far are delivered as one batch, and a fresh
         * list takes the delivered one's place, so the listener may keep its reference. Without a
         * listener, texts pile up until one arrives while a listener is set. Example: two texts
         * arrive with no listener, then a third arrives with one, giving a single batch of three.
         */
        private void handleAnnotationList(String msgText){
            pendingMessages.add(msgText);
            if (pendingMessages.size() > 0 && listener != null) {
                ShareContentManager.this.listener.onBatchMessagesReceived(pendingMessages);
                pendingMessages = new ArrayList<>();
            }
        }

        private void handleTextMessage(String text){
            if (listener != null) {
                ShareContentManager.this.listener.onClearLineReceived(text);
            }
        }

        /**
         * The receipt is parsed only when a listener will receive its cid.
         */
        private void handleReceipt(String msgText){
            if (listener != null) {
                ReceiptMessage rm = JsonHelper.fromJson(msgText, ReceiptMessage.class);
                ShareContentManager.this.listener.onLineReceiptReceived(rm.getCid());
            }
        }

        private void handleSharerStarted() {
            if (listener != null) {
                ShareContentManager.this.listener.onSharerStarted();
            }
        }

        private void handleSharerStopped() {
            if (listener != null) {
                ShareContentManager.this.listener.onSharerStopped();
            }
        }
    }

    /**
     * Unlike the queued send methods, this writes to the client on the caller's thread.
     */
    public void sendOpenAnnotationNotification(){
        L.i(TAG, "sendOpenAnnotationNotification");
        WhiteBoardOpMessage message = new WhiteBoardOpMessage("wb/0", 1, "1280x720");
        annotationWsClient.sendText(message.toJson());
    }

    public interface AnnotationWsListener{
        void onWhiteboardPropReceived(String cid);
        void onLineReceiptReceived(String cm);
        void onClearLineReceived(String earseMsg);
        void onSharerStarted();
        void onSharerStopped();
        void onBatchMessagesReceived(List<String> pendingMessages);
        void onWsConnected();
        void onWsDisconnected();
    }

    public interface DualStreamListener {
        void onRemoteStreamStopped();
        void onRemoteStreamStarted();
        void onLocalStreamStarted();
        void onLocalStreamStopped();
    }

    public interface AnnotationListener {
        void onAnnotationStopped(boolean isHangupCall, String reason, String globalReason, String annotationReason);
        void onAnnotationOffering();
        void onAnnotationSending(int callIndex, String callId);
        void onAnnotationIdle(String callId);
        void onPeerAnnotationSending(int callIndex, String callId);
        void onSharerAnnotationSending(int callIndex, String callId);
    }

    /**
     * The call index, mode and reason are read only for logging. Type 0 gives remote-stream
     * callbacks and type 3 local-stream callbacks; within each, state 0 calls the stopped callback
     * and state 2 the started one. Any other type or state, or a null listener, gives no callback.
     */
    public void handleDualStreamStateChanged(Bundle intent, DualStreamListener listener) {
        int callIndex = intent.getInt("callIndex");
        int state = intent.getInt("dualStreamState");
        int mode = intent.getInt("dualStreamMode");
        int type = intent.getInt("dualStreamType");

        String reason = intent.getString("dualStreamReason");
        L.i(TAG, "handleDualStreamStateChanged, callIndex = "
                + callIndex
                + "  state = " + state
                + "  mode = " + mode
                + "   type : " + type
                + "  reason = " + reason);
        if (listener != null) {
            if (type == 0) {
                /**
                 * rxsharer stop
                 */
                if (state == 0) {
                    listener.onRemoteStreamStopped();
                }
                /**
                 * rxsharer started
                 */
                if (state == 2) {
                    listener.onRemoteStreamStarted();
                }
            }

            if (type == 3) {
                if (0 == state) {
                    listener.onLocalStreamStopped();
                }

                if (2 == state) {
                    listener.onLocalStreamStarted();
                }
            }
        }
    }

    /**
     * The boolean under "isStart" is held as isHangupCall. In the idle state, true calls
     * onAnnotationIdle and false calls onAnnotationStopped, which therefore always receives false.
     * In the sending state, whoOpenAnnotation holds a single value, so at most one of the three
     * sending callbacks fires, and none when it is 0.
     */
    public void handleAnnotationStateChanged(Bundle intent, AnnotationListener listener) {
        int callIndex = intent.getInt("callIndex");
        // A missing state becomes null, which matches none of the branches below.
        AnnotationState state = (AnnotationState) intent.getParcelable("state");
        String callId = intent.getString("url");
        boolean isHangupCall = intent.getBoolean("isStart");
        String reason = intent.getString("reason");

        String globalReason = intent.getString("globalReason");
        String annotationReason = intent.getString("annotationReason");

        L.i(TAG, "handleAnnotationStateChanged, callIndex:" + callIndex
                + ", state:" + state
                + ", url:" + callId
                + ", isStart:" + isHangupCall
                + ", reason:" + reason
                + ", globalReason:" + globalReason
                + ", annotationReason : " + annotationReason);
        if (null != listener) {
            if (state == AnnotationState.ANNOTATION_STATE_IDLE) {
                if (isHangupCall) {
                    listener.onAnnotationIdle(callId);
                }else{
                    listener.onAnnotationStopped(isHangupCall, reason,globalReason,annotationReason);
                }
            }
            if (state == AnnotationState.ANNOTATION_STATE_OFFERING) {
                listener.onAnnotationOffering();
            }

            if (state == AnnotationState.ANNOTATION_STATE_SENDING) {
                if (isPeerOpenAnnotation()) {
                    listener.onPeerAnnotationSending(callIndex, callId);
                }
                if (isSelfOpenAnnotation()) {
                    listener.onAnnotationSending(callIndex, callId);
                }
                if (isSharerOpenAnnotation()) {
                    listener.onSharerAnnotationSending(callIndex, callId);
                }
            }
        }
    }

}
