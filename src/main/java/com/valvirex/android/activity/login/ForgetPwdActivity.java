/*
 * Runs the reset-password screen for a phone account: the user picks a country code, requests a
 * verification code, then submits the code with a new password, after which the screen signs in
 * and moves on. Requests go through the bound service from getAIDLService(), and its replies come
 * back to onMessage, which dispatches on msg.what and updates the send and resend labels, the
 * complete button and the waiting dialog. When zone lookup before login is configured, an HTTP
 * domain query first repoints the REST host before the code is sent. Phone, country code, code and
 * password live in fields shared by the click handlers, service calls and message branches, and
 * accounts are sent as "+<country>-<number>". After the 4087 success reply, a delayed runnable
 * chooses between the main screen and the post-register guide.
 */
package com.valvirex.android.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.utils.ClipboardHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import android.utils.ViewUtils;
import com.valvirex.android.view.PasswordView;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.app.config.AppConfigManager;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseMobileActivity for getAIDLService, the waiting dialog and the onMessage callback
 * through which the replies handled here arrive.
 */
public class ForgetPwdActivity extends BaseMobileActivity {

    /**
     * Request code used when launching CountryCodeActivity; onActivityResult only reads results
     * that carry this code.
     */
    public static final int REQUEST_COUNTRY_CODE = 1;
    /**
     * Intent extra holding a prefilled phone number, which may carry a country prefix such as
     * "+86-12345"; onCreate keeps only the part after the dash.
     */
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    private static final String TAG = "ForgetPwdActivity";
    /**
     * Length of the resend countdown; startResendCountdown turns it into 60 × 1000 = 60000 ms with
     * one-second ticks.
     */
    private static final int RESEND_INTERVAL_SECONDS = 60;
    private EditText phoneEditText;
    private ButtonStyle completeButton;
    private TextView countryCodeText;
    private RelativeLayout countryCodeLayout;
    private EditText verifyCodeEditText;
    private TextView resendCodeText;
    private TextView sendCodeText;
    private PasswordView passwordView;
    private ResendTimer resendTimer;
    private String verifyCode;
    private String password;
    /**
     * National number without the country code; rebuilt from the phone field on each send or
     * complete tap, and joined as "+" + countryCode + "-" + phoneNumber for most service calls.
     */
    private String phoneNumber;
    /**
     * Digits only, without the plus sign, e.g. "86"; the plus is added when shown and when the
     * account string is built.
     */
    private String countryCode;
    //设备的唯一id.
    private String serialNumber;
    /**
     * Created on the main thread in onCreate, so posts from OkHttp callback threads run their UI
     * work on the main thread.
     */
    private Handler uiHandler;
    private String userName;
    private String meetingNumber;
    private boolean videoMute;
    private boolean audioMute;
    /**
     * Schedules loginRunnable after a reset succeeds; handlePasswordResetSuccess clears any
     * pending run before posting, so only one navigation fires.
     */
    private Handler delayHandler;
    /**
     * Set from a message in onMessage; chooses both the password check the complete button applies
     * and the tip text shown. Starts false, so the standard check applies until that message
     * arrives.
     */
    private Boolean isStrongPasswordRule = false;
    /**
     * Set only when no login mode was stored before the reset; lets loginRunnable open the
     * post-register guide instead of the main screen.
     */
    private boolean autoLogin = false;
    /**
     * Runs on the main thread 500 ms after a reset succeeds. Branches are checked in order: a
     * pending meeting number wins and turns off novice guidance before opening the main screen;
     * otherwise a known cloud meeting room plus autoLogin opens the guide with its number;
     * anything else opens the main screen. A RemoteException from the room lookup skips
     * navigation, after the dialog has already been dismissed.
     */
    private Runnable loginRunnable = () -> {
        dismissWaitingDialog();
        try {
            CloudMeetingRoom cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
            if (!android.text.TextUtils.isEmpty(meetingNumber)){
                AppSettingsPreferences preferences = new AppSettingsPreferences(ForgetPwdActivity.this);
                preferences.setNoviceGuidance(false);
                navigateToMain();
            }else if (cloudMeetingRoom != null && autoLogin) {
                openGuideAfterRegister(cloudMeetingRoom.getMeetingNumber());
            } else {
                navigateToMain();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android M and later the light status bar flag keeps status icons dark so they stay
        // visible on the white bar; below M the translucent flag is cleared and bar background
        // drawing is enabled, which setStatusBarColor needs in order to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_forget_pwd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        countryCodeLayout = (RelativeLayout) findViewById(R.id.rela_country_code);
        phoneEditText = (EditText) findViewById(R.id.text_phone_number);
        completeButton = (ButtonStyle) findViewById(R.id.bt_complete);
        countryCodeText = (TextView) findViewById(R.id.tv_country_code);
        passwordView = (PasswordView) findViewById(R.id.pt_pwd);
        sendCodeText = (TextView) findViewById(R.id.tv_send_code);
        resendCodeText = (TextView) findViewById(R.id.tv_resend_code);
        verifyCodeEditText = (EditText) findViewById(R.id.et_verify);

        // throttleFirst drops further taps within one second so a double tap does not open the
        // picker twice; the picked code comes back through onActivityResult.
        RxView.clicks(countryCodeLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    startActivityForResult(new Intent(ForgetPwdActivity.this, CountryCodeActivity.class),
                            REQUEST_COUNTRY_CODE);
                });

        // Falls back to "86" when no default code is available, so the account string always has a
        // country part.
        countryCode = CountryCodeActivity.getDefaultCountryCode(getBaseContext());
        if (countryCode == null) {
            countryCode = "86";
        }
        countryCodeText.setText("+" + countryCode);

        serialNumber = CommonUtils.getSerialNumber(this);
        phoneNumber = getIntent().getStringExtra(KEY_PHONE_NUMBER);
        // Example: an extra of "+86-12345" has its dash at index 3, so split keeps "12345". A dash
        // at index 0 fails the > 0 test and the value is used unchanged.
        if (ClipboardHelper.isNotEmpty(phoneNumber)) {
            if (phoneNumber.indexOf("-")>0) {
                phoneNumber = phoneNumber.split("-")[1];
            }
            phoneEditText.setText(phoneNumber);
            // Moves the cursor to the end of the prefilled number so typing continues after it.
            CharSequence text = phoneEditText.getText();
            if (phoneEditText.getText() instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }

        uiHandler = new Handler();

        // The complete button is re-evaluated whenever the password text changes: it is enabled
        // only when the verify code field and the password are both non-empty, reading the verify
        // code field at that moment.
        RxTextView.textChanges(passwordView.getEditText())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    verifyCode = verifyCodeEditText.getText().toString().trim();
                    password = passwordView.getText();
                    if (StringUtils.isNotEmpty(verifyCode) && StringUtils.isNotEmpty(password) && s.toString().length() > 0) {
                        completeButton.setEnabled(true);
                    } else {
                        completeButton.setEnabled(false);
                    }
                });

        RxView.clicks(sendCodeText)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    // Rereads the phone field on each tap so edits made after an earlier send are
                    // used; an empty field shows a toast and sends nothing.
                    phoneNumber = phoneEditText.getText().toString().trim();
                    if (StringUtils.isEmpty(phoneNumber)) {
                        ToastHelper.showToast(ForgetPwdActivity.this, R.string.error_invalid_email);
                    } else {
                        // With zone lookup configured, preCheckAccount resolves the account's
                        // domain first and sends the SMS code only after the host is switched;
                        // otherwise the SMS code is requested at once.
                        if (AppConfigPreference.getInstance().isZoneBeforeLogin()) {
                            preCheckAccount(phoneEditText.getText().toString().trim());
                        } else {
                            sendVerificationCode("sms");
                        }
                    }
                });

        RxView.clicks(completeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    // All three inputs are reread at tap time, then the password is checked
                    // against whichever rule is active; a failing password shows the matching tip
                    // and stops before any request is made.
                    hideInputMethod();
                    phoneNumber = phoneEditText.getText().toString().trim();
                    verifyCode = verifyCodeEditText.getText().toString().trim();
                    password = passwordView.getText();
                    if (isStrongPasswordRule) {
                        if (!CheckUtil.checkStrongPassword(password)) {
                            ToastHelper.showToast(ForgetPwdActivity.this, R.string.srt_password_rule_tips);
                            return;
                        }
                    } else {
                        if (CheckUtil.isInvalidPassword(password)) {
                            ToastHelper.showToast(ForgetPwdActivity.this, R.string.srt_password_new_rule_toast);
                            return;
                        }
                    }
                    resetPassword();

                });

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        delayHandler = new Handler();
        // Meeting join details passed in by the caller; navigateToMain forwards them to
        // MainActivity only when meeting_number is non-empty.
        userName = getIntent().getStringExtra("user_name");
        meetingNumber = getIntent().getStringExtra("meeting_number");
        videoMute = getIntent().getBooleanExtra("video_mute", false);
        audioMute = getIntent().getBooleanExtra("audio_mute", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNTRY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                countryCode = data.getStringExtra("country_code_param_key");
                countryCodeText.setText(String.format("+%s", countryCode));
            }
        }
    }


    /**
     * 1. 发送手机验证码
     */
    private void sendVerificationCode(String way) {
        // With no bound service nothing is sent and no dialog is shown. The waiting dialog opens
        // before the remote calls and is closed by onMessage, or here on RemoteException. Example:
        // countryCode "86" and phone "12345" give "+86-12345", and the same string is used to
        // query the enterprise config.
        if (getAIDLService() != null) {
            try {
                showWaitingDialog(getString(R.string.loading), getClass().getSimpleName());
                getAIDLService().sendActivationCodeForResetPwd("+" + countryCode + "-" + phoneNumber, serialNumber, way);
                getAIDLService().queryEnterpriseConfig("+" + countryCode + "-" + phoneNumber);
            } catch (RemoteException e) {
                L.w("NEMO_UI", "error while call sendActivationCode", e);
                dismissWaitingDialog();
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            }
        }
    }

    /**
     * 1.1.发送验证码之前，先询问账号属于哪个区域
     */
    private void preCheckAccount(final String account) {
        L.i("ForgetPwdActivity", "preForgetPwd.account : " + account);
        showWaitingDialog(getString(R.string.loading), getClass().getSimpleName());
        // The callback runs off the main thread, so both outcomes post to uiHandler before
        // touching the dialog or toasts, and each posted runnable dismisses the waiting dialog
        // first.
        AppConfigManager.getInstance().queryDomain(account, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.i("ForgetPwdActivity", "preRegister.result : " + e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        ToastHelper.showToast(ForgetPwdActivity.this, R.string.http_connect_failure_exception);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread because reading it blocks; only the
                // resulting string is handed to the main thread.
                final String result = response.body().string();
                L.i("ForgetPwdActivity", "preRegister.result : " + result);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismissWaitingDialog();
                            // optString returns an empty string when "domain" is missing, so such
                            // a reply falls into the failure toast instead of throwing.
                            String domain = new JSONObject(result).optString("domain");
                            if (!TextUtils.isEmpty(domain)) {
                                //重置地址
                                ServerAddress.setHost(domain);
                                //切换Rest请求的BaseUrl
                                UrlManager.resetDefaults();
                                //重新构建RestManager
                                RestManager.getInstance().init2(ForgetPwdActivity.this);
                                // Sent only after the host and REST setup have been reset, so the
                                // code request comes after the domain switch.
                                sendVerificationCode("sms");
                            } else {
                                ToastHelper.showToast(ForgetPwdActivity.this,
                                        R.string.http_connect_failure_exception);
                            }
                        } catch (JSONException e) {
                            ToastHelper.showToast(ForgetPwdActivity.this,
                                    R.string.http_connect_failure_exception);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 2. 重置密码
     */
    private void resetPassword() {
        // call to service
        if (getAIDLService() != null) {
            // Rereads the password, then asks the service to check the verify code and set the new
            // password for "+country-number". The complete button stays disabled until a reply in
            // onMessage re-enables it, which blocks a second submit. If the remote call throws,
            // the dialog and button changes below are skipped.
            try {
                password = passwordView.getText();
                getAIDLService().changePasswordReset("+" + countryCode + "-" + phoneNumber, verifyCode, password, CommonUtils.getSerialNumber(this));
                showWaitingDialog(getString(R.string.loading), getClass().getSimpleName());
                completeButton.setEnabled(false);
                ViewUtils.hideSoftKeyboard(this);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onMessage(final Message msg) {
        // A null obj counts as success: the send label is swapped for a disabled resend label and
        // the countdown starts. A RestMessage maps known error codes to toasts or dialogs, and
        // most of them restore the send label; 1000004 only toasts. Exceptions, and a 403 in arg1
        // with any other obj, show an error and restore the send label. The RestMessage, exception
        // and 403 paths all re-enable the complete button.
        if (msg.what == 4084) {
            dismissWaitingDialog();
            if (msg.obj == null) {
                resendCodeText.setVisibility(View.VISIBLE);
                sendCodeText.setVisibility(View.GONE);
                resendCodeText.setEnabled(false);
                startResendCountdown();
                // The toast names phoneNumber, the national number without its country code.
                ToastHelper.showToast(this, getString(R.string.note_msg_sent, phoneNumber));

            } else {
                if (msg.obj instanceof RestMessage) {
                    RestMessage reason = (RestMessage) msg.obj;
                    if (reason != null) {
                        switch (reason.getErrorCode()) {
                            case 2030:
                                //手机号码不带国家码。
                                ToastHelper.showToast(this, R.string.invalid_phone_format);
                                showSendCodeButton();
                                break;
                            case 2031:
                                //验证码已发
                                ToastHelper.showToast(this, R.string.phone_code_already_sent);
                                showSendCodeButton();
                                break;
                            case 2036:
                                //手机号无效的手机号
                                ToastHelper.showToast(this, R.string.invalid_phone_number);
                                showSendCodeButton();
                                break;
                            case 2035:
                                showError2035Dialog();
                                showSendCodeButton();
                                break;
                            case 2050:
                                ToastHelper.showToast(this, R.string.string_login_fail_sms);
                                showSendCodeButton();
                                break;
                            case 4012:
                            case 4100:
                                showRegisterError4102Dialog();
                                showSendCodeButton();
                                break;
                            case 4101:
                                showError4101Dialog();
                                showSendCodeButton();
                                break;
                            case 1000004:
                                ToastHelper.showToast(this, R.string.str_login_1000004);
                                break;
                            // Unknown codes show nothing but still re-enable the complete button
                            // below.
                            default:
                        }
                    }
                    completeButton.setEnabled(true);
                } else if (msg.obj instanceof Exception) {
                    L.e("failure with exception", ((Exception) msg.obj).getMessage());
                    ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                    showSendCodeButton();
                    completeButton.setEnabled(true);
                } else if (msg.arg1 == 403) {
                    showError4101Dialog();
                    showSendCodeButton();
                    completeButton.setEnabled(true);
                }
            }
        } else if (msg.what == 4085) {
            // On arg1 200 the button is re-enabled and autoLogin signs in with the new password,
            // leaving the waiting dialog open for the 4080 branch to close. arg1 400 maps the
            // RestMessage code to a toast or dialog; 403 acts only on code 2030; any other status
            // closes the dialog and shows a generic connection error.
            if (msg.arg1 == 200) {
                completeButton.setEnabled(true);
                autoLogin();
            } else if (msg.arg1 == 400) {
                dismissWaitingDialog();
                RestMessage reason = (RestMessage) msg.obj;
                if (reason != null) {
                    switch (reason.getErrorCode()) {
                        case 2034:
                            //验证码错误
                            ToastHelper.showToast(this, R.string.invalid_activation_code);
                            break;
                        case 2037:
                            showError2037Dialog();
                            break;
                        case 3080:
                            ToastHelper.showToast(this, R.string.srt_password_rule_tips);
                            break;
                        case 4101:
                            showError4101Dialog();
                            break;
                        case 1000004:
                            ToastHelper.showToast(this, R.string.str_login_1000004);
                            break;
                        case 2012:
                            ToastHelper.showToast(this, R.string.srt_password_invalid_account);
                            break;
                        case 2013:
                            ToastHelper.showToast(this, R.string.prompt_for_check_pwd_failed);
                            break;
                        case 2014:
                            ToastHelper.showToast(this, R.string.prompt_for_new_pwd_invalid);
                            break;
                        default:
                            break;
                    }
                }
                completeButton.setEnabled(true);
            } else if (msg.arg1 == 403) {
                RestMessage reason = (RestMessage) msg.obj;
                if (reason != null) {
                    switch (reason.getErrorCode()) {
                        case 2030:
                            ToastHelper.showToast(this, R.string.dial_error_invalid_nemo_number);
                            break;
                        default:
                            break;
                    }
                }
                completeButton.setEnabled(true);
            } else {
                dismissWaitingDialog();
                completeButton.setEnabled(true);
                if (msg.obj instanceof Exception) {
                    L.e("failure with exception, unknown.", (Exception) msg.obj);
                } else {
                    L.e("failure with exception, unknown.", msg.obj.toString());
                }
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            }
        } else if (msg.what == 4080) {
            // The dialog is closed and obj's type picks the handler: an Exception, a RestMessage
            // for a rejected login, or a LoginResponse for success. Any other type is ignored once
            // the dialog is closed.
            dismissWaitingDialog();
            if (msg.obj instanceof Exception) {
                onLoginException((Exception) msg.obj);
            } else if (msg.obj instanceof RestMessage) {
                onLoginFailure((RestMessage) msg.obj);
            } else if (msg.obj instanceof LoginResponse) {
                onLoginSuccess((LoginResponse) msg.obj);
            }
        } else if (msg.what == 4087) {
            L.i(TAG, "rest pwd: " + msg.what);
            // Only arg1 200 moves on to handlePasswordResetSuccess, which leaves the waiting
            // dialog for loginRunnable to close; other statuses close it and toast through the
            // application context.
            if (msg.arg1 == 200) {
                handlePasswordResetSuccess();
            } else {
                dismissWaitingDialog();
                ToastHelper.showToast(MobileApplication.getAppContext(), R.string.http_connect_failure_exception);
            }
        } else if (msg.what == 5169) {
            // Carries a Boolean in obj; true switches to the strong-password rule for both the tip
            // text and the complete-button check.
            isStrongPasswordRule = (Boolean)msg.obj;
            TextView pwdRule = (TextView) findViewById(R.id.tv_pwd_tips);
            if (isStrongPasswordRule) {
                pwdRule.setText(R.string.srt_password_rule_tips);
            } else {
                pwdRule.setText(R.string.srt_password_new_rule_tips);
            }
        }
    }

    /**
     * Runs on the 4087 success reply. When no loginMode was stored, autoLogin and novice guidance
     * are turned on. loginMode is then stored as "loginModeXy" either way, so a later run finds it
     * set. Removing pending callbacks before postDelayed means repeated replies still give a
     * single navigation, 500 ms after the last one.
     */
    private void handlePasswordResetSuccess() {
        AppSettingsPreferences preferences = new AppSettingsPreferences(this);

        if(StringUtils.isEmpty(preferences.getString("loginMode"))){
            autoLogin = true;
            preferences.setNoviceGuidance(true);
        }

        preferences.putString2("loginMode","loginModeXy");

        delayHandler.removeCallbacks(loginRunnable);
        delayHandler.postDelayed(loginRunnable,500);
    }

    /**
     * Opens GuideAfterRegisterActivity with the cloud meeting number in the "m_cmr_number" extra;
     * unlike navigateToMain it neither finishes this screen nor clears the task.
     */
    public void openGuideAfterRegister(String cloudmeeting) {
        Intent intent = new Intent(this, GuideAfterRegisterActivity.class);
        intent.putExtra("m_cmr_number", cloudmeeting);
        startActivity(intent);
    }

    /**
     * Each single-button alert here passes no click listener, so OK only closes it, and uses its
     * own fragment tag so the three alerts stay distinct in the fragment manager.
     */
    private void showError4101Dialog() {
        SingleButtonDialog.showDialog(this.getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                getString(R.string.pwd_reset_error_4101), getString(R.string.OK),
                null, "show4101ErrorAlert");

    }

    private void showError2035Dialog() {
        SingleButtonDialog.showDialog(this.getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                getString(R.string.pwd_reset_error_2035), getString(R.string.OK),
                null, "show2035ErrorAlert");

    }

    private void showError2037Dialog() {
        SingleButtonDialog.showDialog(this.getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                getString(R.string.pwd_reset_error_2037), getString(R.string.OK),
                null, "show2037ErrorAlert");

    }

    /**
     * Passes an empty confirm action, so pressing OK only closes the prompt.
     */
    private void showRegisterError4102Dialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> {
        },
                null, getString(R.string.dialog_alert_title),
                getString(R.string.register_error_4102), R.string.OK, -1);
    }

    /**
     * Brings back the plain send label and hides the countdown label; used by the onMessage error
     * paths and when the countdown ends.
     */
    private void showSendCodeButton() {
        sendCodeText.setVisibility(View.VISIBLE);
        resendCodeText.setVisibility(View.GONE);
    }

    /**
     * Signs in with the national number and the password just set, adding CPU details from
     * preferences and the device serial. With no bound service nothing is sent.
     */
    private void autoLogin() {
        if (getAIDLService() != null) {
            AppSettingsPreferences preferences = new AppSettingsPreferences(this);
            try {
                L.e(TAG, "auto login number and pwd is " + phoneNumber);
                getAIDLService().login(new LoginParams(phoneNumber, password, preferences.getCpuFrequency(), preferences.getCpuCoreCount(), preferences.getCpuName(), serialNumber, 1));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any login exception is reported as a network problem through AlertUtil.alertNoNetwork.
     */
    public void onLoginException(Exception obj) {
        AlertUtil.alertNoNetwork();
    }

    /**
     * Every rejected login shows the same account and password mismatch toast, whatever the error
     * code.
     */
    public void onLoginFailure(RestMessage obj) {
        ToastHelper.showToast(this, R.string.login_failure_accound_pwd_no_match);
    }

    /**
     * Caches the cloud meeting number and profile data before notifying the service, so they are
     * stored before the service is told (fetchServerConfig). A null response or profile skips only the profile
     * part.
     */
    public void onLoginSuccess(LoginResponse response) {
        ToastHelper.showToast(this, R.string.pwd_reset_succeed);
        if (getAIDLService() != null) {
            try {
                if (getAIDLService().getCloudMeetingRoom() != null) {
                    UserConfigPreferences.getInstance().saveString("cloudMeetingNumber", getAIDLService().getCloudMeetingRoom().getMeetingNumber());
                }

                if (response != null && response.getUserProfile() != null) {
                    UserConfigPreferences.getInstance().saveString("user_avatar", response.getUserProfile().getProfilePicture());
                    UserConfigPreferences.getInstance().saveString("user_name", response.getUserProfile().getDisplayName());
                    UiConfigPreferences.getInstance().setLoginUpdateTime(response.getUserProfile().getId(), response.getUserProfile().getEnterpriseId(),
                            response.getEnterpriseSecurityConfigTimeMillis());
                }
                getAIDLService().fetchServerConfig(false, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Left empty; for the back key, onKeyDown finishes the activity directly.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Finishes on the back key and returns false for every key, so the event is not marked as
     * consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return false;
    }


    /**
     * The timer is created once and reused. cancel before start restarts it from the full 60
     * seconds instead of leaving an earlier run going, and the label is set to 60 at once rather
     * than waiting for the first tick.
     */
    private void startResendCountdown() {
        if (resendTimer == null) {
            resendTimer = new ResendTimer(RESEND_INTERVAL_SECONDS * 1000, 1 * 1000);
        }
        resendTimer.cancel();
        resendCodeText.setText(getResources().getString(R.string.resend_verification_code, RESEND_INTERVAL_SECONDS));
        resendCodeText.setEnabled(false);
        resendTimer.start();
    }

    /**
     * Offers a voice-call code: the primary button requests a code with the "ivr" way for
     * phoneNumber as stored, without a country prefix; the second button does nothing.
     */
    private void showIvrDialog() {
        DoubleButtonDialog.showDialog(this.getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                getString(R.string.prompt_try_IVR), getString(R.string.sure), getString(R.string.cancel),
                new DoubleButtonDialog.OnDialogButtonClickListener() {

                    @Override
                    public void onSecondButtonClicked(Button button) {
                    }

                    @Override
                    public void onPrimaryButtonClicked(Button button) {
                        try {
                            getAIDLService().sendActivationCodeForResetPwd(phoneNumber, serialNumber, "ivr");
                        } catch (RemoteException e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                }, getString(R.string.prompt_try_IVR));
    }

    /**
     * Hides the keyboard through the focused view's window token; does nothing when no view has
     * focus or the service is missing.
     */
    public void hideInputMethod2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, so back from it does
     * not return here. Meeting details are forwarded only when a meeting number was passed in, and
     * slide_out_left plays as the exit animation with no enter animation.
     */
    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(!android.text.TextUtils.isEmpty(meetingNumber)){
            intent.putExtra("user_name", userName);
            intent.putExtra("meeting_number", meetingNumber);
            intent.putExtra("video_mute", videoMute);
            intent.putExtra("audio_mute", audioMute);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    /**
     * Declared as an inner class so its callbacks can update this activity's labels directly.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down: 59400 ms gives 59.
            long seconds = millisUntilFinished / (1000);
            L.i(TAG, "onTick:" + seconds);
            resendCodeText.setText(getResources().getString(R.string.resend_verification_code, seconds));
        }

        @Override
        public void onFinish() {
            // At the end the send label comes back, now reading the resend text and enabled, while
            // the countdown label is hidden and disabled.
            L.i(TAG, "onFinish:");
            showSendCodeButton();
            sendCodeText.setText(getResources().getString(R.string.resend));
            sendCodeText.setEnabled(true);
            resendCodeText.setEnabled(false);
        }
    }
}
