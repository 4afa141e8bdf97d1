/*
 * Drives the user's "me" tab: a fragment that inflates a page of entry rows (profile, cloud
 * meeting room, settings, enterprise, dealer, voucher, factory, training, ranking, promotion) and
 * opens an activity or a web page for each tap. Its state comes from two places: per-user
 * preference singletons, read synchronously whenever the page refreshes, and a remote service
 * reached through getAIDLService, whose replies come back as Messages on the FragmentHandler built
 * by getMessenger. onServiceConnected seeds the profile, cloud room and login response and sends
 * the first wave of requests, while onResume and outside callers run refreshState to recompute row
 * visibility from preferences. Fields such as userId, enterpriseId and the entrance beans are
 * shared scratch state that many methods overwrite, so readers see whichever value was written
 * last.
 */
package com.valvirex.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.business.SettingActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.RecommendDownloadActivity;
import com.valvirex.android.activity.business.actions.UserProfileActivity;
import com.valvirex.android.activity.business.actions.WarppedSettingActivity;
import com.valvirex.android.activity.business.rank.ConferenceRankActivity;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.enterprise.MyEnterpriseActivity;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.net.bean.MeetingChargeResponse;
import com.valvirex.android.net.bean.PraiserInfoBean;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MessageExtraEntity;
import com.valvirex.android.rest.model.NewsModel;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.LanguageSettings;
import com.valvirex.android.utils.NewFeatureUtils;
import com.valvirex.json.JsonHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

import okhttp3.HttpUrl;

/**
 * user profile
 *
 * @see com.valvirex.android.activity.MainActivity
 */
public class MySelfFragment extends BaseFragment implements FragmentCallback {
    private static final String TAG = "MySelfFragment";
    /**
     * Request code that onActivityResult checks, together with result code 2, before it reads the
     * praise-click flag from the returned intent.
     */
    private static final int REQUEST_PRAISE = 1;

    /**
     * Inflated page, null until onCreateView runs; refreshState checks it so that a refresh before
     * the view exists only reloads urlBean.
     */
    private View rootView;

    /**
     * Assigned in onCreateView and used for the profile avatar and the promotion thumbnail, so
     * image loading must not happen before the view is created.
     */
    public ImageLoader imageLoader;

    /**
     * Profile from the remote service, set in onServiceConnected and by handler messages 4067/4068
     * (arg1 200) and 4062; while null, the user-id lookups fall back to UrlManager.getUserId().
     */
    private UserProfile userProfile;

    /**
     * Null means no room is known yet; the room click then asks MeetingManager to sync, and
     * message 4520 reloads this field through refreshCloudMeeting.
     */
    private CloudMeetingRoom cloudMeetingRoom;

    /**
     * Keeps the latest promotion fetch so that loadPromotion can cancel one that is still running
     * before it starts a new one.
     */
    private PromotionFetchTask promotionTask;
    //update
    private AppVersionPreference appVersionPreference;
    private ImageView upgradeRedTip;
    private NewFeatureUtils newFeatureUtils;
    /**
     * Promotion currently shown; updatePromotionView hides the whole promotion row when this is
     * null, and the row's click handler relies on that.
     */
    private Promotion promotion;

    private RelativeLayout promotionLayout;
    private TextView enterpriseNameText, myEnterpriseText;
    private RelativeLayout dealerLayout, enterpriseResourceLayout, meetingLayout, factoryLayout,
            trainingLayout, mineTrainingLayout;
    /**
     * Recomputed from EnterprisePreferences just before each use, so these hold only the last read
     * and are not a source of truth.
     */
    private boolean isEnterpriseEnabled, isEnterpriseAdmin;
    private TextView meetingTipText;
    /**
     * Read from AppConfigPreference for the current user; true once the room click has recorded
     * the meeting state, which keeps the meeting tip hidden.
     */
    private boolean isHideMeetingTip;
    private String enterpriseId, enterpriseName;
    /**
     * Written by several methods from different sources (the profile id, UrlManager.getUserId() or
     * NewsMessagePreferences), so methods keyed by it, such as the admin result handlers, use
     * whichever id was stored last.
     */
    private long userId;
    private String crmUrl, resourceUrl;

    private UrlBean urlBean;
    private LoginResponse loginResponse;
    private String voucherUrl;
    private String factoryUrl;
    private boolean isPendingFlag;
    private RelativeLayout ticketLayout;
    private View ticketBackground;
    /**
     * Set only in updateMeetingChargeTip from AppConfigPreference; until a charge response arrives
     * it stays false, which keeps the meeting tip hidden and stops the room click from recording
     * meeting state.
     */
    private boolean displayUpgrade;
    /**
     * Cached entrance configs, each reloaded from UiConfigPreferences right before it is used; a
     * null bean means no config is stored for that entrance.
     */
    private UIConfigModel.EntranceListBean.EntranceBean ticketEntranceBean;
    private UIConfigModel.EntranceListBean.EntranceBean dealerEntranceBean;
    private UIConfigModel.EntranceListBean.EntranceBean factoryEntranceBean;
    private UIConfigModel.EntranceListBean.EntranceBean trainEntranceBean;
    private UIConfigModel.EntranceListBean.EntranceBean courseEntranceBean;
    private UIConfigModel.EntranceListBean.EntranceBean praiseEntranceBean;
    private String trainingUrl;
    private boolean isPresetAdmin;
    private boolean isSuperAdmin;
    /**
     * Becomes true when a charge response carrying data arrives and false after a charge failure;
     * updateMeetingTip shows the tip only while it is true.
     */
    private boolean hasChargeData;
    private boolean openCloudMeetingPending;
    /**
     * Set in onAttach and cleared in onDetach; FragmentHandler drops every message while it is
     * false.
     */
    private boolean isAttached = false;
    /**
     * One-shot latch: updateEnterState clears it when it sends the entrance and enterprise
     * requests, and applyEntranceVisibility (message 5168) raises it again, so a tab switch
     * refetches only after the previous reply has been applied.
     */
    private boolean entranceFlag = true;
    private ConstraintLayout rankLayout;
    private RelativeLayout likeLayout;
    /**
     * Praiser shown in the like row and passed to the ranking page; showPraiser keeps it in step
     * with the row's visibility.
     */
    private PraiserInfoBean praiserInfo;
    private String serverName;
    /**
     * Red dot on the enterprise resource row, driven by the charge responses handled in
     * updateChargeRedTip and hideChargeRedTip.
     */
    private ImageView resourceRedTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not resolved
        // against the container; every view field and listener is wired before the view is
        // returned.
        L.i("MainActivity myselfFragment onCreateView.");
        imageLoader = ImageLoader.getInstance();
        rootView = inflater.inflate(R.layout.myself_fragment, null);
        initViews();
        return rootView;
    }

    /**
     * Looks up every row, keeps the ones that later refreshes toggle, and installs all click
     * listeners; it must run right after inflation, because the update methods dereference these
     * fields without null checks.
     */
    private void initViews() {

        promotionLayout = (RelativeLayout) rootView.findViewById(R.id.action_item_promotion);
        promotionLayout.setVisibility(View.GONE);  // default close

        enterpriseNameText = (TextView) rootView.findViewById(R.id.tv_enterprise_name);
        dealerLayout = (RelativeLayout) rootView.findViewById(R.id.rela_dealers_enter);
        enterpriseResourceLayout = (RelativeLayout) rootView.findViewById(R.id.rela_enterprise_resource);
        rankLayout = (ConstraintLayout) rootView.findViewById(R.id.rela_enterprise_rank);
        likeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_like_component);
        meetingTipText = (TextView) rootView.findViewById(R.id.tv_meeting_room_state);
        resourceRedTip = (ImageView) rootView.findViewById(R.id.image_resource_redtip);
        //底部背景图
        ticketLayout = (RelativeLayout) rootView.findViewById(R.id.action_item_tickets);
        ticketBackground = rootView.findViewById(R.id.view_bg_ticket);
        myEnterpriseText = (TextView) rootView.findViewById(R.id.my_enterprise_text);
        //进入个人信息界面
        rootView.findViewById(R.id.action_item_name).setOnClickListener(
                (view) ->
                        startActivity(new Intent(getActivity(), UserProfileActivity.class))
        );
        factoryLayout = (RelativeLayout) rootView.findViewById(R.id.rela_factory_enter);
        trainingLayout = (RelativeLayout) rootView.findViewById(R.id.rela_traing_enter);
        mineTrainingLayout = (RelativeLayout) rootView.findViewById(R.id.rela_mine_training);
        //url管理
        urlBean = UserConfigPreferences.getInstance().getUrlBean();
        //我的会议室
        rootView.findViewById(R.id.my_cloud_meeting_room).setOnClickListener(
                (view) -> {
                    AnalyticsReporter.onEvent(getContext(), "me_cmr");
                    L.i(TAG, "mymeetingclick: " + cloudMeetingRoom);
                    // The flag is raised only when no room is known yet. Then the sync is started,
                    // and refreshCloudMeeting (message 4520) later
                    // opens the room page once a room is present and clears the flag.
                    openCloudMeetingPending = cloudMeetingRoom == null;
                    // With a known room the page opens at once; otherwise the sync below runs only
                    // when the login response carries a profile, and the pending flag stays raised
                    // either way, so a later 4520 message still opens the room.
                    if (cloudMeetingRoom != null) {
                        H5PageManager.getInstance()
                                .gotoCloudMeeting(MySelfFragment.this.getActivity(), String.valueOf(cloudMeetingRoom.getId()));
                        // Same pair of calls that refreshCloudMeeting makes, so the direct and the
                        // deferred path leave the preference in the same state.
                        UserConfigPreferences.getInstance()
                                .setShouldQueryMeetingPwd(true);
                    } else if (loginResponse != null && loginResponse.getUserProfile() != null) {
                        MeetingManager.getInstance()
                                .syncCloudMeetingRooms(loginResponse.getUserProfile().getId());
                    }
                    //设置是否显示会议红点
                    if (displayUpgrade) {
                        // Marks the meeting state for userId, which updateMeetingTip and
                        // updateMeetingChargeTip read back as isHideMeetingTip, so after one tap
                        // the tip stays hidden on later refreshes.
                        AppConfigPreference.getInstance().setMeetingState(userId, true);
                    }
                }
        );

        rootView.findViewById(R.id.action_item_setting).setOnClickListener((view) -> {
            AnalyticsReporter.onEvent(getContext(), "me_setting");
            AccountManager.getInstance().fetchNetToolServer();  // update net tool information at first
            startActivity(new Intent(getActivity(), WarppedSettingActivity.class));
        });
        upgradeRedTip = (ImageView) rootView.findViewById(R.id.upgrade_redtip);
        //去分享
        rootView.findViewById(R.id.action_share_link).setOnClickListener(
                (view) ->
                        startActivity(new Intent(getActivity(), RecommendDownloadActivity.class))
        );
        //关于nemo
        rootView.findViewById(R.id.action_aboutnemo).setOnClickListener((view) -> {
            AnalyticsReporter.onEvent(getContext(), "me_about");
            startActivity(new Intent(getActivity(), SettingActivity.class));
        });
        // Both branches reduce to the membership flag: a user in an enterprise opens
        // MyEnterpriseActivity, and anyone else gets the create-enterprise web page, but only when
        // urlBean has been loaded. The row itself is set to GONE at the end of initViews.
        rootView.findViewById(R.id.rela_my_enterprise).setOnClickListener((view) -> {
            //公司id
            enterpriseId = EnterprisePreferences.getInstance()
                    .getEnterpriseId(UrlManager.getUserId());
            isEnterpriseEnabled = EnterprisePreferences.getInstance()
                    .isUserInEnterprise(UrlManager.getUserId());

            if (TextUtils.isEmpty(enterpriseId) || enterpriseId.equals("")) {
                if (!isEnterpriseEnabled) {
                    if (urlBean != null) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("webpageactivity.key.url", urlBean.getCreateEntpIndex());
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getActivity(), MyEnterpriseActivity.class));
                }
            } else if (isEnterpriseEnabled) {
                startActivity(new Intent(getActivity(), MyEnterpriseActivity.class));
            } else {
                if (urlBean != null) {
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", urlBean.getCreateEntpIndex());
                    startActivity(intent);
                }
            }
        });

        // Opens the ranking page and then treats the praise as seen: it clears the like row,
        // stores the praise as read and posts message 300 to the main activity's handler so that
        // the unread count there is recomputed.
        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsReporter.onEvent(MySelfFragment.this.getContext(), "me_ranking");
                Intent rankIntent = new Intent(getActivity(), ConferenceRankActivity.class);
                // The praiser must be attached here, before showPraiser(null) below clears
                // praiserInfo; reversing the two steps would always open the ranking without it.
                if (praiserInfo != null) {
                    rankIntent.putExtra("flag_intent_praisenews", praiserInfo);
                }
                startActivity(rankIntent);
                showPraiser(null);
                //1.标志着点赞消息已读
                UserConfigPreferences.getInstance().setReadPraiseMessage(UrlManager.getUserId(), true);
                //2.更新未读消息
                MainActivity.getInstance().mainHandler.sendEmptyMessage(300);
            }
        });
        // the like row (shown by showPraiser) opens the rank with its praiser, as the rank row does
        likeLayout.setOnClickListener(view -> rankLayout.performClick());

        // Builds an external course link from the stored entrance URL. HttpUrl.parse returns null
        // for a URL that is not http or https, in which case the tap does nothing; otherwise
        // platformCode and the security key as ticket are appended without further encoding, so
        // "…/course?a=1" becomes "…/course?a=1&platformCode=900001&ticket=K".
        mineTrainingLayout.setOnClickListener((view -> {
            courseEntranceBean = UiConfigPreferences.getInstance().getMineTrainingEntrance(userId);
            if (courseEntranceBean != null) {
                String url = (String) courseEntranceBean.getUrl();
                HttpUrl httpUrl = HttpUrl.parse(url);
                String ticket = RestManager.getSecurityKey();
                if (httpUrl != null) {
                    Uri uri = Uri.parse(httpUrl.newBuilder()
                            .addEncodedQueryParameter("platformCode", "900001")
                            .addEncodedQueryParameter("ticket", ticket)
                            .toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The VIEW intent is started only when the fragment is attached and some
                    // installed app can handle it; otherwise a toast reports that no target was
                    // found instead of the app failing on an unresolved intent.
                    if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        ToastHelper.showToast(getContext(), R.string.login_other_domain_not_found);
                    }
                }
            }
        }));

        // Marks the promotion read in three places (the local object, the red dot and the remote
        // service), reports it as consumed with its id, and then opens its page with the security
        // key appended. The title falls back to the app name when the promotion has no text. The
        // row is visible only while promotion is non-null, because updatePromotionView hides it
        // otherwise.
        promotionLayout.setOnClickListener(v -> {
            if (promotion != null) {
                promotion.setHasRead(true);
            }
            rootView.findViewById(R.id.promotion_redtip)
                    .setVisibility(View.GONE);
            markPromotionRead();

            try {
                getAIDLService().reportPromotion("consumed",
                        String.valueOf(promotion.getId()));
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getActivity(), WebPageActivity.class);
            intent.putExtra("webpageactivity.key.url", UrlManager.appendSecurityKey(promotion.getActivityUrl()));
            intent.putExtra("webpageactivity.key.title",
                    TextUtils.isEmpty(promotion.getText()) ?
                            getString(R.string.app_name) : promotion.getText());
            startActivity(intent);
        });
        /*
         * 服务商
         */
        dealerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取是否是超级管理员的信息
                isSuperAdmin = UserConfigPreferences.getInstance().isSuperAdmin(userId);
                //获取是否是预置企业管理员
                isPresetAdmin = UserConfigPreferences.getInstance().isPresentAdmin(userId);
                //获取是否在用管理员的信息
                isEnterpriseAdmin = EnterprisePreferences.getInstance().isAdmin(userId);
                dealerEntranceBean = UiConfigPreferences.getInstance().getDistributorEntrance(userId);
                // Nothing opens until urlBean is loaded; enterpriseId is whatever the field last
                // held, such as the value set by updateDealerState during the last refresh.
                if (urlBean != null) {
                    if (isSuperAdmin || isPresetAdmin) {
                        // Example: super admin, user 42, enterprise E7 gives appCrmUrl +
                        // "?userId=42&securityKey=K&distributorId=E7&isAdmin=true"; the else
                        // branch differs only in isAdmin=false.
                        crmUrl = urlBean.getAppCrmUrl() + "?userId=" + (userProfile.getId()) + "&securityKey=" +
                                loginResponse.getSecurityKey() + "&distributorId=" + enterpriseId + "&isAdmin=true";
                    } else {
                        crmUrl = urlBean.getAppCrmUrl() + "?userId=" + (userProfile.getId()) + "&securityKey=" +
                                loginResponse.getSecurityKey() + "&distributorId=" + enterpriseId + "&isAdmin=false";
                    }
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", crmUrl);
                    startActivity(intent);
                }
            }
        });
        /*
         * 企业付费资源
         */
        enterpriseResourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enterprise id is re-read for the current user, so the link names the
                // enterprise the user is in right now; the flag_intent_from extra tells
                // WebPageActivity that the page came from this row.
                if (urlBean != null) {
                    //公司id
                    enterpriseId = EnterprisePreferences.getInstance()
                            .getEnterpriseId(UrlManager.getUserId());
                    resourceUrl = urlBean.getAppResourceUrl() + "?enterpriseId=" + enterpriseId;
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("flag_intent_from", "enterpriseResource");
                    intent.putExtra("webpageactivity.key.url", resourceUrl);
                    startActivity(intent);
                }
            }
        });

        /*
         * 代金券
         */
        ticketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens only when both urlBean and the voucher entrance config exist. The display
                // name is URI-encoded because it may contain spaces or non-ASCII characters, so
                // "Ann Lee" is sent as userName=Ann%20Lee; walletLevel is always 0 and present
                // comes from the entrance's gift permission.
                AnalyticsReporter.onEvent(MySelfFragment.this.getContext(), "me_coupon");
                ticketEntranceBean = UiConfigPreferences.getInstance().getVoucherEntrance(userId);
                if (urlBean != null && ticketEntranceBean != null) {
                    voucherUrl = urlBean.getAppVoucherUrl() + "?securityKey=" + loginResponse.getSecurityKey()
                            + "&userId="
                            + userId + "&userName=" +
                            Uri.encode(userProfile.getDisplayName())
                            + "&walletLevel=" + "0" + "&present=" + ticketEntranceBean.getVoucherGiftPermission();
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", voucherUrl);
                    startActivity(intent);
                }
            }
        });

        /*
         * 硬件商城
         */
        factoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the dealer row, this link needs only the entrance config and not urlBean;
                // its base URL comes from the entrance, and it always sends isAdmin=true with
                // roleType=factory.
                factoryEntranceBean = UiConfigPreferences.getInstance().getManufacturerEntrance(userId);

                if (factoryEntranceBean != null) {
                    factoryUrl = factoryEntranceBean.getUrl() + "?userId=" + (userProfile.getId()) +
                            "&securityKey=" + loginResponse.getSecurityKey() +
                            "&distributorId=" + enterpriseId +
                            "&isAdmin=true" + "&roleType=factory";
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", factoryUrl);
                    startActivity(intent);
                }
            }
        });

        /*
         * 平台增强
         */
        trainingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The base URL comes from the training entrance and gets the security key and the
                // profile id as query parameters; without a stored entrance the tap does nothing.
                trainEntranceBean = UiConfigPreferences.getInstance().getTrainingEntrance(userId);
                if (trainEntranceBean != null) {
                    //拼装路径
                    trainingUrl = trainEntranceBean.getUrl() + "?securityKey=" + loginResponse.getSecurityKey() +
                            "&userId=" + userProfile.getId();
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", trainingUrl);
                    startActivity(intent);
                }
            }
        });
        // These helpers back updateUpgradeRedTip, so they must exist before the first
        // refreshState; they use the application context, so they do not hold on to the activity.
        appVersionPreference = new AppVersionPreference(MobileApplication.getAppContext());
        newFeatureUtils = new NewFeatureUtils(MobileApplication.getAppContext());
        serverName = ServerAddress.getHost();
        //屏蔽分享赚钱
        rootView.findViewById(R.id.rela_my_enterprise)
                .setVisibility(View.GONE);
        rootView.findViewById(R.id.action_share_link)
                .setVisibility(View.GONE);
    }

    /**
     * Synchronous remote call; a RemoteException is logged and yields null, which updateUserInfo
     * treats as having no profile to show.
     */
    public UserProfile fetchUserProfile() {
        UserProfile userProfile = null;
        try {
            userProfile = getAIDLService().getMyProfile();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }

        return userProfile;
    }

    /**
     * Same pattern as fetchUserProfile: the remote login response, or null after a logged
     * RemoteException.
     */
    public LoginResponse fetchLoginResponse() {
        LoginResponse loginResponse = null;
        try {
            loginResponse = getAIDLService().getLoginResponse();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }

        return loginResponse;
    }

    /**
     * Decides whether the enterprise resource row is shown. It is visible only when the user has
     * an enterprise id, is marked as a member and the UI config enables resources, and in that
     * case the enterprise detail is requested as well.
     */
    private void updateEnterpriseState() {
        if (userProfile != null) {
            userId = userProfile.getId();
        } else {
            userId = UrlManager.getUserId();
        }

        L.i(TAG, "updateCompanyEnterState userId: " + userId);

        isEnterpriseEnabled = EnterprisePreferences.getInstance()
                .isUserInEnterprise(userId);

        enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(userId);

        enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(userId);
        // An empty id with the member flag still set changes nothing, so the row keeps whatever
        // visibility it had before.
        if (TextUtils.isEmpty(enterpriseId) || enterpriseId.equals("")) {
            if (!isEnterpriseEnabled) {
                enterpriseResourceLayout.setVisibility(View.GONE);
            }
        } else if (isEnterpriseEnabled) {
            boolean enterpriseResourceDisplayed = UiConfigPreferences.getInstance()
                    .isEnterpriseResourceDisplayed();

            L.i(TAG, "updateCompanyEnterState: " + enterpriseResourceDisplayed + "userId: " + UrlManager.getUserId());

            if (enterpriseResourceDisplayed) {
                enterpriseResourceLayout.setVisibility(View.VISIBLE);
                requestEnterpriseDetail();
            } else {
                enterpriseResourceLayout.setVisibility(View.GONE);
            }
        } else {
            enterpriseResourceLayout.setVisibility(View.GONE);
        }

    }
    /*
     * 读取是否显示方法||更新入口
     */
    private void updateEntrances() {
        //服务商
        dealerEntranceBean = UiConfigPreferences.getInstance().getDistributorEntrance(UrlManager.getUserId());
        // Each entrance is applied only when its stored config exists; a missing config leaves the
        // row as it was, whereas applyEntranceVisibility hides rows without config.
        if (dealerEntranceBean != null) {
            updateDealerState(dealerEntranceBean);
        }
        //代金券
        ticketEntranceBean = UiConfigPreferences.getInstance().getVoucherEntrance(UrlManager.getUserId());
        if (ticketEntranceBean != null) {
            updateTicketsState(ticketEntranceBean);
        }
        //平台增强
        trainEntranceBean = UiConfigPreferences.getInstance().getTrainingEntrance(UrlManager.getUserId());
        if (trainEntranceBean != null) {
            updateTrainState(trainEntranceBean);
        }
        //生产厂商
        factoryEntranceBean = UiConfigPreferences.getInstance().getManufacturerEntrance(UrlManager.getUserId());
        if (factoryEntranceBean != null) {
            updateManufacturerState(factoryEntranceBean);
        }
        //我的培训
        courseEntranceBean = UiConfigPreferences.getInstance().getMineTrainingEntrance(UrlManager.getUserId());
        if (courseEntranceBean != null) {
            updateMineCourseState(courseEntranceBean);
        }
        //会议排行榜
        praiseEntranceBean = UiConfigPreferences.getInstance().getPraiseEntrance(UrlManager.getUserId());
        if (praiseEntranceBean != null) {
            updatePraiseState(praiseEntranceBean);
        }
    }

    /**
     * Same three-way test as updateEnterpriseState, with the dealer entrance's display flag in
     * place of the resource setting: the row shows only for a member with a non-empty enterprise
     * id whose entrance says display.
     */
    private void updateDealerState(UIConfigModel.EntranceListBean.EntranceBean dealerEntriceBean) {
        if (userProfile != null) {
            userId = userProfile.getId();
        } else {
            userId = UrlManager.getUserId();
        }

        L.i(TAG, "updateDealerState userId: " + userId);

        isEnterpriseEnabled = EnterprisePreferences.getInstance().isUserInEnterprise(userId);
        //公司名称
        enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(userId);
        enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(userId);

        // An empty id together with a true member flag leaves the dealer row unchanged.
        if (TextUtils.isEmpty(enterpriseId) || enterpriseId.equals("")) {
            if (!isEnterpriseEnabled) {
                dealerLayout.setVisibility(View.GONE);
            }
        } else if (isEnterpriseEnabled) {
            L.i(TAG, "updateDealerState cache isVisible: " + dealerEntriceBean.isDisplay() + "; userId :" +
                    UrlManager.getUserId());
            if (dealerEntriceBean.isDisplay()) {
                dealerLayout.setVisibility(View.VISIBLE);
            } else {
                dealerLayout.setVisibility(View.GONE);
            }
        } else {
            dealerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The voucher row and its background view are always toggled together, so the background is
     * never left showing without the row.
     */
    private void updateTicketsState(UIConfigModel.EntranceListBean.EntranceBean ticketEntranceBean) {

        L.i(TAG, "updateTicketsEnterState :" + ticketEntranceBean.isDisplay() + "userId :" + UrlManager.getUserId());

        if (ticketEntranceBean.isDisplay()) {
            ticketLayout.setVisibility(View.VISIBLE);
            ticketBackground.setVisibility(View.VISIBLE);
        } else {
            ticketLayout.setVisibility(View.GONE);
            ticketBackground.setVisibility(View.GONE);
        }
    }

    private void updateTrainState(UIConfigModel.EntranceListBean.EntranceBean trainEntranceBean) {

        L.i(TAG, "updateTrainState :" + trainEntranceBean.isDisplay() + "userId :" + UrlManager.getUserId());

        if (trainEntranceBean.isDisplay()) {
            trainingLayout.setVisibility(View.VISIBLE);
        } else {
            trainingLayout.setVisibility(View.GONE);
        }
    }

    private void updateManufacturerState(UIConfigModel.EntranceListBean.EntranceBean factoryEntranceBean) {

        L.i(TAG, "updateManufacturer isDisplay: " + factoryEntranceBean.isDisplay() + ",userId: " +
                UrlManager.getUserId());

        if (factoryEntranceBean.isDisplay()) {
            factoryLayout.setVisibility(View.VISIBLE);
        } else {
            factoryLayout.setVisibility(View.GONE);
        }
    }

    private void updateMineCourseState(UIConfigModel.EntranceListBean.EntranceBean courseEntranceBean) {
        L.i(TAG, "updateMineCourse isDisplay: " + courseEntranceBean.isDisplay() + ",userId: " +
                UrlManager.getUserId());

        if (courseEntranceBean.isDisplay()) {
            mineTrainingLayout.setVisibility(View.VISIBLE);
        } else {
            mineTrainingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Even when the config says display, the ranking row becomes visible only when
     * ServerAddress.getHost() equals one of two fixed host names; on any other host it is hidden.
     */
    private void updatePraiseState(UIConfigModel.EntranceListBean.EntranceBean praiseEntranceBean) {
        L.i(TAG, "updatePraise isDisplay: " + praiseEntranceBean.isDisplay() + ",userId: " +
                UrlManager.getUserId());
        if (praiseEntranceBean.isDisplay()) {
            rankLayout.setVisibility(("meeting.customer.example".equals(ServerAddress.getHost()) ||
                    "testqa".equals(ServerAddress.getHost())) ? View.VISIBLE : View.GONE);
        } else {
            rankLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null source skips updateEnterState inside refreshState, so a plain resume never
        // refetches the entrance list; only a call marked "myTabFrom" does.
        refreshState(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resizes the meeting tip on every start, so a language change made while the fragment was
        // stopped is picked up.
        adjustTipWidth();
    }

    /**
     * Reloads urlBean first, even when there is no view, so the click handlers use fresh URLs. It
     * then refreshes the upgrade dot, the enterprise text, the meeting tip, the enterprise
     * resource row and the entrance rows, all from preferences with no network traffic; the
     * "myTabFrom" marker adds the remote refetch.
     */
    public void refreshState(String from) {
        urlBean = UserConfigPreferences.getInstance().getUrlBean();
        if (rootView != null) {

            updateUpgradeRedTip();

            updateEnterpriseText();

            updateMeetingTip();

            // 获取是否有权限的相关信息
            updateEnterpriseState();

            updateEntrances();
            //用来判断是否在切换到我的界面
            if (!TextUtils.isEmpty(from)) {
                if (from.equals("myTabFrom")) {
                    updateEnterState();
                }
            }
        }

    }

    /**
     * 更新企业状态
     */
    public void updateEnterState() {
        L.i(TAG, "onUpdateEnterState isEntranceFlag: " + entranceFlag);
        //企业id
        enterpriseId = EnterprisePreferences.getInstance()
                .getEnterpriseId(UrlManager.getUserId());

        // The latch makes repeated tab switches send at most one round of requests until message
        // 5168 re-arms it; the enterprise-specific calls also require a non-empty enterprise id.
        if (entranceFlag) {
            entranceFlag = false;
            requestEntranceList();
            if (!TextUtils.isEmpty(enterpriseId)) {
                requestEnterpriseAdmins();
                requestEnterpriseMembers();
                requestEnterpriseInfo();
            }
        }
    }

    /**
     * Sends two aggregation queries, with the keys "entranceList" and "accountStatus", for the
     * current user and enterprise; the results arrive later as handler messages. Without a
     * connected service nothing is sent.
     */
    private void requestEntranceList() {
        //企业id
        if (getAIDLService() != null) {
            String enterpriseId = EnterprisePreferences.getInstance()
                    .getEnterpriseId(UrlManager.getUserId());
            try {
                getAIDLService().aggregationClienApi(UrlManager.getUserId(), enterpriseId, "entranceList");

                //企业相关
                getAIDLService().aggregationClienApi(UrlManager.getUserId(), enterpriseId, "accountStatus");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the service for the "all" aggregation; it is used after the user joins or leaves a
     * company, when every entrance may have changed.
     */
    private void requestAllEntrances() {
        //企业id
        if (getAIDLService() != null) {
            String enterpriseId = EnterprisePreferences.getInstance()
                    .getEnterpriseId(UrlManager.getUserId());
            try {
                getAIDLService().aggregationClienApi(UrlManager.getUserId(), enterpriseId, "all");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Text shown under the enterprise row: the no-enterprise tip when the user has no id and is
     * not a member, or has an id but is not a member; the stored name, or blank, for a member with
     * an id. An empty id with the member flag set leaves the text as it was.
     */
    private void updateEnterpriseText() {
        if (userProfile != null) {
            userId = userProfile.getId();
        } else {
            userId = UrlManager.getUserId();
        }

        L.i(TAG, "updateEnterprise userId :" + userId);
        isEnterpriseAdmin = EnterprisePreferences.getInstance().isAdmin(userId);
        isEnterpriseEnabled = EnterprisePreferences.getInstance()
                .isUserInEnterprise(userId);
        enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(userId);
        enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(userId);
        if (TextUtils.isEmpty(enterpriseId) || enterpriseId.equals("")) {
            if (!isEnterpriseEnabled) {
                enterpriseNameText.setText(getString(R.string.no_have_enterpise_tip));
            }
        } else if (isEnterpriseEnabled) {
            if (!TextUtils.isEmpty(enterpriseName)) {
                enterpriseNameText.setText(enterpriseName);
            } else {
                enterpriseNameText.setText("");
            }
        } else {
            enterpriseNameText.setText(getString(R.string.no_have_enterpise_tip));
        }
    }

    /**
     * The tip needs four things in turn: charge data received, the upgrade flag, the tip not yet
     * dismissed, and one of the two fixed server hosts. Failing any of them hides it. The user id
     * here comes from NewsMessagePreferences, not from the profile.
     */
    private void updateMeetingTip() {
        if (hasChargeData) {//通过服务器下拉，点击时有显示
            userId = NewsMessagePreferences.getInstance().getUserId();
            isHideMeetingTip = AppConfigPreference.getInstance().isMeetingState(userId);
            L.i(TAG, "onresume+isHideMeetingTip: " + isHideMeetingTip + " userId :" + userId);

            if (displayUpgrade) {
                if (isHideMeetingTip) {
                    meetingTipText.setVisibility(View.GONE);
                } else {
                    meetingTipText.setVisibility(("meeting.customer.example".equals(ServerAddress.getHost
                                    ()) || "testqa".equals(ServerAddress.getHost())) ? View
                            .VISIBLE : View.GONE);
                }
            } else {
                meetingTipText.setVisibility(View.GONE);
            }
        } else {
            meetingTipText.setVisibility(View.GONE);
        }
    }

    /**
     * The dot shows when either a newer app version or an unseen new feature is recorded; both
     * checks read local preferences only.
     */
    private void updateUpgradeRedTip() {

        if (appVersionPreference.isHasNewVersion() || newFeatureUtils.hasNewFeature()) {
            upgradeRedTip.setVisibility(View.VISIBLE);
        } else {
            upgradeRedTip.setVisibility(View.GONE);
        }

    }

    /**
     * Order matters here: the profile is fetched before updateUserInfo draws it, and the room and
     * login response are loaded before loadPromotion (which shows the room number),
     * requestUserRights (which uses the login profile) and requestMeetingNumber (which needs the
     * room). The entrance list is requested without touching entranceFlag, so a later "myTabFrom"
     * refresh sends it again.
     */
    @Override
    public void onServiceConnected(IServiceAidl service) {
        super.onServiceConnected(service);
        L.i(TAG, "onServiceConnected-----");
        //保存当前公司id
        enterpriseId = EnterprisePreferences.getInstance()
                .getEnterpriseId(UrlManager.getUserId());
        isEnterpriseEnabled = EnterprisePreferences.getInstance()
                .isUserInEnterprise(UrlManager.getUserId());
        userProfile = fetchUserProfile();
        updateUserInfo();
        updateUpgradeRedTip();
        try {
            // If getCloudMeetingRoom throws, getLoginResponse is skipped and loginResponse keeps
            // its previous value, often null, which changes which user id the rights request uses.
            cloudMeetingRoom = service.getCloudMeetingRoom();
            L.i(TAG, "cloud_meeting_cmr: " + cloudMeetingRoom);
            loginResponse = service.getLoginResponse();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        loadPromotion();
        updateEnterpriseText();
        updateEnterpriseState();
        updateEntrances();
        requestUnreadCount();
        requestUserRights();
        //获取userid ,ticket,enterpriseId,
        requestEntranceList();
        requestMeetingNumber();

        if (!TextUtils.isEmpty(enterpriseId)) {
            requestEnterpriseMembers();
            requestEnterpriseInfo();
            requestEnterpriseAdmins();
        }
    }

    /**
     * Uses the login profile's id when a login response exists, and does nothing if that response
     * lacks a profile; with no login response it falls back to UrlManager.getUserId().
     */
    private void requestUserState() {
        //企业id
        if (getAIDLService() != null) {
            try {
                if (loginResponse != null) {

                    if (loginResponse.getUserProfile() != null) {
                        long userId = loginResponse.getUserProfile().getId();
                        getAIDLService().getUserDevice(userId);
                    }
                } else {
                    getAIDLService().getUserDevice(UrlManager.getUserId());
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-reads the enterprise id into the shared field and passes it to getCallRecordByRemoteUri;
     * the reply arrives as a handler message.
     */
    private void requestEnterpriseMembers() {
        enterpriseId = EnterprisePreferences.getInstance()
                .getEnterpriseId(UrlManager.getUserId());
        //企业id

        if (getAIDLService() != null) {
            try {
                getAIDLService().getCallRecordByRemoteUri(enterpriseId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-reads the enterprise id into the shared field and passes it to reportAppStatus; without a
     * service it only refreshes the field.
     */
    private void requestEnterpriseAdmins() {
        enterpriseId = EnterprisePreferences.getInstance()
                .getEnterpriseId(UrlManager.getUserId());
        if (getAIDLService() != null) {
            try {
                getAIDLService().reportAppStatus(enterpriseId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the current enterprise id to isEnterprisePay; the replies are handled as messages 5110
     * (success, with a boolean string) and 5111 (failure).
     */
    private void requestEnterpriseInfo() {
        enterpriseId = EnterprisePreferences.getInstance()
                .getEnterpriseId(UrlManager.getUserId());
        if (getAIDLService() != null) {
            try {
                getAIDLService().isEnterprisePay(enterpriseId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the room's meeting number only when a room is known, so calling it before the room
     * loads does nothing.
     */
    private void requestMeetingNumber() {
        if (getAIDLService() != null) {
            try {
                if (cloudMeetingRoom != null) {
                    getAIDLService().sendFeedback(cloudMeetingRoom.getMeetingNumber());
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestUnreadCount() {
        if (getAIDLService() != null) {
            try {
                getAIDLService().getUnreadCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same user-id choice as requestUserState; the answer comes back as message 5088, or 5089 on
     * failure, and is stored as the preset-admin flag.
     */
    private void requestUserRights() {
        if (getAIDLService() != null) {
            try {
                if (loginResponse != null) {

                    if (loginResponse.getUserProfile() != null) {
                        long userId = loginResponse.getUserProfile().getId();
                        getAIDLService().isPresetAdmin(userId);
                    }
                } else {
                    getAIDLService().isPresetAdmin(UrlManager.getUserId());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The enterprise id is read inside the try block, so the field is updated only when a service
     * is connected.
     */
    private void requestEnterpriseDetail() {
        if (getAIDLService() != null) {
            try {
                // 获取企业详情
                enterpriseId = EnterprisePreferences.getInstance()
                        .getEnterpriseId(UrlManager.getUserId());
                getAIDLService().queryUser(enterpriseId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once without a service, leaving both the room-number label and the promotion
     * unchanged. A still-running fetch is cancelled first; a cancelled AsyncTask never reaches
     * onPostExecute, so its late result cannot overwrite the newer one.
     */
    private void loadPromotion() {
        if (getAIDLService() == null) {
            return;
        }
        // The label is built from the room's meeting number, or cleared when no room is known.
        String cmrNumber = cloudMeetingRoom != null ? getString(R.string.jalrovik_cmr_number,
                cloudMeetingRoom.getMeetingNumber()) : "";
        ((TextView) rootView.findViewById(R.id.myself_cmr_number)).setText(cmrNumber);
        if (promotionTask != null && promotionTask.getStatus() == AsyncTask.Status.RUNNING) {
            promotionTask.cancel(true);
        }
        promotionTask = new PromotionFetchTask();
        promotionTask.execute(true);
    }

    /**
     * Fetches the promotion from the remote service on a background thread and applies it on the
     * main thread, where onPostExecute stores it and redraws the row.
     */
    private class PromotionFetchTask extends AsyncTask<Boolean, Boolean, Promotion> {
        @Override
        protected Promotion doInBackground(Boolean... params) {
            return fetchPromotion(params);
        }

        @Override
        protected void onPostExecute(Promotion result) {
            onPromotionLoaded(result);
        }

        /**
         * A null service or a RemoteException both yield null, which updatePromotionView turns
         * into a hidden row.
         */
        protected Promotion fetchPromotion(Boolean... params) {
            Promotion promotion = null;
            try {
                if (getAIDLService() != null) {
                    promotion = getAIDLService().getPromotion();
                }
            } catch (RemoteException e) {
                L.e("aidl exception", e);
            }
            return promotion;
        }

        protected void onPromotionLoaded(Promotion promotion) {
            super.onPostExecute(promotion);
            MySelfFragment.this.promotion = promotion;
            updatePromotionView();
        }
    }

    /**
     * Does nothing while userProfile is null. Otherwise it refreshes the membership fields, shows
     * the name, and saves the avatar and name under "user_avatar" and "user_name" in
     * UserConfigPreferences before drawing the avatar.
     */
    private void updateUserInfo() {
        if (userProfile != null) {
            String userName = userProfile.getDisplayName();
            isEnterpriseEnabled = EnterprisePreferences.getInstance()
                    .isUserInEnterprise(userProfile.getId());
            //企业id
            enterpriseId = EnterprisePreferences.getInstance()
                    .getEnterpriseId(userProfile.getId());
            enterpriseName = EnterprisePreferences.getInstance()
                    .getEnterpriseName(userProfile.getId());
            ((TextView) rootView.findViewById(R.id.action_item_name_tv)).setText(userName);
            String profileImage = userProfile.getProfilePicture();
            // 保存用户头像&姓名
            UserConfigPreferences.getInstance().saveString("user_avatar", profileImage);
            UserConfigPreferences.getInstance().saveString("user_name", userName);
            ImageView view = (ImageView) rootView.findViewById(R.id.action_item_profile_pic);

            // Any earlier load on the same view is cancelled first, so a slower earlier request
            // cannot replace the new avatar; a null picture shows the placeholder drawable
            // instead.
            if (profileImage != null) {
                imageLoader.cancel(view);

                RequestOptions options = new RequestOptions()
                        .transform(new CircleCrop())
                        .placeholder(R.drawable.ic_contact_detail_user_capture)
                        .error(R.drawable.ic_contact_detail_user_capture);
                imageLoader.loadImage(profileImage, view, options);
            } else {
                imageLoader.loadResource(view, R.drawable.ic_contact_detail_user_capture);
            }
        }
    }

    /**
     * Tells the service the promotion has been read; the local flag and the red dot are updated
     * separately by the click handler.
     */
    private void markPromotionRead() {
        if (getAIDLService() != null) {
            try {
                getAIDLService().updatePromotion2HasRead();
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    public Promotion getPromotion() {
        return promotion;
    }

    /**
     * A null promotion hides the whole row. A read promotion makes the red dot INVISIBLE rather
     * than GONE, so the row's layout keeps its space, while empty text or an empty thumbnail
     * removes that view entirely.
     */
    public void updatePromotionView() {
        if (promotion == null) {
            promotionLayout.setVisibility(View.GONE);
            return;
        }
        if (!promotion.isHasRead()) {
            rootView.findViewById(R.id.promotion_redtip).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.promotion_redtip).setVisibility(View.INVISIBLE);
        }
        promotionLayout.setVisibility(View.VISIBLE);

        TextView promotionText = (TextView) rootView.findViewById(R.id.promotion_text);
        if (TextUtils.isEmpty(promotion.getText())) {
            promotionText.setVisibility(View.GONE);
        } else {
            promotionText.setText(promotion.getText());
            promotionText.setVisibility(View.VISIBLE);
        }

        ImageView promotionImage = (ImageView) rootView.findViewById(R.id.promotion_thumbnail);
        if (TextUtils.isEmpty(promotion.getThumbnail())) {
            promotionImage.setVisibility(View.GONE);
        } else {
            promotionImage.setVisibility(View.VISIBLE);
            imageLoader.loadImage(promotion.getThumbnail(), promotionImage, R.drawable.arrow_right);
        }
    }

    /**
     * Receives the service replies through the Messenger returned by getMessenger and routes each
     * message code to a fragment method; handleMessage only forwards to dispatchMessage.
     */
    private static final class FragmentHandler extends SafeHandler<MySelfFragment> {
        private FragmentHandler(MySelfFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(MySelfFragment fragment, Message message) {
            this.dispatchMessage(fragment, message);
        }

        public void dispatchMessage(MySelfFragment fragment, Message message) {
            // Messages are dropped while the fragment is detached, because several handlers call
            // getString or getResources, which need an attached fragment.
            if (fragment.isAttached == false) {
                return;
            }

            if (message.what == 4068 || message.what == 4067) {
                // The profile is reloaded only when arg1 is 200; any other value leaves the
                // current profile and avatar in place.
                if (message.arg1 == 200) {
                    fragment.userProfile = fragment.fetchUserProfile();
                    fragment.updateUserInfo();
                }
            } else if (4401 == message.what || 4504 == message.what) {
                fragment.updateUpgradeRedTip();
            } else if (4211 == message.what || 4212 == message.what) {
                // A payload that is not a Promotion is ignored and leaves the current promotion
                // showing, while 4214 below clears it outright.
                if (message.obj instanceof Promotion) {
                    fragment.promotion = (Promotion) message.obj;
                    fragment.updatePromotionView();
                }
            } else if (4214 == message.what) {
                fragment.promotion = null;
                fragment.updatePromotionView();
            } else if (4062 == message.what) {
                // A null payload sets userProfile to null, after which updateUserInfo leaves the
                // displayed name and avatar untouched.
                fragment.userProfile = (UserProfile) message.obj;
                fragment.updateUserInfo();
            } else if (5064 == message.what) {
                // Any other payload is passed on as null, which updateMeetingChargeTip ignores, so
                // the tip stays as it was.
                if (message.obj instanceof MeetingChargeResponse) {
                    fragment.updateMeetingChargeTip((MeetingChargeResponse) message.obj);
                } else {
                    fragment.updateMeetingChargeTip(null);
                }
            } else if (5065 == message.what) {
                fragment.onMeetingChargeFail(message.obj);
            } else if (5068 == message.what) {
                if (message.obj instanceof MeetingChargeResponse) {
                    //更新红点
                    fragment.updateChargeRedTip((MeetingChargeResponse) message.obj);
                } else {
                    fragment.updateChargeRedTip(null);
                }
            } else if (5069 == message.what) {
                fragment.hideChargeRedTip(null);
            } else if (5071 == message.what) {
                fragment.onSuperAdminSuccess(message.obj);
            } else if (5072 == message.what) {
                fragment.onSuperAdminFail(message.obj);
            } else if (5019 == message.what) {
                fragment.onUserRemovedFromCompany();
            } else if (5020 == message.what) {
                fragment.onUserAddedToCompany();
            } else if (5013 == message.what) {
                fragment.updateEnterpriseName();
            } else if (5088 == message.what) {
                if (message.obj instanceof RestResponse) {
                    fragment.handlePresetAdminResult((RestResponse) message.obj);
                } else {
                    fragment.handlePresetAdminResult(null);
                }
            } else if (5089 == message.what) {
                fragment.onPresetAdminFail(message.obj);
            } else if (5108 == message.what) {
                fragment.onExtensionSuccess(message.obj);
            } else if (5109 == message.what) {
                fragment.onExtensionFail(message.obj);
            } else if (5110 == message.what) {
                fragment.onEnterprisePaySuccess(message.obj);
            } else if (5111 == message.what) {
                fragment.onEnterprisePayFail(message.obj);
            } else if (5141 == message.what) {
                if (message.obj instanceof PraiserInfoBean) {
                    fragment.showPraiser((PraiserInfoBean) message.obj);
                }
            } else if (5142 == message.what) {
                fragment.showPraiser((PraiserInfoBean) null);
            } else if (5143 == message.what) {
                // Builds a praiser from the JSON extra of a news message; a null message or an
                // extra that parses to null still passes an empty bean to showPraiser.
                NewsModel newsModel = (NewsModel) message.obj;
                PraiserInfoBean priserInfo = new PraiserInfoBean();
                MessageExtraEntity messageContentEntity = null;
                if (newsModel != null) {
                    messageContentEntity = JsonHelper
                            .fromJson(newsModel.getExtra(), MessageExtraEntity.class);
                }
                if (messageContentEntity != null) {
                    priserInfo.setAvatar(messageContentEntity.getPraiseAvator());
                    priserInfo.setName(messageContentEntity.getPraiseName());
                    priserInfo.setPraiseTime(messageContentEntity.getPraiseTime());
                    priserInfo.setPriserId(messageContentEntity.getPraiseUserId());
                }
                fragment.showPraiser(priserInfo);
            } else if (5145 == message.what) {
                // A payload that is not a RestResponse is treated the same as the 5146 failure and
                // only logged.
                if (message.obj instanceof RestResponse) {
                    fragment.handleProtectListResult((RestResponse) message.obj);
                } else {
                    fragment.onProtectListFail(null);
                }
            } else if (5146 == message.what) {
                fragment.onProtectListFail(null);
            } else if (4520 == message.what) {
                fragment.refreshCloudMeeting();
            } else if (5168 == message.what) {
                fragment.applyEntranceVisibility();
            } else if (5054 == message.what) {
                fragment.updateEnterpriseText();
            }
        }
    }

    /**
     * Handles message 5168: it re-arms entranceFlag and reapplies every entrance from storage.
     * Unlike updateEntrances, a missing config hides the row, and the resource row follows only
     * the UI config, whatever the user's enterprise membership.
     */
    private void applyEntranceVisibility() {
        entranceFlag = true;
        dealerEntranceBean = UiConfigPreferences.getInstance().getDistributorEntrance(UrlManager.getUserId());
        ticketEntranceBean = UiConfigPreferences.getInstance().getVoucherEntrance(UrlManager.getUserId());
        factoryEntranceBean = UiConfigPreferences.getInstance().getManufacturerEntrance(UrlManager.getUserId());
        courseEntranceBean = UiConfigPreferences.getInstance().getMineTrainingEntrance(UrlManager.getUserId());
        trainEntranceBean = UiConfigPreferences.getInstance().getTrainingEntrance(UrlManager.getUserId());
        praiseEntranceBean = UiConfigPreferences.getInstance().getPraiseEntrance(UrlManager.getUserId());

        //服务商
        if (dealerEntranceBean != null && dealerEntranceBean.isDisplay()) {
            dealerLayout.setVisibility(View.VISIBLE);
        } else {
            dealerLayout.setVisibility(View.GONE);
        }

        //代金券
        if (ticketEntranceBean != null && ticketEntranceBean.isDisplay()) {
            ticketLayout.setVisibility(View.VISIBLE);
            ticketBackground.setVisibility(View.VISIBLE);
        } else {
            ticketLayout.setVisibility(View.GONE);
            ticketBackground.setVisibility(View.GONE);
        }

        //平台增强
        if (trainEntranceBean != null && trainEntranceBean.isDisplay()) {
            trainingLayout.setVisibility(View.VISIBLE);
        } else {
            trainingLayout.setVisibility(View.GONE);
        }
        // 厂商
        if (factoryEntranceBean != null && factoryEntranceBean.isDisplay()) {
            factoryLayout.setVisibility(View.VISIBLE);
        } else {
            factoryLayout.setVisibility(View.GONE);
        }
        //培训
        if (courseEntranceBean != null && courseEntranceBean.isDisplay()) {
            mineTrainingLayout.setVisibility(View.VISIBLE);
        } else {
            mineTrainingLayout.setVisibility(View.GONE);
        }
        //会议排行榜
        if (praiseEntranceBean != null && praiseEntranceBean.isDisplay()) {
            rankLayout.setVisibility(("meeting.customer.example".equals(ServerAddress.getHost()) ||
                    "testqa".equals(ServerAddress.getHost())) ? View.VISIBLE : View.GONE);
            // Showing the ranking also requests the user's devices through requestUserState.
            requestUserState();
        } else {
            rankLayout.setVisibility(View.GONE);
        }
        //获取是否显示公司付费资源
        if (UiConfigPreferences.getInstance().isEnterpriseResourceDisplayed()) {
            enterpriseResourceLayout.setVisibility(View.VISIBLE);
            requestEnterpriseDetail();
        } else {
            enterpriseResourceLayout.setVisibility(View.GONE);
        }
        // The label switches between enterprise and unit only when a UI config is cached; an
        // unrecognised value leaves the current text, and without a cache the enterprise label is
        // the default.
        if (UiConfigPreferences.getInstance()
                .isUiConfigCached()) {
            if ("enterprise".equals(UiConfigPreferences.getInstance()
                    .getEnterpriseOrUnitDisplay())) {
                myEnterpriseText.setText(R.string.my_enterprise);
            } else if ("unit".equals(UiConfigPreferences.getInstance()
                    .getEnterpriseOrUnitDisplay())) {
                myEnterpriseText.setText(R.string.string_my_unit);
            }
        } else {
            myEnterpriseText.setText(R.string.my_enterprise);
        }
    }

    /**
     * Reloads the room after a sync. The page opens only if the user tapped while no room was
     * known, and the flag is cleared once it opens, so later 4520 messages only refresh the field.
     */
    private void refreshCloudMeeting() {
        try {
            cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
            if (cloudMeetingRoom != null && openCloudMeetingPending) {
                H5PageManager.getInstance()
                        .gotoCloudMeeting(MySelfFragment.this.getActivity(), String.valueOf(cloudMeetingRoom.getId()));
                UserConfigPreferences.getInstance()
                        .setShouldQueryMeetingPwd(true);
                openCloudMeetingPending = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the protect-list flag for the current user; a null response changes nothing.
     */
    private void handleProtectListResult(RestResponse response) {
        if(response != null) {
            L.i(TAG, "inProtectListSuccess isInProtectList: " + response.isInProtectList());
            UserConfigPreferences.getInstance()
                    .setInProtectList(UrlManager.getUserId(), response.isInProtectList());
        }

    }

    private void onProtectListFail(Object obj) {
        L.i(TAG, "inProtectListFail");
    }

    /**
     * Three cases: null clears the row and praiserInfo; a praise whose praiser id equals userId is
     * also hidden and cleared; any other praiser is stored, shown with a circle-cropped avatar,
     * marked unread and followed by message 300 to the main activity's handler.
     */
    @SuppressLint("SetTextI18n")
    private void showPraiser(PraiserInfoBean priserInfo) {
        if (priserInfo == null) {
            praiserInfo = null;
            likeLayout.setVisibility(View.GONE);
        } else if (priserInfo.getPriserId() == userId) {
            likeLayout.setVisibility(View.GONE);
            praiserInfo = null;
        } else {
            praiserInfo = priserInfo;
            likeLayout.setVisibility(View.VISIBLE);
            TextView tvLikeDesc = (TextView) likeLayout.findViewById(R.id.tv_like_desc);
            ImageView ivLikeIcon = (ImageView) likeLayout.findViewById(R.id.iv_like_icon);
            tvLikeDesc.setText(getResources().getString(R.string.str_praise_desc));
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_contact_detail_user_capture)
                    .error(R.drawable.ic_contact_detail_user_capture)
                    .circleCrop();
            Glide.with(this)
                    .asBitmap()
                    .load(priserInfo.getAvatar())
                    .apply(options)
                    .into(ivLikeIcon);

            UserConfigPreferences.getInstance()
                    .setReadPraiseMessage(UrlManager.getUserId(), false);
            MainActivity.getInstance().mainHandler.sendEmptyMessage(300);
        }
    }

    private void onEnterprisePaySuccess(Object obj) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" is stored as
        // true while "1" or "yes" is stored as false.
        String content = (obj.toString());
        boolean isEnterprisePaySuccess = Boolean.parseBoolean(content);
        L.i(TAG, "isEnterprisePaySuccess :" + isEnterprisePaySuccess);
        UserConfigPreferences.getInstance().setEnterpriseResource(UrlManager.getUserId(), isEnterprisePaySuccess);
    }

    private void onEnterprisePayFail(Object obj) {
        L.i(TAG, "isEnterprisePayFail");
        UserConfigPreferences.getInstance().setEnterpriseResource(UrlManager.getUserId(), false);
    }

    private void onExtensionSuccess(Object obj) {
        // Same parsing as onEnterprisePaySuccess; the result is saved as the extension flag for
        // the current user.
        String content = (obj.toString());
        boolean isExtensionSuccess = Boolean.parseBoolean(content);
        L.i(TAG, "isExtensionSuccess :" + isExtensionSuccess);
        UserConfigPreferences.getInstance().setExtension(UrlManager.getUserId(), isExtensionSuccess);
    }

    private void onExtensionFail(Object obj) {
        L.i(TAG, "isExtensionFail");
        UserConfigPreferences.getInstance().setExtension(UrlManager.getUserId(), false);
    }

    /**
     * Stored under the shared userId field, so it lands on whichever id was written there last; a
     * null response stores nothing.
     */
    private void handlePresetAdminResult(RestResponse response) {
        if(response != null) {
            boolean flag = response.isPresetAdmin();
            L.i(TAG, "presentAdminSuccess isPresetAdmin: " + flag);
            UserConfigPreferences.getInstance().setPresentAdmin(userId, flag);
        }

    }

    private void onPresetAdminFail(Object obj) {
        L.i(TAG, "presentAdminFail");
        // A failure is stored as not a preset admin, so the dealer link then sends isAdmin=false
        // unless the user is a super admin.
        UserConfigPreferences.getInstance().setPresentAdmin(userId, false);
    }

    /**
     * The stored name is shown as is, with no membership check; an empty name leaves the text
     * blank.
     */
    private void updateEnterpriseName() {
        L.i(TAG, "updatEnterpriseName:");

        enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(userId);
        enterpriseNameText.setText(enterpriseName);
    }

    /**
     * Asks for every aggregation again and redraws the enterprise text; the rows update once the
     * replies arrive.
     */
    private void onUserAddedToCompany() {
        L.i(TAG, "addUserToCompany");
        requestAllEntrances();
        updateEnterpriseText();

    }

    /**
     * Hides the two enterprise-only rows at once, then clears the enterprise id in both preference
     * stores and the member flag before updateEnterpriseText runs, so the text switches to the
     * no-enterprise tip; the entrances are then refetched.
     */
    private void onUserRemovedFromCompany() {
        L.i(TAG, "deleteUserFromCompany:");
        enterpriseResourceLayout.setVisibility(View.GONE);
        dealerLayout.setVisibility(View.GONE);
        ContactStatePreferences.getInstance().setEnterpriseId(userId, "");
        EnterprisePreferences.getInstance().setEnterpriseId(userId, "");
        EnterprisePreferences.getInstance().setUserInEnterprise(userId, false);
        updateEnterpriseText();
        requestAllEntrances();
    }

    /**
     * Same boolean-string parsing as the other success handlers; the result is saved under the
     * shared userId.
     */
    private void onSuperAdminSuccess(Object obj) {
        String content = (obj.toString());
        boolean isSuperAdmin = Boolean.parseBoolean(content);
        L.i(TAG, "superAdminSuccess :" + isSuperAdmin);
        UserConfigPreferences.getInstance().setSuperAdmin(userId, isSuperAdmin);
    }

    private void onSuperAdminFail(Object obj) {
        L.i(TAG, "superAdminFail");
        UserConfigPreferences.getInstance().setSuperAdmin(userId, false);
    }

    /**
     * Shows the dot when either expiry count is positive; for example 0 meeting and 3 device
     * expirations give a visible dot, and a null response leaves it unchanged.
     */
    private void updateChargeRedTip(MeetingChargeResponse response) {
        if(response != null) {
            if(response.getMeetingExpired() > 0 || response.getNemoExpired() > 0) {
                resourceRedTip.setVisibility(View.VISIBLE);
            } else {
                resourceRedTip.setVisibility(View.GONE);
            }
        }
    }

    private void hideChargeRedTip(Object obj) {
        resourceRedTip.setVisibility(View.GONE);
    }

    /**
     * Besides showing the tip, this is the only place that sets displayUpgrade, and it sets
     * hasChargeData only when the response carries data. Type 0 shows the renewal text and type 1
     * the update text; any other type keeps the previous text.
     */
    private void updateMeetingChargeTip(MeetingChargeResponse response) {
        if(response != null) {
            userId = NewsMessagePreferences.getInstance().getUserId();
            isHideMeetingTip = AppConfigPreference.getInstance().isMeetingState(userId);
            displayUpgrade = AppConfigPreference.getInstance().isUpgrade(UrlManager.getUserId());
            L.i(TAG, "meetingChareSuccess: " + isHideMeetingTip + " userId :" + userId + " displayUpgrade: " + displayUpgrade);
            if (response.getData() != null) {
                hasChargeData = true;
                //判断是否是升级
                if (displayUpgrade) {
                    if (isHideMeetingTip) {
                        meetingTipText.setVisibility(View.GONE);
                    } else {
                        meetingTipText.setVisibility(("meeting.customer.example".equals(ServerAddress.getHost()) ||
                                "testqa".equals(ServerAddress.getHost())) ? View
                                .VISIBLE : View.GONE);
                    }

                } else {
                    meetingTipText.setVisibility(View.GONE);
                }

                int type = response.getData().getType();
                if (type == 0) {
                    meetingTipText.setText(getString(R.string.string_renewal_tip));
                } else if (type == 1) {
                    meetingTipText.setText(getString(R.string.string_update_tip));
                }
            }
        }

    }

    /**
     * A failure clears hasChargeData, so later refreshes keep the tip hidden until a successful
     * response arrives.
     */
    private void onMeetingChargeFail(Object obj) {
        L.i(TAG, "meetingChargeFail");
        hasChargeData = false;
        meetingTipText.setVisibility(View.GONE);
    }

    private void adjustTipWidth() {
        // English gets 60 dp of width and every other language 45 dp, converted to pixels by
        // DensityUtil; the cast requires the tip's parent to be a LinearLayout.
        if (LanguageSettings.getInstance().getCurrentLanguage(getActivity()).equals("en")) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) meetingTipText.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(60.0f);
            meetingTipText.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) meetingTipText.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(45.0f);
            meetingTipText.setLayoutParams(layoutParams);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 with the praise request code is the only case handled; a praise click
        // keeps the same praiser in the like row, and anything else clears it.
        if (requestCode == REQUEST_PRAISE &&
                resultCode == 2) {
            boolean isClickPraise = data.getBooleanExtra("flag_intent_isClickPraise", false);
            L.i(TAG, "isClickPraise: " + isClickPraise + ",mPraiserInfoBean: " + praiserInfo);

            if (isClickPraise) {
                showPraiser(praiserInfo);
            } else {
                showPraiser(null);
            }
        }
    }

    @Override
    public void onPageChanged(int page) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false tells the caller the key was not consumed here.
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Override
    protected Messenger getMessenger() {
        // Each call wraps a new handler around this fragment, so every Messenger handed out routes
        // its replies to the same dispatchMessage.
        return new Messenger(new FragmentHandler(this));
    }

}
