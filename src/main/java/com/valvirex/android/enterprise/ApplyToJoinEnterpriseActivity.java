/*
 * Lets the user enter a real name and ask the bound AIDL service to add them to the enterprise
 * whose id and name arrive as intent extras. While the request is outstanding a non-cancelable
 * wait dialog is shown, and the service reports back through the Messenger built in getMessenger,
 * whose ApplyHandler routes the result to onApplySuccess or onApplyFailed. A separate message
 * fills friendReqs. When the from flag is "flag_intent_guide", leaving the screen by toolbar, back
 * or success opens the invitation list if that list is non-empty and the main activity if it is
 * empty; with an empty or missing flag the screen just finishes.
 */
package com.valvirex.android.enterprise;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.login.InviteMsgActivity;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.NC20Response;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.CheckUtil;
import com.google.gson.Gson;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import api.service.IServiceAidl;

public class ApplyToJoinEnterpriseActivity extends BaseMobileActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in initViews; EXTRA_FROM only chooses how the screen exits, the other
     * two describe the target enterprise.
     */
    public static final String EXTRA_FROM = "flag_intent_from";
    public static final String EXTRA_ENTERPRISE_ID = "flag_intent_enterpriseId";
    public static final String EXTRA_ENTERPRISE_NAME = "flag_intent_enterpriseName";


    private static final String TAG = "ApplyToJoinEnterpriseActivity";
    private ButtonStyle applyButton;
    private String enterpriseId;
    private String enterpriseName;
    private TextView enterpriseNameView;
    private EditText nameInput;
    private String inputName;
    private Messenger messenger;
    private ProgressDialog waitDialog;

    /**
     * Starts empty so handleInviteResult can run before any sync message and fall through to
     * goMainActivity; onMessage replaces the whole list rather than merging into it.
     */
    private List<FriendReqData> friendReqs = new ArrayList<>();
    private String fromFlag;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar styling runs before super.onCreate. On M and later the bar is white with the
        // light-status flag so its icons draw dark; on Lollipop the translucent flag is cleared
        // and system bar backgrounds enabled, which setStatusBarColor needs to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.WHITE));
            View view = this.getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.WHITE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_to_join_enterprise);
        initViews();
    }


    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.dialog_apply_join);

        // Extras are used as received: the id goes unchecked to the service call and the name
        // straight into the title view.
        fromFlag = getIntent().getStringExtra(EXTRA_FROM);
        enterpriseId = getIntent().getStringExtra(EXTRA_ENTERPRISE_ID);
        enterpriseName = getIntent().getStringExtra(EXTRA_ENTERPRISE_NAME);
        applyButton = (ButtonStyle) findViewById(R.id.bt_apply_join);
        enterpriseNameView = (TextView) findViewById(R.id.tv_enterprise_name);
        nameInput = (EditText) findViewById(R.id.et_input_user_name);

        applyButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                // Same exit rule as onBackPressed: a non-empty flag other than "flag_intent_guide"
                // makes the navigation button do nothing.
                if (!StringUtils.isEmpty(fromFlag)) {
                    if (fromFlag.equals("flag_intent_guide")) {
                        handleInviteResult();
                    }
                } else {
                    finish();
                }
            }
        });

        enterpriseNameView.setText(enterpriseName);


        nameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setCursorVisible(true);
            }
        });
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl aidlService) {
        super.onViewAndServiceReady(aidlService);
    }

    @Override
    public Messenger getMessenger() {
        // Created lazily once, so every later call returns the same Messenger and the same
        // ApplyHandler.
        if (messenger == null) {
            messenger = new Messenger(new ApplyHandler(this));
        }
        return messenger;
    }


    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // pending friend invitations synced
        if (4072 == msg.what) {
            Object obj = msg.obj;
            // The list is replaced only when obj is a List; its element type is not checked,
            // because the cast to List<FriendReqData> is unchecked.
            if (obj instanceof List) {
                friendReqs = (List<FriendReqData>) obj;
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_apply_join) {
            // Trimmed first, so input that is only spaces counts as empty and shows the prompt;
            // for example "  ab  " is sent as "ab".
            inputName = nameInput.getText().toString().trim();
            if (StringUtils.isNotEmpty(inputName)) {
                applyToEnterprise(inputName);
            } else {
                ToastHelper.showToast(ApplyToJoinEnterpriseActivity.this,
                        R.string.string_input_realname, Toast.LENGTH_SHORT);
            }
        }
    }



    private void applyToEnterprise(String name) {

        // With no bound service nothing happens at all: no dialog, no toast.
        if (getAIDLService() != null) {
            try {
                showWaitDialog();
                // The outcome does not come back from this call; it arrives later as a message
                // handled by ApplyHandler, which is what closes the dialog on success or failure.
                getAIDLService().applyJoinEnterprise(enterpriseId, name, "APP_SEARCH");
            } catch (RemoteException e) {
                e.printStackTrace();
                // The add may still be pending, so run it before dismissing the dialog.
                getSupportFragmentManager().executePendingTransactions();
                waitDialog.dismissAllowingStateLoss();
                ToastHelper.showToast(ApplyToJoinEnterpriseActivity.this,
                        R.string.user_apply_fail_tip, Toast.LENGTH_SHORT);
            }
        }
    }

    private void showWaitDialog() {
        // The dialog is built once and reused for later attempts; it is made non-cancelable so the
        // user cannot dismiss it while waiting for the result.
        if (waitDialog == null){
            ProgressDialog.ProgressDialogBuilder builder = new ProgressDialog.ProgressDialogBuilder();
            waitDialog = builder.create();
            waitDialog.setCancelable(false);

        }

        // commitAllowingStateLoss lets the dialog be added even after the activity's state is
        // saved; the TAG is the one used to find it in the fragment manager.
        getSupportFragmentManager().beginTransaction().add(waitDialog, TAG).commitAllowingStateLoss();
        L.i(TAG, "show wait dialog");
    }

    public void dismissWaitDialog(){
        L.i(TAG, "dismiss wait dialog");
        // Dismisses only a dialog that is currently visible, so calling this with no request
        // pending has no effect.
        if(waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismissAllowingStateLoss();
        }
    }


    /**
     * Decides where the guided flow goes next, using whatever friendReqs holds at the moment of
     * the call.
     */
    public void handleInviteResult() {
        int inviteCount = friendReqs.size();
        L.i("onSyncInviteFriendResult:inviteCount=" + inviteCount + "  friendReqs:" + friendReqs);
        if (inviteCount > 0) {
            openInviteList(friendReqs);
        } else {
            goMainActivity();
        }
    }

    private void openInviteList(List<FriendReqData> friendReqDataList) {
        Intent intent = new Intent(this, InviteMsgActivity.class);
        ArrayList<UserProfile> userProfiles = new ArrayList<>();
        // Each pending request becomes a UserProfile carrying id, phone, display name and picture,
        // with the request's message id put in the extend field; the list travels under
        // "invitation_list" and this screen finishes so back does not return to it.
        for (FriendReqData data : friendReqDataList) {
            UserProfile profile = new UserProfile();
            profile.setId(data.getId());
            profile.setCellPhone(data.getCellPhone());
            profile.setDisplayName(data.getDisplayName());
            profile.setProfilePicture(data.getProfilePicture());
            profile.setExtend(data.getMsgId());
            userProfiles.add(profile);
        }
        intent.putParcelableArrayListExtra("invitation_list", userProfiles);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!StringUtils.isEmpty(fromFlag)) {
            if (fromFlag.equals("flag_intent_guide")) {
                handleInviteResult();
            }
        } else {
            finish();
        }
    }


    /**
     * A static nested class holds no implicit reference to the activity; the activity reaches
     * handleMessage as a parameter instead.
     */
    private static final class ApplyHandler extends SafeHandler<ApplyToJoinEnterpriseActivity> {

        private ApplyHandler(ApplyToJoinEnterpriseActivity view) {
            super(view);
        }

        @Override
        public void handleMessage(ApplyToJoinEnterpriseActivity activity, Message msg) {
            dispatchMessage(activity, msg);
        }

        public void dispatchMessage(ApplyToJoinEnterpriseActivity activity, Message msg) {
            // Messages that arrive while this activity is not in the foreground are dropped,
            // unless its wait dialog waits for its own request's result.
            if (!CheckUtil.isForeground(activity, activity.getLocalClassName())
                    && (activity.waitDialog == null || !activity.waitDialog.isAdded())) return;
            // 5050 goes to the success path and 5051 to the failure path with a Bundle in obj; any
            // other what value is ignored.
            if(msg.what == 5050) {
                activity.onApplySuccess();
            }else if(msg.what == 5051){
                activity.onApplyFailed((Bundle) msg.obj);
            }
        }
    }


    /**
     * The dialog closes first, then the same exit rule as back and navigation applies.
     */
    private void onApplySuccess() {
        dismissWaitDialog();
        // shown before leaving: ToastHelper shows nothing for a finishing activity
        ToastHelper.showToast(ApplyToJoinEnterpriseActivity.this,
                R.string.user_apply_success_tip, Toast.LENGTH_SHORT);
        if(!StringUtils.isEmpty(fromFlag)) {
            if (fromFlag.equals("flag_intent_guide")) {
                handleInviteResult();
            }
        } else {
            finish();
        }
    }

    private void onApplyFailed(Bundle data) {
        dismissWaitDialog();
        // The Bundle carries a flag "isJSON" and a payload string "data"; only a payload flagged
        // as JSON is parsed with Gson, and any other payload, or a parse that yields null, ends in
        // the generic failure toast.
        boolean isJSONData = data.getBoolean("isJSON");
        String resultInfo = data.getString("data");
        Integer errorCode = null;
        NC20Response nc20Response = null;
        if (isJSONData) {
            Gson gson = new Gson();
            nc20Response = gson.fromJson(resultInfo, NC20Response.class);
        }
        if (nc20Response != null) {
            errorCode = nc20Response.getErrorCode();
            // Codes 3064 and 3065 each have their own message; any other error code shows the
            // generic failure tip.
            if(errorCode == 3064){
                ToastHelper.showToast(ApplyToJoinEnterpriseActivity.this,
                        R.string.user_apply_has_exit_company_tip, Toast.LENGTH_SHORT);

            }else if(errorCode == 3065){
                ToastHelper.showToast(ApplyToJoinEnterpriseActivity.this,
                        R.string.user_no_apply_tip, Toast.LENGTH_SHORT);
            }else {
                ToastHelper.showToast(ApplyToJoinEnterpriseActivity.this,
                        R.string.user_apply_fail_tip, Toast.LENGTH_SHORT);
            }
        }else {
            ToastHelper.showToast(ApplyToJoinEnterpriseActivity.this,
                    R.string.user_apply_fail_tip, Toast.LENGTH_SHORT);
        }
    }
}
