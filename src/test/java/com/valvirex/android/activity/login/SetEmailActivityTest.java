package com.valvirex.android.activity.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.UserProfileActivity;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SetEmailActivityTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000072", "Pia");

    @Test
    public void bindsAValidAddressToTheUsersPhoneAndReportsATakenOne() throws Exception {
        ServiceRecorder service = new ServiceRecorder();
        UserProfile profile = new UserProfile();
        profile.setCellPhone("+86-13800000000");
        service.answers.put("getMyProfile", profile);
        SetEmailActivity activity = Robolectric.buildActivity(SetEmailActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.jalrovik_set_email_state_not_set),
                ((TextView) activity.findViewById(R.id.email_validate_state)).getText().toString());

        EditText email = (EditText) activity.findViewById(R.id.email_address);
        email.setText("not-an-address");
        activity.findViewById(R.id.set_email_next_button).performClick();
        assertEquals(activity.getString(R.string.jalrovik_set_email_error_email_address), ServiceRecorder.toastText());
        assertNull(service.last("bindEmail"));

        email.setText("ann@example.com");
        activity.findViewById(R.id.set_email_next_button).performClick();
        assertEquals("{\"account\":\"+86-13800000000\",\"email\":\"ann@example.com\"}",
                new Gson().toJson(service.last("bindEmail")[0]));

        service.reply(4090, 400, new Gson().fromJson("{\"errorCode\":600001}", RestMessage.class), null);
        assertEquals(activity.getString(R.string.jalrovik_set_email_reponse_email_exist), ServiceRecorder.toastText());

        service.reply(4090, 200, null, null);
        assertArrayEquals(new Object[]{"ann@example.com", false}, service.last("updateBindEmailStatus"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a first address: the dialog says what was sent
        assertEquals("Send verification email", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.set_dialog_title)).getText().toString());
        assertEquals("A verification email was sent. Please check your inbox.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.set_email_dialog_text)).getText().toString());
    }

    /** The profile's e-mail row tapped, this address typed and sent: the message of the dialog the cloud's answer shows. */
    private static String sendAddress(UserProfileActivity profile, String address) throws Exception {
        BoundService.onTop(profile);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        BoundService.until(() -> profile.findViewById(R.id.layout_profile_email).isShown());
        profile.findViewById(R.id.layout_profile_email).performClick();
        SetEmailActivity screen = BoundService.open(SetEmailActivity.class, BoundService.started(SetEmailActivity.class));
        ((EditText) screen.findViewById(R.id.email_address)).setText(address);
        screen.findViewById(R.id.set_email_next_button).performClick();
        BoundService.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.set_email_dialog_text)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.bind_email_confirm).performClick();
        screen.finish();
        return message;
    }

    @Test
    public void aNewAddressInPlaceOfTheOldOneIsToldItsVerificationEmail() throws Exception {
        UserProfileActivity profile = BoundService.open(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        assertEquals("A verification email was sent. Please check your inbox.", sendAddress(profile, "pia@example.com"));
        assertEquals("A verification email was sent to your new address. Please check your inbox.",
                sendAddress(profile, "pia.k@example.com"));
        assertEquals("pia.k@example.com", rule.service.aidl().getMyProfile().getEmail());
    }
}
