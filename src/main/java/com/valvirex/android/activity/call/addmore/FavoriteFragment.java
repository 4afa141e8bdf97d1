/*
 * Shows a meeting's invitation details and lets the user copy the link or share an invitation by
 * WeChat, WeCom, DingTalk, SMS, email or the clipboard. onCreateView inflates the layout and wires
 * the two buttons. bindCopyLinkContent must run afterwards: it fills the text views and caches
 * displayName, shareUrl and cmrNumber, which every shareTo method reads. The invite-message button
 * builds a bottom sheet through showInviteDialog, and the user's choice comes back through
 * onInviteChose, which calls one shareTo method. setListVisible sets the meetingLocked flag that
 * blocks that button, while buildInviteList and containsContact turn device and circle data into a
 * deduplicated entry list.
 */
package com.valvirex.android.activity.call.addmore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.utils.Base64Util;
import android.utils.ClipboardHelper;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.addmore.contact.AddMoreEntry;
import com.valvirex.android.fragment.FragmentCallback;
import com.valvirex.android.fragment.VideoListView;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.share.ShareUtils;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.view.dialog.InviteShareBottomSheetDialog;
import com.valvirex.shared.SDKLayoutInfo;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IwwapiFactory;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends BaseFragment implements FragmentCallback, VideoListView, InviteShareBottomSheetDialog.onInviteEvent {

    private static final String TAG = "FavoriteFragment";
    private View rootView;
    private CallEventHandler callListener;
    private AddMoreCallbacks.ContactSelectionListener pageListener;
    /**
     * Records whether the invite sheet was open when the configuration changed, so
     * onConfigurationChanged can reopen the sheet it rebuilds.
     */
    private boolean dialogWasShowing;

    /**
     * Last model passed to bindCopyLinkContent and null until then; onInviteChose ignores choices
     * while it is null, and shareToEmail reads the link, PSTN and voice numbers from it.
     */
    private CopyLinkContentModel copyLinkContent;
    private TextView meetingLinkText;
    private TextView callMeetNumberText;
    private TextView clickMeetPwdVal;
    private TextView clickMeetPwd;
    private TextView recordOrCallValueText;
    private TextView orCallValueText;
    private TextView recordAddMeetText;

    private TextView clickMeetNumberText;
    private TextView copyLinkTitle;
    private TextView userNameText;
    private ImageView mImageViewAvatar;

    public ImageLoader imageLoader;

    /**
     * Filled from UrlManager.getUserId() in onCreateView and passed only to the mini-program
     * share.
     */
    private long meetingId;
    /**
     * Derived from shareUrl in shareToWeixin; it keeps its earlier value, null at first, whenever
     * shareUrl is empty.
     */
    private String shareCode;
    /**
     * displayName, shareUrl and cmrNumber are set only by bindCopyLinkContent and stay null before
     * it runs.
     */
    private String displayName;
    private String shareUrl;
    private String cmrNumber;

    private TextView copyLinkButton;
    private TextView copyMsgButton;
    private InviteShareBottomSheetDialog inviteDialog;

    private IWXAPI wxApi;
    private IWWAPI wwApi;
    /**
     * Set through setListVisible; while true, the invite-message button only shows a toast.
     */
    private boolean meetingLocked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        // Inflated with no parent, so nothing is attached here; the returned view is attached by
        // the fragment framework.
        rootView = inflater.inflate(R.layout.call_addmore_copylink_fragment, null);
        userNameText = (TextView) rootView.findViewById(R.id.txtUserName);
        mImageViewAvatar = (ImageView) rootView.findViewById(R.id.imgAvatar);

        copyLinkTitle = (TextView) rootView.findViewById(R.id.copy_link_title);
        meetingLinkText = (TextView) rootView.findViewById(R.id.add_meeting_link);
        callMeetNumberText = (TextView) rootView.findViewById(R.id.add_call_meetnumber);
        clickMeetNumberText = (TextView) rootView.findViewById(R.id.add_click_meetnumber);
        recordAddMeetText = (TextView) rootView.findViewById(R.id.add_record_addmeet_txt);
        orCallValueText = (TextView) rootView.findViewById(R.id.add_orcall_value);
        recordOrCallValueText = (TextView) rootView.findViewById(R.id.add_record_orcall_value);
        clickMeetPwd = (TextView) rootView.findViewById(R.id.add_click_meetnumber_pwd);
        clickMeetPwdVal = (TextView) rootView.findViewById(R.id.add_click_meetnumber_pwd_val);
        // The phone-call tip and its container show only when the server host equals one of two
        // fixed names; the same host check selects the mini-program path in shareToWeixin.
        rootView.findViewById(R.id.phoneCallTip).setVisibility(
                "meeting.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost()) ?
                        View.VISIBLE
                        : View.GONE);
        rootView.findViewById(R.id.phoneCallContainer).setVisibility(
                "meeting.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost()) ?
                        View.VISIBLE
                        : View.GONE);
        meetingId = UrlManager.getUserId();
        // 微信初始化
        final String appid = "WECHAT_APP_ID";
        // Created with a fixed app id; shareToWeixin uses it only to check that the app is
        // installed.
        wxApi = WXAPIFactory.createWXAPI(getContext(), appid);

        wwApi = IwwapiFactory.getInstance().getIwwapi();

        copyLinkButton = (TextView) rootView.findViewById(R.id.btn_copylink);
        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the link view shows, which is empty until bindCopyLinkContent
                // has set it.
                copyToClipboard(meetingLinkText.getText().toString());
            }
        });
        copyMsgButton = (TextView) rootView.findViewById(R.id.btn_copymsg);
        copyMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meetingLocked) {
                    ToastHelper.showToast(getContext(), getContext().getString(R.string.str_meeting_locked));
                    return;
                }

                // Both orientation branches build a fresh sheet and show it; any other orientation
                // value, such as undefined, opens nothing.
                final int orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // showInviteDialog replaces inviteDialog with a new instance on every call, so
                    // hidden invite types always follow the current UI preferences.
                    showInviteDialog();
                    if (inviteDialog != null) {
                        inviteDialog.show();
                    }
                } else if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                    showInviteDialog();
                    if (inviteDialog != null) {
                        inviteDialog.show();
                    }
                }
            }
        });
        // Glide options crop the avatar to a circle and use the default contact drawable while
        // loading and on error.
        RequestOptions reguestOptions = new RequestOptions()
                .transform(new CircleCrop()).placeholder(R.drawable.ic_contact_detail_user_capture).error(R.drawable.ic_contact_detail_user_capture);
        // The avatar URL and the user name are read from user preferences under the keys
        // user_avatar and user_name.
        imageLoader.loadImage(UserConfigPreferences.getInstance().getString("user_avatar"), mImageViewAvatar, reguestOptions);
        userNameText.setText(UserConfigPreferences.getInstance().getString("user_name"));
        return rootView;
    }


    public void setCallListener(CallEventHandler listener) {
        callListener = listener;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Returning false leaves every key event unhandled, so it passes on to other handlers.
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPageChanged(int layoutMode) {

    }

    public void onLayoutChanged(List<SDKLayoutInfo> layoutInfos) {

    }


    /**
     * For each device that has a user device, finds the circles whose device id matches it and
     * adds entries in one of three ways, depending on how currentId relates to the circle. Every
     * addition is checked with containsContact, so an entry appears at most once. Cost grows with
     * devices times circles.
     */
    public void buildInviteList(List<WrappedDevice> devices, List<NemoCircle> nemoCircles, long currentId) {


        List<AddMoreEntry> inviteListNew = new ArrayList<AddMoreEntry>();


        for (WrappedDevice terminal : devices) {

            for (NemoCircle nemoCircle : nemoCircles) {
                // Devices without a user device are skipped; a circle matches when its device id
                // equals the terminal's user device id.
                if (terminal.getUserDevice() != null && terminal.getUserDevice().getId() == nemoCircle.getNemo().getId()) {
                    // When currentId manages the circle, three kinds of entry are added: the
                    // circle's device, every member user except the current user, and every device
                    // listed in the circle.
                    if (nemoCircle.getManager().getId() == currentId) {
                        // 共享设备：Nemo-Group-User-User Nemo

                        // (1) Nemo,未重复
                        AddMoreEntry anotherNemo = new AddMoreEntry(nemoCircle.getNemo());

                        if (!containsContact(inviteListNew, anotherNemo)) {
                            inviteListNew.add(anotherNemo);
                        }

                        // (2) User-Contact ，不为自己，未重复
                        for (UserNemoCircle userNemoCircle : nemoCircle.getUsers()) {
                            if (userNemoCircle.getUser().getId() != currentId) {
                                AddMoreEntry contactEntry = new AddMoreEntry(userNemoCircle.getUser());
                                if (!containsContact(inviteListNew, contactEntry)) {
                                    inviteListNew.add(contactEntry);
                                }
                            }
                        }

                        // (3) **Nemo ，未重复
                        for (DeviceNemoCircle deviceNemoCircle : nemoCircle.getNemos()) {
                            AddMoreEntry nemo = new AddMoreEntry(deviceNemoCircle.getDevice());
                            if (!containsContact(inviteListNew, nemo)) {
                                inviteListNew.add(nemo);
                            }
                        }
                    } else if (isUserPrivate(nemoCircle, currentId)) {
                        //共享设备:Nemo-Group-User-Private User(私有化)
                        //（1）managerContract，未重复
                        AddMoreEntry managerContract = new AddMoreEntry(nemoCircle.getManager());
                        if (!containsContact(inviteListNew, managerContract)) {
                            inviteListNew.add(managerContract);
                        }
                        //（2）manager-Nemo，未重复
                        AddMoreEntry anotherNemo = new AddMoreEntry(nemoCircle.getNemo());
                        if (!containsContact(inviteListNew, anotherNemo)) {
                            inviteListNew.add(anotherNemo);
                        }
                        //（3）User-Contact，不为自己，未重复
                        for (UserNemoCircle userNemoCircle : nemoCircle.getUsers()) {
                            if (userNemoCircle.getUser().getId() != currentId) {
                                AddMoreEntry contactEntry = new AddMoreEntry(userNemoCircle.getUser());
                                if (!containsContact(inviteListNew, contactEntry)) {
                                    inviteListNew.add(contactEntry);
                                }
                            }
                        }
                        //（4）**nemo，未重复
                        for (DeviceNemoCircle nemo : nemoCircle.getNemos()) {
                            AddMoreEntry nemoEntry = new AddMoreEntry(nemo.getDevice());
                            if (!containsContact(inviteListNew, nemoEntry)) {
                                inviteListNew.add(nemoEntry);
                            }
                        }
                    } else {
                        //未私有化
                        AddMoreEntry anotherNemo = new AddMoreEntry(nemoCircle.getNemo());
                        if (!containsContact(inviteListNew, anotherNemo)) {
                            inviteListNew.add(anotherNemo);
                        }
                    }


                }
            }
        }
    }

    /**
     * Returns the privacy flag of the first membership whose user id equals currentId and whose
     * flag is non-null. A match with a null flag is skipped and the search goes on. Example:
     * memberships (id 7, null) then (id 7, true) with currentId 7 give true; no match gives false.
     */
    private boolean isUserPrivate(NemoCircle nemoCircle, long currentId) {
        for (UserNemoCircle userNemoCircle : nemoCircle.getUsers()) {
            if (userNemoCircle.getUser() != null && userNemoCircle.getUser().getId() == currentId
                    && userNemoCircle.getPrivacy() != null) {
                return userNemoCircle.getPrivacy().booleanValue();
            }
        }
        return false;
    }


    /**
     * Two entries match when their type is the same and their user ids, or their device ids, are
     * equal. An entry that is neither a user nor a device never matches, so such entries are never
     * treated as duplicates. Each call scans the whole list.
     */
    public boolean containsContact(List<AddMoreEntry> contactList, AddMoreEntry entry) {
        for (AddMoreEntry contact : contactList) {
            if (contact.getType() == entry.getType()) {
                if (contact.isUser()) {
                    // The type check above means entry is of the same kind as contact before its
                    // user or device id is read.
                    if (contact.getUser().getId() == entry.getUser().getId()) {
                        return true;
                    }
                } else if (contact.isDevice()) {
                    if (contact.getDevice().getId() == entry.getDevice().getId())
                        return true;
                }
            }
        }
        return false;
    }

    public void setPageListener(AddMoreCallbacks.ContactSelectionListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            if (inviteDialog != null && inviteDialog.isShowing()) {
                dialogWasShowing = true;
                inviteDialog.dismiss();
            } else {
                dialogWasShowing = false;
            }

            // A new sheet is built even when none was showing, but it stays hidden until the
            // button is tapped, which builds yet another one.
            showInviteDialog();

            if (inviteDialog != null && dialogWasShowing) {
                inviteDialog.show();
            }

        } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            if (inviteDialog != null && inviteDialog.isShowing()) {
                dialogWasShowing = true;
                inviteDialog.dismiss();
            } else {
                dialogWasShowing = false;
            }

            showInviteDialog();

            if (inviteDialog != null && inviteDialog != null && dialogWasShowing) {
                inviteDialog.show();
            }
        }
    }

    /**
     * Stores the model even when it is null; a null model leaves the views and the cached fields
     * unchanged. It writes to views, so it needs onCreateView to have run first. The display name
     * and the password are Base64-decoded, with "" as the fallback.
     */
    public void bindCopyLinkContent(CopyLinkContentModel copyLinkContentModel) {
        copyLinkContent = copyLinkContentModel;
        if (copyLinkContentModel != null) {

            String invateText = "";
            if (copyLinkContentModel.getDisplayName() != null) {
                // The invite message is formatted with the decoded display name and stays empty
                // when the model has no display name.
                invateText = getString(R.string.jalrovik_invite_msg, Base64Util.decodeBase64OrDefault(copyLinkContentModel.getDisplayName(), ""));

            }
            displayName = Base64Util.decodeBase64OrDefault(copyLinkContentModel.getDisplayName(), "");
            shareUrl = copyLinkContentModel.getShareUrl();
            cmrNumber = copyLinkContentModel.getNumber();

            // The title is the invite message with the jalrovik_copy_ismeet_txt text removed, or ""
            // when there is no display name.
            String invate_link_tip = (TextUtils.isEmpty(invateText) ? "" : invateText.replace(getString(R.string.jalrovik_copy_ismeet_txt), ""));
            copyLinkTitle.setText(invate_link_tip);
            meetingLinkText.setText(copyLinkContentModel.getShareUrl());
            callMeetNumberText.setText(copyLinkContentModel.getNumber());
            recordAddMeetText.setText(getString(R.string.jalrovik_click_link_call) + copyLinkContentModel.getLinkNumber());
            // The PSTN number is trimmed, and a null number shows as empty text.
            orCallValueText.setText(copyLinkContentModel.getPstnNumber() == null ? "" : copyLinkContentModel.getPstnNumber().trim());
            recordOrCallValueText.setText(getString(R.string.jalrovik_tip_calladd) + copyLinkContentModel.getVoiceNumber());
            // An empty or null password hides both password views and clears the value; otherwise
            // both are shown with the decoded password.
            if (TextUtils.isEmpty(copyLinkContentModel.getPassword())) {
                clickMeetPwd.setVisibility(View.GONE);
                clickMeetPwdVal.setVisibility(View.GONE);
                clickMeetPwdVal.setText("");
            } else {
                clickMeetPwd.setVisibility(View.VISIBLE);
                clickMeetPwdVal.setVisibility(View.VISIBLE);
                clickMeetPwdVal.setText(Base64Util.decodeBase64OrDefault(copyLinkContentModel.getPassword(), ""));
            }

        }
    }


    public void copyToClipboard(String link) {
        // Needs the fragment to be attached, because the clipboard service is taken from
        // getActivity().
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(link);
        ToastHelper.showToast(getActivity(), getString(R.string.enprise_folder_url_copy), Toast.LENGTH_SHORT);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Builds the sheet and registers this fragment as its listener, but does not show it; callers
     * call show(). Each invite type flagged hidden in UiConfigPreferences is removed. LINK is
     * never removed here.
     */
    public void showInviteDialog() {
        inviteDialog = new InviteShareBottomSheetDialog(getContext(), R.style.BottomSheetDialogHeight);
        inviteDialog.setOnInviteEvent(this);

        UiConfigPreferences uiConfig = UiConfigPreferences.getInstance();

        if (uiConfig.isQywxInviteTypeHidden()) {
            inviteDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.QYWX);
        }
        if (uiConfig.isDingTalkInviteTypeHidden()) {
            inviteDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.DD);
        }
        if (uiConfig.isEmailInviteTypeHidden()) {
            inviteDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.EMAIL);
        }
        if (uiConfig.isSmsInviteTypeHidden()) {
            inviteDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.SMS);
        }
        if (uiConfig.isWxInviteTypeHidden()) {
            inviteDialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.WX);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void shareToWeixin() {
        if (!wxApi.isWXAppInstalled()) {
            ToastHelper.showToast(getContext(), getResources().getString(R.string.vod_share_no_weixin), Toast.LENGTH_SHORT);
            return;
        }
        String theme = getString(R.string.themevalue, displayName);
        // The current time, formatted, appears only in the mini-program content; the webpage path
        // uses the default time text instead.
        String startTime = DateUtils.longTimeToString(System.currentTimeMillis());
        String starttimeText = getString(R.string.my_meeting_time_default);
        String shareContent = getString(R.string.cmr_share_time, startTime) + "\n" + getString(R.string.cmr_share_content, cmrNumber);
        // The share code is refreshed only when shareUrl is non-empty.
        if (!TextUtils.isEmpty(shareUrl)) {
            shareCode = ShareUtils.getFileName(shareUrl);
        }
        L.i(TAG, "shareToWeixin shareCode=" + shareCode);
        if ("meeting.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {
            // Now plus one hour in milliseconds, 3600 × 1000 = 3,600,000; for example, 1,000,000
            // becomes 4,600,000, passed as a string.
            long readableTime = System.currentTimeMillis() + 3600 * 1000;   // 单位：毫秒
            ShareUtils.shareMiniProgram(getContext(),
                    getString(R.string.click_join_meeting),
                    shareContent,
                    R.drawable.min_app_bg,
                    theme, starttimeText, String.valueOf(readableTime), cmrNumber, shareCode, displayName, meetingId, shareUrl);
        } else {

            String shareText = getString(R.string.cmr_share_time, starttimeText) + "\n" + getString(R.string.theme) + ":" + theme;
            ShareUtils.shareWebpageToWeixin(getContext(), R.drawable.ic_weixin_share, false,
                    shareUrl,
                    getString(R.string.click_join_meeting), shareText);   // 分享网页

        }
        // The action is reported after either path and does not depend on how the share turned
        // out.
        reportUserAction("invitation_by_wechat", getString(R.string.invitation_by_weixin), "clicked");

    }

    /**
     * The SMS body is the formatted template with shareUrl appended. If no activity can send it,
     * the exception is caught, the body is copied to the clipboard and a toast is shown. The
     * action is reported only when sendSms returns normally.
     */
    private void shareToSms() {
        L.i(TAG, "shareToSms shareUrl: " + shareUrl);
        String theme = getString(R.string.themevalue, displayName);
        String starttimeText = getString(R.string.my_meeting_time_default);
        String sms = getString(R.string.cmr_sms_content,
                displayName,
                theme,
                starttimeText,
                cmrNumber) + shareUrl;
        try {
            ShareUtils.sendSms(getContext(), "", sms);
            reportUserAction("invitation_by_sms", getString(R.string.invitation_by_sms), "clicked");
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ClipboardHelper.copyText(sms, getContext());
            ToastHelper.showToast(getContext(), R.string.cp_ok, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds an HTML body whose lines are joined by <br/>, with a double break after the user line
     * and the link line. Guards against a null copyLinkContent put empty text in its place. The
     * recipient is left empty.
     */
    private void shareToEmail() {
        L.i(TAG, "shareToEmail shareUrl: " + shareUrl);
        String startTime = getString(R.string.my_meeting_time_default);
        String title = getString(R.string.cmr_weixin_title, startTime, displayName);
        StringBuffer ss = new StringBuffer()
                .append(getString(R.string.cmr_share_theme, title) + "<br/>")
                .append(getString(R.string.cmr_share_time, startTime) + "<br/>")
                .append(getString(R.string.cmr_share_user, displayName) + "<br/><br/>")
                .append(getString(R.string.cmr_share_link, shareUrl) + "<br/><br/>")
                .append(getString(R.string.cmr_share_cloudnumber, cmrNumber) + "<br/>")
                .append(getString(R.string.cmr_share_voicenumber, copyLinkContent == null ? "" : copyLinkContent.getLinkNumber()) + "<br/>")
                .append(getString(R.string.jalrovik_or_callnumber) + (copyLinkContent == null ? "" : copyLinkContent.getPstnNumber()) + "<br/>")
                .append(getString(R.string.jalrovik_tip_calladd) + (copyLinkContent == null ? "" : copyLinkContent.getVoiceNumber()));

        ShareUtils.shareHtmlByEmail(getContext(),
                "",
                title,
                ss.toString());
        reportUserAction("invitation_by_email", getString(R.string.invitation_by_email), "clicked");
    }

    private void shareToCopyLink() {
        L.i(TAG, "shareToCopyLink shareUrl: " + shareUrl);
        // Copies the cached shareUrl rather than the link view's text; the two are the same after
        // bindCopyLinkContent.
        ClipboardHelper.copyText(shareUrl, getContext());
        ToastHelper.showToast(getContext(), R.string.cp_ok, Toast.LENGTH_SHORT);
        reportUserAction("invitation_by_copy_link", getString(R.string.copy_link), "clicked");
    }

    private void shareToQyweixin() {
        L.i(TAG, "shareToQyweixin shareUrl=" + shareUrl + ",cmrNumber=" + cmrNumber);
        String starttimeText = getString(R.string.my_meeting_time_default);
        String theme = getString(R.string.themevalue, displayName);

        // This local shareCode hides the field of the same name and is only logged.
        String shareCode = ShareUtils.getFileName(shareUrl);
        L.i(TAG, "shareToQyweixin shareCode=" + shareCode);
        String title = getString(R.string.cmr_weixin_title, starttimeText, displayName);
        String shareText = getString(R.string.cmr_share_time, starttimeText) + "\n" + getString(R.string.theme) + ":" + theme;
        // Sends the time-and-theme text together with shareUrl to WeCom.
        ShareUtils.shareTextToEnterpriseWeixin(getContext(), shareText, shareUrl);  // 发送链接信息
        reportUserAction("invitation_by_wechat_work", getString(R.string.invitation_by_qywx), "clicked");
    }

    private void shareToDingding() {
        L.i(TAG, "shareToDingding shareUrl: " + shareUrl);
        String starttimeText = getString(R.string.my_meeting_time_default);
        // A new DingTalk API object is created on every share, with a fixed app id. The app must
        // be installed and must support the API; otherwise a toast is shown and nothing is shared.
        IDDShareApi api = DDShareApiFactory.createDDShareApi(MobileApplication.getAppContext(), "DINGTALK_APP_ID", true);
        if (!api.isDDAppInstalled()) {
            Toast.makeText(MobileApplication.getAppContext(), MobileApplication.getAppContext().getString(R.string.vod_share_no_dingding), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!api.isDDSupportAPI()) {
            Toast.makeText(MobileApplication.getAppContext(),
                    MobileApplication.getAppContext().getString(R.string.vod_share_nosupport_dingding), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String theme = getString(R.string.themevalue, displayName);
        String shareText = getString(R.string.cmr_share_time, starttimeText) + "\n" + getString(R.string.theme) + ":" + theme;
        ShareUtils.shareLinkToDingding(
                shareUrl,
                getString(R.string.click_join_meeting),
                shareText, null);
        reportUserAction("invitation_by_ding_talk", getString(R.string.invitation_by_dingdingg), "clicked");
    }

    @Override
    public void setListVisible(boolean show) {
        // The show flag is stored as meetingLocked; true makes the invite-message button show a
        // toast instead of the sheet.
        this.meetingLocked = show;
    }

    @Override
    public void onInviteChose(InviteShareBottomSheetDialog.InviteType inviteType) {
        // Choices are ignored until bindCopyLinkContent has given a non-null model; any invite
        // type without a case does nothing.
        if (copyLinkContent == null) return;
        switch (inviteType) {
            case WX:
                shareToWeixin();
                break;
            case SMS:
                shareToSms();
                break;
            case EMAIL:
                shareToEmail();
                break;
            case LINK:
                shareToCopyLink();
                break;
            case QYWX:
                shareToQyweixin();
                break;
            case DD:
                shareToDingding();
                break;
        }
    }
}
