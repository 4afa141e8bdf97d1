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
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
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
    @Rule
    public final CloudRule rule = new CloudRule("13800000051", "Mia");

    /** The scanner's step: the token of a web page's QR code sent to the cloud; the answer awaited, 5096 (scanned) or 5097. */
    private Message scan(String token, int answer) throws Exception {
        rule.service.aidl().sacnLoginApi(token, "meetco");
        return rule.service.await(answer);
    }

    private ScanLoginActivity screenFor(String token) {
        return open(ScanLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanLoginActivity.class)
                .putExtra("flag_intent_token", token));
    }

    @Test
    public void scannedLoginIsConfirmedAndAnotherCancelled() throws Exception {
        String web = rule.cloud.qrLoginToken();
        scan(web, 5096);
        ScanLoginActivity confirm = screenFor(web);
        confirm.findViewById(R.id.bt_login).performClick();
        until(() -> confirm.getString(R.string.scan_qr_login_success).equals(toast()));
        assertEquals("granted", rule.cloud.qrLoginState(web));
        started(MainActivity.class);

        // the same code scanned again is refused
        scan(web, 5097);

        String other = rule.cloud.qrLoginToken();
        scan(other, 5096);
        ScanLoginActivity cancel = screenFor(other);
        cancel.findViewById(R.id.tv_cancel_login).performClick();
        until(() -> cancel.getString(R.string.string_login_cancel_tip).equals(toast()));
        assertEquals("cancelled", rule.cloud.qrLoginState(other));
    }
}
