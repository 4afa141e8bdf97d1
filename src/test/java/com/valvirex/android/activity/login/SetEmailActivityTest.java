package com.valvirex.android.activity.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvirex.android.R;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SetEmailActivityTest {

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
        assertNull(service.last("bindEmail2"));

        email.setText("ann@example.com");
        activity.findViewById(R.id.set_email_next_button).performClick();
        assertEquals("{\"account\":\"+86-13800000000\",\"email\":\"ann@example.com\"}",
                new Gson().toJson(service.last("bindEmail2")[0]));

        service.reply(4090, 400, new Gson().fromJson("{\"errorCode\":600001}", RestMessage.class), null);
        assertEquals(activity.getString(R.string.jalrovik_set_email_reponse_email_exist), ServiceRecorder.toastText());

        service.reply(4090, 200, null, null);
        assertArrayEquals(new Object[]{"ann@example.com", false}, service.last("setDeviceOnline"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a first address: the dialog says what was sent
        assertEquals("Send verification email", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.set_dialog_title)).getText().toString());
        assertEquals("A verification email was sent. Please check your inbox.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.set_email_dialog_text)).getText().toString());
    }
}
