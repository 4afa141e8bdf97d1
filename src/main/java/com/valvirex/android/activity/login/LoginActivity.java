package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.SettingServerActivity;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CommonUtils;
import com.jalrovik.common.widget.toast.ToastHelper;

import api.service.IServiceAidl;

/**
 * Account and password login. Opened by the splash screen when a login is needed, after logout,
 * kick-out, account deletion or a server change ("intent_flag_out_from", "kicked_out_alert"), from
 * the SMS login screen ("intent_flag_number") and with a pending meeting ("user_name",
 * "meeting_number", "video_mute", "audio_mute"), which is passed on to the main screen.
 */
public class LoginActivity extends BaseMobileActivity {

    private static final String TAG = "LoginActivity";

    private EditText accountEdit, passwordEdit;
    private Button loginButton;
    private String userName, meetingNumber;
    private boolean videoMute, audioMute;
    private Object lastReply;
    /** The service's replies reach every open screen: this one acts only on the login it asked for. */
    private boolean loggingIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountEdit = (EditText) findViewById(R.id.et_account);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.bt_login);
        loginButton.setOnClickListener(v -> login());
        // the ways the other login screens lead back here offer in turn
        findViewById(R.id.tv_forget_pwd).setOnClickListener(v -> startActivity(new Intent(this, ForgetPwdActivity.class)
                .putExtra("key_phone_number", accountEdit.getText().toString().trim())));
        findViewById(R.id.tv_sms_login).setOnClickListener(v -> startActivity(withMeeting(
                new Intent(this, VerificationLoginActivity.class))));
        findViewById(R.id.tv_regist_account).setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
        findViewById(R.id.tv_login_other).setOnClickListener(v -> startActivity(new Intent(this, OtherLoginChooseActivity.class)));
        findViewById(R.id.tv_join_meeting).setOnClickListener(v ->
                startActivity(new Intent(this, AnonymousAttendConferenceActivity.class)));
        findViewById(R.id.set_server).setOnClickListener(v -> startActivity(new Intent(this, SettingServerActivity.class)));

        String number = getIntent().getStringExtra("intent_flag_number");
        if (!TextUtils.isEmpty(number)) {
            accountEdit.setText(number);
        }
        userName = getIntent().getStringExtra("user_name");
        meetingNumber = getIntent().getStringExtra("meeting_number");
        videoMute = getIntent().getBooleanExtra("video_mute", false);
        audioMute = getIntent().getBooleanExtra("audio_mute", false);
        String alert = getIntent().getStringExtra("kicked_out_alert");
        if (!TextUtils.isEmpty(alert)) {
            alertKickedOut(alert);
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        super.onViewAndServiceReady(service);
        try {
            // The last identity prefills the account unless the SMS screen already passed one.
            LoginResponse response = service.getLastLoginUser();
            if (response != null && accountEdit.getText().length() == 0
                    && !TextUtils.isEmpty(response.getIndentity())) {
                accountEdit.setText(response.getIndentity());
            }
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    private void login() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastHelper.showToast(this, R.string.login_failure_accound_pwd_no_match);
            return;
        }
        UserConfigPreferences.getInstance().setLoginFrom("accountPwdLogin");
        AppSettingsPreferences preferences = new AppSettingsPreferences(this);
        loginButton.setEnabled(false);
        showWaitingDialog(getString(R.string.text_loading_wait), TAG);
        loggingIn = true;
        try {
            getAIDLService().login(new LoginParams(account, password, preferences.getCpuFrequency(),
                    preferences.getCpuCoreCount(), preferences.getCpuName(), CommonUtils.getSerialNumber(this), 1));
        } catch (RemoteException e) {
            L.e(TAG, e);
            loginFailed(0);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        if (!loggingIn) {
            return;
        }
        if (msg.what == 4080) {
            if (msg.obj instanceof LoginResponse) {
                LoginResponse ret = (LoginResponse) msg.obj;
                if (ret.getUserProfile() != null) {
                    UserConfigPreferences.getInstance().saveString("user_avatar", ret.getUserProfile().getProfilePicture());
                    UserConfigPreferences.getInstance().saveString("user_name", ret.getUserProfile().getDisplayName());
                }
                try {
                    // The server configuration comes back as 4087.
                    getAIDLService().fetchServerConfig(true, true);
                } catch (RemoteException e) {
                    L.e(TAG, e);
                }
            } else {
                lastReply = msg.obj;
                loginFailed(msg.obj instanceof RestMessage ? ((RestMessage) msg.obj).getErrorCode() : 0);
            }
        } else if (msg.what == 4087 && msg.getData().getBoolean("isFromLoginActivity", false)) {
            if (msg.arg1 == 200) {
                new AppSettingsPreferences(this).putString2("loginMode", "loginModeXy");
                dismissWaitingDialog();
                goMain();
            } else {
                loginFailed(0);
            }
        }
    }

    private void loginFailed(int errorCode) {
        loggingIn = false;
        dismissWaitingDialog();
        loginButton.setEnabled(true);
        switch (errorCode) {
            case 2001:
            case 2004:
            case 4104:
                ToastHelper.showToast(this, R.string.login_failure_accound_pwd_no_match);
                break;
            case 4103:
                ToastHelper.showToast(this, R.string.login_failure_4103);
                break;
            case 10300:
                ToastHelper.showToast(this, R.string.text_user_not_exist);
                break;
            case 2009:
                ToastHelper.showToast(this, R.string.conflict_login_text);
                break;
            case 2043:
                RestMessage.Detail detail = ((RestMessage) lastReply).getDetail();
                startActivity(withMeeting(new Intent(this, DoubleCheckActivity.class))
                        .putExtra("loginType", detail.getNeedLoginType()).putExtra("account", detail.getAccount()));
                break;
            default:
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    private void goMain() {
        Intent intent = new Intent(IntentActions.Activity.MAIN_ACTIVITY);
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(withMeeting(intent));
        finish();
    }

    /** The pending meeting passed on to the next screen. */
    private Intent withMeeting(Intent intent) {
        if (!TextUtils.isEmpty(meetingNumber)) {
            intent.putExtra("user_name", userName);
            intent.putExtra("meeting_number", meetingNumber);
            intent.putExtra("video_mute", videoMute);
            intent.putExtra("audio_mute", audioMute);
        }
        return intent;
    }
}
