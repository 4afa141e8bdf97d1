/*
 * Drives a shared white board session over a websocket: all work runs as numbered messages on one
 * threaded handler, so fields change only on that thread, apart from the stopped flag. Share-state
 * data (3046) and enable requests (103) decide when to start; starting builds the socket uri and
 * connects, and once the socket is open the board is either opened or asked for its pages.
 * Incoming texts are parsed, page and line requests are sent back as needed, and results go to the
 * activity proxy module, with type 1 texts batched. Socket upkeep messages 1 to 6 come from the
 * websocket client and are routed back into it.
 */
package com.valvirex.android.sharing;

import android.content.Context;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.utils.ThreadedHandler;

import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.json.JsonHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.sharing.message.BaseMessage;
import vulture.sharing.message.GetLinesMessage;
import vulture.sharing.message.GetPagesMessage;
import vulture.sharing.message.PageListMessage;
import vulture.sharing.message.WhiteBoardOpMessage;
import vulture.sharing.types.ResourcecShareStartData;

public class WhiteBoardController {

    private static final String TAG = "b";
    private static final String HANDLER_THREAD_NAME = "white board handler thread";
    private static final String SCHEME_SEPARATOR = "://";
    private static final String SHARING_PATH = "/sharing/";

    private ThreadedHandler handler;

    /**
     * Type 1 texts waiting to be sent as one batch; replaced, not cleared, on each flush.
     */
    private ArrayList<String> pendingTexts;
    private WebSocketClient webSocketClient;

    /**
     * Set from the login response (4524) and appended as the uid value when building the socket
     * uri.
     */
    private String callUri;

    /**
     * Set by message 3048 and consumed at the next socket-ready point, which then opens the board
     * instead of requesting pages.
     */
    private boolean pendingOpen = false;
    private boolean whiteboardEnabled = false;

    /**
     * Last share-state data, kept even while the board is disabled so a later enable can start it;
     * cleared on disable and on call out.
     */
    private ResourcecShareStartData shareData = null;

    /**
     * text arriving while stopped is ignored
     */
    private AtomicBoolean stopped = new AtomicBoolean(true);

    private final ModuleContainer container;
    private Context context;

    public WhiteBoardController(Context context, ModuleContainer container){
        this.container = container;
        this.context = context;
        // Every message posted here, by this class or by the websocket client, is handled by
        // MessageHandler on the handler's thread.
        handler = ThreadedHandler.create(HANDLER_THREAD_NAME, 10, new MessageHandler());
        webSocketClient = new WebSocketClient(handler);
        pendingTexts = new ArrayList<>();
    }

    public void destroy() {
        L.i(TAG, "destroy");
        if (webSocketClient != null) {
            webSocketClient.disconnect();
        }
        if (handler != null) {
            // The handler is nulled after stopping, so the public methods below then only log and
            // drop their requests.
            handler.stop();
        }
        this.handler = null;
    }

    public void sendWhiteBoardMessage(String targetUri) {
        L.i(TAG, "sendWhiteBoardMessage : " + targetUri);
        Message msg = Message.obtain();
        // Posted as 101 so the text is sent from the handler thread, in order with socket state
        // changes.
        msg.what = 101;
        msg.obj = targetUri;
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            L.i(TAG, "destroy has been called, handler is null");
        }
    }

    public void enableWhiteBoard(boolean enabled){
        L.i(TAG, "enableWhiteBoard : " + enabled);
        Message msg = Message.obtain();
        msg.what = 103;
        msg.arg1 = enabled ? 1 : 0;
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            L.i(TAG, "destroy has been called, handler is null");
        }
    }

    public void stopWhiteBoard(){
        L.i(TAG, "stopWhiteBoard");
        // Takes effect at once from the caller's thread; later incoming texts are dropped, but the
        // socket is left open.
        stopped.set(true);
    }

    public void dispatchMessage(Message msg) {
        if(handler != null){
            // Container messages are handled by MessageHandler alongside the internal numbered
            // messages.
            handler.sendMessage(msg);
        } else {
            L.i(TAG, "destroy has been called, handler is null");
        }
    }

    private class MessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                L.i(TAG, String.format(Locale.US, "handleMessage, msg.what:%d", msg.what));
                switch (msg.what) {
                    case 1:
                        pingSocket();
                        break;
                    case 2:
                        checkPongTimeout();
                        break;
                    case 3:
                        scheduleReconnect(msg);
                        break;
                    case 4:
                        reconnectSocket();
                        break;
                    case 5:
                        onSocketConnected();
                        break;
                    case 6:
                        onTextArrival(msg);
                        break;
                    case 101:
                        sendTextToSocket(msg);
                        break;
                    case 3048:
                        // open the white board once the socket is ready
                        pendingOpen = true;
                        break;
                    case 3047:
                        onDisconnectOnCallOut();
                        break;
                    case 102:
                        flushPendingTexts();
                        break;
                    case 103:
                        onEnableWhiteboard(msg.arg1 == 1);
                        break;
                    case 4524:
                        updateCallUri(msg);
                        break;
                    case 3046:
                        onWhiteboardData(msg);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // An exception from any step is logged and swallowed, so the handler goes on with
                // later messages.
                L.w(TAG, "fail to handle message " + msg + " for " + e.getMessage());
            }
            // Per Handler.Callback, false reports the message as not consumed.
            return false;
        }

        /**
         * callUri is taken from the login response
         */
        private void updateCallUri(Message msg) {
            LoginResponse response = (LoginResponse) msg.obj;
            callUri = response.getCallUri();
            L.i(TAG, "my g is set to " + callUri);
        }

        private void onWhiteboardData(Message msg) {
            // The JSON and state string come from the message bundle; shareData is overwritten
            // even when the data is then rejected or ignored.
            String whiteboardData = msg.getData().getString("whiteboardData");
            String reason = msg.getData().getString("whiteboardReason");
            shareData = JsonHelper.fromJson(whiteboardData,
                    ResourcecShareStartData.class);

            // Any reason other than STATE:200, in any letter case, is an error and disconnects; a
            // missing reason counts as success.
            if (reason != null && !reason.equalsIgnoreCase("STATE:200")) {
                onWhiteboardError(reason);
            } else if (shareData != null && shareData.getAction() != null) {
                // A start while disabled is only stored; onEnableWhiteboard starts it later.
                if (shareData.getAction().equals("start") && whiteboardEnabled) {
                    startWhiteboard(shareData);
                } else if (shareData.getAction().equals("stop")) {
                    onWhiteboardStop(shareData);
                }
            }
        }

        private void startWhiteboard(ResourcecShareStartData shareData) {

            if (shareData.getUrl() != null && !shareData.getUrl().isEmpty()) {
                // Incoming texts are accepted again from here on.
                stopped.set(false);
                StringBuilder url = new StringBuilder();
                url.append(shareData.getUrl()).append("&uid=").append(callUri);
                try {
                    L.i("onWhiteboardStateChanged ws url "+ url.toString());
                    String whiteBoardUrl = url.toString();
                    if (whiteBoardUrl.contains(SCHEME_SEPARATOR) && whiteBoardUrl.contains(SHARING_PATH)
                            && !TextUtils.isEmpty(UserConfigPreferences.getInstance().getWhiteBoardUrl())) {

                        String sub = "";
                        String target = "";
                        int start = whiteBoardUrl.indexOf(SCHEME_SEPARATOR) + SCHEME_SEPARATOR.length();
                        int end = whiteBoardUrl.indexOf(SHARING_PATH);
                        sub = whiteBoardUrl.substring(start, end);
                        target = UserConfigPreferences.getInstance().getWhiteBoardUrl();
                        whiteBoardUrl = whiteBoardUrl.replace(sub, target);
                        L.i("rebuild white board url : " + whiteBoardUrl);

                    }
                    URI uri = new URI(whiteBoardUrl);

                    // False means the client is already connected or connecting to this uri, so no
                    // connected message follows; the open or page request is then sent straight
                    // away instead of in onSocketConnected.
                    if (!webSocketClient.connect(uri)) {
                        // already connected
                        if (pendingOpen) {
                            // open white board when open handler is ready
                            L.i("open white board");
                            pendingOpen = false;
                            openWhiteBoard();
                        } else {
                            requestPages();
                        }
                    }
                }catch (URISyntaxException e){
                    L.w("fail to constuct uri for "+url.toString());
                }
                // Sent whenever the share url is non-empty, even if the uri could not be built.
                Message msg = Message.obtain();
                msg.what = 15002;
                container.sendMessage(ModuleTag.SHARING_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

        }

        private void onWhiteboardStop(ResourcecShareStartData shareData) {
            L.i("onWhiteBoardStop");
            // disconnect marks the close as intentional, so no reconnect is scheduled.
            webSocketClient.disconnect();
            Message msg = Message.obtain();
            msg.what = 15003;
            container.sendMessage(ModuleTag.SHARING_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
        }

        private void onWhiteboardError(String reason) {
            L.i("onWhiteBoardError");
            webSocketClient.disconnect();
            Message msg = Message.obtain();
            msg.what = 15004;
            msg.obj = reason;
            container.sendMessage(ModuleTag.SHARING_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
        }


        private void pingSocket() {
            webSocketClient.sendPing();
        }

        private void checkPongTimeout() {
            webSocketClient.checkPongTimeout();
        }

        private void scheduleReconnect(Message msg) {
            webSocketClient.scheduleReconnect();
        }

        private void reconnectSocket() {
            webSocketClient.reconnect();
        }

        private void onSocketConnected() {
            // Runs on message 5: start marks the socket connected and begins pings before anything
            // is sent.
            webSocketClient.start();
            if (pendingOpen) {
                // open white board when open handler is ready
                L.i(TAG, "open white board");
                pendingOpen = false;
                openWhiteBoard();
            } else {
                requestPages();
            }
        }

        private void sendTextToSocket(Message msg) {
            webSocketClient.sendText((String) msg.obj);
        }

        private void onTextArrival(Message msg) {
            // Set until a start arrives and again by stopWhiteBoard, so texts in that time are
            // dropped without parsing.
            if (stopped.get()) {
                // whiteboard not started
                return;
            }
            String text = (String) msg.obj;
            try {
                BaseMessage ap = JsonHelper.fromJson(text, BaseMessage.class);
                if (ap == null) {
                    return;
                }

                // Type 1 texts are batched rather than forwarded one by one; every other known
                // type is wrapped as 15001 for the UI.
                if (1 == ap.getType()) {
                    queueText(text);
                } else {
                    Message uiMsg = Message.obtain();
                    uiMsg.obj = text;
                    switch (ap.getType()) {
                        case 0:
                            WhiteBoardOpMessage wbom = JsonHelper.fromJson(text,
                                    WhiteBoardOpMessage.class);
                            // An op message carrying a url makes the client ask for all lines.
                            if (wbom.getUrl() != null) {
                                requestAllLines();
                            }
                            uiMsg.what = 15001;
                            break;

                        case 1:
                        case 2:
                            uiMsg.what = 15001;
                            break;

                        case 7:
                            uiMsg.what = 15001;
                            PageListMessage plm = JsonHelper
                                    .fromJson(text, PageListMessage.class);
                            // Lines are requested only when the page list is non-empty and c is a
                            // valid index into it; for 3 pages c must be 0, 1 or 2.
                            if (plm.getP() != null && !plm.getP().isEmpty() && plm.getC() >= 0
                                    && plm.getC() < plm.getP().size()) {
                                requestAllLines();
                            }
                            break;

                        default:
                            // Unknown types are logged and not forwarded.
                            uiMsg = null; // unknown message type
                            L.i(TAG, "handleTextArrival ingore" + text);
                            break;
                    }

                    if (uiMsg != null) {
                        // The same message goes to every module by broadcast and directly to the
                        // activity proxy.
                        container.broadcastMessage(ModuleTag.SHARING_MODULE, uiMsg);
                        container.sendMessage(ModuleTag.SHARING_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, uiMsg);
                    }
                }
            } catch (Exception e) {
                L.i(TAG, "fail to parse text " + e.getMessage());
                e.printStackTrace();
            }
        }

        private void queueText(String text) {
            // Each new text cancels the pending flush and posts a new one 200 ms later, so a
            // steady stream keeps delaying it; once the list exceeds 512 entries, on the 513th
            // text, it flushes at once.
            handler.removeMessages(102);
            pendingTexts.add(text);
            if (pendingTexts.size() > 512) {
                flushPendingTexts();
            } else {
                handler.sendEmptyMessageDelayed(102, 200L);
            }
        }

        private void flushPendingTexts() {
            Message msg = Message.obtain();
            msg.what = 15005;
            msg.obj = pendingTexts;
            container.sendMessage(ModuleTag.SHARING_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            // A new list replaces the one just handed over, so later texts are not added to a list
            // the receiver already holds.
            pendingTexts = new ArrayList<String>();
        }

        private void openWhiteBoard() {
            L.i(TAG, "openWhiteBoard() called");
            // Opens the board by sending an op message built from these fixed arguments.
            WhiteBoardOpMessage openCmd = new WhiteBoardOpMessage("wb/0", 1, "1280x720");
            webSocketClient.sendText(openCmd.toJson());
        }

        private void requestPages() {

            GetPagesMessage getPages = new GetPagesMessage();
            webSocketClient.sendText(JsonHelper.toJson(getPages));
        }

        private void requestAllLines() {
            L.i(TAG, "getAllLines() called");
            GetLinesMessage getLines = new GetLinesMessage();
            webSocketClient.sendText(JsonHelper.toJson(getLines));
        }

        private void onDisconnectOnCallOut() {
            L.i(TAG, "disconnect on call out");
            webSocketClient.disconnect();
            // Clearing both fields means a later enable cannot restart the old share; new share
            // data is needed first.
            whiteboardEnabled = false;
            shareData = null;
        }

        private void onEnableWhiteboard(boolean enabled) {
            L.i(TAG, "enableWhiteboard " + enabled + " whiteboard data is " + shareData);
            // Enabling starts a stored start action at once; disabling only drops the stored data
            // and leaves any open socket connected.
            whiteboardEnabled = enabled;
            if (whiteboardEnabled) {
                // start white board
                if (shareData != null && shareData.getAction() != null
                        && shareData.getAction().equals("start")) {
                    startWhiteboard(shareData);
                }
            } else {
                shareData = null;
            }
        }

    }

}
