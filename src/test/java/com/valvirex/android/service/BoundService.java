package com.valvirex.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.activity.base.ServiceConnector;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RegistLoginParams;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.shared.call.CallState;
import com.valvirex.stub.server.MeetingCloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import api.service.IServiceAidl;
import vulture.module.call.sdk.CallSdkJni;

/** A client bound to NemoAppService by its action, as the screens' ServiceConnector binds it, keeping each Message it gets. */
public class BoundService {
    public final List<Message> got = new CopyOnWriteArrayList<>();
    /** The login of {@link #loggedIn}. */
    public LoginResponse user;
    private final ServiceController<NemoAppService> controller;
    private final ServiceConnector client;

    public BoundService() {
        Application app = RuntimeEnvironment.getApplication();
        task.clear();
        closeDatabases();
        controller = Robolectric.buildService(NemoAppService.class);
        // created without running the main looper, so what its start broadcasts binds it only once it can be bound
        controller.get().onCreate();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NemoAppService.class),
                controller.get().onBind(new Intent(IntentActions.Service.getNemoService(app))));
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        client = new ServiceConnector(app) {
            @Override
            protected Messenger getMessenger() {
                return messenger;
            }
        };
        client.bindNemoService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service, with the app's server setting pointed at the cloud stand-in as SetServerActivity stores it. */
    public static BoundService against(MeetingCloudServer cloud) {
        String port = String.valueOf(cloud.getPort());
        ServerAddress.setHost("127.0.0.1");
        ServerAddress.setHttpsPort(port);
        ServerAddress.setHttpPort(port);
        // the H5 pages from the cloud stand-in, as the app's H5 setting (DebugH5Activity) stores their address
        com.valvirex.android.preferences.UserConfigPreferences.getInstance().setH5Address(cloud.h5Address());
        UrlManager.resetDefaults();
        RestManager.getInstance().init2(RuntimeEnvironment.getApplication());
        return new BoundService();
    }

    /** The device on a connected network, told to the service as the system tells it. */
    public static void online() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A user registered and logged in as the login screen leaves it, on a connected device whose microphone gives a
     * 20 ms frame per read as a real one does (the shadow's returns at once, and the level messages then swamp a call).
     */
    public static BoundService loggedIn(MeetingCloudServer cloud, String phone, String name) throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        BoundService service = against(cloud);
        online();
        service.user = service.register(cloud, phone, "secret", name);
        service.aidl().fetchServerConfig(true, true);
        service.await(4087);
        return service;
    }

    /** The user {@link #loggedIn} logs in again with that password: the login tells what the console changed since. */
    public void loginAgain(String phone) throws InterruptedException, android.os.RemoteException {
        aidl().logout();
        await(4086);
        aidl().login(new com.valvirex.android.rest.model.LoginParams(phone, "secret", 0, 0, "", "sn-" + phone, 1));
        await(4080);
        aidl().fetchServerConfig(true, true);
        await(5054);
    }

    /** The far end calls in while the app is in front: the intent the service starts the call screen with. */
    public static Intent ringToCallScreen(String uri, String name) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, JalrovikCallActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        CallSdkJni.ring(uri, name);
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(JalrovikCallActivity.class.getName())) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no call screen for " + uri);
    }

    /** The screen in front, as the system reports the top task (the screens drop replies that come while not in front). */
    public static <T extends android.app.Activity> T onTop(T screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return screen;
    }

    /** The screens {@link #open} opened, which a start with NEW_TASK|CLEAR_TASK destroys, as on a device. */
    private static final List<ActivityController<?>> task = new CopyOnWriteArrayList<>();

    /** The screen built from the intent the app starts it with, in front (as the system reports it from its start), created and resumed. */
    public static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        task.add(controller);
        T screen = onTop(controller.get());
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A second passes (the screens' buttons take one click a second). */
    public static void aSecondLater() throws InterruptedException {
        Thread.sleep(1100);
    }

    /**
     * The next activity started of this class (others started meanwhile are passed over; one started with
     * NEW_TASK|CLEAR_TASK destroys the screens opened); bounded.
     */
    public static Intent started(Class<?> cls) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        until(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<?> screen : task) {
                        if (!screen.get().isDestroyed()) {
                            screen.pause().stop().destroy();
                        }
                    }
                    task.clear();
                }
                android.content.pm.ResolveInfo by = next.getComponent() != null ? null
                        : app.getPackageManager().resolveActivity(next, 0);
                String name = by != null ? by.activityInfo.name
                        : next.getComponent() != null ? next.getComponent().getClassName() : null;
                if (cls.getName().equals(name)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The page at this address as its server serves it to a browser (Robolectric's WebView loads nothing). */
    public static String served(String url) throws java.io.IOException {
        try (java.io.InputStream page = new java.net.URL(url).openStream()) {
            return new String(page.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A call of the page's script on the app's bridge (the "jalrovik" object the screen gave its web view); its answer. */
    public static Object bridge(android.webkit.WebView page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("jalrovik");
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("the bridge has no " + method);
    }

    /** The text of the latest toast (ToastHelper's own view), or null. */
    public static String toast() {
        List<String> shown = toasts();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The texts of the toasts shown so far, oldest first (null for one without ToastHelper's view). */
    public static List<String> toasts() {
        List<String> texts = new java.util.ArrayList<>();
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(toast.getView() == null ? null : ((android.widget.TextView) toast.getView()
                    .findViewById(com.valvirex.android.R.id.toast_tv)).getText().toString());
        }
        return texts;
    }

    /** The call screen opened with that intent on a device with a front camera, the screen share's capture service it binds at hand. */
    public static ActivityController<JalrovikCallActivity> openCallScreen(Intent started) {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordService.class),
                new ComponentName(app, RecordService.class), Robolectric.setupService(RecordService.class).onBind(null));
        ActivityController<JalrovikCallActivity> screen = Robolectric.buildActivity(JalrovikCallActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The call toolbar's button opening a menu (More or Share), shown, then its item with this title tapped: the menu. */
    public static DialogFragment tapCallMenuItem(JalrovikCallActivity screen, int button, Class<? extends DialogFragment> menu,
                                                 int title) throws InterruptedException {
        Thread.sleep(600); // the buttons take one tap each half second
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag(menu.getSimpleName());
        org.junit.Assert.assertTrue(dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing());
        RecyclerView items = dialog.getView().findViewById(com.valvirex.android.R.id.rv_call_menu);
        View[] item = new View[1];
        // tapped once shown enabled: an item follows the call's state, which the service may still be updating
        until(() -> {
            for (int i = 0; i < items.getChildCount(); i++) {
                TextView text = items.getChildAt(i).findViewById(com.valvirex.android.R.id.call_menu_title);
                if (screen.getString(title).contentEquals(text.getText()) && text.isEnabled()) {
                    item[0] = items.getChildAt(i);
                }
            }
            return item[0] != null;
        });
        item[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** A finger on the middle of the view as drawn: its window hands the touch to whatever lies on top there. */
    public static void tapWhereDrawn(View view) {
        tapWhereDrawn(view, .5f, .5f);
    }

    /** Both views shown, the first drawn wholly above the second (a title bar above a screen's control). */
    public static boolean drawnAbove(View upper, View lower) {
        int[] up = new int[2];
        int[] low = new int[2];
        upper.getLocationInWindow(up);
        lower.getLocationInWindow(low);
        return upper.isShown() && lower.isShown() && up[1] + upper.getHeight() <= low[1];
    }

    /** A finger on the view as drawn, at these fractions of its width and height. */
    public static void tapWhereDrawn(View view, float across, float down) {
        dragWhereDrawn(view, across, across, down);
    }

    /** A finger held on the middle of the view as drawn for a second (a long press), then lifted. */
    public static void holdWhereDrawn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put on the view as drawn (at fractions of its width and height), moved along to toX and lifted there. */
    public static void dragWhereDrawn(View view, float fromX, float toX, float down) {
        dragWhereDrawn(view, fromX, toX, down, down);
    }

    /** A finger put on the view as drawn at (fromX, fromY), fractions of its width and height, moved to (toX, toY) and lifted there. */
    public static void dragWhereDrawn(View view, float fromX, float toX, float fromY, float toY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * fromX;
        float to = at[0] + view.getWidth() * toX;
        float y = at[1] + view.getHeight() * fromY;
        float yTo = at[1] + view.getHeight() * toY;
        View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 5, android.view.MotionEvent.ACTION_MOVE, to, yTo, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, to, yTo, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call from far that the service puts on the call screen, answered there: the screen, once the call is connected. */
    public JalrovikCallActivity answeredCall(String uri, String name) throws InterruptedException {
        Intent started = ringToCallScreen(uri, name);
        JalrovikCallActivity screen = openCallScreen(started).get();
        screen.onCallEvent(CallEventHandler.ANSWER_CALL, null);
        while (awaitState(started.getIntExtra("callIndex", -1)) != CallState.CALL_STATE_CONNECTED) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The screen's call hung up there, once the service reports it disconnected. */
    public void hangUp(JalrovikCallActivity screen) throws InterruptedException {
        screen.onCallEvent(CallEventHandler.HANG_UP, null);
        while (awaitState(screen.getMainCallIndex()) != CallState.CALL_STATE_DISCONNECTED) {
        }
    }

    /** The next state the service reports for this call. */
    public CallState awaitState(int callIndex) throws InterruptedException {
        while (true) {
            Message m = await(3003);
            if (m.getData().getInt("callIndex") == callIndex) {
                return (CallState) m.getData().getSerializable("state");
            }
        }
    }

    /** The confirm-phone screen's register: a code by SMS, then registerAndLogin, from this device (its serial number). */
    public LoginResponse register(MeetingCloudServer cloud, String phone, String password, String name) throws Exception {
        String sn = CommonUtils.getSerialNumber(RuntimeEnvironment.getApplication());
        aidl().sendActivationCode(phone, sn, "register");
        if (await(4081).arg1 != 200) {
            throw new AssertionError("no code sent to " + phone);
        }
        RegistLoginParams params = new RegistLoginParams(phone, password, cloud.lastSmsCode(phone), sn,
                "model", 1, 0, 0, 1);
        RegistLoginParams.User user = new RegistLoginParams.User();
        user.setCellPhone(phone);
        user.setDisplayName(name);
        params.setUser(user);
        aidl().registerAndLogin(params);
        return (LoginResponse) await(4080).obj;
    }

    public IServiceAidl aidl() {
        return client.getService();
    }

    /** The first Message with this what that arrives from now on (earlier ones are dropped). */
    public Message await(int what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : got) {
                got.remove(m);
                if (m.what == what) {
                    return m;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no Message " + what);
    }

    /**
     * Runs the main looper until the condition holds (a screen's answer from the service), at most 20 s; its clock
     * moves on too, for what the screens post delayed.
     */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the screen never showed it; last toast: " + toast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * The app's static database helpers closed: at a test's start also those a previous test's late thread reopened on
     * that test's files.
     */
    public static void closeDatabases() {
        DBManager.release();
        DBManager.releaseNewsDB();
    }

    /** What was still on its way to the screens when the cloud closed (now refused) lands now, not in the next test's start. */
    public static void letLateRepliesLand() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The service gone, and with it the app's databases and the fetched server config (their helpers are static; the next test has another app). */
    public void destroy() {
        // what is already queued for the screens (a closed screen's too) is handled while the service is there;
        // a screen that throws on it still leaves no service running into the next test
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            tearDown();
        }
    }

    private void tearDown() {
        // as the system tells its clients when a service goes: the screens a test leaves open drop it, so a reply
        // still on its way to them finds no service rather than the destroyed one
        for (android.content.ServiceConnection open : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            open.onServiceDisconnected(new ComponentName(RuntimeEnvironment.getApplication(), NemoAppService.class));
        }
        controller.destroy();
        closeDatabases();
        ShadowAudioRecord.clearSource();
        // the server config the login fetched is held statically; the next test starts without one
        UrlManager.setServerConfig(null);
        // and the board host it named (kept in the statically held user config)
        com.valvirex.android.preferences.UserConfigPreferences.getInstance().setWhiteBoardUrl("");
        // the meeting chat's socket is held statically too, with a receiver on this test's app
        com.valvirex.android.chat.session.ChatWsManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
    }
}
