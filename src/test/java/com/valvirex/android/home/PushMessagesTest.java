package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.push.xiaomi.XMPushReceiver;
import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.SplashActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What arrives from outside while the main screen is up: the push socket's kick-out, a tapped vendor notification. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushMessagesTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.loggedIn(cloud, "13900000003", "Jade");
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
    }

    /** The same account logging in on another device, straight to the cloud's login. */
    private int loginElsewhere(String password) throws Exception {
        Request request = new Request.Builder()
                .url("https://127.0.0.1:" + cloud.getPort() + "/api/rest/iauth/v5/en/login")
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

    @Test
    public void aTappedMessageBoxNotificationOpensTheAppWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.getExtra().put("messageType", "38");
        message.getExtra().put("message", "{\"id\":\"n1\",\"title\":\"Maintenance tonight\"}");
        new XMPushReceiver().onNotificationMessageClicked(app, message);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("{\"id\":\"n1\",\"title\":\"Maintenance tonight\"}", splash.getStringExtra("pushAction"));
    }
}
