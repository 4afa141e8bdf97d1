package com.valvirex.android.home2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.SocketSelectActivity;
import com.valvirex.android.activity.business.actions.SocketSettingActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.utils.SocketProxyManager;

/** Settings' proxy screen: the proxy type picked on its picker, the address typed and saved, the session restarted. */
@RunWith(RobolectricTestRunner.class)
public class SocketProxyPickerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.loggedIn(cloud, "13800001831", "Ann");
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
    }

    @Test
    public void aSocks5ProxyIsPickedTypedAndSavedWhichEndsTheSession() throws Exception {
        SocketSettingActivity settings = BoundService.open(SocketSettingActivity.class, new Intent(app, SocketSettingActivity.class));
        settings.findViewById(R.id.auto_observer).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        SocketSelectActivity picker = Robolectric.buildActivity(SocketSelectActivity.class, pick.intent).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.agent_none_iv).getVisibility());

        picker.findViewById(R.id.agent_socket_ll).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(settings.getString(R.string.socket_agent), ((TextView) settings.findViewById(R.id.auto_observer_text)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.agent_set_ll).getVisibility());

        ((EditText) settings.findViewById(R.id.agent_ip_et)).setText("10.0.0.8");
        settings.findViewById(R.id.tv_title_right).performClick();
        assertEquals(settings.getString(R.string.tip_port_notnull), BoundService.toast());

        ((EditText) settings.findViewById(R.id.agent_port_et)).setText("1080");
        settings.findViewById(R.id.tv_title_right).performClick();
        assertEquals("10.0.0.8", SocketProxyManager.getInstance().getSocketFiveModel().getAgentIp());
        BoundService.started(LoginActivity.class);
    }
}
