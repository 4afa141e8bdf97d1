package com.valvirex.android.activity.login;

import static com.valvirex.android.service.BoundService.open;
import static com.valvirex.android.service.BoundService.started;
import static com.valvirex.android.service.BoundService.toast;
import static com.valvirex.android.service.BoundService.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.net.bean.NationalResponse;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SMS-code login and the registration, from their screens through NemoAppService to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SmsLoginAndRegisterTest {
    @Rule
    public final CloudRule rule = new CloudRule();

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void smsLoginRefusesAWrongCodeAndOpensMainWithTheRightOne() throws Exception {
        rule.service.register(rule.cloud, "13800000021", "secret21", "Ivy");
        rule.service.aidl().logout();
        rule.service.await(4086);

        open(LoginActivity.class, intent(LoginActivity.class)).findViewById(R.id.tv_sms_login).performClick();
        VerificationLoginActivity screen = open(VerificationLoginActivity.class, started(VerificationLoginActivity.class));
        type(screen, R.id.et_phone_number, "13800000021");
        screen.findViewById(R.id.tv_send_code).performClick();
        until(() -> screen.getString(R.string.note_msg_sent, "+86-13800000021").equals(toast()));

        String code = rule.cloud.lastSmsCode("13800000021");
        type(screen, R.id.et_verify, code.equals("000000") ? "111111" : "000000");
        int shown = BoundService.toasts().size();
        screen.findViewById(R.id.bt_login).performClick();
        until(() -> screen.getString(R.string.string_vertification_code_error).equals(toast()));
        // the answer told once, by the screen that asked (the login screen beneath says nothing)
        assertEquals(shown + 1, BoundService.toasts().size());

        type(screen, R.id.et_verify, code);
        BoundService.aSecondLater(); // the button takes one click a second
        screen.findViewById(R.id.bt_login).performClick();
        started(MainActivity.class);
    }

    @Test
    public void registerFromThePhoneThroughTheUserInfoAndTheGuideToMain() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, intent(RegisterActivity.class));
        type(register, R.id.et_phone_number, "13800000031");
        register.findViewById(R.id.tv_sms_send).performClick();
        until(() -> register.getString(R.string.note_msg_sent, "+86-13800000031").equals(toast()));
        String code = rule.cloud.lastSmsCode("13800000031");
        type(register, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.bt_reg_next_step).performClick();
        until(() -> register.getString(R.string.invalid_activation_code).equals(toast()));

        type(register, R.id.et_sms_code, code);
        BoundService.aSecondLater(); // the button takes one click a second
        register.findViewById(R.id.bt_reg_next_step).performClick();
        Intent fill = started(FillUserInfoActivity.class);
        assertEquals("+86-13800000031", fill.getStringExtra("flag_intent_phone"));

        FillUserInfoActivity info = open(FillUserInfoActivity.class, fill);
        type(info, R.id.et_account, "Jack");
        ((com.valvirex.android.view.PasswordView) info.findViewById(R.id.et_password)).getEditText().setText("Secret31x");
        ((android.widget.CheckBox) info.findViewById(R.id.cb_accept_license)).setChecked(true);
        info.findViewById(R.id.bt_complete).performClick();
        Intent guide = started(GuideAfterRegisterActivity.class);
        assertEquals(rule.service.aidl().getCloudMeetingRoom().getMeetingNumber(), guide.getStringExtra("m_cmr_number"));
        assertEquals("Jack", rule.service.aidl().getMyProfile().getDisplayName());

        GuideAfterRegisterActivity guideScreen = open(GuideAfterRegisterActivity.class, guide);
        guideScreen.findViewById(R.id.bt_skip).performClick();
        started(MainActivity.class);
    }

    @Test
    public void aCountryCodePickedForTheSmsLoginIsShownAndSentWithThePhone() throws Exception {
        rule.service.register(rule.cloud, "+1-5550100", "secret01", "Uma");
        rule.cloud.startGiftActivity("NATIONAL_DAY");
        rule.service.aidl().logout();
        rule.service.await(4086);

        VerificationLoginActivity screen = open(VerificationLoginActivity.class, intent(VerificationLoginActivity.class));
        screen.findViewById(R.id.rela_country_code).performClick();
        Intent pick = started(CountryCodeActivity.class);
        CountryCodeActivity picker = open(CountryCodeActivity.class, pick);
        RecyclerView list = picker.findViewById(R.id.country_recycler_view);
        until(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_country_name);
            if (name != null && "United States".equals(name.getText().toString())) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        BoundService.onTop(screen); // the picker gone, the screen is in front again
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+1", ((TextView) screen.findViewById(R.id.tv_country_code)).getText().toString());

        type(screen, R.id.et_phone_number, "5550100");
        screen.findViewById(R.id.tv_send_code).performClick();
        until(() -> screen.getString(R.string.note_msg_sent, "+1-5550100").equals(toast()));
        assertNull(rule.cloud.lastSmsCode("5550100"));
        type(screen, R.id.et_verify, rule.cloud.lastSmsCode("+1-5550100"));
        screen.findViewById(R.id.bt_login).performClick();
        started(MainActivity.class);
        // the login keeps the gift of the activity the cloud runs (no screen shows it)
        NationalResponse gift = UserConfigPreferences.getInstance().getNationalResponse();
        assertEquals(rule.service.aidl().getCloudMeetingRoom().getMeetingNumber(), gift.getNumber());
        assertEquals(1, gift.getCount());
    }
}
