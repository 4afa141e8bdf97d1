/*
 * Lets a signed-in user change their password using old, new and confirm fields. onCreate enables
 * the Save title action only while all three fields hold non-blank text, and sends throttled
 * clicks to submitPasswordChange, which checks the input locally and hands the old and new
 * passwords to the AIDL service. The service answers through onMessage: 4083 reports the result of
 * the change, 4086 restarts at LoginActivity, and 5169 sets whether strong-password rules apply.
 * strongPassword only changes when 5169 arrives, so until then validation and the rule tip use the
 * ordinary rule.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.view.PasswordView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.InterceptTipManager;

import api.service.IServiceAidl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class InputChangedPwdActivity extends BaseMobileActivity {


    private static final String TAG = InputChangedPwdActivity.class
            .getSimpleName();
    private PasswordView oldPwdView, newPwdView, confirmPwdView;
    private TextView saveView;
    /**
     * Holds the strong-rule flag. It is false until a 5169 message sets it, and it is also passed
     * to SmsChangedPwdActivity.
     */
    private Boolean strongPassword = false;
    private String phone;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Styles the status bar in the same way as the guide screen, except that here it is done
        // after super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.WHITE));
        }

        setContentView(R.layout.activity_input_changed_password);

        ImageView backView = (ImageView) findViewById(R.id.image_back_close);
        TextView tv = (TextView) findViewById(R.id.tv_centet_title);
        tv.setText(getString(R.string.prompt_password));

        saveView = (TextView) findViewById(R.id.tv_title_right);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(getString(R.string.save));

        oldPwdView = (PasswordView) findViewById(R.id.et_old_pwd);
        newPwdView = (PasswordView) findViewById(R.id.text_input_pwd);
        confirmPwdView = (PasswordView) findViewById(R.id.text_confirm_pwd);

        // Save starts disabled and uses the dim colour that the subscription below also applies
        // whenever a field is blank.
        saveView.setEnabled(false);
        saveView.setTextColor(Color.parseColor("#4d3876ff"));

        // save is enabled only while all three password fields are filled in
        Observable.combineLatest(RxTextView.textChanges(oldPwdView.getEditText()), RxTextView.textChanges(newPwdView.getEditText()), RxTextView.textChanges(confirmPwdView.getEditText()),
                (s1, s2, s3) -> {
                    // combineLatest needs one value from each source, and textChanges emits the
                    // current text when subscribed, so the state is worked out at once. Trimming
                    // means a field holding only spaces still counts as empty.
                    return StringUtils.isNotEmpty(s1.toString().trim()) && StringUtils.isNotEmpty(s2.toString().trim()) && StringUtils.isNotEmpty(s3.toString().trim());
                }).observeOn(AndroidSchedulers.mainThread()).subscribe((Boolean aBoolean) -> {
            int textColor = aBoolean ? Color.parseColor("#ff3876ff") : Color.parseColor("#4d3876ff");
            saveView.setEnabled(aBoolean);
            saveView.setTextColor(textColor);
        });

        backView.setOnClickListener((View v) -> {
            finish();
        });
        // throttleFirst lets only the first click in each one-second window through, so a double
        // tap sends a single change request.
        RxView.clicks(saveView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((Object aVoid) -> {
                submitPasswordChange();
                });

        // The phone extra is used for the enterprise-config query and is shown in the SMS reset
        // dialog.
        phone = getIntent().getStringExtra("phone");
        findViewById(R.id.tv_sms_reset_pwd).setOnClickListener(v -> showResetPwdConfirm(phone));
        // The SMS reset link has its listener attached and is then hidden.
        findViewById(R.id.tv_sms_reset_pwd).setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InterceptTipManager.getInstance().scheduleTip(this);
    }

    @Override
    protected void onServiceConnected(IServiceAidl serviceAidl) {
        super.onServiceConnected(serviceAidl);
        // When the connected service is not null, it is asked for the enterprise config of this
        // phone number. A RemoteException is only printed.
        if (serviceAidl != null) {
            try {
                serviceAidl.queryEnterpriseConfig(phone);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The confirm dialog appends the phone number to its message. The primary button opens
     * SmsChangedPwdActivity with the current strong flag and the phone, and cancel does nothing.
     */
    private void showResetPwdConfirm(String phone) {

        DoubleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                getString(R.string.sms_pwd_dialog)+phone,
                getString(R.string.sure), getString(R.string.cancel),
                new DoubleButtonDialog.OnDialogButtonClickListener() {

                    @Override
                    public void onPrimaryButtonClicked(Button button) {

                        Intent intent = new Intent(InputChangedPwdActivity.this, SmsChangedPwdActivity.class);
                        intent.putExtra("IS_STRONG_PWD", strongPassword);
                        intent.putExtra("phone", phone);
                        startActivity(intent);

                    }

                    @Override
                    public void onSecondButtonClicked(Button button) {
                    }
                }, TAG);
    }

    private void submitPasswordChange() {
        hideInputMethod();
        // Only the old password is trimmed. Leading or trailing spaces in the new password are
        // kept and count toward the rule checks.
        final String oldPwd = oldPwdView.getText().trim();
        final String newPwd = newPwdView.getText();

        // Strong mode requires checkStrongPassword to pass. Otherwise isInvalidPassword must be
        // false. Each failure shows its own rule toast and stops the submit.
        if (strongPassword) {
            if (!CheckUtil.checkStrongPassword(newPwd)) {
                ToastHelper.showToast(InputChangedPwdActivity.this, R.string.srt_password_rule_tips);
                return;
            }
        } else {
            if (CheckUtil.isInvalidPassword(newPwd)) {
                ToastHelper.showToast(InputChangedPwdActivity.this, R.string.srt_password_new_rule_toast);
                return;
            }
        }
        final String confirmPwd = confirmPwdView.getText().toString();

        // The confirmation has to match the new password exactly, including any spaces.
        if (!newPwd.equals(confirmPwd)) {
            ToastHelper
                    .showToast(this, R.string.prompt_for_check_duplicate_input);
            return;
        }
        // By this point the confirmation equals the new password, so this check rejects a new
        // password that is the same as the trimmed old one.
        if (oldPwd.equals(confirmPwd)) {
            ToastHelper
                    .showToast(this, R.string.srt_password_pwd_same);
            return;
        }

        IServiceAidl serviceAidl = null;
        try {
            // The waiting dialog is shown before the remote call. It is dismissed either when 4083
            // arrives or in the catch block, so a failed call does not leave it on screen.
            showWaitingDialog(getString(R.string.text_loading_wait), TAG);
            serviceAidl = getAIDLService();
            serviceAidl.changePassword(null, oldPwd, newPwd);
        } catch (RemoteException e) {
            L.i(TAG, e.getMessage());
            dismissWaitingDialog();
            ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 4083:
                dismissWaitingDialog();
                // On 200 a success toast is shown and the service is asked to log out locally.
                if (msg.arg1 == 200) {
                    ToastHelper.showToast(this,
                            R.string.prompt_for_changed_pwd_succeed);
                    try {
                        IServiceAidl serviceAidl = getAIDLService();
                        serviceAidl.localLogout();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (msg.arg1 == 400) {
                    RestMessage message = (RestMessage) msg.obj;
                    if (message != null) {
                        if (message.getErrorCode() == 2014){
                            ToastHelper.showToast(this,R.string.prompt_for_new_pwd_invalid);
                        }else if (message.getErrorCode() == 4101){
                            ToastHelper.showToast(this,R.string.prompt_for_new_pwd_4101);
                        }else if (message.getErrorCode() == 3080){
                            ToastHelper.showToast(this,R.string.jalrovik_custom_password_unsuitable);
                        }else if (message.getErrorCode() == 2013){
                            ToastHelper.showToast(this,R.string.prompt_for_check_pwd_failed);
                        }
                    }
                } else if (msg.obj instanceof Exception) {
                    L.e("failure with exception, unknown.", (Exception) msg.obj);
                }
                break;
            case 4086:
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the task before the login screen
                // opens, so Back cannot return to this screen or any earlier one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;

            case 5169:
                // The payload is unboxed as a Boolean. It switches both the validation branch in
                // submitPasswordChange and the rule tip shown on screen.
                strongPassword = (Boolean) msg.obj;

                TextView strongTipsView = (TextView) findViewById(R.id.tv_strong_tips);
                if (strongPassword) {
                    strongTipsView.setText(R.string.srt_password_rule_tips);
                }else {
                    strongTipsView.setText(R.string.srt_password_new_rule_tips);
                }
                break;
            default:
                break;
        }
    }

}
