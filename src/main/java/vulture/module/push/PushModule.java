/*
 * Keeps one web socket to the push server open and relays traffic between it and the other modules
 * in the container. Module requests arrive through onMessage on moduleHandler and
 * ModuleMessageProcessor, while WsClient callbacks become Messages on socketHandler and
 * SocketMessageProcessor; all Handlers here bind to the constructing thread's Looper. A start
 * request (4000) sets running and the server URI, and tryConnect then opens the socket. A close
 * while running with the network up queues reconnectRunnable with a growing delay. Two Timers add
 * a periodic ping and a per-ping pong deadline that report back as messages.
 */
package vulture.module.push;

import android.app.ActivityManager;
import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.proxy.SocketFiveModel;
import android.util.Log;

import com.valvirex.core.R;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.NetworkState;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.module.network.NetworkStateHelper;

import ws.WsClient;
import ws.WsClientListener;
import ws.WebSocketOptions;

public class PushModule implements Module, WsClientListener {

    private static final String LOG_TAG = "PushModule";

    private static final Logger logger = Logger.getLogger(PushModule.class.getName());
    private WsClient wsClient;

    /**
     * True from a start request until a stop (4002, 4009) or a kick-out close; tryConnect and the
     * retry block in the 1001 case do nothing while it is false.
     */
    private boolean running;
    /**
     * Last known network state, read from NetworkStateHelper on start and updated by each 2000
     * message; it gates tryConnect and retries together with running.
     */
    private boolean hasNetwork;
    private URI serverUri;
    private SocketFiveModel socketModel;

    private WeakReference<Context> contextRef;

    private ModuleContainer container;
    private Handler moduleHandler;
    private Handler socketHandler;

    /**
     * Handles requests that other modules send through onMessage; returning false lets
     * Handler.handleMessage run too, which the plain Handler built here leaves empty.
     */
    class ModuleMessageProcessor implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            logger.info("ModuleMSGProcessor.handleMessage, Msg what:" + msg.what);
            switch (msg.what) {
                // start push
                case 4000:
                    // The helper is queried twice, and a null state counts as no network.
                    hasNetwork = NetworkStateHelper.getNetworkState(contextRef.get(), null) != null && NetworkStateHelper.getNetworkState(contextRef.get(), null).isActive();
                    logger.info("handle START_PUSH message. hasNetwork : " + hasNetwork);
                    // running must be set before tryConnect, which refuses to connect while it is
                    // false.
                    running = true;
                    started  = true;
                    // msg.obj must be a URI; it replaces any value set by setServerUri.
                    URI uri = (URI) msg.obj;
                    Log.d("debug", "uri : " + uri + ", host : " + uri.getHost() + ", path : " + uri.getPath() + ", query : " + uri.getQuery());

                    serverUri = uri;
                    tryConnect();
                    break;
                // register on the web socket
                case 4003:
                    String versionInfo = msg.getData().getString("common.def.unique.key");
                    logger.info("pushmodule hanle BS_WS_REGISTER, versionInfos = " + versionInfo);
                    // The value under common.def.unique.key goes out as category 3 text; case 4008
                    // sends its key the same way.
                    wsClient.sendText(3, versionInfo);
                    break;
                case 4008:
                    String pcId = msg.getData().getString("common.def.unique.key");
                    logger.info("ack: " + pcId);
                    wsClient.sendText(3, pcId);
                    break;
                // stop push
                case 4002:
                    // Clearing running first means the close that follows schedules no retry, and
                    // removeCallbacks drops a retry already queued on handler.
                    running = false;
                    serverUri = null;
                    handler.removeCallbacks(reconnectRunnable);
                    disconnect();
                    break;
                case 4901:
                    // Sent as category 0 text; msg.obj must be a String or null.
                    String testMsg = (String) msg.obj;
                    wsClient.sendText(0, testMsg);
                    break;
                case 4009:
                    // Same steps as 4002, but it ends with onRemoteDisconnect, whose steps match
                    // disconnect apart from the log text.
                    running = false;
                    serverUri = null;
                    handler.removeCallbacks(reconnectRunnable);
                    onRemoteDisconnect();
                    break;
                // send a message over the web socket
                case 1005:
                    // A String goes out as a text frame and a byte[] as a binary frame, both with
                    // category 1; any other payload, or null, is not sent.
                    if(msg.obj != null && msg.obj instanceof String) {
                        String txtMsg = (String) msg.obj;
                        wsClient.sendText(1, txtMsg);
                    }
                    if(msg.obj != null && msg.obj instanceof byte[]) {
                        byte[] binMsg = (byte[]) msg.obj;
                        wsClient.sendBinary(1, binMsg);
                    }
                    break;
                case 3003:
                    storeCallState(msg);
                    break;
                // network state changed
                case 2000:
                    NetworkState state = (NetworkState)msg.obj;
                    // Going inactive clears hasNetwork before disconnect, so the resulting 1001
                    // schedules no retry; going active calls tryConnect, which still needs
                    // running.
                    if (state.isActive()) {
                        onNetworkActive();
                    } else {
                        onNetworkInactive();
                    }
                    break;
                // keep-alive timeout
                case 4005:
                    // Order matters: disconnect clears connected and connecting, and without that
                    // tryConnect would refuse to open a new socket.
                    disconnect();
                    tryConnect();
                    break;
                case 4006:
                    sendPing();
                    break;
                default:
            }
            return false;
        }
    }

    /**
     * Turns WsClient callbacks queued on socketHandler into state changes and routed messages;
     * 1000 and 1001 form a small state machine over connecting and connected, and 1008 carries
     * received payloads.
     */
    class SocketMessageProcessor implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            logger.info("SocketMSGProcessor.handleMessage, Msg what:" + msg.what);
            switch (msg.what) {
                // when socket is connected
                case 1000:
                    // A connect report is accepted only after tryConnect set connecting; otherwise
                    // the method returns early and leaves retryCount and any queued retry
                    // untouched.
                    if (!connecting) {
                        logger.severe("Push Module StateMachine error: receive CONNECTED, but I am not CONNECTING");
                        return false;
                    } else if (hasConnection()) {
                        logger.warning("Duplicated Socket Connected received");
                        sendToModule(ModuleTag.BUSINESS_MODULE, msg);
                        sendToModule(ModuleTag.CALL_MODULE, msg);
                    } else {
                        connected.set(true);
                        connecting = false;

                        sendToContainer(msg);
                        logger.info("WS CONNECTED received!");
                    }

                    // An accepted connect resets the backoff, so the next failure waits 1000 ms
                    // again.
                    retryCount = 0;
                    handler.removeCallbacks(reconnectRunnable);

                    break;

                // when socket is disconnected
                case 1001:
                    logger.info("WS DISCONNECTED received!");

                    // With neither flag set, as after disconnect has already cleared them, the
                    // close is broadcast but no retry is scheduled.
                    if (!hasConnection() && !connecting) {
                        sendToContainer(msg);
                        logger.info("DISCONNECTED is received when I am in DISCONNECTED");
                        return false;
                    }

                    connected.set(false);
                    connecting = false;
                    sendToContainer(msg);

                    // Reason and close code arrive in obj and arg2 as set by onDisconnected.
                    String errorMsg = (String) msg.obj;
                    int errorCode = msg.arg2;
                    L.i(LOG_TAG, "websocket inactive, errorCode : " + errorCode + ", message : " + errorMsg);

                    // Codes 4003 and 401 stop push until the next start request: running is
                    // cleared so the retry block below is skipped, and after 1000 ms the business
                    // module gets a 1006 with the invalid-security-key string in arg1 and the
                    // close code in arg2.
                    if (errorCode == 4003 || errorCode == 401) {
                        logger.info("WS INVALID SEC KEY received!");
                        running = false;

                        handler.removeCallbacks(reconnectRunnable);

                        // just reuse the LOGIN KICKED OUT EVENT
                        final Message kickedMsg = Message.obtain();
                        kickedMsg.what = 1006;
                        kickedMsg.arg1 = R.string.dialog_kicked_out_security_key_invalid;
                        kickedMsg.arg2 = errorCode;

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendToModule(ModuleTag.BUSINESS_MODULE, kickedMsg);
                            }
                        }, 1000);

                    } else if (errorCode == 4001) {
                        // 4001 takes the same path, but with the kicked-out string in arg1.
                        logger.info("LOGIN FROM OTHER DEVICE received!");

                        running = false;

                        handler.removeCallbacks(reconnectRunnable);

                        final Message msgReconnect = Message.obtain();
                        msgReconnect.what = 1006;
                        msgReconnect.arg1 = R.string.dialog_kicked_out_content;
                        msgReconnect.arg2 = errorCode;

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendToModule(ModuleTag.BUSINESS_MODULE, msgReconnect);
                            }
                        }, 1000);
                    } else {
                        // Code 2 retries at once without counting toward retryCount, so repeated
                        // code-2 closes never lengthen the delay.
                        if (errorCode == 2) {
                            if (running && hasNetwork) {
                                handler.removeCallbacks(reconnectRunnable);
                                logger.info("reconnect inmmediately");
                                handler.postDelayed(reconnectRunnable, 0);
                                return false;
                            }
                        }
                    }

                    // Other closes back off: retryCount grows by one per failure, so the third
                    // consecutive failure waits retryDelayMillis(3) = 3000 ms, and the sixth or
                    // later waits 10000 ms. removeCallbacks first leaves only this retry queued.
                    if (running && hasNetwork) {
                        handler.removeCallbacks(reconnectRunnable);
                        retryCount += 1;
                        long delayMillis = retryDelayMillis(retryCount);
                        logger.info(String.format("delay %ds to retry connect websocket", delayMillis));
                        L.i(LOG_TAG, String.format("delay %ds to retry connect websocket", delayMillis));
                        handler.postDelayed(reconnectRunnable, delayMillis);
                    }

                    break;

                // message received from the web socket
                case 1008:
                    // arg1 is the frame category; obj is a String from onTextMessage or a byte[]
                    // from onBinaryMessage.
                    int category = msg.arg1;

                    if(msg.obj instanceof String) {
                        String message = (String) msg.obj;
                        if (-1 == message.indexOf("crypto")) {
                            logger.info("PushModule.onWSMessage, category(" + category + "), msg:" + message);
                        }

                        // Autotest text (category 201) bypasses MessageRouter, which has no entry
                        // for it, and goes to the activity proxy module with what set to 201
                        // itself.
                        if (MessageRouter.CATEGORY_AUTOTEST == category) {
                            logger.info(message + " will be handled by autotest: " + category);
                            Message autoTestMessage = Message.obtain();
                            autoTestMessage.what = category;
                            autoTestMessage.obj = message;
                            sendToModule(ModuleTag.ACTIVITY_PROXY_MODULE, autoTestMessage);
                            break;
                        }
                    }

                    // Other payloads are routed by category: category 2 text goes to
                    // BUSINESS_MODULE as what 1002, and category 225 bytes go to CALL_MODULE as
                    // 1005. Category 0 and unlisted categories give a null tag and are logged and
                    // dropped.
                    ModuleTag moduleTag = MessageRouter.moduleTagFor(category);
                    int what = MessageRouter.whatFor(category);

                    L.i(LOG_TAG, "recv ws msg, moduleTag : " + moduleTag + ", what : " + what);

                    if (moduleTag != null) {
                        Message message = Message.obtain();
                        message.what = what;
                        message.obj = msg.obj;

                        sendToModule(moduleTag, message);
                    } else {
                        logger.log(Level.SEVERE, "ignore message because no vulture.module for code=" + category);
                    }
                    break;
            }

            return false;
        }
    }

    /**
     * Asks the container to deliver 4006 to PUSH_MODULE, the tag getModuleTag returns, where case
     * 4006 calls sendPing. The constructor schedules it on reconnectTimer 10000 ms after
     * construction and then every reconnectPeriod (30000 ms).
     */
    TimerTask pingTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 4006;
            sendToModule(ModuleTag.PUSH_MODULE, msg);
        }
    };

    /**
     * An AtomicBoolean, because the keep-alive TimerTask reads it on the Timer thread as well as
     * on the handler thread.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * True from tryConnect until the 1000 or 1001 report, or until disconnect; it keeps tryConnect
     * from opening a second socket while one is pending.
     */
    private boolean connecting = false;

    /**
     * Counts consecutive failed connects and picks the next retry delay; it returns to 0 on each
     * accepted connect report.
     */
    private int retryCount = 0;

    private CallState callState = CallState.CALL_STATE_IDLE;

    private Timer reconnectTimer;

    /**
     * A plain Handler on the constructing thread's Looper; it runs reconnectRunnable and the
     * delayed kick-out messages.
     */
    private Handler handler;

    /**
     * Holds the one-shot pong deadlines that sendPing arms; it is separate from reconnectTimer,
     * which runs pingTask.
     */
    private Timer keepAliveTimer = new Timer();
    private int reconnectPeriod = 30000;

    private int keepAliveTimeout = 25000;        //how long to wait for the pong to arrive
    private long lastPingTime = 0;
    private boolean awaitingPong = true;                          //set until the pong for the last ping arrives

    /**
     * A single instance, so each removeCallbacks call can cancel whatever retry is queued.
     */
    private Runnable reconnectRunnable;


    private boolean started = false;
    /**
     * URI.create throws IllegalArgumentException for malformed input; a later start request
     * overwrites the value.
     */
    public void setServerUri(String url) {
        serverUri = URI.create(url);
    }
    /**
     * Must run on a thread with a Looper, since the three Handlers bind to it. The ping schedule
     * starts here, and its first run comes 10000 ms later.
     */
    public PushModule(Context appContext, SocketFiveModel socketModel) {
        contextRef = new WeakReference<>(appContext);
        this.socketModel = socketModel;

        this.moduleHandler = new Handler(new ModuleMessageProcessor());
        this.socketHandler = new Handler(new SocketMessageProcessor());

        reconnectTimer = new Timer();


        handler = new Handler();

        wsClient = new WsClient();
        wsClient.setListener(this);

        reconnectRunnable = new Runnable() {
            public void run() {
                tryConnect();
            }

        };

        reconnectTimer.schedule(pingTask, 10000,reconnectPeriod);
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.PUSH_MODULE;
    }

    @Override
    public void setContainer(ModuleContainer container) {
        this.container = container;
    }

    public boolean isConnected() {
        return hasConnection();
    }

    public boolean hasConnection() {
        return connected.get();
    }

    /**
     * Connects the web socket if push is running, the network is up and it is neither connected
     * nor connecting.
     */
    private void tryConnect() {
        Log.i("PushModel", "webSocket tryConnect:" + hasConnection() + "  " + connecting);

        if (running && hasNetwork && !connecting && !hasConnection()) {
            // connecting is set before connect, so further calls are ignored until the 1000 or
            // 1001 report or disconnect clears it.
            connecting = true;

            logger.info("ws url=" + serverUri);
            // The socketModel given to the constructor is passed with every connect.
            wsClient.connect(new WebSocketOptions(), serverUri, null, socketModel);
        } else {
            logger.info("tryConnect is called when startup is " + running + ",  hasNetwork is " + hasNetwork);
        }
    }

    private void disconnect() {
        Log.i("PushModel", "webSocket disconnect:"+hasConnection()+"  "+connecting);
        // The flags are cleared and 1001 is broadcast before wsClient.disconnect. If WsClient then
        // reports the close through onDisconnected and no new connect has started, the 1001
        // handler finds both flags clear and takes its early return.
        connected.set(false);
        connecting = false;

        Message msg = Message.obtain();
        msg.what = 1001;
        sendToContainer(msg);

        wsClient.disconnect();
    }

    private void onRemoteDisconnect() {
        Log.i("PushModel", "webSocket remoteDisconnect:" + hasConnection() + "  " + connecting);
        connected.set(false);
        connecting = false;

        Message msg = Message.obtain();
        msg.what = 1001;
        sendToContainer(msg);

        wsClient.disconnect();
    }

    /**
     * check if app in forground
     * @return true if the app is in forground
     */
    private boolean isAppInForeground() {
        String packageName = contextRef.get().getPackageName();
        ActivityManager activityManager = (ActivityManager) contextRef.get().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        if ((runningTaskInfo != null) && (runningTaskInfo.size() > 0)) {
            if (runningTaskInfo.get(0).topActivity.getPackageName().equals(packageName)) {
                return true;
            }
        } else {
            L.i("checkrunning - failed to get  runningTaskInfo");
        }

        return false;
    }

    /**
     * Runs only while connected. It arms a one-shot check keepAliveTimeout (25000 ms) later, and
     * if awaitingPong is still set and the socket is still connected then, it sends 4005 to
     * PUSH_MODULE, whose case disconnects and reconnects.
     */
    private void sendPing() {
        if (connected.get()) {
            lastPingTime = System.currentTimeMillis();
            logger.info("client ready to send ping.");
            awaitingPong = true;
            wsClient.sendPing();
            //set an alarm to check if pong received back in time
            keepAliveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(awaitingPong && connected.get()) {
                        logger.info("websocket keep-alive timeout, reconnect");
                        Message msg = Message.obtain();
                        msg.what = 4005;
                        sendToModule(ModuleTag.PUSH_MODULE, msg);
                    }
                }
            }, keepAliveTimeout);
        }
    }

    @Override
    public void onPong() {
        logger.info("client pong received.");
        // A pong counts only within keepAliveTimeout of the last ping: with a ping at t, a pong at
        // t+20000 clears awaitingPong, and one at t+30000 leaves it set.
        if (System.currentTimeMillis() - lastPingTime <= keepAliveTimeout) {
            awaitingPong = false;
        }
    }

    private void onNetworkActive() {
        logger.info("onNetworkActive, hasNetwork is true");
        hasNetwork = true;
        tryConnect();
    }

    private void onNetworkInactive() {
        logger.info("onNetworkInactive, hasNetwork is false");
        hasNetwork = false;
        disconnect();
    }

    /**
     * setContainer must have been called before any path reaches this method or sendToContainer,
     * since both use container; this method addresses one module, while sendToContainer
     * broadcasts.
     */
    private void sendToModule(ModuleTag module, Message msg) {
        container.sendMessage(getModuleTag(), module, msg);
    }

    private void sendToContainer(Message msg) {
        container.broadcastMessage(getModuleTag(), msg);
    }

    private void storeCallState(Message msg) {
        callState = (CallState) msg.getData().getSerializable("state");
    }

    @Override
    public void onMessage(ModuleTag tag, Message msg) {
        // Queues the message on moduleHandler, so ModuleMessageProcessor handles it on the Looper
        // thread.
        moduleHandler.sendMessage(msg);
    }

    @Override
    public void onLocalAddress(String localAddress) {

    }

    @Override
    public void onConnected(InetAddress localAddress) {

        // Reports the connect as 1000 with the local host address in the data Bundle; the state
        // change waits for SocketMessageProcessor.
        Message message = Message.obtain();

        message.what = 1000;
        Bundle data = message.getData();
        data.putString("localAddress", localAddress.getHostAddress());
        socketHandler.sendMessage(message);
    }

    @Override
    public void onDisconnected(int code, String reason) {
        Message message = Message.obtain();

        message.what = 1001;

        message.obj = reason;
        message.arg2 = code;

        socketHandler.sendMessage(message);
    }

    @Override
    public void onTextMessage(int category, String text) {
        Message message = Message.obtain();
        message.what = 1008;
        message.obj = text;
        message.arg1 = category;

        // crypto messages are kept out of the log
        if (text == null || text.indexOf("crypto") < 0) {
            L.i(LOG_TAG, String.format("[wsMessage] category= %s, msg=%s", category, text));
        }
        socketHandler.sendMessage(message);
    }

    /**
     * Only call categories carry raw binary payloads; others are ignored.
     */
    @Override
    public void onBinaryMessage(int category, byte[] data) {
        if (category == MessageRouter.CATEGORY_CALL || category == MessageRouter.CATEGORY_CALL_RAW) {
            Message message = Message.obtain();

            message.what = 1008;
            message.obj = data;
            message.arg1 = category;
            L.i(LOG_TAG, String.format("recv message category=%d, length=%s", category, data.length));
            socketHandler.sendMessage(message);
        }
    }

    @Override
    public void onSignalMessage(int category, String text) {
        // Unlike the other callbacks, this one does not go through socketHandler: the 5022 message
        // is broadcast on whichever thread WsClient calls it on, and no connection state changes.
        Message message = Message.obtain();
        message.what = 5022;
        message.obj = text;
        message.arg1 = category;

        L.e("on signal msg category=" + category + " msg=" + text);
        sendToContainer(message);
    }

    @Override
    public void destroy() {
        // Cancelling both Timers stops the ping schedule and any pending pong checks.
        reconnectTimer.cancel();
        keepAliveTimer.cancel();
    }

    /**
     * only for auto test
     */
    public void sendTestMessage(String msg) {
        logger.info("autotest send to web server msg: " + msg);
        if(msg != null) {
            // Dropped when not connected; XyPushModule queues such texts instead.
            if (hasConnection()) {
                wsClient.sendText(MessageRouter.CATEGORY_AUTOTEST, msg);
            }
        }
    }

    /**
     * The delay grows by one second per attempt for attempts 1 to 5 (1000 to 5000 ms) and is 10000
     * ms for any other count, including 0 or a negative count.
     */
    private long retryDelayMillis(int retryCount) {
        long seconds;
        switch (retryCount) {
            case 1:
                seconds = 1;
                break;
            case 2:
                seconds = 2;
                break;
            case 3:
                seconds = 3;
                break;
            case 4:
                seconds = 4;
                break;
            case 5:
                seconds = 5;
                break;
            default:
                seconds = 10;
                break;
        }
        return seconds * 1000;
    }

}
