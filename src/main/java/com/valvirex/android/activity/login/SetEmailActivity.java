/*
 * Lets the signed-in user enter an email address and ask the service to bind it to their account.
 * Views are built only after the base activity hands over the service in onViewAndServiceReady,
 * which reads the profile to choose the status text and button label. The Next button checks the
 * address, stores it in email and sends a bind request. The reply arrives in onMessage as message
 * 4090, which re-enables the button and, on code 200, records the new email through the service
 * and shows a confirmation dialog.
 */
package com.valvirex.android.activity.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.utils.ClipboardHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.util.validator.ServerAddressValidator;

import api.service.IServiceAidl;

public class SetEmailActivity extends BaseMobileActivity {

    public static final String VALIDATE_EMAIL_SUCCESS = "VALIDATE_ENVNT_MAIL_SUCCESS";

    private static final String logTag = SetEmailActivity.class.getSimpleName();

    private ImageView backButton;

    private TextView titleView;

    private EditText emailInput;

    private TextView emailStateView;

    private Button nextButton;

    /**
     * Service received in onViewAndServiceReady; it supplies the profile and records the bind
     * status, while the bind request itself goes through getAIDLService().
     */
    private IServiceAidl userInfoService;

    /**
     * Starts empty and is overwritten on every Next tap that passes the email check, so it holds
     * the last address submitted, not whatever is in the field now.
     */
    private String email = "";

    /**
     * Only one progress dialog is kept; popupDialog dismisses the previous one before replacing
     * this reference.
     */
    private ProgressDialog progressDialog;

    // 当前邮箱是否被设置过
    private boolean emailNotSet = true;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set startus bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up the white bar is paired with the light-status-bar flag so the
            // system draws dark icons that stay visible on it.
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Below API 23 the translucent flag is cleared and the bar-background flag added,
            // which setStatusBarColor needs before it takes effect.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        this.userInfoService = service;

        // The layout is set here rather than in onCreate, so no view exists until the service is
        // ready; every findViewById below depends on this call.
        setContentView(R.layout.jalrovik_activity_set_email);
        // title part
        backButton = (ImageView) this.findViewById(R.id.image_back_close);
        titleView = (TextView) this.findViewById(R.id.tv_centet_title);
        titleView.setText(getString(R.string.jalrovik_set_email_title));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailInput = (EditText) this.findViewById(R.id.email_address);
        emailStateView = (TextView) this.findViewById(R.id.email_validate_state);

        // confirm new email part
        nextButton = (Button)findViewById(R.id.set_email_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the raw field text; on failure only a toast is shown and the button stays
                // clickable.
                if(!ServerAddressValidator.isValidEmail(emailInput.getText().toString())) {
                    ToastHelper.showToast(SetEmailActivity.this,
                            R.string.jalrovik_set_email_error_email_address);
                    return;
                }
                try {
                    // Kept unclickable until the 4090 response re-enables it in onMessage, or the
                    // call fails below, so taps cannot send repeat requests.
                    nextButton.setClickable(false);
                    // Saved for updateBindEmailStatus once the bind succeeds.
                    email = emailInput.getText().toString();
                    // The request pairs the profile's cell phone with the entered address; a
                    // RemoteException from either the profile read or bindEmail lands in the catch
                    // below.
                    getAIDLService().bindEmail(new BindEmailParam(userInfoService.getMyProfile().getCellPhone(), emailInput.getText().toString()));
                } catch (RemoteException e) {
                    nextButton.setClickable(true);
                    ToastHelper.showToast(SetEmailActivity.this, "can not get user info");
                }
            }
        });

        // The profile sets the first state: no email shows the not-set text and swaps the button
        // label; a validated email is prefilled with the complete text; an unvalidated one is
        // prefilled with the not-validated text and the dialog-title label.
        try {
            UserProfile userProfile = userInfoService.getMyProfile();
            if(ClipboardHelper.isEmpty(userProfile.getEmail())) {
                // This is the only place the flag changes, so showEmailDialog later shows the
                // reset hint only when the profile already had an email.
                emailNotSet = false;
                emailStateView.setText(getResources().getString(R.string.jalrovik_set_email_state_not_set));
                nextButton.setText(getResources().getString(R.string.action_settings));
            } else if (userProfile.isValidate()) {
                emailInput.setText(userProfile.getEmail());
                emailStateView.setText(getResources().getString(R.string.jalrovik_set_email_state_complete));
            } else {
                emailInput.setText(userProfile.getEmail());
                nextButton.setText(getResources().getString(R.string.jalrovik_set_email_dialog_title));
                emailStateView.setText(getResources().getString(R.string.jalrovik_set_email_state_not_validate));
            }

        } catch (RemoteException e) {
            // If the profile can't be read, the views keep their layout defaults and the flag
            // stays true.
            e.printStackTrace();
        }
    }

    @Override
    public void popupDialog(int msg) {
        // Shows the string resource with an empty title.
        popupDialog("", getResources().getString(msg));
    }

    @Override
    public void popupDialog(CharSequence title, CharSequence message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Indeterminate and not cancelable, so the user cannot close it with Back or by tapping
        // outside; in this class it is only dismissed when the next popupDialog call replaces it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Builds a new centered dialog from its own layout on each call; the confirm button only
     * dismisses it and leaves the activity open.
     */
    private void showEmailDialog(boolean emailNotSet) {
        final Dialog emailDialog = new Dialog(SetEmailActivity.this, R.style.bind_email_dialog);
        View dialogView = getLayoutInflater().inflate(R.layout.set_email_dialog_layout, null);
        TextView emailText = (TextView) dialogView.findViewById(R.id.set_email_dialog_text);
        // 绑定了邮色需要改变提示文字
        if(emailNotSet) {
            emailText.setText(R.string.jalrovik_set_email_dialog_email_text_reset_hint);
        }
        emailDialog.setContentView(dialogView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = emailDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);
        dialogView.findViewById(R.id.bind_email_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
            }
        });
        emailDialog.show();
    }

    @Override
    protected void onMessage(Message msg) {
        // Only message 4090 is handled; the button is re-enabled for every result code, errors
        // included.
        if(4090 == msg.what ) {
            L.i(logTag, "on bind email response, code is " + msg.arg1);
            nextButton.setClickable(true);
            // A 500 is only logged; the user sees no message.
            if (msg.arg1 == 500) {
                L.e(logTag, "on bind email error");
            } else if (msg.arg1 == 200) {
                try {
                    // The saved address is passed with false; if this call fails the error is
                    // printed but the dialog is still shown.
                    userInfoService.updateBindEmailStatus(email, false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                showEmailDialog(emailNotSet);
            } else {
                // Any other code is expected to carry a RestMessage in obj; only error codes
                // 600001 and 8000017 show a toast, and other codes show nothing.
                RestMessage reponse = (RestMessage) msg.obj;
                if(reponse.getErrorCode() == 600001) {
                     ToastHelper.showToast(SetEmailActivity.this, R.string.jalrovik_set_email_reponse_email_exist);
                }
                if(reponse.getErrorCode() == 8000017) {
                    ToastHelper.showToast(SetEmailActivity.this, R.string.jalrovik_set_email_reponse_set_phone);
                }
            }
        }
    }
}
