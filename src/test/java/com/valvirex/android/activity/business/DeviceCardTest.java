package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.utils.CryptUtil;
import android.widget.TextView;

import com.common.zxing.CaptureFragment;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.QrCodeCaptureActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * A device's QR code read from the main screen's scanner opens the device's card, with its number and manager; its
 * button asks the manager to let the user into the device's circle.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCardTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000170", "Eve");
    private final Application app = RuntimeEnvironment.getApplication();

    /** The code a device shows: its number, encrypted as the scanner decrypts it. */
    private static String deviceCode(String number) throws Exception {
        return "https://device.example/qr?obj="
                + Base64.encodeToString(CryptUtil.encrypt(CryptUtil.getKey(), ("nemoNumber=" + number).getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** The camera stand-in reads nothing: the code is handed to the scanner's callback as the camera would. */
    private static void scan(QrCodeCaptureActivity scanner, String code) throws Exception {
        CaptureFragment fragment = (CaptureFragment) scanner.getFragmentManager().findFragmentById(R.id.capture_fragment);
        Field callback = CaptureFragment.class.getDeclaredField("scanCallback");
        callback.setAccessible(true);
        ((CaptureFragment.ScanCallback) callback.get(fragment)).onScanResult(code);
    }

    @Test
    public void aScannedDeviceCodeOpensTheDeviceCardThatAsksItsManager() throws Exception {
        long max = rule.cloud.addUser("13800000171", "Max");
        rule.cloud.addDevice("600170", "Studio box", max);
        // as the main screen's scan item starts it
        QrCodeCaptureActivity scanner = Robolectric.buildActivity(QrCodeCaptureActivity.class,
                new Intent(app, QrCodeCaptureActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        scan(scanner, deviceCode("600999"));
        BoundService.until(() -> scanner.getSupportFragmentManager().findFragmentByTag("Exist") != null);
        DialogFragment refused = (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("Exist");
        assertEquals(app.getString(R.string.query_nemo_by_number_error_8001),
                ((TextView) refused.getView().findViewById(R.id.dialog_content_tv)).getText().toString());
        // scan again
        refused.getView().findViewById(R.id.dialog_primary_button).performClick();

        scan(scanner, deviceCode("600170"));
        BoundService.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent card = shadowOf(scanner).getNextStartedActivity();
        assertEquals(NemoDetailActivity.class.getName(), card.getComponent().getClassName());
        NemoDetailActivity detail = BoundService.open(NemoDetailActivity.class, card);
        assertEquals("600170", ((TextView) detail.findViewById(R.id.nemo_number)).getText().toString());
        assertEquals("Max", ((TextView) detail.findViewById(R.id.nemo_admin)).getText().toString());

        detail.findViewById(R.id.nemo_request).performClick();
        BoundService.until(detail::isFinishing);
        assertEquals("Request sent to the device's manager", BoundService.toast());
        assertEquals(Collections.singletonList("Eve"), rule.cloud.circleRequests(max));
    }
}
