/*
 * Runs a password reset confirmed by SMS for the phone number passed in the launching intent. Once
 * the service is ready an SMS code request is sent; its reply (message 4084) either starts a
 * 60-second resend countdown or shows an error, and the resend link can request again. Save is
 * enabled only while all three fields hold text, and submitNewPassword checks the new password
 * against the rule chosen by the IS_STRONG_PWD extra before calling changePasswordReset. A 200
 * reply to that (4085) triggers a local logout, and message 4086 returns to a fresh login task.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.PasswordView;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import api.service.IServiceAidl;

public class SmsChangedPwdActivity extends BaseMobileActivity {
    private static final String TAG = "InputChangedPwdActivity";

    /**
     * Length of the resend lock; startResendCountdown counts from this value down to 0, which is
     * 61 ticks in all.
     */
    private static final int RESEND_COUNTDOWN_SECONDS = 60;

    /**
     * old password input
     */
    private EditText oldPwdInput;

    /**
     * new password input
     */
    private PasswordView newPwdView;

    /**
     * new confirm password input
     */
    private PasswordView confirmPwdView;
    private TextView resendView;
    /**
     * Handle of the running countdown, kept so resetResendButton and onDestroy can stop it early.
     */
    private io.reactivex.disposables.Disposable countdownDisposable;

    private TextView saveButton;

    /**
     * Read from the "phone" intent extra; used for the code request, the password change and the
     * sent-code toast.
     */
    private String phone;

    /**
     * Set from the IS_STRONG_PWD extra (default false); picks both the tip text in onCreate and
     * the password rule in submitNewPassword.
     */
    private boolean isStrongPwd;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set startus bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same status bar setup as the email screen: light-bar flag on API 23 and up,
            // bar-background flag below it.
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        // The layout is set in onCreate, so views exist before the service arrives in
        // onViewAndServiceReady.
        setContentView(R.layout.activity_sms_changed_password);


        ImageView backButton = findViewById(R.id.image_back_close);
        TextView titleView = findViewById(R.id.tv_centet_title);
        titleView.setText(R.string.sms_pwdreset_title);
        saveButton = findViewById(R.id.tv_title_right);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.save));
        oldPwdInput = findViewById(R.id.et_old_pwd);
        newPwdView = findViewById(R.id.text_input_pwd);
        confirmPwdView = findViewById(R.id.text_confirm_pwd);

        backButton.setOnClickListener(v -> onBackPressed());
        resendView = findViewById(R.id.tv_resend);
        phone = getIntent().getStringExtra("phone");

        // Starts disabled with the dimmed color; the combined text stream below corrects this as
        // soon as it emits.
        saveButton.setEnabled(false);
        saveButton.setTextColor(Color.parseColor("#4d3876ff"));
        Observable<CharSequence> oldPwdObservable = RxTextView.textChanges(oldPwdInput);
        // combineLatest emits once all three fields have reported text, and RxTextView.textChanges
        // reports the current text on subscribe, so the button state is worked out at once and on
        // every edit. Example: old and new filled but confirm empty gives false, so Save stays
        // disabled.
        Observable.combineLatest(
                oldPwdObservable,
                RxTextView.textChanges(newPwdView.getEditText()),
                RxTextView.textChanges(confirmPwdView.getEditText()),
                (oldPwd, newPwd, confirmPwd) -> {
                    return StringUtils.isNotEmpty(oldPwd.toString()) && StringUtils.isNotEmpty(newPwd.toString()) && StringUtils
                            .isNotEmpty(confirmPwd.toString());
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(enable-> {
                    int color = enable?Color.parseColor("#ff3876ff"):Color.parseColor("#4d3876ff");
                    saveButton.setEnabled(enable);
                    saveButton.setTextColor(color);
        });
        // throttleFirst passes the first tap and drops further taps for one second, which limits
        // duplicate submissions.
        RxView.clicks(saveButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(event -> {
            submitNewPassword();
        });

        RxView.clicks(resendView)
                .throttleFirst(1L, TimeUnit.SECONDS).subscribe(event -> {
            // Resend sends the same request as the automatic first send.
            sendActivationCode("sms");
        });

        ImageView clearOldView = findViewById(R.id.iv_clear_old);

        // A second subscriber to the old-password stream toggles the clear icon: shown for any
        // non-empty text, gone when the field is empty.
        oldPwdObservable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(charSequence -> {
            if (charSequence.toString().length() > 0) {
                clearOldView.setVisibility(View.VISIBLE);
            } else {
                clearOldView.setVisibility(View.GONE);
            }
        });

        clearOldView.setOnClickListener(v -> oldPwdInput.setText(""));
        isStrongPwd = getIntent().getBooleanExtra("IS_STRONG_PWD", false);
        TextView strongTipsView = findViewById(R.id.tv_strong_tips);
        if (isStrongPwd) {
            strongTipsView.setText(R.string.srt_password_rule_tips);
        } else {
            strongTipsView.setText(R.string.srt_password_new_rule_tips);
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        super.onViewAndServiceReady(service);
        // The first SMS is sent automatically as soon as the service is available.
        sendActivationCode("sms");
    }

    private void submitNewPassword() {
        hideInputMethod();
        // The old password is trimmed but the new one is not, so leading or trailing spaces count
        // toward the new password and the match check.
        String oldPwd = oldPwdInput.getText().toString().trim();
        String newPwd = newPwdView.getText().toString();
        boolean pwdValidate = true;
        // Strong mode requires checkStrongPassword to pass; otherwise the looser isInvalidPassword
        // check applies. Each has its own toast, and either failure returns before the confirm
        // check.
        if (isStrongPwd) {
            pwdValidate = CheckUtil.checkStrongPassword(newPwd);
            if (!pwdValidate) {
                ToastHelper.showToast(this, R.string.srt_password_rule_tips);
                return;
            }
        } else {
            pwdValidate = !CheckUtil.isInvalidPassword(newPwd);
            if (!pwdValidate) {
                ToastHelper.showToast(this, R.string.srt_password_new_rule_toast);
                return;
            }
        }

        // Compared exactly, case and whitespace included.
        if (!newPwd.equals(confirmPwdView.getText().toString())) {
            ToastHelper.showToast(this, R.string.prompt_for_check_duplicate_input);
            return;
        }

        try {
            // The dialog is tagged with TAG; the reply comes back as message 4085, where every
            // branch except 200 dismisses it.
            showWaitingDialog(getString(R.string.text_loading_wait), TAG);
            // The device serial from CommonUtils is sent along with the phone and both passwords.
            getAIDLService().changePasswordReset(phone, oldPwd, newPwd, CommonUtils.getSerialNumber(this));
        } catch (RemoteException e) {
            L.i(TAG, e.getMessage());
            dismissWaitingDialog();
            ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    @Override
    public void onMessage(Message message) {
      // 4086 opens LoginActivity in a new task with the old task cleared, so Back cannot return to
      // this screen.
      if (message.what == 4086) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
            finish();
      } else if (message.what == 4084) {
            dismissWaitingDialog();
            // A null obj means success: start the countdown and confirm the number the code went
            // to.
            if (message.obj == null) {
                startResendCountdown();
                ToastHelper.showToast(this, getString(R.string.note_msg_sent, phone));
            } else if (message.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) message.obj;
                // Any error payload cancels the countdown first; codes not listed below get
                // nothing beyond that. 4012 and 4100 share the same dialog.
                resetResendButton();
                switch (restMessage.getErrorCode()) {
                    case 2030:
                        ToastHelper.showToast(this, R.string.invalid_phone_format);
                        break;
                    case 2031:
                        ToastHelper.showToast(this, R.string.phone_code_already_sent);
                        break;
                    case 2035:
                        showError2035Alert();
                        break;
                    case 2036:
                        ToastHelper.showToast(this, R.string.invalid_phone_number);
                        break;
                    case 4012:
                    case 4100:
                        showRegisterError4102Dialog();
                        break;
                    case 4101:
                        showError4101Alert();
                        break;
                    case 2050:
                        ToastHelper.showToast(this, R.string.string_login_fail_sms);
                        break;
                }

            } else if (message.obj instanceof Exception) {
                resetResendButton();
                L.e("failure with exception", ((Exception) message.obj).getMessage());
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            } else if (message.arg1 == 403) {
                resetResendButton();
                showError4101Alert();
            }
        } else if (message.what == 4085) {
            if (message.arg1 == 200) {
                try {
                    // On 200 only localLogout is called; this branch does not dismiss the
                    // waiting dialog.
                    getAIDLService().localLogout();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (message.arg1 == 400) {
                dismissWaitingDialog();
                RestMessage errorMsg = (RestMessage) message.obj;
                // A 400 with no RestMessage only dismisses the dialog; error codes not listed also
                // show nothing.
                if (errorMsg != null) {
                    switch (errorMsg.getErrorCode()) {
                        case 2013:
                            ToastHelper.showToast(this, R.string.prompt_for_check_pwd_failed); break;
                        case 2014:
                            ToastHelper.showToast(this, R.string.prompt_for_new_pwd_invalid); break;
                        case 2034:
                            ToastHelper.showToast(this, R.string.invalid_activation_code); break;
                        case 2037: showError2037Alert(); break;
                        case 3080:
                            ToastHelper.showToast(this, R.string.jalrovik_custom_password_unsuitable); break;
                        case 4101: showError4101Alert(); break;
                    }
                }
            } else if (message.arg1 == 403) {
                dismissWaitingDialog();
                final RestMessage errorMsg = (RestMessage) message.obj;
                // Of the 403 replies, only error code 2030 gets a toast.
                if (errorMsg != null && errorMsg.getErrorCode() == 2030) {
                    ToastHelper.showToast(this, R.string.dial_error_invalid_nemo_number);
                }
            } else {
                // Any other status logs obj, as an exception when it is one and as its string
                // otherwise, then shows the generic connection toast.
                dismissWaitingDialog();
                if (message.obj instanceof Exception) {
                    L.e("failure with exception, unknown.", (Exception) message.obj);
                } else {
                    L.e("failure with exception, unknown.", message.obj.toString());
                }
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            }
        }
    }

    private void startResendCountdown() {
        // interval starts at 0 and ticks each second; take(61) keeps ticks 0 to 60 and map turns
        // each into 60 minus the tick, so the view shows 60, 59, down to 0 and then completes.
        // Example: tick 15 displays 45.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).take(RESEND_COUNTDOWN_SECONDS + 1L).map(time -> RESEND_COUNTDOWN_SECONDS - time).doOnSubscribe(disposable -> {
            // The resend view is disabled as soon as the subscription starts, before the first
            // tick.
            resendView.setEnabled(false);
        }).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                // Storing the disposable here lets resetResendButton and onDestroy cancel a
                // countdown that is still running.
                countdownDisposable = disposable;
            }

            @Override
            public void onNext(Long time) {
                updateCountdownText(time);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {
                // Runs only after all 61 values have been emitted; a disposed countdown never
                // reaches it.
                resendView.setText(getResources().getString(R.string.resend));
                resendView.setEnabled(true);
            }

            void updateCountdownText(Long time) {
                // The tip string is formatted with the remaining seconds.
                resendView.setText(String.format(getString(R.string.resend_sms_tip), time));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy so no later tick touches the views of a destroyed
        // activity.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    private void sendActivationCode(String type) {
        // Returns silently when the service is not yet bound; no dialog or toast is shown.
        if (null == getAIDLService()) {
            return;
        }
        try {
            // Waiting dialog tagged with the class simple name; the 4084 reply dismisses it.
            showWaitingDialog(getString(R.string.loading), this.getClass().getSimpleName());
            String serialNumber = CommonUtils.getSerialNumber(this);
            getAIDLService().sendActivationCodeForResetPwd(phone, serialNumber, type);
        } catch (RemoteException e) {
            L.w("NEMO_UI", "error while call sendActivationCode", e);
            dismissWaitingDialog();
            ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    /**
     * Needed because disposing the countdown skips onComplete, so the text and enabled state are
     * restored here directly.
     */
    private void resetResendButton() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        resendView.setText(R.string.resend);
        resendView.setEnabled(true);
    }

    /**
     * The three error alerts differ only in message and tag string; OK has no listener, so it only
     * closes the alert.
     */
    private void showError4101Alert() {
        SingleButtonDialog.showDialog(getSupportFragmentManager(),
                getString(R.string.dialog_alert_title),
                getString(R.string.pwd_reset_error_4101),
                getString(R.string.OK),
                null,
                "show4101ErrorAlert");
    }

    private void showError2035Alert() {
        SingleButtonDialog.showDialog(getSupportFragmentManager(),
                getString(R.string.dialog_alert_title),
                getString(R.string.pwd_reset_error_2035),
                getString(R.string.OK),
                null,
                "show2035ErrorAlert");
    }

    private void showError2037Alert() {
        SingleButtonDialog.showDialog(getSupportFragmentManager(),
                getString(R.string.dialog_alert_title),
                getString(R.string.pwd_reset_error_2037),
                getString(R.string.OK),
                null,
                "show2037ErrorAlert");
    }

    /**
     * Used for error codes 4012 and 4100; its confirm callback does nothing.
     */
    private void showRegisterError4102Dialog() {
        NemoPromptDialog.newInstance(
                getSupportFragmentManager(),
                () -> { },
                null, getString(R.string.dialog_alert_title),
                getString(R.string.register_error_4102), R.string.OK, -1);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
