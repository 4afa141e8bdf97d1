package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.valvirex.android.R;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.activity.login.ServiceRecorder;
import com.valvirex.android.preferences.AppSettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UserProfileActivityTest {

    @Test
    public void logoutAfterConfirmingReturnsToThePasswordLoginAndForgetsTheLoginMode() throws Exception {
        ServiceRecorder service = new ServiceRecorder();
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        new AppSettingsPreferences(activity).putString2("loginMode", "loginModeXy");

        activity.findViewById(R.id.logout_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exist");
        prompt.getView().findViewById(R.id.dialog_primary_button).performClick();
        assertNotNull(service.last("logout"));

        service.reply(4086, 0, null, null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("intent_flag_out_from", false));
        assertEquals("", new AppSettingsPreferences(activity).getString("loginMode"));
        assertTrue(activity.isFinishing());
    }
}
