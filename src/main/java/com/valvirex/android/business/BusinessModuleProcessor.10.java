package com.valvirex.android.business;

import android.content.Context;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.utils.ThreadedHandler;
import android.utils.UploadLogUtil;

import com.valvirex.android.R;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.file.ContactFileManager;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.manager.LoginManager;
import com.valvirex.android.net.bean.LogFormDataBean;
import com.valvirex.android.net.bean.RecentScheduleBean;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.ErrorCodePreferences;
import com.valvirex.android.preferences.H5DataPreferences;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleAuthDevice;
import com.valvirex.android.rest.model.NemoCircleAuthUser;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.callback.HttpObserver;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.SignUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * NEMO 平台的业务处理中枢.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private static final String TAG = "BMP";

    private static final String SYSTEM_ACC_ID = "188188@NEMONO";

    // database
    private DatabaseAccessor mDBA;

    private Provision mProvision;

    private LoginParams loginParams;

    private ThreadedHandler mBusinessThread;

    private Context mContext;

    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();

    /**
     * Created without a looper, so it binds to the looper of the constructing thread. The
     * debounced runnable, and with it the reset of cachedKeyEvent, runs on that thread.
     */
    private Handler delayRealNotifHandler = new Handler();

    private Set<Long> cachedKeyEvent = new HashSet<Long>();

    /**
     * Sends the collected device ids, then swaps in a new set instead of clearing the old one. The
     * set already handed to message 4043 therefore never changes when later ids are added.
     */
    private Runnable delayKeyEven = () -> {
        sendMessage(4043, cachedKeyEvent);
        cachedKeyEvent = new HashSet<Long>();
    };

    /**
     * If the stored list is null or empty, the incoming file is saved as received. Otherwise it is
     * saved only when its id matches a stored file, and it keeps that stored file's shared flag.
     * An unknown id against a non-empty list is not saved. Parse and database errors are logged
     * with the device id.
     */
    private void handleFavoriteVodChanged(long commandDeviceId, String notificationContentString) {

        try {
            VodFile vodFile = JsonHelper.fromJson(notificationContentString, VodFile.class);
            List<VodFile> vodFileList = mDBA.queryCMRVods();
            // The loop has no braces. The else below pairs with this if, not with anything inside
            // the loop.
            if (vodFileList != null && vodFileList.size()>0)
            for (VodFile cVodFile : vodFileList) {
                if (cVodFile.getFileId() == vodFile.getFileId()) {
                    if (cVodFile.isShared()) {
                        vodFile.setShared(true);
                    } else {
                        vodFile.setShared(false);
                    }
                    mDBA.saveVodFile(vodFile);
                }
            }
            else
                mDBA.saveVodFile(vodFile);

        } catch (Exception ex) { 
            L.e(TAG, "handle favorite vod changed error, userId=" + commandDeviceId + ",error msg is" + ex.getMessage());
        }
    }

    /**
     * Only devices already stored are updated. An unknown device id is dropped and no 4104 is
     * sent. Parse errors are not caught here.
     */
    private void processDevicePresence(String message, long commandDeviceId) {
        NotificationContent dc = JsonHelper.fromJson(message, NotificationContent.class);

        UserDevice userDevice = mDBA.getDeviceById(dc.getDeviceId());
        if (userDevice != null) {
            userDevice.setPresence(dc.getPresence());
            mDBA.createOrUpdateDevice(userDevice);
            sendMessage(4104, userDevice);
        }
    }

    /**
     * Only arg1 200 reads nemoId and nemoName from the bundle and updates the database, which also
     * sends 4103. Any other code forwards msg.obj unchanged under the same 4105.
     */
    private void handleNemoNameChangedResq(Message msg) {
        if (msg.arg1 == 200) {
            long nemoId = msg.getData().getLong("nemoId");
            String nemoName = msg.getData().getString("nemoName");
            handleNemoNameChanged(nemoName, nemoId);
            sendMessage(4105, msg.arg1, nemoName);
        } else {
            sendMessage(4105, msg.arg1, msg.obj);
        }
    }

    /**
     * The first parameter is stored as the new name.
     */
    private void handleNemoNameChanged(String notificationContentString, long commandDeviceId) {
        mDBA.updateNemoName(notificationContentString, commandDeviceId);

        sendMessage(4103, null);
    }

    private void handleNemoCircleChanged(NotificationContent dc) {
        // Nothing happens when the circle is not stored locally.
        NemoCircle circle = mDBA.queryNemoCircleById(dc.getCircleid());
        if (circle != null) {
            // Maps current members by id, so removals delete only links that exist and additions
            // skip members already linked. If an id appears twice in the circle, the later entry
            // wins.
            Map<Long, UserNemoCircle> userCache = new HashMap<Long, UserNemoCircle>();
            if (circle.getUsers() != null) {
                for (UserNemoCircle unc : circle.getUsers()) {
                    if (unc != null && unc.getUser() != null) {
                        userCache.put(unc.getUser().getId(), unc);
                    }
                }
            }

            Map<Long, DeviceNemoCircle> deviceCache = new HashMap<Long, DeviceNemoCircle>();
            if (circle.getNemos() != null) {
                for (DeviceNemoCircle dnc : circle.getNemos()) {
                    if (dnc != null && dnc.getDevice() != null) {
                        deviceCache.put(dnc.getDevice().getId(), dnc);
                    }
                }
            }

            // Both caches are built before any deletion. An id that appears in both the removed
            // and added lists is therefore deleted and not re-added, because the add step still
            // finds it in the cache.
            if (dc.getRemovedUsers() != null && dc.getRemovedUsers().size() > 0) {
                List<UserNemoCircle> removedUserNemoCircle = new ArrayList<UserNemoCircle>();
                for (NemoCircleAuthUser user : dc.getRemovedUsers()) {
                    if (userCache.containsKey(user.getId())) {
                        removedUserNemoCircle.add(userCache.get(user.getId()));
                    }
                }
                if (removedUserNemoCircle.size() > 0) {
                    mDBA.deleteUserNemoCircle(removedUserNemoCircle);
                }
            }

            if (dc.getRemovedNemos() != null && dc.getRemovedNemos().size() > 0) {
                List<DeviceNemoCircle> removedDeviceNemoCircle = new ArrayList<DeviceNemoCircle>();
                for (NemoCircleAuthDevice device : dc.getRemovedNemos()) {
                    if (deviceCache.containsKey(device.getId())) {
                        removedDeviceNemoCircle.add(deviceCache.get(device.getId()));
                    }
                }
                if (removedDeviceNemoCircle.size() > 0) {
                    mDBA.deleteDeviceNemoCircle(removedDeviceNemoCircle);
                }
            }

            if (dc.getAddedNemos() != null && dc.getAddedNemos().size() > 0) {
                for (NemoCircleAuthDevice device : dc.getAddedNemos()) {
                    if (!deviceCache.containsKey(device.getId())) {
                        // A stored device is reused as is. When none exists, a minimal record with
                        // only id, display name and avatar is created first, so the link has an
                        // entity to point to.
                        UserDevice entity = mDBA.getDeviceById(device.getId());
                        if (entity == null) {
                            entity = new UserDevice();
                            entity.setId(device.getId());
                            entity.setDisplayName(device.getDisplayName());
                            entity.setAvatar(device.getAvatar());
                            mDBA.createOrUpdateDevice(entity);
                        }

                        DeviceNemoCircle dnc = new DeviceNemoCircle();
                        dnc.setDevice(entity);
                        dnc.setCircle(circle);
                        dnc.setAdminDisplayName(device.getAdminDisplayName());
                        dnc.setNemoNumber(device.getNemoNumber());

                        // Privacy comes from the rule named "privacy", matched case-insensitively.
                        // If several rules match, the last one wins. The rule list and each auth
                        // name must be non-null.
                        for (CommunityRules rules : device.getAuthorityRules()) {
                            if (rules.getAuthName().equalsIgnoreCase("privacy")) {
                                dnc.setPrivacy(rules.getAuthValue());
                            }
                        }

                        mDBA.createOrUpdateDeviceNemoCircle(dnc);
                    }
                }
            }

            if (dc.getAddedUsers() != null && dc.getAddedUsers().size() > 0) {
                for (NemoCircleAuthUser user : dc.getAddedUsers()) {
                    if (!userCache.containsKey(user.getId())) {
                        UserProfile entity = mDBA.getContactById(user.getId());
                        if (entity == null) {
                            entity = new UserProfile();
                            entity.setId(user.getId());
                            entity.setDisplayName(user.getDisplayName());
                            entity.setProfilePicture(user.getPicture());
                            mDBA.createOrUpdateContact(entity);
                        }

                        UserNemoCircle nc = new UserNemoCircle();
                        nc.setUser(entity);
                        nc.setCircle(circle);

                        // Same privacy rule as for devices: case-insensitive name, last match
                        // wins, list must be non-null.
                        for (CommunityRules rules : user.getAuthorityRules()) {
                            if (rules.getAuthName().equalsIgnoreCase("privacy")) {
                                nc.setPrivacy(rules.getAuthValue());
                            }
                        }

                        mDBA.createOrUpdateUserNemoCircle(nc);
                    }
                }
            }
        }
    }

    private void sendNotificationsMessage(List<Notification> list) {
        L.d("BusinessModuleProcessor, sendNotificationsMessage: " + list);
        Message msg = Message.obtain();
        msg.obj = list;
        msg.what = 4004;
        sendMessage2Activity(msg);
    }
    
    /**
     * 通知栏消息转发给界面
     */
    private void sendNotificationBarMessage(ToNotificationBar bar){
        List<ToNotificationBar> list = new ArrayList<ToNotificationBar>();
        list.add(bar);
        sendNotificationBarMessage(list);
    }
    
    private void sendNotificationBarMessage(List<ToNotificationBar> list) {
        L.d("BusinessModuleProcessor, sendNotificationBarMessage: " + list);
        Message msg = Message.obtain();
        msg.obj = list;
        msg.what = 4007;
        sendMessage2Activity(msg);
    }

    public void updateNemoCircle(Message msg) {
        long nemoId = msg.getData().getLong("nemoId");
        String type = msg.getData().getString("nemoCircleData");

        AccountManager.getInstance().sendNemoRequest(nemoId, type);
    }

    public List<UnitedMessage> getNewUnitedMsgs() {
        return getUnitedMsgsByStatus(0);
    }

    public List<UnitedMessage> getUnitedMsgsByStatus(int msgReadStatus) {
        return mDBA.getUnitedMsgsByReadStatus(msgReadStatus);
    }

    /**
     * 退出登录.
     */
    public void logout() {
        L.i(TAG, "logout.");

        mDBA.cleanContactTable();
        ContactFileManager.getInstance().resetContactDir();
        // Must run before UrlManager.setUserId(-1) below. The version reset is keyed by the
        // current user id, and after that call the id is -1.
        ContactStatePreferences.getInstance().setVersion(UrlManager.getUserId(), -1);

        H5DataPreferences.getInstance().clearAll();
        //清理预配置Uri
        mProvision.setUri((String) null);
        mProvision.setDisplayName((String) null);
        
        // 退出后服务器地址恢复默认值
        UrlManager.resetDefaults();
        UrlManager.setUserId(-1);
        RestManager.setSecurityKey((String) null);
        
        
        mDBA.saveUserLogout();

        //移除ui模式的配置信息
        UiConfigPreferences.getInstance().clearAll();
        //移除登录态配置跟偏好设置信息
        UserConfigPreferences.getInstance().clearAll();
        //清楚当前用户的错误码
        ErrorCodePreferences.getInstance().clearAll();
        // 清除企业配置偏好
        EnterprisePreferences.getInstance().clearAll();
        // 移除并释放所有网络订阅
        HttpObserver.removeAndDisposeAll();

        Message msg = Message.obtain();
        msg.what = 4002;
        sendMessage2Push(msg);
        sendMessage(4086, null);
    }

    /**
     * 匿名登录
     */
    public void anonymousLogin(LoginParams loginParams, boolean loadContacts) {
        LoginManager.getInstance().anonymousLogin(mBusinessThread,loginParams, loadContacts);
    }

    /**
     * 匿名退出
     */
    public void anonymousLogout() {
        L.i(TAG, "anonymous log out");
        //清理预配置Uri
        mProvision.setUri((String) null);
        mProvision.setDisplayName((String) null);
        
        RestManager.setSecurityKey((String) null);
        UrlManager.setUserId(-1);
        UrlManager.resetDefaults();
        
        mDBA.deleteLoginData();
        
        Message msg = Message.obtain();
        msg.what = 4002;
        sendMessage2Push(msg);
    }

    /**
     * Identical to logout() apart from the log line.
     */
    public void localLogout() {
        L.i(TAG, "local log out");
        this.logout();
    }

    /**
     * Same steps as anonymousLogout(), but push receives 4009 instead of 4002.
     */
    public void anonymousRemoteLogout() {
        L.i(TAG, "anonymousRemoteLogout log out");

        //清理预配置Uri
        mProvision.setUri((String) null);
        mProvision.setDisplayName((String) null);
        
        RestManager.setSecurityKey((String)null);
        UrlManager.setUserId(-1);
        UrlManager.resetDefaults();
        
        mDBA.deleteLoginData();
        
        Message msg = Message.obtain();
        msg.what = 4009;
        sendMessage2Push(msg);
    }

    private void sendPushNotificationToken(String pushToken, Long userid) {
        AccountManager.getInstance().requestNemoInfo(mBusinessThread, pushToken, userid.longValue());
    }

    private int getCallRate() {
        return 512;
    }

    private void onUploadFile(Message message) {
    }

    private boolean getEnableDba() {
        return true;
    }

    private boolean getEnableIce() {
        return false;
    }

    private String getIceStunServer() {
        return "";
    }

    private int getIceRm() {
        return 16;
    }

    private int getIceRc() {
        return 5;
    }

    private int getIceRto() {
        return 500;
    }

    private void replyDebugLog(UploadLogUtil.UploadType  type) {
        LoginResponse loginResponse = mDBA.getLoginResponse();

        // Uploads only when the login response has a profile, a device and both display names.
        // Otherwise it returns without any upload or log.
        if(loginResponse != null && loginResponse.getUserProfile() != null && loginResponse.getUserDevice() != null && loginResponse.getUserProfile().getDisplayName() != null && loginResponse.getUserDevice().getDisplayName() != null) {
            UploadLogUtil.SetUploadfromNconsole(true);
            // The account prefers the login parameters and falls back to the profile's cell phone.
            String accountName = "";
            if (loginParams != null) {
                accountName = loginParams.getAccount();
            } else {
                accountName = loginResponse.getUserProfile().getCellPhone();
            }
            String clientLogUrl = UrlManager.getInstance().getStandardLogUrl();
            UploadLogUtil upload = new UploadLogUtil(null, null, clientLogUrl, type);
            // Spaces are stripped from display names, e.g. "Room A 1" becomes "RoomA1". A null
            // message with "serverTrigger" marks this as remotely requested, unlike "userSubmit"
            // in sendFeedback.
            LogFormDataBean logBean = new LogFormDataBean(
                    null,
                    loginResponse.getUserDevice().getDeviceSN(),
                    loginResponse.getUserProfile().getId() + "",
                    loginResponse.getUserDevice().getId() + "",
                    loginResponse.getUserProfile().getDisplayName().replace(" ", "") ,
                    loginResponse.getUserDevice().getDisplayName().replace(" ", ""),
                    "serverTrigger",
                    accountName,
                    loginResponse.getUserProfile().getCellPhone(),
                    "2.30.4",
                    Build.VERSION.SDK_INT + "",
                    System.currentTimeMillis());
            upload.startZipLast2Logs(true, JsonHelper.toJson(logBean));
        }
    }

    /**
     * Same preconditions and fields as replyDebugLog, but carries the user's text, is tagged
     * "userSubmit", and always uses UploadTypeLog.
     */
    private void sendFeedback(String message) {
        LoginResponse loginResponse = mDBA.getLoginResponse();

        if(loginResponse != null && loginResponse.getUserProfile() != null && loginResponse.getUserDevice() != null && loginResponse.getUserProfile().getDisplayName() != null && loginResponse.getUserDevice().getDisplayName() != null) {
            String accountName = "";
            if (loginParams != null) {
                accountName = loginParams.getAccount();
            } else {
                accountName = loginResponse.getUserProfile().getCellPhone();
            }
            String clientLogUrl = UrlManager.getInstance().getStandardLogUrl();

            UploadLogUtil upload = new UploadLogUtil(null, null, clientLogUrl, UploadLogUtil.UploadType.UploadTypeLog);
            LogFormDataBean logBean = new LogFormDataBean(
                    message,
                    loginResponse.getUserDevice().getDeviceSN(),
                    loginResponse.getUserProfile().getId() + "",
                    loginResponse.getUserDevice().getId() + "",
                    loginResponse.getUserProfile().getDisplayName().replace(" ", "") ,
                    loginResponse.getUserDevice().getDisplayName().replace(" ", ""),
                    "userSubmit",
                    accountName,
                    loginResponse.getUserProfile().getCellPhone(),
                    "2.30.4",
                    Build.VERSION.SDK_INT + "",
                    System.currentTimeMillis());

            upload.startZipLast2Logs(true, JsonHelper.toJson(logBean));
        }
    }

    /**
     * 给手机发送激活码
     */
    public void sendActivationCode(Message msg) {
        String phoneNum = msg.getData().getString("phoneNumber");
        String deviceSn = msg.getData().getString("deviceSn");
        String channel = msg.getData().getString("channel");

        AccountManager.getInstance().sendVerificationCode(mBusinessThread, phoneNum, deviceSn, channel);
    }

    /**
     * 同步用户配置
     */
    public void SyncUserConfig() {
        AccountManager.getInstance().syncUserConfig(mBusinessThread);
    }

    /**
     * 获取vod链接
     */
    public String getVodUri(long vodId, String title) {
        Uri uri = UrlManager.getInstance().getVodPlayUrl(title, vodId);

        uri = SignUtil.signUri(uri, null);

        return uri.toString();
    }

    /**
     * Own devices always count as private. Otherwise the first circle for this device with a
     * non-null privacy entry for the logged-in user decides. With no such entry the result is
     * false.
     */
    public boolean getPrivacyInDevice(long deviceId) {
        if (getDbAccessor().isMyDevice(deviceId))
            return true;

        // Needs a stored login response whenever the device has circles, because its profile id is
        // read for each user entry.
        LoginResponse loginResponse = mDBA.getLoginResponse();

        List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(deviceId);
        if (circles == null) {
            return false;
        }

        for (NemoCircle circle : circles) {
            if (circle.getNemo().getId() == deviceId) {
                for (UserNemoCircle userCircle : circle.getUsers()) {
                    if (userCircle.getUser() != null && userCircle.getUser().getId() == loginResponse.getUserProfile().getId()) {
                        if (userCircle.getPrivacy() != null) {
                            return userCircle.getPrivacy();
                        }
                    }
                }
            }
        }

        return false;
    }

    public void markEventPlayed(long id) {
        try{
            // Any exception is logged and nothing is scheduled. This includes a null event, which
            // throws on getDevice().
            KeyNemoEvent event = mDBA.setKeyNemoEventPlayed(id);
            cachedKeyEvent.add(event.getDevice());
            // Debounce: any pending send is cancelled before a new one is posted. A burst of calls
            // then yields a single 4043 carrying every device id. For example, three calls 100 ms
            // apart produce one send, 500 ms after the last call.
            delayRealNotifHandler.removeCallbacks(delayKeyEven);
            //延迟发送刷新消息
            delayRealNotifHandler.postDelayed(delayKeyEven,500);
        }catch (Exception e){
            L.e(TAG,"sql error",e);
        }
    }

    public void addNemoCircleMember(Message msg) {
        long nemoId = msg.getData().getLong("nemoId");
        long userId = msg.getData().getLong("memberId");
        String type = msg.getData().getString("type");
        // The parcelable array is cast to CommunityRules[], so the bundle must hold exactly that
        // array type under "rules".
        CommunityRules[] rules = (CommunityRules[]) msg.getData().getParcelableArray("rules");

        AccountManager.getInstance().addNemoCircleMember(nemoId, userId, type, rules);
    }

    public void deleteNemoCircleMember(Message msg) {
        long nemoId = msg.getData().getLong("nemoId");
        long userId = msg.getData().getLong("memberId");
        String type = msg.getData().getString("type");

        AccountManager.getInstance().deleteNemoCircleMember(nemoId, userId, type);
    }

    public boolean moveLoginInfo() {
        return false;
    }

    /**
     * 获取数据库访问层接口.
     */
    public DatabaseAccessor getDbAccessor() {
        return mDBA;
    }


    /**
     *  获取顶层部门数据
     */
    public AllDepartments queryDepartmentData(int sort, int page, boolean b) {
        return mDBA.queryDepartmentData(sort, page, b);
    }

    public AllDepartments searchDepartmentData(String keyWord) {
        return mDBA.searchDepartmentData(keyWord);
    }

    public void syncEnterpriseContact() {
    }

    /**
     * 根据部门id获取部门下的子成员列表
     */
    public List<DepartmentsMumber> getDepartmentsMumberList(String groupId,int a, int b) {
        return mDBA.queryMembersByDepartmentId(groupId,a,b);
    }

    public List<DepartmentsMumber> getDepartmentsMumberList(int a, int b) {
        return mDBA.queryMembersByDepartmentId(a,b);
    }

    /**
     * 查询联系人列表的主部门ID
     */
    public AllDepartments queryContactDpNameBYDepartMentId() {
        return mDBA.queryContactDpNameBYDepartMentId();
    }

    public List<DepartmentsMumber> queryMembersByGroupId(String dpId) {
        return mDBA.queryMembersByGroupId(dpId);
    }

    public List<DepartmentsMumber> queryMembersByMemberId(String dpMumberId) {
        return mDBA.queryMembersByMemberId(dpMumberId);
    }

    public List<DepartmentsMumber> searchMembersByKeyword(String key,int a, int b) {
        return mDBA.searchMembersByKeyword(key,a,b);
    }

    public boolean checkDataLoaded(int type) {
        return dataRecorder.getLoaded(type);
    }

    /**
     * Marks the red tip visible for the logged-in user. A logged-in user must be stored.
     */
    public void saveXiaoyuLiveState() {
        LocalConfigPreference locPref = new LocalConfigPreference(mContext);
        // LocalConfigPreference is built from mContext on each call, so mContext must already be
        // set.
        locPref.setXiaoyuLiveRedtipVisible(mDBA.getLoginUser().getId(), true);
    }

    /**
     * 首次登录时插入客服中心通话记录, 升级时替换旧号码.
     */
    private void insertCallServiceRecord() {
        L.i(TAG, "insertCallServiceRecord");
        List<CallRecord> records = (ArrayList<CallRecord>)getDbAccessor().queryCallRecord();
        CallRecord record = new CallRecord();
        record.setDisplayName(mContext.getResources().getString(R.string.callCloudVideoServiceCenter));
        record.setRemoteUrl(SYSTEM_ACC_ID);
        record.setStartTime(System.currentTimeMillis());
        record.setRoompwd(null);
        record.setDeviceId(188188L);
        record.setDailNumber("188188");
        record.setEndTime(0L);
        record.setCheckstatus(false);
        record.setIncalling(false);
        record.setCallType(1);
        record.setDeviceType(DeviceType.NEMONO.getValue());
        record.setCallStatus(1);
        record.setUserPictureUrl("");
        // With an empty history, the record is inserted only for the two listed server hosts. Any
        // other host gets nothing.
        if (records.isEmpty()) {
            if ("meeting.enterprise.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {
                getDbAccessor().createOrUpdateCallRecord(record);
                L.i(TAG, "when user first login, insert 188188 to DB");
            }

        } else {
            CallRecord oldRecord = getDbAccessor().queryCallRecordByNumber("288288");
            CallRecord newRecord = getDbAccessor().queryCallRecordByNumber("188188");
            // Migrates only when the old number exists and the new one does not, so repeated runs
            // never create duplicates. The replacement keeps the old record's start time, which
            // preserves its place in time order.
            if (oldRecord != null && newRecord == null) {
                record.setStartTime(oldRecord.getStartTime());
                getDbAccessor().deleteCallRecord(oldRecord);
                getDbAccessor().createOrUpdateCallRecord(record);
                L.i(TAG, "when user upgrade from old version, replace 288288 to 188188");
            }
        }
    }

    /**
     * Sorts in place in ascending start-time order, earliest first. Entries whose comparison
     * throws are treated as equal.
     */
    public void sortList(List<RecentScheduleBean.DataBean> list) {
        Collections.sort(list, new Comparator<RecentScheduleBean.DataBean>() {
            @Override
            public int compare(RecentScheduleBean.DataBean o1, RecentScheduleBean.DataBean o2) {
                try {
                    Date dt1 = new Date(o1.getStartTime());
                    Date dt2 = new Date(o2.getStartTime());
                    if (dt1.getTime() > dt2.getTime()) {
                        return 1;
                    } else if (dt1.getTime() < dt2.getTime()) {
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

}
