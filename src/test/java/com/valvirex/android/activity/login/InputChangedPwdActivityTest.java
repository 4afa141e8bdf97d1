package com.valvirex.android.activity.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.view.PasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InputChangedPwdActivityTest {

    private static void fill(InputChangedPwdActivity activity, String oldPwd, String newPwd, String confirm) {
        ((PasswordView) activity.findViewById(R.id.et_old_pwd)).getEditText().setText(oldPwd);
        ((PasswordView) activity.findViewById(R.id.text_input_pwd)).getEditText().setText(newPwd);
        ((PasswordView) activity.findViewById(R.id.text_confirm_pwd)).getEditText().setText(confirm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void strongRuleFromTheServiceGatesTheChangeWhichThenLogsOut() throws Exception {
        ServiceRecorder service = new ServiceRecorder();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputChangedPwdActivity.class).putExtra("phone", "+86-13800000000");
        InputChangedPwdActivity activity = Robolectric.buildActivity(InputChangedPwdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+86-13800000000", service.last("queryEnterpriseConfig")[0]);

        service.reply(5169, 0, Boolean.TRUE, null);
        TextView save = (TextView) activity.findViewById(R.id.tv_title_right);
        fill(activity, "old-pass1", "short", "short");
        save.performClick();
        assertEquals(activity.getString(R.string.srt_password_rule_tips), ServiceRecorder.toastText());
        assertNull(service.last("changePassword"));

        fill(activity, "old-pass1", "new-pass-22", "new-pass-22");
        Thread.sleep(1100); // the save button takes one click a second
        save.performClick();
        assertArrayEquals(new Object[]{null, "old-pass1", "new-pass-22"}, service.last("changePassword"));

        service.reply(4083, 200, null, null);
        assertNotNull(service.last("localLogout"));
        service.reply(4086, 0, null, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
