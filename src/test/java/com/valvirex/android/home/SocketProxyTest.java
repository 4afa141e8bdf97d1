package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.SocketSelectActivity;
import com.valvirex.android.activity.business.actions.SocketSettingActivity;
import com.valvirex.android.activity.business.actions.WarppedSettingActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;

/** The proxy setting: the picker chooses SOCKS5, and a proxy that answers nothing is reported so (its password kept out of the log). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SocketProxyTest {
    @Rule
    public final CloudRule rule = new CloudRule("13900000004", "Kai");

    @Test
    public void socks5PickedThenAProxyThatIsNotThereIsReported() throws Exception {
        SocketSettingActivity settings = Robolectric.buildActivity(SocketSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SocketSettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // no proxy type chosen yet: testing is off
        assertFalse(settings.findViewById(R.id.btn_socket_ok).isEnabled());

        settings.findViewById(R.id.auto_observer).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        SocketSelectActivity picker = Robolectric.buildActivity(SocketSelectActivity.class, pick).setup().get();
        picker.findViewById(R.id.agent_socket_ll).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(settings.getString(R.string.socket_agent), ((TextView) settings.findViewById(R.id.auto_observer_text)).getText().toString());

        int closedPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        ((EditText) settings.findViewById(R.id.agent_ip_et)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.agent_port_et)).setText(String.valueOf(closedPort));
        ((EditText) settings.findViewById(R.id.agent_name_et)).setText("kai");
        ((EditText) settings.findViewById(R.id.agent_password_et)).setText("proxyPass7");
        settings.findViewById(R.id.btn_socket_ok).performClick();
        DialogFragment hint = null;
        for (int i = 0; i < 250 && hint == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            hint = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(SocketSettingActivity.class.getName());
        }
        assertEquals(settings.getString(R.string.sock_error_network),
                ((TextView) hint.getDialog().findViewById(R.id.dialog_content_tv)).getText().toString());
        // its only button acknowledges it
        TextView ok = hint.getDialog().findViewById(R.id.dialog_primary_button);
        assertTrue(ok.isShown());
        assertEquals("OK", ok.getText().toString());
        // the proxy password is handed on, never logged
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("proxyPass7"));
        }
    }

    @Test
    public void saveOnTheFirstVisitFromTheSettingsClosesTheScreen() throws Exception {
        WarppedSettingActivity settings = BoundService.open(WarppedSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WarppedSettingActivity.class));
        settings.findViewById(R.id.set_agent_container).performClick();
        SocketSettingActivity proxy = BoundService.open(SocketSettingActivity.class, BoundService.started(SocketSettingActivity.class));
        TextView type = proxy.findViewById(R.id.auto_observer_text);
        assertTrue(type.isShown());
        assertEquals(proxy.getString(R.string.socket_agent_no), type.getText().toString());

        proxy.findViewById(R.id.tv_title_right).performClick();
        assertTrue(proxy.isFinishing());
        assertFalse(BoundService.toasts().contains(proxy.getString(R.string.set_socket_agent)));
    }

    @Test
    public void saveStraightAfterOpeningAgainClosesTheScreen() {
        // the first visit keeps "no proxy"; the next one saves it unchanged
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SocketSettingActivity.class);
        Robolectric.buildActivity(SocketSettingActivity.class, open).setup().get().findViewById(R.id.image_back_close).performClick();
        SocketSettingActivity settings = Robolectric.buildActivity(SocketSettingActivity.class, open).setup().get();
        settings.findViewById(R.id.tv_title_right).performClick();
        assertTrue(settings.isFinishing());
    }
}
