package com.valvirex.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.service.proxy.SocketFiveModel;
import android.text.TextUtils;
import android.utils.ClipboardHelper;
import android.utils.SocketProxyManager;
import android.utils.SysNotificationBuilder;
import android.utils.ThreadedHandler;
import android.utils.UploadLogUtil;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.ent.DeleteUserEnterpriseStatus;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.manager.NoticeNewsManager;
import com.valvirex.android.model.ChatPermission;
import com.valvirex.android.model.MeetingLanguage;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.android.preferences.LocationPreference;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CallNotificationContent;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.DanmakuCommand;
import com.valvirex.android.rest.model.MeetingLockedBean;
import com.valvirex.android.rest.model.MessageExtraEntity;
import com.valvirex.android.rest.model.NewsModel;
import com.valvirex.android.rest.model.NoPersistentNotificationContent;
import com.valvirex.android.rest.model.NonPersistentNotificationContent;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.OperationActivity;
import com.valvirex.android.rest.model.PeibanNotificationContent;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.PromotionNotificationContent;
import com.valvirex.android.rest.model.ScheduledMeetingReminderContent;
import com.valvirex.android.rest.model.UploadLogNotificationContent;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserMsgNotification;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.CommonDef;
import com.valvirex.android.utils.DeviceUtil;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.RegisterVersionInfo;
import com.google.gson.Gson;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vulture.debug.DebugPreferences;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * Handles business-module messages: stores results through mDBA and forwards them to the call
 * module, the push module or the activity as Message objects keyed by what.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {


    private EventReportManager eventReportManager;

    private DebugPreferences mDebugPref;

    private ModuleContainer mContainer;

    private DatabaseAccessor mDBA;

    private Provision mProvision;

    private Context mContext;

    private LocationPreference appLocationPreference;
    private ThreadedHandler mBusinessThread;


    /**
     * Fills mProvision from location, user config, SOCKS proxy, face-detect and server settings,
     * then sends it as JSON. Face detect, the MA server and the security key also travel again as
     * bundle extras in sendProvision(String).
     */
    private void sendProvision() {
        //定位信息
        mProvision.setLocation(appLocationPreference.getFullAddress());
        //媒体配置
        if (ClipboardHelper.isNotEmpty(UserConfigPreferences.getInstance().getMediaConfig()) && UserConfigPreferences.getInstance().getMediaConfig().length() > 2) {
            mProvision.setMediaConfig(UserConfigPreferences.getInstance().getMediaConfig());
        }
        //远程SDK配置
        if (ClipboardHelper.isNotEmpty(UserConfigPreferences.getInstance().getRemoteSdkConfig()) && UserConfigPreferences.getInstance().getRemoteSdkConfig().length() > 2) {
            mProvision.setRemoteSDKConfig(UserConfigPreferences.getInstance().getRemoteSdkConfig());
        }
        //设置Socket5信息
        SocketFiveModel fiveModel = SocketProxyManager.getInstance().getSocketFiveModel();
        // The proxy fields are reset to empty strings when no agent is set, so a provision sent
        // after the proxy is turned off carries none of the old address or credentials.
        if (fiveModel != null && fiveModel.isHasSetAgent()) {
            mProvision.setSocksProxyIp(fiveModel.getAgentIp());
            mProvision.setSocksProxyPort(fiveModel.getAgentPort());
            mProvision.setSocksProxyUserName(fiveModel.getUserName());
            mProvision.setSocksProxyPassword(fiveModel.getPassword());
        } else {
            mProvision.setSocksProxyIp("");
            mProvision.setSocksProxyPort("");
            mProvision.setSocksProxyUserName("");
            mProvision.setSocksProxyPassword("");
        }
        //人脸检测开关
        long userId = mDBA.getLoginUser() == null ? 1L : mDBA.getLoginUser().getId();
        SharedPreferences preferences = mContext.getSharedPreferences("enableFaceDetect",
                Context.MODE_PRIVATE);
        String enableFaceDetect = preferences.getString(userId + "_enableFaceDetect", "false");
        // 设置MA地址
        String matrixApplicationServer = UrlManager.getServerConfig() == null ? ""
                : UrlManager.getServerConfig().getMatrixApplicationServer();
        String securityKey = RestManager.getSecurityKey();
        mProvision.setMatrixApplicationServer(matrixApplicationServer);
        mProvision.setEnableFaceDetect(enableFaceDetect);
        mProvision.setSecurityKey(securityKey);
        // These four values are fixed and are sent the same way on every provision.
        mProvision.setToggleCustomLayout("true");
        mProvision.setMaxResolutionCvtxCapture("1280_720");
        mProvision.setMaxResolutionPvtxCapture("1280_720");
        mProvision.setMicEnergyReport(false);

        // This must stay after every setter above, because the JSON is a snapshot of mProvision
        // taken at this point.
        sendProvision(JsonHelper.toJson(mProvision));
    }

    /**
     * Forwards the proxy settings to the call module with status 200. The port is an int here,
     * while the provision carries it as a string.
     */
    private void sendSocketFiveInvalite(String ip,int port,String account,String password){
        //转发消息给通话模块
        Message message = Message.obtain();
        message.what = 5021;
        message.arg1 = 200;

        message.getData().putString("socket_ip", ip);
        message.getData().putInt("socket_port", port);
        message.getData().putString("socket_account", account);
        message.getData().putString("socket_pwd", password);

        sendMessage2Call(message);
    }

    /**
     * Sends the JSON in obj. It also re-reads the face-detect flag, MA server and security key
     * from the same sources and adds them as bundle extras, so the call module gets them even when
     * v lacks them.
     */
    private void sendProvision(String v) {
        //转发消息给通话模块
        Message message = Message.obtain();
        message.what = 4020;
        message.obj = v;
        //人脸检测开关
        long userId = mDBA.getLoginUser() == null ? 1L : mDBA.getLoginUser().getId();
        L.i("BMP", "sendProvision:" + "mDBA.getLoginUser()");
        SharedPreferences preferences = mContext.getSharedPreferences("enableFaceDetect",
                Context.MODE_PRIVATE);
        String enableFaceDetect = preferences.getString(userId + "_enableFaceDetect", "false");

        //设置MA地址
        String matrixApplicationServer = UrlManager.getServerConfig() == null ? ""
                : UrlManager.getServerConfig().getMatrixApplicationServer();

        String securityKey = RestManager.getSecurityKey();
        message.getData().putString("enableFaceDetect", enableFaceDetect);
        message.getData().putString("matrixApplicationServer", matrixApplicationServer);
        message.getData().putString("securityKey", securityKey);
        sendMessage2Call(message);
    }

    private void setNconsoleAudioConfig(String config) {
        //转发消息给通话模块
        Message message = Message.obtain();
        message.what = 4031;
        message.obj = config;
        sendMessage2Call(message);
    }

    private void saveEnableNewFc(boolean enableNewFc) {
        mDebugPref.setNewFcEnabled(enableNewFc);
    }

    public void updateUserKickedOutPrompt(String prompt) {
        mDBA.updateUserKickedOutPrompt(prompt);
    }


    /**
     * On success the result object is dropped and only 200 is forwarded. On failure both the code
     * and the object pass through.
     */
    private void handleUpdateDisplayName(Message msg) {
        if (msg.arg1 == 200) {
            sendMessage(4067, 200, null);
        } else {
            sendMessage(4067, msg.arg1, msg.obj);
        }
    }


    /**
     * The config is written to the database before the UI is told, so a listener that reads it
     * back sees the new value.
     */
    private void handleUpdateUserDeviceConfig(Message msg) {
        if (msg.arg1 == 200) {
            Config config = (Config) msg.obj;
            mDBA.createOrUpdateUserDeviceConfig(config);
            sendMessage(4106, 200, msg.arg1, msg.obj);
        } else {
            sendMessage(4106, msg.arg1, msg.obj);
        }
    }

    /**
     * friendUserId is read as a String, while nemoIds is a long array. A missing key gives null
     * for either.
     */
    public void agreeFriendReq(Message message) {
        String userId = message.getData().getString("friendUserId");
        long[] nemoIds = message.getData().getLongArray("nemoIds");
        ContactManager.getInstance().agreeFriendRequest(userId, nemoIds);
    }

    /**
     * 上传头像。
     */
    public void handleUploadProfilePicture(Message msg) {
        // On success obj must be the avatar String, or the cast throws ClassCastException.
        if (msg.arg1 == 200) {
            String avatar = (String) msg.obj;
            mDBA.updateCurrentUserProfilePicture(avatar);
            sendMessage(4068, 200, avatar);
        } else {
            sendMessage(4068, msg.arg1, msg.obj);
        }
    }

    public void handleUploadNemoAvatar(Message msg) {
        // On success the data comes from the bundle, not obj. A missing nemoId reads as 0, and the
        // failure path forwards obj unchanged.
        if (msg.arg1 == 200) {
            String avatar = msg.getData().getString("avatar");
            long nemoId = msg.getData().getLong("nemoId");
            mDBA.updateNemoAvatar(nemoId, avatar);
            Message message = Message.obtain();
            message.what = 4076;
            message.arg1 = 200;
            message.getData().putLong("nemoId", nemoId);
            message.getData().putString("avatar", avatar);
            sendMessage2Activity(message);
        } else {
            sendMessage(4076, msg.arg1, msg.obj);
        }
    }

    /**
     * 将未读通知与预约会议标记为已读
     */
    public void updateUnitedMsgs2ToHasRead() {
        mDBA.updateNotifsToHasRead();
        mDBA.updateScheduleMeetings2HasRead();
        sendNotificationsMessage(null);
    }

    /**
     * 保存通知状态并通知界面刷新。
     */
    public void updateNotificationToHasFinished(Notification n) {
        // Stores first, then sends a null-payload 4004 so the UI rereads notifications.
        getDbAccessor().createOrUpdateNotification(n);
        Message m = Message.obtain();
        m.obj = null;
        m.what = 4004;
        sendMessage2Activity(m);
    }

    /**
     * Builds the registration payload for the push module. If a call inside the try throws, the
     * remaining fields in the try stay unset, but the fields after it are still filled and the
     * message is still sent.
     */
    private void sendWSRegMsg(Message msg) {
        PackageManager manager = mContext.getPackageManager();

        RegisterVersionInfo versionInfo = new RegisterVersionInfo();
        try {
            versionInfo.setCutsomKey("examplecorp");
            versionInfo.setInnerIp(msg.getData().getString("localAddress", ""));
            versionInfo.setMacAddress(DeviceUtil.getMacAddress(mContext));
            manager.getPackageInfo(mContext.getPackageName(), 0);
            versionInfo.setVersion("2.30.4");
        } catch (PackageManager.NameNotFoundException e) {
            // ignore. never happen.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // floor is the newest stored notification timestamp. The same value goes out in
        // replyACK().
        versionInfo.setFloor(mDBA.getLastNotificationTimestamp());
        versionInfo.setHwVersion(Build.MANUFACTURER + Build.MODEL);
        versionInfo.setOsVersion(Build.VERSION.RELEASE);
        versionInfo.setSysType("android");
        versionInfo.setAppType("office");
        versionInfo.setLocation(appLocationPreference.getFullAddress());
        // A missing or unparsable coordinate becomes 0.0.
        versionInfo.setLongitude(ClipboardHelper.parseDouble(appLocationPreference.getLongitude(), 0.0));
        versionInfo.setLatitude(ClipboardHelper.parseDouble(appLocationPreference.getLatitude(), 0.0));
        // Every underscore becomes a hyphen, so en_US is sent as en-US.
        versionInfo.setLocale(Locale.getDefault().toString().replace("_", "-"));

        String jsonStr = JsonHelper.toJson(versionInfo);
        L.i("WSRegMsg", versionInfo.toString());

        Message message = Message.obtain();
        message.what = 4003;
        message.getData().putString("common.def.unique.key", jsonStr);
        sendMessage2Push(message);
    }

    private void replyACK() {
        // %d formats the long timestamp. For example, 1700 produces {"subtype":"ACK", "floor":
        // 1700}.
        String jsonStr = String.format("{\"subtype\":\"ACK\", \"floor\": %d}", mDBA.getLastNotificationTimestamp());
        Message message = Message.obtain();
        message.what = 4008;
        message.getData().putString("common.def.unique.key", jsonStr);
        sendMessage2Push(message);
    }

    public void clearNotifications() {
        // Deletes every united message, then sends a null refresh so the list empties.
        mDBA.deleteAllUnitedMessage();
        sendNotificationsMessage(null);
    }

    private boolean isWifi(Context applicationContext) {
        if (applicationContext != null) {
            ConnectivityManager cm = (ConnectivityManager) applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo curNetworkInfo = cm.getActiveNetworkInfo();
            if (curNetworkInfo != null) {
                if (curNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Parses data once only to read the subtype, then parses it again into the subtype's own
     * class. data must parse to a non-null object, since getSubType() is called unchecked.
     * Subtypes with no branch are ignored.
     */
    public void onBusinessNotification(String data) {
        L.i("BMP", "NoPersistentNotification::::" + data);
        NonPersistentNotificationContent content = JsonHelper.fromJson(data, NonPersistentNotificationContent.class);
        if (content.getSubType() == 26) {
            // The system notification and the 5011 message are produced only when the inner
            // request content parses to a meeting.
            ScheduledMeetingReminderContent nnfnc = JsonHelper.fromJson(data, ScheduledMeetingReminderContent.class);
            ScheduledMeeting schedule = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), ScheduledMeeting.class);
            if (schedule != null) {
                SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.in_call_notification_title), mContext.getString(R.string.scheduled_meeting_remind_txt), 0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher, R.raw.notification,
                        "intent.nemo.activity.newmsg");

                Message m = Message.obtain();
                m.obj = schedule;
                m.what = 5011;
                sendMessage2Activity(m);
            }
        } else if (content.getSubType() == 15) {
            PromotionNotificationContent promotionNotificationContent = JsonHelper.fromJson(data, PromotionNotificationContent.class);
            List<Promotion> promotionList = (List<Promotion>) JsonHelper.fromJson(promotionNotificationContent.getContent().getRequestContent(), TypeDefine.TYPE_PROMOTION_LIST.getType());
            // Only the first promotion is used, and only if it has an activity URL. An empty list
            // clears all promotions and sends 4214. A null list changes nothing.
            if (promotionList != null && promotionList.size() > 0) {
                Promotion promotion = promotionList.get(0);
                if (promotion != null && !TextUtils.isEmpty(promotion.getActivityUrl())) {
                    // Deletes the other promotions before storing this one, so afterwards only the
                    // promotion with this start time remains.
                    mDBA.deleteOtherPromotionsExclude(promotion.getStartTime());
                    mDBA.createOrUpdatePromotion(promotion);
                    // Needs a logged-in device and user, since both are dereferenced without a
                    // null check.
                    eventReportManager.reportPromotion("received", mDBA.getLoginDevice().getId(),
                            mDBA.getLoginUser().getId(), promotion.getId());
                    Message m = Message.obtain();
                    m.obj = promotion;
                    m.what = 4212;
                    sendMessage2Activity(m);
                }
            } else if (promotionList != null && promotionList.size() == 0) {
                mDBA.deleteAllPromotions();
                Message m = Message.obtain();
                m.obj = null;
                m.what = 4214;
                sendMessage2Activity(m);
            }
        } else if (content.getSubType() == 19) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);
            OperationActivity operationActivity = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), OperationActivity.class);
            // The single activity goes in as a one-item list with a message whose arg1 is 200.
            List<OperationActivity> operationActivities = new ArrayList<>();
            operationActivities.add(operationActivity);
            Message tempMsg = Message.obtain();
            tempMsg.arg1 = 200;
            handleOperationActivity(true, tempMsg, operationActivities);
        } else if (content.getSubType() == 10) {
            PeibanNotificationContent pnc = JsonHelper.fromJson(data, PeibanNotificationContent.class);
            String peibanContent = pnc.getContent();
            if (peibanContent != null) {
                SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.app_name), peibanContent, 0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher, R.raw.notification,
                        "intent.nemo.main.activity");
            }
        } else if (content.getSubType() == 2) {
            UploadLogNotificationContent uploadLogNotificationContent = JsonHelper.fromJson(data, UploadLogNotificationContent.class);
            // The parsed content is not read. Any subtype-2 notification triggers a log upload.
            replyDebugLog(UploadLogUtil.UploadType.UploadTypeLog);
        } else if (content.getSubType() == 1) {
            CallNotificationContent cnc = JsonHelper.fromJson(data, CallNotificationContent.class);
            // onlineUsers and onlineNemos must be non-null, or the for-each loops throw.
            if (cnc != null && cnc.getContent() != null) {
                CallNotificationContent.Callcontent cc = cnc.getContent();
                UserDevice ud = mDBA.getDeviceById(cc.getNemoDeviceId());
                if (ud != null && ud.getDisplayName() != null) {
                    String nemoName = ud.getDisplayName();
                    CallNotificationContent.Onlineusers[] onlineUsers = cc.getOnlineUsers();
                    long onlineNemos[] = cc.getOnlineNemos();
                    String names = null;
                    int callMode = -1;
                    for (CallNotificationContent.Onlineusers onlineUser : onlineUsers) {
                        // callMode is taken from every user, even one with no local profile, so
                        // the last user's mode wins.
                        callMode = onlineUser.getCallMode();
                        UserProfile userProfile = mDBA.getContactById(onlineUser.getId());
                        if (userProfile != null && userProfile.getDisplayName() != null) {
                            names = null == names ? userProfile.getDisplayName() : names + ", " + userProfile.getDisplayName();
                        }
                    }
                    for (long onlineNemo : onlineNemos) {
                        UserDevice nemo = mDBA.getDeviceById(onlineNemo);
                        if (nemo != null && nemo.getDisplayName() != null) {
                            // Device names are bracketed unless one comes first. For example,
                            // users Ann and Bob with device Room give "Ann, Bob, [Room]", while
                            // Room alone gives "Room". Any named device forces callMode 1.
                            names = null == names ? nemo.getDisplayName() : names + ", [" + nemo.getDisplayName() + "]";
                            callMode = 1;
                        }
                    }
                    if (nemoName != null && names != null) {
                        // While checkRunning() is true a toast is shown, otherwise a system
                        // notification. Only callMode 1 or 0 produces either one.
                        if (checkRunning()) {
                            if (callMode == 1) {
                                ToastHelper.showToast(mContext, names + mContext.getResources().getString(R.string.in_call_notification, nemoName), Toast.LENGTH_SHORT);
                            } else if (callMode == 0) {
                                ToastHelper.showToast(mContext, names + mContext.getResources().getString(R.string.in_observer_notification, nemoName), Toast.LENGTH_SHORT);
                            }

                        } else {
                            if (callMode == 1) {
                                SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.in_call_notification_title), names + mContext.getResources().getString(R.string.in_call_notification, nemoName), 0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher, R.raw.notification,
                                        "intent.nemo.main.activity");
                            } else if (callMode == 0) {
                                SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.in_call_notification_title), names + mContext.getResources().getString(R.string.in_observer_notification, nemoName), 0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher, R.raw.notification,
                                        "intent.nemo.main.activity");
                            }
                        }
                    }
                }
            }
        } else if (content.getSubType() == 36) {
            Message m = Message.obtain();
            m.what = 4908;
            sendMessage2Activity(m);
        } else if (content.getSubType() == 35) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);
            DanmakuCommand command = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), DanmakuCommand.class);
            sendMessage2Activity(obtainMessage(4526,command));
        } else if (content.getSubType() == 46) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);
            MeetingLockedBean caption = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), MeetingLockedBean.class);
            sendMessage2Activity(obtainMessage(4527,caption));
        } else if (content.getSubType() == 37) {
            L.i("buss leave enterprise ...");
            DeleteUserEnterpriseStatus dueStatus = JsonHelper
                    .fromJson(data, DeleteUserEnterpriseStatus.class);
            handleDeleteContactMemberToEnterPrise(dueStatus.getContent().getRequestContent());
        } else if (content.getSubType() == 38) {
            UserMsgNotification m = JsonHelper.fromJson(data, UserMsgNotification.class);
            if (m.getContent() != null && m.getContent().getRequestContent() != null) {
                L.i("BMP", "push news content: " + m.getContent().getRequestContent());
                NewsModel model = JsonHelper.fromJson(m.getContent().getRequestContent(), NewsModel.class);
                if (model != null) {
                    if (model.getMsgType() == 3) {
                        // Type 3 is saved only when invitations are enabled, but if the UI config
                        // has not been cached yet it is saved anyway.
                        if (UiConfigPreferences.getInstance().isUiConfigCached()) {
                            if (UiConfigPreferences.getInstance().isEnterpriseMemberInvitationEnabled()) {
                                handleSaveMessageNews(model);
                            }
                        } else {
                            handleSaveMessageNews(model);
                        }
                    } else {
                        handleSaveMessageNews(model);
                    }
                    // 按消息类型通知界面刷新
                    if (model.getMsgType() == 6) {
                        sendMessage2Activity(obtainMessage(5080, null));
                    } else if (model.getMsgType() == 5) {
                        sendMessage2Activity(obtainMessage(5118, null));
                    } else if (model.getMsgType() == 11) {
                        sendMessage2Activity(obtainMessage(5144, null));
                    }

                    // 推送反馈
                    if (!TextUtils.isEmpty(model.getExtra())) {
                        // Gson throws JsonSyntaxException on malformed extra. Feedback is sent
                        // only when a plan item id is present.
                        MessageExtraEntity messageExtraEntity = new Gson().fromJson(model.getExtra(), MessageExtraEntity.class);
                        String planItemId;
                        if (messageExtraEntity != null) {
                            planItemId = messageExtraEntity.getUserPushPlanItemId();
                            if (!TextUtils.isEmpty(planItemId)) {
                                NoticeNewsManager.getInstance().sendMessageFeedBack(mBusinessThread, mContainer, ModuleTag.BUSINESS_MODULE, UrlManager.getUserId(), planItemId, 0, mDBA);
                            }
                        }
                    }
                }
            }
        } else if (content.getSubType() == 42) {
            UserMsgNotification m = JsonHelper.fromJson(data, UserMsgNotification.class);
            if (m.getContent() != null && m.getContent().getRequestContent() != null) {
                L.i("BMP", "push news content: " + m.getContent().getRequestContent());
                NewsModel model = JsonHelper.fromJson(m.getContent().getRequestContent(), NewsModel.class);
                sendMessage2Activity(obtainMessage(5143,model));
            }
        } else if (content.getSubType() == 3) {
            // 该类型不需要处理
            return;
        } else if (content.getSubType() == 43) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);

            SortLayoutInfo info = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), SortLayoutInfo.class);
            // Subtypes 43 and 47 drop a null payload, while 35, 44 and 46 forward it even when it
            // is null.
            if (info != null) {
                sendMessage2Activity(obtainMessage(3078, info));
            }
        } else if (content.getSubType() == 44) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);
            ChatPermission chatPermissio = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), ChatPermission.class);

            sendMessage2Activity(obtainMessage(3083, chatPermissio));
        } else if (content.getSubType() == 47) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);
            MeetingLanguage chatPermissio = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), MeetingLanguage.class);
            if (chatPermissio != null) {
                sendMessage2Activity(obtainMessage(3090, chatPermissio));
            }
        }
    }
}
