/*
 * Shows a text box whose Send button is enabled only while the box holds text. A tap passes the
 * normalised text to the bound AIDL service's sendFeedback, then closes the screen with a success
 * toast. A long press instead builds a log form from the stored login response plus the typed text
 * and hands its JSON to an UploadLogUtil. That uploader is created only when the base activity
 * reports the view and service ready, so a long press before then uploads nothing. The status bar
 * is painted white on Lollipop and later.
 */
package com.valvirex.android.activity.business;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.net.bean.LogFormDataBean;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.json.JsonHelper;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import api.service.IServiceAidl;

public class FeedbackActivity extends BaseMobileActivity {

    private Button mSendFeedbackButton;
    private EditText FeedbackEditText;
    private TextWatcher textWatcher;
    /**
     * Null until onViewAndServiceReady runs, which is why the long-press handler checks it before
     * starting an upload.
     */
    private UploadLogUtil uploadLogUtil;

    /**
     * setStatusBarColor needs API 21. From API 23 the light-status-bar flag also darkens the
     * status bar icons so they stay visible on the white bar.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.WHITE));// corresponding to M
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Translucent status has to be cleared and system-bar background drawing enabled, or
            // the colour set below is not drawn under the status bar.
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));// corresponding to L
        }
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSendFeedbackButton = (Button) findViewById(R.id.send_feedback_bt);
        // The watcher is built before the EditText is looked up, but it is attached only after the
        // lookup, so its callback never sees a null field.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the same text, so any non-empty
                // content, even whitespace only, enables the button.
                if (FeedbackEditText.getText().length() > 0) {
                    mSendFeedbackButton.setEnabled(true);
                } else {
                    mSendFeedbackButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        FeedbackEditText = (EditText) findViewById(R.id.FeedbackEditText);
        FeedbackEditText.addTextChangedListener(textWatcher);

        mSendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        // The watcher fires only on edits, so this sets the button state for the field as it
        // stands at launch.
        mSendFeedbackButton.setEnabled(false);
        mSendFeedbackButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Every profile and device value dereferenced below is null-checked first. If any
                // one is missing, the press does nothing.
                LoginResponse loginResponse = new DatabaseAccessor().getLoginResponse();
                if (loginResponse != null && loginResponse.getUserProfile() != null && loginResponse.getUserDevice() != null && 
                        loginResponse.getUserProfile().getDisplayName() != null && loginResponse.getUserDevice().getDisplayName() != null) {
                    // Display names lose their spaces, e.g. "Front Desk" becomes "FrontDesk".
                    // Numeric ids become strings through + "". The cell phone fills two argument
                    // slots, and the last argument is the current time in epoch milliseconds.
                    LogFormDataBean logFormDataBean = new LogFormDataBean(FeedbackEditText.getText().toString(), loginResponse.getUserDevice().getDeviceSN(), loginResponse.getUserProfile().getId() + "", loginResponse.getUserDevice().getId() + "",
                            loginResponse.getUserProfile().getDisplayName().replace(" ", ""), loginResponse.getUserDevice().getDisplayName().replace(" ", ""), "userSubmit", 
                            loginResponse.getUserProfile().getCellPhone(), loginResponse.getUserProfile().getCellPhone(), VersionUtil.getVersionName(FeedbackActivity.this), Build.VERSION.SDK_INT + "",
                            System.currentTimeMillis());

                    // Skipped until onViewAndServiceReady has built the uploader, so an early long
                    // press is dropped silently.
                    if ( uploadLogUtil != null) {
                        uploadLogUtil.startZipUploadLogs(JsonHelper.toJson(logFormDataBean));
                    }
                }
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setTitle(R.string.feedback);
    }

    /**
     * 发送意见反馈
     */
    private void sendFeedback() {
        try {
            // Trims the text, then turns each run of whitespace into one underscore, e.g. " bad
            // audio\n" becomes "bad_audio". A RemoteException is printed, and the screen then stays
            // open without the toast.
            getAIDLService().sendFeedback(FeedbackEditText.getText().toString().trim().replaceAll("\\s+|\t|\r|\n", "_"));
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        ToastHelper.showToast(this, R.string.feedback_success);
        FeedbackActivity.this.finish();
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl aidlService) {
        super.onViewAndServiceReady(aidlService);
        uploadLogUtil = new UploadLogUtil(this, null, UrlManager.getInstance().getStandardLogUrl(), UploadLogUtil.UploadType.UploadTypeLog);
    }

    @Override
    protected void onDestroy() {
        // Only delegates; this screen holds nothing of its own to release.
        super.onDestroy();
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
    }
}
