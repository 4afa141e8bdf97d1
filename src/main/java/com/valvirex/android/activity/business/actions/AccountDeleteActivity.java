/*
 * Runs the account deletion screen: a tap on the delete button asks the presenter to verify the
 * account, and each reply arrives as a Message in AccountDeleteHandler, which closes the loading
 * dialog and routes the reply by its what code. A passing DeleteCheckResponse opens an SMS
 * verification dialog, a good code check opens a final confirm dialog, and a successful delete
 * clears the task and opens LoginActivity. The fields inputDialog, smsCode, tvSms and disposable
 * carry state between these steps, so the confirm step reuses the code typed earlier and the
 * resend countdown can be cancelled from the dialog or from release().
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.graphics.Color;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.mvp.presenter.DestroyAccountPresenter;
import com.valvirex.android.mvp.view.AccountDeleteView;
import com.valvirex.android.rest.model.HttpStatus;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.delete.DeleteCheckResponse;
import com.valvirex.android.rest.model.delete.DeleteCheckResponse.BindNemo;
import com.valvirex.android.rest.model.delete.DeleteCheckResponse.InEnterprise;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.jakewharton.rxbinding2.view.RxView;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.jalrovik.common.widget.dialog.InputDialog.EmptyInputDialogListener;
import com.jalrovik.common.widget.dialog.InputDialog.InputDialogBuilder;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AccountDeleteActivity extends JalrovikBaseActivity implements AccountDeleteView{

    public static final String TAG = AccountDeleteActivity.class.getSimpleName();
    /**
     * Length of the resend countdown; startResentTimer emits this many ticks plus one, so the
     * label counts from 60 down to 0.
     */
    private static final int RESENT_COUNT = 60;
    /**
     * Subscription of the running resend countdown, kept so release() and the dialog's second
     * button can stop it.
     */
    private Disposable disposable;
    private DestroyAccountPresenter presenter;
    private InputDialog inputDialog;
    private ProgressDialog waitingDialog;
    private TextView tvSms;
    /**
     * Verification code typed in the SMS dialog, stored on submit and sent again later by
     * destroyAccount in the confirm dialog.
     */
    private String smsCode;
    /**
     * Phone account passed in under AccountInfoActivity.ACCOUNT; the SMS send and code check are
     * skipped while it is empty.
     */
    private String account;

    @Override
    protected void beforeSetContentView() {
        // Both branches paint the status bar white; on M and later the light-status-bar flag asks
        // for dark icons so they stay visible on white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // throttleFirst passes only the first tap in each one-second window, so a quick double tap
        // starts one verifyAccount call, not two.
        RxView.clicks(findViewById(R.id.bt_delete))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                    presenter.verifyAccount();
                }, (e) -> {
                    L.i(TAG, "error: " + e.getMessage());
                });
    }

    @Override
    protected void initData() {
        account = getIntent().getStringExtra(AccountInfoActivity.ACCOUNT);
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void release() {
        // Stops the resend countdown so it no longer writes to the dialog's TextView after the
        // screen is released.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new AccountDeleteHandler(this));
    }

    /**
     * Every case closes the loading dialog first, then hands the message to the matching handler
     * method; unknown codes are ignored.
     */
    private static class AccountDeleteHandler extends SafeHandler<AccountDeleteActivity> {

        AccountDeleteHandler(AccountDeleteActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(AccountDeleteActivity activity, Message msg) {
            switch (msg.what) {
                case 4081:
                    activity.hideLoading();
                    activity.handleSmsResponse(msg);
                    break;
                case 4082:
                    activity.hideLoading();
                    activity.handleSmsCheckResponse(msg);
                    break;
                case 5203:
                    activity.hideLoading();
                    activity.handleAccountDeleteResopnse(msg);
                    break;
                case 5201:
                    activity.hideLoading();
                    // A reply that is not a DeleteCheckResponse is treated as a connection
                    // failure. Both checks must pass to go on to SMS authentication; if either
                    // fails, the failure dialog explains why.
                    if(msg.obj instanceof DeleteCheckResponse){
                        DeleteCheckResponse deleteCheckResponse = (DeleteCheckResponse) msg.obj;
                        BindNemo bindNemo = deleteCheckResponse.bindNemo;
                        InEnterprise inEnterprise = deleteCheckResponse.inEnterprise;
                        if(bindNemo.isPassed() && inEnterprise.isPassed()){
                            activity.showAuthentication();
                        }else{
                            activity.showAccountDeleteFailure(deleteCheckResponse);
                        }
                    }else{
                        activity.showErrorTips(activity.getString(R.string.http_connect_failure_exception));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public BasePresenter createPresenter() {
        presenter = new DestroyAccountPresenter(this);
        return presenter;
    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        return this;
    }

    /**
     * arg1 holds the HTTP status. On success the final confirm dialog opens. On failure a
     * code-error toast is shown only for error codes 2034 and 2037 (other RestMessage codes show
     * nothing), a non-RestMessage reply shows the connection error, and the input dialog is shown
     * again if hidden so the user can retry.
     */
    private void handleSmsCheckResponse(Message msg) {
        if (msg.arg1 == HttpStatus.SUCCESS_OK.code()) {//success
            showAccountDeleteConfirm();
        } else {
            if(msg.obj instanceof RestMessage){
                RestMessage message = (RestMessage) msg.obj;
                int errorCode = message.getErrorCode();
                if(errorCode == 2034
                        || errorCode == 2037){
                    ToastHelper.showToast(this, R.string.string_vertification_code_error);
                }
            }else{
                showErrorTips(getString(R.string.http_connect_failure_exception));
            }
            if(inputDialog != null && !inputDialog.isVisible()){
                inputDialog.show(getSupportFragmentManager(), TAG);
            }
        }
    }

    /**
     * On success the presenter logs out and deletes local data, and LoginActivity starts with
     * NEW_TASK and CLEAR_TASK so no earlier screen remains on the back stack. On failure each
     * known error code maps to its own toast; only the code-error cases reopen the SMS dialog,
     * since only those can be fixed by typing again.
     */
    private void handleAccountDeleteResopnse(Message msg) {
        if(msg.arg1 == HttpStatus.SUCCESS_OK.code()){
            presenter.logoutAndDeleteDb();

            Intent intent = new Intent(AccountDeleteActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("intent_flag_out_from", true);
            startActivity(intent);
            showErrorTips(getString(R.string.account_has_been_deleted));
        }else{
            if(msg.obj instanceof RestMessage){
                RestMessage message = (RestMessage) msg.obj;
                int errorCode = message.getErrorCode();

                switch (errorCode){
                    case 2090://当前用户不存在
                        showErrorTips(getString(R.string.text_user_not_exist));
                        break;
                    case 2012:
                        showErrorTips(getString(R.string.srt_password_invalid_account));
                        break;
                    case 2013://本次操作的密码验证错误
                        showErrorTips(getString(R.string.prompt_for_check_pwd_failed));
                        break;
                    case 2037:
                    case 2034:
                        showErrorTips(getString(R.string.string_vertification_code_error));
                        if(inputDialog != null && !inputDialog.isVisible()){
                            inputDialog.show(getSupportFragmentManager(), TAG);
                        }
                        break;
                    case 1000001:// 注销失败
                    case 1000002:
                        showErrorTips(getString(R.string.account_deletion_failed));
                        break;
                    default:
                        showErrorTips(getString(R.string.http_connect_failure_exception));
                        break;
                }
            }else{
                showErrorTips(getString(R.string.http_connect_failure_exception));

            }
        }
    }

    /**
     * A null obj means the SMS was sent: the countdown starts only if the send label captured by
     * onSmsSendOnClicked is on screen, and a toast names the account. Otherwise a RestMessage is
     * matched on its error code, an Exception is logged and toasted, and a reply with arg1 403
     * opens the 4101 alert.
     */
    private void handleSmsResponse(Message msg) {
        if (msg.obj == null) {
            if (tvSms != null && tvSms.getVisibility() == View.VISIBLE) {
                startResentTimer(tvSms);
            }
            ToastHelper.showToast(this, getString(R.string.note_msg_sent, account));
        } else {
            if (msg.obj instanceof RestMessage) {
                RestMessage message = (RestMessage) msg.obj;
                L.i(TAG, "message.getErrorCode()=" + message.getErrorCode());
                switch (message.getErrorCode()) {
                    case 2037: {
                        ToastHelper.showToast(this, R.string.string_vertification_login_fail);
                        break;
                    }
                    case 2035: {
                        show2035ErrorAlert();
                        break;
                    }
                    case 2031: {
                        ToastHelper.showToast(this, R.string.phone_code_already_sent);
                        break;
                    }
                    case 2032:
                        ToastHelper.showToast(this, R.string.phone_already_reg);
                        break;
                    case 2030:
                        ToastHelper.showToast(this, R.string.invalid_phone_format);
                        break;
                    case 4100:
                    case 4102:
                        show4102ErrorAlert();
                        break;
                    case 2050: {
                        ToastHelper.showToast(this, R.string.reg_error_phonenumber_lack_0);
                        break;
                    }
                    case 2009: {
                        ToastHelper.showToast(this, R.string.conflict_login_text);
                        break;
                    }
                    default:
                        break;
                }
            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception", ((Exception) msg.obj).getMessage());
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            } else if (msg.arg1 == 403) {
                show4101ErrorAlert();
            }
        }
    }

    @Override
    public void showLoading() {
        // Dismisses any dialog still showing before making a new one, so repeated calls leave only
        // one progress dialog; it cannot be cancelled, so the user waits for the reply.
        try {
            if (waitingDialog != null && !waitingDialog.isHidden()) {
                waitingDialog.dismissAllowingStateLoss();
            }
            waitingDialog = ProgressDialog.showDialog(getSupportFragmentManager(), getString(R.string.waiting_connecting), TAG + "showLoading");
            waitingDialog.setCancelable(false);
        } catch (Exception e) {
            L.i(TAG, "showWaitingDialog, exe : " + e.getMessage());
        }
    }

    @Override
    public void hideLoading() {
        try {
            if (waitingDialog != null && waitingDialog.isVisible()) {
                waitingDialog.dismissAllowingStateLoss();
            }
            // Cleared even when the dialog was not visible, so the next showLoading always builds
            // a new dialog.
            waitingDialog = null;
        } catch (Exception e) {
            L.i(TAG, "dismissWaitingDialog, exe : " + e.getMessage());
        }
    }

    @Override
    public void showErrorTips(String string) {
        ToastHelper.showToast(this, string);
    }

    @Override
    public void showAuthentication() {
        // SMS mode adds a send-code label to the dialog. The password input type hides the typed
        // code.
        inputDialog = new InputDialogBuilder()
                .setTitle(getString(R.string.delete_account_identity))
                .setContentVisible(true)
                .setSmsMode(1)
                .setContent(getString(R.string.delete_account_sms_confim,account))
                .setHint(getString(R.string.jalrovik_login_verify_hint))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .create();
        inputDialog.setCancelable(false);
        inputDialog.setListener(new EmptyInputDialogListener(){

            @Override
            public void onSmsSendOnClicked(TextView textView) {
                // Keeps the tapped label so handleSmsResponse can run the countdown on it once the
                // send succeeds.
                tvSms = textView;
                if (!StringUtils.isEmpty(account)){
                    presenter.sendPhoneVerify(account);
                }
            }

            @Override
            public void onPrimaryButtonClicked(Button button, String text) {
                hideInputMethod();
                // The code is trimmed and stored before the check, because
                // showAccountDeleteConfirm reads smsCode later when it calls destroyAccount.
                smsCode = text.trim();
                if (!StringUtils.isEmpty(account)){
                    presenter.checkVerificationCode(account,smsCode);
                }
            }

            @Override
            public void onSecondButtonClicked(Button button) {
                // Cancelling the dialog stops any running countdown.
                if(disposable != null && !disposable.isDisposed()){
                    disposable.dispose();
                }
            }
        });
        inputDialog.setCancelable(false);
        inputDialog.show(getSupportFragmentManager(),TAG);
    }

    @Override
    public void showAccountDeleteConfirm() {
        DoubleButtonDialog dialog = new DoubleButtonDialog.Builder()
                .setSureButtonBg(R.drawable.bg_red_style_button)
                .setTitle(getString(R.string.delete_account))
                .setContent(getString(R.string.delete_account_confirm))
                .setPrimaryButton(getString(R.string.delete_account_now))
                .setTag("showAccountDeleteConfirm")
                .build();
        dialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override public void onPrimaryButtonClicked(Button button) {
                // Sends the stored SMS code, the current user id from UrlManager and the account;
                // the reply comes back to the handler as a delete result.
                presenter.destroyAccount(smsCode,UrlManager.getUserId(),account);
            }

            @Override public void onSecondButtonClicked(Button button) {

            }
        });
        dialog.setCancelable(false);
        dialog.showIn(this);
    }

    @Override public void showAccountDeleteFailure(DeleteCheckResponse response) {
        // Falls back to the bundled service number when UrlManager gives an empty service line.
        // The text defaults to the general failure message and is replaced by the bind message
        // when the bindNemo check did not pass.
        String phone = UrlManager.getInstance().getServiceLine();
        if(phone.isEmpty()){
            phone = getString(R.string.service_phone_number);
        }
        String msg = getString(R.string.delete_account_fail,phone);
        BindNemo bindNemo = response.bindNemo;

        if (!bindNemo.isPassed()) {
            msg = getString(R.string.delete_account_fail_bind_nemo,phone);
        }

        DoubleButtonDialog dialog = new DoubleButtonDialog.Builder()
                .setSureButtonBg(R.drawable.bg_dialog_button_style)
                .setTitle(getString(R.string.account_deletion_failed))
                .setContent(msg)
                .setPrimaryButton(getString(R.string.call_customer_service))
                .setTag("showAccountDeleteConfirm")
                .build();
        // Copied into a final local so the listener below can capture it, since phone is
        // reassigned above.
        String finalPhone = phone;
        dialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override public void onPrimaryButtonClicked(Button button) {
                try {
                    // Dashes are stripped before the tel URI is built, so "12-34" dials "1234". A
                    // SecurityException is caught and shown as a toast asking for call permission.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel://" + finalPhone.replace("-","")));
                    startActivity(intent);
                } catch (SecurityException s) {
                    ToastHelper.showToast(AccountDeleteActivity.this,
                        getResources().getString(R.string.grant_make_call), Toast.LENGTH_SHORT);
                }

            }

            @Override public void onSecondButtonClicked(Button button) {

            }
        });
        dialog.setCancelable(false);
        dialog.showIn(this);
    }

    private void startResentTimer(final TextView textView){
        // interval emits 0, 1, 2, … each second; take(61) stops after 61 values and map turns them
        // into 60, 59, … 0 for the label. The label is greyed and made unclickable on subscribe,
        // so no new send can start mid-countdown, and onComplete restores the resend text, blue
        // colour and clickability.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take((long) (RESENT_COUNT + 1))
                .map((next) -> (long) RESENT_COUNT - next)
                .doOnSubscribe((Disposable k) -> {
                    textView.setTextColor(Color.parseColor("#cc393946"));
                    textView.setClickable(false);
                })
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stores the subscription so release() and the dialog's second button can
                        // cancel the countdown.
                        AccountDeleteActivity.this.disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        textView.setText(String.format(AccountDeleteActivity.this
                                .getString(R.string.resend_sms_tip), aLong));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        textView.setText(AccountDeleteActivity.this.getResources()
                                .getString(R.string.resend));
                        textView.setTextColor(Color.parseColor("#ff3876ff"));
                        textView.setClickable(true);
                    }
                });
    }

    private void show4101ErrorAlert() {
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.dialog_alert_title)
                , getString(R.string.pwd_reset_error_4101), getString(R.string.OK)
                , null, "show4101ErrorAlert");
    }


    private void show2035ErrorAlert() {
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.dialog_alert_title)
                , getString(R.string.pwd_reset_error_2035), getString(R.string.OK)
                , null, "show2035ErrorAlert");
    }


    /**
     * The empty lambda makes the OK button do nothing besides closing the prompt.
     */
    private void show4102ErrorAlert() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> {
        }, null, getString(R.string.dialog_alert_title)
                , getString(R.string.register_error_4102), R.string.OK, -1);
    }


    @Override protected int getLayoutResId() {
        return R.layout.activity_account_delete;
    }
}
