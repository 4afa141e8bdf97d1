package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.valvirex.android.R;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.activity.login.ServiceRecorder;
import com.valvirex.android.rest.model.delete.DeleteCheckResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountDeleteActivityTest {

    private ServiceRecorder service;
    private AccountDeleteActivity activity;

    private void startAndCheck(String checkJson) throws Exception {
        service = new ServiceRecorder();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountDeleteActivity.class).putExtra("account", "+86-13800000000");
        activity = Robolectric.buildActivity(AccountDeleteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.bt_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(service.last("accountDeletePermissionCheck"));
        service.reply(5201, 0, new Gson().fromJson(checkJson, DeleteCheckResponse.class), null);
    }

    private DialogFragment dialog(Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment found = null;
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = (DialogFragment) fragment;
            }
        }
        return found;
    }

    @Test
    public void passedChecksAndTheSmsCodeDeleteTheAccountAndReturnToLogin() throws Exception {
        startAndCheck("{\"bindNemo\":{\"passed\":true},\"inEnterprise\":{\"passed\":true}}");
        DialogFragment sms = dialog(InputDialog.class);
        sms.getView().findViewById(R.id.tv_sms_send).performClick();
        assertEquals("userDestroyPhoneVerify", service.last("sendActivationCode")[2]);
        ((EditText) sms.getView().findViewById(R.id.dialog_input_iv)).setText(" 4321 ");
        sms.getView().findViewById(R.id.dialog_primary_button).performClick();
        assertEquals("4321", service.last("checkVerificationCode")[1]);

        service.reply(4082, 200, null, null);
        dialog(DoubleButtonDialog.class).getView().findViewById(R.id.dialog_primary_button).performClick();
        assertEquals("4321", service.last("accountDelete")[0]);
        service.reply(5203, 200, null, null);
        assertNotNull(service.last("localLogout"));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("intent_flag_out_from", false));
    }

    @Test
    public void aBoundDeviceStopsTheDeletionWithTheServiceLine() throws Exception {
        startAndCheck("{\"bindNemo\":{\"passed\":false},\"inEnterprise\":{\"passed\":true}}");
        String content = ((TextView) dialog(DoubleButtonDialog.class).getView().findViewById(R.id.dialog_content_tv)).getText().toString();
        assertEquals(activity.getString(R.string.delete_account_fail_bind_nemo, activity.getString(R.string.service_phone_number)), content);
    }
}
