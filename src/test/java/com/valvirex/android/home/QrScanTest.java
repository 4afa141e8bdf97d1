package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Base64;

import com.common.zxing.CaptureFragment;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.ContactDetailActivity;
import com.valvirex.android.activity.business.actions.QrCodeCaptureActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.activity.business.apsharescreen.AliveFontActivity;
import com.valvirex.android.activity.business.apsharescreen.ApShareScreenActivity;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.android.service.JalrovikCallService;
import android.utils.CryptUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The scan screen as the main menu opens it, a scanned text handed to its camera's callback, through the service; the share
 * screen that a meeting box's code opens.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final CloudRule rule = new CloudRule("13800001811", "Ann");

    private QrCodeCaptureActivity scan(String code) throws Exception {
        QrCodeCaptureActivity screen = Robolectric.buildActivity(QrCodeCaptureActivity.class,
                new Intent(app, QrCodeCaptureActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CaptureFragment camera = (CaptureFragment) screen.getFragmentManager().findFragmentById(R.id.capture_fragment);
        Field callback = CaptureFragment.class.getDeclaredField("scanCallback");
        callback.setAccessible(true);
        ((CaptureFragment.ScanCallback) callback.get(camera)).onScanResult(code);
        return screen;
    }

    private static String card(String phone) throws Exception {
        byte[] sealed = CryptUtil.encrypt(CryptUtil.getKey(), ("cellphone=" + phone).getBytes(StandardCharsets.UTF_8));
        return "https://meet.example/card?obj=" + Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    private Intent nextStarted(QrCodeCaptureActivity screen) throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("nothing started");
    }

    /** Wi-Fi as Android before 10 reports it while switched off: no list of saved networks. */
    @Implements(WifiManager.class)
    public static class WifiOff extends ShadowWifiManager {
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            return isWifiEnabled() ? super.getConfiguredNetworks() : null;
        }
    }

    /** The share screen that a meeting box's code opens, built from the intent the scanner starts, in front. */
    private ActivityController<ApShareScreenActivity> openShareScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordService.class),
                new ComponentName(app, RecordService.class), Robolectric.setupService(RecordService.class).onBind(null));
        String ssid = Base64.encodeToString("Room1".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String pwd = Base64.encodeToString("secret12".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent started = nextStarted(scan("https://box.example/apsharescreen?v=1&ssid=" + ssid + "&pwd=" + pwd
                + "&aphost=127.0.0.1&host=127.0.0.1"));
        ActivityController<ApShareScreenActivity> share = Robolectric.buildActivity(ApShareScreenActivity.class, started);
        BoundService.onTop(share.get());
        share.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    @Test
    public void theShareScreenLeftByBackOpensNoKeepAliveScreen() throws Exception {
        ActivityController<ApShareScreenActivity> share = openShareScreen();
        // the user goes home with the share screen open: a keep-alive screen keeps the app in front
        share.pause().stop();
        assertNotNull(BoundService.started(AliveFontActivity.class));
        share.restart().resume();
        BoundService.tapWhereDrawn(share.get().findViewById(R.id.lefttext));
        assertTrue(share.get().isFinishing());
        share.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(AliveFontActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    @Config(shadows = WifiOff.class)
    public void theShareScreenLeftWhileWifiIsOffStopsItsService() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        ActivityController<ApShareScreenActivity> share = openShareScreen();
        BoundService.tapWhereDrawn(share.get().findViewById(R.id.lefttext));
        share.pause().stop().destroy();
        assertEquals(JalrovikCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aLiveVideoCodeOpensTheNewLivePageWithItsParameters() throws Exception {
        QrCodeCaptureActivity screen = scan("https://live.example/qr?liveVideoUrl=https://live.example/new?meetingId=42&t=9");
        Intent page = nextStarted(screen);
        assertEquals(WebBusinessActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("web_business_url");
        assertTrue(url, url.startsWith(rule.cloud.h5Address() + "new-live.html?v="));
        assertTrue(url, url.endsWith("&meetingId=42&t=9"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScannedCardOpensThatUserAndAnUnknownOneIsReported() throws Exception {
        rule.service.register(rule.cloud, "13800001812", "secret", "Bob");

        Intent detail = nextStarted(scan(card("13800001811")));
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Ann", ((UserProfile) detail.getParcelableExtra("m_contact")).getDisplayName());

        QrCodeCaptureActivity screen = scan(card("13800001899"));
        DialogFragment notFound = null;
        for (long deadline = System.currentTimeMillis() + 20000; notFound == null && System.currentTimeMillis() < deadline; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.jalrovik.common.widget.dialog.DoubleButtonDialog) {
                    notFound = (DialogFragment) f;
                }
            }
        }
        assertNotNull(notFound);
        assertEquals(app.getString(R.string.prompt_scan_not_found_user),
                ((android.widget.TextView) notFound.getDialog().findViewById(R.id.dialog_content_tv)).getText().toString());
    }
}
