/*
 * Runs phone-number registration in two steps: request an SMS code, then verify it, and on success
 * open FillUserInfoActivity with the phone number and the code. Both requests go through the AIDL
 * service from the base activity, and their results come back later through onMessage, split by
 * message.what: 4081 for sending and 4082 for verifying. When the zone-before-login preference is
 * set, a domain lookup runs first and repoints the server host before the code is requested. A
 * wait dialog is shown before each request and dismissed on each result. A countdown swaps the
 * send button for a disabled resend label, and codeSent, set on a successful send, gates the
 * next-step button.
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
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.chat.emoji.ChatHelper;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.config.AppConfigManager;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.InterceptTipManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseMobileActivity {

    private static final String TAG = "RegisterActivity";
    // 验证码重发倒计时（秒）
    private static final int RESEND_INTERVAL_SECONDS = 60;

    /**
     * Reassigned in several places. The click handlers rebuild it as "+<country>-<digits>" just
     * before each request, e.g. "86" and "13800000000" give "+86-13800000000". That value is what
     * the service and the next screen receive.
     */
    private String phoneNumber;
    private String verificationCode;
    private TextView countryCodeView;
    private RelativeLayout countryCodeLayout;
    private Handler handler;
    private EditText phoneEditText;
    // 下一步按钮
    private ButtonStyle nextStepButton;
    // 获取验证码按钮
    private TextView sendSmsView;
    private EditText smsCodeEditText;
    private TextView resendCodeView;
    /**
     * Created lazily on the first successful send and reused for every later send.
     */
    private ResendCountDownTimer countDownTimer;
    // 是否已经点了获取验证码，并且提示请求发送验证码成功了
    private boolean codeSent;
    private ChatHelper sessionHelper;
    /**
     * Country calling code without the plus sign, used both in the label and when building
     * phoneNumber.
     */
    private String countryCode;

    /**
     * Not read anywhere in this class.
     */
    public static final String EXTRA_REGISTER_PARAM_KEY = "register_param_key";
    public static final int REQUEST_COUNTRY_CODE = 1;


    /**
     * Built lazily by showWaitDialog and shared by both requests and the domain lookup.
     */
    private ProgressDialog waitDialog;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        // ADJUST_PAN pans the window so the focused field stays above the keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        phoneEditText = (EditText) findViewById(R.id.et_phone_number);

        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        countryCodeLayout = (RelativeLayout) findViewById(R.id.rela_country_code);

        nextStepButton = (ButtonStyle)findViewById(R.id.bt_reg_next_step);

        // 获取验证码按钮
        sendSmsView = (TextView) findViewById(R.id.tv_sms_send);
        resendCodeView = (TextView)findViewById(R.id.tv_resend_code);
        // 验证码输入框
        smsCodeEditText = (EditText) findViewById(R.id.et_sms_code);

        sessionHelper = new ChatHelper(this);

        // Falls back to "86" when no default is available, so countryCode is never null before the
        // first country pick.
        countryCode = CountryCodeActivity.getDefaultCountryCode(getBaseContext());
        if(countryCode == null){
            countryCode = "86";
        }
        // Shows e.g. "+86".
        countryCodeView.setText(String.format("+%s",countryCode));

        handler = new Handler();

        // Fires on each change of the code field, plus once with its current text on subscribe. It
        // enables next only when the phone is non-empty, the code is non-empty and a send has
        // succeeded. Edits to the phone field alone do not run this check.
        RxTextView.textChanges(smsCodeEditText).observeOn(AndroidSchedulers.mainThread()).subscribe(sequence -> {
            phoneNumber = phoneEditText.getText().toString().trim();
            if (StringUtils.isNotEmpty(phoneNumber) && sequence.toString().length() > 0 && codeSent) {
                nextStepButton.setEnabled(true);
            } else {
                nextStepButton.setEnabled(false);
            }
        });

        //获取验证码按钮事件
        RxView.clicks(sendSmsView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The emptiness check below uses the bare field, so a number like "+86-" with
                    // no digits is rejected with a toast and never sent.
                    phoneNumber = "+" + countryCode +"-"+ phoneEditText.getText().toString().trim();
                    if(StringUtils.isEmpty(phoneEditText.getText().toString().trim())){
                        ToastHelper.showToast(this, R.string.error_invalid_email);
                        return;
                    }
                    // With zone-before-login on, preRegister resolves the server domain for this
                    // number and then requests the code. Otherwise the code is requested from the
                    // current server.
                    if (AppConfigPreference.getInstance().isZoneBeforeLogin()) {
                        preRegister(phoneEditText.getText().toString().trim());
                    }else{
                        requestSmsCode("sms");
                    }
                });

        //下一步按钮事件
        RxView.clicks(nextStepButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    hideInputMethod();
                    // These two values are the ones verifyCode sends and openFillUserInfo later
                    // forwards.
                    verificationCode = smsCodeEditText.getText().toString().trim();
                    phoneNumber = "+" + countryCode +"-"+ phoneEditText.getText().toString().trim();
                    verifyCode();
                    AnalyticsReporter.onEvent(MobileApplication.getAppContext(),"register_page2_next");
                });

        // The picked code comes back through onActivityResult under REQUEST_COUNTRY_CODE.
        countryCodeLayout.setOnClickListener(view -> {
            Intent itent = new Intent(RegisterActivity.this,CountryCodeActivity.class);
            startActivityForResult(itent,REQUEST_COUNTRY_CODE);
        });

        RxView.clicks(phoneEditText)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> sessionHelper.resetKeyboard());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        InterceptTipManager.getInstance().scheduleTip(this);
    }

    /**
     * The OkHttp callbacks run off the main thread, so every UI step is posted to the handler
     * created in onCreate. On success the host is switched, URL defaults are reset and the REST
     * client is re-initialised before requestSmsCode runs, so the code request goes to the new
     * host. An empty domain, missing key or bad JSON shows the failure toast and sends no code
     * request.
     */
    private void preRegister(String account) {
        L.i(TAG, "preRegister.account : " + account);
        showWaitDialog();
        AppConfigManager.getInstance().queryDomain(account, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                L.i(TAG, "preRegister.result : " + e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        ToastHelper.showToast(RegisterActivity.this, R.string.http_connect_failure_exception);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // The body is read here on the callback thread because string() does blocking I/O
                // and can be consumed only once. Only the resulting string is handed to the main
                // thread.
                final String body = response.body().string();
                L.i(TAG, "preRegister.result : " + body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismissWaitDialog();
                            // optString returns "" when the key is absent, so a reply without
                            // "domain" falls into the else branch.
                            String domain = new JSONObject(body).optString("domain");
                            if(!TextUtils.isEmpty(domain)) {
                                ServerAddress.setHost(domain);
                                UrlManager.resetDefaults();
                                RestManager.getInstance().init2(RegisterActivity.this);
                                requestSmsCode("sms");
                            }else{
                                ToastHelper.showToast(RegisterActivity.this, R.string.http_connect_failure_exception);
                            }
                        } catch (JSONException e) {
                            ToastHelper.showToast(RegisterActivity.this, R.string.http_connect_failure_exception);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 第二部校验验证码是否正确
     */
    private void verifyCode() {
        // If the service is not bound, nothing happens: no dialog and no request. The result
        // arrives in onMessage as what 4082.
        if (getAIDLService() != null) {
            try {
                showWaitDialog();
                getAIDLService().checkVerificationCode(phoneNumber, verificationCode);
            } catch (RemoteException e) {
                e.printStackTrace();
                // The add transaction from showWaitDialog is committed asynchronously. Executing
                // pending transactions first lets the dialog be attached before it is dismissed.
                getSupportFragmentManager().executePendingTransactions();
                waitDialog.dismissAllowingStateLoss();
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or any other request code, leaves countryCode unchanged.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
            countryCode = data.getStringExtra("country_code_param_key");
            countryCodeView.setText(String.format("+%s",countryCode));
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard while the focused view still has a window token.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
        super.onDestroy();
    }


    /**
     * 第一步获取验证码
     */
    private void requestSmsCode(String type) {
        showWaitDialog();
        try {
            // Both callers pass "sms". The outcome comes back in onMessage as what 4081.
            getAIDLService().sendActivationCode(phoneNumber, CommonUtils.getSerialNumber(this), type);
        } catch (RemoteException e) {
            L.e(TAG, e);
            getSupportFragmentManager().executePendingTransactions();
            waitDialog.dismissAllowingStateLoss();
            ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    private void showRegisterError4102Dialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> {

        }, null, getString(R.string.dialog_alert_title), getString(R.string.register_error_4102), R.string.OK, -1);
    }

    private void showPwdResetError2035Dialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> {

        }, null,
                getString(R.string.dialog_alert_title), getString(R.string.pwd_reset_error_2035), R.string.OK, -1);
    }

    /**
     * For 4081, a null obj means the code was sent. A RestMessage carries a server error code, an
     * Exception a transport failure, and arg1 403 is checked only when obj is none of these.
     */
    @Override
    public void onMessage(Message message) {
        //获取验证码的消息
        if (message.what == 4081) {
            dismissWaitDialog();
            if (message.obj == null) {
                // Marks a successful send, hides the send button and starts the 60-second
                // countdown on the disabled resend label.
                codeSent = true;
                resendCodeView.setVisibility(View.VISIBLE);
                sendSmsView.setVisibility(View.GONE);
                resendCodeView.setEnabled(false);
                startResendCountDown();
                ToastHelper.showToast(this, getString(R.string.note_msg_sent,phoneNumber));
                // Needed because the code-field watcher fires only on text changes, so a code
                // typed before this point would otherwise leave next disabled.
                updateNextButtonState();
            } else if (message.obj instanceof RestMessage) {//error code
                RestMessage restMessage = (RestMessage) message.obj;
                L.i(TAG, "message.getErrorCode()=" + restMessage.getErrorCode());
                // Most codes also restore the send button so a new code can be requested. 1000003
                // and unknown codes do not.
                switch (restMessage.getErrorCode()) {
                    case 4102:
                        showRegisterError4102Dialog();
                        resetSendButtons();
                        break;
                    case 2030:
                        ToastHelper.showToast(this, R.string.invalid_phone_format);
                        resetSendButtons();
                        break;
                    // 电话号码已经被占用
                    case 2032:
                        ToastHelper.showToast(this, R.string.phone_already_reg);
                        resetSendButtons();
                        // Clears the flag so that a code typed into the field cannot enable next.
                        codeSent = false;
                        break;
                    // 电话号码已经在验证码的发送
                    case 2031:
                        ToastHelper.showToast(this, R.string.phone_code_already_sent);
                        resetSendButtons();
                        break;
                    case 2050:
                        ToastHelper.showToast(this, R.string.reg_error_phonenumber_lack_0);
                        resetSendButtons();
                        break;
                    case 9000003:
                        showPhoneAlreadyRegisteredDialog();
                        resetSendButtons();
                        break;
                    case 1000003:
                        showAccountDeletedDialog();
                        break;
                    case 4100:
                        showRegisterError4102Dialog();
                        resetSendButtons();
                        break;
                    case 2035:
                        showPwdResetError2035Dialog();
                        resetSendButtons();
                        break;
                    default:
                        break;
                }
                // Every server error for a send leaves next disabled, whatever the code.
                nextStepButton.setEnabled(false);
            } else if (message.obj instanceof Exception) {
                L.e("failure with exception ", ((Exception) message.obj).getMessage());
                resetSendButtons();
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                nextStepButton.setEnabled(false);
            } else if (message.arg1 == 403) {
                showRegisterError4102Dialog();
                resetSendButtons();
                nextStepButton.setEnabled(false);
            }
            //校验验证码的消息
        } else if (message.what == 4082) {
            dismissWaitDialog();
            if (message.arg1 == HttpURLConnection.HTTP_OK) {
                nextStepButton.setEnabled(true);
                openFillUserInfo();
            } else if (message.arg1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                RestMessage restMessage = (RestMessage) message.obj;
                if (restMessage != null) {
                    switch (restMessage.getErrorCode()) {
                        case 2034:
                            ToastHelper.showToast(this, R.string.invalid_activation_code);
                            break;
                        case 2037:
                            showActivationError2037Dialog();
                            break;
                        default:
                            break;
                    }
                }
                nextStepButton.setEnabled(true);
            } else if (message.arg1 == HttpURLConnection.HTTP_FORBIDDEN) {
                RestMessage restMessage = (RestMessage) message.obj;
                if (restMessage != null && restMessage.getErrorCode() == 2030) {
                    ToastHelper.showToast(this, R.string.dial_error_invalid_nemo_number);
                }
                nextStepButton.setEnabled(true);
            } else {
                if (message.obj instanceof Exception) {
                    L.e("failure with exception, unknown.", (Exception) message.obj);
                } else {
                    L.e("failure with exception, unknown.", message.obj.toString());
                }
                nextStepButton.setEnabled(true);
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            }
        }
    }

    /**
     * Only ever enables the button; it never disables it. The text is checked untrimmed here,
     * unlike in the watcher.
     */
    private void updateNextButtonState() {
        String phoneNumber = phoneEditText.getText().toString();
        String verificationCode = smsCodeEditText.getText().toString();
        if (codeSent
                && StringUtils.isNotEmpty(phoneNumber)
                && StringUtils.isNotEmpty(verificationCode)) {
            nextStepButton.setEnabled(true);
        }
    }

    /**
     * Forwards the phone number and code captured by the last next-step click.
     */
    private void openFillUserInfo() {
        Intent intent = new Intent(RegisterActivity.this, FillUserInfoActivity.class);
        intent.putExtra("flag_intent_phone", phoneNumber);
        intent.putExtra("flag_intent_verificationCode", verificationCode);
        startActivity(intent);
    }

    private void showActivationError2037Dialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> {

        }, null, getString(R.string.title_register_failed), getString(R.string.pwd_reset_error_2037), R.string.OK, -1);
    }

    /**
     * The countdown is not cancelled here. If it is still running, it keeps updating the hidden
     * resend label and calls this again when it finishes.
     */
    private void resetSendButtons() {
        sendSmsView.setVisibility(View.VISIBLE);
        resendCodeView.setVisibility(View.GONE);
    }

    /**
     * The primary button opens ForgetPwdActivity with the bare digits from the field, without the
     * country code.
     */
    private void showPhoneAlreadyRegisteredDialog() {
        DoubleButtonDialog.showDialog(getSupportFragmentManager(),
                getString(R.string.phone_already_register),
                getString(R.string.phone_already_reg_content),
                getString(R.string.action_forgot_password),
                getString(R.string.cancel),
                new DoubleButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onPrimaryButtonClicked(Button button) {
                        Intent intent = new Intent(RegisterActivity.this, ForgetPwdActivity.class);
                        intent.putExtra("key_phone_number", phoneEditText.getText().toString());
                        startActivity(intent);
                    }

                    @Override
                    public void onSecondButtonClicked(Button button) {

                    }
                }, String.valueOf(getString(R.string.phone_already_register)));
    }


    /**
     * start resend timer
     */
    private void startResendCountDown() {
        if (countDownTimer == null) {
            // 60 × 1000 = 60000 ms in total, ticking every 1000 ms.
            countDownTimer = new ResendCountDownTimer(RESEND_INTERVAL_SECONDS * 1000, 1000);
        }
        // Cancelling drops any pending tick from an earlier run, so a new start does not leave two
        // tick chains updating the label.
        countDownTimer.cancel();
        resendCodeView.setText(getResources().getString(R.string.resend_verification_code, RESEND_INTERVAL_SECONDS));
        resendCodeView.setEnabled(false);
        countDownTimer.start();
    }


    /**
     * A call while the dialog is already attached dismisses it rather than showing it again.
     * commitAllowingStateLoss lets the add go through even after state has been saved.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = (new ProgressDialog.ProgressDialogBuilder())
                    .create();
            waitDialog.setCancelable(false);
        }
        if (!waitDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(waitDialog, TAG).commitAllowingStateLoss();
            L.i(TAG, "show wait dialog");
        } else if (waitDialog != null) {
            waitDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Dismisses only a dialog that is currently visible and does nothing otherwise.
     */
    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismissAllowingStateLoss();
        }
    }

    private void showAccountDeletedDialog() {

        SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.account_has_been_deleted),
                getString(R.string.delete_account_register_fail), getString(R.string.dialog_alert_Known), null, "showRegisteredLockDialog");
    }

    /**
     * Inner class because it updates the activity's send and resend views directly.
     */
    class ResendCountDownTimer extends CountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, e.g. 59500 ms shows 59.
            long seconds = millisUntilFinished/1000;
            L.i(TAG, "onTick:" + seconds);
            resendCodeView.setText(getResources().getString(R.string.resend_verification_code, seconds));
        }

        @Override
        public void onFinish() {
            L.i(TAG, "onFinish:");
            // When the 60 seconds end, the send button comes back relabelled as resend and
            // enabled.
            resetSendButtons();
            sendSmsView.setText(getResources().getString(R.string.resend));
            sendSmsView.setEnabled(true);
            resendCodeView.setEnabled(false);
        }
    }

}
