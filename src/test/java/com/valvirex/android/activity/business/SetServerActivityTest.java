package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.R;
import com.valvirex.android.activity.FakeServiceBinding;
import com.valvirex.android.activity.SettingServerActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.service.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetServerActivityTest {

    private SetServerActivity activity;

    @Before
    public void setUp() {
        FakeServiceBinding.bind((proxy, method, args) ->
                method.getReturnType() == boolean.class ? "checkNeedLogin".equals(method.getName()) : null);
        // reached as from the login: its server setting, the title bar on top, then its server row
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.set_server).performClick();
        SettingServerActivity setting = Robolectric.buildActivity(SettingServerActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(BoundService.drawnAbove(setting.findViewById(R.id.toolbar), setting.findViewById(R.id.set_agent)));
        BoundService.tapWhereDrawn(setting.findViewById(R.id.set_server));
        activity = Robolectric.buildActivity(SetServerActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
    }

    private void confirm(String host, String httpPort, String httpsPort) {
        ((EditText) activity.findViewById(R.id.server_address)).setText(host);
        ((EditText) activity.findViewById(R.id.server_httpport_value)).setText(httpPort);
        ((EditText) activity.findViewById(R.id.server_httpsport_value)).setText(httpsPort);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.set_server_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewServerIsStoredUsedForRequestsAndTheLoggedInUserSignsInAgain() {
        confirm("127.0.0.1", "8080", "8443");

        assertEquals("127.0.0.1", ServerAddress.getHost());
        assertEquals("127.0.0.1", UrlManager.getHost());
        assertEquals(8443, UrlManager.getSecurePort());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyPortsAreStoredAsTheDefaultOnes() {
        confirm("127.0.0.1", "", "");

        assertEquals("127.0.0.1", ServerAddress.getHost());
        assertEquals(443, UrlManager.getSecurePort());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPortOutOfRangeStoresNothing() {
        String hostBefore = ServerAddress.getHost();

        confirm("127.0.0.1", "8080", "70000");

        assertEquals(hostBefore, ServerAddress.getHost());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
