package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.valvirex.android.R;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.view.PasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SmsChangedPwdActivityTest {

    @Test
    public void sendsACodeThenResetsThePasswordWithItAndLogsOut() throws Exception {
        ServiceRecorder service = new ServiceRecorder();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsChangedPwdActivity.class).putExtra("phone", "+86-13800000000");
        SmsChangedPwdActivity activity = Robolectric.buildActivity(SmsChangedPwdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Object[] sent = service.last("sendActivationCodeForResetPwd");
        assertEquals("+86-13800000000", sent[0]);
        assertEquals("sms", sent[2]);

        service.reply(4084, 0, null, null);
        assertEquals(activity.getString(R.string.note_msg_sent, "+86-13800000000"), ServiceRecorder.toastText());
        assertFalse(activity.findViewById(R.id.tv_resend).isEnabled());

        ((EditText) activity.findViewById(R.id.et_old_pwd)).setText("123456");
        ((PasswordView) activity.findViewById(R.id.text_input_pwd)).getEditText().setText("Secret123");
        ((PasswordView) activity.findViewById(R.id.text_confirm_pwd)).getEditText().setText("Secret123");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_title_right).performClick();
        Object[] reset = service.last("changePasswordReset");
        assertEquals("+86-13800000000", reset[0]);
        assertEquals("123456", reset[1]);
        assertEquals("Secret123", reset[2]);

        service.reply(4085, 400, new Gson().fromJson("{\"errorCode\":2034}", RestMessage.class), null);
        assertEquals(activity.getString(R.string.invalid_activation_code), ServiceRecorder.toastText());
        service.reply(4085, 200, null, null);
        assertNotNull(service.last("localLogout"));
        service.reply(4086, 0, null, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
