/*
 * Shows the signed-in phone number and starts account deletion behind a password check. Tapping
 * the delete row opens a password dialog; the presenter checks the password, and its reply arrives
 * as a 5202 Message in AccountInfoHandler. On success the stored login user's cell phone is passed
 * under ACCOUNT to AccountDeleteActivity; on most failures a toast is shown and the same dialog is
 * reopened for another try.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.log.L;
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

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.mvp.presenter.PasswordPresenter;
import com.valvirex.android.mvp.view.CheckPasswordView;
import com.valvirex.android.rest.model.HttpStatus;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.jalrovik.common.widget.dialog.InputDialog.EmptyInputDialogListener;
import com.jalrovik.common.widget.dialog.InputDialog.InputDialogBuilder;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

public class AccountInfoActivity extends JalrovikBaseActivity implements CheckPasswordView {

    public static final String TAG = AccountInfoActivity.class.getSimpleName();
    /**
     * Intent extra key used both to read this screen's account and to pass the phone number on to
     * AccountDeleteActivity.
     */
    public static final String ACCOUNT = "account";
    private PasswordPresenter presenter;
    /**
     * Password dialog kept after it is first built so showPwdDialog can show it again after a
     * failed check.
     */
    private InputDialog dialog;
    private String account;
    private DatabaseAccessor databaseAccessor;
    private ProgressDialog waitingDialog;

    @Override
    protected void beforeSetContentView() {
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
        // When the account contains a dash, only the part after the first dash is shown, so
        // "1-555" displays as "555"; a value with no text after the dash is left as it is.
        account = getIntent().getStringExtra(ACCOUNT);
        if(!StringUtils.isEmpty(account) && account.contains("-")){
            String[] split = account.split("-");
            if(split.length>=2){
                account = split[1];
            }
        }
        ((TextView)findViewById(R.id.tv_phone)).setText(account);
        findViewById(R.id.fl_account_delete).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCheckPasswordDialog();
            }
        });
        findViewById(R.id.fl_account_delete).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Used after a good password check to read the logged-in user's phone number from local
        // storage.
        databaseAccessor = new DatabaseAccessor();
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void release() {

    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new AccountInfoHandler(this));
    }

    private static class AccountInfoHandler extends SafeHandler<AccountInfoActivity> {

        AccountInfoHandler(AccountInfoActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(AccountInfoActivity activity, Message msg) {
            switch (msg.what) {
                // Closes the loading dialog before handling the password check reply.
                case 5202:
                    activity.hideLoading();
                    activity.handleResponse(msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public BasePresenter createPresenter() {
        presenter = new PasswordPresenter(this);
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

    @Override
    public void showLoading() {
        try {
            // Dismisses any progress dialog still showing before creating a new, non-cancelable
            // one.
            if (waitingDialog != null && !waitingDialog.isHidden()) {
                waitingDialog.dismissAllowingStateLoss();
            }
            waitingDialog = ProgressDialog.showDialog(getSupportFragmentManager(), getString(R.string.waiting_connecting), "showLoading");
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
    public void showCheckPasswordDialog() {
        dialog = new InputDialogBuilder()
                .setTitle(getString(R.string.password_verification))
                .setContentVisible(true)
                .setContent(getString(R.string.delete_account_identity_confim))
                .setHint(getString(R.string.delete_account_password))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .create();
        dialog.setListener(new EmptyInputDialogListener(){
            @Override
            public void onPrimaryButtonClicked(Button button, String text) {
                // Sends the current user id from UrlManager and the trimmed password; the result
                // comes back to AccountInfoHandler.
                presenter.checkPassword(UrlManager.getUserId(),text.trim());
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(),TAG);
    }

    private void handleResponse(Message msg) {
        // The phone number passed on comes from the stored login user, not from the value shown on
        // screen, so it keeps any dash prefix. If no login user is stored, nothing happens.
        if(msg.arg1 == HttpStatus.SUCCESS_OK.code()){//success
            UserProfile loginUser = databaseAccessor.getLoginUser();
            if(loginUser != null){
                hideInputMethod();
                Intent intent = new Intent(this, AccountDeleteActivity.class);
                intent.putExtra(AccountInfoActivity.ACCOUNT,loginUser.getCellPhone());
                startActivity(intent);
            }
        }else{
            if(msg.obj instanceof RestMessage){
                RestMessage message = (RestMessage) msg.obj;
                int errorCode = message.getErrorCode();
                // Each failure shows a toast and reopens the password dialog for another try,
                // except 4103, which shows a single-button alert and does not reopen the dialog.
                switch (errorCode){
                    case 2090://当前用户不存在
                        showErrorTips(getString(R.string.text_user_not_exist));
                        showPwdDialog();
                        break;
                    case 2012:
                        showErrorTips(getString(R.string.srt_password_invalid_account));
                        showPwdDialog();
                        break;
                    case 2013:
                        showErrorTips(getString(R.string.prompt_for_check_pwd_failed));
                        showPwdDialog();
                        break;
                    case 4103:
                        showLoginErrorDialog(getResources().getString(R.string.delete_account_4103));
                        break;
                    default:
                        showErrorTips(getString(R.string.http_connect_failure_exception));
                        showPwdDialog();
                        break;
                }
            }else{
                showErrorTips(getString(R.string.http_connect_failure_exception));
                showPwdDialog();
            }
        }
    }

    private void showPwdDialog() {
        // Shows the dialog again only when one was built and is not already on screen, so a second
        // copy is never added.
        if(dialog !=null && !dialog.isVisible()){
            dialog.show(getSupportFragmentManager(),TAG);
        }
    }

    private void showLoginErrorDialog(String string) {
        // The message text doubles as the fragment tag, so alerts with different text get
        // different tags.
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getResources()
                .getString(R.string.dialog_alert_title), string, getString(R.string.sure), null, string);
    }


    @Override protected int getLayoutResId() {
        return R.layout.activity_account_info;
    }
}
