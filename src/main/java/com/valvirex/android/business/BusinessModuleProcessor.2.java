package com.valvirex.android.business;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.utils.ClipboardHelper;
import android.utils.ThreadedHandler;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.manager.DeviceManager;
import com.valvirex.android.manager.LoginManager;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CodeLoginParams;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RegistLoginParams;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.shared.DeviceType;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.util.StringUtils;

import java.net.Proxy;
import java.util.List;

/**
 * Business Module.
 *
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

    /**
     * Routes every business message by its what code. mDBA may be null, in which case no login
     * device or user is looked up per message.
     */
    private static final String TAG = "BMP";
    private DatabaseAccessor mDBA;
    private ThreadedHandler mBusinessThread;
    /**
     * Compared against the current time in the socket-connect case. A value of 0 always lets the
     * 60000 ms test pass.
     */
    private long lastLoginTime;
    private LoginParams loginParams;
    private AlbumUploadManager mAlbumUploadManager;
    private EventReportManager eventReportManager;

    /**
     * Dispatches on msg.what. Request cases hand work to the managers, often together with
     * mBusinessThread. Result cases are handled here or forwarded to the activity side. Codes
     * without a case fall through to the return.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The login device and user are read once per message. They stay null when mDBA is null or
        // nothing is stored. The event-report cases below test both and drop the report when
        // either is missing.
        UserDevice userDevice = null;
        UserProfile userProfile = null;
        if (mDBA != null) {
            userDevice = mDBA.getLoginDevice();
            userProfile = mDBA.getLoginUser();
        }


        L.i(TAG, "BusinessModuleProcessor.handleMessage:" + msg.what);
        switch (msg.what) {
            case 10001:
                // The params are kept in loginParams before the login starts. Within this method
                // only this case writes the field; the anonymous, code, oauth and wechat logins
                // leave it unchanged. autoLogin is false when the bundle lacks it.
                loginParams = (LoginParams) msg.obj;
                LoginManager.getInstance().login(mBusinessThread, msg.getData().getBoolean("autoLogin", false), (LoginParams) msg.obj);
                break;
            case 10091:
                LoginManager.getInstance().anonymousLogin(mBusinessThread, (LoginParams) msg.obj, false);
                break;
            case 10135:
                LoginManager.getInstance().anonymousPhoneVerify(mBusinessThread, (CodeLoginParams) msg.obj);
                break;
            case 10134: {
                String oauthUrl = msg.getData().getString("url");
                String loginType = msg.getData().getString("loginType");
                boolean withMcuDetect = msg.getData().getBoolean("withMcuDetect");
                LoginManager.getInstance().schemaTokenLogin(mBusinessThread, oauthUrl, (OauthLoginParams) msg.obj, withMcuDetect, loginType);
                break;
            }
            case 10002:
                logout();
                // The badge is set straight to 0 after logout, not recounted with updateBadge() as
                // in the other cases.
                updateBadge(0);
                break;
            case 10092:
                anonymousLogout();
                break;
            case 10100:
                anonymousRemoteLogout();
                break;
            case 10097: {
                SignParams signParams = (SignParams) msg.obj;
                LoginManager.getInstance().sign(mBusinessThread, signParams);
                break;
            }
            case 10003:
                sendActivationCode(msg);
                break;
            case 10039: {
                String content = (String) msg.obj;
                sendFeedback(content);
                break;
            }
            case 10004: {
                RegisterParams reg = (RegisterParams) msg.obj;
                AccountManager.getInstance().registerAccount(mBusinessThread, reg);
                break;
            }
            case 10005: {
                String username = (String) msg.obj;
                ContactManager.getInstance().queryUser(mBusinessThread, username);
                break;
            }
            case 1003:
                // The notification text is processed first, then the badge is recounted, then the
                // socket message is handled. The recount therefore runs after onRealNotification
                // has seen the new text.
                onRealNotification((String) msg.obj);
                updateBadge();
                handleWebSocketMsg(msg);
                break;
            case 1002:
                onBusinessNotification((String) msg.obj);
                break;
            case 10006:
                addFriend(msg);
                break;
            case 1006:
                handleWebSocketKickedOut(msg);
                updateBadge();
                break;
            case 10007:
                // msg.obj must be a non-null Long. A null throws NullPointerException on unboxing,
                // and another type throws ClassCastException, both out of handleMessage.
                ContactManager.getInstance().removeFriend(((Long) msg.obj).longValue());
                break;
            case 10008:
                agreeFriendReq(msg);
                break;
            case 1000:
                AppConfigPreference.getInstance().setLocalAddress(msg.getData().getString("localAddress", ""));
                checkUICustomizationState();
                sendWSRegMsg(msg);
                // On this code the server config is fetched again only when both hold: more than
                // 60000 ms lie between now and lastLoginTime, and a security key is set. Math.abs
                // keeps a clock set backwards from hiding the gap. With lastLoginTime 100000 and
                // now 30000, the gap counts as 70000 and the fetch runs. A lastLoginTime of 0
                // always passes the time test.
                if (Math.abs(System.currentTimeMillis() - lastLoginTime)
                        > 60000L && StringUtils.isNotEmpty(
                        RestManager.getSecurityKey())) {
                    L.i(TAG, "WS active getServerConfig");
                    getServerConfig(false, false);
                }
                break;
            case 1001:
                break;
            case 10021: {
                // Missing bundle keys read as 0 for the ids and null for the name. openToCircle
                // defaults to false and is passed on as the rename flag.
                long localFileId = msg.getData().getLong("fileId");
                String displayName = msg.getData().getString("displayName");
                boolean rename = msg.getData().getBoolean("openToCircle", false);
                long nemoId = msg.getData().getLong("nemoId");
                MeetingManager.getInstance().requestFavorites(mBusinessThread, nemoId, localFileId, displayName, rename);
                break;
            }
            case 10032: {
                long localRenameFileId = msg.getData().getLong("fileId");
                long nemoId2 = msg.getData().getLong("nemoId");
                String rename_name = msg.getData().getString("displayName");
                MeetingManager.getInstance().requestFavoriteRename(mBusinessThread, nemoId2, localRenameFileId, rename_name);
                break;
            }
            case 10033: {
                Config config = (Config) msg.obj;
                AccountManager.getInstance().updateUserDeviceConfig(config);
                break;
            }
            case 10012: {
                String displayName2 = (String) msg.obj;
                AccountManager.getInstance().updateUserDisplayName(displayName2);
                break;
            }
            case 10014: {
                byte[] picture = (byte[]) msg.obj;
                AccountManager.getInstance().uploadProfilePicture(picture);
                break;
            }
            case 10029: {
                long nemoId3 = msg.getData().getLong("nemoId");
                String name = msg.getData().getString("nemoName");
                AccountManager.getInstance().updateNemoName(mBusinessThread, nemoId3, name);
                break;
            }
            case 10013:
                changePassword(msg);
                break;
            case 10034: {
                long deviceId2 = msg.getData().getLong("deviceId");
                String verifyCode = msg.getData().getString("deviceCode");
                String deviceSn = msg.getData().getString("deviceSn");
                AccountManager.getInstance().bindDeviceByCode(mBusinessThread, deviceId2, deviceSn, verifyCode);
                break;
            }
            case 10010: {
                long deviceId = msg.getData().getLong("deviceId");
                String sn = msg.getData().getString("deviceSn");
                String deviceType = msg.getData().getString("deviceType");
                AccountManager.getInstance().getDeviceBindInfo(mBusinessThread, deviceId, sn, deviceType);
                break;
            }
            case 10011: {
                // msg.obj must be a non-null Long. Auto-unboxing a null throws
                // NullPointerException.
                long unbindDeviceId = (Long) msg.obj;
                AccountManager.getInstance().unbindDevice(mBusinessThread, unbindDeviceId);
                break;
            }
            case 10059:
                updateBadge();
                break;
            case 10018:
                clearNotifications();
                updateBadge();
                break;
            case 10009:
                updateUnitedMsgs2ToHasRead();
                updateBadge();
                break;
            case 10035:
                inviteFriend(msg);
                break;
            case 10037:
                agreeInviteFriend(msg);
                break;
            case 10015:
                updateUserKickedOutPrompt((String) msg.obj);
                break;
            case 10024:
                updateNemoCircle(msg);
                break;
            case 10026:
                addNemoCircleMember(msg);
                break;
            case 10027:
                deleteNemoCircleMember(msg);
                break;
            case 2000:
                handleNetworkChange(msg);
                break;
            case 10038:
                getServerConfig(msg.getData().getBoolean("isFromLoginActivity", false), msg.getData().getBoolean("need_init_bmp", false));
                break;
            case 10023:
                // msg.obj must be a non-null Long, since markEventPlayed receives it through a
                // cast.
                markEventPlayed((Long) msg.obj);
                break;
            case 10124: {
                RegistLoginParams registLoginParams = (RegistLoginParams) msg.obj;
                LoginManager.getInstance().registLogin(mBusinessThread, registLoginParams);
                break;
            }
            case 10025: {
                long nemoId = msg.getData().getLong("nemoId");
                long favoriteId = msg.getData().getLong("favoriteId");
                long fileId = msg.getData().getLong("fileId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().deleteFavoriteFile(nemoId, favoriteId, fileId, operatorId);
                break;
            }
            case 10017:
                checkVerificationCode(msg);
                break;
            case 10031: {
                long recordId = msg.getData().getLong("metadataId");
                MeetingManager.getInstance().downloadFavoriteFile(mBusinessThread, recordId);
                break;
            }
            case 10020:
                changePasswordReset(msg);
                break;
            case 10019:
                sendAVCodeRestPWD(msg);
                break;
            case 10028: {
                // This case and 10030 send the same public-URL request and differ only in the last
                // flag: false here, true for 10030.
                long vodFileId = msg.getData().getLong("vodFileId");
                long favoriteId = msg.getData().getLong("favoriteId");
                long operatorInFav = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().requestGenVodPublicUrl(favoriteId, vodFileId, operatorInFav, false);
                break;
            }
            case 10030: {
                long vodFileId2 = msg.getData().getLong("vodFileId");
                long favoriteId2 = msg.getData().getLong("favoriteId");
                long operatorInFav2 = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().requestGenVodPublicUrl(favoriteId2, vodFileId2, operatorInFav2, true);
                break;
            }
            case 10080:
                MeetingManager.getInstance().queryUserCmr(msg.getData().getLong("userId"));
                break;
            case 10070: {
                long nemoId5 = msg.getData().getLong("nemoId");
                // The advice is marked read in the database before 4503 is sent with status 200.
                mDBA.updateNemoNettoolAdvice2HasRead(nemoId5);
                sendMessage(4503, 200, null);
                break;
            }
            case 10071:
                sendMessage(4504, 200, null);
                break;
            case 10058: {
                // -1 is the fallback passed to ClipboardHelper.parseLong for obj. Whatever id results
                // is used for both the VOD and the album read flags. msg.arg1 is passed through
                // unchanged in the 4501 reply, and the badge is recounted last.
                long nemoId6 = ClipboardHelper.parseLong(msg.obj, -1L);
                mDBA.updateVodFileReadStatus(nemoId6, true);
                mDBA.updateAlbumReadStatus(nemoId6, true);
                sendMessage(4501, msg.arg1, null);
                updateBadge();
                break;
            }
            case 10056:
                // The promotions are marked read before 4213 is sent.
                mDBA.updatePromotion2HasRead();
                sendMessage(4213, null);
                break;
            case 10048:
                updateNotificationToHasFinished((Notification) msg.getData().getParcelable("Notification"));
                break;
            case 10047: {
                String msgId = msg.getData().getString("msgId");
                getDbAccessor().deleteNotificationById(msgId);
                break;
            }
            case 10050: {
                long nemoId7 = msg.getData().getLong("nemoId");
                String[] files = msg.getData().getStringArray("files");
                // The file array is null when the key is absent and is passed to the upload
                // manager as it is.
                mAlbumUploadManager.addNewUploadFile(nemoId7, files);
                break;
            }
            case 10051: {
                long nemoId8 = msg.getData().getLong("nemoId");
                String recordId2 = msg.getData().getString("recordId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().deleteAlbumFromNemo(nemoId8, recordId2, operatorId);
                break;
            }
            case 10052: {
                long id = msg.getData().getLong("Id");
                // The upload entry is deleted from the database before 4060 is sent.
                mDBA.deleteUploadFile(id);
                sendMessage(4060, null);
                break;
            }
            case 10107:
                localLogout();
                break;
            case 10053: {
                long id2 = msg.getData().getLong("uploadId");
                mAlbumUploadManager.reUpload(id2);
                break;
            }
            case 10054: {
                UserDevice userDevice1 = mDBA.getLoginDevice();
                // Without a login device the temp key is requested for device id 0. The id is sent
                // as its decimal string, so 12345 becomes "12345" and the fallback becomes "0".
                long deviceId1 = 0L;
                if (userDevice1 != null) {
                    deviceId1 = userDevice1.getId();
                }
                DeviceManager.getInstance().getTmpKey("" + deviceId1);
                break;
            }
            case 10055: {
                long fileId2 = msg.getData().getLong("fileId");
                AccountManager.getInstance().deleteHomelessVod(fileId2);
                break;
            }
            case 10057: {
                boolean saveNetModeOpen = msg.getData().getBoolean("isSaveNetModeOpen");
                // The save-net-mode flag is applied before the provision is sent. Keep this order
                // so the send follows the change.
                setSaveNetMode2Provision(saveNetModeOpen);
                sendProvision();
                break;
            }
            case 10072:
                sendProvision();
                break;
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            //////////////////////reports event start///////////////////////////////////////////////////////////////
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            case 10103:
                // The report needs both the device id and the user id. When either is missing the
                // event is dropped here and nothing is kept for later.
                if (userDevice != null && userProfile != null) {
                    eventReportManager.reportUserAction(msg.getData().getString("page"),
                            msg.getData().getString("viewId"), msg.getData().getString("viewDesc"),
                            msg.getData().getString("action"),
                            userDevice.getId(),
                            userProfile.getId()
                    );
                }
                break;
            case 10069:
                if (userDevice != null && userProfile != null) {
                    eventReportManager.reportAppStatus(msg.getData().getString("status"),
                            userDevice.getId(),
                            userProfile.getId()
                    );
                }
                break;
            case 10062:
                if (userDevice != null && userProfile != null) {
                    eventReportManager.reportShareEvent(msg.getData().getString("shareType"),
                            userDevice.getId(),
                            userProfile.getId(), msg.getData().getString("shareUrl"));
                }
                break;
            case 10066: {
                String upgradeType = msg.getData().getString("upgrade_type");
                if (userDevice != null && userProfile != null) {
                    // Exceptions from the upgrade report are caught and only logged, so a failed
                    // report does not end handleMessage early.
                    try {
                        eventReportManager.reportUpgradeEvent(
                                upgradeType,
                                userDevice.getId(),
                                userProfile.getId());
                    } catch (Exception e) {
                        L.i(TAG, "User is not logged when not reporting");
                    }
                }
                break;
            }
            case 10061: {
                long deviceId3 = msg.getData().getLong("deviceId");
                String token = msg.getData().getString("token");
                sendPushNotificationToken(token, Long.valueOf(deviceId3));
                break;
            }
            case 10063:
                // The bundle reads and the report are both inside the try. Any exception is
                // printed and the case ends normally.
                try {
                    String biztype = msg.getData().getString("biztype");
                    if (userDevice != null && userProfile != null) {
                        eventReportManager.reportOperationActivity(biztype, msg.getData().getString("type"),
                                userDevice.getId(), userProfile.getId(), msg.getData().getString("msgId"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Unlike the other report cases, this one runs without checking for a login device or
            // user. It passes neither id.
            case 10068:
                eventReportManager.reportVerificationCodeEvent(msg.getData().getString("biztype"),
                        msg.getData().getString("promotedway"), msg.getData().getString("action"),
                        msg.getData().getString("phonenumber"));
                break;
            case 3027:
                eventReport(msg);
                break;
            case 10042: {
                String code = msg.getData().getString("code");
                String mobileSn = msg.getData().getString("mobileSn");
                long deviceId4 = msg.getData().getLong("deviceId");
                // isCheckVNemo defaults to false when the bundle lacks it.
                boolean isCheckVNemo = msg.getData().getBoolean("isCheckVNemo", false);
                AccountManager.getInstance().addOrBindDeviceByCode(mBusinessThread, code, deviceId4, mobileSn, isCheckVNemo);
                break;
            }
            case 10044: {
                long requesterId = msg.getData().getLong("requesterId");
                String message = msg.getData().getString("message");
                String nemoNumber = msg.getData().getString("nemoNumber");
                String requestType = msg.getData().getString("requestType");
                CommunityRules[] rule = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountManager.getInstance().addNemoByNumber(requesterId,
                        message, nemoNumber, requestType, rule);
                break;
            }
            case 10041: {
                long requesterId2 = msg.getData().getLong("requesterId");
                String nemoNumber3 = msg.getData().getString("nemoNumber");
                String authCode = msg.getData().getString("requestType");
                CommunityRules[] rule2 = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountManager.getInstance().agreeAddNemoRequest(requesterId2,
                        nemoNumber3, authCode, rule2);
                break;
            }
            case 10046: {
                long nemoId9 = msg.getData().getLong("nemoId");
                String memberType = msg.getData().getString("memberType");
                long memberId = msg.getData().getLong("memberId");
                CommunityRules[] rule3 = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountManager.getInstance().requestOptPrivacy(nemoId9, memberType,
                        memberId, rule3);
                break;
            }
            case 10043: {
                String number = msg.getData().getString("nemoNumber");
                // isFromDail defaults to false when the bundle lacks it.
                boolean isFromDail = msg.getData().getBoolean("isFromDail", false);
                AccountManager.getInstance().queryNemoByNumber(number, isFromDail);
                break;
            }
            case 10136: {
                String account = msg.getData().getString("account");
                AccountManager.getInstance().queryEnterpriseConfig(mBusinessThread, account);
                break;
            }
            case 10093: {
                BindEmailParam param = (BindEmailParam) msg.obj;
                AccountManager.getInstance().bindEmail(param);
                break;
            }
            case 10117:
                AccountManager.getInstance().querySuperAdmin();
                break;
            case 10141: {
                String conferenceNo = msg.getData().getString("conferenceNo");
                String enterpriseId = msg.getData().getString("enterpriseId");
                List lis = (List) msg.obj;
                MeetingManager.getInstance().inviteIpcToMeeting(conferenceNo, enterpriseId, lis);
                break;
            }
            case 10119: {
                long userId2 = msg.getData().getLong("userId");
                AccountManager.getInstance().isPresetAdmin(userId2);
                break;
            }
            case 10118: {
                long userProfileId = msg.getData().getLong("userId");
                // showTrainingVoucher is read as false when absent and is passed as the enterprise
                // flag.
                boolean isEnterprise = msg.getData().getBoolean("showTrainingVoucher");
                AccountManager.getInstance().isShowTicketsDialog(mBusinessThread, userProfileId, isEnterprise);
                break;
            }
            case 10120: {
                String number2 = msg.getData().getString("activityType");
                long userId3 = msg.getData().getLong("userId");
                AccountManager.getInstance().nationalActiveGift(userId3, number2);
                break;
            }
            case 10121: {
                String token2 = msg.getData().getString("token");
                String platform = msg.getData().getString("platform");
                AccountManager.getInstance().scanLogin(token2, platform);
                break;
            }
            case 10122: {
                boolean option = msg.getData().getBoolean("grant");
                String token3 = msg.getData().getString("token");
                AccountManager.getInstance().confirmOrCancelLogin(option, token3);
                break;
            }
            case 10123: {
                CodeLoginParams codeLoginParams = (CodeLoginParams) msg.obj;
                LoginManager.getInstance().identifyCodeLogin(mBusinessThread, codeLoginParams);
                break;
            }
            case 10125: {
                String enterpriseId5 = msg.getData().getString("enterpriseId");
                AccountManager.getInstance().getEnterpriseAiConfig(enterpriseId5);
                break;
            }
            case 10126: {
                String meetingNumber = msg.getData().getString("number");
                long userId4 = msg.getData().getLong("userId");
                String enterpId = msg.getData().getString("enterpriseId");
                MeetingManager.getInstance().epidemicGive(meetingNumber, userId4, enterpId);
                break;
            }
            case 10127: {
                String meetingNumber1 = msg.getData().getString("number");
                MeetingManager.getInstance().getMeetingCount(meetingNumber1);
                break;
            }
            case 10128: {
                String meetingNumber2 = msg.getData().getString("meetingId");
                String conferenceNo2 = msg.getData().getString("callUri");
                String creator = msg.getData().getString("conferenceNo");
                String isCallMcu = msg.getData().getString("mpvc");
                MeetingManager.getInstance().overMeeting(meetingNumber2, conferenceNo2, creator, isCallMcu);
                break;
            }
            case 10129: {
                long userId5 = msg.getData().getLong("userId");
                String enterpriseId6 = msg.getData().getString("enterpriseId");
                String type = msg.getData().getString("configType");
                AccountManager.getInstance().getUiConfig(userId5, enterpriseId6, type);
                break;
            }
            case 10130: {
                String meetingNumber3 = msg.getData().getString("meetingNumber");
                MeetingManager.getInstance().imHasControlPwd(meetingNumber3);
                break;
            }
            case 10131: {
                String meetingNumber4 = msg.getData().getString("meetingNumber");
                String pwd = msg.getData().getString("pwd");
                MeetingManager.getInstance().checkMeeingPwd(meetingNumber4, pwd);
                break;
            }
            case 10132: {
                String meetingId = msg.getData().getString("meetingId");
                String conferenceNo5 = msg.getData().getString("conferenceNo");
                String mpvc = msg.getData().getString("mpvc");
                MeetingManager.getInstance().getChatPermission(meetingId, conferenceNo5, mpvc);
                break;
            }
            case 10133: {
                String meetingId2 = msg.getData().getString("meetingId");
                long userId6 = msg.getData().getLong("userId");
                MeetingManager.getInstance().meetingControlIMSwitch(meetingId2, userId6);
                break;
            }
            case 10105:

                break;
            case 10079:
                AccountManager.getInstance().changeManager(msg.getData().getLong("nemoId"),
                        msg.getData().getLong("userId"), getDbAccessor().getLoginUser().getId());
                break;
            case 10073: {
                String cmrId = msg.getData().getString("cmrId");
                String cmrNumber = msg.getData().getString("cmrNumber");
                MeetingManager.getInstance().getCmrShareUrl(cmrId, cmrNumber);
                break;
            }
            case 10074: {
                String number8 = msg.getData().getString("number");
                MeetingManager.getInstance().getCallUrlInfo(number8, "tag");
                break;
            }
            case 10075: {
                String number5 = msg.getData().getString("number");
                String pwd2 = msg.getData().getString("pwd");
                boolean isConf = msg.getData().getBoolean("isConference");
                MeetingManager.getInstance().checkConferencePwd(number5, pwd2, isConf, msg.getData().getString("tag"));
                break;
            }
            case 10076: {
                CallRecord call = (CallRecord) msg.getData().getSerializable("callrecord");
                // The record is written to the database before 4078 is sent, so the database
                // already holds it when 4078 goes out. The same CallRecord is passed as obj with
                // arg 0.
                mDBA.createOrUpdateCallRecord(call);
                sendMessage(4078, 0, call);
                break;
            }
            case 10077:
                eventReportManager.reportCmrShare(msg.getData().getString("cmrId"),
                        msg.getData().getString("status"),
                        mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId());
                break;
            case 10082: {
                String meetingId1 = msg.getData().getString("conferenceNo");
                String mcuIp = msg.getData().getString("mpvc");
                MeetingManager.getInstance().bsHandup(msg.getData().getString("cmrNumber"), mDBA.getLoginResponse().getUserProfile().getId(), DeviceType.SOFT.toString(), meetingId1, mcuIp);
                break;
            }
            case 10115: {
                String meetingNumber5 = msg.getData().getString("meetingNumber");
                MeetingManager.getInstance().getMeetingInfoSloution(meetingNumber5);
                break;
            }
            case 10086: {
                String meetingId3 = msg.getData().getString("conferenceNo");
                String mcuIp2 = msg.getData().getString("mpvc");
                MeetingManager.getInstance().bsEndpeech(msg.getData().getString("cmrNumber"), mDBA.getLoginResponse().getUserProfile().getId(), DeviceType.SOFT.toString(), meetingId3, mcuIp2);
                break;
            }
            case 10087:
                // The CMR VOD read flag is set before 4525 is sent and the badge is recounted.
                mDBA.updateCMRVodReadStatus(true);
                sendMessage(4525, null);
                updateBadge();
                break;
            case 10096: {
                String remoteUrl = msg.getData().getString("remoteUrl");
                MeetingManager.getInstance().getIncomingCallUrlInfo(remoteUrl, mDBA, msg.getData().getString("tag"));
                break;
            }
            case 10088: {
                long favoriteId2 = msg.getData().getLong("favoriteId");
                long vodFileId3 = msg.getData().getLong("fileId");
                long operatorIn = msg.getData().getLong("operatorId");
                String disPlayName = msg.getData().getString("displayName");
                MeetingManager.getInstance().renameFavoriteFile(favoriteId2, disPlayName, vodFileId3, operatorIn);
                break;
            }
            case 10083: {
                String cmr = msg.getData().getString("cmrId");
                long favoriteId4 = msg.getData().getLong("favoriteId");
                long recordId3 = msg.getData().getLong("fileId");
                MeetingManager.getInstance().deleteCMRVodFile(cmr, favoriteId4, recordId3);
                break;
            }
            case 10089: {
                String liveId = msg.getData().getString("liveId");
                MeetingManager.getInstance().queryLiveAudienceCount(liveId);
                break;
            }
            case 10090: {
                String meetingId4 = msg.getData().getString("conferenceNo");
                String mcuIp3 = msg.getData().getString("mpvc");
                MeetingManager.getInstance().bsHanddown(msg.getData().getString("cmrNumber"), mDBA.getLoginResponse().getUserProfile().getId(), DeviceType.SOFT.toString(), meetingId4, mcuIp3);
                break;
            }
            case 10084: {
                String confNumber = msg.getData().getString("confNumber");
                MeetingManager.getInstance().getCheckRecordingPermission(confNumber);
                break;
            }
            case 10085: {
                String recordingUrl = msg.getData().getString("recordingUrl");
                MeetingManager.getInstance().getCheckRecordingStorage(recordingUrl);
                break;
            }
            case 10109: {
                String nc20DeviceId = msg.getData().getString("nc20DeviceId");
                String enterpriseId3 = msg.getData().getString("enterpriseId");
                AccountManager.getInstance().bindNc20DeviceToEnterprise(mBusinessThread, nc20DeviceId, enterpriseId3);
                break;
            }
            case 10108: {
                String nc20NemoId = msg.getData().getString("nc20NemoId");
                AccountManager.getInstance().getNc20DeviceInfo(mBusinessThread, nc20NemoId);
                break;
            }
            case 10137:
                AccountManager.getInstance().accountDeleteUserCheck();
                break;
            case 10138:
                AccountManager.getInstance().accountDeletePermissionCheck();
                break;
            case 10139: {
                long developerId = msg.getData().getLong("userProfileId");
                String password = msg.getData().getString("unencryptedPassword");
                AccountManager.getInstance().accountDeletePasswordCheck(developerId, password);
                break;
            }
            case 10140: {
                String smsCode = msg.getData().getString("verificationCode");
                long  userProfileId1 = msg.getData().getLong("userProfileId");
                String phone = msg.getData().getString("phone");
                AccountManager.getInstance().accountDelete(smsCode,userProfileId1,phone);
                break;
            }
            case 6001:
                if(readProvFromPref()){
                    // The provision is sent only when readProvFromPref reports true; otherwise
                    // this code does nothing.
                    sendProvision();
                }
                break;
            case 1007:
                handleMustUpdate(msg);
                break;
            case 1009:
                // The proxy is cleared by passing null for both arguments.
                RestManager.getInstance().setProxy((Proxy) null, (String) null);
                break;
            case 3013:
                reportEvent(msg);
                break;
            case 3032:
                onUploadFile(msg);
                break;
            case 3034:
                onAudioDisabled(msg);
                break;
            case 3059: {
                L.i("RAA", "receive call record message in business module");
                Bundle data = msg.getData();
                String remoteUri = data.getString("remoteUri");
                boolean isDialOut = data.getBoolean("isDialOut");
                boolean isAccepted = data.getBoolean("isAccepted");
                // 0: dialed out, 1: accepted incoming, 2: not accepted
                if (isDialOut) {
                    ContactManager.getInstance().saveCallRecord(remoteUri, 0);
                } else if (isAccepted) {
                    ContactManager.getInstance().saveCallRecord(remoteUri, 1);
                } else {
                    ContactManager.getInstance().saveCallRecord(remoteUri, 2);
                }
                // Only the bare code 5017 goes to the activity side. The remote URI and the call
                // type are not passed on with it.
                Message activityMessage = Message.obtain();
                activityMessage.what = 5017;
                sendMessage2Activity(activityMessage);
                break;
            }
            case 4021:
                handleCDRResult(msg);
                break;
            case 4040:
                // Sync results for recordings, contact, invite and nemo requests, albums and CMR
                // VOD are each followed by updateBadge(). The badge is recounted after the handler
                // has run.
                handleSyncRecordingListResponse(msg);
                updateBadge();
                break;
            case 4041:
                handleSyncNemoKeyEventsResponse(msg);
                break;
            case 4044:
                handleSetFavorityResponse(msg);
                break;
            case 4045:
                handleDeleteRecordFileResponse(msg);
                break;
            case 4048:
                handleRenameFavoriteResponse(msg);
                break;
            case 4050:
                handleGenVodPublicUrl(msg);
                break;
            case 4051:
                handleRemoveVodPublicUrl(msg);
                break;
            case 4052:
                handleRemoveMetadataResp(msg);
                break;
            case 4053:
                handleUpdateFavoName(msg);
                break;
            case 4057:
                handleSyncHomelessVodResponse(msg);
                break;
            case 4059:
                handleDeleteHomelessVodFileResponse(msg);
                break;
            case 4063:
                handleSyncContactResponse(msg);
                break;
            case 4064:
                handleQueryUserResponse(msg);
                break;
            case 4067:
                handleUpdateDisplayName(msg);
                break;
            case 4068:
                handleUploadProfilePicture(msg);
                break;
            case 4069:
                handleSyncContactRequestedResponse(msg);
                updateBadge();
                break;
            case 4070:
                handleRemoveFriendResponse(msg);
                break;
            case 4072:
                handleSyncInviteRequestedResponse(msg);
                updateBadge();
                break;
            case 4074:
                handleSyncUserConfigResponse(msg);
                break;
            case 4075:
                handleSyncNemoRequestedResponse(msg);
                updateBadge();
                break;
            case 4076:
                handleUploadNemoAvatar(msg);
                break;
            case 4079:
                // Codes handled with sendMessage2Activity are passed to the activity side as
                // received, with no local processing.
                sendMessage2Activity(msg);
                break;
            case 4080:
                handleLoginResponse(msg);
                break;
            case 4087:
                handleSrvConfResponse(msg);
                break;
            case 4089:
                handleAnonymousLoginResponse(msg);
                break;
            case 4090:
                sendMessage2Activity(msg);
                break;
            case 4091:
                onSocksProxyValidateCompleted(msg);
                break;
            case 4092:
                anonymousStartPush();
                break;
            case 4095:
                handleWechatLoginResponse(msg);
                break;
            case 4100:
                handleSyncDeviceListResponse(msg);
                break;
            case 4102:
                handleUnBindDeviceResp(msg);
                break;
            case 4105:
                handleNemoNameChangedResq(msg);
                break;
            case 4106:
                handleUpdateUserDeviceConfig(msg);
                break;
            case 4108:
                handleExitCircleResp(msg);
                break;
            case 4109:
                handleAddNemoByNumberResp(msg);
                break;
            case 4110:
                handleAgreeAddNemoReqResp(msg);
                break;
            case 4111:
                handleAddOrBindNemoByCodeResp(msg);
                break;
            case 4112:
                handleQueryNemoNumberResp(msg);
                break;
            case 4120:
                handleNemoCircleLoaded(msg);
                break;
            case 4122:
                handleAddCircleMember(msg);
                break;
            case 4124:
                handleOptCircleMemberAuth(msg);
                break;
            case 4200:
                handleSyncAlbumResponse(msg);
                updateBadge();
                break;
            case 4202:
                handleDeleteAlbumFromNemoResponse(msg);
                break;
            case 4203:
                handleAlbumUploading(msg);
                break;
            case 4211:
                handleSyncPromotionResponse(msg);
                break;
            case 4220:
                handleOperationActivityResponse(msg);
                break;
            case 4222:
                handleGetAdvertUrl(msg);
                break;
            case 4520:
                handleSyncCmrListResponse(msg);
                break;
            case 4523:
                handleQueryUserCmr(msg);
                break;
            case 4600:
                hanleGetCallUrlInfoResp(msg);
                break;
            case 4601:
                hanleCheckNumberPwd(msg);
                break;
            case 4602:
                handleSyncCMRVodResponse(msg);
                updateBadge();
                break;
            case 4603:
                handleDeleteCMRVodResponse(msg);
                break;
            case 4611:
                handleCmrShareUrl(msg);
                break;
            case 4612:
                // 4612 uses the same handler as 4600.
                hanleGetCallUrlInfoResp(msg);
                break;
            case 4700:
                handleSyncEnterpriseContact(msg);
                break;
            case 4900:
                handleCommonResponse(msg);
                break;
            case 4904:
                handleTmpKey(msg);
                break;
            case 4906:
                sendMessage2Activity(msg);
                break;
            case 5002:
                sendMessage2Activity(msg);
                break;
            case 5003:
                sendMessage2Activity(msg);
                break;
            case 5004:
                sendMessage2Activity(msg);
                break;
            case 5010:
                handleQueryScheduledMeetings(msg);
                break;
            case 5015:
                sendMessage2Activity(msg);
                break;
            case 5016:
                handleCustomizationData(msg);
                break;
            case 5026:
                // The 5026 result is re-sent under the same code with status 200 and the original
                // obj.
                sendMessage(5026, 200, msg.obj);
                break;
            case 5027:
                handlegetCopyLinkContent(msg);
                break;
            case 5028:
                sendMessage2Activity(msg);
                break;
            case 5035:
                handleCreateEnterpriseResponse(msg);
                break;
            case 5040:
                handleGetNC20DeviceInfo(msg);
                break;
            case 5043:
                handleBindNC20DeviceEnterprise(msg);
                break;
            case 5055:
                handleGetEnterpriseMeetingInfo(msg);
                break;
            case 5058:
                handleScheduledMeetings(msg);
                break;
            case 5063:
                handleMeetingCharge(msg);
                break;
            case 5070:
                handleSuperAdmin(msg);
                break;
            case 5075:
                handlePriceTickets(msg);
                break;
            case 5087:
                handlePresentAdmin(msg);
                break;
            case 5092:
                handleNationalActive(msg);
                break;
            case 5095:
                handleScanLogin(msg);
                break;
            case 5098:
                handleConfirmOrCancelLogin(msg);
                break;
            case 5104:
                handleSmsCodeLoginResponse(msg);
                break;
            case 5106:
                handleRegistLoginResponse(msg);
                break;
            case 5107:
                try {
                    // obj must be a non-empty String holding a whole number. Any value above zero
                    // enables face recognition, so "1" and "5" enable it, while "0" and "-3"
                    // disable it. A value such as "on" or "1.0" makes Integer.valueOf throw
                    // NumberFormatException. The catch swallows it, so neither the preference nor
                    // enableFaceRecognize is touched. The preference is written before
                    // enableFaceRecognize is called.
                    if (msg.obj != null && msg.obj instanceof String
                            && StringUtils.isNotEmpty((String) msg.obj)) {
                        L.i(TAG, "(String) message.obj: " + (String) msg.obj);
                        UserConfigPreferences.getInstance()
                                .setFaceRecognizeEnabled(Integer.valueOf((String) msg.obj).intValue() > 0);
                        enableFaceRecognize(Integer.valueOf((String) msg.obj).intValue() > 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5155:
                handleEpidemcGiveResponse(msg);
                break;
            case 5158:
                handleMeetingCountResponse(msg);
                break;
            case 5163:
                handleOverMeeting(msg);
                break;
            case 5169:
                handlerQueryConfig(msg);
                break;
            case 5172:
                handleMeetingHasPwd(msg);
                break;
            case 5175:
                handleCheckMeeingPwd(msg);
                break;
            case 5178:
                handleGetMeetingChatPermission(msg);
                break;
            case 5181:
                handleMeetingControlIm(msg);
                break;
            case 5183:
                handleAggreagationClient(msg);
                break;
            case 5200:
                sendMessage2Activity(msg);
                break;
            case 5201:
                sendMessage2Activity(msg);
                break;
            case 5202:
                sendMessage2Activity(msg);
                break;
            case 5203:
                sendMessage2Activity(msg);
                break;
            case 5204:
                handleInviteIpc(msg);
                break;
            case 10036:
                ContactManager.getInstance().syncContacts(mBusinessThread);
                break;
            case 10040: {
                // msg.obj must be a non-null Long. longValue() on a null throws
                // NullPointerException.
                Long deviceIdObj = (Long) msg.obj;
                AccountManager.getInstance().syncDeviceInfo(deviceIdObj.longValue());
                break;
            }
            case 10060:
                if (userDevice != null && userProfile != null) {
                    eventReportManager.reportPromotion(msg.getData().getString("type"),
                            userDevice.getId(), userProfile.getId(),
                            msg.getData().getString("msgId"));
                }
                break;
            case 10064:
                msg.getData().getString("UrlId");
                break;
            case 10065:
                sendMessage(4401, 200, null);
                break;
            case 10067: {
                long avatarNemoId = msg.getData().getLong("nemoId");
                AccountManager.getInstance().uploadNemoAvatar(avatarNemoId, (byte[]) msg.obj);
                break;
            }
            case 10095:
                // socket_port reads as 0 when the bundle lacks it. The strings read as null.
                sendSocketFiveInvalite(msg.getData().getString("socket_ip"),
                        msg.getData().getInt("socket_port"),
                        msg.getData().getString("socket_account"),
                        msg.getData().getString("socket_pwd"));
                break;
            case 10098:
                remoteHangUp();
                break;
            case 10099:
                noticeEndMeeting();
                break;
            case 10101:
                ContactManager.getInstance().processContactMessage(mBusinessThread, msg);
                break;
            case 10102:
                hangUpResponse();
                break;
            case 10104:
                sendUserActionAcceptIncommingcall();
                break;
            case 10106:
                noticeNewsMessage(msg);
                break;
            case 10110: {
                OauthLoginParams oauthLoginParams = (OauthLoginParams) msg.obj;
                LoginManager.getInstance().oauthLogin(mBusinessThread, oauthLoginParams);
                break;
            }
            case 10111: {
                WechatLoginParams wechatLoginParams = (WechatLoginParams) msg.obj;
                LoginManager.getInstance().wechatLogin(mBusinessThread, wechatLoginParams);
                break;
            }
            case 10112: {
                WechatBindPhoneParams wechatBindPhoneParams = (WechatBindPhoneParams) msg.obj;
                LoginManager.getInstance().wechatBindPhone(mBusinessThread, wechatBindPhoneParams);
                break;
            }
            case 10113: {
                String scheduleEnterpriseId = msg.getData().getString("enterpriseId");
                boolean isGetSession = msg.getData().getBoolean("isGetSession");
                // pageIndex and pageSize are 0 when missing from the bundle. The time strings and
                // the platform are passed on unchanged, including null.
                int pageIndex = msg.getData().getInt("pageIndex");
                int pageSize = msg.getData().getInt("pageSize");
                String startTime = msg.getData().getString("startTime");
                String endTime = msg.getData().getString("endTime");
                String schedulePlatform = msg.getData().getString("platform");
                MeetingManager.getInstance().queryScheduledMeetings(scheduleEnterpriseId, isGetSession,
                        pageIndex, pageSize, startTime, endTime, schedulePlatform);
                break;
            }
            case 10114: {
                ScheduleMeetingParams scheduleMeetingParams = (ScheduleMeetingParams) msg.obj;
                // The user id is 0 when the bundle lacks it. The token is passed first, ahead of
                // the user id.
                long scheduleUserId = msg.getData().getLong("userId");
                String scheduleToken = msg.getData().getString("token");
                MeetingManager.getInstance().scheduleMeeting(scheduleToken, scheduleUserId, scheduleMeetingParams);
                break;
            }

        }

        // Returning false tells the Android Handler that this callback did not fully consume the
        // message. The owning Handler's own handleMessage therefore also runs for every code,
        // including the ones handled above. Returning true would stop that second pass.
        return false;
    }

}
