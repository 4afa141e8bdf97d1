package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrovik.net.manager.RestManager;
import com.huawei.hms.support.api.push.PushReceiver;
import com.jalrovik.push.jalrovik.PushManager;
import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.SplashActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.dialog.LayerOperationPromptDialog;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.enterprise.MessageNewsActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.stub.server.MeetingCloudServer;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.time.Duration;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What arrives from outside while the main screen is up: the push socket's kick-out and news, a tapped vendor notification. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushMessagesTest {
    @Rule
    public final CloudRule rule = new CloudRule("13900000003", "Jade");

    /** The same account logging in on another device, straight to the cloud's login. */
    private int loginElsewhere(String password) throws Exception {
        Request request = new Request.Builder()
                .url("https://127.0.0.1:" + rule.cloud.getPort() + "/api/rest/iauth/v5/en/login")
                .header("RestVersion", "EMPTY")
                .put(RequestBody.create(MediaType.parse("application/json"),
                        "{\"account\":\"13900000003\",\"password\":\"" + password + "\",\"deviceSn\":\"other\"}"))
                .build();
        try (Response response = RestManager.getInstance().createCall(request).execute()) {
            return response.code();
        }
    }

    private static Intent nextStarted(MainActivity main) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            // the push module reports a kick-out 1.5 s after the close
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void aLoginElsewhereSendsTheMainScreenBackToLoginSayingSo() throws Exception {
        MainActivity main = HomeGridTest.openMain();
        shadowOf(main).clearNextStartedActivities();

        // a wrong password elsewhere ends nothing here
        assertEquals(400, loginElsewhere("wrong"));
        assertNull(nextStarted(main));

        assertEquals(200, loginElsewhere("secret"));
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(main.getString(R.string.dialog_kicked_out_content), login.getStringExtra("kicked_out_alert"));
    }

    /** A prompt the cloud's console set while the app was closed comes up over the main screen when the app starts again. */
    @Test
    public void anOperationPromptSetWhileTheAppWasClosedShowsWhenItStartsAgain() throws Exception {
        rule.service.destroy();
        JsonObject prompt = layerPrompt("layer-2");
        rule.cloud.addOperation(prompt);

        // the app started again, its login kept
        rule.service = BoundService.against(rule.cloud);
        BoundService.online();
        HomeGridTest.openMain();
        BoundService.until(() -> ShadowDialog.getLatestDialog() instanceof LayerOperationPromptDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("layer-2", rule.service.aidl().getLayerOperation().getOperationId());
    }

    private static View firstRow(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.getChildCount() == 0 ? null : list.getChildAt(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstRow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The main screen's notification item: the messages screen it starts, in front (it drops what arrives while it is not). */
    public static MessageNewsActivity openMessages(MainActivity main) {
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_item_notification);
        return BoundService.open(MessageNewsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newsFromTheCloudIsListedAndOpensItsPage() throws Exception {
        MainActivity main = HomeGridTest.openMain();
        String page = "https://127.0.0.1:" + rule.cloud.getPort() + "/pages/news-1";
        for (int i = 0; i < 250 && rule.cloud.pushConnections() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        rule.cloud.publishNews("Release notes", "What is new this month", page);
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MessageNewsActivity list = openMessages(main);
        // the list as stored, once the cloud has told the screen nothing came after it
        View row = null;
        for (int i = 0; i < 250 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            row = firstRow(list.getWindow().getDecorView());
        }
        assertTrue(shows(row, "Release notes"));
        row.performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("webpageactivity.key.url"));
    }

    /** A prompt the cloud's console pushes comes up over the main screen; tapped away outside it, it is read and closed. */
    @Test
    public void anOperationPromptTappedAwayOutsideIsMarkedRead() throws Exception {
        HomeGridTest.openMain();
        BoundService.until(() -> rule.cloud.pushConnections() > 0);
        JsonObject prompt = layerPrompt("layer-1");
        JsonObject content = new JsonObject();
        content.addProperty("requestContent", prompt.toString());
        JsonObject notice = new JsonObject();
        notice.addProperty("subType", 19);
        notice.add("content", content);
        assertTrue(rule.cloud.pushTo(rule.service.user.getUserProfile().getId(), 2, notice.toString()));
        BoundService.until(() -> ShadowDialog.getLatestDialog() instanceof LayerOperationPromptDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();

        // a tap above the dialog's window, on the main screen around it
        long at = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 20, -40, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 20, -40, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertTrue(rule.service.aidl().getLayerOperation().isHasRead());
    }

    /** A layer prompt the cloud's console sets, shown from a minute ago for an hour, as the push's requestContent gives one. */
    private JsonObject layerPrompt(String id) {
        long now = System.currentTimeMillis();
        JsonObject prompt = new JsonObject();
        prompt.addProperty("id", id);
        prompt.addProperty("image1", "https://127.0.0.1:" + rule.cloud.getPort() + "/pages/" + id + ".png");
        prompt.addProperty("url", "https://127.0.0.1:" + rule.cloud.getPort() + "/pages/" + id);
        prompt.addProperty("startTime", now - 60000);
        prompt.addProperty("expireTime", now + 3600000);
        prompt.addProperty("type", 2);
        prompt.addProperty("status", 0);
        return prompt;
    }

    /** A vendor SDK's broadcast, as its service sends it to the app's receiver in the manifest. */
    private static void vendorBroadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedVendorNotificationsOpenTheAppWithTheirMessage() {
        Application app = RuntimeEnvironment.getApplication();
        String news = "{\"id\":\"n1\",\"title\":\"Maintenance tonight\"}";
        MiPushMessage message = new MiPushMessage();
        message.setNotified(true);
        message.getExtra().put("messageType", "38");
        message.getExtra().put("message", news);
        vendorBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(news, splash.getStringExtra("pushAction"));

        // started from a receiver, so as a new task
        vendorBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra(XGPushBaseReceiver.EXTRA_DATA,
                new XGPushClickedResult(XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, "{\"message\":" + JSONObject.quote(news) + "}")));
        splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(news, splash.getStringExtra("pushAction"));
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // one only swiped away opens nothing
        vendorBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra(XGPushBaseReceiver.EXTRA_DATA,
                new XGPushClickedResult(XGPushClickedResult.NOTIFACTION_DELETED_TYPE, "{\"message\":" + JSONObject.quote(news) + "}")));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the launcher screen at the notification's address, which the splash reads
        String address = PushManager.HW_NOTIFY_URI + "?extra=" + Uri.encode("{\"messageType\":38,\"message\":" + JSONObject.quote(news) + "}");
        vendorBroadcast(new Intent(PushReceiver.ACTION_CLICK).putExtra(PushReceiver.EXTRA_INTENT_URI, address));
        splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(address, splash.getDataString());
    }

    @Test
    public void aVendorPassThroughMessageRingsAndTheVendorsTokensAreKept() {
        Application app = RuntimeEnvironment.getApplication();
        vendorBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.hava_income_call), shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());

        vendorBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                new MiPushCommandMessage("register", 0, "xm-1")));
        vendorBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra(XGPushBaseReceiver.EXTRA_DATA,
                new XGPushRegisterResult("xg-1")));
        vendorBroadcast(new Intent(PushReceiver.ACTION_TOKEN).putExtra(PushReceiver.EXTRA_TOKEN, "hw-1"));
        assertEquals("xm-1", PushManager.getInstance().getXmToken());
        assertEquals("xg-1", PushManager.getInstance().getXgToken());
        assertEquals("hw-1", PushManager.getInstance().getHwToken());
    }

    @Test
    public void theVendorsTokenIsUploadedForThisDeviceByTheMainScreen() throws Exception {
        // the vendor's service registers the device and hands the app its token, then the main screen comes up
        vendorBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra(XGPushBaseReceiver.EXTRA_DATA,
                new XGPushRegisterResult("xg-token-7")));
        HomeGridTest.openMain();
        long device = rule.service.user.getUserDevice().getId();
        BoundService.until(() -> "xg-token-7".equals(rule.cloud.deviceToken(device)));
    }

    /** Another user logged in on another device, straight to the cloud's login: the cloud's answer (userProfile, securityKey). */
    static JsonObject anotherUser(MeetingCloudServer cloud, String phone, String name) throws Exception {
        cloud.addAccount(phone, "secret", name);
        Request login = new Request.Builder()
                .url("https://127.0.0.1:" + cloud.getPort() + "/api/rest/iauth/v5/en/login")
                .header("RestVersion", "EMPTY")
                .put(RequestBody.create(MediaType.parse("application/json"),
                        "{\"account\":\"" + phone + "\",\"password\":\"secret\",\"deviceSn\":\"" + name + "\"}"))
                .build();
        try (Response response = RestManager.getInstance().createCall(login).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** A request that user sends the cloud (under /api/rest/v3/; this app's user on the push socket); the cloud's status. */
    static int sendAs(MeetingCloudServer cloud, JsonObject user, String path, String body) throws Exception {
        BoundService.until(() -> cloud.pushConnections() > 0);
        Request ask = new Request.Builder()
                .url("https://127.0.0.1:" + cloud.getPort() + "/api/rest/v3/" + path
                        + "?securityKey=" + user.get("securityKey").getAsString())
                .header("RestVersion", "EMPTY")
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .build();
        try (Response response = RestManager.getInstance().createCall(ask).execute()) {
            return response.code();
        }
    }

    /** The first notification shown in the system's bar, once there is one. */
    private static android.app.Notification notified() throws InterruptedException {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        BoundService.until(() -> shadowOf(notifications).size() > 0);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void aFriendRequestFromAnotherUserIsNotifiedAndItsTapOpensTheMessages() throws Exception {
        JsonObject ann = anotherUser(rule.cloud, "13900000004", "Ann");
        assertEquals(200, sendAs(rule.cloud, ann, "en/friendreq/" + ann.getAsJsonObject("userProfile").get("id").getAsLong() + "/contacts/"
                + rule.service.user.getUserProfile().getId(), "{}"));
        android.app.Notification shown = notified();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_friend_req, "Ann"),
                shadowOf(shown).getContentText());

        // tapped: its content intent opens the messages screen
        shown.contentIntent.send();
        MessageNewsActivity messages = BoundService.open(MessageNewsActivity.class, BoundService.started(MessageNewsActivity.class));
        assertEquals(messages.getString(R.string.new_msg), ((TextView) messages.findViewById(R.id.tv_centet_title)).getText().toString());
    }

    @Test
    public void aRequestToJoinTheCircleOfADeviceTheUserManagesIsNotified() throws Exception {
        rule.cloud.addDevice("600300", "Hall box", rule.service.user.getUserProfile().getId());
        JsonObject ben = anotherUser(rule.cloud, "13900000005", "Ben");
        assertEquals(200, sendAs(rule.cloud, ben, "en/nemoreq/userId/nemo_number/600300", "{\"message\":\"\"}"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_nemo_req, "Ben", "Hall box"),
                shadowOf(notified()).getContentText());
    }
}
