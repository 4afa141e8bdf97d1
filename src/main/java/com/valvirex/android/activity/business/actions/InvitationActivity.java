package com.valvirex.android.activity.business.actions;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.utils.ClipboardHelper;
import android.utils.SafeHandler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.model.MeetingRoomInfo;
import com.valvirex.android.net.bean.RandomConfResponse;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.share.ShareUtils;
import com.valvirex.android.utils.CalendarReminderUtils;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.view.dialog.ConferenceDialogFragment;
import com.valvirex.android.view.dialog.InviteShareBottomSheetDialog;
import com.valvirex.android.view.dialog.RandomConfPwdDialog;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IwwapiFactory;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.ycuwq.datepicker.duration.DurationDialogFragment;
import com.ycuwq.datepicker.meeting.ConferenceInfo;
import com.ycuwq.datepicker.week.DateWeekDialogFragment;

import api.service.IServiceAidl;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 邀请页
 */
public class InvitationActivity extends BaseMobileActivity implements View.OnClickListener,
        InviteShareBottomSheetDialog.onInviteEvent {

    private static final String TAG = "invitationActivity";

    private Switch switchCalender;
    private Switch switchRandom;
    private EditText edtMeetingSubject;
    private TextView txtMeetingTime;
    private TextView txtMeetingDuration;
    private TextView txtCalendar;
    private TextView tvTitleRight, tvMeetingNumber;
    private ImageView ivSubjectClear;
    private ImageView imageBackClose, imageArrowDouble;

    private RelativeLayout relaMeeting;

    /**
     * Created here in onCreate and, if still null, again in showDateTimePickerDialog; the same
     * fragment instance is shown each time under the tag TimeDialogFragment.
     */
    private DateWeekDialogFragment dateTimeDialog;
    /**
     * Channel picker built once by initShareInviteDialog. Its channel list is trimmed there by
     * entry source and UI configuration, and this activity receives the user's choice through
     * onInviteChose and onCancel.
     */
    private InviteShareBottomSheetDialog bottomSheetDialog;

    /**
     * Holds the chosen start time. The date picker sets it field by field, with its 1-based month
     * turned into Calendar's 0-based month. scheduledMeetingsApi and addCalendarEvent read it as
     * the meeting start.
     */
    private Calendar calendar;
    private LoginResponse loginResponse;
    /**
     * Set once addCalendarEvent has written an event, so later shares of the same slot add no
     * second event. It goes back to false only when a new future start time is picked.
     */
    private boolean hasSetCalendar;
    private String title,meetingDisplayName;
    /**
     * True while the meeting starts immediately. Start times are then taken from the clock, the
     * join prompt in onResume may appear, and no calendar event is written. Picking a future time
     * sets it false.
     */
    private boolean isNow = true;
    public static final String FLAG_INTENT_FROM = "flag_intent_from";
    public static final String FLAG_INTENT_NC20 = "flag_intent_nc20";
    private View meetingStatus, viewMeetingPwd, viewRandom;
    /**
     * Meeting length, one hour by default. Every end-time calculation adds durationHour *
     * 3,600,000 + durationMinute * 60,000 ms, so 1 h 30 min adds 5,400,000 ms.
     */
    private int durationHour = 1, durationMinute = 0;
    /**
     * Last date and time chosen in the picker. They are fed back into it so it reopens on the
     * previous choice, and they are all zero before the first pick. selectMonth keeps the picker's
     * 1-based month.
     */
    private int selectYear, selectMonth, selectDay, selectHour, selectMinute;
    private DurationDialogFragment durationDialog;
    /**
     * Epoch milliseconds of the meeting. Both pickers recompute them, and so does
     * scheduledMeetingsApi, which uses 0 as the start of an immediate meeting.
     */
    private long startTimeStamp, endTimeStamp;
    private ConferenceDialogFragment meetingDialog ;
    /**
     * Decides the share path. A personal room with a known link is shared at once, while an
     * enterprise room is scheduled first. It also decides whether the password row for the room is
     * shown.
     */
    private boolean isPersonMeeting;//个人会议室

    private CloudMeetingRoom cloudMeetingRoom;
    /**
     * Clock time in ms of the last channel pick, 0 when no share is pending. onResume compares it
     * with the current time to decide whether to offer joining.
     */
    private long shareTimeFlag;
    /**
     * Join link from the last successful share-link reply. Opening meeting settings clears it so
     * the next invite fetches a fresh one. While it is empty, onInviteChose fetches the link
     * instead of sharing.
     */
    private String shareUrl = "";
    /**
     * A value of 1 selects the "no password yet, set one now" prompt for a personal room. Any
     * other value selects the "already set, change it" prompt.
     */
    private int needConferencePwd;
    /**
     * Number used when the random switch is off: it is dialled, scheduled and shared. Room-list
     * replies, manual room picks and cloud-room updates overwrite it.
     */
    private String recommendNumber;//推荐会议号
    private String meetingRoomDes;//会议号加上场合描述
    /**
     * Busy flag of the recommended room: 1 paints the red dot and 0 the green one.
     */
    private int conferenceStatus;
    private String cmrId;
    /**
     * Number returned by scheduling while the random switch is on. It is set to null whenever the
     * switch turns on, so a number from an earlier random meeting is not dialled or shared.
     */
    private String randomConfNumber;//随机会议号
    private long userId;
    private String intentGuideFrom, intentNC20From;
    private ProgressDialog dialog;
    private String pageSource;
    private String showMeetingContent;
    private String startTime,endTime;
    /**
     * Rooms offered in the picker. The same list object is handed to ConferenceDialogFragment once
     * and is later cleared and refilled in place by getMeetingInfoSuccess and setPersonConference
     * rather than replaced.
     */
    private List<ConferenceInfo> mConferenceInfoList = new ArrayList<>();
    private String shareCode;
    /**
     * Prompt shown after a share. onResume checks isAdded on it so that a second prompt is not
     * stacked on top of one already showing.
     */
    private SingleButtonDialog joinMeetingDialog;
    private DialogFragment nc20MeetingDialog;
    private String loginUserDisplayName, cloudMeetingNum;
    private String randomConfPwd;//随机密码
    /**
     * Last share-link reply, null after a failed fetch. It supplies the phone numbers and the
     * password used in the email and calendar texts, and empty strings are used in their place
     * when it is null.
     */
    private CopyLinkContentModel contentModel;
    /**
     * Set by makeCall once a call is placed. The next onResume then turns the random switch off
     * and returns to the recommended room.
     */
    private boolean isEnterCall;
    private IWXAPI wxapi;
    private IWWAPI iwwapi;
    /**
     * isFromShreWx, isFromQYWx, isFromMail, isFromShareSMS, isFromShareDingDing and isFromCopyLink
     * mark which channel a pending share is for, and isClickBottom marks that the invite button
     * wants the sheet opened. setShareFromState writes all of them together, and shareMeeting
     * clears each one as its share runs. isShareUrlSuccess records whether the last link fetch
     * succeeded.
     */
    private boolean isShareUrlSuccess,isFromShreWx,isFromQYWx,isFromMail,isFromShareSMS,isFromShareDingDing,isFromCopyLink,isClickBottom;
    private boolean isClickMeetingSetting;//是否点击会议号设置
    private boolean isCurrentMeeting;
    /**
     * True once the single delayed retry of a failed link fetch has been issued. A second failure
     * while a share is pending then shows the error toast and sets it back to false.
     */
    private boolean isSecondShareUrl;
    private String enterpriseId;
    private LinearLayout layoutPwd;
    private TextView tvRandConfPwd, tvPwdTip, tvAlterPwd;
    private RandomConfPwdDialog mRandomConfPwdDialog;
    private LinearLayout layoutMeetingPwd;
    private TextView tvCenterTitle;
    private boolean isChooseMeeting;
    /**
     * Room the user picked by hand (with isChooseMeeting). It is kept across room-list refreshes
     * so that a picked room that is free stays selected, and a successful schedule clears it.
     */
    private ConferenceInfo selectConferenceInfo;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens over the subject field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // White bar with dark icons through SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which exists from
            // API 23.
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Below API 23 the translucent flag is cleared and bar-background drawing enabled,
            // which setStatusBarColor needs in order to take effect. The icons stay light.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_invitation);
        // Share-link replies are acted on only while this is true. onBackPressed and onDestroy
        // clear it, so replies arriving after the user leaves are ignored.
        this.isCurrentMeeting = true;
        pageSource = getIntent().getStringExtra("page_source");
        tvMeetingNumber = findViewById(R.id.cmr_number);
        relaMeeting = findViewById(R.id.rela_meeting_id);
        switchRandom = findViewById(R.id.switch_random);
        viewMeetingPwd = findViewById(R.id.view_enter_meeting_pwd);
        viewRandom = findViewById(R.id.view_random);
        layoutMeetingPwd = findViewById(R.id.layout_meeting_pwd);
        tvRandConfPwd = findViewById(R.id.tv_meeting_pwd);
        tvPwdTip = findViewById(R.id.tv_pwd_tip);
        layoutPwd = findViewById(R.id.layout_pwd);
        tvAlterPwd = findViewById(R.id.tv_alter_pwd);
        imageArrowDouble = findViewById(R.id.image_arrow);
        tvAlterPwd.setOnClickListener(this::onClick);

        cloudMeetingNum = UserConfigPreferences.getInstance().getTextByKey("cloudMeetingNumber");

        //  判断入口来源
        intentGuideFrom = getIntent().getStringExtra("flag_intent_guide_from");
        intentNC20From = getIntent().getStringExtra(FLAG_INTENT_FROM);

        tvTitleRight = findViewById(R.id.tv_title_right);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(getString(R.string.seeting_meeting));
        // This button joins directly through makeCall and does not show the share sheet.
        Button btnJoinMeeting = findViewById(R.id.reg_next_step_button);
        btnJoinMeeting.setText(R.string.join_meeting);
        btnJoinMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall();
            }
        });

        findViewById(R.id.tv_title_right).setOnClickListener(this);
        findViewById(R.id.layoutTime).setOnClickListener(this);
        findViewById(R.id.layoutDuration).setOnClickListener(this);
        findViewById(R.id.rela_meeting_id).setOnClickListener(this);
        findViewById(R.id.layout_meeting_pwd).setOnClickListener(this);
        edtMeetingSubject = findViewById(R.id.edtMeetingSubject);
        edtMeetingSubject.setOnClickListener(this);
        txtMeetingTime = findViewById(R.id.txtMeetingTime);
        txtMeetingDuration = findViewById(R.id.txtMeetingDuration);
        txtCalendar = findViewById(R.id.txtCalendar);
        switchCalender = findViewById(R.id.switchCalendar);
        ivSubjectClear = findViewById(R.id.iv_subject_clear);
        ivSubjectClear.setOnClickListener(this);
        meetingStatus = findViewById(R.id.meeting_red_point_tip);
        imageBackClose = findViewById(R.id.image_back_close);
        tvCenterTitle = findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.sponsor_meeting));
        imageBackClose.setOnClickListener(v -> finish());
        calendar = Calendar.getInstance();
        // Permission is asked for up front because every share can end by writing a calendar
        // event. Any channel picked without both permissions re-requests them instead of sharing.
        if (noCalendarPermission()) {
            requestCalendarPermission();
        }
        // Must run after intentGuideFrom has been read, because the guide entry decides which
        // channels and whether the time row stay available.
        initShareInviteDialog();
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwwapi = IwwapiFactory.getInstance().getIwwapi();

        String language = Locale.getDefault().getLanguage();

        // For English the meeting-number label gets an 8 dp right margin, the same margin
        // setPersonConference applies.
        if (!TextUtils.isEmpty(language) && language.equals("en")) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvMeetingNumber.getLayoutParams();
            layoutParams.rightMargin = DensityUtil.dpToPx(8.0F);
            tvMeetingNumber.setLayoutParams(layoutParams);
        }
        // Start-up visibility follows the switch's initial state. Random mode hides the room row
        // and shows the random password row, and the other mode does the reverse.
        relaMeeting.setVisibility(switchRandom.isChecked() ? View.GONE : View.VISIBLE);
        layoutMeetingPwd.setVisibility(switchRandom.isChecked() ? View.VISIBLE : View.GONE);
        viewMeetingPwd.setVisibility(View.GONE);
        switchRandom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                relaMeeting.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                layoutMeetingPwd.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Turning random mode off goes back to the recommended room, so its link is
                // fetched for the current end time.
                if (!isChecked) {
                    getCopyLinkContentApi(recommendNumber, getEndTime());
                }
                if (isChecked) {
                    // nextInt(900000) returns 0 to 899,999, so the password always has six digits,
                    // from 100000 to 999999. For example, 42 gives "100042".
                    randomConfPwd = String.valueOf(100000 + new SecureRandom().nextInt(900000));//六位随机密码
                    // Any earlier random number is dropped. A new one only comes from the next
                    // successful scheduling, and until then makeCall refuses to dial.
                    randomConfNumber = null;
                    tvRandConfPwd.setText(randomConfPwd);
                    layoutPwd.setVisibility(View.GONE);
                } else {
                    // Leaving random mode restores the personal room's password prompt, worded by
                    // needConferencePwd as in setRecommendConference.
                    if (isPersonMeeting) {
                        layoutPwd.setVisibility(View.VISIBLE);
                        tvAlterPwd.setVisibility(View.VISIBLE);
                        imageArrowDouble.setVisibility(View.VISIBLE);
                        if (needConferencePwd == 1) {
                            tvPwdTip.setText(getString(R.string.string_not_pwd_tip));
                            tvAlterPwd.setText(getString(R.string.string_setting_now));
                        } else {
                            tvPwdTip.setText(getString(R.string.string_has_setting_tip));
                            tvAlterPwd.setText(getString(R.string.string_alter_now));
                        }
                    } else {
                        layoutPwd.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Created eagerly so that hideDateTimePickerDialog and the lazy check in
        // showDateTimePickerDialog find an instance.
        dateTimeDialog = new DateWeekDialogFragment();
    }

    /**
     * Builds the channel sheet and removes channels from it. The guide entry also locks the time
     * row and drops the link, SMS, enterprise WeChat and DingTalk channels. UI configuration can
     * then hide any of five channels on its own, whatever the entry source.
     */
    private void initShareInviteDialog() {
        bottomSheetDialog = new InviteShareBottomSheetDialog(this, R.style.BottomSheetTransparentDialog);
        bottomSheetDialog.setOnInviteEvent(this);
        // Only the exact value flag_intent_guide locks things. Any other non-empty source leaves
        // the time row as the layout defines it.
        if (!TextUtils.isEmpty(intentGuideFrom)) {
            if (intentGuideFrom.equals("flag_intent_guide")) {
                findViewById(R.id.iv_meeting_time_next).setVisibility(View.GONE);
                findViewById(R.id.layoutTime).setClickable(false);
                bottomSheetDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.LINK);
                bottomSheetDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.SMS);
                bottomSheetDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.QYWX);
                bottomSheetDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.DD);
            }
        } else {
            findViewById(R.id.layoutTime).setClickable(true);
            findViewById(R.id.iv_meeting_time_next).setVisibility(View.VISIBLE);

        }
        UiConfigPreferences preferences = UiConfigPreferences.getInstance();
        if (preferences.isQywxInviteTypeHidden()) {
            bottomSheetDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.QYWX);
        }
        if (preferences.isDingTalkInviteTypeHidden()) {
            bottomSheetDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.DD);
        }
        if (preferences.isEmailInviteTypeHidden()) {
            bottomSheetDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.EMAIL);
        }
        if (preferences.isSmsInviteTypeHidden()) {
            bottomSheetDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.SMS);
        }
        if (preferences.isWxInviteTypeHidden()) {
            bottomSheetDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.WX);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isCurrentMeeting = true;
        // 3 * 60 * 1000 = 180,000 ms. If a share was picked at time t for an immediate meeting,
        // returning at t + 100 s shows the prompt and returning at t + 200 s does not. The flag is
        // not cleared by the window passing, only by the prompt's buttons or by a permission
        // request.
        if (shareTimeFlag != 0 && System.currentTimeMillis() - shareTimeFlag < 3 * 60 * 1000 && isNow) {
            //分享后三分钟内回到本页时提示入会
            if (joinMeetingDialog != null && joinMeetingDialog.isAdded()) {
                // A prompt is already attached, so no second one is added.
                return;
            }
            // A busy enterprise room picked by hand gets no join prompt.
            if (selectConferenceInfo != null && selectConferenceInfo.getIsBusy() == 1 && !isPersonMeeting) {
                return;
            }
            this.showAddMeetingDialog();
        }
        // Back from the settings web page, where the room may have changed. The link for whichever
        // number is active is fetched again, and that requires the number to be known.
        if (isClickMeetingSetting) {
            isClickMeetingSetting = false;
            //随机号页面，进入设置页
            if (switchRandom.isChecked()) {
                if (!TextUtils.isEmpty(randomConfNumber)) {
                    L.i(TAG, "isClickMeetingSetting: "+isClickMeetingSetting+",randomConfNumber: "+randomConfNumber);
                    getCopyLinkContentApi(randomConfNumber,getEndTime());
                }
            } else {
                //会议号页面，进入设置页
                if (!TextUtils.isEmpty(recommendNumber)) {
                    L.i(TAG, "isClickMeetingSetting: "+isClickMeetingSetting+",recommendNumber: "+recommendNumber);
                    getCopyLinkContentApi(recommendNumber,getEndTime());
                }
            }
        }

        DialogUtil.showFitstMuteSetDialog(this, MobileApplication.getAppContext());
        //入会返回后关闭随机会议号
        if (isEnterCall) {
            // Returning from a call ends random mode, so the next invite uses a room rather than a
            // number already used.
            isEnterCall = false;
            if (switchRandom.isChecked()) {
                switchRandom.setChecked(false);
                // setChecked(false) runs the switch listener, which resets the rows and fetches
                // the link. The lines below do the same directly.
                relaMeeting.setVisibility(switchRandom.isChecked() ? View.GONE : View.VISIBLE);
                layoutMeetingPwd.setVisibility(switchRandom.isChecked() ? View.VISIBLE : View.GONE);
                getCopyLinkContentApi(recommendNumber,getEndTime());
            }
        }
        // Once a future meeting has been shared, each return to the page turns random mode off.
        // shareTimeFlag stays set, so this repeats on every resume until something clears it.
        if (shareTimeFlag != 0 && !isNow) {
            if (switchRandom.isChecked()) {
                switchRandom.setChecked(false);
                relaMeeting.setVisibility(switchRandom.isChecked() ? View.GONE : View.VISIBLE);
                layoutMeetingPwd.setVisibility(switchRandom.isChecked() ? View.VISIBLE : View.GONE);
                getCopyLinkContentApi(recommendNumber,getEndTime());
            }
        }
        // A personal room's list is refreshed on each resume without a time window, so the busy
        // dots reflect the rooms' current state.
        if (isPersonMeeting) {
            enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
            //多场合接口
            getEnterpriseMeetingRoomInfo(enterpriseId, true, 1, 20, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both buttons set shareTimeFlag to 0 so the prompt is not offered again for the same share,
     * remove the dialog and turn random mode off. Only the join button dials, and it does so
     * before the switch is reset, so makeCall still picks randomConfNumber for a random meeting.
     */
    public void showAddMeetingDialog() {
        joinMeetingDialog = new SingleButtonDialog.Builder().setTitle(getString(R.string.meeting_invitation_send))
                .setContentVisible(false).setCloseVisible(true).setCanceledOnTouchOutside(false)
                .setButtonText(getString(R.string.meeting_attend_immediately)).build();
        // Not cancelable, so the prompt goes away only through its two buttons and always runs
        // their state resets.
        joinMeetingDialog.setCancelable(false);
        joinMeetingDialog.setListener(new SingleButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClicked(Button button) {
                AnalyticsReporter.onEvent(InvitationActivity.this, "initiate_page_join_dialog_join");
                shareTimeFlag = 0;
                // Dials before the switch is turned off, because makeCall reads the switch to
                // choose the number.
                makeCall();
                getSupportFragmentManager().beginTransaction().remove(joinMeetingDialog).commit();
                if (switchRandom.isChecked()) {
                    switchRandom.setChecked(false);
                    relaMeeting.setVisibility(switchRandom.isChecked() ? View.GONE : View.VISIBLE);
                    layoutMeetingPwd.setVisibility(switchRandom.isChecked() ? View.VISIBLE : View.GONE);
                    getCopyLinkContentApi(recommendNumber,getEndTime());
                }
            }

            @Override
            public void onCloseClicked(ImageView view) {
                AnalyticsReporter.onEvent(InvitationActivity.this, "initiate_page_join_dialog_cancel");
                shareTimeFlag = 0;
                getSupportFragmentManager().beginTransaction().remove(joinMeetingDialog).commit();
                if (switchRandom.isChecked()) {
                    switchRandom.setChecked(false);
                    relaMeeting.setVisibility(switchRandom.isChecked() ? View.GONE : View.VISIBLE);
                    layoutMeetingPwd.setVisibility(switchRandom.isChecked() ? View.VISIBLE : View.GONE);
                    getCopyLinkContentApi(recommendNumber,getEndTime());
                }
            }
        });
        // Added as a fragment under a fixed tag. onResume checks isAdded on this instance.
        getSupportFragmentManager().beginTransaction().add(joinMeetingDialog, "invitation_join_dialog").commit();
    }

    private void hideShareSheet() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * True when either the read or the write calendar permission is missing.
     */
    private boolean noCalendarPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Read permission is asked for first. Write permission is asked from read's grant callback, or
     * directly when read is already granted, so at most one system prompt is open at a time.
     */
    private void requestCalendarPermission() {
        // Nothing is shared until the channel is picked again, so no share stays pending.
        shareTimeFlag = 0;
        setShareFromState(false, false, false, false, false, false, false);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestReadCalendarPermission();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestWriteCalendarPermission();
        }
    }

    /**
     * A refusal only shows a toast. The user must pick a channel again, and that starts the
     * request over.
     */
    private void requestReadCalendarPermission() {
        PermissionUtils.requestCalendarPermission(this, Manifest.permission.READ_CALENDAR, new PermissionUtils.PermissionRequestCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    ToastHelper.showToast(InvitationActivity.this, R.string.need_callendar_permission);
                } else {
                    requestWriteCalendarPermission();
                }
            }
        });
    }

    private void requestWriteCalendarPermission() {
        PermissionUtils.requestCalendarPermission(this, Manifest.permission.WRITE_CALENDAR, new PermissionUtils.PermissionRequestCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    ToastHelper.showToast(InvitationActivity.this, R.string.need_callendar_permission);
                }
            }
        });
    }

    /**
     * Each channel runs the same steps: record the channel, stamp shareTimeFlag, close the sheet,
     * count the event and check calendar permission. With permission, a random meeting is always
     * scheduled first, because its number comes from that reply. Without a link, the link is
     * fetched and handleCopyLinkContent carries on. A personal room with a link is shared at once,
     * and an enterprise room is scheduled and then shared from scheduledMeetingsSuccess.
     */
    @Override
    public void onInviteChose(InviteShareBottomSheetDialog.InviteType inviteType) {
        switch (inviteType) {
            case SMS:
                setShareFromState(false, false, true, false, false, false, false);
                shareTimeFlag = System.currentTimeMillis();
                hideShareSheet();
                AnalyticsReporter.onEvent(this, "initiate_page_share_sms");
                // The permission request clears the channel flags and shareTimeFlag, so this pick
                // is dropped and must be made again after granting.
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else {
                    L.i(TAG, "before share sms shareUrl--" + shareUrl+",recommendNumber: "+recommendNumber+",isPersonMeeting: "+isPersonMeeting);
                    if (switchRandom.isChecked()) {
                        scheduledMeetingsApi();
                    } else if (TextUtils.isEmpty(shareUrl)) {
                        getCopyLinkContentApi(recommendNumber,getEndTime());
                    }else if (isPersonMeeting) {
                        //个人会议号
                        isFromShareSMS = false;
                        // The flag is cleared before sharing directly so that a later link reply,
                        // which calls shareMeeting for personal rooms, does not share a second
                        // time.
                        shareToSms();
                    }else {
                        scheduledMeetingsApi();
                    }
                }
                break;
            case LINK:
                setShareFromState(false, false, false, false, true, false, false);
                shareTimeFlag = System.currentTimeMillis();
                hideShareSheet();
                AnalyticsReporter.onEvent(this, "initiate_page_share_copy");
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else {
                    L.i(TAG, "before share copyLink shareUrl--" + shareUrl+",recommendNumber: "+recommendNumber+",isPersonMeeting: "+isPersonMeeting);
                    if (switchRandom.isChecked()) {
                        scheduledMeetingsApi();
                    } else if (TextUtils.isEmpty(shareUrl)) {
                        getCopyLinkContentApi(recommendNumber,getEndTime());
                    }else if (isPersonMeeting) {
                        //个人会议号
                        isFromCopyLink = false;
                        shareToCopyLink();
                    }else {
                        scheduledMeetingsApi();
                    }
                }
                break;
            case EMAIL:
                setShareFromState(false, false, false, true, false, false, false);
                shareTimeFlag = System.currentTimeMillis();
                hideShareSheet();
                AnalyticsReporter.onEvent(this, "initiate_page_share_email");
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else {
                    L.i(TAG, "before share email shareUrl--" + shareUrl+",recommendNumber: "+recommendNumber+",isPersonMeeting: "+isPersonMeeting);
                    if (switchRandom.isChecked()) {
                        scheduledMeetingsApi();
                    } else if (TextUtils.isEmpty(shareUrl)) {
                        getCopyLinkContentApi(recommendNumber,getEndTime());
                    }else if (isPersonMeeting) {
                        //个人会议号
                        isFromMail = false;
                        shareToEmail();
                    }else {
                        scheduledMeetingsApi();
                    }
                }
                break;
            case QYWX:
                setShareFromState(false, true, false, false, false, false, false);
                hideShareSheet();
                shareTimeFlag = System.currentTimeMillis();
                AnalyticsReporter.onEvent(this, "initiate_page_share_qywx");
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else {
                    L.i(TAG, "before share enterpriseWeixin shareUrl--" + shareUrl+",recommendNumber: "+recommendNumber+",isPersonMeeting: "+isPersonMeeting);
                    if (switchRandom.isChecked()) {
                        scheduledMeetingsApi();
                    } else if (TextUtils.isEmpty(shareUrl)) {
                        getCopyLinkContentApi(recommendNumber,getEndTime());
                    }else if (isPersonMeeting) {
                        //个人会议号
                        isFromQYWx = false;
                        shareToQyweixin();
                    }else {
                        scheduledMeetingsApi();
                    }
                }
                break;
            case WX:
                setShareFromState(true, false, false, false, false, false, false);
                hideShareSheet();
                shareTimeFlag = System.currentTimeMillis();
                // WeChat is the only channel whose event carries a value, the page_source extra,
                // and getStringExtra gives null when the intent lacks it.
                AnalyticsReporter.onEventWithValue(this, "initiate_page_share_wx", "source", pageSource);
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else {
                    L.i(TAG, "before share weixin shareUrl--" + shareUrl+",recommendNumber: "+recommendNumber+",isPersonMeeting: "+isPersonMeeting);
                    if (switchRandom.isChecked()) {
                        scheduledMeetingsApi();
                    } else if (TextUtils.isEmpty(shareUrl)) {
                        getCopyLinkContentApi(recommendNumber,getEndTime());
                    }else if (isPersonMeeting) {
                        //个人会议号
                        isFromShreWx = false;
                        shareToWeixin();
                    }else {
                        scheduledMeetingsApi();
                    }
                }
                break;
            case DD:
                setShareFromState(false, false, false, false, false, true, false);
                hideShareSheet();
                shareTimeFlag = System.currentTimeMillis();
                AnalyticsReporter.onEvent(this, "initiate_page_share_dd");
                if (noCalendarPermission()) {
                    requestCalendarPermission();
                } else {
                    L.i(TAG, "before share dingding shareUrl--" + shareUrl+",recommendNumber: "+recommendNumber+",isPersonMeeting: "+isPersonMeeting);
                    if (switchRandom.isChecked()) {
                        scheduledMeetingsApi();
                    } else if (TextUtils.isEmpty(shareUrl)) {
                        getCopyLinkContentApi(recommendNumber,getEndTime());
                    }else if (isPersonMeeting) {
                        //个人会议号
                        isFromShareDingDing = false;
                        shareToDingding();
                    }else {
                        scheduledMeetingsApi();
                    }
                }
                break;
        }
    }

    @Override
    public void onCancel() {
        AnalyticsReporter.onEvent(this, "initiate_page_share_cancel");
    }

    /**
     * Handles the title button, the picker rows, the subject field and its clear icon. Most cases
     * also hide the subject cursor and clear icon so the field looks unfocused while another
     * control is in use.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        switch (view.getId()) {
            // Sets isClickBottom so that handleCopyLinkContent opens the sheet when the fetched
            // link arrives. In random mode the sheet opens at once, because the link is only
            // fetched after scheduling.
            case R.id.reg_next_step_button:
                setShareFromState(false, false, false, false, false, false, true);
                AnalyticsReporter.onEvent(this, "initiate_page_send_invite");
                L.i(TAG, "reg_next_step_button --isShareUrlSuccess: " +isShareUrlSuccess +" ,isPersonMeeting: "+isPersonMeeting+",recommendNumber: "+recommendNumber);
                if (switchRandom.isChecked()) {
                    bottomSheetDialog.show();
                } else {
                    if (isShareUrlSuccess) {
                        bottomSheetDialog.show();
                    } else {
                        getCopyLinkContentApi(recommendNumber,getEndTime());
                    }
                }
                edtMeetingSubject.setCursorVisible(false);
                ivSubjectClear.setVisibility(View.GONE);
                edtMeetingSubject.setHintTextColor(getResources().getColor(R.color.color_meeting_subject_text));
                break;
            case R.id.tv_title_right:
            // The title button and the change-password link both open the room settings page for
            // the cloud room id, or for "" when no cloud room is known. shareUrl is cleared so no
            // old link is shared, and isClickMeetingSetting makes onResume fetch it again.
            case R.id.tv_alter_pwd:
                isClickMeetingSetting = true;
                AnalyticsReporter.onEvent(this, "initiate_page_cmr_setting");//统计会议号设置
                String cmrId = cloudMeetingRoom == null ? "" : String.valueOf(cloudMeetingRoom.getId());
                H5PageManager.getInstance().gotoCloudMeeting(this, cmrId);
                edtMeetingSubject.setCursorVisible(false);
                ivSubjectClear.setVisibility(View.GONE);
                edtMeetingSubject.setHintTextColor(getResources().getColor(R.color.color_meeting_subject_text));
                shareUrl = "";
                isShareUrlSuccess = false;
                L.i(TAG, "onclick seeting_meeting: " +isShareUrlSuccess +",shareUrl: "+shareUrl+",isClickMeetingSetting: "+isClickMeetingSetting);
                break;
            // Only one picker is shown at a time: opening one dismisses the other two.
            case R.id.layoutTime:
                showDateTimePickerDialog();
                hideDurationPickerDialog();
                hideMeetingIdDialog();
                edtMeetingSubject.setCursorVisible(false);
                ivSubjectClear.setVisibility(View.GONE);
                break;
            case R.id.layoutDuration:
                showDurationPickerDialog();
                hideDateTimePickerDialog();
                hideMeetingIdDialog();
                edtMeetingSubject.setCursorVisible(false);
                ivSubjectClear.setVisibility(View.GONE);
                break;
            case R.id.layout_meeting_pwd:
                showMeetingPwdDialog();
                break;
            // With no rooms loaded, the list is first filled from the cloud room, fetched from the
            // service if needed, and then the picker opens. If that fetch throws or returns null,
            // the picker opens with an empty list.
            case R.id.rela_meeting_id:
                //会议号列表
                if (mConferenceInfoList != null && mConferenceInfoList.size()>0) {
                    showMeetingIdDialog();
                } else {
                    if (cloudMeetingRoom != null) {
                        setPersonConference();
                    }else if (getAIDLService() != null) {
                        try {
                            cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
                            setPersonConference();
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }

                    }
                    showMeetingIdDialog();
                }
                hideDurationPickerDialog();
                hideDateTimePickerDialog();
                edtMeetingSubject.setCursorVisible(false);
                ivSubjectClear.setVisibility(View.GONE);
                break;
            // Tapping the subject shows the cursor and clear icon and moves the caret to the
            // trimmed text's length.
            case R.id.edtMeetingSubject:
                edtMeetingSubject.setCursorVisible(true);
                ivSubjectClear.setVisibility(View.VISIBLE);
                String editText = edtMeetingSubject.getText().toString().trim();
                edtMeetingSubject.setSelection(editText.length());
                break;
            case R.id.iv_subject_clear:
                edtMeetingSubject.setText("");
                break;
        }
    }

    /**
     * The listener is attached again on every open. A pick converts the picker's month to
     * Calendar's 0-based month and treats a time equal to now, or in the past, as immediate. It
     * then recomputes start and end, clears any pending channel and reloads the room list for the
     * new window so the busy flags match it.
     */
    private void showDateTimePickerDialog() {
        if (dateTimeDialog == null) {
            dateTimeDialog = new DateWeekDialogFragment();
        }
        dateTimeDialog.setOnDateTimeChooseListener(new DateWeekDialogFragment.OnDateTimeChooseListener() {
            @Override
            public void onDateTimeChoose(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                L.i(TAG, "onDateTimeChoose, year : " + year + "， month : " + monthOfYear + ", day : " +
                        dayOfMonth + ", hour : " + hourOfDay + ", minute : " + minute);
                selectYear = year;
                selectMonth = monthOfYear;
                selectDay = dayOfMonth;
                selectHour = hourOfDay;
                selectMinute = minute;
                // The same pattern is parsed by timeToStamp and DateUtils.dateToStamp from the
                // label, so the label text and this format must stay in step.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear - 1);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Picking the current minute, or any past time, resets calendar to the clock and
                // marks the meeting immediate. Picking one hour ahead keeps it a future meeting.
                // The equality test compares month, day, hour and minute only.
                if ((Calendar.getInstance().get(Calendar.MONTH) == (monthOfYear - 1) && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == dayOfMonth && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == hourOfDay && Calendar.getInstance().get(Calendar.MINUTE) == minute) || calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    txtMeetingTime.setText(format.format(calendar.getTime()));
                    isNow = true;
                } else {
                    isNow = false;
                    // A new future slot needs an event of its own, so the calendar flag is reset.
                    hasSetCalendar = false;
                    txtMeetingTime.setText(format.format(calendar.getTime()));
                }
                if (isNow) {
                    startTimeStamp = System.currentTimeMillis();
                } else {
                    // Formatting and parsing at minute precision drops seconds and milliseconds,
                    // so a future start always falls on a whole minute.
                    startTimeStamp = timeToStamp(format.format(calendar.getTime()));
                }
                // A start of 10:00 with 1 h 30 min gives 10:00 + 3,600,000 + 1,800,000 ms = 11:30.
                // With 0 h 0 min no branch runs and endTimeStamp keeps its previous value.
                if (durationHour != 0 && durationMinute == 0) {
                    endTimeStamp = startTimeStamp + (durationHour * 60 * 60 * 1000);
                } else if (durationHour != 0 && durationMinute != 0) {
                    endTimeStamp = startTimeStamp + (durationHour * 60 * 60 * 1000) + (durationMinute * 60 * 1000);
                } else if (durationHour == 0 && durationMinute != 0) {
                    endTimeStamp = startTimeStamp + durationMinute * 60 * 1000;
                }
                startTime = String.valueOf(startTimeStamp);
                endTime = String.valueOf(endTimeStamp);
                // A new time makes any pending share out of date, so all channel flags are
                // cleared.
                setShareFromState(false, false, false, false, false, false, false);
                //多场合接口
                getEnterpriseMeetingRoomInfo(enterpriseId, true, 1, 20, startTime, endTime);
            }

            @Override
            public void onSelectTimeCancel() {

            }
        });
        // A leftover fragment under the same tag is removed first. showNow commits at once, so
        // setSelectedDateTime runs on a dialog that is already attached.
        if (!dateTimeDialog.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("TimeDialogFragment") != null) {
                transaction.remove(getSupportFragmentManager().findFragmentByTag("TimeDialogFragment")).commit();
            }
            dateTimeDialog.showNow(getSupportFragmentManager(), "TimeDialogFragment");
            dateTimeDialog.setSelectedDateTime(selectYear, selectMonth, selectDay, selectHour, selectMinute);
        }
    }

    private void hideDateTimePickerDialog() {
        if (dateTimeDialog != null && dateTimeDialog.isVisible()) {
            dateTimeDialog.dismissAllowingStateLoss();
        }

    }

    /**
     * Unlike the date picker, the listener is attached only when the fragment is created. The
     * label shows hours only, hours plus minutes, or minutes only. Start and end are then
     * recomputed, pending channels cleared and the room list reloaded for the new window.
     */
    private void showDurationPickerDialog() {
        if (durationDialog == null) {
            durationDialog = new DurationDialogFragment();
            durationDialog.setOnDurationChooseListener(new DurationDialogFragment.OnDurationChooseListener() {
                @Override
                public void onDurationChoose(int hour, int minute) {
                    L.i(TAG, "onTimeChoose, hour : " + hour + ", minute : " + minute);
                    durationHour = hour;
                    durationMinute = minute;
                    if (durationHour > 0) {
                        if (durationMinute > 0) {
                            txtMeetingDuration.setText(getString(R.string.my_meeting_duration_hour, String.valueOf(durationHour))+getString(R.string.my_meeting_duration_minute, String.valueOf(durationMinute)));

                        } else {
                            txtMeetingDuration.setText(getString(R.string.my_meeting_duration_hour, String.valueOf(durationHour)));
                        }
                    } else {
                        txtMeetingDuration.setText(getString(R.string.my_meeting_duration_minute, String.valueOf(durationMinute)));
                        // A choice of 0 h 0 min is also echoed in a toast. It is still stored, and
                        // it leaves the end time unchanged.
                        if (durationMinute == 0) {
                            ToastHelper.showToast(InvitationActivity.this, getString(R.string.my_meeting_duration) + " : " + getString(R.string.my_meeting_duration_minute, String.valueOf(durationMinute)));
                        }
                    }
                    if (isNow) {
                        startTimeStamp = System.currentTimeMillis();
                    } else {
                        // For a future meeting the start is parsed back from the time label, so
                        // the label must hold the yyyy-MM-dd HH:mm text the date picker wrote.
                        startTimeStamp = timeToStamp(txtMeetingTime.getText().toString().trim());
                    }
                    if (durationHour != 0 && durationMinute == 0) {
                        endTimeStamp = startTimeStamp + (durationHour * 60 * 60 * 1000);
                    } else if (durationHour != 0 && durationMinute != 0) {
                        endTimeStamp = startTimeStamp + (durationHour * 60 * 60 * 1000) + (durationMinute * 60 * 1000);
                    } else if (durationHour == 0 && durationMinute != 0) {
                        endTimeStamp = startTimeStamp + durationMinute * 60 * 1000;
                    }
                    startTime = String.valueOf(startTimeStamp);
                    endTime = String.valueOf(endTimeStamp);
                    setShareFromState(false, false, false, false, false, false, false);
                    //多场合接口
                    getEnterpriseMeetingRoomInfo(enterpriseId, true, 1, 20, startTime, endTime);

                }

                @Override
                public void onDurationCancel() {

                }
            });
        }
        // Same tag clean-up and synchronous show as the date picker, then the current duration is
        // selected in the wheel.
        if (!durationDialog.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("durationPicker") != null) {
                transaction.remove(getSupportFragmentManager().findFragmentByTag("durationPicker")).commit();
            }
            durationDialog.showNow(getSupportFragmentManager(), "durationPicker");
            durationDialog.setSelectedDuration(durationHour, durationMinute);
        }
    }

    private void hideDurationPickerDialog() {
        if (durationDialog != null && durationDialog.isVisible()) {
            durationDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Created once over the shared room list. A pick sets the room kind, number, password flag and
     * manual selection, paints the busy dot and shortens the label. It then marks the old link
     * invalid and fetches the link for the chosen number.
     */
    private void showMeetingIdDialog() {
        if(meetingDialog == null){
            meetingDialog = new ConferenceDialogFragment();
            meetingDialog.setConferenceList(mConferenceInfoList);
            meetingDialog.setConferenceListener(new ConferenceDialogFragment.OnConferenceListener() {
                @Override
                public void onConferenceSelect(ConferenceInfo conferenceInfo, int position) {
                    if (conferenceInfo != null) {
                        // Session types other than person and enterprise leave isPersonMeeting as
                        // it was.
                        if (conferenceInfo.getSessionType().equals("person")) {
                            isPersonMeeting = true;
                        } else if (conferenceInfo.getSessionType().equals("enterprise")) {
                            isPersonMeeting = false;
                        }
                        recommendNumber = conferenceInfo.getMeetingNumber();
                        needConferencePwd = conferenceInfo.getNeedConferencePwd();
                        isChooseMeeting = true;
                        selectConferenceInfo = conferenceInfo;
                        //占用显示红点，空闲显示绿点
                        if (conferenceInfo.getIsBusy() == 1) {
                            meetingStatus.setBackground(getResources().getDrawable(R.drawable.message_red_point));
                        } else if (conferenceInfo.getIsBusy() == 0) {
                            meetingStatus.setBackground(getResources().getDrawable(R.drawable.meeting_green_point));
                        }
                        String selectNumberText = conferenceInfo.getDisplayName() + " " + conferenceInfo.getMeetingRoomDes();
                        // Label "name description" is cut when longer than 23 characters and the
                        // name has at least 6: "Engineering 12345678(...)" becomes "Engi…
                        // 12345678(...)". The room list uses a 5-character cut when the name has
                        // at least 7.
                        if (selectNumberText.length() > 23 && conferenceInfo.getDisplayName().length() >= 6) {
                            selectNumberText = conferenceInfo.getDisplayName().substring(0, 4) + "… " + conferenceInfo.getMeetingRoomDes();
                        }
                        if (isPersonMeeting) {
                            layoutPwd.setVisibility(View.VISIBLE);
                            tvAlterPwd.setVisibility(View.VISIBLE);
                            imageArrowDouble.setVisibility(View.VISIBLE);
                            if (needConferencePwd == 1) {
                                tvPwdTip.setText(getString(R.string.string_not_pwd_tip));
                                tvAlterPwd.setText(getString(R.string.string_setting_now));
                            } else {
                                tvPwdTip.setText(getString(R.string.string_has_setting_tip));
                                tvAlterPwd.setText(getString(R.string.string_alter_now));
                            }
                        } else {
                            layoutPwd.setVisibility(View.GONE);
                        }
                        tvMeetingNumber.setText(selectNumberText);
                        meetingDisplayName = conferenceInfo.getDisplayName();
                        // The old link belongs to the previous room, so it is marked failed, the
                        // retry flag reset and pending channels cleared before the new fetch.
                        isShareUrlSuccess = false;
                        isSecondShareUrl = false;
                        setShareFromState(false, false, false, false, false, false, false);
                        L.i(TAG, "selectNumber: " +recommendNumber +",recommendNumber: "+recommendNumber+",selectNumberText: "+conferenceInfo.getMeetingRoomDes()+",meetingNumberString: "+conferenceInfo.getMeetingRoomDes()+",isPersonMeeting: "+isPersonMeeting+",meetingDisplayName: "+conferenceInfo.getDisplayName());
                        getCopyLinkContentApi(recommendNumber, getEndTime());
                    }
                }
            });
        }
        if (!meetingDialog.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("meetingId") != null) {
                transaction.remove(getSupportFragmentManager().findFragmentByTag("meetingId")).commit();
            }
            meetingDialog.showNow(getSupportFragmentManager(), "meetingId");
        }
    }

    private void hideMeetingIdDialog() {
        if (meetingDialog != null && meetingDialog.isVisible()) {
            meetingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Html.fromHtml with a mode argument exists only from API 24, so older versions use the
     * single-argument form. The dialog is committed allowing state loss.
     */
    private void showWhatIsCMRDialog() {
        Spanned essentialInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            essentialInfo = Html.fromHtml(this.getString(R.string.what_meeting_tips), Html.FROM_HTML_MODE_COMPACT);
        } else {
            essentialInfo = Html.fromHtml(this.getString(R.string.what_meeting_tips));
        }
        SingleButtonDialog dialog = new SingleButtonDialog.Builder()
                .setTitle(getString(R.string.what_meeting))
                .setContent(essentialInfo)
                .setButtonText(getString(R.string.bind_nemo_succeed_dialog))
                .build();

        getSupportFragmentManager().beginTransaction().add(dialog, "WhatIsCMR").commitAllowingStateLoss();
    }

    private void makeCall() {
        AppVersionPreference appVersionPreference = new AppVersionPreference(this);
        // Fails if the number to dial is null. With the switch on, the random number is dialled,
        // and it stays null until scheduling has returned it.
        String callNumber = switchRandom.isChecked() ? randomConfNumber : recommendNumber;
        if (callNumber == null) {
            ToastHelper.showToast(this, R.string.confluence_error_msg);
        } else {
            // Mic and camera start states come from AppVersionPreference. isEnterCall is set only
            // when a number was dialled, so a refused call leaves random mode on.
            MakeCallManager makeCallManager = new MakeCallManager(this);
            makeCallManager.callWithSettings(callNumber, appVersionPreference
                    .isEnableMuteMic(), appVersionPreference.isEnableCloseCamera(), true);
            isEnterCall = true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void shareToWeixin(){
        // 微信分享
        L.i(TAG, "shareToWeixin shareUrl=" + shareUrl + ",cmrNumber=" + recommendNumber);
        // Without WeChat installed there is a toast and nothing is shared, and the calendar step
        // is skipped too.
        if (!wxapi.isWXAppInstalled()) {
            ToastHelper.showToast(this, getResources().getString(R.string.vod_share_no_weixin), 0);
            return;
        }
        // An empty subject falls back to a default topic built from the user's display name, the
        // same fallback the other channels and scheduling use.
        String meetingTopic = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);

        String summary = getString(R.string.cmr_share_time, txtMeetingTime.getText()) + '\n'
                + getString(R.string.cmr_share_content, getShareNumber());

        // With an empty link the share code from the previous share is left in place.
        if (!TextUtils.isEmpty(shareUrl)) {
            shareCode = ShareUtils.getFileName(shareUrl);
        }

        L.i(TAG, "shareToWeixin shareCode=" + shareCode);

        if ("meeting.partner.example".equals(ServerAddress.getHost())||"testqa".equals(ServerAddress.getHost())) { //这两个环境分享为小程序
            long meetingDuration = durationHour * 60 * 60 * 1000 + durationMinute * 60 * 1000;
            L.i(TAG, "isNow: " +isNow);
            // Same end-time rule as getEndTime. An immediate 1 h meeting ends at now + 3,600,000
            // ms.
            long endTime = isNow ? System.currentTimeMillis()+meetingDuration : Long.parseLong(DateUtils.dateToStamp(txtMeetingTime.getText().toString().trim())) + meetingDuration;
            ShareUtils.shareMiniProgram(this, getString(R.string.click_join_meeting), summary, R.drawable.min_app_bg, meetingTopic, txtMeetingTime.getText().toString(), String.valueOf(endTime),
                    getShareNumber(), shareCode, loginUserDisplayName, userId, shareUrl);
        } else {
            String message = getString(R.string.cmr_share_time, txtMeetingTime.getText()) + '\n' + getString(R.string.theme) + ":" + meetingTopic;
            ShareUtils.shareWebpageToWeixin(this,R.drawable.ic_weixin_share, false, shareUrl, getString(R.string.click_join_meeting),message);
        }
        reportUserAction("invitation_by_wechat",getString(R.string.invitation_by_weixin),"clicked");
        // Every channel ends here. addCalendarEvent checks the switch, the immediate flag and
        // hasSetCalendar itself, so calling it on every share adds at most one event per slot.
        addCalendarEvent();
    }

    /**
     * Shares plain text plus the link to enterprise WeChat. It sets the title field for later use
     * and, unlike WeChat and DingTalk, makes no install check.
     */
    private void shareToQyweixin(){
        // 企业微信分享
        L.i(TAG, "shareToQyweixin shareUrl=" + shareUrl + ",cmrNumber=" + recommendNumber);
        String meetingTopic = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);

        L.i(TAG, "shareToQyweixin shareCode=" + ShareUtils.getFileName(shareUrl));

        title = getString(R.string.cmr_weixin_title, txtMeetingTime.getText(), loginUserDisplayName);
        String message = getString(R.string.cmr_share_time, txtMeetingTime.getText()) + '\n' + getString(R.string.theme) + ":" + meetingTopic;
        ShareUtils.shareTextToEnterpriseWeixin(this, message, shareUrl);

        reportUserAction("invitation_by_wechat_work", getString(R.string.invitation_by_qywx), "clicked");
        addCalendarEvent();
    }

    private void shareToDingding(){
        L.i(TAG, "shareToDingding shareUrl: " + shareUrl);
        // A share API object is created for each share, and it needs the app both installed and
        // supporting the API. Either failure shows a toast and returns before the calendar step.
        IDDShareApi iddShareApi = DDShareApiFactory.createDDShareApi(MobileApplication.getAppContext(), "YOUR_DINGTALK_APP_ID", true);
        if (!iddShareApi.isDDAppInstalled()) {
            Toast.makeText(MobileApplication.getAppContext(), MobileApplication.getAppContext().getString(R.string.vod_share_no_dingding), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!iddShareApi.isDDSupportAPI()) {
            Toast.makeText(MobileApplication.getAppContext(), MobileApplication.getAppContext().getString(R.string.vod_share_nosupport_dingding), Toast.LENGTH_SHORT).show();
            return;
        }
        String meetingTopic = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);
        String message = getString(R.string.cmr_share_time, txtMeetingTime.getText()) + '\n' + getString(R.string.theme) + ":" + meetingTopic;
        ShareUtils.shareLinkToDingding(shareUrl, this.getString(R.string.click_join_meeting),
                message, null);

        reportUserAction("invitation_by_ding_talk", getString(R.string.invitation_by_dingdingg), "clicked");
        addCalendarEvent();
    }

    private void shareToSms(){
        L.i(TAG, "shareToSms shareUrl: " + shareUrl);

        String meetingTopic = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);

        // The link is appended after the formatted invitation text, so the message ends with the
        // URL.
        String text = getString(R.string.cmr_sms_content, loginUserDisplayName, meetingTopic, txtMeetingTime.getText(), getShareNumber()) + shareUrl;

        // The recipient is left empty for the user to fill. Without an SMS app the
        // ActivityNotFoundException is caught and the event is not reported, but the calendar
        // event is still added.
        try {
            ShareUtils.sendSms(this, "", text);
            reportUserAction("invitation_by_sms", getString(R.string.invitation_by_sms), "clicked");
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
        addCalendarEvent();
    }

    private void shareToEmail(){
        L.i(TAG, "shareToEmail shareUrl: " + shareUrl);
        title = getString(R.string.cmr_weixin_title, txtMeetingTime.getText(), loginUserDisplayName);
        // The body is HTML joined with <br/>. The dial-in lines come from contentModel and stay
        // empty after a failed link fetch.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getString(R.string.cmr_share_theme, title) + "<br/>");
        buffer.append(getString(R.string.cmr_share_time, txtMeetingTime.getText()) + "<br/>");
        buffer.append(getString(R.string.cmr_share_user, loginUserDisplayName) + "<br/><br/>");
        buffer.append(getString(R.string.cmr_share_link, shareUrl) + "<br/><br/>");
        buffer.append(getString(R.string.cmr_share_cloudnumber, getShareNumber()) + "<br/>");
        buffer.append(getString(R.string.cmr_share_voicenumber, contentModel == null ? "" : contentModel.getLinkNumber()) + "<br/>");
        buffer.append(getString(R.string.jalrovik_or_callnumber) + (contentModel == null ? "" : contentModel.getPstnNumber()) + "<br/>");
        buffer.append(getString(R.string.jalrovik_tip_calladd) + (contentModel == null ? "" : contentModel.getVoiceNumber()));
        ShareUtils.shareHtmlByEmail(this, "", title, buffer.toString());

        reportUserAction("invitation_by_email", getString(R.string.invitation_by_email), "clicked");
        addCalendarEvent();
    }

    /**
     * Copies the link to the clipboard and confirms with a toast. An empty shareUrl is copied as
     * it is.
     */
    private void shareToCopyLink(){
        L.i(TAG, "shareToCopyLink shareUrl: " + shareUrl);
        ClipboardHelper.copyText(shareUrl, this);
        ToastHelper.showToast(this, R.string.cp_ok, 0);

        reportUserAction("invitation_by_copy_link",getString(R.string.copy_link),"clicked");
        addCalendarEvent();
    }

    /**
     * Writes one event only for a future meeting, with the switch on and no event yet for this
     * slot. The description repeats the invitation. A join deep link with the number, topic and
     * password is stored in preferences under the share URL as key, and the event lasts the
     * duration in ms, e.g. 5,400,000 for 1 h 30 min.
     */
    private void addCalendarEvent() {
        if (switchCalender.isChecked() && !hasSetCalendar && !isNow) {
            StringBuffer meetingInvitation = new StringBuffer();
            meetingInvitation.append(getString(R.string.format_join_my_meeting, loginUserDisplayName) + '\n' + '\n');
            meetingInvitation.append(getString(R.string.format_click_to_meeting, shareUrl) + '\n' + '\n');
            meetingInvitation.append(getString(R.string.cmr_share_cloudnumber, getShareNumber()) + "\n");
            meetingInvitation.append(getString(R.string.cmr_share_voicenumber, contentModel == null ? "" : contentModel.getLinkNumber()) + "\n");
            meetingInvitation.append(getString(R.string.jalrovik_or_callnumber) + (contentModel == null ? "" : contentModel.getPstnNumber()) + "\n");
            meetingInvitation.append(getString(R.string.jalrovik_tip_calladd) + (contentModel == null ? "" : contentModel.getVoiceNumber()));
            String meetingTopic = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString() : getString(R.string.themevalue, loginUserDisplayName);

            StringBuffer dialUrl = new StringBuffer();
            dialUrl.append("jalrovik://joinMeeting?number=");
            dialUrl.append(getShareNumber());
            dialUrl.append("&");
            dialUrl.append("topic=");
            dialUrl.append(meetingTopic);
            dialUrl.append("&");
            dialUrl.append("pwd=");
            dialUrl.append(contentModel == null ? "" : contentModel.getPassword());
            // 链接中含会议密码，日志只记录会议号
            L.i(TAG, "dialUrl number : "+ recommendNumber);
            // Keyed by shareUrl, so a later share of the same link overwrites the stored deep
            // link.
            UserConfigPreferences.getInstance().saveString(shareUrl, dialUrl.toString());
            String url  = !TextUtils.isEmpty(shareUrl) ? getString(R.string.my_meeting_click_to_meeting) + " " + shareUrl: "";
            CalendarReminderUtils.addCalendarEvent(this, meetingTopic, meetingInvitation.toString(), url, calendar.getTimeInMillis(), durationHour * 60 * 60 * 1000 + durationMinute * 60 * 1000);
            hasSetCalendar = true;
        }
    }

    /**
     * Runs once the service is bound. It reads the login and cloud room. With a cloud room it
     * presets the number, requests the room list without a time window and sets the default
     * subject. Otherwise it asks MeetingManager to sync rooms.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl iServiceAidl) {
        if (null != iServiceAidl) {
            try {
                loginResponse = iServiceAidl.getLoginResponse();
                cloudMeetingRoom = iServiceAidl.getCloudMeetingRoom();
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    loginUserDisplayName = loginResponse.getUserProfile().getDisplayName();
                    userId = loginResponse.getUserProfile().getId();
                    enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(
                            loginResponse.getUserProfile().getId()
                    );
                }
                // When the service later sends the cloud-room update message, getCloudMeetingRomm
                // repeats this branch.
                if (cloudMeetingRoom != null) {
                    recommendNumber = cloudMeetingRoom.getMeetingNumber();
                    cmrId = String.valueOf(cloudMeetingRoom.getId());
                    title = getString(R.string.cmr_weixin_title, txtMeetingTime.getText(), loginUserDisplayName);
                    //多场合接口
                    getEnterpriseMeetingRoomInfo(enterpriseId, true, 1, 20, null, null);
                    this.edtMeetingSubject.setText(getString(R.string.themevalue, loginUserDisplayName));
                } else if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    MeetingManager.getInstance().syncCloudMeetingRooms(loginResponse.getUserProfile().getId());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 多会议号接口
     * @param enterpriseId 企业Id
     * @param hasPersonalMeetingRoom 是否包含个人会议室
     * @param page 页数
     * @param pageSize 页面数据size
     * @param startTime 会议开始时间
     * @param endTime 会议结束时间
     */
    private void getEnterpriseMeetingRoomInfo(String enterpriseId, boolean hasPersonalMeetingRoom, int page,
                                              int pageSize, String startTime, String endTime) {
        // Shows the wait dialog before asking, and the success or failure handler closes it. With
        // no service bound nothing is sent and no dialog appears. onResume and the service-ready
        // path pass null times, while the pickers pass the chosen window.
        try {
            if (getAIDLService() != null) {
                showWaitDialog();
                getAIDLService().getEnterpriseMeetingRoomInfo(enterpriseId, hasPersonalMeetingRoom, page, pageSize,startTime,endTime,"android");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 预约会议接口
     */
    private void scheduledMeetingsApi() {
        // Builds a schedule request with the user as the only participant. Nothing is sent without
        // a bound service or a user profile. The reply arrives through NotificationHandler as
        // success or failure, and each request gets a fresh 32-character id made from a UUID with
        // its dashes removed.
        try {
            if (getAIDLService() != null) {
                String meetingTopic = !TextUtils.isEmpty(edtMeetingSubject.getText().toString()) ? edtMeetingSubject.getText().toString()
                        : getString(R.string.themevalue, loginUserDisplayName);
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    if (isNow) {
                        // An immediate meeting is sent with start 0 and an end of now plus the
                        // duration.
                        startTimeStamp = 0;
                    } else {
                        startTimeStamp = timeToStamp(format.format(calendar.getTime()));
                    }

                    if (durationHour != 0 && durationMinute == 0) {
                        if(isNow){
                            endTimeStamp = System.currentTimeMillis() + (durationHour * 60 * 60 * 1000);
                        }else{
                            endTimeStamp = startTimeStamp + (durationHour * 60 * 60 * 1000);
                        }

                    } else if (durationHour != 0 && durationMinute != 0) {
                        if(isNow){
                            endTimeStamp = System.currentTimeMillis() + (durationHour * 60 * 60 * 1000) +(durationMinute * 60 * 1000);
                        }else{
                            endTimeStamp = startTimeStamp + (durationHour * 60 * 60 * 1000) +(durationMinute * 60 * 1000);
                        }

                    } else if (durationHour == 0 && durationMinute != 0) {
                        if(isNow){
                            endTimeStamp = System.currentTimeMillis() + durationMinute * 60 * 1000;
                        }else{
                            endTimeStamp = startTimeStamp + durationMinute * 60 * 1000;
                        }
                    }
                    List<ScheduleMeetingParams.ParticipantsBean> participantsBeans = new ArrayList<>();
                    ScheduleMeetingParams scheduleMeetingParams = new ScheduleMeetingParams();
                    // recommendNumber is sent even in random mode. In that mode the number to
                    // share is read from the reply in scheduledMeetingsSuccess.
                    scheduleMeetingParams.setConferenceNumber(recommendNumber);

                    ScheduleMeetingParams.ParticipantsBean participantsBean = new ScheduleMeetingParams.ParticipantsBean();
                    participantsBean.setId(loginResponse.getUserProfile().getId());
                    participantsBean.setName(loginUserDisplayName);
                    participantsBean.setType(1);
                    participantsBean.setDeviceType(1);
                    participantsBean.setDi(loginResponse.getCallUri());
                    participantsBeans.add(participantsBean);
                    scheduleMeetingParams.setParticipants(participantsBeans);
                    scheduleMeetingParams.setStartTime(startTimeStamp);
                    scheduleMeetingParams.setEndTime(endTimeStamp);
                    scheduleMeetingParams.setTitle(meetingTopic);
                    ScheduleMeetingParams.ExtrasBean extrasBean = new ScheduleMeetingParams.ExtrasBean();
                    extrasBean.setMainImage("");
                    extrasBean.setAutoRecord("0");
                    extrasBean.setAutoInvite("1");
                    extrasBean.setConferenceControlPWD("");
                    // Random mode sends the six-digit or user-chosen password with type "1". A
                    // personal room sends type "0" with no name, and an enterprise room sends type
                    // "3" with the shown room name.
                    if (switchRandom.isChecked()) {
                        //随机会议号
                        extrasBean.setConferencePWD(randomConfPwd);
                        extrasBean.setRandomConferenceType("1");

                    } else {
                        //非随机会议号
                        extrasBean.setConferencePWD("");
                        if (isPersonMeeting) {
                            //个人会议室
                            extrasBean.setRandomConferenceType("0");
                            extrasBean.setEnterpriseMeetingName("");
                        } else {
                            extrasBean.setRandomConferenceType("3");
                            extrasBean.setEnterpriseMeetingName(meetingDisplayName);
                        }
                    }
                    scheduleMeetingParams.setExtras(extrasBean);
                    String uuid = UUID.randomUUID().toString().replaceAll("-", "");

                    getAIDLService().scheduleMeeting(uuid, loginResponse.getUserProfile().getId(), scheduleMeetingParams);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Each call wraps a new NotificationHandler. SafeHandler is given this activity and passes
        // it to handleMessage as act.
        return new Messenger(new NotificationHandler(this));
    }

    /**
     * Routes service replies by message code. When obj is missing or of another type, null is
     * passed on, so each target method has to accept null.
     */
    private static final class NotificationHandler extends SafeHandler<InvitationActivity> {

        private NotificationHandler(InvitationActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(InvitationActivity act, Message message) {
            switch (message.what) {
                case 5059:
                    // 预约会议成功
                    if (message.obj instanceof RandomConfResponse) {
                        act.scheduledMeetingsSuccess((RandomConfResponse) message.obj);
                    } else {
                        act.scheduledMeetingsSuccess(null);
                    }
                    break;
                // The failure reply's obj is not read.
                case 5060:
                    // 预约会议失败
                        act.scheduledMeetingsFaile();
                    break;
                case 5028:
                    // 分享链接内容返回
                    if (message.obj instanceof CopyLinkContentModel) {
                        act.handleCopyLinkContent((CopyLinkContentModel) message.obj);
                    } else {
                        act.handleCopyLinkContent(null);
                    }
                    break;
                case 5056:
                    // 会议室列表获取成功
                    if (message.obj instanceof MeetingRoomInfo) {
                        act.getMeetingInfoSuccess((MeetingRoomInfo) message.obj);
                    } else {
                        act.getMeetingInfoSuccess(null);
                    }
                    break;
                case 5057:
                    // 会议室列表获取失败
                    if(message.obj instanceof RestMessage){
                        act.getMeetingInfoFaile((RestMessage)message.obj);
                    }else {
                        act.getMeetingInfoFaile(null);
                    }
                    break;
                case 4520:
                    // 云会议室更新
                    act.getCloudMeetingRomm();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Repeats the cloud-room branch of onViewAndServiceReady after an update. Resetting the
     * subject replaces any topic the user has typed.
     */
    private void getCloudMeetingRomm(){
        try {
            cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
            if (cloudMeetingRoom != null) {
                recommendNumber = cloudMeetingRoom.getMeetingNumber();
                cmrId = String.valueOf(cloudMeetingRoom.getId());
                title = getString(R.string.cmr_weixin_title, txtMeetingTime.getText(), loginUserDisplayName);
                //多场合接口
                getEnterpriseMeetingRoomInfo(enterpriseId, true, 1, 20, null, null);
                edtMeetingSubject.setText(getString(R.string.themevalue, loginUserDisplayName));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null reply does nothing. The known error codes only show a toast and leave the pending
     * channel flags set. Any other code counts as success: random mode stores the new number and
     * fetches its link, and sharing then happens in handleCopyLinkContent. Room meetings share at
     * once with the link already fetched.
     */
    private void scheduledMeetingsSuccess(RandomConfResponse randomConfResponse) {
        L.i(TAG, "scheduledMeetingsSuccess：" +randomConfResponse);
        if (randomConfResponse != null) {
            int error = randomConfResponse.getErrorCode();
            if (error == 500002) {
                // 会议时间不合法
                ToastHelper.showToast(this, R.string.edit_error_invalid_time_interval);
            } else if (error == 500008) {
                //指定的会议号在系统会议室列表不存在
                ToastHelper.showToast(this, R.string.edit_error_specified_number_notexist);
            } else if (error == 500001) {
                //时间冲突
                ToastHelper.showToast(this, R.string.edit_error_time_conflict);
            } else if (error == 500007) {
                //云会议室为空
                ToastHelper.showToast(this, R.string.edit_error_cloudmeetingroom_empty);
            } else if (error == 500010) {
                //无权限修改或删除该会议
                ToastHelper.showToast(this, R.string.edit_meeting_no_permission);
            } else if (error == 900004) {
                //该会议已被占用，请更换其他会议室
                ToastHelper.showToast(this, R.string.conference_occupied_pleact_change);
            } else {
                // Clearing the manual pick lets the next room-list refresh choose the recommended
                // room again.
                isChooseMeeting = false;
                selectConferenceInfo = null;
                if (switchRandom.isChecked()) {
                    if (randomConfResponse.getData() != null) {
                        randomConfNumber = randomConfResponse.getData().getNumber();
                        //获取分享链接内容
                        getCopyLinkContentApi(randomConfNumber, getEndTime());
                    }
                }else {
                    shareMeeting();
                }
            }
        }
    }
    /**
     * Clears every pending channel so a later reply cannot share this failed meeting, then shows a
     * toast.
     */
    private void scheduledMeetingsFaile() {
        L.i(TAG, "scheduledMeetingsFaile：" );
        setShareFromState(false, false, false, false, false, false, false);
        ToastHelper.showToast(this,R.string.schdule_meeting_fail_tip,0);

    }
    /**
     * Rebuilds the room list from the reply, sorts it, picks a recommended room and lets a
     * hand-picked room that is now free override that pick. The result goes through
     * setRecommendConference, which fetches the link. An empty list falls back to the cloud room.
     * A null reply only closes the dialog and empties the list.
     */
    private void getMeetingInfoSuccess(MeetingRoomInfo meetingRoomInfo) {
        L.i(TAG, "getMeetingInfoSuccess："+ meetingRoomInfo);
        dismissWaitDialog();
        mConferenceInfoList.clear();
        if (meetingRoomInfo != null) {
            List<MeetingRoomInfo.DataBean.EnterpriseMeetingRoomListBean> meetingRoomList = meetingRoomInfo.getData().getEnterpriseMeetingRoomList();
            if (meetingRoomList != null && meetingRoomList.size() > 0) {
                for (MeetingRoomInfo.DataBean.EnterpriseMeetingRoomListBean bean : meetingRoomList) {
                    // Description is the number plus a session label formatted from the session
                    // count. Entries of other types keep the description of the previous entry.
                    if (!TextUtils.isEmpty(bean.getSessionType()) && bean.getSessionType().equals("person")) {
                        meetingRoomDes = bean.getMeetingNumber() + getString(R.string.persion_meeting_square, String.valueOf(bean.getSession()));
                    } else if (!TextUtils.isEmpty(bean.getSessionType()) && bean.getSessionType().equals("enterprise")) {
                        meetingRoomDes = bean.getMeetingNumber() + getString(R.string.enterprise_meeting_square, String.valueOf(bean.getSession()));
                    }
                    ConferenceInfo meetingInfo = new ConferenceInfo();
                    meetingInfo.setDisplayName(bean.getDisplayName());
                    meetingInfo.setEnterpriseId(bean.getEnterpriseId());
                    meetingInfo.setMeetingNumber(bean.getMeetingNumber());
                    meetingInfo.setConferenceNumberType(bean.getConferenceNumberType());
                    meetingInfo.setMeetingRoomId(bean.getId());
                    meetingInfo.setSession(bean.getSession());
                    meetingInfo.setSessionType(bean.getSessionType());
                    meetingInfo.setMeetingRoomDes(meetingRoomDes);
                    meetingInfo.setIsBusy(bean.getIsBusy());
                    meetingInfo.setNeedConferencePwd(bean.getNeedConferencePwd());
                    mConferenceInfoList.add(meetingInfo);
                }
                //重新排序
                sortConferenceRoom(mConferenceInfoList);

                if (mConferenceInfoList != null && mConferenceInfoList.size() > 0) {
                    ConferenceInfo highInfo = null;
                    ConferenceInfo minInfo = null;
                    // The first two rooms after sorting, set only when there are at least two.
                    if (mConferenceInfoList.size() > 1) {
                        highInfo = mConferenceInfoList.get(0);
                        minInfo = mConferenceInfoList.get(1);
                    }
                    // Stops at the first free room. With two or more rooms, that free room is used
                    // if the first room's session count is at least the second's; otherwise the
                    // second room is used as an enterprise room. E.g. [person free S=2, enterprise
                    // free S=5] gives 2 < 5, so the enterprise room. With one room, the free room
                    // is used.
                    for (ConferenceInfo selectConferenceInfo : mConferenceInfoList) {
                        if (selectConferenceInfo.getIsBusy() == 0) {
                            if (highInfo != null && minInfo != null) {
                                if (highInfo.getSession() >= minInfo.getSession()) {
                                    recommendNumber = selectConferenceInfo.getMeetingNumber();
                                    conferenceStatus = selectConferenceInfo.getIsBusy();
                                    needConferencePwd = selectConferenceInfo.getNeedConferencePwd();
                                    meetingRoomDes = selectConferenceInfo.getMeetingRoomDes();
                                    showMeetingContent = selectConferenceInfo.getDisplayName() + " " + selectConferenceInfo.getMeetingRoomDes();
                                    if(selectConferenceInfo.getSessionType().equals("person")){
                                        isPersonMeeting = true;
                                    } else if(selectConferenceInfo.getSessionType().equals("enterprise")){
                                        isPersonMeeting = false;
                                    }
                                    // Longer than 23 characters with a name of at least 7 keeps
                                    // the first 5 characters: "Engineering 8888(...)" becomes
                                    // "Engin… 8888(...)".
                                    if (showMeetingContent.length() > 23 && selectConferenceInfo.getDisplayName().length() >= 7) {
                                        showMeetingContent = selectConferenceInfo.getDisplayName().substring(0, 5) + "… " + selectConferenceInfo.getMeetingRoomDes();
                                    }
                                    break;
                                }
                                else if (minInfo != null) {
                                    recommendNumber = minInfo.getMeetingNumber();
                                    conferenceStatus = minInfo.getIsBusy();
                                    needConferencePwd = minInfo.getNeedConferencePwd();
                                    meetingRoomDes = minInfo.getMeetingRoomDes();
                                    showMeetingContent = minInfo.getDisplayName() + " " + minInfo.getMeetingRoomDes();
                                    isPersonMeeting = false;
                                    if (showMeetingContent.length() > 23 && minInfo.getDisplayName().length() >= 7) {
                                        showMeetingContent = minInfo.getDisplayName().substring(0, 5) + "… " + minInfo.getMeetingRoomDes();
                                    }
                                    break;
                                }
                            }
                            //只有一个会议室时直接使用空闲的会议室
                            recommendNumber = selectConferenceInfo.getMeetingNumber();
                            conferenceStatus = selectConferenceInfo.getIsBusy();
                            needConferencePwd = selectConferenceInfo.getNeedConferencePwd();
                            meetingRoomDes = selectConferenceInfo.getMeetingRoomDes();
                            showMeetingContent = selectConferenceInfo.getDisplayName() + " " + selectConferenceInfo.getMeetingRoomDes();
                            if(selectConferenceInfo.getSessionType().equals("person")){
                                isPersonMeeting = true;
                            } else if(selectConferenceInfo.getSessionType().equals("enterprise")){
                                isPersonMeeting = false;
                            }
                            if (showMeetingContent.length() > 23 && selectConferenceInfo.getDisplayName().length() >= 7) {
                                showMeetingContent = selectConferenceInfo.getDisplayName().substring(0, 5) + "… " + selectConferenceInfo.getMeetingRoomDes();
                            }
                            break;
                        } else {
                            // Busy personal rooms met before any free room are recorded, so when
                            // every room is busy the last busy personal room remains recommended.
                            if(selectConferenceInfo.getSessionType().equals("person")){
                                recommendNumber = selectConferenceInfo.getMeetingNumber();
                                conferenceStatus = selectConferenceInfo.getIsBusy();
                                needConferencePwd = selectConferenceInfo.getNeedConferencePwd();
                                meetingRoomDes = selectConferenceInfo.getMeetingRoomDes();
                                isPersonMeeting = true;
                                showMeetingContent = selectConferenceInfo.getDisplayName() + " " + selectConferenceInfo.getMeetingRoomDes();
                                if (showMeetingContent.length() > 23 && selectConferenceInfo.getDisplayName().length() >= 7) {
                                    showMeetingContent = selectConferenceInfo.getDisplayName().substring(0, 5) + "… " + selectConferenceInfo.getMeetingRoomDes();
                                }
                            }
                        }
                    }
                }
                // A hand-picked room wins when an entry with the same description is free now. Its
                // busy flag is updated from that entry, and if the room is busy the recommendation
                // above stays.
                if (mConferenceInfoList != null && mConferenceInfoList.size() >0) {
                    for (ConferenceInfo info : mConferenceInfoList) {
                        if (selectConferenceInfo != null) {
                            if (isChooseMeeting && info.getMeetingRoomDes().equals(selectConferenceInfo.getMeetingRoomDes()) && info.getIsBusy() == 0) {
                                L.i(TAG, "isBusy:" + info.getIsBusy() + "meetingresult: " + info.getMeetingRoomDes());
                                selectConferenceInfo.setIsBusy(info.getIsBusy());
                                conferenceStatus = selectConferenceInfo.getIsBusy();
                                needConferencePwd = selectConferenceInfo.getNeedConferencePwd();
                                recommendNumber = selectConferenceInfo.getMeetingNumber();
                                if(info.getSessionType().equals("person")){
                                    isPersonMeeting = true;
                                } else if(info.getSessionType().equals("enterprise")){
                                    isPersonMeeting = false;
                                }
                                showMeetingContent = selectConferenceInfo.getDisplayName() + " " + selectConferenceInfo.getMeetingRoomDes();
                                if (showMeetingContent.length() > 23 && selectConferenceInfo.getDisplayName().length() >= 7)
                                    showMeetingContent = selectConferenceInfo.getDisplayName().substring(0, 5) + "… " + selectConferenceInfo.getMeetingRoomDes();
                                break;
                            }
                        }
                    }
                }
                setRecommendConference(conferenceStatus, recommendNumber, showMeetingContent);
            }else {
                // An empty list falls back to the single cloud room, fetched from the service if
                // not yet known.
                if(cloudMeetingRoom != null){
                    setPersonConference();
                }else if (getAIDLService() != null) {
                    try {
                        cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
                        setPersonConference();
                    }catch (RemoteException e){
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    private void getMeetingInfoFaile(RestMessage restMessage) {
        L.i(TAG, "getMeetingInfoFaile");
        // The wait dialog closes on failure as well as success. The restMessage content is not
        // used.
        dismissWaitDialog();
        //这里做容错处理，当多场合接口返回错误时，取云会议室展示
        if(cloudMeetingRoom != null){
            setPersonConference();
        }else if (getAIDLService() != null) {
            try {
                cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
                setPersonConference();
            }catch (RemoteException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * 给个人会议号赋值
     */
    private void setPersonConference(){
        // Replaces the list with a single free personal entry for the cloud room. Its description
        // is the bare number and it asks for no password. Nothing happens when no cloud room is
        // known.
        if(cloudMeetingRoom != null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvMeetingNumber.getLayoutParams();
            layoutParams.rightMargin = DensityUtil.dpToPx(8.0F);
            tvMeetingNumber.setLayoutParams(layoutParams);
            mConferenceInfoList.clear();
            String personDisplayName = cloudMeetingRoom.getDisplayName();
            recommendNumber = cloudMeetingRoom.getMeetingNumber();
            ConferenceInfo meetingInfo = new ConferenceInfo();
            meetingInfo.setSessionType("person");
            meetingInfo.setMeetingNumber(recommendNumber);
            meetingInfo.setMeetingRoomDes(recommendNumber);
            meetingInfo.setDisplayName(personDisplayName);
            meetingInfo.setIsBusy(0);
            meetingInfo.setNeedConferencePwd(0);
            mConferenceInfoList.add(meetingInfo);
            showMeetingContent = personDisplayName + " " + recommendNumber;
            // A label over 23 characters with a name of at least 7 becomes the first 5 characters,
            // an ellipsis and the number with no space between them.
            if (showMeetingContent.length() > 23 && personDisplayName.length() >= 7) {
                showMeetingContent = personDisplayName.substring(0, 5) + "…" + recommendNumber;
            }
            conferenceStatus = 0;
            isPersonMeeting = true;
            needConferencePwd = 0;
            setRecommendConference(conferenceStatus, recommendNumber, showMeetingContent);
        }
    }

    /**
     * Resets the retry flag so that a failed fetch for the new number gets a retry of its own. It
     * then draws the label, password row and busy dot and fetches the link. Busy values other than
     * 0 and 1 leave the dot as it was.
     */
    private void setRecommendConference(int conferenceStatus, String recommendNumber, String meetingContent) {
        isSecondShareUrl = false;
        tvMeetingNumber.setText(meetingContent);
        if (isPersonMeeting) {
            layoutPwd.setVisibility(View.VISIBLE);
            tvAlterPwd.setVisibility(View.VISIBLE);
            imageArrowDouble.setVisibility(View.VISIBLE);
            if (needConferencePwd == 1) {
                tvPwdTip.setText(getString(R.string.string_not_pwd_tip));
                tvAlterPwd.setText(getString(R.string.string_setting_now));
            } else {
                tvPwdTip.setText(getString(R.string.string_has_setting_tip));
                tvAlterPwd.setText(getString(R.string.string_alter_now));
            }
        } else {
            layoutPwd.setVisibility(View.GONE);
        }
        if (conferenceStatus == 1) {
            meetingStatus.setBackground(getResources().getDrawable(R.drawable.message_red_point));
        } else if (conferenceStatus == 0) {
            meetingStatus.setBackground(getResources().getDrawable(R.drawable.meeting_green_point));
        }
        L.i(TAG, "recommend meeting after result isPersonMeeting: " +isPersonMeeting +", meetingNumber: "+recommendNumber+",meetingNumberText: "+meetingContent);
        getCopyLinkContentApi(recommendNumber,getEndTime());
    }

    /**
     * Continues the pending action once the link arrives. After the invite button, the sheet
     * opens. In random mode any pending channel is shared. A personal room calls shareMeeting,
     * which does nothing when no channel is pending. An enterprise room with a pending channel is
     * scheduled first.
     */
    private void handleCopyLinkContent(CopyLinkContentModel copyLinkContentModel) {
        L.i(TAG, "handleCopyLinkContent isCurrentMeeting: " +isCurrentMeeting);
        //判断是否是当前界面的请求
        if (isCurrentMeeting) {
            this.contentModel = copyLinkContentModel;
            if (copyLinkContentModel != null) {
                shareUrl = copyLinkContentModel.getShareUrl();
                L.i(TAG, "handleCopyLinkContent, shareUrl : " + shareUrl);
                loginUserDisplayName = loginResponse == null ? "" : loginResponse.getUserProfile().getDisplayName();
                title = getString(R.string.cmr_weixin_title, txtMeetingTime.getText(), loginUserDisplayName);
                isShareUrlSuccess = true;
                L.i(TAG, "isClickBottom :" +isClickBottom);
                // The invite-button case takes precedence over channel flags and clears itself
                // after opening the sheet.
                if (isClickBottom) {
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.show();
                    }
                    isClickBottom = false;
                } else {
                    if (switchRandom.isChecked()) {
                        if (isFromShreWx || isFromQYWx || isFromCopyLink || isFromShareSMS || isFromMail || isFromShareDingDing) {
                            shareMeeting();
                        }
                    } else {
                        //个人会议号
                        if (isPersonMeeting) {
                            shareMeeting();
                        } else {
                            if (isFromShreWx || isFromQYWx || isFromCopyLink || isFromShareSMS || isFromMail || isFromShareDingDing) {
                                scheduledMeetingsApi();
                            }
                        }
                    }
                }
            } else {
                L.i(TAG, "handleCopyLinkContent Fail ");
                // On a first failure the fetch is retried once after 200 ms, for the number
                // getShareNumber gives at that moment. No toast appears until the retry has also
                // failed.
                if (!isSecondShareUrl) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isSecondShareUrl = true;
                            getCopyLinkContentApi(getShareNumber(),getEndTime());
                        }
                    },200);
                }
                // Only the second failure, while something is pending, shows the error and clears
                // the channel flags. With nothing pending, isSecondShareUrl stays true and blocks
                // further retries until a new room is set.
                if (isClickBottom || isFromShreWx || isFromMail || isFromQYWx || isFromShareSMS || isFromShareDingDing || isFromCopyLink) {
                    if (isSecondShareUrl) {
                        ToastHelper.showToast(this, R.string.confluence_error_msg, 0);
                        isSecondShareUrl = false;
                        setShareFromState(false, false, false, false, false, false, false);
                    }
                }
                isShareUrlSuccess = false;
            }
        }
    }

    /**
     * 获取会议分享链接内容
     * @param accountNumber 会议号
     * @param endTime 会议结束时间
     */
    public void getCopyLinkContentApi(String accountNumber,String endTime) {
        // Fire-and-forget. The reply comes back as the share-link message handled by
        // handleCopyLinkContent, and without a bound service nothing is sent.
        try {
            if (getAIDLService() != null) {
                getAIDLService().getCopyLinkContent(accountNumber,endTime);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at most one channel, in this priority order. Each flag is cleared before sending, so a
     * repeated call does nothing more.
     */
    private void shareMeeting() {
        if (isFromShreWx) {
            isFromShreWx = false;
            shareToWeixin();
        } else if (isFromShareSMS) {
            isFromShareSMS = false;
            shareToSms();
        } else if (isFromShareDingDing) {
            isFromShareDingDing = false;
            shareToDingding();
        } else if (isFromQYWx) {
            isFromQYWx = false;
            shareToQyweixin();
        } else if (isFromCopyLink) {
            isFromCopyLink = false;
            shareToCopyLink();
        } else if (isFromMail) {
            isFromMail = false;
            shareToEmail();
        }
    }

    /**
     * The parameter order is WeChat, enterprise WeChat, SMS, mail, copy link, DingTalk, invite
     * button, which differs from the order of the fields. So (false, false, true, false, false,
     * false, false) marks SMS, and the final true marks the invite button.
     */
    private void setShareFromState(boolean isFromShreWx, boolean isFromQYWx, boolean isFromShareSMS, boolean isFromMail,
                                   boolean isFromCopyLink, boolean isFromShareDingDing, boolean isClickBottom) {
        this.isFromShreWx = isFromShreWx;
        this.isFromQYWx = isFromQYWx;
        this.isFromShareSMS = isFromShareSMS;
        this.isFromShareDingDing = isFromShareDingDing;
        this.isFromCopyLink = isFromCopyLink;
        this.isFromMail = isFromMail;
        this.isClickBottom = isClickBottom;
    }

    /**
     * Clearing the flag makes share-link replies that arrive after destruction be ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        intentGuideFrom = "";
        isCurrentMeeting = false;
    }

    /**
     * From the guide flow, back turns the guidance setting off and opens the main activity instead
     * of only finishing.
     */
    @Override
    public void onBackPressed() {
        isCurrentMeeting = false;
        AnalyticsReporter.onEvent(this, "initiate_page_back");
        // The back event is counted once, before this check.
        if (!TextUtils.isEmpty(intentGuideFrom)) {
            new AppSettingsPreferences(this).setNoviceGuidance(false);
            goMainActivity();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home hides the keyboard first. Unlike the back key, it counts the back event
        // only outside the guide flow.
        if (item.getItemId() == android.R.id.home) {
            hideInputMethod();
            if (!TextUtils.isEmpty(intentGuideFrom)) {
                new AppSettingsPreferences(this).setNoviceGuidance(false);
                goMainActivity();
            } else {
                AnalyticsReporter.onEvent(this, "initiate_page_back");
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Parses a yyyy-MM-dd HH:mm string in the default time zone. On a ParseException the initial
     * new Date() is kept, so "abc" gives the current time.
     */
    public long timeToStamp(String time) {
        Date date = new Date();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Orders person rooms before enterprise rooms, then free (0) before busy, then higher session
     * count first. E.g. [enterprise free S=5, person busy S=1, person free S=2] becomes [person
     * free S=2, person busy S=1, enterprise free S=5]. An exception during comparison counts the
     * pair as equal.
     */
    public void sortConferenceRoom(List<ConferenceInfo> conferenceListBeans) {
        Collections.sort(conferenceListBeans, new Comparator<ConferenceInfo>() {
            @Override
            public int compare(ConferenceInfo o1, ConferenceInfo o2) {
                try {

                    if(o1.getSessionType().equals("enterprise") && o2.getSessionType().equals("person")){
                        return 1;
                    }else if(o1.getSessionType().equals("person") && o2.getSessionType().equals("enterprise")){
                        return -1;
                    }

                    if (o1.getIsBusy() > o2.getIsBusy()) {
                        return 1;
                    }
                    if (o1.getIsBusy() < o2.getIsBusy()) {
                        return -1;
                    }
                    if (o1.getSession() < o2.getSession()) {
                        return 1;
                    }
                    if (o1.getSession() > o2.getSession()) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }

    /**
     * 展示等待框
     */
    private void showWaitDialog() {
        // One wait dialog is reused, and it is added only if not already attached, so repeated
        // list requests do not stack dialogs (added at once: a second request before a posted add ran threw).
        if (this.dialog == null) {
            // Created once and reused. The user can cancel it by back.
            this.dialog = new ProgressDialog.ProgressDialogBuilder()
                    .create();
            this.dialog.setCancelable(true);
        }
        // commitNowAllowingStateLoss attaches the dialog at once, so isAdded is already true when
        // the next list request arrives.
        if (!this.dialog.isAdded()) {
            this.getSupportFragmentManager().beginTransaction().add(this.dialog, "getEnterpriseMeetingRoomInfo").commitNowAllowingStateLoss();
            L.i(TAG, "show wait dialog");
        }
    }

    /**
     * Dismisses only while the dialog is visible and keeps the instance for reuse.
     */
    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (this.dialog != null && this.dialog.isVisible()) {
            this.dialog.dismissAllowingStateLoss();
        }
    }
    /**
     * 随机会议号密码
     */
    private void showMeetingPwdDialog() {
        // A new dialog is made on each open, preset to the current password. The choice is sent
        // with the next random-mode schedule.
        mRandomConfPwdDialog = new RandomConfPwdDialog(this, R.style.BottomSheetDialogInput);
        mRandomConfPwdDialog.updateCheckState(randomConfPwd);
        mRandomConfPwdDialog.setOnRandomConfListener(new RandomConfPwdDialog.OnRandomConfListener() {
            @Override
            public void sureClick(String pwd) {
                randomConfPwd = pwd;
                // An empty choice shows the "no password" text and a tip, with the change link and
                // arrow hidden. A non-empty choice shows the password and hides the tip row.
                if (TextUtils.isEmpty(randomConfPwd)) {
                    tvRandConfPwd.setText(getString(R.string.str_no_meeting_pwd));
                    layoutPwd.setVisibility(View.VISIBLE);
                    tvAlterPwd.setVisibility(View.GONE);
                    imageArrowDouble.setVisibility(View.GONE);
                    tvPwdTip.setText(getString(R.string.string_set_meeting_pwd_tip));
                } else {
                    tvRandConfPwd.setText(randomConfPwd);
                    layoutPwd.setVisibility(View.GONE);
                }
                mRandomConfPwdDialog.dismiss();
            }

            @Override
            public void cancelDialog() {
                mRandomConfPwdDialog.dismiss();
            }
        });
        if (mRandomConfPwdDialog != null) {
            mRandomConfPwdDialog.dialogShow();
        }
    }
    /**
     * End time as an ms string for link requests. Immediate meetings end at now plus the duration;
     * future ones at the parsed label time plus the duration. E.g. 0 h 45 min immediate gives now
     * + 2,700,000.
     */
    private String getEndTime(){
        long meetingDuration = durationHour * 60 * 60 * 1000 + durationMinute * 60 * 1000;
        L.i(TAG, "isNow: " +isNow);
        return String.valueOf(isNow ? System.currentTimeMillis() + meetingDuration : Long.parseLong(DateUtils.dateToStamp(txtMeetingTime.getText().toString().trim())) + meetingDuration);
    }

    /**
     * The number that guests are invited to: the scheduled random number while the switch is on
     * and one exists, otherwise the recommended room.
     */
    private String getShareNumber() {
        // With the switch on before scheduling has returned, randomConfNumber is null, so the room
        // number is returned.
        return switchRandom.isChecked() && !TextUtils.isEmpty(randomConfNumber) ? randomConfNumber : recommendNumber;
    }
}
