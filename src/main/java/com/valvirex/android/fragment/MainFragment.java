/*
 * Drives the home screen: a grid of entry tiles, the recent-call list, a card for today's next
 * scheduled meeting, a top banner and a delayed no-network tip. onViewCreated binds views,
 * listeners and tile models, but content arrives only once the AIDL service connects:
 * onServiceConnected loads the login data and cloud meeting room, then refreshes tiles, recent
 * calls and the banner. Later updates come from service messages routed through MainHandler, the
 * call-state broadcast registered in onAttach, onResume, and a Timer that refreshes the schedule
 * card when the shown meeting ends. Recent-list clicks and the join button share one debounce
 * stamp, and onDestroy undoes the receiver registration and timer.
 */
package com.valvirex.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.utils.DeviceInfo;
import android.utils.SafeHandler;
import android.utils.VersionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.business.OpenMeetingSpaceActivity;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.activity.business.actions.JoinMeetingActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.activity.business.rank.ConferenceRankActivity;
import com.valvirex.android.activity.business.rank.WeekSummaryActivity;
import com.valvirex.android.activity.business.setting.NetworkUnavailableActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.adapter.RecentRecordAdapter;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.db.po.RecentScheduled;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.net.bean.ConferenceRankBean;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.EpidemicPreferences;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.HeaderModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MeetingCountResponse;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.rest.model.WebRecentCallModel;
import com.valvirex.android.share.ShareUtils;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.utils.Formatter;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.NetworkState;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IwwapiFactory;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.module.floatwindow.FloatWindowManager;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main fragment
 * update ui,handle ui request
 */
public class MainFragment extends BaseFragment implements H5PageManager.OnH5PageUpDateListener {

    private static final String TAG = "MainFragment";

    /**
     * what code handled by uiHandler. setNoNetworkTipVisible(false) posts it with a 5 second delay
     * and setNoNetworkTipVisible(true) removes it, so the tip appears only if no connected signal
     * arrives within that window.
     */
    private static final int MSG_SHOW_NETWORK_TIP = 1;

    /**
     * Tile models for the header grid. sponsorHeader and joinHeader are built in onViewCreated and
     * calendarHeader in setCalendarIcon; refreshHeaderItems picks which of them go into
     * headerItems.
     */
    private HeaderModel sponsorHeader;
    private HeaderModel hostHeader;
    private HeaderModel scheduleHeader;
    private HeaderModel liveHeader;
    private HeaderModel calendarHeader;

    private RelativeLayout scheduleCard;
    /**
     * Today's running or next meeting as chosen by refreshScheduleCard. While it is null the card
     * is hidden and the card and join button clicks do nothing.
     */
    private RecentScheduled recentSchedule;




    private Gson gson;

    private Context appContext;

    private RelativeLayout bannerLayout;
    private TextView bannerTitle;
    private TextView bannerContent;
    private RelativeLayout bannerCloseLayout;
    private IWXAPI wxApi;//微信对象
    private IWWAPI weworkApi;
    /**
     * Praise entrance config, re-read from UiConfigPreferences by chooseBannerByDate and
     * showBanner. The week and rank banners need it non-null with isDisplay() true.
     */
    private UIConfigModel.EntranceListBean.EntranceBean bannerEntrance;
    /**
     * Banner style last set by a show method ("week", "rank" or "openSpace"); the banner body and
     * close clicks branch on it. It starts null, so those clicks do nothing until a show method
     * has run.
     */
    private String bannerType;
    /**
     * Built once by initInviteDialog and reused by showInviteDialog; shareInviteByWeixin dismisses
     * it after a share.
     */
    private BottomSheetDialog inviteDialog;

    private UiConfigPreferences userPrefs;
    private CloudMeetingRoom cloudRoom;

    private ProgressBar progressBar;
    private View errorPage;

    /**
     * Its visibility also acts as a connection flag: refreshHeaderItems retries loading the UI
     * config only while the tip is GONE.
     */
    private RelativeLayout noNetworkTip;

    private LinearLayout headerContainer;

    private TextView meetingSubject;
    private TextView meetingTime;
    private Button joinButton;

    private RecyclerView recentList;
    private RecentRecordAdapter recentAdapter;
    private GridView headerGrid;
    private Button enterpriseButton;
    private HeaderAdapter headerAdapter;

    /**
     * Backing list that HeaderAdapter reads directly; refreshHeaderItems clears and refills it in
     * place and then notifies the adapter.
     */
    private ArrayList<HeaderModel> headerItems = new ArrayList<HeaderModel>();
    private HeaderModel joinHeader;


    /**
     * When true, syncMeetingRoom dials the cloud room number if a room exists, and otherwise falls
     * back to the open-space banner.
     */
    private boolean pendingOpenSpace;

    private String devHomeUrl = "http://devcdn.example/noa/home.html?1323324";

    private String nativeHomeUrl = "file:///android_asset/native/home.html";

    /**
     * Filled by buildRequestHeaders with the n-ua and Accept-Language entries.
     */
    private Map<String, String> requestHeaders = new HashMap<>();

    /**
     * Filled from the login response and the cloud room in onServiceConnected and then handed to
     * H5PageManager.saveH5NeedData.
     */
    private UserInfoOFWebPage userInfo = new UserInfoOFWebPage();

    /**
     * Web-side copy of the recent calls, rebuilt by refreshRecentCalls in the same order as the
     * list given to the adapter.
     */
    private ArrayList<WebRecentCallModel> recentCallModels = new ArrayList<WebRecentCallModel>();

    /**
     * Set in onViewCreated and cleared by the next onResume, so the first resume after a view is
     * built skips the schedule-card refresh and later resumes run it.
     */
    private boolean viewJustCreated;

    private boolean enabled = false;

    /**
     * updateRecentCall looks for "recentCallUpdate" in this set; the set starts empty.
     */
    private Set<String> callbackActions = new HashSet<>();

    /**
     * Starts as an immutable empty map. onServiceConnected replaces it with every UI-config entry,
     * and updateCustomState with the contents of the customizationstate preferences file.
     */
    private Map<String, Object> uiCustomData = Collections.emptyMap();

    /**
     * Debounce stamp shared by recent-list item clicks (1000 ms window) and the join button (2000
     * ms window). An accepted tap in either place resets it, so a join tap at t=0 also blocks a
     * list tap at t=800 ms.
     */
    private long lastClickTime;

    /**
     * Used for call-record lookup and deletion and for schedule queries and deletion;
     * retryAggregation makes its own instance instead.
     */
    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();

    /**
     * List currently handed to recentAdapter by refreshRecentCalls. The long-press and delete
     * handlers index it by adapter position, so it has to stay in step with what the adapter
     * shows.
     */
    private List<CallRecord> callRecords = new ArrayList<>();

    /**
     * Cleared by handleMeetingCountSuccess when the meeting-count response does not qualify for
     * the open-space banner.
     */
    private boolean showSpaceBanner = true;

    private boolean micOn;
    private boolean cameraOn;

    /**
     * Counts UI-config retries in refreshHeaderItems and is reset to 0 on each service connection.
     * Values 0, 1 and 2 each trigger a retry, so three retries run before the fallback tiles are
     * used.
     */
    private int retryCount;

    /**
     * Created in onViewCreated; source of the mute-mic and close-camera flags read just before
     * each call.
     */
    private AppVersionPreference callSettings;

    /**
     * Bound to the looper of the thread that constructs the fragment. Its only job is to show the
     * no-network tip when MSG_SHOW_NETWORK_TIP fires; other what codes are ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NETWORK_TIP:
                    // The delayed message can fire when the view does not exist, so the tip
                    // reference is checked first.
                    if (noNetworkTip != null) {
                        noNetworkTip.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Taken from the service in onServiceConnected. shareInviteByWeixin does nothing while it
     * lacks a user profile, and showOpenSpaceBanner then keeps a creation time of 0.
     */
    private LoginResponse loginResponse;
    /**
     * Timer and pending task that refresh the schedule card when the shown meeting ends.
     * cancelScheduleTimer nulls both and startScheduleTimer recreates them, because a cancelled
     * Timer cannot schedule again.
     */
    Timer scheduleTimer = new Timer();
    ScheduleTimerTask scheduleTimerTask = new ScheduleTimerTask();

    /**
     * Registers callStateReceiver on the attaching context and keeps that context in appContext,
     * which onDestroy uses to unregister it; the two calls must stay paired.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentActions.Receiver.CALL_STATE_CHANGE);

        context.registerReceiver(callStateReceiver, intentFilter);
    }

    /**
     * userPrefs has to be set before refreshRecentCalls runs, since that method reads
     * isService188Shown from it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userPrefs = UiConfigPreferences.getInstance();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the same context that onAttach registered with.
        appContext.unregisterReceiver(callStateReceiver);
        // Stops any pending end-of-meeting task so it cannot post a schedule refresh after the
        // fragment is destroyed.
        cancelScheduleTimer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layout_main, container, false);
    }

    /**
     * Binds every view, wires the click listeners and builds the tile models. The content itself
     * is loaded later by onServiceConnected and onResume; the banner starts hidden.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewJustCreated = true;

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_bg));


        noNetworkTip = (RelativeLayout) view.findViewById(R.id.tip_no_network);


        errorPage = view.findViewById(R.id.load_error_page);

        scheduleCard = (RelativeLayout) view.findViewById(R.id.rela_schedule_meeting);


        meetingSubject = (TextView) view.findViewById(R.id.meeting_subject);


        meetingTime = (TextView) view.findViewById(R.id.meeting_time);


        joinButton = (Button) view.findViewById(R.id.bt_go_to_meeting);

        bannerLayout = (RelativeLayout) view.findViewById(R.id.rela_banner);
        bannerTitle = (TextView) view.findViewById(R.id.tv_banner_title);
        bannerContent = (TextView) view.findViewById(R.id.tv_banner_content);
        bannerCloseLayout = (RelativeLayout) view.findViewById(R.id.rela_close_banner);
        enterpriseButton = (Button) view.findViewById(R.id.bt_enterprise);

        gson = new Gson();

        /* 微信 */
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");

        weworkApi = IwwapiFactory.getInstance().getIwwapi();

        // Builds the reusable invite bottom sheet; its share button reads wxApi, which is already
        // created at this point.
        initInviteDialog();
        // 初始化AppSettings本地数据
        callSettings = new AppVersionPreference(getContext());

        // Opens the network-unavailable screen and, in the same tap, asks the service to reconnect
        // push; reconnectService also hides the tip.
        noNetworkTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), NetworkUnavailableActivity.class));
                L.i(TAG, "no network tip bar clicked, reconnectWs");
                MainFragment.this.reconnectService();
            }
        });

        recentList = (RecyclerView) view.findViewById(R.id.list_recents);

        recentList.setFocusable(false);

        recentAdapter = new RecentRecordAdapter(getActivity());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        recentList.setLayoutManager(mLayoutManager);

        recentList.setAdapter(recentAdapter);

        // Positions outside the adapter's list are ignored. If the floating call window is
        // showing, the tap returns to the ongoing call screen instead of dialing the record.
        recentAdapter.setOnItemClickListener(new RecentRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<CallRecord> mCallRecords = recentAdapter.getCallRecords();
                if (mCallRecords != null && mCallRecords.size() > 0 && position >= 0 && position < mCallRecords
                        .size()) {
                    if (FloatWindowManager.isFloatCellShow()) {
                        Intent callIntent = new Intent(getContext(), JalrovikCallActivity.class);
                        startActivity(callIntent);
                    } else {
                        CallRecord callRecord = mCallRecords.get(position);
                        if (callRecord != null) {
                            // Passed to callWithSettings as its fourth flag; a record with a
                            // stored room password gives false.
                            boolean roomPwdEmpty = TextUtils.isEmpty(callRecord.getRoompwd());
                            long currentTime = System.currentTimeMillis();
                            L.i(TAG, "currentTime: " + currentTime + ",lastClickTime: " + lastClickTime + ",currentTime " +
                                    "- lastClickTime: " + (currentTime - lastClickTime));
                            // Drops taps that come 1000 ms or less after the last accepted tap
                            // here or on the join button, e.g. lastClickTime 5000 and a tap at
                            // 5900 gives 900, so the tap is ignored.
                            if ((currentTime - lastClickTime) > 1000) {
                                lastClickTime = currentTime;
                                //呼叫之前先获取最新的 麦克、摄像头开关状态
                                micOn = callSettings.isEnableMuteMic();
                                cameraOn = callSettings.isEnableCloseCamera();
                                startCall(callRecord.getDailNumber(),
                                        micOn, cameraOn, roomPwdEmpty);
                                AnalyticsReporter.onEvent(MobileApplication.getAppContext(), "main_page2_click_history_join_meeting");
                            }
                        }
                    }
                }
            }
        });

        // Works on callRecords rather than the adapter's own list and requires cloudRoom to be
        // loaded. Rows for the cloud room number and for the two fixed numbers cannot be deleted;
        // any other row gets the delete popup.
        recentAdapter.setOnItemLongClickListener(new RecentRecordAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (cloudRoom != null && callRecords != null && callRecords.size() > 0) {
                    CallRecord callRecord = callRecords.get(position);
                    if (cloudRoom.getMeetingNumber().equals(callRecord.getDailNumber()) || "188188"
                            .equals(callRecord
                            .getDailNumber
                            ()) || "288288".equals(callRecord.getDailNumber())) {
                        return;
                    } else {
                        showDeleteCallPopup(position, view);
                    }
                }
            }
        });

        // Opens the schedule-details H5 page for recentSchedule; the random v parameter, an
        // integer from 0 to 9999, makes the URL differ between opens.
        scheduleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recentSchedule != null) {
                    String url = H5PageManager.getInstance().getH5PageHost() + "schedule-details.html?v=" + (int)
                            (Math.random() * 10000) + "&id=" + recentSchedule.getId() + "&from=order&h5versionCode=0&hideInviteAttendee=true";
                    openWebBusiness(url, null);
                }
            }
        });

        // As with list items, a showing float window returns to the call; otherwise it dials the
        // schedule's conference number, with a 2000 ms debounce on the shared lastClickTime.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FloatWindowManager.isFloatCellShow()) {
                    Intent callsIntent = new Intent(getContext(), JalrovikCallActivity.class);
                    startActivity(callsIntent);
                } else {
                    if (recentSchedule != null) {
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - lastClickTime) > 2000) {
                            lastClickTime = currentTime;
                            //呼叫之前先获取最新的 麦克、摄像头开关状态
                            micOn = callSettings.isEnableMuteMic();
                            cameraOn = callSettings.isEnableCloseCamera();
                            MakeCallManager makeCallManager = new MakeCallManager(getActivity());
                            // Seven-argument overload with true as the fourth flag and three
                            // nulls, whereas the recent-list path uses the four-argument form
                            // through startCall.
                            makeCallManager.callWithSettings(recentSchedule.getConferenceNumber(), micOn, cameraOn, true, null, null, null);
                        }
                    }
                }
            }
        });

        // Saves the dismissal for the current banner type and then reselects a banner through
        // refreshBanner. Closing the week banner also stamps rankTime, which both showWeekBanner
        // and showRankBanner measure their 7-day reopen window from.
        bannerCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("week".equals(bannerType)) {
                    AnalyticsReporter.onEventWithValue(getContext(), "main_page2_banner_close", "type", "report");
                    UserConfigPreferences.getInstance().setCloseWeekBanner(true);
                    UserConfigPreferences.getInstance().setRankTime(System
                            .currentTimeMillis());
                } else if ("rank".equals(bannerType)) {
                    AnalyticsReporter.onEventWithValue(getContext(), "main_page2_banner_close", "type", "praise");
                    UserConfigPreferences.getInstance().setCloseRankBanner(true);
                } else if ("enterprise".equals(bannerType)) {
                    // The analytics value depends on membership: "invite" for users with an
                    // enterprise id who are in the enterprise, "create" for everyone else.
                    String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
                    boolean isInEnterprise = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
                    if (StringUtils.isNotEmpty(enterpriseId) && isInEnterprise) {
                        AnalyticsReporter.onEventWithValue(getContext(), "main_page2_banner_close", "type", "invite");
                    } else {
                        AnalyticsReporter.onEventWithValue(getContext(), "main_page2_banner_close", "type", "create");
                    }
                    UserConfigPreferences.getInstance().setCloseEnterpriseBanner(true);
                    UserConfigPreferences.getInstance().setEnterpriseTime(System
                            .currentTimeMillis());
                } else if ("openSpace".equals(bannerType)) {
                    // The open-space close flag is stored per user id.
                    EpidemicPreferences.getInstance().setCloseSpaceBanner(true, UrlManager.getUserId());
                }
                refreshBanner();
            }
        });

        // Routes by bannerType: week and rank open their summary screens, enterprise opens the
        // invite sheet or the enterprise page depending on membership, and openSpace opens the
        // meeting-space screen.
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("week".equals(bannerType)) {
                    AnalyticsReporter.onEventWithValue(getContext(), "main_page2_banner_select", "type", "report");
                    Intent intent = new Intent(getActivity(), WeekSummaryActivity.class);
                    startActivity(intent);
                } else if ("rank".equals(bannerType)) {
                    AnalyticsReporter.onEventWithValue(getContext(), "main_page2_banner_select", "type", "praise");
                    Intent intent = new Intent(getActivity(), ConferenceRankActivity.class);
                    startActivity(intent);
                } else if ("enterprise".equals(bannerType)) {
                    String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
                    boolean isInEnterprise = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
                    if (StringUtils.isNotEmpty(enterpriseId) && isInEnterprise) {
                        AnalyticsReporter.onEventWithValue(getContext(), "main_page2_banner_select", "type", "invite");
                        showInviteDialog();
                    } else {
                        AnalyticsReporter.onEventWithValue(getContext(), "main_page2_banner_select", "type", "create");
                        ContactManager.getInstance().openEnterprisePage(getActivity());
                    }
                } else if ("openSpace".equals(bannerType)) {
                    Intent intent = new Intent(getActivity(), OpenMeetingSpaceActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Uses the same membership test as the enterprise banner: members get the invite sheet,
        // everyone else the enterprise creation page.
        enterpriseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId
                        ());
                boolean isInEnterprise = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
                if (StringUtils.isNotEmpty(enterpriseId) && isInEnterprise) {
                    AnalyticsReporter.onEventWithValue(getContext(), "main_page2_banner_select", "type", "invite");
                    showInviteDialog();
                } else {
                    AnalyticsReporter.onEventWithValue(getContext(), "main_page2_banner_select", "type", "create");
                    ContactManager.getInstance().openEnterprisePage(getContext());
                }
            }
        });

        // The name strings passed here are what onHeaderClick matches on, and the last argument is
        // the analytics event id reported when the tile is clicked.
        sponsorHeader = new HeaderModel(R.drawable.start_meeting_image, R.string.sponsor_meeting, "layout_sponsor_metting",
                "main_page2_initiate_meeting");
        joinHeader = new HeaderModel(R.drawable.join_meeting_image, R.string.join_meeting, "layout_join_metting",
                "main_page2_join_meeting");
        // Builds calendarHeader with the icon for today's date.
        setCalendarIcon();

        headerGrid = (GridView) view.findViewById(R.id.main_gridview);

        headerAdapter = new HeaderAdapter();

        headerGrid.setAdapter(headerAdapter);

        // Shows the first-run guide popup if the novice-guidance flag is still set.
        showGuideIfNeeded(view);
        buildRequestHeaders();

        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a delete popup below the long-pressed row, shifted 200 dp right and 15 dp up. Deleting
     * removes the stored record and rebuilds the list through refreshRecentCalls, which reads the
     * history again from the service.
     */
    private void showDeleteCallPopup(final int position, final View anchorView) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_delete_recent_call, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(anchorView, DensityUtil.dpToPx(200), DensityUtil.dpToPx(-15));
        TextView deleteView = (TextView) view.findViewById(R.id.tv_delete_call);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index captured at long-press time; the record is looked up again
                // by its number so that the delete acts on the stored database row.
                String number = callRecords.get(position).getDailNumber();
                CallRecord deleteCall = databaseAccessor.queryCallRecordByNumber(number);
                databaseAccessor.deleteCallRecord(deleteCall);
                refreshRecentCalls();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Creates a fresh MakeCallManager per call; roomPwdEmpty goes through unchanged as the fourth
     * flag.
     */
    private void startCall(String number, boolean micOn, boolean cameraOn, boolean roomPwdEmpty) {
        MakeCallManager makeCallManager = new MakeCallManager(getActivity());
        makeCallManager.callWithSettings(number, micOn, cameraOn, roomPwdEmpty);
    }


    /**
     * The parameter means "connected". True cancels any pending show and hides the tip right away;
     * false only schedules the tip 5 s later, so a drop that reconnects within 5 s never shows it.
     * Each extra false queues another delayed message, and each one just sets VISIBLE.
     */
    private void setNoNetworkTipVisible(boolean isConnect) {
        if (isConnect) {
            uiHandler.removeMessages(MSG_SHOW_NETWORK_TIP);
            if (noNetworkTip != null) {
                noNetworkTip.setVisibility(View.GONE);
            }
        } else {
            uiHandler.sendEmptyMessageDelayed(MSG_SHOW_NETWORK_TIP, 5 * 1000);
        }
    }

    /**
     * While the novice-guidance flag is set, marks the first app start for the current user and
     * shows the start-meeting guide; the guide clears the flag when it is dismissed.
     */
    private void showGuideIfNeeded(View view) {
        final AppSettingsPreferences settings = new AppSettingsPreferences(getActivity());
        if (view != null && settings != null) {
            if (settings.isNoviceGuidance()) {
                FolderStatePreferences.getInstance().setFirstApp(UrlManager.getUserId(), true);
                showStartMeetingGuide(view, settings);
            }
        }
    }

    /**
     * Skips when the activity is finishing. The popup dims its own background and the window alpha
     * is dropped to 0.4; both the know button and the dismiss listener restore alpha 1.0 and clear
     * the guidance flag, so the guide stops appearing after one dismissal.
     */
    private void showStartMeetingGuide(View view, final AppSettingsPreferences settings) {
        if (getActivity().isFinishing()) {
            return;
        }
        final View stubLine = view.findViewById(R.id.stubLine);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_start_meeting_guide, null);
        TextView thridTV = ((TextView) contentView.findViewById(R.id.tv_last));
        thridTV.setText(Html.fromHtml(getString(R.string.guide_start_meeting_third)));
        Button startMeetingBtn = (Button) contentView.findViewById(R.id.bt_meeting);
        String systemLanguage = Locale.getDefault().getLanguage();
        // For an English system language the button is narrowed to 103 dp, moved 80 dp right and
        // given 12 sp text.
        if (!TextUtils.isEmpty(systemLanguage) && systemLanguage.equals(Locale.ENGLISH.getLanguage())) {
            RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) startMeetingBtn.getLayoutParams();
            pa.width = DensityUtil.dpToPx(103);
            pa.leftMargin = DensityUtil.dpToPx(80);
            startMeetingBtn.setLayoutParams(pa);
            startMeetingBtn.setTextSize(12);
        }

        // 500 dp wide popup with a 0.4 black dim; because outside touches are enabled, a tap
        // outside dismisses it and runs the dismiss listener below.
        final com.zyyoona7.popup.EasyPopup popup = com.zyyoona7.popup.EasyPopup.create()
                .setWidth(DensityUtil.dpToPx(500))
                .setContentView(contentView)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.4f)
                .setDimColor(Color.BLACK)
                .apply();

        View knowButton = contentView.findViewById(R.id.bt_know);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.setNoviceGuidance(false);
                popup.dismiss();
                setWindowAlpha(1.0f);
            }
        });

        // Anchored to stubLine; the window is dimmed to 0.4 alpha as soon as it is shown.
        popup.showAtAnchorView(stubLine, 2, 0);
        setWindowAlpha(0.4f);

        // Covers every dismissal path, including outside taps that skip the know button.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                settings.setNoviceGuidance(false);
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Dereferences getActivity(), so call it only while the fragment is attached to an activity.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Starts the data load: stores the service, resets retryCount, snapshots the UI config, builds
     * userInfo with or without the cloud room, and then refreshes tiles, recent calls and the
     * banner. An exception stops the remaining steps and is only printed, e.g. a RemoteException
     * from getCloudMeetingRoom leaves tiles and banner unrefreshed.
     */
    @Override
    protected void onServiceConnected(IServiceAidl mService) {
        L.i(TAG, "onServiceConnected called");
        super.onServiceConnected(mService);

        this.service = mService;
        retryCount = 0;
        try {
            // Snapshot of every cached UI-config entry; it is serialized to JSON and embedded in
            // userInfo.
            this.uiCustomData = (Map<String, Object>) UiConfigPreferences.getInstance().getAllConfig();

            String uiCustomJson = JsonHelper.toJson(this.uiCustomData);

            loginResponse = mService.getLoginResponse();

            cloudRoom = mService.getCloudMeetingRoom();
            // Without a cloud room, userInfo gets a null meeting number and its room id and name
            // are left unset.
            if (cloudRoom != null) {
                userInfo
                        .copyFromLoginResponse(mService.getLoginResponse(), cloudRoom.getMeetingNumber(),
                                VersionUtil.getVersionName(getActivity()), uiCustomJson);
                userInfo.setCmrId(String.valueOf(cloudRoom.getId()));
                userInfo.setCmrName(cloudRoom.getDisplayName());
            } else {
                userInfo
                        .copyFromLoginResponse(mService.getLoginResponse(), null, VersionUtil
                                .getVersionName(getActivity()), uiCustomJson);
            }

            H5PageManager.getInstance().saveH5NeedData(getActivity(), userInfo);

            // Runs before the recent-call refresh; updateRecentCall then calls refreshRecentCalls
            // again before its callback check.
            refreshHeaderItems();

            refreshRecentCalls();

            updateRecentCall();

            // A null or UN_KNOWN network state schedules the no-network tip, which appears after 5
            // s unless a connected message cancels it.
            NetworkState state = mService.getNetworkState();
            if (state == null || state.getType() == NetworkState.NetworkType.UN_KNOWN) {
                setNoNetworkTipVisible(false);
            }

            refreshBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds headerItems from the cached UI-config flags in the order sponsor, join, calendar.
     * With no cached config, and only while the no-network tip is hidden, it requests the config
     * again up to three times; after that it falls back to join and calendar. While the tip is
     * visible, the grid is left empty.
     */
    private void refreshHeaderItems() {
        if (headerItems != null) {
            headerItems.clear();
            if(UiConfigPreferences.getInstance().isUiConfigCached()) {
                if (UiConfigPreferences.getInstance().isInviteMeetingShown()) {
                    headerItems.add(sponsorHeader);
                }

                if (UiConfigPreferences.getInstance().isJoinMeetingShown()) {
                    headerItems.add(joinHeader);
                }

                if (UiConfigPreferences.getInstance().isCalendarShown()) {
                    headerItems.add(calendarHeader);
                }
            } else {
                if (noNetworkTip != null && noNetworkTip.getVisibility() == View.GONE) {
                    L.i(TAG, "updateHeaderView, websocket has active, but ui config has not cached, so just retry it");
                    if (retryCount <= 2) {
                        retryCount ++;
                        L.i(TAG, " retryAggregation： " + retryCount);
                        // Only requests the config; a later refreshHeaderItems call, such as the
                        // one from updateCustomState, evaluates the cache again.
                        retryAggregation();
                    } else {
                        headerItems.add(joinHeader);
                        headerItems.add(calendarHeader);
                    }
                }
            }
        }
        if(headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After 500 ms on the calling thread's looper, requests the full ("all") UI config for the
     * logged-in user again. It is skipped when a login is required, no user profile exists, or the
     * config has been cached in the meantime.
     */
    private void retryAggregation() {
        new Handler().postDelayed(new Runnable(){
            public void run() {
                DatabaseAccessor databaseAccessor = new DatabaseAccessor();
                if(databaseAccessor != null && !databaseAccessor.checkNeedLogin()) {
                    if(databaseAccessor.getLoginResponse() !=null && databaseAccessor.getLoginResponse().getUserProfile
                            () != null) {
                        L.i(TAG, "retryUICustomizationState.hasCached ：" + UiConfigPreferences.getInstance()
                                .isUiConfigCached());
                        if(!UiConfigPreferences.getInstance().isUiConfigCached()) {
                            String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId
                                    (databaseAccessor.getLoginResponse()
                                            .getUserProfile().getId());
                            // 重新请求一次
                            AccountManager.getInstance().getUiConfig
                                    (databaseAccessor.getLoginResponse()
                                            .getUserProfile().getId()
                                            , enterpriseId, "all");
                        }

                    }
                }
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reloads recent calls, refreshes the schedule card except on the first resume after the view
     * was built, reselects the banner and asks the service to reconnect push.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(recentList != null) {
            recentList.setFocusable(false);
        }
        refreshRecentCalls();

        L.i(TAG, "MainFragment isCreateView: " + viewJustCreated);
        if(viewJustCreated) {
            viewJustCreated = false;
        } else {
            refreshScheduleCard(false);
        }
        refreshBanner();
        reconnectService();
    }

    /**
     * Does nothing until the service has connected. The tip is hidden at once, before push has
     * reconnected; a later disconnected message arms it again.
     */
    private void reconnectService() {
        if(service != null) {
            try {
                noNetworkTip.setVisibility(View.GONE);
                if(!service.isPushConnected()) {
                    L.i(TAG, "retryConnect");
                    service.reconnectPush();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Callback from H5PageManager; here it only logs the main page URL.
     */
    @Override
    public void onUpdate() {
        L.i(TAG, "h5 page update, load page url: " + H5PageManager.getInstance().getMainPageUrl());
    }

    /**
     * Pulls the call history from the service, reverses it, puts the cloud room record first,
     * optionally removes the two fixed numbers, then hands the list to the adapter and rebuilds
     * recentCallModels. It does nothing before the service connects, and a null history only
     * empties callRecords and recentCallModels.
     */
    public void refreshRecentCalls() {
        try {
            if(service != null) {
                callRecords.clear();
                List<CallRecord> records = service.getCallRecords();

                L.i(TAG, "getRecentCallRecord:records:" + records);

                recentCallModels.clear();
                if (records != null) {
                    // Reverses in place the list returned by the service, so its last entry
                    // becomes the first row.
                    Collections.reverse(records);
                    if(recentAdapter != null) {
                        String cmrNumber = UserConfigPreferences.getInstance().getTextByKey("cloudMeetingNumber");
                        L.i(TAG, "cmrNumber: " + cmrNumber);
                        // A stored cloud room record moves to index 0 only if a matching number
                        // was already in the list, and the database copy replaces the list entry:
                        // [A, CMR, B] becomes [CMR', A, B]. Without a match the list stays as it
                        // was.
                        CallRecord cmrRecord = databaseAccessor.queryCallRecordByNumber(cmrNumber);
                        if (cmrRecord != null) {
                            // 云会议室记录置顶
                            boolean found = false;
                            for (int j = 0; j < records.size(); j++) {
                                CallRecord callRecord = records.get(j);
                                if (callRecord != null && callRecord.getDailNumber() != null && callRecord
                                        .getDailNumber().equals
                                                (cmrRecord.getDailNumber())) {
                                    records.remove(j);
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                records.add(0, cmrRecord);
                            }
                        } else {
                            // With no stored record, a record with callType 3 is built from the
                            // service's cloud room and put first, and the room number is saved
                            // under cloudMeetingNumber.
                            if (getAIDLService() != null) {
                                CloudMeetingRoom room = getAIDLService().getCloudMeetingRoom();
                                if (room != null) {
                                    UserConfigPreferences.getInstance().saveString("cloudMeetingNumber", room.getMeetingNumber());
                                    CallRecord record = new CallRecord();
                                    record.setDisplayName(room.getDisplayName());
                                    record.setDailNumber(room.getMeetingNumber());
                                    record.setRoompwd(room.getPassword());
                                    record.setCallType(3);
                                    records.add(0, record);
                                }
                            }
                        }
                        // 未开启时隐藏 188188、288288 的记录
                        if(!userPrefs.isService188Shown()) {
                            // An Iterator is used because removing from the list inside a for-each
                            // loop would throw ConcurrentModificationException.
                            Iterator<CallRecord> iterator = records.iterator();
                            while (iterator.hasNext()) {
                                CallRecord record = iterator.next();
                                if(!TextUtils.isEmpty(record.getDailNumber()) && (record.getDailNumber().equals("188188")||record.getDailNumber().equals("288288"))) {
                                    iterator.remove();
                                }
                            }
                        }
                        L.i(TAG, "CALL LIST: " + records.toString());
                        // callRecords is replaced by this list so that long-press and delete
                        // positions match the rows the adapter shows.
                        callRecords = records;
                        recentAdapter.setCallRecords(callRecords);
                        recentAdapter.notifyDataSetChanged();
                    }
                    // recentCallModels is rebuilt from the same ordered list, even when the
                    // adapter does not exist yet.
                    for (CallRecord callRecord : records) {
                        WebRecentCallModel recentCall = new WebRecentCallModel();
                        recentCall.copyFromCallRecord(callRecord);
                        recentCallModels.add(recentCall);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cold Observable: each subscription runs the database query on the io scheduler and delivers
     * the single list on the main thread.
     */
    Observable<List<CallRecord>> queryCallRecordsObservable() {
        return Observable.create((ObservableOnSubscribe<List<CallRecord>>) emitter -> {
            emitter.onNext(databaseAccessor.queryCallRecord());
            emitter.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Reloads uiCustomData from the customizationstate preferences file and then rebuilds the
     * tiles; MainHandler runs it on message 5168.
     */
    private void updateCustomState() {
        L.i(TAG, "updateCustomState called");
        if (getActivity() != null) {
            SharedPreferences customizationprefs = getActivity().getSharedPreferences("customizationstate", Context.MODE_PRIVATE);
            if (customizationprefs != null) {
                uiCustomData = (Map<String, Object>) customizationprefs.getAll();
            }
        }

        L.i(TAG, "updateCustomState: uiCustomData:" + uiCustomData);

        refreshHeaderItems();
    }

    /**
     * Refreshes the list; the recentCallUpdate check only decides which line gets logged.
     */
    public void updateRecentCall() {
        L.i(TAG, "updateRecentCall called");
        refreshRecentCalls();
        if (callbackActions != null && callbackActions.contains("recentCallUpdate")) {
            L.i(TAG, "getRecentCallRecord:recentCallJson:" + recentCallModels);
        } else {
            L.i(TAG, "do nothing because no recentCallUpdate callback");
        }
    }

    /**
     * Only logs the schedule id.
     */
    public void sendScheduleMessage(String scheduleId) {
        L.i(TAG, "send schedule message, id: " + scheduleId);
    }

    /**
     * Builds the n-ua value as &-joined KEY=value pairs: platform, version code, the fixed DR
     * pair, screen size as width*height, manufacturer, model, OS version, API level, and the
     * location longitude and latitude. A 1080 by 2340 screen gives RL=1080*2340; a default locale
     * of zh_CN gives Accept-Language zh-CN.
     */
    private void buildRequestHeaders() {
        DeviceInfo.Info info = DeviceInfo.getInfo();
        StringBuffer buffer = new StringBuffer();
        buffer.append("PL=ANDROID")
                .append("&AV=" + VersionUtil.getVersionCode(getActivity()))
                .append("&DR=8645")
                .append("&RL=" + info.getScreenWidth() + "*" + info.getScreenHeight())
                .append("&MF=" + info.getManufacturer())
                .append("&MO=" + info.getModel())
                .append("&OS=" + info.getOsVersion())
                .append("&API=" + info.getApiLevel())
                .append("&LCLO=" + BaiduLocationManager.instance().getBdLocation().getLongitude())
                .append("&LCLA=" + BaiduLocationManager.instance().getBdLocation().getLatitude());

        requestHeaders.put("n-ua", buffer.toString());
        requestHeaders.put("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
    }

    /**
     * title may be null, as it is when opened from the schedule card.
     */
    private void openWebBusiness(String pageUrl, String title) {
        Intent intent = new Intent(getActivity(), WebBusinessActivity.class);
        intent.putExtra("web_business_url", pageUrl);
        intent.putExtra("web_business_title", title);
        startActivity(intent);
    }

    /**
     * Reacts only to CALL_STATE_CHANGE, and handles it by refreshing recent calls; the broadcast
     * lives from onAttach to onDestroy.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equals(IntentActions.Receiver.CALL_STATE_CHANGE)) {
                    MainFragment.this.updateRecentCall();
                }
            }
        }
    };

    /**
     * Set by onServiceConnected. refreshRecentCalls and reconnectService do nothing while it is
     * null, while other paths go through getAIDLService() instead.
     */
    private IServiceAidl service;


    /**
     * Each call returns a Messenger backed by a fresh MainHandler, so its messages reach
     * handleFragmentMessage for this fragment.
     */
    @Override
    protected Messenger getMessenger() {
        return new Messenger(new MainHandler(this));
    }

    /**
     * Reloads cloudRoom from the service. With pendingOpenSpace set, an existing room leads to
     * callMeetingNumber with its number and a missing room to the open-space banner; without it
     * only cloudRoom is updated.
     */
    private void syncMeetingRoom() {
        try {
            cloudRoom = getAIDLService().getCloudMeetingRoom();
            if(cloudRoom != null && pendingOpenSpace){
                callMeetingNumber(cloudRoom.getMeetingNumber());
            } else {
                if(pendingOpenSpace) {
                    showBanner("openSpace");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A type 1 response with count 3 or less (e.g. type 1, count 2) goes to the open-space banner.
     * Anything else (e.g. count 4) stores that the space banner is off for this user and falls
     * back to the weekday choice. A null response or null data also goes to the open-space banner.
     */
    private void handleMeetingCountSuccess(MeetingCountResponse response) {
        L.i(TAG, "handleMeetingCountSuccess :" + response);
        if (response != null && response.getData() != null) {
            String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId
                    ());
            boolean isInEnterprise = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
            if (response.getData().getType() == 1 && response.getData().getCount() <= 3) {
                showBanner("openSpace");
            } else {
                showSpaceBanner = false;
                EpidemicPreferences.getInstance().setShowSpaceBanner(false, UrlManager.getUserId());
                chooseBannerByDate();
            }
        } else {
            showBanner("openSpace");
        }
    }

    /**
     * A failed count request also leads to the open-space banner.
     */
    private void handleMeetingCountFail(Object tag) {
        L.i(TAG, "handleMeetingCountFail :" + tag);
        showBanner("openSpace");
    }

    /**
     * Fills the banner text from the rank list. With one entry it names that user; with more it
     * names the entries at index 1 and 2. Names longer than 5 characters keep their first 4 plus
     * an ellipsis ("abcdefg" becomes "abcd…"), while a 5-character name stays whole. If no usable
     * name remains, a generic colleague text is used.
     */
    private void dispatchRankSuccess(List<ConferenceRankBean> rankList) {
        L.i(TAG, "dispatchRankSuccess");
        if(rankList != null && rankList.size() > 0) {
            L.i(TAG, "rankList.size: " + rankList.size());
            if(rankList.size() == 1) {
                String first = null;
                if(rankList.get(0).getUserName() != null) {
                    if(rankList.get(0).getUserName().length() > 5) {
                        first = rankList.get(0).getUserName().substring(0, 4) + "…";
                    }else {
                        first = rankList.get(0).getUserName();
                    }
                }

                if(TextUtils.isEmpty(first)) {
                    bannerContent.setText("您的同事正在使用");
                } else {
                    bannerContent.setText(first + "正在使用");
                }

            }else {
                String first = null;
                String second = null;
                if(rankList.get(1).getUserName() != null) {
                    if(rankList.get(1).getUserName().length() > 5) {
                        first = rankList.get(1).getUserName().substring(0, 4) + "…";
                    }else {
                        first = rankList.get(1).getUserName();
                    }
                }

                if(rankList.size() > 2 && rankList.get(2).getUserName() != null) {
                    if(rankList.get(2).getUserName().length() > 5) {
                        second = rankList.get(2).getUserName().substring(0, 4) + "…";
                    }else {
                        second = rankList.get(2).getUserName();
                    }
                }

                // Both names join with the enumeration mark; if only one exists it stands alone,
                // and an empty list of names gives the generic text.
                if(first != null && second != null) {
                    bannerContent.setText(first + "、" + second + "正在使用");
                } else if(TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)){
                    bannerContent.setText(second + "正在使用");
                } else if(!TextUtils.isEmpty(first)&& TextUtils.isEmpty(second)){
                    bannerContent.setText(first + "正在使用");
                } else {
                    bannerContent.setText("您的同事正在使用");
                }
            }
        }
    }

    private void dispatchRankFail() {
        L.i(TAG, "dispatchRankFail");
    }

    /**
     * Banner work runs only once the view exists and the fragment is added; showBanner repeats the
     * same guard.
     */
    public void refreshBanner(){
        if(bannerLayout!=null && isAdded()) {
            chooseBannerByDate();
        }
    }

    /**
     * Chooses by the weekday label from DateUtils.getWeek. On 周一 with hour > 8 (9:00 onward),
     * enterprise members with a displayable praise entrance get week and others enterprise; on 周三
     * rank; on any other day enterprise. At 周一 08:30 the hour is 8, so the choice falls to
     * enterprise. It never picks openSpace, so showOpenSpaceBanner's fallback cannot loop.
     */
    private void chooseBannerByDate(){
        long currentTime = System.currentTimeMillis();
        String week = DateUtils.getWeek(currentTime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        if(week.equals("周一")&&hour>8){
            String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId
                    ());
            boolean isInEnterprise = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
            bannerEntrance = UiConfigPreferences.getInstance().getPraiseEntrance(UrlManager.getUserId());
            L.i(TAG, "rankModel: " + bannerEntrance);
            if(StringUtils.isNotEmpty(enterpriseId) && isInEnterprise && bannerEntrance != null &&
                    bannerEntrance.isDisplay()){
                showBanner("week");
            }else {
                showBanner("enterprise");
            }
        }else if(week.equals("周三")){
            showBanner("rank");
        }else {
            showBanner("enterprise");
        }
    }

    /**
     * Week and rank need a displayable praise entrance, or the banner is hidden; enterprise always
     * hides it; openSpace is handed to showOpenSpaceBanner. Any other type does nothing.
     */
    private void showBanner(String showType) {
        if(bannerLayout != null && isAdded()) {
            bannerEntrance = UiConfigPreferences.getInstance().getPraiseEntrance(UrlManager.getUserId());
            L.i(TAG, "rankModel: " + bannerEntrance);
            if ("week".equals(showType)) {
                if(bannerEntrance != null && bannerEntrance.isDisplay()){
                    showWeekBanner();
                } else {
                    hideBanner();
                }
            } else if ("rank".equals(showType)) {
                if (bannerEntrance != null && bannerEntrance.isDisplay()) {
                    showRankBanner();
                } else {
                    hideBanner();
                }
            } else if ("enterprise".equals(showType)) {
                hideBanner();
            } else if ("openSpace".equals(showType)) {
                showOpenSpaceBanner();
            }
        }
    }

    /**
     * A closed week banner stays closed until more than 7 days after rankTime: an interval of 8
     * clears the close flag, an interval of 7 does not. When it is not closed, this sets up the
     * week style: title, last-week date range, margins, text sizes and background, with the
     * enterprise button hidden.
     */
    private void showWeekBanner(){
        boolean isCloseBanner = UserConfigPreferences.getInstance().isCloseWeekBanner();
        long beginTime = UserConfigPreferences.getInstance().getRankTime();
        if(isCloseBanner){
            long now = System.currentTimeMillis();
            long dayInterval = DateUtils.dayInterval(now,beginTime);
            if(dayInterval>7){
                UserConfigPreferences.getInstance().setCloseWeekBanner(false);
                bannerLayout.setVisibility("meeting.customer.example".equals(ServerAddress.getHost()) || "testqa".equals
                        (ServerAddress.getHost()) ? View.VISIBLE :
                        View.GONE);
                bannerType = "week";
            }else {
                bannerLayout.setVisibility(View.GONE);
                hideBanner();
            }
        }else {
            bannerType = "week";
            bannerLayout.setVisibility("meeting.customer.example".equals(ServerAddress.getHost()) || "testqa".equals
                    (ServerAddress.getHost()) ? View.VISIBLE :
                    View.GONE);
            L.i(TAG, "phone model: " + Build.MODEL);
            L.i(TAG, "phone devices: " + Build.DEVICE);
            L.i(TAG, "phone manufacurer: " + Build.MANUFACTURER);
            enterpriseButton.setVisibility(View.GONE);
            bannerTitle.setVisibility(View.VISIBLE);
            bannerContent.setVisibility(View.VISIBLE);
            bannerLayout.setBackground(getResources().getDrawable(R.drawable
                    .image_week_summary));
            RelativeLayout.LayoutParams titleLayout = (RelativeLayout.LayoutParams) bannerTitle.getLayoutParams();
            titleLayout.setMargins(0, DensityUtil.dpToPx(16), DensityUtil.dpToPx(52), 0);
            bannerTitle.setLayoutParams(titleLayout);
            bannerTitle.setTextSize(20);
            RelativeLayout.LayoutParams contentLayout = (RelativeLayout.LayoutParams) bannerContent.getLayoutParams();
            contentLayout.setMargins(0, DensityUtil.dpToPx(1), DensityUtil.dpToPx(59), DensityUtil.dpToPx(14));
            bannerContent.setLayoutParams(contentLayout);
            bannerContent.setTextSize(12);
            bannerTitle.setText("一周使用总结");
            // The MM月dd日 pattern formats both ends of last week's date range.
            bannerContent.setText(Formatter.getLastWeekStage("MM月dd日"));
        }
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Same 7-day reopen rule as the week banner, also measured from rankTime. The rank style gets
     * its own margins, text sizes and background; for the two listed hosts it also asks the
     * service about the tickets dialog. The banner text itself comes from dispatchRankSuccess.
     */
    private void showRankBanner(){
        boolean isCloseBanner = UserConfigPreferences.getInstance().isCloseRankBanner();
        long beginTime = UserConfigPreferences.getInstance().getRankTime();

        if(isCloseBanner){
            long now = System.currentTimeMillis();
            long dayInterval = DateUtils.dayInterval(now,beginTime);
            if(dayInterval>7){
                UserConfigPreferences.getInstance().setCloseRankBanner(false);
                bannerLayout.setVisibility("meeting.customer.example".equals(ServerAddress.getHost()) || "testqa".equals
                        (ServerAddress.getHost())? View.VISIBLE :
                        View.GONE);
                bannerType = "rank";
            }else {
                bannerLayout.setVisibility(View.GONE);
                hideBanner();
            }
        }else {
            bannerType = "rank";
            bannerLayout.setVisibility("meeting.customer.example".equals(ServerAddress.getHost()) || "testqa".equals
                    (ServerAddress.getHost())? View.VISIBLE : View.GONE);
            bannerLayout.setBackground(getResources().getDrawable(R.drawable.image_rank_banner));
            enterpriseButton.setVisibility(View.GONE);
            bannerTitle.setVisibility(View.VISIBLE);
            bannerContent.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams titleLayout = (RelativeLayout.LayoutParams) bannerTitle.getLayoutParams();
            titleLayout.setMargins(0, DensityUtil.dpToPx(21), DensityUtil.dpToPx(37), 0);
            bannerTitle.setLayoutParams(titleLayout);
            bannerTitle.setTextSize(17);
            RelativeLayout.LayoutParams contentLayout = (RelativeLayout.LayoutParams) bannerContent.getLayoutParams();
            contentLayout.setMargins(0, DensityUtil.dpToPx(1), DensityUtil.dpToPx(56), DensityUtil.dpToPx(18));
            bannerContent.setLayoutParams(contentLayout);
            bannerContent.setTextSize(9);
            bannerTitle.setText("点击查看本周排行榜");
            if("meeting.customer.example".equals(ServerAddress.getHost()) || "testqa".equals
                    (ServerAddress.getHost())) {
                checkShowTicketsDialog(UrlManager.getUserId());
            }
        }
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Only changes visibility; bannerType keeps its previous value.
     */
    private void hideBanner() {
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Applies to users whose account is at most 7 days old and who have not closed this banner;
     * otherwise the space-banner flag is cleared and the weekday choice runs instead. createTime
     * stays 0 while no user profile is loaded.
     */
    private void showOpenSpaceBanner(){
        boolean isCloseBanner = EpidemicPreferences.getInstance().isCloseSpaceBanner(UrlManager.getUserId());
        long createTime = 0;
        if(loginResponse != null && loginResponse.getUserProfile() != null) {
            createTime = loginResponse.getUserProfile().getUserCreateTime();
        }

        long dayInterval = DateUtils.dayInterval(System.currentTimeMillis(), createTime);
        if(dayInterval>7 || isCloseBanner){
            EpidemicPreferences.getInstance().setShowSpaceBanner(false,UrlManager.getUserId());
            bannerLayout.setVisibility(View.GONE);
            chooseBannerByDate();
        }else {
            bannerType = "openSpace";
            bannerLayout.setVisibility(View.VISIBLE);
            enterpriseButton.setVisibility(View.GONE);
            bannerTitle.setVisibility(View.GONE);
            bannerContent.setVisibility(View.GONE);
            bannerLayout.setBackground(getResources().getDrawable(R.drawable.image_banner_space));
        }
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Skipped for userId -1 or before the service is available; the service is called with false
     * as its second argument.
     */
    public void checkShowTicketsDialog(long userId) {
        if(userId != -1 && getAIDLService() != null){
            try {
                getAIDLService().isShowTicketsDialog(userId, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the number to the service's isMyCMRNumber, does nothing with the returned value,
     * and does nothing at all without a service.
     */
    public void callMeetingNumber(String meetingNumber) {
        if(getAIDLService() != null){
            try {
                getAIDLService().isMyCMRNumber(meetingNumber);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads stored schedules off the main thread, sorts them by start time and picks the first
     * meeting today that is running or yet to start. Along the way it deletes today's meetings
     * that have ended and yesterday's ones; with onlyDelete the picked meeting is deleted instead
     * of shown. It then shows or hides the card and arms a timer for the picked meeting's end.
     */
    public void refreshScheduleCard(boolean onlyDelete) {
        if(scheduleCard == null) {
            return;
        }

        // Captured before the asynchronous query so that every comparison uses one instant.
        long currentTime = System.currentTimeMillis();

        queryScheduleObservable().subscribe(scheduleList -> {
            if(scheduleList != null && scheduleList.size() > 0) {
                // 按开始时间排序
                sortSchedules(scheduleList);

                for(RecentScheduled schedule : scheduleList) {
                    if (DateUtils.isSampleDay(currentTime, schedule.getStartTime())) {
                        // For a meeting whose start is not after its end this equals now <= end,
                        // covering both running and upcoming meetings: at 10:00, a 10:30–11:00
                        // meeting is picked.
                        if ((currentTime >= schedule.getStartTime() && currentTime <= schedule.getEndTime())
                                || (currentTime <= schedule.getStartTime() && currentTime <= schedule.getEndTime())) {
                            if(onlyDelete) {
                               recentSchedule = null;
                               databaseAccessor.deleteRecentSchedule(schedule);
                                break;
                            }
                            recentSchedule = schedule;
                            break;
                        } else if (currentTime > schedule.getEndTime()) {
                            // 删除过期的数据
                            recentSchedule = null;
                            databaseAccessor.deleteRecentSchedule(schedule);
                        } else {
                            recentSchedule = null;
                        }
                    } else if (DateUtils.isYesToDaySchedule(currentTime, schedule.getStartTime())) {
                        //删除 昨天Schedule 数据
                        databaseAccessor.deleteRecentSchedule(schedule);
                        recentSchedule = null;
                    } else {
                        recentSchedule = null;
                    }
                }
            } else {
                recentSchedule = null;
            }
            if (recentSchedule != null) {
                scheduleCard.setVisibility(View.VISIBLE);

                meetingSubject.setText(recentSchedule.getTitle());

                String start = DateUtils.timeToStringMinuteSecond(new Date(recentSchedule.getStartTime()));
                String end = DateUtils.timeToStringMinuteSecond(new Date(recentSchedule.getEndTime()));

                meetingTime.setText(start + "-" + end);

                // Milliseconds until the picked meeting ends: an end of 11:00 at 10:15 gives
                // 2,700,000 ms.
                long interval = recentSchedule.getEndTime() - currentTime;
                if(currentTime <= recentSchedule.getEndTime()) {
                    startScheduleTimer(interval);
                } else {
                    cancelScheduleTimer();
                }
            } else {
                scheduleCard.setVisibility(View.GONE);
                cancelScheduleTimer();
            }
        }, error -> {
            L.i(TAG, "queryRecentScheduleData go an error: " + error.getMessage());
        });
    }

    /**
     * The schedule query runs on the io scheduler and the list is delivered on the main thread,
     * where the card is updated.
     */
    Observable<List<RecentScheduled>> queryScheduleObservable() {
        return Observable.create((ObservableOnSubscribe<List<RecentScheduled>>) emitter -> {
            emitter.onNext(databaseAccessor.getRecentScheduleMeetingData());
            emitter.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Recreates the Timer if cancelScheduleTimer dropped it, and always schedules a new task,
     * since a TimerTask that was scheduled or cancelled cannot be scheduled again. Cancelling the
     * old task keeps at most one end-of-meeting refresh pending. Synchronized because the Timer
     * thread runs cancelScheduleTimer concurrently.
     */
    private synchronized void startScheduleTimer(long interval) {
        if(scheduleTimer == null) {
            scheduleTimer = new Timer();
        }

        if(scheduleTimerTask == null) {
            scheduleTimerTask = new ScheduleTimerTask();
        } else {
            scheduleTimerTask.cancel();
            scheduleTimerTask = null;
            scheduleTimerTask = new ScheduleTimerTask();
        }

        Log.i(TAG, "begin start timer,interval: " + interval);
        scheduleTimer.schedule(scheduleTimerTask, interval);
    }

    /**
     * Cancels the task and ends the Timer thread. Synchronized because ScheduleTimerTask calls it
     * on the Timer thread while the UI thread may be starting a new timer.
     */
    private synchronized void cancelScheduleTimer() {
        if(scheduleTimerTask != null) {
            scheduleTimerTask.cancel();
            scheduleTimerTask = null;
        }

        if(scheduleTimer != null) {
            scheduleTimer.cancel();
            scheduleTimer = null;
        }
    }


    /**
     * Static nested class, so it holds no implicit reference to the fragment; the fragment reaches
     * it through the SafeHandler constructor. It maps the what codes of service messages to
     * fragment methods.
     */
    private static final class MainHandler extends SafeHandler {

        private MainHandler(MainFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Object ref, Message message) {
            handleFragmentMessage((MainFragment) ref, message);
        }

        public void handleFragmentMessage(MainFragment mainFragment, Message message) {
            L.i(TAG, "handleMessage : " + message.what);
            // 1000 hides the tip, while 1001 and an inactive NetworkState under 2000 schedule it;
            // 4612 and 5017 both refresh recent calls; the other listed codes each call one
            // method; unknown codes are ignored.
            switch (message.what) {
                case 1000:
                    mainFragment.setNoNetworkTipVisible(true);
                    break;
                case 1001:
                    mainFragment.setNoNetworkTipVisible(false);
                    break;
                case 2000:

                    // obj must be a NetworkState here, because isActive() is called on it without
                    // a null or type check.
                    NetworkState state = (NetworkState) message.obj;
                    if (!state.isActive()) {
                        mainFragment.setNoNetworkTipVisible(false);
                    }
                    break;
                case 4520:
                    mainFragment.syncMeetingRoom();
                    break;
                case 4612:
                    mainFragment.updateRecentCall();
                    break;
                case 5017:
                    mainFragment.updateRecentCall();
                    break;
                case 5101:
                    mainFragment.refreshScheduleCard(false);
                    break;
                case 5139:
                    // obj is cast unchecked to a list of ConferenceRankBean.
                    mainFragment.dispatchRankSuccess((List<ConferenceRankBean>) message.obj);
                    break;
                case 5140:
                    mainFragment.dispatchRankFail();
                    break;
                case 5144:
                    mainFragment.showBanner("week");
                    break;
                case 5159:
                    //显示开放空间会议室 顶部的banner
                    if(message.obj instanceof MeetingCountResponse) {
                        // An obj of any other type is treated like a null response, which leads to
                        // the open-space banner.
                        mainFragment.handleMeetingCountSuccess((MeetingCountResponse) message.obj);
                    } else {
                        mainFragment.handleMeetingCountSuccess(null);
                    }
                    break;
                case 5160:
                    mainFragment.handleMeetingCountFail(message.obj);
                    break;
                case 5168:
                    mainFragment.updateCustomState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs once on the Timer thread when the meeting ends. It tears down the timer, then refreshes
     * the card on the UI thread if the fragment is still attached, which may arm a new timer for
     * the next meeting.
     */
    class ScheduleTimerTask extends TimerTask {

        @Override
        public void run() {
            cancelScheduleTimer();
            // 更新UI
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "begin end timer");
                        refreshScheduleCard(false);
                    }
                });
            }
        }
    }

    /**
     * 处理首页顶部入口的点击
     */
    public void onHeaderClick(HeaderModel headerModel) {
        // Routes by tile name to the join or invitation screens or to H5 pages with a random v
        // value. Every non-null tile, even one whose name matches no branch, is then reported to
        // analytics and through reportUserAction.
        if(headerModel == null){
            return;
        }
        if ("layout_join_metting".equals(headerModel.getName())) {
            Intent intent = new Intent(getActivity(), JoinMeetingActivity.class);
            startActivity(intent);
        } else if ("layout_sponsor_metting".equals(headerModel.getName())) {
            Intent invitationIntent = new Intent(getActivity(), InvitationActivity.class);
            invitationIntent.putExtra("page_source","home");
            startActivity(invitationIntent);
        } else if ("layout_host_metting".equals(headerModel.getName())) {
            openWebBusiness(H5PageManager.getInstance().getH5PageHost() + "host-meeting.html?v=" + (int) (Math
                    .random() * 10000) + "&h5versionCode=0", getString(R.string.host_meeting));
        } else if ("layout_schedule_metting".equals(headerModel.getName())) {
            openWebBusiness(H5PageManager.getInstance().getH5PageHost() + "order-meeting.html?v=" + (int)
                    (Math.random() * 10000) + "&h5versionCode=0&hideInviteAttendee=true", getString(R.string.schedule_meeting));
        } else if ("layout_new_live".equals(headerModel.getName())) {
            openWebBusiness(H5PageManager.getInstance().getH5PageHost() + "new-live.html?v=" + (int) (Math
                    .random() * 10000) + "&h5versionCode=0", getString(R.string.new_live));
        } else if ("layout_calendar".equals(headerModel.getName())) {
            openWebBusiness(H5PageManager.getInstance().getH5PageHost() + "my-schedule.html?v=" + (int) (Math
                    .random() * 10000) + "&h5versionCode=0&hideInviteAttendee=true&hideNewLive=false", getString(R.string.my_calendar));
        }
        AnalyticsReporter.onEvent(getActivity(), headerModel.getEventId());
        if(headerModel != null){
            reportUserAction(headerModel.getName(), getString(headerModel.getNameId()), "clicked");
        }
    }


    /**
     * Reads headerItems directly, so whoever changes that list must call notifyDataSetChanged
     * afterwards, as refreshHeaderItems does.
     */
    class HeaderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return headerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return headerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // holder stored in the view tag.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_headeritem, null);
                holder.layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_item);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);

            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // The listener is attached again on every bind but reads its model from the view tag
            // set below, so a recycled row dispatches the tile it currently shows.
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HeaderModel headerModel = (HeaderModel) view.getTag();
                    MainFragment.this.onHeaderClick(headerModel);
                }
            });

            HeaderModel headerModel = headerItems.get(position);
            holder.layoutItem.setTag(headerModel);

            if (headerModel != null) {
                holder.icon.setBackgroundResource(headerModel.getImageId());
                holder.nameView.setText(headerModel.getNameId());
                holder.headerName = headerModel.getName();
            }

            return convertView;
        }

        class HeaderViewHolder {
            LinearLayout layoutItem;
            ImageView icon;
            TextView nameView;
            String headerName;
        }
    }


    /**
     * Builds the bottom sheet once. The WeChat option first checks that the WeChat app is
     * installed and shows a toast if it is not; cancel only dismisses a sheet that is showing.
     */
    private void initInviteDialog() {
        inviteDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetTransparentDialog);
        inviteDialog.setCanceledOnTouchOutside(true);// 点击外部关闭
        // 得到contentview
        View contentView = View.inflate(getActivity(), R.layout.dialog_invited_weixin, null);
        inviteDialog.setContentView(contentView);
        // 找到控件设置监听事件
        contentView.findViewById(R.id.invitation_by_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!wxApi.isWXAppInstalled()) {
                    ToastHelper.showToast(getActivity(), getString(R.string.vod_share_no_weixin), Toast.LENGTH_SHORT);
                    return;
                }
                shareInviteByWeixin();
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteDialog != null && inviteDialog.isShowing()) {
                    inviteDialog.dismiss();
                }
            }
        });
    }


    /**
     * Does nothing if the dialog has not been built by onViewCreated.
     */
    private void showInviteDialog() {
        if (inviteDialog != null) {
            inviteDialog.show();
        }
    }

    /**
     * Shares an enterprise-join mini program card with the user's enterprise id and name, a
     * shortened display name (over 5 characters becomes the first 4 plus an ellipsis) and the
     * current time. Without a loaded user profile nothing is shared and the sheet stays open.
     */
    private void shareInviteByWeixin() {
        if (loginResponse != null && loginResponse.getUserProfile() != null) {
            String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(loginResponse
                    .getUserProfile().getId());
            String enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(loginResponse
                    .getUserProfile().getId());
            String name = loginResponse.getUserProfile().getDisplayName();

            long userId = loginResponse.getUserProfile().getId();

            if (name.length() > 5) {
                name = name.substring(0, 4) + "…";
            }
            String title = getString(R.string.string_invate_click_use, name);
            long createTime = System.currentTimeMillis();

            ShareUtils.shareJoinEnterpriseMiniProgram(getActivity(),
                    title,
                    "",
                    R.drawable.min_app_bg,
                    enterpriseId,
                    enterpriseName,
                    name,
                    createTime,
                    name,
                    userId);

            if (inviteDialog != null && inviteDialog.isShowing()) {
                inviteDialog.dismiss();
            }
        }
    }

    /**
     * Sorts the list in place by ascending start time, so starts at 11:00 and 09:00 become 09:00,
     * 11:00. Collections.sort is stable, so meetings with equal starts keep their order.
     */
    public void sortSchedules(List<RecentScheduled> mScheduleList) {
        Collections.sort(mScheduleList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                RecentScheduled s1 = (RecentScheduled) o1;
                RecentScheduled s2 = (RecentScheduled) o2;
                return compareByStartTime(s1, s2);
            }

            public int compareByStartTime(RecentScheduled o1, RecentScheduled o2) {
                try {
                    Date startTime1 = new Date(o1.getStartTime());
                    Date startTime2 = new Date(o2.getStartTime());
                    // Comparing instead of subtracting keeps the result correct for any long
                    // values; a difference cast to int could overflow.
                    if (startTime1.getTime() > startTime2.getTime()) {
                        return 1;
                    } else if (startTime1.getTime() < startTime2.getTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }

    /**
     * Builds calendarHeader with the drawable for today's day of the month, taken once when the
     * view is created. Calendar.DATE is always 1 to 31, so one branch always applies.
     */
    private void setCalendarIcon(){
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DATE);
        L.i("current day: " + day);
        calendarHeader = new HeaderModel(R.string.my_calendar, "layout_calendar", "main_page2_my_schedule");
        if(day == 1) {
            calendarHeader.setImageId(R.drawable.calendar_one);
        } else if(day == 2) {
            calendarHeader.setImageId(R.drawable.calendar_2);
        } else if(day == 3) {
            calendarHeader.setImageId(R.drawable.calendar_3);
        } else if(day == 4) {
            calendarHeader.setImageId(R.drawable.calendar_4);
        } else if(day == 5) {
            calendarHeader.setImageId(R.drawable.calendar_5);
        } else if(day == 6) {
            calendarHeader.setImageId(R.drawable.calendar_6);
        } else if(day == 7) {
            calendarHeader.setImageId(R.drawable.calendar_7);
        } else if(day == 8) {
            calendarHeader.setImageId(R.drawable.calendar_8);
        } else if(day == 9) {
            calendarHeader.setImageId(R.drawable.calendar_9);
        } else if(day == 10) {
            calendarHeader.setImageId(R.drawable.calendar_10);
        } else if(day == 11) {
            calendarHeader.setImageId(R.drawable.calendar_11);
        } else if(day == 12) {
            calendarHeader.setImageId(R.drawable.calendar_12);
        } else if(day == 13) {
            calendarHeader.setImageId(R.drawable.calendar_13);
        } else if(day == 14) {
            calendarHeader.setImageId(R.drawable.calendar_14);
        } else if(day == 15) {
            calendarHeader.setImageId(R.drawable.calendar_15);
        } else if(day == 16) {
            calendarHeader.setImageId(R.drawable.calendar_16);
        } else if(day == 17) {
            calendarHeader.setImageId(R.drawable.calendar_17);
        } else if(day == 18) {
            calendarHeader.setImageId(R.drawable.calendar_18);
        } else if(day == 19) {
            calendarHeader.setImageId(R.drawable.calendar_19);
        } else if(day == 20) {
            calendarHeader.setImageId(R.drawable.calendar_20);
        } else if(day == 21) {
            calendarHeader.setImageId(R.drawable.calendar_21);
        } else if(day == 22) {
            calendarHeader.setImageId(R.drawable.calendar_22);
        } else if(day == 23) {
            calendarHeader.setImageId(R.drawable.calendar_23);
        } else if(day == 24) {
            calendarHeader.setImageId(R.drawable.calendar_24);
        } else if(day == 25) {
            calendarHeader.setImageId(R.drawable.calendar_25);
        } else if(day == 26) {
            calendarHeader.setImageId(R.drawable.calendar_26);
        } else if(day == 27) {
            calendarHeader.setImageId(R.drawable.calendar_27);
        } else if(day == 28) {
            calendarHeader.setImageId(R.drawable.calendar_28);
        } else if(day == 29) {
            calendarHeader.setImageId(R.drawable.calendar_29);
        } else if(day == 30) {
            calendarHeader.setImageId(R.drawable.calendar_30);
        } else if(day == 31) {
            calendarHeader.setImageId(R.drawable.calendar_31);
        }
    }
}
