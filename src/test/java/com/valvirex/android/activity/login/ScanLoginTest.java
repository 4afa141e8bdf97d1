package com.valvirex.android.activity.login;

import static com.valvirex.android.service.BoundService.open;
import static com.valvirex.android.service.BoundService.started;
import static com.valvirex.android.service.BoundService.toast;
import static com.valvirex.android.service.BoundService.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Message;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Scan-to-login: the scanner hands the web page's token to the service (its GeneralHttpManager client on the
 * system trust), then ScanLoginActivity confirms or cancels the login, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScanLoginTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.loggedIn(cloud, "13800000051", "Mia");
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
    }

    /** The scanner's step: the token of a web page's QR code sent to the cloud; the answer awaited, 5096 (scanned) or 5097. */
    private Message scan(String token, int answer) throws Exception {
        service.aidl().sacnLoginApi(token, "meetco");
        return service.await(answer);
    }

    private ScanLoginActivity screenFor(String token) {
        return open(ScanLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanLoginActivity.class)
                .putExtra("flag_intent_token", token));
    }

    @Test
    public void scannedLoginIsConfirmedAndAnotherCancelled() throws Exception {
        String web = cloud.qrLoginToken();
        scan(web, 5096);
        ScanLoginActivity confirm = screenFor(web);
        confirm.findViewById(R.id.bt_login).performClick();
        until(() -> confirm.getString(R.string.scan_qr_login_success).equals(toast()));
        assertEquals("granted", cloud.qrLoginState(web));
        started(MainActivity.class);

        // the same code scanned again is refused
        scan(web, 5097);

        String other = cloud.qrLoginToken();
        scan(other, 5096);
        ScanLoginActivity cancel = screenFor(other);
        cancel.findViewById(R.id.tv_cancel_login).performClick();
        until(() -> cancel.getString(R.string.string_login_cancel_tip).equals(toast()));
        assertEquals("cancelled", cloud.qrLoginState(other));
    }
}
