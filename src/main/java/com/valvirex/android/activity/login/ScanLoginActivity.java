/*
 * Confirms or cancels a login request for the token passed in the intent, through the bound
 * service. A progress dialog stays up until a reply reaches the activity's own Messenger: 5099
 * leads to onConfirmSuccess and 5100 to onConfirmFailure. The confirmed flag remembers which
 * button was tapped so the success toast matches. Success, failure and the close button all end in
 * goMainActivity.
 */
package com.valvirex.android.activity.login;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.utils.SafeHandler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.ErrorDataResponse;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.json.JsonHelper;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.toast.ToastHelper;

/**
 * 扫码登录页面
 */

public class ScanLoginActivity extends BaseMobileActivity implements View.OnClickListener{

    /**
     * Intent extra holding the token that confirmOrCancelLogin sends.
     */
    public static final String EXTRA_FLAG_INTENT_TOKEN = "flag_intent_token";

    private static final String TAG = "ScanLoginActivity";

    private RelativeLayout closeLayout;
    private Button loginButton;
    private TextView cancelLoginView;

    private ProgressDialog progressDialog;
    private Messenger messenger;
    private LoginResponse loginResponse;
    private String token;
    /**
     * Set before the request goes out, so the success toast can tell a confirmed login from a
     * cancelled one.
     */
    private boolean confirmed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);
        initViews();
    }

    private void initViews() {

        closeLayout = findViewById(R.id.rela_close);
        loginButton = findViewById(R.id.bt_login);
        cancelLoginView = findViewById(R.id.tv_cancel_login);

        closeLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        cancelLoginView.setOnClickListener(this);

        token = getIntent().getStringExtra(EXTRA_FLAG_INTENT_TOKEN);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        super.onViewAndServiceReady(service);
        try {
            // A RemoteException is only logged, and loginResponse stays null.
            loginResponse = service.getLoginResponse();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Created lazily and then reused, so every caller gets the same Messenger and handler.
        if (messenger == null) {
            messenger = new Messenger(new ScanLoginHandler(this));
        }
        return messenger;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                confirmed = true;
                showWaitDialog();
                // The login button passes true and the cancel link passes false as the first
                // argument of confirmOrCancelLogin.
                submitLoginConfirmation(true);
                break;
            case R.id.tv_cancel_login:
                confirmed = false;
                showWaitDialog();
                submitLoginConfirmation(false);
                break;
            case R.id.rela_close:
                // Closing sends nothing to the service.
                goMainActivity();
                break;
        }
    }

    private void submitLoginConfirmation(boolean isVoiceOnly) {
        if(getAIDLService() != null){
            try {
                getAIDLService().confirmOrCancelLogin(isVoiceOnly, token);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed call is handled like a failure reply: the dialog is dismissed, a toast
                // is shown and the main screen opens.
                onConfirmFailure(null, e);
            }
        } else {
            onConfirmFailure(null, null);
        }
    }

    private void onConfirmSuccess() {
        dismissWaitDialog();
        L.i(TAG, "confirmOrCancelLoginSuccess");
        if (confirmed) {
            ToastHelper.showToast(this, R.string.scan_qr_login_success, Toast.LENGTH_SHORT);
        } else {// 取消
            ToastHelper.showToast(this, R.string.string_login_cancel_tip, Toast.LENGTH_SHORT);
        }
        goMainActivity();
    }

    /**
     * A Bundle holds "isJSON" and "data". A JSON body is parsed into ErrorDataResponse, where
     * 30001 shows the expired-code toast and 30002 the already-used toast. Every other case,
     * including an unparsable body or a Throwable, shows conflict_login_title. All paths then open
     * the main screen.
     */
    private void onConfirmFailure(Bundle data, Throwable ex) {
        dismissWaitDialog();
        L.i(TAG, "confirmOrCancelLoginFail");
        if (data != null) {
            boolean isJSON = data.getBoolean("isJSON");
            String body = data.getString("data");
            L.i(TAG, "confirmOrCancelLoginFail: " + body);
            if (isJSON) {
                ErrorDataResponse errorDataResponse = JsonHelper.fromJson(body, ErrorDataResponse.class);
                if (errorDataResponse != null) {
                    switch (errorDataResponse.getErrorCode()) {
                        case 30001:
                            ToastHelper.showToast(this, R.string.string_qr_expired, Toast.LENGTH_SHORT);
                            break;
                        case 30002:
                            ToastHelper.showToast(this, R.string.string_qr_has_used, Toast.LENGTH_SHORT);
                            break;
                        default:
                            ToastHelper.showToast(this, R.string.conflict_login_title, Toast.LENGTH_SHORT);
                            break;
                    }
                } else {
                    ToastHelper.showToast(this, R.string.conflict_login_title, Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.showToast(this, R.string.conflict_login_title, Toast.LENGTH_SHORT);
            }
        } else {
            if (ex != null) {
                L.i(TAG, "confirmOrCancelLoginFail: " + ex.getMessage());
                ToastHelper.showToast(this, R.string.conflict_login_title, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(this, R.string.conflict_login_title, Toast.LENGTH_SHORT);
            }
        }

        goMainActivity();
    }

    /**
     * 显示loading dialog
     */
    private void showWaitDialog() {
        // Built once and reused. The isAdded check keeps repeated taps from adding it twice, and
        // commitAllowingStateLoss lets the add go through even after the state has been saved.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog.ProgressDialogBuilder().create();
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(progressDialog, TAG).commitAllowingStateLoss();
            L.i(TAG, "show wait dialog");
        }
    }

    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        // Dismisses only when visible; a dialog that was added but is not yet shown is left in
        // place.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Receives the service replies for the activity held by SafeHandler and routes them by what.
     */
    private static final class ScanLoginHandler extends SafeHandler<ScanLoginActivity> {

        private ScanLoginHandler(ScanLoginActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(ScanLoginActivity scanLoginActivity, Message msg) {
            // Replies are dropped while the activity is not in the foreground, unless its wait
            // dialog waits for its own confirmation's reply.
            if (!CheckUtil.isForeground(scanLoginActivity, scanLoginActivity.getLocalClassName())
                    && (scanLoginActivity.progressDialog == null || !scanLoginActivity.progressDialog.isAdded())) {
                return;
            }
            if (msg.what == 5099) {
                scanLoginActivity.onConfirmSuccess();
            } else if (msg.what == 5100) {
                // A 5100 reply whose obj is neither a Bundle nor a Throwable is ignored, and the
                // dialog stays up.
                if (msg.obj instanceof Bundle) {
                    scanLoginActivity.onConfirmFailure((Bundle) msg.obj, null);
                } else if (msg.obj instanceof Throwable) {
                    scanLoginActivity.onConfirmFailure(null, (Throwable) msg.obj);
                }
            }
        }
    }
}
