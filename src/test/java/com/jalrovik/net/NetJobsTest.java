package com.jalrovik.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.jalrovik.net.client.ApiClient;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.rest.MiscApi;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.push.WebSocketManager;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.manager.LoginManager;
import com.valvirex.android.rest.model.CodeLoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RegistLoginParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.stub.server.MeetingCloudServer;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The REST jobs, through the managers, against the meeting-cloud stand-in on 127.0.0.1 over https.
 * The app reaches the stand-in only through its server setting, stored as SetServerActivity does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NetJobsTest {

    private MeetingCloudServer cloud;
    private ThreadedHandler handler;
    private final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        String port = String.valueOf(cloud.getPort());
        ServerAddress.setHost("127.0.0.1");
        ServerAddress.setHttpsPort(port);
        ServerAddress.setHttpPort(port);
        UrlManager.resetDefaults();
        // no server config left by an earlier server: the push socket goes to the configured host
        UrlManager.setServerConfig(null);
        RestManager.getInstance().init2(RuntimeEnvironment.getApplication());
        handler = ThreadedHandler.create("replies", 0, msg -> {
            replies.add(Message.obtain(msg));
            return true;
        });
    }

    @After
    public void tearDown() throws Exception {
        handler.stop();
        cloud.shutdown();
    }

    /** The next reply with this what. */
    private Message await(int code) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Message msg = replies.poll(20, TimeUnit.MILLISECONDS);
            if (msg != null && (msg.what == code || msg.arg2 == code)) {
                return msg;
            }
        }
        throw new AssertionError("no reply " + code);
    }

    private String requestCode(String phone, String action) throws InterruptedException {
        AccountManager.getInstance().sendVerificationCode(handler, phone, "sn-" + phone, action);
        assertEquals(200, await(4081).arg1);
        return cloud.lastSmsCode(phone);
    }

    private LoginResponse register(String phone, String password, String name) throws InterruptedException {
        String code = requestCode(phone, "sms");
        RegistLoginParams params = new RegistLoginParams(phone, password, code, "sn-" + phone, "model", 1, 0, 0, 1);
        RegistLoginParams.User user = new RegistLoginParams.User();
        user.setCellPhone(phone);
        user.setDisplayName(name);
        params.setUser(user);
        LoginManager.getInstance().registLogin(handler, params);
        Message reply = await(5106);
        assertTrue(String.valueOf(reply.obj), reply.obj instanceof LoginResponse);
        return (LoginResponse) reply.obj;
    }

    private void signIn(LoginResponse response) {
        RestManager.getInstance().initServices(response.getSecurityKey());
        UrlManager.setUserId(response.getUserProfile().getId());
    }

    @Test
    public void registerGivesALoggedInAccount() throws Exception {
        LoginResponse response = register("13800000001", "secret1", "Alice");
        assertEquals("Alice", response.getUserProfile().getDisplayName());
        assertFalse(response.getSecurityKey().isEmpty());

        // the register screen's code request for a phone already registered
        AccountManager.getInstance().sendVerificationCode(handler, "13800000001", "sn-1", "register");
        Message taken = await(4081);
        assertEquals(400, taken.arg1);
        assertEquals(MeetingCloudServer.ERR_PHONE_REGISTERED, ((RestMessage) taken.obj).getErrorCode());
    }

    @Test
    public void smsCodeLoginOfANewPhoneIsAnsweredNotRegistered() throws Exception {
        String code = requestCode("13800000003", "smsCodeLogin");
        LoginManager.getInstance().identifyCodeLogin(handler,
                new CodeLoginParams("13800000003", "000000".equals(code) ? "111111" : "000000", "model", "sn-3", 1, 0, 0));
        assertEquals(MeetingCloudServer.ERR_WRONG_CODE, ((RestMessage) await(5104).obj).getErrorCode());

        LoginManager.getInstance().identifyCodeLogin(handler,
                new CodeLoginParams("13800000003", code, "model", "sn-3", 1, 0, 0));
        assertEquals(2004, ((RestMessage) await(5104).obj).getErrorCode());
    }

    @Test
    public void rawResponseCarriesTheReplysBody() throws Exception {
        String key = register("13800000009", "secret9", "Ivy").getSecurityKey();
        okhttp3.Response reply = RestManager.getInstance()
                .fetchRawResponse("users/query?phone=13800000009&securityKey=" + key).blockingFirst();
        assertEquals(200, reply.code());
        assertTrue(reply.body().string().contains("Ivy"));
    }

    @Test
    public void debugLogUploadSendsItsFields() throws Exception {
        List<HttpUrl> sent = new ArrayList<>();
        MiscApi api = new ApiClient(RuntimeEnvironment.getApplication(), Collections.singletonList(chain -> {
            sent.add(chain.request().url());
            return chain.proceed(chain.request());
        })).getService(UrlManager.getDefaultUrl(), MiscApi.class);
        api.uploadDebugLog("ann@example.com", "log", "AndroidApp", 7, "13800000001", "1001", "Ann", 9, "Box").blockingFirst();
        assertEquals("/debugLogUpload", sent.get(0).encodedPath());
        assertEquals("ann@example.com", sent.get(0).queryParameter("subject"));
        assertEquals("7", sent.get(0).queryParameter("userId"));
        assertEquals("Box", sent.get(0).queryParameter("deviceDisplayName"));
    }

    @Test
    public void pushSocketOpensWithTheSecurityKey() throws Exception {
        signIn(register("13800000008", "secret8", "Gina"));
        WebSocketManager push = new WebSocketManager.Builder(RuntimeEnvironment.getApplication())
                .setUrl(UrlManager.getInstance().getWebSocketUri("", null).toString()).build();
        push.start();
        long end = System.currentTimeMillis() + 10000;
        while (cloud.pushConnections() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, cloud.pushConnections());
        push.stop();
        push.release();
    }

}
