/*
 * Lets the user choose a new password, checks it on the device, and asks the bound service to
 * change it. It then logs in with the new password and moves on to the next screen. Each step is
 * driven by a service reply that arrives in onMessage. A confirm tap calls changePassword, a 4083
 * reply with arg1 200 calls login, and a 4080 reply carrying a LoginResponse stores profile data
 * and calls fetchServerConfig. A 4087 reply with arg1 200 schedules navigateRunnable. strongPwd
 * comes from the intent and can be replaced by a 5169 reply. loginModeChanged is set in
 * scheduleNavigation and read by the runnable.
 */
package com.valvirex.android.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.PasswordView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * 激活页重置密码
 */
public class ResetPwdActivity extends BaseMobileActivity {
    private static final String TAG = "ResetPwdActivity";
    public static final String EXTRA_OLD_PWD = "oldPwd";
    public static final String EXTRA_ACCOUNT = "account";
    /**
     * Intent extra that selects the password rule the confirm handler applies: checkStrongPassword
     * when true, checkPassword otherwise.
     */
    public static final String EXTRA_IS_STRONG_PWD = "IS_STRONG_PWD";

    private PasswordView newPwdView;
    private PasswordView confirmPwdView;
    private ButtonStyle confirmButton;//绑定响应enable和diable
    /**
     * Read at click time, so a later 5169 reply changes which rule the next tap uses.
     */
    private boolean strongPwd;
    private String account;
    /**
     * Created in onCreate, so it posts to the main looper; only scheduleNavigation uses it, to
     * delay navigateRunnable.
     */
    private Handler handler;
    /**
     * May be null; it is passed to changePassword and used to reject a new password equal to the
     * old one.
     */
    private String oldPwd;
    private String userName;
    /**
     * When non-empty, the four meeting extras are forwarded to the next activity and navigation
     * always goes to MainActivity.
     */
    private String meetingNumber;
    private boolean videoMute;
    private boolean audioMute;
    private TextView strongTipsView;

    /**
     * True only when no "loginMode" preference existed before this login; navigateRunnable needs
     * it to pick the guide screen.
     */
    private boolean loginModeChanged = false;

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On M and later, the light-status-bar flag turns the icons dark against the white bar.
        // Below M, the translucent flag is cleared and system-bar background drawing is enabled so
        // the white color takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_activation_code_reset_pwd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        newPwdView = findViewById(R.id.pv_new_pwd);
        confirmPwdView = findViewById(R.id.pv_confirm_pwd);
        confirmButton = findViewById(R.id.bt_confirm);
        strongTipsView = findViewById(R.id.tv_strong_tips);
        // The intent extras must be read before the tips view visibility is chosen from strongPwd.
        strongPwd = getIntent().getBooleanExtra(EXTRA_IS_STRONG_PWD, false);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        oldPwd = getIntent().getStringExtra(EXTRA_OLD_PWD);
        if(strongPwd) {
            strongTipsView.setVisibility(View.VISIBLE);
        }else{
            strongTipsView.setVisibility(View.GONE);
        }
        // textChanges emits the current text on subscribe, so combineLatest fires at once and the
        // button starts out disabled while either field is empty.
        Observable.combineLatest(RxTextView.textChanges(newPwdView.getEditText()), RxTextView.textChanges(confirmPwdView.getEditText()),
                (BiFunction<CharSequence, CharSequence, Boolean>) (newPwdChars, confirmPwdChars) -> {
                    // 两个输入框都不为空时才让button可用
                    return !TextUtils.isEmpty(newPwdChars)
                            && !TextUtils.isEmpty(confirmPwdChars);
                }).subscribe((Consumer<Boolean>) boo -> {
            confirmButton.setEnabled(boo);
        });

        // throttleFirst drops further taps within one second, so a double tap cannot send two
        // change requests.
        RxView.clicks(confirmButton).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) o -> {
                    hideInputMethod();
                    String newPwdStr = newPwdView.getText();
                    String confirmPwdStr = confirmPwdView.getText();
                    // The checks run in order: password rule, then confirmation match, then
                    // old-versus-new. The first failure shows a toast and returns before any
                    // service call.
                    if (strongPwd) {
                        if (!CheckUtil.checkStrongPassword(newPwdStr)) {
                            ToastHelper.showToast(ResetPwdActivity.this, R.string.srt_password_rule_tips);
                            return;
                        }
                    } else {
                        if (!CheckUtil.checkPassword(newPwdStr)) {
                            ToastHelper.showToast(ResetPwdActivity.this, R.string.prompt_for_new_pwd_invalid);
                            return;
                        }
                    }
                    // Example: new "Abc12345" with confirm "Abc1234" shows the duplicate-input
                    // toast and stops.
                    if (!StringUtils.isEmpty(newPwdStr) && !newPwdStr.equals(confirmPwdStr)) {
                        ToastHelper.showToast(ResetPwdActivity.this, R.string.prompt_for_check_duplicate_input);
                        return;
                    }
                    // A null or empty oldPwd skips this check.
                    if (!StringUtils.isEmpty(oldPwd) && oldPwd.equals(newPwdStr)) {
                        ToastHelper.showToast(ResetPwdActivity.this, R.string.srt_password_pwd_same);
                        return;
                    }
                    // The waiting dialog stays up through the update and the login. Only a failure
                    // reply, a failed call or the navigation runnable dismisses it.
                    showWaitingDialog(ResetPwdActivity.this.getString(R.string.text_loading_wait), TAG);
                    try {
                        // The catch takes any Exception, including one from a null service. It
                        // undoes the waiting dialog and shows the connection failure toast.
                        getAIDLService().changePassword(account, oldPwd, newPwdStr);
                    } catch (Exception e) {
                        L.i(TAG, "got error: " + e.getMessage());
                        dismissWaitingDialog();
                        ToastHelper.showToast(ResetPwdActivity.this, R.string.http_connect_failure_exception);
                    }

                }, (Consumer<Throwable>) throwable -> {
                    L.i(TAG, "got error: " + throwable.getMessage());
                });

        // Shown on every creation and not cancellable; both listener methods are empty, so the
        // dialog only informs the user.
        showResetPwdDialog();

        handler = new Handler();
        // Kept only to forward to DoubleCheckActivity or MainActivity.
        userName = getIntent().getStringExtra("user_name");
        meetingNumber = getIntent().getStringExtra("meeting_number");
        videoMute = getIntent().getBooleanExtra("video_mute", false);
        audioMute = getIntent().getBooleanExtra("audio_mute", false);


    }

    @Override
    protected void onServiceConnected(IServiceAidl service) {
        super.onServiceConnected(service);
        // No query is sent when the intent already demanded the strong rule.
        if (service != null) {
            try {
                if (!strongPwd) {
                    // 查询该账户是否启用强密码，结果通过消息5169返回
                    service.queryEnterpriseConfig(account);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        // With arg1 200, login is issued and the waiting dialog stays up for the 4080 reply. Any
        // other arg1 dismisses the dialog and maps the error to a toast.
        if (msg.what == 4083) {
            if (msg.arg1 == 200) {
                // 重置密码成功

                ToastHelper.showToast(ResetPwdActivity.this, R.string.prompt_for_changed_pwd_succeed);
                AppSettingsPreferences prefs = new AppSettingsPreferences(ResetPwdActivity.this);

                try {
                    // The password is read again from newPwdView. It still holds the text that
                    // passed validation unless the user edited it in the meantime.
                    getAIDLService().login(new LoginParams(
                            account,
                            newPwdView.getText(),
                            prefs.getCpuFrequency(),
                            prefs.getCpuCoreCount(),
                            prefs.getCpuName(),
                            CommonUtils.getSerialNumber(ResetPwdActivity.this),
                            1
                    ));

                } catch (RemoteException e) {
                    // A failed login call ends the flow here, since no 4080 reply will follow.
                    e.printStackTrace();
                    dismissWaitingDialog();
                    ToastHelper.showToast(ResetPwdActivity.this, R.string.http_connect_failure_exception);
                }

            } else {
                // Only error codes 2014, 4101, 3080, 2013 and 2012 get a toast; any other
                // RestMessage code just dismisses the dialog. A non-RestMessage obj is logged as
                // an exception.
                dismissWaitingDialog();
                if (msg.obj instanceof RestMessage) {
                    RestMessage rest = (RestMessage) msg.obj;
                    if (rest.getErrorCode() == 2014) {
                        ToastHelper.showToast(ResetPwdActivity.this, R.string.prompt_for_new_pwd_invalid);
                    } else if (rest.getErrorCode() == 4101) {
                        ToastHelper.showToast(ResetPwdActivity.this, R.string.prompt_for_new_pwd_4101);
                    } else if (rest.getErrorCode() == 3080) {
                        ToastHelper.showToast(ResetPwdActivity.this, getString(R.string.srt_password_rule_tips));
                    } else if (rest.getErrorCode() == 2013) {
                        ToastHelper.showToast(ResetPwdActivity.this, R.string.prompt_for_check_pwd_failed);
                    } else if (rest.getErrorCode() == 2012) {// 账户不符合规则
                        ToastHelper.showToast(ResetPwdActivity.this, R.string.srt_password_invalid_account);
                    }
                } else {
                    L.e("failure with exception, unknown.", (Exception) msg.obj);
                    ToastHelper.showToast(ResetPwdActivity.this, R.string.prompt_for_new_pwd_4101);
                }
            }

        } else if (4080 == msg.what) {
            // Every 4080 outcome except a LoginResponse dismisses the dialog and re-enables the
            // confirm button so the user can retry. A LoginResponse keeps the dialog up until
            // navigation.
            if (msg.obj == null) {
                dismissWaitingDialog();
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                confirmButton.setEnabled(true);
                return;
            }
            if (msg.obj instanceof Exception) {
                dismissWaitingDialog();
                handleLoginException((Exception) msg.obj);
                confirmButton.setEnabled(true);
            } else if (msg.obj instanceof RestMessage) {
                dismissWaitingDialog();
                handleRestError((RestMessage) msg.obj);
                confirmButton.setEnabled(true);
            } else if (msg.obj instanceof LoginResponse) {
                handleLoginResponse((LoginResponse) msg.obj);
            } else {
                confirmButton.setEnabled(true);
                dismissWaitingDialog();
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            }
        } else if (4087 == msg.what) {
            // A failure toast uses the application context rather than this activity.
            if (msg.arg1 == 200) {
                scheduleNavigation();
            } else {
                dismissWaitingDialog();
                ToastHelper.showToast(MobileApplication.getAppContext(), R.string.http_connect_failure_exception);
            }
        } else if (msg.what == 5169) {
            // The obj is unboxed as Boolean; the tips view is updated to match the new rule.
            strongPwd = (Boolean) msg.obj;
            if (strongPwd) {
                strongTipsView.setVisibility(View.VISIBLE);
            } else {
                strongTipsView.setVisibility(View.GONE);
            }
        }
    }

    private void showResetPwdDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog.Builder()
                .setCloseVisible(false)
                .setContent(getString(R.string.srt_password_dialog_reset_content))
                .setButtonText(getString(R.string.dialog_alert_Known))
                .build();
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClicked(Button button) {
            }

            @Override
            public void onCloseClicked(ImageView close) {
            }
        });
        // The guard runs on a dialog built just above, and showNow adds it synchronously under the
        // tag "showResetPwdDialog".
        if (!dialog.isVisible() && !dialog.isAdded()) {
            dialog.showNow(getSupportFragmentManager(), "showResetPwdDialog");
        }
    }


    /**
     * The message text is matched by substring. A certificate path error opens a security dialog
     * tagged "ExtCertPathValidatorException", and a SOCKS authentication failure shows a proxy
     * toast. Anything else, including a null message, gets the generic connection toast.
     */
    public void handleLoginException(Exception error) {
        if (error.getMessage() != null && error.getMessage().contains("ExtCertPathValidatorException")) {
            L.i(TAG, "Certificate not valid until");
            SingleButtonDialog.showDialog(getSupportFragmentManager(), getResources().getString(R.string.secrity_warning),
                    getResources().getString(R.string.could_not_validate_certificate),
                    getString(R.string.sure), null, "ExtCertPathValidatorException");
        } else if (error.getMessage() != null && error.getMessage().contains("SOCKS : authentication failed")) {
            ToastHelper.showToast(this, getString(R.string.socket_agent) + " " + getString(R.string.sock_error_user_password));
        } else {
            L.w(error.getMessage());
            ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    /**
     * Stores the cloud meeting number, avatar, display name and login update time into
     * preferences, then calls fetchServerConfig(true, true). With no service, nothing is stored or
     * fetched and the waiting dialog stays up.
     */
    public void handleLoginResponse(LoginResponse loginResponse) {
        try {
            if (getAIDLService() != null) {
                if (getAIDLService().getCloudMeetingRoom() != null) {
                    UserConfigPreferences.getInstance().saveString("cloudMeetingNumber", getAIDLService().getCloudMeetingRoom().getMeetingNumber());
                }
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    UserConfigPreferences.getInstance().saveString("user_avatar", loginResponse.getUserProfile().getProfilePicture());
                    UserConfigPreferences.getInstance().saveString("user_name", loginResponse.getUserProfile().getDisplayName());
                    // The update time is keyed by both user id and enterprise id.
                    UiConfigPreferences.getInstance().setLoginUpdateTime(loginResponse.getUserProfile().getId(),
                            loginResponse.getUserProfile().getEnterpriseId(),
                            loginResponse.getEnterpriseSecurityConfigTimeMillis());
                }
                getAIDLService().fetchServerConfig(true, true);
            }
        } catch (RemoteException e) {
            L.e("fetchServerConfig failure" + e);
        }
    }

    /**
     * Maps login error codes to feedback. 2001, 2004 and 4104 share the account/password mismatch
     * dialog, and 2043 opens DoubleCheckActivity with the login type and account from the detail.
     * Unlisted codes show nothing; the caller has already dismissed the dialog and re-enabled the
     * button.
     */
    public void handleRestError(RestMessage msg) {
        int errorCodeValue = msg.getErrorCode();
        switch (errorCodeValue) {
            case 2001:
            case 2004:
                showLoginErrorDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            case 4103:
                showLoginErrorDialog(getResources().getString(R.string.login_failure_4103));
                break;
            case 2043: {
                RestMessage.Detail detail = msg.getDetail();
                navigateToDoubleCheck(detail.getNeedLoginType(), detail.getAccount());
            }
            break;
            case 3080:
                ToastHelper.showToast(ResetPwdActivity.this, R.string.srt_password_rule_tips);
                break;
            case 4104:
                showLoginErrorDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            case 2040:
                ToastHelper.showToast(ResetPwdActivity.this, R.string.jalrovik_custom_password_invalid);
                break;
            case 10300:
                ToastHelper.showToast(ResetPwdActivity.this, R.string.text_user_not_exist);
                break;
            default:
                break;
        }

    }

    /**
     * This activity is not finished, so going back from DoubleCheckActivity returns here.
     */
    private void navigateToDoubleCheck(String loginType, String account) {
        Intent intent = new Intent(this, DoubleCheckActivity.class);
        if (!TextUtils.isEmpty(meetingNumber)) {
            intent.putExtra("user_name", userName);
            intent.putExtra("meeting_number", meetingNumber);
            intent.putExtra("video_mute", videoMute);
            intent.putExtra("audio_mute", audioMute);
        }
        intent.putExtra("loginType", loginType);
        intent.putExtra("account", account);
        startActivity(intent);
    }

    private void showLoginErrorDialog(String errorMsg) {
        // The message text doubles as the fragment tag, so two dialogs with the same text share a
        // tag.
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getResources().getString(R.string.dialog_alert_title),
                errorMsg, getString(R.string.sure), null, errorMsg);
    }

    private void scheduleNavigation() {
        AppSettingsPreferences prefs = new AppSettingsPreferences(this);
        // Example: on a first login with no stored "loginMode", loginModeChanged becomes true and
        // novice guidance is switched on. Later logins leave both unchanged.
        if (StringUtils.isEmpty(prefs.getString("loginMode"))) {
            loginModeChanged = true;
            prefs.setNoviceGuidance(true);
        }
        prefs.putString2("loginMode", "loginModeXy");
        // Removing before posting means several 4087 successes within 500 ms still cause only one
        // navigation.
        handler.removeCallbacks(navigateRunnable);
        handler.postDelayed(navigateRunnable, 500);
    }

    public void navigateToGuideAfterRegister(String cmrNumber) {
        Intent intent = new Intent(this, GuideAfterRegisterActivity.class);
        intent.putExtra("m_cmr_number", cmrNumber);
        startActivity(intent);
    }


    /**
     * The meeting number takes priority: guidance is switched off and MainActivity opens.
     * Otherwise a cloud meeting room together with a first-time login mode opens the guide screen.
     * Anything else, including a RemoteException, opens MainActivity.
     */
    private Runnable navigateRunnable = () -> {
        dismissWaitingDialog();
        try {
            CloudMeetingRoom cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
            if (!TextUtils.isEmpty(meetingNumber)) {
                new AppSettingsPreferences(this).setNoviceGuidance(false);
                navigateToMain();
            } else if (cloudMeetingRoom != null && loginModeChanged) {
                navigateToGuideAfterRegister(cloudMeetingRoom.getMeetingNumber());
            } else {
                navigateToMain();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            navigateToMain();
        }
    };

    private void navigateToMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so back cannot return to the login screens.
        // Passing 0 as the enter animation leaves MainActivity unanimated while this screen slides
        // out.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(meetingNumber)) {
            mainIntent.putExtra("user_name", userName);
            mainIntent.putExtra("meeting_number", meetingNumber);
            mainIntent.putExtra("video_mute", videoMute);
            mainIntent.putExtra("audio_mute", audioMute);
        }
        startActivity(mainIntent);
        finish();
        overridePendingTransition(0, R.anim.slide_out_left);
    }
}
