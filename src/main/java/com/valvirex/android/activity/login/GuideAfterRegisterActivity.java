/*
 * Shows the first screen after registration and sends the new user onward. onCreate picks the
 * national-meeting panel or the experience panel from the stored NationalResponse and wires every
 * button: the join buttons open InvitationActivity, scan asks for the camera and opens
 * QrCodeCaptureActivity, and the experience button places a guide call. Once the service is ready,
 * syncInviteFriends asks for pending friend invitations, and onMessage keeps the list that arrives
 * under 4072. Every skip path then runs proceedAfterInvites, which opens InviteMsgActivity with
 * those invitations, or goes to the main screen when there are none.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.activity.business.actions.QrCodeCaptureActivity;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.net.bean.NationalResponse;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.PermissionUtils;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class GuideAfterRegisterActivity extends BaseMobileActivity {

    /**
     * Value put under EXTRA_FROM_GUIDE in the intents this screen starts for joining and scanning,
     * marking them as started from the guide.
     */
    public static final String EXTRA_GUIDE = "flag_intent_guide";
    public static final String EXTRA_CMR_NUMBER = "m_cmr_number";
    public static final String EXTRA_FROM_GUIDE = "flag_intent_guide_from";
    private String cmrNumber;
    private TextView cmrNumberView;
    private TextView unusedTipView;
    private Button unusedActionButton;
    private RelativeLayout nationalLayout;
    private RelativeLayout ordinaryLayout;
    private RelativeLayout experienceLayout;
    private TextView nationSkipView;
    private TextView firstDescribeView;
    private TextView secondDescribeView;
    private TextView thirdDescribeView;
    private TextView fourthDescribeView;
    private TextView conferenceNumberView;
    private Button nationalMeetingButton;
    private Button experienceButton;
    private Button skipButton;
    private NationalResponse nationalResponse;
    private SingleButtonDialog singleButtonDialog;
    /**
     * Starts as an empty list rather than null, so proceedAfterInvites works even before the 4072
     * reply arrives; onMessage replaces the whole list instead of adding to it.
     */
    private List<FriendReqData> inviteRequests = new ArrayList<>();

    private static final String TAG = GuideAfterRegisterActivity.class.getSimpleName();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        // From M on, the status bar is white and the light-status-bar flag gives it dark icons so
        // they stay visible. Below M, translucency is cleared and the window draws the bar
        // background, so that setStatusBarColor has any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        // The window is styled before super.onCreate and setContentView, so the first frame
        // already shows the white bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_after_register);

        nationalLayout = (RelativeLayout) findViewById(R.id.rela_ational);
        ordinaryLayout = (RelativeLayout) findViewById(R.id.rela_ordinary);
        experienceLayout = (RelativeLayout) findViewById(R.id.rela_experience);
        nationalMeetingButton = (Button) findViewById(R.id.bt_national_meeting);
        conferenceNumberView = (TextView) findViewById(R.id.tv_conference_number);
        experienceButton = (Button) findViewById(R.id.bt_experience);
        firstDescribeView = (TextView) findViewById(R.id.tv_first_describe);
        secondDescribeView = (TextView) findViewById(R.id.tv_second_describe);
        nationSkipView = (TextView) findViewById(R.id.tv_nation_skip);
        thirdDescribeView = (TextView) findViewById(R.id.tv_third_describe);
        fourthDescribeView = (TextView) findViewById(R.id.tv_four_describe);
        skipButton = (Button) findViewById(R.id.bt_skip);

        nationalResponse = UserConfigPreferences.getInstance().getNationalResponse();

        // The national panel appears only when the campaign is started and has a non-empty meeting
        // number. A null response, an inactive campaign or a blank number all fall back to the
        // experience panel. The ordinary panel is hidden in every case.
        if (nationalResponse != null) {
            if (nationalResponse.isActivityStart()
                    && !TextUtils.isEmpty(nationalResponse.getNumber())) {
                nationalLayout.setVisibility(View.VISIBLE);
                ordinaryLayout.setVisibility(View.GONE);
                experienceLayout.setVisibility(View.GONE);

                // The participant count is shown with a fixed unit character appended to it.
                thirdDescribeView.setText(nationalResponse.getCount() + "方");
                conferenceNumberView.setText(nationalResponse.getNumber());

            } else {
                nationalLayout.setVisibility(View.GONE);
                ordinaryLayout.setVisibility(View.GONE);
                experienceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            nationalLayout.setVisibility(View.GONE);
            ordinaryLayout.setVisibility(View.GONE);
            experienceLayout.setVisibility(View.VISIBLE);
        }

        cmrNumber = getIntent().getStringExtra(EXTRA_CMR_NUMBER);
        cmrNumberView = (TextView) findViewById(R.id.cmr_number);
        // The concatenation rebuilds the whole number: "12345" becomes "1" + "2345", which is
        // "12345". An empty extra shows an empty label.
        if (cmrNumber.length() > 0) {
            cmrNumberView.setText(cmrNumber.substring(0, 1) + cmrNumber.substring(1, cmrNumber.length()));
        } else {
            cmrNumberView.setText("");
        }

        // The guide is finished after InvitationActivity starts, so Back from there does not
        // return here.
        findViewById(R.id.iknow).setOnClickListener((View v) -> {
            AnalyticsReporter.onEvent(this, "cmr_first_introduction_join_meeting");
            Intent inviteIntent = new Intent(this,
                    InvitationActivity.class);
            inviteIntent.putExtra(EXTRA_FROM_GUIDE, EXTRA_GUIDE);
            inviteIntent.putExtra("page_source", "login");
            startActivity(inviteIntent);
            finish();
        });

        // Every skip control ends in proceedAfterInvites. They differ only in the analytics event
        // they log, and skipButton logs none.
        findViewById(R.id.tv_skip).setOnClickListener((View v) -> {
            AnalyticsReporter.onEvent(this, "cmr_first_introduction_skip");
            proceedAfterInvites();
        });

        nationSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.onEvent(GuideAfterRegisterActivity.this, "cmr_first_introduction_skip");
                proceedAfterInvites();
            }
        });

        findViewById(R.id.bt_nc20_scan).setOnClickListener((View v) -> {
            AnalyticsReporter.onEvent(this, "cmr_first_introduction_scan");
            // The Boolean emitted by the permission request decides the path. If access is granted
            // the scanner opens and the guide closes; if it is refused, a long toast explains the
            // camera and audio permissions.
            PermissionUtils.requestCameraPermission(this, false).subscribe((Boolean hasMicPermission) -> {
                try {
                    if (hasMicPermission) {
                        Intent scanIntent = new Intent(this, QrCodeCaptureActivity.class);
                        scanIntent.putExtra(EXTRA_FROM_GUIDE, EXTRA_GUIDE);
                        startActivity(scanIntent);
                        finish();
                    } else {
                        ToastHelper.showToast(this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                    ToastHelper.showToast(this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
                }
            });
        });

        // Does the same as the iknow button: it logs the same event, sends the same extras and
        // finishes.
        nationalMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.onEvent(GuideAfterRegisterActivity.this, "cmr_first_introduction_join_meeting");
                Intent inviteIntent = new Intent(GuideAfterRegisterActivity.this,
                        InvitationActivity.class);
                inviteIntent.putExtra(EXTRA_FROM_GUIDE, EXTRA_GUIDE);
                inviteIntent.putExtra("page_source", "login");
                startActivity(inviteIntent);
                finish();
            }
        });

        findViewById(R.id.tv_skip_main).setOnClickListener((View v) -> {
            AnalyticsReporter.onEvent(this, "experience_page_skip");
            proceedAfterInvites();
        });

        skipButton.setOnClickListener((View v) -> {
            proceedAfterInvites();
        });

        experienceButton.setOnClickListener((View v) -> {
            AnalyticsReporter.onEvent(this, "experience_page_use");
            // The guide-call flag is stored for the current user id before the call is placed
            // through MakeCallManager with the fixed number and flags given.
            UserConfigPreferences.getInstance().setGuideCall(UrlManager.getUserId(), true);
            MakeCallManager makeCallManager = new MakeCallManager(this);
            makeCallManager.callWithSettings("188188", false, false, true);
        });
    }
    /**
     * super is never called, so Back is consumed and the guide can only be left through one of its
     * buttons.
     */
    @Override
    public void onBackPressed() {
        // do nothing;
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 4072:
                Object obj = msg.obj;
                // Only a List payload is accepted. Its elements are cast unchecked to
                // FriendReqData, and any other payload leaves the previous list in place.
                if (obj instanceof List<?>) {
                    inviteRequests = (List<FriendReqData>) obj;
                }
                break;
            default:
        }
    }
    /**
     * Sends the user to invitation review when at least one invitation has arrived, and otherwise
     * to the main screen. A skip pressed before the 4072 reply arrives therefore always goes to
     * the main screen.
     */
    public void proceedAfterInvites() {
        int inviteCount = inviteRequests.size();
        List<FriendReqData> friendReqs = inviteRequests;
        L.i("onSyncInviteFriendResult:inviteCount=" + inviteCount + "  friendReqs:" + friendReqs);
        if (inviteCount > 0) {
            openInviteMessages(friendReqs);
        } else {
            goMainActivity();
        }
    }

    /** The invitations sent to the new user's phone are asked for as soon as the service is at hand (4072). */
    @Override
    protected void onViewAndServiceReady(api.service.IServiceAidl aidlService) {
        super.onViewAndServiceReady(aidlService);
        syncInviteFriends();
    }

    /**
     * A RemoteException is only printed. No 4072 follows, so inviteRequests stays empty and a skip
     * goes to the main screen.
     */
    public void syncInviteFriends() {
        try {
            getAIDLService().syncFriendInvitation();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each invitation into a parcelable UserProfile. The message id goes into extend, which
     * InviteMsgActivity later passes to deleteNotification for invitations the user leaves
     * unselected.
     */
    private void openInviteMessages(List<FriendReqData> friendReqDatas) {
        Intent intent = new Intent(this, InviteMsgActivity.class);
        ArrayList<UserProfile> list = new ArrayList<UserProfile>();
        for (FriendReqData req : friendReqDatas) {
            UserProfile user = new UserProfile();
            user.setId(req.getId());
            user.setCellPhone(req.getCellPhone());
            user.setDisplayName(req.getDisplayName());
            user.setProfilePicture(req.getProfilePicture());
            user.setExtend(req.getMsgId());
            list.add(user);
        }
        // The list travels under InviteMsgActivity's own key. The guide finishes after that screen
        // starts.
        intent.putParcelableArrayListExtra(InviteMsgActivity.EXTRA_INVITATION_LIST, list);
        startActivity(intent);
        finish();
    }
}
