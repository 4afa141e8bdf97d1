package com.valvirex.android.business.apsharescreen.protocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.apsharescreen.ApMessageInterface;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.rest.model.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import api.service.IServiceAidl;

/**
 * Screen share to the meeting box: ApSharePresenter against a fake box on 127.0.0.1 (control
 * socket 9518, frames [type][3-byte length][Base64 JSON]; scan-code socket 9010).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApShareSessionTest {
    private final List<String> serviceCalls = new CopyOnWriteArrayList<>();
    private final List<String> states = new CopyOnWriteArrayList<>();
    private ServerSocket box;
    private Socket control;
    private ApSharePresenter presenter;

    @Before
    public void setUp() throws Exception {
        BoundService.closeDatabases();
        DBManager.init(RuntimeEnvironment.getApplication());
        DatabaseAccessor accessor = new DatabaseAccessor();
        accessor.initDbHelper(7);
        accessor.saveLoginResponse(new Gson().fromJson("{\"userProfile\":{\"id\":7,\"displayName\":\"Ann\"}}",
                LoginResponse.class), false);
        box = bind(9518);
        RecordService recordService = Robolectric.setupService(RecordService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), recordService.onBind(null));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        presenter = new ApSharePresenter(activity);
        presenter.setApMessageInterface(new ApMessageInterface() {
            public void updateConnectState(int result, int tag) { states.add(tag + ":" + result); }
            public void onNotifyWifiConnectFailed(String ssid) { states.add("wifi-failed"); }
            public void callBackMessagge(int type, String message) { }
            public void onSocketStatus(boolean isConnected) { states.add("probe-ok"); }
        });
        presenter.onViewAndServiceReady((IServiceAidl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IServiceAidl.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("toString") ? "service" : method.invoke(this, args);
                    }
                    serviceCalls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                }));
    }

    @After
    public void tearDown() throws IOException {
        presenter.destroy();
        box.close();
        DBManager.release();
    }

    @Test
    public void sessionRunsFromProbeToStop() throws Exception {
        presenter.connectToSocket("127.0.0.1", true);
        control = box.accept();
        assertEquals(10, readType());
        send(11, "{\"errorCode\":0,\"dockVersion\":\"1.0.0\"}");
        await(() -> states.contains("probe-ok"));

        presenter.startScreen();
        control = box.accept();
        assertEquals(10, readType());
        send(11, "{\"errorCode\":0}");
        assertEquals("Ann", read(6).get("name").getAsString());
        send(7, "{\"errorCode\":0}");
        read(12);
        send(13, "{\"errorCode\":0}");
        JsonObject start = read(0);
        assertEquals(40000, start.get("senderRtpPort").getAsInt());
        send(1, "{\"errorCode\":0,\"receiverIP\":\"127.0.0.1\",\"receiverRtpPort\":50000,\"receiverPayload\":106}");
        await(() -> states.contains("1:0"));
        assertTrue(serviceCalls.toString(), serviceCalls.get(0).startsWith("contentShareToApStart "));
        assertTrue(serviceCalls.get(0).contains("\"receiverRtpPort\":50000"));

        // two streams from the box become the smaller one, capped at 720p15, keeping the first ssrc
        send(4, "{\"streams\":[{\"width\":1920,\"height\":1080,\"framerate\":30,\"ssrc\":11},"
                + "{\"width\":1280,\"height\":720,\"framerate\":30,\"ssrc\":22}]}");
        read(5);
        await(() -> serviceCalls.size() > 1);
        assertEquals("contentShareToApUpdateParam {\"encoderGroupParam\":{\"arbitraryResolution\":false,\"streams\":"
                + "[{\"width\":1280,\"height\":720,\"framerate\":15,\"ssrc\":11}]}}", serviceCalls.get(1));

        presenter.stoptApShareScreen();
        read(2);
        send(3, "{\"errorCode\":0}");
        await(() -> states.contains("3:0"));
        assertTrue(serviceCalls.contains("contentShareToApStop"));
    }

    @Test
    public void unansweredHeartbeatsEndTheSession() throws Exception {
        presenter.connectToSocket("127.0.0.1", false);
        control = box.accept();
        read(10);
        send(11, "{\"errorCode\":0}");
        read(6);
        // an undecodable reply is dropped: the stream count goes out once, after the good one
        sendRaw(7, "=not base64".getBytes(StandardCharsets.US_ASCII));
        send(7, "{\"errorCode\":0}");
        read(12);
        send(13, "{\"errorCode\":0}");
        read(0);
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            read(8);
        }
        assertEquals("[11:0]", states.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[11:0, 3:0]", states.toString());
        assertTrue(serviceCalls.contains("contentShareToApStop"));
    }

    @Test
    public void scanCodeRepliesAreReadOneByOneHoweverTheyArrive() throws Exception {
        List<String> replies = new CopyOnWriteArrayList<>();
        ApScanCodeThreadManager scanCode = new ApScanCodeThreadManager(new ApSocketCallback() {
            public void sendToServerSuccess(String str) { }
            public void sendToServerFailure(int errorCode) { }
            public void socketStatus(boolean isConnected, boolean isClose) { }
            public void recvCallback(int type, String content) { replies.add(type + ":" + content); }
        });
        try (ServerSocket scanBox = bind(9010)) {
            scanCode.connectToSocket("127.0.0.1", false);
            OutputStream out = scanBox.accept().getOutputStream();
            // two replies in one segment with the head of a third, whose rest follows in another
            byte[] third = frame(5, "{\"errorCode\":0}");
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            joined.write(frame(1, "{\"name\":\"Ann\"}"));
            joined.write(frame(3, "{\"errorCode\":2}"));
            joined.write(third, 0, 6);
            out.write(joined.toByteArray());
            out.flush();
            await(() -> replies.size() == 2);
            out.write(third, 6, third.length - 6);
            out.flush();
            await(() -> replies.size() == 3);
            assertEquals("[1:{\"name\":\"Ann\"}, 3:{\"errorCode\":2}, 5:{\"errorCode\":0}]", replies.toString());
        } finally {
            scanCode.destroy();
        }
    }

    /** A reply as the box frames it: [type][3-byte length][Base64 JSON]. */
    private static byte[] frame(int type, String json) {
        byte[] body = Base64.encode(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        byte[] framed = Arrays.copyOf(new byte[] {(byte) type, 0, (byte) (body.length >> 8), (byte) body.length},
                4 + body.length);
        System.arraycopy(body, 0, framed, 4, body.length);
        return framed;
    }

    private static ServerSocket bind(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.setSoTimeout(10000);
                server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                return server;
            } catch (IOException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    private void send(int type, String json) throws IOException {
        sendRaw(type, Base64.encode(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    private void sendRaw(int type, byte[] body) throws IOException {
        OutputStream out = control.getOutputStream();
        out.write(new byte[] {(byte) type, 0, (byte) (body.length >> 8), (byte) body.length});
        out.write(body);
        out.flush();
    }

    private int readType() throws Exception {
        return read(-1).get("type").getAsInt();
    }

    /** Reads the next frame from the app, skipping heartbeats unless one is expected. */
    private JsonObject read(int expectedType) throws Exception {
        control.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(control.getInputStream());
        while (true) {
            byte[] header = new byte[4];
            // keep the presenter's handler running while the app is expected to answer
            for (int i = 0; in.available() < 4; i++) {
                assertTrue("no frame from the app", i < 1000);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            in.readFully(header);
            byte[] body = new byte[((header[1] & 0xff) << 16) | ((header[2] & 0xff) << 8) | (header[3] & 0xff)];
            in.readFully(body);
            JsonObject json = new Gson().fromJson(new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8),
                    JsonObject.class);
            assertEquals(header[0], json.get("type").getAsInt());
            if (header[0] == 8 && expectedType != 8) {
                continue;
            }
            if (expectedType >= 0) {
                assertEquals(expectedType, header[0]);
            }
            return json;
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
