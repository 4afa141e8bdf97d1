package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The proxy setting's test: the engine tries the SOCKS5 proxy for real and the screen tells the answer. */
@RunWith(RobolectricTestRunner.class)
public class SocketSettingActivityTest {
    private MeetingCloudServer cloud;
    private BoundService service;
    private ServerSocket proxy;

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.loggedIn(cloud, "13800000090", "Xia");
        // a SOCKS5 proxy on 127.0.0.1 that asks for a login and takes only "proxy" / "right"
        proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = proxy.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                byte[] greeting = new byte[2];
                in.readFully(greeting);
                in.readFully(new byte[greeting[1]]);
                out.write(new byte[]{5, 2});
                in.readUnsignedByte();
                byte[] user = new byte[in.readUnsignedByte()];
                in.readFully(user);
                byte[] password = new byte[in.readUnsignedByte()];
                in.readFully(password);
                boolean ok = "proxy".equals(new String(user)) && "right".equals(new String(password));
                out.write(new byte[]{1, (byte) (ok ? 0 : 1)});
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @After
    public void tearDown() throws Exception {
        proxy.close();
        service.destroy();
        cloud.shutdown();
    }

    @Test
    public void aWrongProxyPasswordIsToldByTheTest() throws Exception {
        SocketSettingActivity screen = Robolectric.buildActivity(SocketSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.auto_observer).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedSocket",
                SocketSelectActivity.SOCKET_TYPE_SOCKET_5));
        ((EditText) screen.findViewById(R.id.agent_ip_et)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.agent_port_et)).setText(String.valueOf(proxy.getLocalPort()));
        ((EditText) screen.findViewById(R.id.agent_name_et)).setText("proxy");
        ((EditText) screen.findViewById(R.id.agent_password_et)).setText("wrong");
        screen.findViewById(R.id.btn_socket_ok).performClick();

        service.await(4091);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment hint = screen.getSupportFragmentManager().findFragmentByTag(SocketSettingActivity.class.getName());
        assertEquals(screen.getString(R.string.sock_error_user_password),
                String.valueOf(hint.getArguments().getCharSequence("content")));
    }
}
