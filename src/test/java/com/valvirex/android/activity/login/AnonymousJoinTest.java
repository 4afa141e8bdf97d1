package com.valvirex.android.activity.login;

import static com.valvirex.android.service.BoundService.open;
import static com.valvirex.android.service.BoundService.started;
import static com.valvirex.android.service.BoundService.toast;
import static com.valvirex.android.service.BoundService.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Joining a meeting without an account: the join screen, the phone check, then the call, through the service to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AnonymousJoinTest {
    @Rule
    public final CloudRule rule = new CloudRule();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void joinerChecksTheirPhoneAndIsPutIntoTheMeeting() throws Exception {
        rule.cloud.addRoom("7101", "Town hall", "");
        AnonymousAttendConferenceActivity join = open(AnonymousAttendConferenceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnonymousAttendConferenceActivity.class));
        type(join, R.id.et_meeting_number, "7101");
        type(join, R.id.et_name, "Nora");
        join.findViewById(R.id.bt_jonin_meeting).performClick();
        Intent check = started(ConfirmPhoneActivity.class);
        assertEquals("7101", check.getStringExtra("meeting_number"));

        ConfirmPhoneActivity confirm = open(ConfirmPhoneActivity.class, check);
        type(confirm, R.id.et_phone_number, "13800000061");
        confirm.findViewById(R.id.tv_sms_send).performClick();
        until(() -> confirm.getString(R.string.note_msg_sent, "13800000061").equals(toast()));
        String code = rule.cloud.lastSmsCode("13800000061");
        type(confirm, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        confirm.findViewById(R.id.bt_continue).performClick();
        until(() -> confirm.getString(R.string.string_vertification_code_error).equals(toast()));

        type(confirm, R.id.et_sms_code, code);
        BoundService.aSecondLater();
        confirm.findViewById(R.id.bt_continue).performClick();
        started(JalrovikCallActivity.class);
    }
}
