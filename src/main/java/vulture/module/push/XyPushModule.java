/*
 * Relays push traffic while leaving the socket itself, including reconnection, to a
 * WebSocketManager. Requests from other modules go through onMessage to moduleHandler and
 * XyModuleMessageProcessor, which set the push URI, send frames through sendRaw, or stop and
 * restart the client. WebSocketManager callbacks become Messages on pushHandler, where
 * XyPushMessageProcessor broadcasts connect and close reports and routes received payloads with
 * MessageRouter. Every outgoing payload is sent as a binary frame. The Handlers bind to the
 * constructing thread's Looper, so that thread must have one.
 */
package vulture.module.push;

import android.content.Context;
import android.log.L;
import android.os.Handler;
import android.os.Message;

import com.valvirex.core.R;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.NetworkState;
import com.jalrovik.push.PooledByteFrame;
import com.jalrovik.push.PushUri;
import com.jalrovik.push.WebSocketManager;

import okio.ByteString;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class XyPushModule implements WebSocketManager.Listener, Module {
    private static final String LOG_TAG = "XyPushModule";

    private WebSocketManager client;

    private ModuleContainer container;
    private Handler moduleHandler;
    private Handler pushHandler;
    private Handler delayHandler;

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.PUSH_MODULE;
    }

    @Override
    public void onMessage(ModuleTag tag, Message msg) {
        moduleHandler.sendMessage(msg);
    }

    @Override
    public void setContainer(ModuleContainer container) {
        this.container = container;
    }

    @Override
    public void destroy() {
        client.stop();
        client.release();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void reconnectPush(){
        // Posts 4005 straight to moduleHandler without going through the container, so
        // client.reconnect runs on the handler thread.
        Message msg = Message.obtain();
        msg.what = 4005;
        moduleHandler.sendMessage(msg);
    }
    /** Autotest texts given while the socket is down (a sign-out stops it), sent once it connects again. */
    private final java.util.List<String> pendingTestMessages = new java.util.ArrayList<>();

    /**
     * Autotest text for the web server; dropped when null, kept until the socket connects when not connected.
     */
    public void sendTestMessage(String msg) {
        if (msg != null && client.isConnected()) {
            sendRaw(MessageRouter.CATEGORY_AUTOTEST, msg);
        } else if (msg != null) {
            pendingTestMessages.add(msg);
        }
    }

    public XyPushModule(Context context) {
        // Reconnection is left to the manager; this class keeps no retry count or timer.
        client = new WebSocketManager.Builder(context)
                .setEnableReconnect(true)
                .build();
        client.setListener(this);

        moduleHandler = new Handler(new XyModuleMessageProcessor());
        pushHandler = new Handler(new XyPushMessageProcessor());
        delayHandler = new Handler();
    }

    private void sendRaw(int category, Object message) {
        L.i(LOG_TAG, "sendMessage,  category : " + category + ", message : " + message);
        // Strings and other objects both end up as UTF-8 bytes, so a String "ok" goes out as a
        // two-byte binary frame with the given category; a ByteString is sent as it is.
        if (message instanceof String) {
            // 如果是字符串, 以字符串为原始数据发出去
            String string = (String) message;
            client.sendBinary(category, ByteString.encodeUtf8(string));
        } else if (message instanceof ByteString) {
            ByteString byteString = (ByteString) message;
            client.sendBinary(category, byteString);
        } else {
            // 其他对象转换成JSON字符串来发送
            String string = JsonHelper.toJson(message);
            client.sendBinary(category, ByteString.encodeUtf8(string));
        }
    }

    private void sendToContainer(Message msg) {
        container.broadcastMessage(getModuleTag(), msg);
    }

    private void sendToModule(ModuleTag module, Message msg) {
        container.sendMessage(getModuleTag(), module, msg);
    }

    @Override
    public void onConnected(String localAddress) {
        L.i(LOG_TAG, "onConnect : " + localAddress);

        Message message = Message.obtain();
        message.what = 1000;
        message.getData().putString("localAddress", localAddress);

        pushHandler.sendMessage(message);
    }

    @Override
    public void onClosed(final int code, String reason) {
        L.i(LOG_TAG, "onDisconnect, code : " + code + ", reason : " + reason);
        // The close report carries the code in arg2 but, unlike PushModule, no reason text.
        Message message = Message.obtain();
        message.what = 1001;
        message.arg2 = code;
        pushHandler.sendMessage(message);

        // Code -2 also posts 1009, which XyPushMessageProcessor forwards to BUSINESS_MODULE.
        if (code == -2) {
            Message drop = Message.obtain();
            drop.what = 1009;
            pushHandler.sendMessage(drop);
        }

        // After 1500 ms, code 4001 or 4003 sends BUSINESS_MODULE a 1006 with the matching dialog
        // string in arg1 and the code in arg2; for other codes nothing is sent.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1006;
                message.arg2 = code;

                if (code == 4001) {
                    L.i(LOG_TAG, "WebSocket login from other device received!");
                    message.arg1 = R.string.dialog_kicked_out_content;
                    sendToModule(ModuleTag.BUSINESS_MODULE, message);
                } else if (code == 4003) {
                    L.i(LOG_TAG, "WebSocket invide security key received!");
                    message.arg1 = R.string.dialog_kicked_out_security_key_invalid;
                    sendToModule(ModuleTag.BUSINESS_MODULE, message);
                }

            }
        }, 1500L);

    }

    @Override
    public void onMessage2(PooledByteFrame pooledByteFrame) {
        // onRawMessage turns the payload into a byte[] or String before it returns, and only after
        // that is the frame recycled.
        onRawMessage(pooledByteFrame.getType(), pooledByteFrame.getPayload());
        pooledByteFrame.recycle();
    }

    private void onRawMessage(int category, ByteString bytes) {
        L.i(LOG_TAG, "onMessage,  category : " + category + ", message : " + bytes);
        Message message = Message.obtain();
        message.what = 1008;
        // Categories 1 and 225 are handed on as byte[]; every other category is decoded as UTF-8
        // text.
        if (category == MessageRouter.CATEGORY_CALL || category == MessageRouter.CATEGORY_CALL_RAW) {
            message.obj = bytes.toByteArray();
        } else {
            message.obj = bytes.utf8();
        }
        message.arg1 = category;
        pushHandler.sendMessage(message);
    }

    private void setPushUri(PushUri pushUri) {
        client.setPushUri(pushUri);
    }

    private void disconnect() {
        client.stop();
    }

    private void reconnect() {
        client.reconnect();
    }


    private class XyPushMessageProcessor implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            L.i(LOG_TAG, "PushMsgProcessor.handleMessage : " + msg.what);
            switch (msg.what) {
                case 1000:
                    sendToContainer(msg);
                    // Queued autotest texts go out oldest first, after the connect is broadcast;
                    // if the client drops mid-flush the loop stops and the rest stay queued.
                    while (!pendingTestMessages.isEmpty() && client.isConnected()) {
                        sendRaw(MessageRouter.CATEGORY_AUTOTEST, pendingTestMessages.remove(0));
                    }
                    break;
                case 1001:
                    sendToContainer(msg);
                    break;
                case 1008:
                    int category = msg.arg1;
                    ModuleTag moduleTag = MessageRouter.moduleTagFor(category);
                    int what = MessageRouter.whatFor(category);
                    // Unrouted categories, including 0 and autotest 201, are dropped here without
                    // a log entry.
                    if (moduleTag != null) {
                        Message message = Message.obtain();
                        message.what = what;
                        message.obj = msg.obj;
                        sendToModule(moduleTag, message);
                    }
                    break;
                case 1009:
                    sendToModule(ModuleTag.BUSINESS_MODULE, msg);
                    break;
            }

            return false;
        }
    }

    private class XyModuleMessageProcessor implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            L.i(LOG_TAG, "ModuleMsgProcessor.handleMessage : " + msg.what);
            switch (msg.what) {
                case 4000:
                    // msg.obj must be a PushUri; this case makes no connect call itself.
                    PushUri pushUri = (PushUri) msg.obj;
                    setPushUri(pushUri);
                    break;
                case 1005:
                    // A String is encoded as UTF-8 and a byte[] is wrapped in a ByteString; both
                    // go out as category 1 binary frames, and other payloads are not sent.
                    if(msg.obj != null && msg.obj instanceof String) {
                        sendRaw(1, msg.obj);
                    } else if (msg.obj != null && msg.obj instanceof byte[]) {
                        byte[] binMsg = (byte[]) msg.obj;
                        sendRaw(1, ByteString.of(binMsg));
                    }
                    break;
                case 2000:
                    NetworkState state = (NetworkState) msg.obj;
                    break;
                case 4005:
                    reconnect();
                    break;
                // 4003 and 4008 share one path: the value under common.def.unique.key goes out
                // with category 3.
                case 4003:
                case 4008:
                    String versionInfo = msg.getData().getString("common.def.unique.key");
                    sendRaw(3, versionInfo);
                    break;
                // Each of the four stop requests ends in client.stop; client.release is called
                // only from destroy.
                case 4002:
                    disconnect();
                    break;
                case 4010:
                    disconnect();
                    break;
                case 4011:
                    disconnect();
                    break;
                case 4009:
                    disconnect();
                    break;
            }

            return false;
        }
    }

}
