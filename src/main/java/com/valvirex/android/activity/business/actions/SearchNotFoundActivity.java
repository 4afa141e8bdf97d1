/*
 * Shows the result screen for a phone number that search did not find. It takes the phone, an
 * optional contact name, a device and a flag from the intent, and offers a privacy switch plus
 * Weixin and SMS invite rows. Clicking an invite row records a pending invitation through
 * saveInviteFriend and then leaves for the share or SMS screen. When the activity comes back to
 * the foreground, onStart sees the pending flag and shows a confirm dialog. Confirming sends the
 * invitation through the AIDL service and goes to the main screen; cancelling drops the pending
 * state.
 */
package com.valvirex.android.activity.business.actions;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.ContactDetailDeviceAdapter;
import com.valvirex.android.model.ContactDetailDeviceModel;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.share.ShareUtils;
import com.valvirex.android.utils.SlipButton;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class SearchNotFoundActivity extends BaseMobileActivity {

    private TextView mNamePromptText;
    private TextView mPhonePromptText;
    private ContactDetailDeviceAdapter nemoListAdapter;
    private ListView mNemoList;
    private TextView mCircleNameText;
    private View mNemoListLayout;
    private TextView mPermissionPrompt;
    private SlipButton mInCircleSlip;

    private RelativeLayout weixinInviteLayout;
    private RelativeLayout SMSInviteLayout;

    /**
     * Intent extra keys read in onCreate; callers must use the same keys when starting this
     * activity.
     */
    public static final String M_PHONE = "m_phone";
    public static final String M_REQUEST_NEMO = "m_device";
    public static final String M_IN_DIFFENT_WORLD = "m_in_diffent_world";
    public static final String M_NAME = "m_name";
    private String phone;
    private String name;
    private String userName;
    private boolean isPhoneContact;
    private UserDevice device;
    /**
     * Set true by saveInviteFriend and cleared by either dialog button; onStart reads it to decide
     * whether the confirm dialog is shown.
     */
    private boolean hadSendInvitation = false;
    private String inviteContact;
    private long[] inviteCheckNemo;
    /**
     * Mirrors the slip button. saveInviteFriend reads it at invite-click time, so a later change
     * to the switch does not reach the rule that is sent.
     */
    private Boolean mPrivacy = false;
    /**
     * Holds only the device id added in onCreate, so getNemosId returns a one-element array.
     */
    private List<Long> mPrivacyNemoId = new ArrayList<>();
    private List<ContactDetailDeviceModel> nemoListData = new ArrayList<>();
    private NemoPrivacy mRules;
    private boolean mInDiffentWorld;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_not_found);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        phone = getIntent().getStringExtra(M_PHONE);
        name = getIntent().getStringExtra(M_NAME);
        // A contact name in the extras is what marks the number as a phone contact; a null name
        // selects the unknown or not-opened prompt below.
        isPhoneContact = name != null;
        device = getIntent().getParcelableExtra(M_REQUEST_NEMO);
        mInDiffentWorld = getIntent().getBooleanExtra(M_IN_DIFFENT_WORLD, false);
        // The intent must carry the device extra, since getId is called on it here.
        mPrivacyNemoId.add(device.getId());

        mNamePromptText = (TextView) findViewById(R.id.search_not_found_name);
        mPhonePromptText = (TextView) findViewById(R.id.search_not_found_phone);
        mNemoList = (ListView) findViewById(R.id.nemo_list);
        mPermissionPrompt = (TextView) findViewById(R.id.permission_prompt);
        mInCircleSlip = (SlipButton) findViewById(R.id.add_someone_in_circle);

        // The switch starts unchecked because mPrivacy starts false.
        mInCircleSlip.setChecked(mPrivacy);
        mInCircleSlip.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean CheckState) {
                mPrivacy = CheckState;
            }
        });

        weixinInviteLayout = (RelativeLayout) findViewById(R.id.weixin_invite);
        weixinInviteLayout.setVisibility(View.GONE);
        weixinInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String messageWithUrl;
                // The text depends on the flag from the intent. userName is filled only in
                // onViewAndServiceReady, so before then the format argument is null.
                if (mInDiffentWorld) {
                    messageWithUrl = getResources().getString(R.string.office_invit_body_not_regist, userName) + UrlManager.getInstance().getAppDownloadUrl();
                } else {
                    messageWithUrl = getResources().getString(R.string.office_invit_body_not_open_office, userName) + UrlManager.getInstance().getAppDownloadUrl();
                }

                // The invite is recorded before the share screen opens. That way onStart, on
                // return, finds hadSendInvitation set and asks for confirmation.
                if (phone != null) {
                    saveInviteFriend(phone, getNemosId());
                    ShareUtils.shareWebpageToWeixin(SearchNotFoundActivity.this, R.drawable.ic_weixin_share, false, UrlManager.getInstance().getAppDownloadUrl(), getString(R.string.app_name), messageWithUrl);
                }
            }
        });

        SMSInviteLayout = (RelativeLayout) findViewById(R.id.SMS_invite);
        SMSInviteLayout.setVisibility(View.GONE);
        SMSInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageWithUrl;
                if (mInDiffentWorld) {
                    messageWithUrl = getResources().getString(R.string.office_invit_body_not_regist, userName) + UrlManager.getInstance().getAppDownloadUrl();
                } else {
                    messageWithUrl = getResources().getString(R.string.office_invit_body_not_open_office, userName) + UrlManager.getInstance().getAppDownloadUrl();
                }


                // Same pending-invite step as the Weixin row, but hands the phone number and text
                // to the SMS sender.
                if (phone != null && messageWithUrl != null) {
                    saveInviteFriend(phone, getNemosId());
                    ShareUtils.sendSms(SearchNotFoundActivity.this, phone, messageWithUrl);
                }
            }
        });

        nemoListAdapter = new ContactDetailDeviceAdapter(this, nemoListData);
        mNemoList.setAdapter(nemoListAdapter);

        // With a contact name the prompt names the contact. Otherwise the flag chooses between the
        // not-opened text and the unknown text.
        if (isPhoneContact) {
            mNamePromptText.setText(isPhoneContact ? getResources().getString(R.string.search_not_found_name_contact, name) : getResources().getString(R.string.search_not_found_name_unknown));
        } else {
            mNamePromptText.setText(mInDiffentWorld ? R.string.search_user_not_open_office_account : R.string.search_not_found_name_unknown);
        }

        mPhonePromptText.setText(getResources().getString(R.string.search_not_found_phone, phone));

        mCircleNameText = (TextView) findViewById(R.id.circle_name);
        if (device != null) {
            mCircleNameText.setText(getResources().getString(R.string.prompt_permission_circle_name, device.getDisplayName()));
        }


    }

    /**
     * Only reads the logged-in user's display name for the invite text; a RemoteException or a
     * null response leaves userName unset.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        if (service == null) {
            return;
        }

        LoginResponse lastLoginResponse = null;
        try {
            lastLoginResponse = getAIDLService().getLoginResponse();
        } catch (RemoteException e) {
            L.d("getLastLoginResponse exception" + e);
        }

        if (lastLoginResponse != null) {
            userName = lastLoginResponse.getUserProfile().getDisplayName();
        }
    }

    /**
     * Confirm calls inviteFriend before clearing hadSendInvitation, because inviteFriend only
     * sends while that flag is still true. Both buttons clear the pending contact.
     */
    private void showInvitationAlert() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                inviteFriend();
                hadSendInvitation = false;
                inviteContact = "";
                goMainActivity();
            }
        }, new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                hadSendInvitation = false;
                inviteContact = "";
            }
        }, getString(R.string.prompt_invite_friend_title), getString(R.string.prompt_invite_friend, phone), R.string.sure, R.string.cancel);
    }

    /**
     * Runs when returning from the share or SMS screen, which is what turns a recorded invite into
     * the confirm dialog.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (hadSendInvitation) {
            showInvitationAlert();
        }

    }

    /**
     * Unboxes the id list into a primitive array; for the single device id 42 this gives {42}.
     */
    public long[] getNemosId() {
        long[] nemos = new long[mPrivacyNemoId.size()];
        for (int i = 0; i < mPrivacyNemoId.size(); i++) {
            nemos[i] = mPrivacyNemoId.get(i);
        }
        return nemos;
    }

    /**
     * Stores the contact and ids for inviteFriend and builds one PRIVACY rule with the current
     * switch value. The rule goes into a new NemoPrivacy under the device id, replacing any rules
     * from an earlier click.
     */
    private void saveInviteFriend(String inviteContact, long[] inviteCheckNemo) {
        this.inviteContact = inviteContact;
        this.inviteCheckNemo = inviteCheckNemo;
        hadSendInvitation = true;

        CommunityRules communityRules = new CommunityRules();
        communityRules.setAuthName("PRIVACY");
        communityRules.setAuthValue(mPrivacy);
        List<CommunityRules> communityRulesList = new ArrayList<>();
        communityRulesList.add(communityRules);

        mRules = new NemoPrivacy();
        mRules.put(device.getId(), communityRulesList);
    }

    /**
     * 邀请好友
     */
    private void inviteFriend() {
        // Sends nothing unless an invite was recorded; AIDL failures are only logged.
        if (hadSendInvitation && inviteContact != null) {
            try {
                getAIDLService().inviteFriend(inviteContact, inviteCheckNemo, mRules);
            } catch (RemoteException e) {
                L.d("inviteFriend exception" + e);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only a 4071 message with arg1 400 is handled, and only error code 3100 within it
        // produces a toast.
        if (4071 == msg.what && 400 == msg.arg1) {
            RestMessage editMessage = (RestMessage) msg.obj;
            int errorCode = editMessage.getErrorCode();
            if (3100 == errorCode) {
                ToastHelper.showToast(this, R.string.invite_frend_error_3100);
            }
        }
    }
}
