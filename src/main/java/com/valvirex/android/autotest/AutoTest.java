package com.valvirex.android.autotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.activity.base.ServiceConnector;
import com.valvirex.android.autotest.args.TestArgs;
import com.valvirex.android.autotest.handler.CmdHandler;
import com.valvirex.android.autotest.handler.CmdHandlerFactory;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.shared.call.CallSession;

import java.util.HashMap;
import java.util.Map;

import api.service.IServiceAidl;
import vulture.debug.DebugPreferences;

/**
 * The app's end of the auto-test driver, registered for the StartAutoTest broadcast while automation
 * testing is on in the debug settings. The service's "startup" broadcast has it bind the service as a
 * client; every other broadcast carries one command in its "msg" extra, "NAME key=value ...". The
 * command runs on a thread of its own through the CmdHandler that CmdHandlerFactory picks for its
 * name, and the result goes back to the web server through the push connection.
 */
public class AutoTest extends BroadcastReceiver {
    private static final String TAG = "AutoTestStub";
    private static final String STARTUP = "startup";

    private static AutoTest instance;
    private static volatile String userInfo;
    /** A sign-in of this driver awaits its login's answer. */
    private volatile boolean signingIn;

    private final Map<Integer, Message> received = new HashMap<>();
    private Context context;
    private ServiceConnector connector;
    private Handler commandHandler;
    private Handler resultHandler;

    public static synchronized AutoTest getInstance() {
        if (instance == null) {
            instance = new AutoTest();
        }
        return instance;
    }

    /**
     * The signed-in user as the last login reported it, "UserId=... DisplayName=...", or null.
     */
    public static String getUserInfo() {
        return userInfo;
    }

    public static void clearUserInfo() {
        userInfo = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new DebugPreferences(context).isAutomationTestEnabled()) {
            return;
        }
        String msg = intent.getStringExtra("msg");
        if (STARTUP.equals(msg)) {
            bind(context.getApplicationContext());
        } else if (!TextUtils.isEmpty(msg)) {
            execute(msg);
        }
    }

    private synchronized void bind(Context appContext) {
        context = appContext;
        if (commandHandler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            commandHandler = new Handler(thread.getLooper());
            resultHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    reply((String) msg.obj);
                }
            };
        }
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onServiceMessage(msg);
            }
        });
        if (connector != null) {
            connector.unbindNemoService();
        }
        connector = new ServiceConnector(appContext) {
            @Override
            protected Messenger getMessenger() {
                return messenger;
            }
        };
        connector.bindNemoService();
    }

    private void execute(String command) {
        final String[] args = command.trim().split("\\s+");
        Message msg = Message.obtain();
        msg.what = args[0].hashCode();
        final CmdHandler handler = CmdHandlerFactory.createHandler(msg);
        if (handler == null || commandHandler == null) {
            L.e(TAG, "<AutoTest>not run: " + command);
            return;
        }
        final int id = msg.what;
        commandHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.execute(id, new TestArgs(args), resultHandler);
            }
        });
    }

    private void reply(String result) {
        L.i(TAG, "<AutoTest>result: " + result);
        IServiceAidl service = service();
        if (service == null) {
            L.e(TAG, "<AutoTest>service not bound, result dropped");
            return;
        }
        try {
            service.sendPushTestMessage(result);
        } catch (RemoteException e) {
            L.e(TAG, "<AutoTest>reply failed", e);
        }
    }

    private void onServiceMessage(Message msg) {
        boolean ownLogin = msg.what == 4080 && signingIn;
        if (msg.what == 4080) {
            signingIn = false;
        }
        if (msg.what == 4080 && msg.obj instanceof LoginResponse) {
            LoginResponse response = (LoginResponse) msg.obj;
            userInfo = "UserId=" + response.getUserProfile().getId()
                    + " DisplayName=" + response.getUserProfile().getDisplayName();
            if (ownLogin) {
                try {
                    // as the login screen goes on: the server config, then the service's start (its push socket)
                    service().fetchServerConfig(true, true);
                } catch (RemoteException e) {
                    L.e(TAG, "<AutoTest>server config not asked", e);
                }
            }
        }
        synchronized (received) {
            received.put(msg.what, Message.obtain(msg));
            received.notifyAll();
        }
    }

    public IServiceAidl service() {
        return connector.getService();
    }

    /**
     * The connected call, for the commands that act on it; there being none is an error.
     */
    public CallSession ongoingCall() throws RemoteException {
        CallSession session = service().getCallSession();
        if (session == null) {
            throw new IllegalStateException("no call");
        }
        return session;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Forgets the last Message with this what, so that {@link #await} waits for the next one.
     */
    public void expect(int what) {
        synchronized (received) {
            received.remove(what);
        }
    }

    /**
     * The Message with this what that the service sent since {@link #expect}, or null when none
     * comes within the time.
     */
    public Message await(int what, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (!received.containsKey(what) && System.currentTimeMillis() < deadline) {
                received.wait(Math.max(1, deadline - System.currentTimeMillis()));
            }
            return received.remove(what);
        }
    }

    /**
     * Logs in as the login screen does, after storing the server as SetServerActivity does when an
     * address is given. The result arrives as the user info.
     */
    public void signin(String address, String username, String password) throws RemoteException {
        clearUserInfo();
        signingIn = true;
        if (!TextUtils.isEmpty(address)) {
            ServerAddress.setHost(address);
            UrlManager.resetDefaults();
            RestManager.getInstance().init2(context);
        }
        AppSettingsPreferences preferences = new AppSettingsPreferences(context);
        service().login(new LoginParams(username, password, preferences.getCpuFrequency(),
                preferences.getCpuCoreCount(), preferences.getCpuName(), CommonUtils.getSerialNumber(context), 1));
    }
}
