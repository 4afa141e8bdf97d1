package com.valvirex.android.activity.login;

import static com.valvirex.android.service.BoundService.aSecondLater;
import static com.valvirex.android.service.BoundService.open;
import static com.valvirex.android.service.BoundService.started;
import static com.valvirex.android.service.BoundService.toast;
import static com.valvirex.android.service.BoundService.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.service.CloudRule;
import com.valvirex.android.view.PasswordView;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Forgot, change and second-check passwords, from their screens through NemoAppService to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PasswordScreensTest {
    @Rule
    public final CloudRule rule = new CloudRule();

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static void type(Activity screen, int id, String text) {
        android.view.View view = screen.findViewById(id);
        (view instanceof PasswordView ? ((PasswordView) view).getEditText() : (EditText) view).setText(text);
    }

    /** A user who logged in on this device before (so a login goes to the main screen, not the first-login guide). */
    private void registered(String phone, String password) throws Exception {
        rule.service.register(rule.cloud, phone, password, "Kim");
        rule.service.aidl().logout();
        rule.service.await(4086);
        new AppSettingsPreferences(RuntimeEnvironment.getApplication()).putString2("loginMode", "loginModeXy");
    }

    /** The login answer for that password: 0 when it logs in, else the error code. */
    private int login(String phone, String password) throws Exception {
        rule.service.aidl().login(new LoginParams(phone, password, 0, 0, "", "sn-" + phone, 1));
        Message reply = rule.service.await(4080);
        if (reply.obj instanceof RestMessage) {
            return ((RestMessage) reply.obj).getErrorCode();
        }
        rule.service.aidl().logout();
        rule.service.await(4086);
        return 0;
    }

    @Test
    public void forgottenPasswordIsResetByCodeFromTheLoginScreenAndOnlyTheNewOneLogsIn() throws Exception {
        registered("13800000041", "Oldpass41x");
        LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class));
        type(login, R.id.et_account, "13800000041");
        login.findViewById(R.id.tv_forget_pwd).performClick();

        ForgetPwdActivity forget = open(ForgetPwdActivity.class, started(ForgetPwdActivity.class));
        type(forget, R.id.text_phone_number, "13800000041");
        forget.findViewById(R.id.tv_send_code).performClick();
        until(() -> forget.getString(R.string.note_msg_sent, "13800000041").equals(toast()));
        type(forget, R.id.et_verify, rule.cloud.lastSmsCode("13800000041"));
        type(forget, R.id.pt_pwd, "short");
        forget.findViewById(R.id.bt_complete).performClick();
        until(() -> forget.getString(R.string.srt_password_new_rule_toast).equals(toast()));

        type(forget, R.id.pt_pwd, "Newpass41x");
        aSecondLater();
        forget.findViewById(R.id.bt_complete).performClick();
        until(() -> forget.getString(R.string.pwd_reset_succeed).equals(toast()));
        started(MainActivity.class);
        until(forget::isFinishing); // the screen that logged in leads on itself, the login screen beneath leaves it be
        rule.service.aidl().logout();
        rule.service.await(4086);

        assertEquals(MeetingCloudServer.ERR_WRONG_PASSWORD, login("13800000041", "Oldpass41x"));
        assertEquals(0, login("13800000041", "Newpass41x"));
    }

    @Test
    public void changedPasswordLogsOutAndOnlyTheNewOneLogsIn() throws Exception {
        rule.service.register(rule.cloud, "13800000042", "Oldpass42x", "Lee");
        InputChangedPwdActivity change = open(InputChangedPwdActivity.class,
                intent(InputChangedPwdActivity.class).putExtra("phone", "13800000042"));
        type(change, R.id.et_old_pwd, "Wrong42x");
        type(change, R.id.text_input_pwd, "Newpass42x");
        type(change, R.id.text_confirm_pwd, "Newpass42x");
        change.findViewById(R.id.tv_title_right).performClick();
        until(() -> change.getString(R.string.prompt_for_check_pwd_failed).equals(toast()));

        type(change, R.id.et_old_pwd, "Oldpass42x");
        aSecondLater();
        change.findViewById(R.id.tv_title_right).performClick();
        started(LoginActivity.class);

        assertEquals(MeetingCloudServer.ERR_WRONG_PASSWORD, login("13800000042", "Oldpass42x"));
        assertEquals(0, login("13800000042", "Newpass42x"));
    }

    @Test
    public void passwordLoginNeedingTheSecondCheckGoesOnByCode() throws Exception {
        registered("13800000043", "Pass43xyz");
        rule.cloud.requireSecondCheck("13800000043");
        LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class));
        type(login, R.id.et_account, "13800000043");
        type(login, R.id.et_password, "Pass43xyz");
        login.findViewById(R.id.bt_login).performClick();
        Intent second = started(DoubleCheckActivity.class);
        assertEquals("CAPTCHA", second.getStringExtra("loginType"));

        DoubleCheckActivity check = open(DoubleCheckActivity.class, second);
        until(() -> check.getString(R.string.note_msg_sent, "13800000043").equals(toast()));
        type(check, R.id.pv_code, rule.cloud.lastSmsCode("13800000043"));
        check.findViewById(R.id.bt_confirm).performClick();
        started(MainActivity.class);
    }

    @Test
    public void smsLoginNeedingTheSecondCheckGoesOnByPassword() throws Exception {
        registered("13800000044", "Pass44xyz");
        rule.cloud.requireSecondCheck("13800000044");
        VerificationLoginActivity sms = open(VerificationLoginActivity.class, intent(VerificationLoginActivity.class));
        type(sms, R.id.et_phone_number, "13800000044");
        sms.findViewById(R.id.tv_send_code).performClick();
        until(() -> sms.getString(R.string.note_msg_sent, "+86-13800000044").equals(toast()));
        type(sms, R.id.et_verify, rule.cloud.lastSmsCode("13800000044"));
        sms.findViewById(R.id.bt_login).performClick();
        Intent second = started(DoubleCheckActivity.class);
        assertEquals("PASSWORD", second.getStringExtra("loginType"));

        DoubleCheckActivity check = open(DoubleCheckActivity.class, second);
        type(check, R.id.pv_pwd, "Pass44xyz");
        check.findViewById(R.id.bt_confirm).performClick();
        started(MainActivity.class);
    }

    @Test
    public void passwordChangedBySmsCodeLogsOutAndOnlyTheNewOneLogsIn() throws Exception {
        rule.service.register(rule.cloud, "13800000045", "Oldpass45x", "Ray");
        InputChangedPwdActivity change = open(InputChangedPwdActivity.class,
                intent(InputChangedPwdActivity.class).putExtra("phone", "13800000045"));
        change.findViewById(R.id.tv_sms_reset_pwd).performClick(); // hidden by the screen; wired as it is
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) change.getSupportFragmentManager().findFragmentByTag("InputChangedPwdActivity");
        confirm.getDialog().findViewById(R.id.dialog_primary_button).performClick();

        SmsChangedPwdActivity sms = open(SmsChangedPwdActivity.class, started(SmsChangedPwdActivity.class));
        until(() -> sms.getString(R.string.note_msg_sent, "13800000045").equals(toast()));
        String code = rule.cloud.lastSmsCode("13800000045");
        type(sms, R.id.et_old_pwd, code.equals("000000") ? "111111" : "000000");
        type(sms, R.id.text_input_pwd, "Newpass45x");
        type(sms, R.id.text_confirm_pwd, "Newpass45x");
        sms.findViewById(R.id.tv_title_right).performClick();
        until(() -> sms.getString(R.string.invalid_activation_code).equals(toast()));

        type(sms, R.id.et_old_pwd, code);
        aSecondLater();
        sms.findViewById(R.id.tv_title_right).performClick();
        started(LoginActivity.class);

        assertEquals(MeetingCloudServer.ERR_WRONG_PASSWORD, login("13800000045", "Oldpass45x"));
        assertEquals(0, login("13800000045", "Newpass45x"));
    }
}
