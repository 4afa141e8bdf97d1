package com.valvirex.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.ImageView;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.intent.IntentActions;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;

/**
 * Base of the app's screens: binds NemoAppService (through BaseActivity), hands service messages to
 * {@link #onMessage(Message)} and calls {@link #onViewAndServiceReady(IServiceAidl)} once the binder
 * is connected.
 */
public class BaseMobileActivity extends BaseActivity {
    private static final String TAG = BaseMobileActivity.class.getSimpleName();

    private boolean serviceConnected = false;
    private boolean viewAndServiceReady = false;
    private ProgressDialog dialog;
    private com.jalrovik.common.widget.dialog.ProgressDialog waitingDialog;

    @Override
    protected void onServiceConnected(IServiceAidl aidlService) {
        super.onServiceConnected(aidlService);
        serviceConnected = true;
        checkViewAndServiceReady();
    }

    private void checkViewAndServiceReady() {
        // A screen may set its layout only once the service is there (SetEmailActivity), so the
        // binder alone makes it ready; the others set theirs in onCreate, before any connection.
        if (!viewAndServiceReady && serviceConnected && getAIDLService() != null) {
            viewAndServiceReady = true;
            onViewAndServiceReady(getAIDLService());
        }
    }

    protected void onViewAndServiceReady(IServiceAidl aidlService) {

    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg);
            }
        });
    }

    protected void onMessage(Message msg) {

    }

    /** The layout's title bar (image_back_close, tv_centet_title): this title, and the back control closes the screen. */
    protected void setTitleBar(int titleId) {
        ImageView imageBackClose = (ImageView) findViewById(R.id.image_back_close);
        TextView tvCenterTitle = (TextView) findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(titleId));
        imageBackClose.setOnClickListener(v -> finish());
    }

    public void showWaitingDialog(String msg, String tag) {
        try {
            if (waitingDialog != null && waitingDialog.isVisible()) {
                waitingDialog.dismissAllowingStateLoss();
            }
            waitingDialog = com.jalrovik.common.widget.dialog.ProgressDialog.showDialog(getSupportFragmentManager(), msg, tag + "_BMA");
        } catch (Exception e) {
            // IllegalStateException after onSaveInstanceState
            L.e(TAG, "showWaitingDialog has Error Msg : " + e.getMessage());
        }
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isAdded()) {
            try {
                waitingDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                L.e(TAG, "dismissWaitingDialog has Error Msg : " + e.getMessage());
            }
        }
    }

    public void popupDialog(int resId) {
        popupDialog("", getResources().getString(resId));
    }

    public void popupDialog(CharSequence title, CharSequence msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void goMainActivity() {
        goMainActivity(null);
    }

    /** data goes to the main screen as its "m_data" extra (MainActivity.dataExtraKey). */
    protected void goMainActivity(String data) {
        Intent intent = new Intent(IntentActions.Activity.MAIN_ACTIVITY);
        intent.putExtra("m_data", data);
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    protected void alertKickedOut(String prompt) {
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.dialog_alert_title), prompt,
                getString(R.string.sure), null, "alertKickedOut");
    }
}
