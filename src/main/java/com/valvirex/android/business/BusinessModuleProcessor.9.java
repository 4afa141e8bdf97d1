package com.valvirex.android.business;
import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.utils.ClipboardHelper;

import com.valvirex.android.R;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.business.utils.DeskTopNotifyUtil;
import com.valvirex.android.data.IDField;
import com.valvirex.android.data.ent.UpdateUserEnterpriseStatus;
import com.valvirex.android.db.po.RecentScheduled;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.net.bean.RecentScheduleBean;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.NotificationRest;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.VoteStopResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.valvirex.android.rest.model.json.ClearCMRVod;
import com.valvirex.android.rest.model.json.UpdateObserverPermission;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.json.JsonHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns incoming server notifications into local database and preference updates, then reports
 * each change to the rest of the app as a numbered message.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private Context mContext;
    private DatabaseAccessor mDBA;
    private Provision mProvision;
    private String name = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * delayed runnables below run on that thread.
     */
    private Handler delayRealNotifHandler = new Handler();
    private Runnable delayRecordingFile = () -> sendMessage(4040, null);
    /**
     * Device ids whose key events changed since the last flush. Being a set, repeated events from
     * one device produce a single entry.
     */
    private Set<Long> cachedKeyEvent = new HashSet<>();
    
    /**
     * Media, remote SDK and audio settings are only overwritten when non-empty, so an absent field
     * keeps the stored value.
     */
    private void handleUserConfigChanged(NotificationContent notification) {
        Log.d("BMP", "handleUserConfigChanged, mediaConfig : " + notification.getMediaConfig());
        if(ClipboardHelper.isNotEmpty(notification.getMediaConfig())) {
            UserConfigPreferences.getInstance().setMediaConfig(notification.getMediaConfig());
        }
        if(ClipboardHelper.isNotEmpty(notification.getRemoteSDKConfig())) {
            UserConfigPreferences.getInstance().setRemoteSdkConfig(notification.getRemoteSDKConfig());
        }
        if(ClipboardHelper.isNotEmpty(notification.getAudioConfig())) {
            setNconsoleAudioConfig(notification.getAudioConfig());
        }

        // Stored per login user, for example "42_enableFaceDetect" for user 42. Unlike the fields
        // above, it is written even when the value is null or empty.
        String key = mDBA.getLoginUser().getId() + "_enableFaceDetect";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "enableFaceDetect", 0);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(key, notification.getEnableFaceDetect());
        e.commit();
        // Opus is set on the provision before sendProvision, so the provision that goes out
        // carries it.
        mProvision.setEnableOpus(notification.isEnableOpus());
        sendProvision();

        // A null flow control keeps the current setting. Only a case-insensitive "true" enables
        // it, and any other value disables it.
        if(notification.getFlowControl() != null) {
            saveEnableNewFc(notification.getFlowControl().equalsIgnoreCase("true"));
        }

        sendAudioConfig(notification.getAudioConfigs());
    }

    /**
     * Unlike handleUpdateCmr, this always writes. Any parse or database error is only printed, and
     * no 4522 message is sent.
     */
    private void handleAddCmr(String json) {
        try {
            CloudMeetingRoom cloudMeetingRoom = JsonHelper.fromJson(json, CloudMeetingRoom.class);
            mDBA.createOrUpdateCmr(cloudMeetingRoom);
            sendMessage(4522, 200, cloudMeetingRoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleUpdateCmr(String json) {
        try {
            CloudMeetingRoom cloudMeetingRoom = JsonHelper.fromJson(json, CloudMeetingRoom.class);
            // An update for a room not stored locally is ignored.
            if (mDBA.existCmr(cloudMeetingRoom.getId())) {
                mDBA.createOrUpdateCmr(cloudMeetingRoom);
                sendMessage(4521, 200, cloudMeetingRoom);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleUpdateObserverPermission(String json) {
        try {
            UpdateObserverPermission observerPermission = JsonHelper.fromJson(json, UpdateObserverPermission.class);
            // Only devices with a stored config get the permission change and the 4610 message.
            if (mDBA.getDeviceConfig(observerPermission.getNemoId()) != null) {
                mDBA.updateObserverPermission(observerPermission.getNemoId(), observerPermission.isHasObserverPermission());
                Bundle nemoData = new Bundle();
                nemoData.putLong("nemoId", observerPermission.getNemoId());
                nemoData.putBoolean("hasObserverPermission", observerPermission.isHasObserverPermission());

                sendMessage(4610
                        , 200, 0, null, nemoData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sent set is replaced, not cleared, so the set handed to message 4043 is never changed by
     * later adds here.
     */
    private Runnable delayKeyEven = () -> {
        sendMessage(4043, cachedKeyEvent);
        cachedKeyEvent = new HashSet<>();
    };
    /**
     * The event is read before its row is removed, because its device id is still needed for the
     * batched flush.
     */
    private void handleRemoveKeyEvent(long keyEventId) {
        KeyNemoEvent keyEvent = mDBA.getKeyNemoEvent(keyEventId);
        cachedKeyEvent.add(keyEvent.getDevice());
        mDBA.removeKeyNemoEvent(keyEventId);

        // Cancels any pending 4040 recording-file message, then schedules the key event flush in
        // 500 ms.
        delayRealNotifHandler.removeCallbacks(delayRecordingFile);
        delayRealNotifHandler.postDelayed(delayKeyEven, 500);

    }

    /**
     * Parse errors are not caught here and reach the caller.
     */
    private void handleRemoveFavoriteVod(String json) {

        VodFile vodFile = JsonHelper.fromJson(json, VodFile.class);
        // The stored VOD is found by favorite id, but the key event by file id.
        VodFile vod = mDBA.getVodFileByFavoriteId(vodFile.getFavoriteId());
        if (vod == null) {
            L.e("BMP", "Can not find the favorite vod in local db,vod:" + vodFile);
            return;
        }
        mDBA.deleteVodFile(vod.getFavoriteId());

        KeyNemoEvent keyNemoEvent = mDBA.getKeyNemoEvent(vodFile.getFileId());
        if (keyNemoEvent != null) {
            keyNemoEvent.setFavority(false);
            mDBA.updateKeyNemoEvent(keyNemoEvent);
        }

        sendMessage(4056, vod);
    }

    private void handleClearCMRVod(String json) {

        ClearCMRVod cmrVod = JsonHelper.fromJson(json, ClearCMRVod.class);
        mDBA.clearCMRVodsByCMRId(cmrVod.getMeetingRoomid());
        sendMessage(4606, 200, cmrVod.getMeetingRoomid());
    }

    private void handleScheduledMeetingCreated(String json) {
        // The same JSON is parsed twice: once for the id used in the notification, once for the
        // recent-list entry.
        ScheduledMeeting scheduledMeeting = JsonHelper.fromJson(json, ScheduledMeeting.class);
        RecentScheduleBean.DataBean mRecentScheduledData = JsonHelper.fromJson(json, RecentScheduleBean.DataBean.class);
        L.i("BMP", "handleScheduledMeetingCreated, id " + scheduledMeeting.getId());
        // The activity is notified before the recent list is updated.
        sendScheduleNotification(scheduledMeeting.getId());
        addScheduleMeeting(mRecentScheduledData);
    }

    private void handleScheduledMeetingUpdated(String json) {
        ScheduledMeeting scheduledMeeting = JsonHelper.fromJson(json, ScheduledMeeting.class);
        // The read status is reset on the parsed object. Here only its id is used afterwards.
        scheduledMeeting.setReadStatus(0);
        RecentScheduleBean.DataBean mRecentScheduledData = JsonHelper.fromJson(json, RecentScheduleBean.DataBean.class);
        L.i("BMP", "handleScheduledMeetingUpdated, id: " + scheduledMeeting.getId());
        sendScheduleNotification(scheduledMeeting.getId());
        updateScheduleMeeting(mRecentScheduledData);

    }


    private void handleScheduledMeetingDeleted(String json) {
        IDField id = JsonHelper.fromJson(json, IDField.class);
        L.i("BMP", "handleScheduledMeetingDeleted, id: " + id.getId());
        sendScheduleNotification(id.getId());
        deleteScheduleMeeting(id);
    }

    /**
     * 添加近期日历
     */
    private void addScheduleMeeting(RecentScheduleBean.DataBean mRecentScheduledData) {
        // Only type 1 meetings are kept in the recent list.
        if (mRecentScheduledData == null || mRecentScheduledData.getType() != 1) {
            return;
        }
        // startEndTime holds the start time and startTime the end time. Only the start time is
        // compared with today.
        long current = System.currentTimeMillis();
        long startEndTime = mRecentScheduledData.getStartTime();
        long startTime = mRecentScheduledData.getEndTime();
        // Only a meeting that starts on the current day is stored, and only then is 5101 sent.
        if (DateUtils.isSampleDay(current, startEndTime)) {
            RecentScheduled recentScheduled = new RecentScheduled();
            recentScheduled.setId(mRecentScheduledData.getId());
            recentScheduled.setStartTime(mRecentScheduledData.getStartTime());
            recentScheduled.setEndTime(mRecentScheduledData.getEndTime());
            recentScheduled.setConferenceNumber(mRecentScheduledData.getConferenceNumber());
            recentScheduled.setTitle(mRecentScheduledData.getTitle());
            recentScheduled.setCreateTime(mRecentScheduledData.getCreateTime());
            mDBA.saveOrUpdateRecentScheduleMeetingData(recentScheduled);
            Message message = Message.obtain();
            message.what = 5101;
            sendMessage2Activity(message);
        }
    }

    /**
     * 修改日历信息，
     */
    private void updateScheduleMeeting(RecentScheduleBean.DataBean mRecentScheduledData) {
        // The stored list is read before the type check. Meetings of other types return without
        // changes.
        List<RecentScheduled> recentScheduleMeetingData = mDBA.getRecentScheduleMeetingData();
        if (mRecentScheduledData == null || mRecentScheduledData.getType() != 1) {
            return;
        }

        // With an empty recent list, an update is inserted without the same-day check that
        // addScheduleMeeting applies.
        if ((recentScheduleMeetingData == null || recentScheduleMeetingData.size() <= 0)) {
            if (mRecentScheduledData.getType() == 1) {
                RecentScheduled recentScheduled = new RecentScheduled();
                recentScheduled.setId(mRecentScheduledData.getId());
                recentScheduled.setStartTime(mRecentScheduledData.getStartTime());
                recentScheduled.setEndTime(mRecentScheduledData.getEndTime());
                recentScheduled.setConferenceNumber(mRecentScheduledData.getConferenceNumber());
                recentScheduled.setTitle(mRecentScheduledData.getTitle());
                recentScheduled.setCreateTime(mRecentScheduledData.getCreateTime());
                mDBA.saveOrUpdateRecentScheduleMeetingData(recentScheduled);
                Message message = Message.obtain();
                message.what = 5101;
                sendMessage2Activity(message);
            }
        } else {
            // With a non-empty list, only an id already present is rewritten. An updated meeting
            // missing from the list is not added.
            for (RecentScheduled recentScheduledData : recentScheduleMeetingData) {

                if (recentScheduledData == null) {
                    continue;
                }
                if (recentScheduledData.getId().equals(mRecentScheduledData.getId())) {

                    RecentScheduled recentScheduled = new RecentScheduled();
                    recentScheduled.setId(mRecentScheduledData.getId());
                    recentScheduled.setStartTime(mRecentScheduledData.getStartTime());
                    recentScheduled.setEndTime(mRecentScheduledData.getEndTime());
                    recentScheduled.setConferenceNumber(mRecentScheduledData.getConferenceNumber());
                    recentScheduled.setTitle(mRecentScheduledData.getTitle());
                    recentScheduled.setCreateTime(mRecentScheduledData.getCreateTime());
                    mDBA.saveOrUpdateRecentScheduleMeetingData(recentScheduled);
                    Message message = Message.obtain();
                    message.what = 5101;
                    sendMessage2Activity(message);
                }

            }

        }
    }

    /**
     * 删除日历
     *
     * @param mRecentScheduledData
     */
    private void deleteScheduleMeeting(IDField mRecentScheduledData) {
        // Deletion depends on the type carried in the IDField. Only type 1 removes rows, and each
        // matching row sends its own 5101.
        List<RecentScheduled> recentScheduleMeetingData = mDBA.getRecentScheduleMeetingData();
        if (mRecentScheduledData == null || mRecentScheduledData.getType() != 1) {
            return;
        }

        if ((recentScheduleMeetingData != null && recentScheduleMeetingData.size() > 0)) {
            for (RecentScheduled recentScheduledData : recentScheduleMeetingData) {

                if (recentScheduledData == null) {
                    continue;
                }
                if (recentScheduledData.getId().equals(mRecentScheduledData.getId())) {
                    mDBA.deleteRecentSchedule(recentScheduledData);
                    Message message = Message.obtain();
                    message.what = 5101;
                    sendMessage2Activity(message);
                }

            }
        }
    }

    /**
     * Enterprise state changes only when the body carries a non-empty enterprise id. All keys are
     * tied to the login user id.
     */
    private void handleAddContactMemberToEnterPrise(String body) {
        UpdateUserEnterpriseStatus updateUserEnterpriseStatus = JsonHelper.fromJson(body, UpdateUserEnterpriseStatus.class);
        if (!TextUtils.isEmpty(updateUserEnterpriseStatus.getEnterpriseId())) {
            EnterprisePreferences.getInstance().setEnterpriseId(mDBA.getLoginUser().getId(), updateUserEnterpriseStatus.getEnterpriseId());
            EnterprisePreferences.getInstance().setUserInEnterprise(mDBA.getLoginUser().getId(), true);
            ContactStatePreferences.getInstance().setEnterpriseId(mDBA.getLoginUser().getId(), updateUserEnterpriseStatus.getEnterpriseId());
            mDBA.updateLoginResponseUserinEnterpriseById(true);
            sendMessage(5020, null);
            // Contacts are reloaded only after the enterprise preferences and login response have
            // been updated.
            initContactZip(true);
        }
    }

    /**
     * A null notification is ignored. The same guard applies to the other vote handlers.
     */
    private void handleVoteStart(NotificationRest data) {
        if (data == null) {
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteStart" + data.getContent());
        VoteStartResponse voteStartResponse = JsonHelper.fromJson(data.getContent(), VoteStartResponse.class);
        sendMessage(5023, voteStartResponse);
    }

    private void remoteHangUp(){
        L.i("BMP", "remoteHangUp");
        Message message = Message.obtain();
        message.what = 5030;
        sendMessage2Activity(message);
    }
    
    private void hangUpResponse() {
        L.i("BMP", "remoteHangUp");
        Message message = Message.obtain();
        message.what = 5032;
        sendMessage2Activity(message);
    }

    private void handleVoteStop(NotificationRest data) {
        if (data == null) {
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteStop" + data.getContent());
        VoteStopResponse voteStopResponse = JsonHelper.fromJson(data.getContent(), VoteStopResponse.class);
        sendMessage(5024, voteStopResponse);
    }

    private void handleResultShowClose(NotificationRest data) {

        if (data == null) {
            return;
        }
        L.i("BMP", "onRealNotification: handleResultShowClose" + data.getContent());
        sendMessage(5185, null);
    }

    private void handleVoteAnswerPublish(NotificationRest data) {
        if (data == null) {
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteAnswerPublish" + data.getContent());
        PublicAnswerResponse publicAnswerResponse = JsonHelper.fromJson(data.getContent(), PublicAnswerResponse.class);
        sendMessage(5033, publicAnswerResponse);
    }

    private void handleVoteScanUser(NotificationRest data) {
        if (data == null) {
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteScanUser" + data.getContent());
        sendMessage(5025, null);
    }

    public void handleUpdateContactEnterPrise() {
        sendMessage(4701, null);
    }
    /**
     * Resets the per-user contact keys "<id>_isInsertData", "<id>enterpriseId" (no underscore) and
     * "<id>_version". The version becomes 0.
     */
    public void handleClearContactEnterPrise() {

        mDBA.updateLoginResponseUserinEnterpriseById(true);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
        mDBA.cleanContactTable();
        // name is a field, so this also overwrites the value left by the other clear handlers.
        name = mDBA.getLoginUser().getId() + "_isInsertData";
        SharedPreferences share = mContext.getSharedPreferences("contactstate",
                0);
        SharedPreferences.Editor e = share.edit();
        e.putBoolean(this.name, false);
        e.putString(mDBA.getLoginUser().getId() + "enterpriseId", "");
        e.putInt(mDBA.getLoginUser().getId() + "_version", 0);
        e.commit();
        sendMessage(5019, null);

    }
    /**
     * The table is cleared and the 5019 and 5020 messages are sent before contacts are reloaded.
     */
    public void handleClearAndAddContactEnterPrise() {
        clearContactEnterPrise();
        initContactZip(true);
    }
    /**
     * Unlike handleClearContactEnterPrise, this keeps the stored enterprise id and version and
     * only clears the insert flag.
     */
    public void clearContactEnterPrise() {

        mDBA.updateLoginResponseUserinEnterpriseById(true);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
        mDBA.cleanContactTable();
        name = mDBA.getLoginUser().getId() + "_isInsertData";
        SharedPreferences share = mContext.getSharedPreferences("contactstate",
                0);
        SharedPreferences.Editor e = share.edit();
        e.putBoolean(this.name, false);
        e.commit();
        sendMessage(5019, null);
        mDBA.updateLoginResponseUserinEnterpriseById(true);
        sendMessage(5020, null);

    }
    private void handleDeleteContactMemberToEnterPrise(String body) {
        UpdateUserEnterpriseStatus updateUserEnterpriseStatus = JsonHelper.fromJson(body, UpdateUserEnterpriseStatus.class);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise start: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise()
                + "：updateUserEnterpriseStatus：" + updateUserEnterpriseStatus.toString()
                + "：getEnterpriseId：" + updateUserEnterpriseStatus.getEnterpriseId());
        // With an empty enterprise id, nothing is cleared and no message is sent.
        if (!TextUtils.isEmpty(updateUserEnterpriseStatus.getEnterpriseId())) {
            L.i("BMP", "handleDeleteContactMemberToEnterPrise before: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
            mDBA.updateLoginResponseUserinEnterpriseById(false);
            L.i("BMP", "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
            mDBA.cleanContactTable();
            name = mDBA.getLoginUser().getId() + "_isInsertData";
            SharedPreferences share = mContext.getSharedPreferences("contactstate",
                    0);
            SharedPreferences.Editor e = share.edit();
            e.putBoolean(this.name, false);
            e.commit();
            sendMessage(5019, null);
        }
    }

    private void sendScheduleNotification(String msg){
        Message message = Message.obtain();
        message.what = 5012;
        message.obj = msg;
        sendMessage2Activity(message);
    }

    /**
     * A VOD unknown locally is only logged. 4605 is sent with arg1 200 and arg2 0.
     */
    private void handleCMRVodRemoved(String json) {
        VodFile vodFile = JsonHelper.fromJson(json, VodFile.class);
        VodFile vod = mDBA.getVodFileByFavoriteId(vodFile.getFavoriteId());
        if (vod == null) {
            L.e("BMP", "Can not find the favorite vod in local db,vod:" + vodFile);
            return;
        }
        mDBA.deleteVodFile(vod.getFavoriteId());
        sendMessage(4605, 200, 0, vod);
    }

    /**
     * The device is added before the save, so it is still reported in the next flush even if the
     * save throws.
     */
    private void handleKeyEvent(long myId, String data) {
        KeyNemoEvent keyNemoEvent = JsonHelper.fromJson(data, KeyNemoEvent.class);
        keyNemoEvent.setFavority(isKeyEventFavorite(myId, keyNemoEvent));
        try {

            cachedKeyEvent.add(keyNemoEvent.getDevice());
            mDBA.saveTopKeyEvent(keyNemoEvent);
        } catch (Exception e) {
            L.e("BMP", "sql error", e);
        }
        // Only type 1 events restart the 1000 ms timer. A burst of them yields one 4043 message
        // sent 1000 ms after the last one. Other types wait in the set for the next flush.
        if(keyNemoEvent.getType() == 1) {
            delayRealNotifHandler.removeCallbacks(delayKeyEven);
            delayRealNotifHandler.postDelayed(delayKeyEven, 1000L);
        }
    }

    /**
     * Favorite only when the current user wrote the event and its type is 0 or 2. For example,
     * author equal to myId with type 1 gives false.
     */
    private boolean isKeyEventFavorite(long myId, KeyNemoEvent keyNemoEvent) {
        return myId == keyNemoEvent.getAuthor() &&
                (keyNemoEvent.getType() == 0 || keyNemoEvent.getType() == 2);
    }

    /**
     * Updates from users who are not stored contacts are ignored.
     */
    private void handleUserInfoUpdated(NotificationContent notification) {
        long userId = notification.getUserId();
        UserProfile user = mDBA.getContactById(userId);
        if(user != null) {
            user.setDisplayName(notification.getDisplayName());
            user.setProfilePicture(notification.getProfilepicture());
            mDBA.updateUserProfile(user);
            setRTCSDKConfig();
            // The new display name is also sent out in the provision.
            mProvision.setDisplayName(notification.getDisplayName());
            sendProvision();
            sendMessage(4062, user);
        }
    }

    private void handleEnterpriseContactReset() {
        mDBA.deleteAllEnterprises();
        sendMessage(4701, null);
    }

    /**
     * Avatar changes for devices not stored locally are ignored.
     */
    private void handleNemoAvatarChanged(NotificationContent notification) {
        long nemoId = notification.getNemoid();
        String avatar = notification.getAvatar();
        UserDevice userNemo = mDBA.getDeviceById(nemoId);
        if(userNemo!=null){
            userNemo.setAvatar(avatar);
            mDBA.updateDevice(userNemo);
            Message message = Message.obtain();
            message.what = 4077;
            message.arg1 = 200;
            // getData creates the bundle when the message has none, so nemoId and avatar always
            // reach the activity.
            message.getData().putLong("nemoId", nemoId);
            message.getData().putString("avatar", avatar);
            sendMessage2Activity(message);

        }
    }

    /**
     * The file is saved first. Any exception, including in the notification, is logged and 4604 is
     * not sent.
     */
    private void handleCMRVodAdded(long myId, String json) {
        try {
            VodFile vodFile = JsonHelper.fromJson(json, VodFile.class);
            mDBA.saveVodFile(vodFile);
            // Actions by the login user itself raise no notification.
            if(vodFile.getOperator() != mDBA.getLoginUser().getId()) {
                String text ;
                UserProfile fromUser = mDBA.getContactById(vodFile.getOperator());
                // Type 2 names the recording device, with an empty name when none is set. Other
                // types name the operator, or the "someone" string when the contact is unknown or
                // has no display name.
                if(vodFile.getType() == 2L) {
                    text = mContext.getString(R.string.notice_someone_record_new_vod, ClipboardHelper.valueOrDefault((Object) vodFile.getDeviceName(), ""));
                } else {
                    String displayName = "";
                    if (fromUser != null) {
                        displayName = fromUser.getDisplayName();
                    }
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = mContext.getResources().getString(R.string.someone);
                    }
                    text = displayName + mContext.getResources()
                            .getString(R.string.notice_receive_new_vod);
                }
                sendNotificationBarMessage(new ToNotificationBar("ADD_FAVORITE_VOD", text));
                // The text is passed along with the current desktop badge count.
                DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext, text, mDBA.getDeskTopBadgeCount());
            }
            sendMessage(4604, 200, Long.valueOf(vodFile.getDevice()));
        }catch (Exception e) {
            L.e("BMP", "handle add favorite vod error, userId=" + myId + ",error msg is" + e.getMessage());
        }
    }

    /**
     * Same flow as handleCMRVodAdded, but it ends with message 4055.
     */
    private void handleAddFavoriteVod(long myId, String json) {
        try {
            VodFile vodFile = JsonHelper.fromJson(json, VodFile.class);
            mDBA.saveVodFile(vodFile);
            if(vodFile.getOperator() != mDBA.getLoginUser().getId()) {
                String text ;
                UserProfile fromUser = mDBA.getContactById(vodFile.getOperator());
                if(vodFile.getType() == 2L) {
                    text = mContext.getString(R.string.notice_someone_record_new_vod, ClipboardHelper.valueOrDefault((Object) vodFile.getDeviceName(), ""));
                } else {
                    String displayName = "";
                    if (fromUser != null) {
                        displayName = fromUser.getDisplayName();
                    }
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = mContext.getResources().getString(R.string.someone);
                    }
                    text = displayName + mContext.getResources()
                            .getString(R.string.notice_receive_new_vod);
                }

                sendNotificationBarMessage(new ToNotificationBar("ADD_FAVORITE_VOD", text));
                DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext, text, mDBA.getDeskTopBadgeCount());
            }
            sendMessage(4055, 200, Long.valueOf(vodFile.getDevice()));
        }catch (Exception e) {
            L.e("BMP", "handle add favorite vod error, userId=" + myId + ",error msg is" + e.getMessage());
        }
    }

}
