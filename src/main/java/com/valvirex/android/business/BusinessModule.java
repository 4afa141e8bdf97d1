package com.valvirex.android.business;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.utils.ThreadedHandler;

import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.util.RequestBodies;
import com.valvirex.android.business.contact.ContactStateParams;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.manager.EnterpriseManager;
import com.valvirex.android.manager.EnterpriseManager2;
import com.valvirex.android.manager.FolderManager;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.manager.NoticeNewsManager;
import com.valvirex.android.rest.model.AiUserInfoResponse;
import com.valvirex.android.rest.model.Album;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CodeLoginParams;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.IpcFormListData;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.RegistLoginParams;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.ScanningSignParams;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.rest.model.ShareFolderContactParams;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.android.subscriber.SubscriberCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * The business module: login, account, contacts, circles, meetings and enterprise. Requests go to
 * BusinessModuleProcessor on the business thread as the codes its handleMessage switches on, or
 * straight to the manager that makes the REST call; answers reach the screens as Messages through
 * the activity proxy. Queries read the local database at once.
 */
public class BusinessModule implements Module {
    private static final String THREAD_NAME = "BusinessModule";

    private final Context context;
    private ModuleContainer container;
    private BusinessModuleProcessor processor;
    private ThreadedHandler handler;

    public BusinessModule(Context context) {
        this.context = context;
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.BUSINESS_MODULE;
    }

    @Override
    public void setContainer(ModuleContainer container) {
        this.container = container;
        processor = new BusinessModuleProcessor(container, context);
        handler = ThreadedHandler.create(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND, processor);
        processor.init(handler);
    }

    @Override
    public void onMessage(ModuleTag from, Message msg) {
        handler.sendMessage(msg);
    }

    @Override
    public void destroy() {
        handler.stop();
    }

    private void send(int what, Object obj, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    private DatabaseAccessor dba() {
        return processor.getDbAccessor();
    }

    private long loginUserId() {
        UserProfile user = dba().getLoginUser();
        return user == null ? 0L : user.getId();
    }

    // ---- login and account ----

    public boolean checkNeedLogin() {
        return dba().checkNeedLogin();
    }

    public LoginResponse getLoginResponse() {
        return dba().getLoginResponse();
    }

    public LoginResponse getLastLoginUser() {
        return dba().getLastLoginUser();
    }

    public UserProfile getLoginUser() {
        return dba().getLoginUser();
    }

    public UserDevice getLoginDevice() {
        return dba().getLoginDevice();
    }

    public boolean moveLoginInfo() {
        return processor.moveLoginInfo();
    }

    public void login(LoginParams params, boolean autoLogin) {
        Bundle data = new Bundle();
        data.putBoolean("autoLogin", autoLogin);
        send(10001, params, data);
    }

    public void anonymousLogin(LoginParams params, boolean loadContacts) {
        handler.post(() -> processor.anonymousLogin(params, loadContacts));
    }

    public void anonymousPhoneVerify(CodeLoginParams params) {
        send(10135, params, null);
    }

    public void schemaTokenLogin(String url, OauthLoginParams params, boolean withMcuDetect, String loginType) {
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("loginType", loginType);
        data.putBoolean("withMcuDetect", withMcuDetect);
        send(10134, params, data);
    }

    public void oauthLogin(OauthLoginParams params) {
        send(10110, params, null);
    }

    public void wechatLogin(WechatLoginParams params) {
        send(10111, params, null);
    }

    public void wechatBindPhone(WechatBindPhoneParams params) {
        send(10112, params, null);
    }

    public void identifyCodeLogin(CodeLoginParams params) {
        send(10123, params, null);
    }

    public void registLogin(RegistLoginParams params) {
        send(10124, params, null);
    }

    public void sign(SignParams params) {
        send(10097, params, null);
    }

    public void register(RegisterParams params) {
        send(10004, params, null);
    }

    public void logout() {
        send(10002, null, null);
    }

    public void localLogOut() {
        send(10107, null, null);
    }

    public void anonymousLogout() {
        send(10092, null, null);
    }

    public void anonymousRemoteLogout() {
        send(10100, null, null);
    }

    public void anonymousStartPush() {
        send(4092, null, null);
    }

    public void sendActivationCode(String phoneNumber, String deviceSn, String channel) {
        Bundle data = new Bundle();
        data.putString("phoneNumber", phoneNumber);
        data.putString("deviceSn", deviceSn);
        data.putString("channel", channel);
        send(10003, null, data);
    }

    public void sendActivationCodeForResetPwd(String phoneNumber, String deviceSn, String channel) {
        Bundle data = new Bundle();
        data.putString("phoneNumber", phoneNumber);
        data.putString("deviceSn", deviceSn);
        data.putString("channel", channel);
        send(10019, null, data);
    }

    public void checkVerificationCode(String phone, String code) {
        Bundle data = new Bundle();
        data.putString("phone", phone);
        data.putString("code", code);
        send(10017, null, data);
    }

    public void changePassword(String account, String oldPwd, String newPwd) {
        Bundle data = new Bundle();
        data.putString("account", account);
        data.putString("oldPwd", oldPwd);
        data.putString("newPwd", newPwd);
        send(10013, null, data);
    }

    public void changePasswordReset(String account, String verificationCode, String newPassword, String deviceSn) {
        Bundle data = new Bundle();
        data.putString("account", account);
        data.putString("verificationCode", verificationCode);
        data.putString("newPassword", newPassword);
        data.putString("deviceSn", deviceSn);
        send(10020, null, data);
    }

    public void updateDisplayName(String displayName) {
        send(10012, displayName, null);
    }

    public void uploadProfilePicture(byte[] picture) {
        send(10014, picture, null);
    }

    public void updateUserKickedOutPrompt(String prompt) {
        send(10015, prompt, null);
    }

    public void sendFeedback(String content) {
        send(10039, content, null);
    }

    public void sendPushNotificationToken(String token, long deviceId) {
        Bundle data = new Bundle();
        data.putLong("deviceId", deviceId);
        data.putString("token", token);
        send(10061, null, data);
    }

    public void getTmpKey() {
        send(10054, null, null);
    }

    public void bindEmail(BindEmailParam param) {
        send(10093, param, null);
    }

    public void updateBindEmailStatus(String email, boolean bound) {
        dba().updateBindEmailStatus(email, bound);
    }

    public void sacnLoginApi(String token, String platform) {
        Bundle data = new Bundle();
        data.putString("token", token);
        data.putString("platform", platform);
        send(10121, null, data);
    }

    public void confirmOrCancelLogin(boolean grant, String token) {
        Bundle data = new Bundle();
        data.putBoolean("grant", grant);
        data.putString("token", token);
        send(10122, null, data);
    }

    /**
     * A check-in by a scanned code; the screen gets 5090 when the server takes it, 5091 otherwise.
     */
    public void scanningSign(ScanningSignParams params) {
        RestManager.getInstance().checkInVote(RequestBodies.create(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("scanningSign") {
                    @Override
                    public void onNext(Object result, boolean isJson) {
                        sendToScreens(5090, result);
                    }

                    @Override
                    public void onHttpError(HttpException e, String errorBody, boolean isJson) {
                        sendToScreens(5091, errorBody);
                    }

                    @Override
                    public void onException(Throwable e) {
                        sendToScreens(5091, e);
                    }
                });
    }

    private void sendToScreens(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        container.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    public void accountDeleteUserCheck() {
        send(10137, null, null);
    }

    public void accountDeletePermissionCheck() {
        send(10138, null, null);
    }

    public void accountDeletePasswordCheck(long userProfileId, String unencryptedPassword) {
        Bundle data = new Bundle();
        data.putLong("userProfileId", userProfileId);
        data.putString("unencryptedPassword", unencryptedPassword);
        send(10139, null, data);
    }

    public void accountDelete(String verificationCode, long userProfileId, String phone) {
        Bundle data = new Bundle();
        data.putString("verificationCode", verificationCode);
        data.putLong("userProfileId", userProfileId);
        data.putString("phone", phone);
        send(10140, null, data);
    }

    public void fetchServerConfig(boolean isFromLoginActivity, boolean needInitBmp) {
        Bundle data = new Bundle();
        data.putBoolean("isFromLoginActivity", isFromLoginActivity);
        data.putBoolean("need_init_bmp", needInitBmp);
        send(10038, null, data);
    }

    public void clientHasNewVersion() {
        handler.post(() -> processor.getServerConfig(true, true));
    }

    public void sendSaveNetModeProvision(boolean isSaveNetModeOpen) {
        Bundle data = new Bundle();
        data.putBoolean("isSaveNetModeOpen", isSaveNetModeOpen);
        send(10057, null, data);
    }

    public void broadcastLocation() {
        send(10072, null, null);
    }

    public void sendSocketFiveValidate(String ip, int port, String account, String pwd) {
        Bundle data = new Bundle();
        data.putString("socket_ip", ip);
        data.putInt("socket_port", port);
        data.putString("socket_account", account);
        data.putString("socket_pwd", pwd);
        send(10095, null, data);
    }

    public UserConfig getUserConfig() {
        return dba().getUserConfig();
    }

    public void syncUserConfig() {
        handler.post(() -> processor.SyncUserConfig());
    }

    public Config getUserDeviceConfigById(long deviceId) {
        return dba().getUserDeviceConfigById(deviceId);
    }

    public void updateUserDeviceConfig(Config config) {
        send(10033, config, null);
    }

    public void aggregationClienApi(long userId, String enterpriseId, String configType) {
        Bundle data = new Bundle();
        data.putLong("userId", userId);
        data.putString("enterpriseId", enterpriseId);
        data.putString("configType", configType);
        send(10129, null, data);
    }

    public void getEnterpriseAiConfig(String enterpriseId) {
        Bundle data = new Bundle();
        data.putString("enterpriseId", enterpriseId);
        send(10125, null, data);
    }

    public void isPresetAdmin(long userId) {
        Bundle data = new Bundle();
        data.putLong("userId", userId);
        send(10119, null, data);
    }

    public void isShowTicketsDialog(long userId, boolean showTrainingVoucher) {
        Bundle data = new Bundle();
        data.putLong("userId", userId);
        data.putBoolean("showTrainingVoucher", showTrainingVoucher);
        send(10118, null, data);
    }

    public void nationalActiveGift(long userId, String activityType) {
        Bundle data = new Bundle();
        data.putLong("userId", userId);
        data.putString("activityType", activityType);
        send(10120, null, data);
    }

    public void superAdmin() {
        send(10117, null, null);
    }

    public void queryEnterpriseConfig(String account) {
        Bundle data = new Bundle();
        data.putString("account", account);
        send(10136, null, data);
    }

    // ---- reports ----

    public void reportUserAction(String page, String viewId, String viewDesc, String action) {
        Bundle data = new Bundle();
        data.putString("page", page);
        data.putString("viewId", viewId);
        data.putString("viewDesc", viewDesc);
        data.putString("action", action);
        send(10103, null, data);
    }

    public void reportAppStatus(String status) {
        Bundle data = new Bundle();
        data.putString("status", status);
        send(10069, null, data);
    }

    public void reportShareEvent(String shareType, String shareUrl) {
        Bundle data = new Bundle();
        data.putString("shareType", shareType);
        data.putString("shareUrl", shareUrl);
        send(10062, null, data);
    }

    public void reportUpgradeEvent(String upgradeType) {
        Bundle data = new Bundle();
        data.putString("upgrade_type", upgradeType);
        send(10066, null, data);
    }

    public void reportOperationActivity(String biztype, String type, String msgId) {
        Bundle data = new Bundle();
        data.putString("biztype", biztype);
        data.putString("type", type);
        data.putString("msgId", msgId);
        send(10063, null, data);
    }

    public void reportVerificationCode(String biztype, String promotedway, String action, String phonenumber) {
        Bundle data = new Bundle();
        data.putString("biztype", biztype);
        data.putString("promotedway", promotedway);
        data.putString("action", action);
        data.putString("phonenumber", phonenumber);
        send(10068, null, data);
    }

    public void reportPromotion(String type, String msgId) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("msgId", msgId);
        send(10060, null, data);
    }

    public void reportCmrShare(String cmrId, String status) {
        Bundle data = new Bundle();
        data.putString("cmrId", cmrId);
        data.putString("status", status);
        send(10077, null, data);
    }

    // ---- contacts and friends ----

    public List<UserProfile> getContacts() {
        return dba().getContacts();
    }

    public UserProfile getContactById(long userId) {
        return dba().getContactById(userId);
    }

    public void queryUser(String account) {
        send(10005, account, null);
    }

    public void queryContactOnline(String uri) {
        queryContactOnline(uri, "");
    }

    public void queryContactOnline(String uri, String label) {
        Message msg = Message.obtain();
        msg.obj = new ContactStateParams(uri, label);
        handler.post(() -> ContactManager.getInstance().queryContactOnline(handler, msg));
    }

    public void addFriend(long friendUserId, String message, long[] nemoIds, NemoPrivacy rules) {
        Bundle data = new Bundle();
        data.putLong("friendUserId", friendUserId);
        data.putString("message", message);
        data.putLongArray("nemoIds", nemoIds);
        data.putParcelable("rules", rules);
        send(10006, null, data);
    }

    public void removeFriend(long friendId) {
        send(10007, friendId, null);
    }

    public void agreeFriendReq(String friendUserId, long[] nemoIds) {
        Bundle data = new Bundle();
        data.putString("friendUserId", friendUserId);
        data.putLongArray("nemoIds", nemoIds);
        send(10008, null, data);
    }

    public void inviteFriend(String identifier, long[] nemos, NemoPrivacy rules) {
        Bundle data = new Bundle();
        data.putString("identifier", identifier);
        data.putLongArray("nemos", nemos);
        data.putParcelable("rules", rules);
        send(10035, null, data);
    }

    public void agreeFriendInvitation(long userId) {
        Bundle data = new Bundle();
        data.putLong("userId", userId);
        send(10037, null, data);
    }

    public void syncFriendInvitation() {
        ContactManager.getInstance().syncFriendInvitation(handler);
    }

    public void saveCallRecord(CallRecord callRecord) {
        Bundle data = new Bundle();
        data.putSerializable("callrecord", callRecord);
        send(10076, null, data);
    }

    public List<CallRecord> getCallRecord() {
        return dba().queryCallRecord();
    }

    public CallRecord getCallRecordByNumber(String number) {
        return dba().queryCallRecordByNumber(number);
    }

    public CallRecord getCallRecordByRemoteUri(String remoteUri) {
        return dba().queryCallRecordByRemoteUrl(remoteUri);
    }

    public void updateCallRecordHasRead() {
        dba().updateCallRecordHasRead();
    }

    public AiUserInfoResponse getFaceInfo(long userId) {
        return dba().getFaceInfo(userId);
    }

    public List<AiUserInfoResponse> getMultiFaceInfo(long[] userIds) {
        return dba().getMultiFaceInfo(userIds);
    }

    // ---- devices and circles ----

    public UserDevice getDeviceById(long deviceId) {
        return dba().getDeviceById(deviceId);
    }

    public List<UserDevice> getDevicesForDeviceList() {
        return dba().getDevicesForDeviceList();
    }

    public long countDevicesForDeviceList() {
        return dba().countDevicesForDeviceList();
    }

    public List<UserDevice> getMyDevices() {
        return dba().getMyDevices();
    }

    public List<WrappedDevice> getWrappedDevices() {
        return dba().getWrappedDevices();
    }

    public boolean isMyDevice(long deviceId) {
        return dba().isMyDevice(deviceId);
    }

    public boolean hasNemo() {
        return dba().hasNemo();
    }

    public boolean getPrivacyInDevice(long deviceId) {
        return processor.getPrivacyInDevice(deviceId);
    }

    public boolean isAdminOrIsPrivacyOnlyOneNemo() {
        return dba().isAdminOrIsPrivacyOnlyOneNemo();
    }

    public void bindDevice(long deviceId, String deviceSn, String deviceType) {
        Bundle data = new Bundle();
        data.putLong("deviceId", deviceId);
        data.putString("deviceSn", deviceSn);
        data.putString("deviceType", deviceType);
        send(10010, null, data);
    }

    public void bindDeviceByCode(String deviceCode, long deviceId, String deviceSn) {
        Bundle data = new Bundle();
        data.putString("deviceCode", deviceCode);
        data.putLong("deviceId", deviceId);
        data.putString("deviceSn", deviceSn);
        send(10034, null, data);
    }

    public void addOrBindNemoByCode(String code, long deviceId, String mobileSn, boolean isCheckVNemo) {
        Bundle data = new Bundle();
        data.putString("code", code);
        data.putLong("deviceId", deviceId);
        data.putString("mobileSn", mobileSn);
        data.putBoolean("isCheckVNemo", isCheckVNemo);
        send(10042, null, data);
    }

    public void unBindDevice(long deviceId) {
        send(10011, deviceId, null);
    }

    public void updateNemoName(String nemoName, long nemoId) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putString("nemoName", nemoName);
        send(10029, null, data);
    }

    public void uploadNemoAvatar(long nemoId, byte[] avatar) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        send(10067, avatar, data);
    }

    public void addNemoByNumber(long requesterId, String message, String nemoNumber, String requestType,
                                CommunityRules[] rules) {
        Bundle data = new Bundle();
        data.putLong("requesterId", requesterId);
        data.putString("message", message);
        data.putString("nemoNumber", nemoNumber);
        data.putString("requestType", requestType);
        data.putParcelableArray("rules", rules);
        send(10044, null, data);
    }

    public void agreeAddNemoReq(String requestType, String nemoNumber, long requesterId, CommunityRules[] rules) {
        Bundle data = new Bundle();
        data.putLong("requesterId", requesterId);
        data.putString("nemoNumber", nemoNumber);
        data.putString("requestType", requestType);
        data.putParcelableArray("rules", rules);
        send(10041, null, data);
    }

    public void queryNemoByNumber(String nemoNumber, boolean isFromDail) {
        Bundle data = new Bundle();
        data.putString("nemoNumber", nemoNumber);
        data.putBoolean("isFromDail", isFromDail);
        send(10043, null, data);
    }

    public void requestOptPrivacy(long nemoId, String memberType, long memberId, CommunityRules[] rules) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putString("memberType", memberType);
        data.putLong("memberId", memberId);
        data.putParcelableArray("rules", rules);
        send(10046, null, data);
    }

    public void changeManager(long nemoId, long userId) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putLong("userId", userId);
        send(10079, null, data);
    }

    public void exitCircle(long deviceId) {
        AccountManager.getInstance().exitCircle(deviceId);
    }

    public List<NemoCircle> getMyNemoCircles() {
        return dba().getMyNemoCircles();
    }

    public List<NemoCircle> queryNemoCircle() {
        return dba().queryNemoCircle();
    }

    public long countNemoCircle() {
        return dba().countNemoCircle();
    }

    public NemoCircle queryNemoCircleById(long circleId) {
        return dba().queryNemoCircleById(circleId);
    }

    /**
     * The circle of the device, the first when the database holds several.
     */
    public NemoCircle queryNemoCircleByDeviceId(long deviceId) {
        List<NemoCircle> circles = dba().queryNemoCircleByDeviceId(deviceId);
        return circles == null || circles.isEmpty() ? null : circles.get(0);
    }

    public void updateNemoCircle(long nemoId, String nemoCircleData) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putString("nemoCircleData", nemoCircleData);
        send(10024, null, data);
    }

    public void addNemoCircleMember(long nemoId, long memberId, String type, CommunityRules[] rules) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putLong("memberId", memberId);
        data.putString("type", type);
        data.putParcelableArray("rules", rules);
        send(10026, null, data);
    }

    public void deleteNemoCircleMember(long nemoId, long memberId, String type) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putLong("memberId", memberId);
        data.putString("type", type);
        send(10027, null, data);
    }

    public Map<Long, String> queryNemoAvatarsByNemoId() {
        return dba().queryNemoAvatarsByNemoId();
    }

    public Map<String, String> queryNemoAvatarsByNemoNumber() {
        return dba().queryNemoAvatarsByNemoNumber();
    }

    public NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long nemoId) {
        return dba().queryUnreadNemoNettoolAdvice(nemoId);
    }

    public boolean hasUnreadNemoNettoolAdvice(long nemoId) {
        return dba().hasUnreadNemoNettoolAdvice(nemoId);
    }

    public void updateNemoNettoolAdvice2HasRead(long nemoId) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        send(10070, null, data);
    }

    public List<KeyNemoEvent> getKeyNemoEvents(long deviceId) {
        return dba().getKeyNemoEvents(deviceId);
    }

    public KeyNemoEvent queryKeyEventById(long id) {
        return dba().queryKeyEventById(id);
    }

    public void markEventPlayed(long id) {
        send(10023, id, null);
    }

    // ---- recordings, albums and shares ----

    public List<VodFile> getVodFiles() {
        return dba().getVodFiles();
    }

    public VodFile getVodFileByFileId(long fileId) {
        return dba().getVodFileByFileId(fileId);
    }

    public List<VodFile> getVodFilesByNemoId(long nemoId) {
        return dba().getVodFilesByNemoId(nemoId);
    }

    public String getVodUri(long vodId, String title) {
        return processor.getVodUri(vodId, title);
    }

    public void saveOrUpdateVodFile(VodFile vodFile) {
        dba().saveOrUpdateVodFile(vodFile);
    }

    public List<VodFile> queryHomelessVod() {
        return dba().queryHomelessVod();
    }

    public VodFile queryLatestHomelessVod() {
        return dba().queryLatestHomelessVod();
    }

    public long countUnreadHomeless() {
        return dba().countUnreadHomeless();
    }

    public void updateHomeless2HasRead() {
        dba().updateHomeless2HasRead();
    }

    public void deleteHomelessVod(long fileId) {
        Bundle data = new Bundle();
        data.putLong("fileId", fileId);
        send(10055, null, data);
    }

    public List<VodFile> queryCMRVods() {
        return dba().queryCMRVods();
    }

    public VodFile queryLatestCMRVod() {
        return dba().queryLatestCMRVod();
    }

    public long countUnreadCMRVods() {
        return dba().countUnreadCMRVods();
    }

    public void updateCMRVod2HasRead() {
        send(10087, null, null);
    }

    public void deleteCMRVod(String cmrId, long favoriteId, long fileId) {
        Bundle data = new Bundle();
        data.putString("cmrId", cmrId);
        data.putLong("favoriteId", favoriteId);
        data.putLong("fileId", fileId);
        send(10083, null, data);
    }

    public void requestFavorities(long nemoId, long fileId, String displayName, boolean openToCircle) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putLong("fileId", fileId);
        data.putString("displayName", displayName);
        data.putBoolean("openToCircle", openToCircle);
        send(10021, null, data);
    }

    public void updateFavoriteName(long fileId, String displayName) {
        Bundle data = new Bundle();
        data.putLong("fileId", fileId);
        data.putString("displayName", displayName);
        send(10032, null, data);
    }

    public void renameFavorite(long favoriteId, long fileId, long operatorId, String displayName) {
        Bundle data = new Bundle();
        data.putLong("favoriteId", favoriteId);
        data.putLong("fileId", fileId);
        data.putLong("operatorId", operatorId);
        data.putString("displayName", displayName);
        send(10088, null, data);
    }

    public void deleteRecordFile(long nemoId, long favoriteId, long fileId, long operatorId) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putLong("favoriteId", favoriteId);
        data.putLong("fileId", fileId);
        data.putLong("operatorId", operatorId);
        send(10025, null, data);
    }

    public void genVodPublicUrl(long favoriteId, long vodFileId, long operatorId) {
        Bundle data = new Bundle();
        data.putLong("favoriteId", favoriteId);
        data.putLong("vodFileId", vodFileId);
        data.putLong("operatorId", operatorId);
        send(10028, null, data);
    }

    public void removeVodPublicUrl(long favoriteId, long vodFileId) {
        Bundle data = new Bundle();
        data.putLong("favoriteId", favoriteId);
        data.putLong("vodFileId", vodFileId);
        data.putLong("operatorId", loginUserId());
        send(10030, null, data);
    }

    public void syncFavoriteFiles(long metadataId) {
        Bundle data = new Bundle();
        data.putLong("metadataId", metadataId);
        send(10031, null, data);
    }

    public List<Album> queryAlbums(long nemoId) {
        return dba().queryAlbums(nemoId);
    }

    public Album getLatestAlbum(long nemoId) {
        return dba().getLatestAlbum(nemoId);
    }

    public VodFile getLatestVodFile(long nemoId) {
        return dba().getLatestVodFile(nemoId);
    }

    public UploadFile getLatestUploadFile(long nemoId) {
        return dba().getLatestUploadFile(nemoId);
    }

    public List<UploadFile> queryUploadFiles(long nemoId) {
        return dba().queryUploadFiles(nemoId);
    }

    public long countUnreadFamilyAlbum() {
        return dba().countUnreadFamilyAlbum();
    }

    public long countUnreadShare(long nemoId) {
        return dba().countUnreadShare(nemoId);
    }

    public void updateShare2HasRead(long nemoId) {
        send(10058, nemoId, null);
    }

    /**
     * The images are chosen by their media store ids; the album upload takes their files.
     */
    public void uploadImages(long nemoId, int[] imageIds) {
        List<String> files = new ArrayList<>();
        for (int imageId : imageIds) {
            try (Cursor cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    files.add(cursor.getString(0));
                }
            }
        }
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putStringArray("files", files.toArray(new String[0]));
        send(10050, null, data);
    }

    public void uploadOneImage(long nemoId, String file) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putStringArray("files", new String[]{file});
        send(10050, null, data);
    }

    public void reUploadAlbumPicture(long uploadId) {
        Bundle data = new Bundle();
        data.putLong("uploadId", uploadId);
        send(10053, null, data);
    }

    public void deleteUploadFile(long id) {
        Bundle data = new Bundle();
        data.putLong("Id", id);
        send(10052, null, data);
    }

    public void deleteAlbumFile(long nemoId, String recordId, long operatorId) {
        Bundle data = new Bundle();
        data.putLong("nemoId", nemoId);
        data.putString("recordId", recordId);
        data.putLong("operatorId", operatorId);
        send(10051, null, data);
    }

    public VodStorageSpace getMyStorageSpace() {
        return dba().getMyStorageSpace();
    }

    // ---- messages, notifications, badges ----

    public List<UnitedMessage> getNewUnitedMsgs() {
        return processor.getNewUnitedMsgs();
    }

    public List<UnitedMessage> getAllUnitedMsgs() {
        return dba().getAllUnitedMsgs();
    }

    public void updateUnitedMsgs2HasRead() {
        send(10009, null, null);
    }

    public void clearNotifications() {
        send(10018, null, null);
    }

    public void deleteAllNotifications() {
        dba().deleteAllNotifications();
    }

    public void deleteNotification(String msgId) {
        Bundle data = new Bundle();
        data.putString("msgId", msgId);
        send(10047, null, data);
    }

    public void updateNotificationToHasFinished(Notification notification) {
        Bundle data = new Bundle();
        data.putParcelable("Notification", notification);
        send(10048, null, data);
    }

    public int getDeskTopBadgeCount() {
        return dba().getDeskTopBadgeCount();
    }

    public void updateDeskTopBadge() {
        send(10059, null, null);
    }

    public Promotion getLatestPromotion() {
        return dba().getLatestPromotion();
    }

    public void updatePromotion2HasRead() {
        send(10056, null, null);
    }

    public LayerOperation queryLayerOperation() {
        return dba().queryLayerOperation();
    }

    public void updateLayerOperation2HasRead() {
        dba().updateLayerOperation2HasRead();
    }

    public WelcomeOperation queryWelcomeOperation() {
        return dba().queryWelcomeOperation();
    }

    public void updateWelcomeOperation(WelcomeOperation welcomeOperation) {
        dba().updateWelcomeOperation(welcomeOperation);
    }

    public void updateNewfeature() {
        send(10065, null, null);
    }

    public void getPushAdvertUrl(String advertId) {
        AccountManager.getInstance().getAdvertUrl(handler, advertId);
    }

    public void getNewsMessage(long userId, String msgId) {
        NoticeNewsManager.getInstance().fetchNewsMessage(handler, container, ModuleTag.BUSINESS_MODULE, userId, msgId, dba());
    }

    public void updateMessageReadState(List<String> messageIds) {
        NoticeNewsManager.getInstance().updateMessageReadState(handler, container, ModuleTag.BUSINESS_MODULE, messageIds, dba());
    }

    public boolean checkDataLoaded(int type) {
        return processor.checkDataLoaded(type);
    }

    public void saveXiaoyuLiveState() {
        handler.post(() -> processor.saveXiaoyuLiveState());
    }

    // ---- calls and meetings ----

    public CloudMeetingRoom getCmr() {
        return dba().getCmr();
    }

    public boolean isMyCMRNumber(String cmrNumber) {
        return processor.isMyCMRNumber(cmrNumber);
    }

    public void queryUserCmr(long userId) {
        Bundle data = new Bundle();
        data.putLong("userId", userId);
        send(10080, null, data);
    }

    public void getCallUrlInfo(String number, String tag) {
        Bundle data = new Bundle();
        data.putString("number", number);
        data.putString("tag", tag);
        send(10074, null, data);
    }

    public void incomingcallUrlInfo(String remoteUrl, String tag) {
        Bundle data = new Bundle();
        data.putString("remoteUrl", remoteUrl);
        data.putString("tag", tag);
        send(10096, null, data);
    }

    public void checkConferencePwd(String number, String pwd, boolean isConference, String tag) {
        Bundle data = new Bundle();
        data.putString("number", number);
        data.putString("pwd", pwd);
        data.putBoolean("isConference", isConference);
        data.putString("tag", tag);
        send(10075, null, data);
    }

    public void checkNemoPwd(String number, String pwd, String tag) {
        checkConferencePwd(number, pwd, false, tag);
    }

    public void getCopyLinkContent(String conferenceNumber, String expiredTime) {
        MeetingManager.getInstance().getCopyLinkContent(conferenceNumber, expiredTime);
    }

    public void requestCmrShareUrl(String cmrId, String cmrNumber) {
        Bundle data = new Bundle();
        data.putString("cmrId", cmrId);
        data.putString("cmrNumber", cmrNumber);
        send(10073, null, data);
    }

    public String queryGroupDisplayNameByConfNumber(String confNumber) {
        return dba().queryGroupDisplayNameByConfNumber(confNumber);
    }

    public void handup(String cmrNumber, String conferenceNo, String mpvc) {
        send(10082, null, speechData(cmrNumber, conferenceNo, mpvc));
    }

    public void handdown(String cmrNumber, String conferenceNo, String mpvc) {
        send(10090, null, speechData(cmrNumber, conferenceNo, mpvc));
    }

    public void endSpeech(String cmrNumber, String conferenceNo, String mpvc) {
        send(10086, null, speechData(cmrNumber, conferenceNo, mpvc));
    }

    private Bundle speechData(String cmrNumber, String conferenceNo, String mpvc) {
        Bundle data = new Bundle();
        data.putString("cmrNumber", cmrNumber);
        data.putString("conferenceNo", conferenceNo);
        data.putString("mpvc", mpvc);
        return data;
    }

    public void checkRecordingPermission(String confNumber) {
        Bundle data = new Bundle();
        data.putString("confNumber", confNumber);
        send(10084, null, data);
    }

    public void checkRecordingStorage(String recordingUrl) {
        Bundle data = new Bundle();
        data.putString("recordingUrl", recordingUrl);
        send(10085, null, data);
    }

    public void queryLiveAudienceCount(String liveId) {
        Bundle data = new Bundle();
        data.putString("liveId", liveId);
        send(10089, null, data);
    }

    public void hangUpResponse() {
        send(10102, null, null);
    }

    public void remoteHangUp() {
        send(10098, null, null);
    }

    public void noticeEndMeeting() {
        send(10099, null, null);
    }

    public void sendUserActionAcceptIncommingcall() {
        send(10104, null, null);
    }

    public void getEnterpriseMeetingRoomInfo(String enterpriseId, boolean isGetSession, int pageIndex, int pageSize,
                                             String startTime, String endTime, String platform) {
        Bundle data = new Bundle();
        data.putString("enterpriseId", enterpriseId);
        data.putBoolean("isGetSession", isGetSession);
        data.putInt("pageIndex", pageIndex);
        data.putInt("pageSize", pageSize);
        data.putString("startTime", startTime);
        data.putString("endTime", endTime);
        data.putString("platform", platform);
        send(10113, null, data);
    }

    public void scheduleMeeting(String token, long userId, ScheduleMeetingParams params) {
        Bundle data = new Bundle();
        data.putString("token", token);
        data.putLong("userId", userId);
        send(10114, params, data);
    }

    public void getRecentSchedulerMeeting(String enterpriseId, String userId) {
        AccountManager.getInstance().syncScheduledMeetings(handler);
    }

    public void epidemicGive(String number, long userId, String enterpriseId) {
        Bundle data = new Bundle();
        data.putString("number", number);
        data.putLong("userId", userId);
        data.putString("enterpriseId", enterpriseId);
        send(10126, null, data);
    }

    public void getMeetingCount(String number) {
        Bundle data = new Bundle();
        data.putString("number", number);
        send(10127, null, data);
    }

    public void overMeeting(String meetingId, String callUri, String conferenceNo, String mpvc) {
        Bundle data = new Bundle();
        data.putString("meetingId", meetingId);
        data.putString("callUri", callUri);
        data.putString("conferenceNo", conferenceNo);
        data.putString("mpvc", mpvc);
        send(10128, null, data);
    }

    public void imHasControlPwd(String meetingNumber) {
        Bundle data = new Bundle();
        data.putString("meetingNumber", meetingNumber);
        send(10130, null, data);
    }

    public void checkMeeingPwd(String meetingNumber, String pwd) {
        Bundle data = new Bundle();
        data.putString("meetingNumber", meetingNumber);
        data.putString("pwd", pwd);
        send(10131, null, data);
    }

    public void getChatPermission(String meetingId, String conferenceNo, String mpvc) {
        Bundle data = new Bundle();
        data.putString("meetingId", meetingId);
        data.putString("conferenceNo", conferenceNo);
        data.putString("mpvc", mpvc);
        send(10132, null, data);
    }

    public void meetingControlIMSwitch(String meetingId, long userId) {
        Bundle data = new Bundle();
        data.putString("meetingId", meetingId);
        data.putLong("userId", userId);
        send(10133, null, data);
    }

    public void inviteIpcToMeeting(String conferenceNo, String enterpriseId, List<IpcFormListData> ipcList) {
        Bundle data = new Bundle();
        data.putString("conferenceNo", conferenceNo);
        data.putString("enterpriseId", enterpriseId);
        send(10141, ipcList, data);
    }

    public void meetingCharge(String enterpriseId) {
        MeetingManager.getInstance().getMeetingCharge(enterpriseId);
    }

    // ---- enterprise ----

    public void createEnterprise(EnterpriseParams params) {
        EnterpriseManager2.getInstance().createEnterprise(handler, container, ModuleTag.BUSINESS_MODULE, params, context, dba());
    }

    public void enterpriseInfo() {
        EnterpriseManager2.getInstance().fetchEnterpriseInfo(handler, container, ModuleTag.BUSINESS_MODULE, context, dba());
    }

    public void alterEnterpriseName(String enterpriseId, String name) {
        EnterpriseManager2.getInstance().renameEnterprise(handler, container, ModuleTag.BUSINESS_MODULE, context, enterpriseId, name, dba());
    }

    public void alterEnterpriseShortName(String shortName) {
        EnterpriseManager2.getInstance().updateShortName(handler, container, ModuleTag.BUSINESS_MODULE, shortName, context, dba());
    }

    public void logoutEnterprise(String enterpriseId) {
        EnterpriseManager2.getInstance().logoutEnterprise(handler, container, ModuleTag.BUSINESS_MODULE, context, enterpriseId, dba());
    }

    public void quiteEnterprise(String enterpriseId) {
        EnterpriseManager2.getInstance().quitEnterprise(handler, container, ModuleTag.BUSINESS_MODULE, context, enterpriseId, dba());
    }

    public void enterpriseFuzzyMatching(String keyword) {
        EnterpriseManager2.getInstance().fuzzyMatchEnterprise(handler, container, ModuleTag.BUSINESS_MODULE, context, keyword, dba());
    }

    public void applyJoinEnterprise(String enterpriseId, String realName, String joinEnterpriseWay) {
        EnterpriseManager2.getInstance().applyJoinEnterprise(handler, container, ModuleTag.BUSINESS_MODULE, context, enterpriseId, realName, joinEnterpriseWay, dba());
    }

    public void agreeOrRejectJoinEnterprise(String enterpriseId, String messageId, String agreeType) {
        EnterpriseManager2.getInstance().agreeJoinEnterprise(handler, container, ModuleTag.BUSINESS_MODULE, context, enterpriseId, messageId, agreeType, dba());
    }

    public void adminIsCheck(String enterpriseId, boolean isNeed) {
        EnterpriseManager2.getInstance().updateJoinApproval(handler, container, ModuleTag.BUSINESS_MODULE, context, enterpriseId, isNeed, dba());
    }

    public void removeUserFromEnterprise(List<String> memberIds) {
        EnterpriseManager2.getInstance().removeUsers(handler, container, ModuleTag.BUSINESS_MODULE, context, memberIds, dba());
    }

    public void ticketsEnter(long userId) {
        EnterpriseManager2.getInstance().enterTickets(handler, container, ModuleTag.BUSINESS_MODULE, context, userId, dba());
    }

    public void enterIsVisibleApi(long userId) {
        EnterpriseManager2.getInstance().checkEnterVisibility(handler, container, ModuleTag.BUSINESS_MODULE, context, userId, dba());
    }

    public void enterpriseMerge() {
        EnterpriseManager2.getInstance().mergeEnterprises(handler, container, ModuleTag.BUSINESS_MODULE, context, dba());
    }

    public void enterpriseCharge(String enterpriseId) {
        EnterpriseManager2.getInstance().chargeEnterprise(handler, container, ModuleTag.BUSINESS_MODULE, context, enterpriseId, dba());
    }

    public void enterpriseConfig(String enterpriseId) {
        EnterpriseManager2.getInstance().fetchEnterpriseConfig(handler, container, ModuleTag.BUSINESS_MODULE, enterpriseId, context, dba());
    }

    public void isEnterprisePay(String enterpriseId) {
        EnterpriseManager2.getInstance().checkEnterprisePay(handler, container, ModuleTag.BUSINESS_MODULE, context, enterpriseId, dba());
    }

    public void isBusinessOwnership(String enterpriseId) {
        EnterpriseManager2.getInstance().checkBusinessOwnership(handler, container, ModuleTag.BUSINESS_MODULE, context, enterpriseId, dba());
    }

    public void inProtectEnterpriseList(String enterpriseId) {
        EnterpriseManager2.getInstance().fetchProtectedEnterprises(handler, container, ModuleTag.BUSINESS_MODULE, context, enterpriseId, dba());
    }

    public void dealer(long userId) {
        EnterpriseManager2.getInstance().fetchDealer(handler, container, ModuleTag.BUSINESS_MODULE, context, userId, dba());
    }

    public void getNC20DeviceInfo(String nc20NemoId) {
        Bundle data = new Bundle();
        data.putString("nc20NemoId", nc20NemoId);
        send(10108, null, data);
    }

    public void bindNC20DeviceToEnterprise(String nc20DeviceId, String enterpriseId) {
        Bundle data = new Bundle();
        data.putString("nc20DeviceId", nc20DeviceId);
        data.putString("enterpriseId", enterpriseId);
        send(10109, null, data);
    }

    public String getEnterpriseName() {
        return dba().getEnterpriseName();
    }

    public boolean hasEnterpriseContact() {
        return dba().hasEnterpriseContact();
    }

    public List<EnterpriseContact> queryEnterpriseContact() {
        return dba().queryEnterpriseContact();
    }

    public ArrayList<EnterpriseContact> queryEnterpriseContactGroupItems(String confId, String parentId) {
        return dba().queryEnterpriseContactGroupItems(confId, parentId);
    }

    public void syncEnterpriseContact() {
        handler.post(() -> processor.syncEnterpriseContact());
    }

    public AllDepartments queryDepartmentData(int sort, int page, boolean refresh) {
        return processor.queryDepartmentData(sort, page, refresh);
    }

    public AllDepartments searchDepartmentData(String keyWord) {
        return processor.searchDepartmentData(keyWord);
    }

    public AllDepartments queryContactDpNameBYDepartMentId() {
        return processor.queryContactDpNameBYDepartMentId();
    }

    public List<DepartmentsMumber> getDepartmentsMumberList(String groupId, int position, int pageSize) {
        return processor.getDepartmentsMumberList(groupId, position, pageSize);
    }

    public List<DepartmentsMumber> getDepartmentsMumberList(int pageIndex, int pageSize) {
        return processor.getDepartmentsMumberList(pageIndex, pageSize);
    }

    public List<DepartmentsMumber> queryMembersByGroupId(String groupId) {
        return processor.queryMembersByGroupId(groupId);
    }

    public List<DepartmentsMumber> queryMembersByMemberId(String memberId) {
        return processor.queryMembersByMemberId(memberId);
    }

    public List<DepartmentsMumber> searchMembersByKeyword(String key, int position, int pageSize) {
        return processor.searchMembersByKeyword(key, position, pageSize);
    }

    public void updataContactData(int deptId) {
        handler.post(() -> processor.updataContactData());
    }

    public void updateAllContactData() {
        handler.post(() -> processor.updateAllContactData());
    }

    public void getPraiseList(long userId, int pageNum, int count) {
        EnterpriseManager.getInstance().getPraiseList(handler, container, ModuleTag.BUSINESS_MODULE, context, userId, pageNum, count, dba());
    }

    public void getConferenceRankList(long userId, boolean flag) {
        EnterpriseManager.getInstance().getConferenceRankList(handler, container, ModuleTag.BUSINESS_MODULE, context, userId, flag, dba());
    }

    public void praiseUpload(long praisedUserId, long praiserUserId) {
        EnterpriseManager.getInstance().uploadPraise(handler, container, ModuleTag.BUSINESS_MODULE, context, praiserUserId, praisedUserId, dba());
    }

    public void getLatestPraise(long userId) {
        EnterpriseManager.getInstance().getLatestPraise(handler, container, ModuleTag.BUSINESS_MODULE, context, userId, dba());
    }

    public void getWeekSummary(long cycleId) {
        EnterpriseManager.getInstance().getWeekSummary(handler, container, ModuleTag.BUSINESS_MODULE, context, cycleId, dba());
    }

    public void messageFeedBack(long userId, String planItemId, int status) {
        NoticeNewsManager.getInstance().sendMessageFeedBack(handler, container, ModuleTag.BUSINESS_MODULE, userId, planItemId, status, dba());
    }

    // ---- folders ----

    public void getNemoDeviceFolderData() {
        ContactManager.getInstance().getDeviceList(handler);
    }

    public void deleteShareCenterFolder(String shareItemId) {
        FolderManager.getInstance().deleteShareCenterFolder(container, ModuleTag.BUSINESS_MODULE, context, shareItemId, dba());
    }

    public void updateShareCenterVideoName(String id, ShareFolderContactParams params) {
        FolderManager.getInstance().updateShareCenterVideoName(container, ModuleTag.BUSINESS_MODULE, context, id, params, dba());
    }

    public void getVodsCMRVideoList(long userId, int startIndex, int limit) {
        FolderManager.getInstance().loadCmrVodList(container, ModuleTag.BUSINESS_MODULE, context, userId, startIndex, limit, dba());
    }

    public void thirdPartyPlay(String fileUid) {
        FolderManager.getInstance().playThirdParty(container, ModuleTag.BUSINESS_MODULE, context, fileUid, dba());
    }

    public void getShareFolderInfo() {
        FolderManager.getInstance().loadShareFolderInfo(container, ModuleTag.BUSINESS_MODULE, context, dba());
    }

    public void shareFolderIsVisible() {
        FolderManager.getInstance().loadShareFolderVisible(container, ModuleTag.BUSINESS_MODULE, context, dba());
    }

    public void entrance(String alias) {
        FolderManager.getInstance().loadEntrance(container, ModuleTag.BUSINESS_MODULE, context, alias, dba());
    }

    public void shareFolderToShare(ShareFolderContactParams params) {
        FolderManager.getInstance().shareFolderToShare(container, ModuleTag.BUSINESS_MODULE, context, params, dba());
    }

    public void shareFolderVideoUrl(long id) {
        FolderManager.getInstance().loadShareFolderVideoUrl(container, ModuleTag.BUSINESS_MODULE, context, id, dba());
    }

    public void getFolderCount(String nemoIds) {
        FolderManager.getInstance().fetchFolderCount(container, ModuleTag.BUSINESS_MODULE, context, nemoIds, dba());
    }

    public void getOperationGuideVideo(int startIndex, int limit) {
        FolderManager.getInstance().loadOperationGuideVideo(handler, container, ModuleTag.BUSINESS_MODULE, context, startIndex, limit, dba());
    }

    public void guideAndExtensionVideoCount(int manualVersion, int distributorVersion) {
        FolderManager.getInstance().loadGuideAndExtensionVideoCount(container, ModuleTag.BUSINESS_MODULE, manualVersion, distributorVersion, context, dba());
    }

    public void extensionVideo(int startIndex, int limit) {
        FolderManager.getInstance().loadExtensionVideo(container, ModuleTag.BUSINESS_MODULE, context, startIndex, limit, dba());
    }

    public void shareFolderVideo(String name, String sort, String sortOrder, int startIndex, int limit, String url) {
        FolderManager.getInstance().loadShareFolderVideo(container, ModuleTag.BUSINESS_MODULE, context, name, sort, sortOrder, startIndex, limit, url, dba());
    }
}
