package com.valvirex.android.activity.business.actions;

import static com.valvirex.android.service.BoundService.open;
import static com.valvirex.android.service.BoundService.started;
import static com.valvirex.android.service.BoundService.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.activity.login.SetEmailActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The user's profile: display name, QR card, logout and the e-mail, through the service to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfileScreensTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.loggedIn(cloud, "13800000071", "Olga");
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
    }

    private static DialogFragment dialog(UserProfileActivity screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The dialog's primary button pressed, a moment after it opened (its buttons drop a click within 300 ms). */
    private static void confirm(UserProfileActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog(screen, tag).getView().findViewById(R.id.dialog_primary_button).performClick();
    }

    @Test
    public void profileRenamesShowsTheQrCardAndLogsOut() throws Exception {
        UserProfileActivity profile = open(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        TextView name = profile.findViewById(R.id.profile_name);
        until(() -> "Olga".equals(name.getText().toString()));

        profile.findViewById(R.id.layout_profile_name).performClick();
        until(() -> dialog(profile, "ChangeName") != null && dialog(profile, "ChangeName").getView() != null);
        ((EditText) dialog(profile, "ChangeName").getView().findViewById(R.id.dialog_input_iv)).setText("Olga K");
        confirm(profile, "ChangeName");
        until(() -> "Olga K".equals(name.getText().toString()));

        profile.findViewById(R.id.layout_profile_qrcode).performClick();
        UserProfileQRCodeActivity card = open(UserProfileQRCodeActivity.class, started(UserProfileQRCodeActivity.class));
        assertEquals("Olga K", ((TextView) card.findViewById(R.id.user_profile_name)).getText().toString());
        until(() -> ((ImageView) card.findViewById(R.id.user_profile_qrcode)).getDrawable() != null);

        BoundService.onTop(profile);
        profile.findViewById(R.id.logout_btn).performClick();
        until(() -> dialog(profile, "Exist") != null && dialog(profile, "Exist").getView() != null);
        confirm(profile, "Exist");
        Intent login = started(LoginActivity.class);
        assertTrue(login.getBooleanExtra("intent_flag_out_from", false));
        assertTrue(service.aidl().isRegistered());
    }

    @Test
    public void emailIsBoundFromTheProfile() throws Exception {
        UserProfileActivity profile = open(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        profile.findViewById(R.id.layout_profile_email).performClick();
        SetEmailActivity email = open(SetEmailActivity.class, started(SetEmailActivity.class));
        ((EditText) email.findViewById(R.id.email_address)).setText("olga@example.com");
        email.findViewById(R.id.set_email_next_button).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("olga@example.com", service.aidl().getMyProfile().getEmail());
    }
}
