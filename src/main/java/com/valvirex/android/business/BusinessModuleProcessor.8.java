package com.valvirex.android.business;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.utils.ClipboardHelper;
import android.utils.ThreadedHandler;
import android.utils.UploadLogUtil;

import com.valvirex.android.R;
import com.valvirex.android.business.po.NotificationResult;
import com.valvirex.android.business.utils.DeskTopNotifyUtil;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.manager.NoticeNewsManager;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NewsModel;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.NotificationRest;
import com.valvirex.android.rest.model.ReqNemo;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.NotificationDataBuilder;
import com.valvirex.json.JsonHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * This processes server notifications on the business thread and forwards the results as numbered
 * messages.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private ThreadedHandler mBusinessThread;
    /**
     * A Handler built with no Looper is bound to the Looper of the thread that constructs this
     * object. That thread must have a Looper, and the delayed runnables run on it.
     */
    private Handler delayRealNotifHandler = new Handler();
    private Runnable delayRecordingFile = new Runnable() {
        @Override
        public void run() {
            sendMessage(4040, null);
        }
    };
    // sends the collected key events and starts a new collection
    private Runnable delayKeyEven = new Runnable() {
        @Override
        public void run() {
            sendMessage(4043, cachedKeyEvent);
            // A new set is assigned instead of clearing the old one, so the set just sent is not
            // emptied by this runnable.
            cachedKeyEvent = new HashSet<>();
        }
    };

    private Context mContext;

    private DatabaseAccessor mDBA;


    private void handleSaveMessageNews(NewsModel newsModel) {
        MessageData data = new MessageData();
        // Messages of type 12 are stored as already read, and all other types as unread.
        if (newsModel.getMsgType() == 12) {
            data.setRead(true);
        } else {
            data.setRead(false);
        }
        data.setMsgId(newsModel.getMsgId());
        data.setMsgType(newsModel.getMsgType());
        data.setImgUrl(newsModel.getImgUrl());
        data.setMsgTitle(newsModel.getMsgTitle());
        data.setMsgDesc(newsModel.getMsgDesc());
        data.setWebUrl(newsModel.getWebUrl());
        data.setPayload(newsModel.getPayload());
        data.setExtra(newsModel.getExtra());
        data.setTimestamp(newsModel.getTimestamp());
        data.setReadStatus(newsModel.getReadStatus());
        data.setSpecial(newsModel.isSpecial());

        // A message is stored only if it is not already saved and its id is not "-1". The 5039
        // refresh below is sent either way.
        if (!NoticeNewsManager.getInstance().hasMessage(data, mDBA) && !data.getMsgId().equals("-1")) {
            NoticeNewsManager.getInstance().saveMessage(data, mDBA);

        }
        sendMessage2Activity(obtainMessage(5039, null));
    }

    public void updataContactData() {

        SharedPreferences state = mContext.getSharedPreferences("contactstate", 0);
        // Every key is prefixed with the logged-in user id, so each account keeps its own state.
        // Nothing more is read unless the insert flag is true.
        boolean isInsert = state.getBoolean(mDBA.getLoginUser().getId() + "_isInsertData", false);
        Log.d("BMP", "updataContactData :" + isInsert);
        if (!isInsert) {
            return;
        }
        int version = state.getInt(mDBA.getLoginUser().getId() + "_version", 0);
        int ruleVersion = state.getInt(mDBA.getLoginUser().getId() + "rule_version", 0);
        String enterpriseId = state.getString(mDBA.getLoginUser().getId() + "enterpriseId", "");


    }

    private boolean checkRunning() {
        String packageName = mContext.getPackageName();
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // This looks only at the top activity of the first running task. The result is true only
        // when that activity belongs to this package.
        ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
        if (componentInfo.getPackageName().equals(packageName)) {
            // 程序运行在前台
            return true;
        } else {
            return false;
        }
    }

    /**
     * This parses a JSON batch of events, handles each one by its type, stores the newest
     * timestamp, and then runs the refreshes that were collected.
     */
    public void onRealNotification(String msg) {
        L.i("BMP", "Notifications::::" + msg);
        UserProfile loginUser = mDBA.getLoginUser();
        // userID stays -1 when no user is logged in. Handlers that compare against it then never
        // match a real id.
        long userID = -1;
        if (loginUser != null) {
            userID = loginUser.getId();
        }
        if (msg != null) {
            NotificationResult result = JsonHelper.fromJson(msg, NotificationResult.class);
            if (result != null && result.getEvents() != null && result.getEvents().size() > 0) {

                try {
                    // needRefresh is a bit mask of the follow-up work to run once after the loop.
                    // Bit 0 reloads the device list, bit 1 syncs contacts, bit 2 sends 4103, bit 3
                    // posts 4040 after a delay, bit 4 posts 4043 after a delay, bit 5 sends 4120
                    // and bit 6 refreshes the notification bar. For example, one
                    // FRIEND_REQ_FINISHED sets bits 1 and 6, so needRefresh is 0x42 = 66 and
                    // contacts sync once however many such events arrive.
                    int needRefresh = 0;
                    // The timestamp starts from the stored value, so it only moves forward. For
                    // example, stored 1000 with events at 900 and 1200 saves 1200; a batch of only
                    // older events keeps 1000.
                    long timestamp = mDBA.getLastNotificationTimestamp();
                    for (NotificationRest nRest : result.getEvents()) {
                        // save the latest timestamp
                        if (nRest.getTimestamp() > timestamp) {
                            timestamp = nRest.getTimestamp();
                        }

                        //handle important message
                        if ("ADD_CLOUD_CONFERENCE".equals(nRest.getType())) {
                            // These types are handled from their raw content string, before any
                            // parse into NotificationContent.
                            handleAddCmr(nRest.getContent());

                        } else if ("UPDATE_CLOUD_CONFERENCE".equals(nRest.getType())) {
                            handleUpdateCmr(nRest.getContent());
                        } else if ("UPDATE_OBSERVER_PERMISSION".equals(nRest.getType())) {
                            handleUpdateObserverPermission(nRest.getContent());
                        } else if ("ENTERPRISE_CONTACT_CHANGED".equals(nRest.getType())) {
                            //通讯录更新: nothing is done here
                        } else if ("NEMO_CIRCLE_REFRESH".equals(nRest.getType())) {
                            ContactManager.getInstance().getDeviceList(mBusinessThread);
                        } else if ("ENTERPRISE_CONTACT_RESET".equals(nRest.getType())) {
                            handleEnterpriseContactReset();
                        } else if ("ADD_MEETINGROOM_VOD".equals(nRest.getType())) {
                            handleCMRVodAdded(userID, nRest.getContent());
                        } else if ("REMOVE_MEETINGROOM_VOD".equals(nRest.getType())) {
                            handleCMRVodRemoved(nRest.getContent());
                        } else if ("CLEAR_MEETINGROOM_VOD".equals(nRest.getType())) {
                            handleClearCMRVod(nRest.getContent());
                        } else if ("SCHEDULED_EVENT_CREATED".equals(nRest.getType())) {
                            handleScheduledMeetingCreated(nRest.getContent());
                        } else if ("SCHEDULED_EVENT_UPDATED".equals(nRest.getType())) {
                            handleScheduledMeetingUpdated(nRest.getContent());
                        } else if ("SCHEDULED_EVENT_DELETED".equals(nRest.getType())) {
                            handleScheduledMeetingDeleted(nRest.getContent());
                        } else if ("ADDED_TO_ENTERPRISE".equals(nRest.getType())) {
                            L.i("BMP", "onRealNotification: nReset.getContent()" + nRest.getContent());
                            handleAddContactMemberToEnterPrise(nRest.getContent());
                        } else if ("VOTE_SIGNATURE_START".equals(nRest.getType())) {
                            handleVoteStart(nRest);

                        } else if ("VOTE_SIGNATURE_STOP".equals(nRest.getType())) {
                            handleVoteStop(nRest);
                        } else if ("RESULT_SHOW_CLOSE".equals(nRest.getType())) {
                            handleResultShowClose(nRest);
                        } else if ("VOTE_ANSWER_PUBLISH".equals(nRest.getType())) {
                            handleVoteAnswerPublish(nRest);
                        } else if ("VOTE_SIGNATURE_SACN_USER".equals(nRest.getType())) {
                            handleVoteScanUser(nRest);
                        } else if ("DEVICE_UIDISPLAY_CHANGED".equals(nRest.getType())) {
                            handleUpdateCustomizationData(nRest.getContent());
                        } else if ("UPLOAD_LOG".equals(nRest.getType())) {
                            replyDebugLog(UploadLogUtil.UploadType.UploadTypeLog);
                        } else {

                            //handle normal message
                            NotificationContent content;
                            // If the content does not parse, content stays null, and the branches
                            // below that read it throw into the outer catch.
                            try {
                                content = JsonHelper.fromJson(nRest.getContent(), NotificationContent.class);
                            } catch (Exception ex) {
                                content = null;

                            }

                            if ("FRIEND_REQ".equals(nRest.getType())) {

                                // A request with no message id is skipped entirely and sets no
                                // refresh bits, but its timestamp has already counted.
                                if (TextUtils.isEmpty(content.getMsgId())) {
                                    continue;
                                }
                                handleFriendReq(content, nRest.getTimestamp());
                                needRefresh |= 0x01 << 6;

                            } else if ("FRIEND_REQ_FINISHED".equals(nRest.getType())) {

                                if (TextUtils.isEmpty(content.getMsgId())) {
                                    continue;
                                }
                                handleFriendReqFinished(content, userID, nRest.getTimestamp());
                                needRefresh |= 0x01 << 1;
                                needRefresh |= 0x01 << 6;

                            } else if ("MEMBER_REQ_FINISHED".equals(nRest.getType())) {

                                if (TextUtils.isEmpty(content.getMsgId())) {
                                    continue;
                                }
                                handleMemberReqFinished(content, nRest.getTimestamp());
                                needRefresh |= 0x01 << 1;
                                needRefresh |= 0x01 << 6;

                            } else if ("DEVICE_REMOVED".equals(nRest.getType())) {

                                mDBA.removeDevice(content.getNemoid());
                                mDBA.deleteFamilyAlbumByNemoId(content.getNemoid());
                                needRefresh |= 0x01 << 5;
                            } else if ("FRIEND_REMOVED".equals(nRest.getType())) {
                                // A friend id that is not numeric throws NumberFormatException
                                // here, which the outer catch handles.
                                removeLocalFriend(Long.parseLong(content.getFriendid()));
                                needRefresh |= 0x01 << 2;

                            } else if ("USER_INFO_UPDATE".equals(nRest.getType())) {
                                handleUserInfoUpdated(content);
                            } else if ("NEMO_AVATAR_CHANGED".equals(nRest.getType())) {
                                handleNemoAvatarChanged(content);
                            } else if ("DEVICE_PRESENCE".equals(nRest.getType())) {
                                processDevicePresence(nRest.getContent(), nRest.getTimestamp());
                            } else if ("METADATA_READY".equals(nRest.getType())
                                    || "MP4_FILE_READY".equals(nRest.getType())) {
                                // recording notifications are ignored
                            } else if ("ADD_FAVORITE_VOD".equals(nRest.getType())) {
                                handleAddFavoriteVod(userID, nRest.getContent());
                            } else if ("FAVORITE_VOD_CHANGED".equals(nRest.getType())) {
                                handleFavoriteVodChanged(userID, nRest.getContent());
                            } else if ("REMOVE_FAVORITE_VOD".equals(nRest.getType())) {
                                this.handleRemoveFavoriteVod(nRest.getContent());
                            } else if ("VOD_METADATA_REMOVED".equals(nRest.getType())) {

                            } else if ("YOU_ENTER_A_CIRCLE".equals(nRest.getType())) {
                                //add nemo into circle, refresh device list and key events
                                ContactManager.getInstance().getDeviceList(mBusinessThread);
                                MeetingManager.getInstance().syncKeyEvents();
                            } else if ("YOU_EXIT_A_CIRCLE".equals(nRest.getType())) {
                                mDBA.deleteNemoCircleData(content.getCircleid(), true);
                                mDBA.deleteFamilyAlbumByNemoId(content.getNemoid());
                                needRefresh |= 0x01 << 2;
                                needRefresh |= 0x01 << 5;
                            } else if ("NEMO_CIRCLE_CHANGE".equals(nRest.getType())) {
                                handleNemoCircleChanged(content);
                                needRefresh |= 0x01 << 2;
                                needRefresh |= 0x01 << 5;
                            } else if ("NEMO_CHANGED".equals(nRest.getType())) {
                                handleNemoNameChanged(content.getNemoName(), content.getNemoid());
                            } else if ("NEMO_REQ".equals(nRest.getType())) {
                                if (TextUtils.isEmpty(content.getMsgId())) {
                                    continue;
                                }
                                handleNemoReq(content, userID, nRest.getTimestamp());
                            } else if ("NEMO_REQ_FINISHED".equals(nRest.getType())) {
                                if (TextUtils.isEmpty(content.getMsgId())) {
                                    continue;
                                }
                                handleNemoReqFinished(content, nRest.getTimestamp());
                            } else if ("AUTHORITY_RULES_CHANGE".equals(nRest.getType())) {
                                handleAuthorityRulesChanged(userID, content);
                            } else if ("ADD_RECORD_TO_ALBUM".equals(nRest.getType())) {
                                handleAddAlbumRecord(content);
                            } else if ("DELETE_RECORD_FROM_ALBUM".equals(nRest.getType())) {
                                handleDeleteAlbumFromNemoByNotification(content);
                            } else if ("CHANGE_NEMO_CONFIG".equals(nRest.getType())) {
                                handleChangeNemoConfig(content);
                            } else if ("USER_CONFIG_CHANGE".equals(nRest.getType())) {
                                handleUserConfigChanged(content);
                            } else if ("NEMO_NETTOOL_ADVICE".equals(nRest.getType())) {
                                handleNemoNettoolAdvice(content);
                            }
                        }
                    }
                    // This is written once per batch, after every event has been handled, not per
                    // event.
                    mDBA.updateLastNotifTime(timestamp);

                    // trigger data refresh
                    if ((needRefresh & 0x01) == 0x01) {
                        //notify device changed
                        ContactManager.getInstance().getDeviceList(mBusinessThread);
                    }
                    if (((needRefresh >> 1) & 0x01) == 0x01) {
                        //notify contact changed
                        ContactManager.getInstance().syncContact(mBusinessThread);
                    }

                    if (((needRefresh >> 2) & 0x01) == 0x01) {
                        sendMessage(4103, 200, null);
                    }

                    if (((needRefresh >> 3) & 0x01) == 0x01) {
                        // Removing before posting debounces the work. Batches that arrive within
                        // one second of each other produce a single 4040 message, one second after
                        // the last of them.
                        delayRealNotifHandler.removeCallbacks(delayRecordingFile);
                        delayRealNotifHandler.postDelayed(delayRecordingFile, 1000L);
                    }
                    if (((needRefresh >> 4) & 0x01) == 0x01) {
                        delayRealNotifHandler.removeCallbacks(delayKeyEven);
                        delayRealNotifHandler.postDelayed(delayKeyEven, 1000L);
                    }
                    if (((needRefresh >> 5) & 0x01) == 0x01) {

                        sendMessage(4120, 200, null);
                    }
                    //通知栏信息
                    if (((needRefresh >> 6) & 0x01) == 0x01) {
                        sendNotificationBarMessage();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    L.e("BMP", "sql error", e);
                }


            }
        }
        //notify server that we received the notifications now
        replyACK();
        sendNotificationsMessage(null);

    }

    private void handleUpdateCustomizationData(String content) {
        // The map is read as a raw HashMap. Each key and value is concatenated with "", so a null
        // value is stored as the text "null".
        Map<String, String> configrations = JsonHelper.fromJson(content, new HashMap<String, String>().getClass());
        for (String key : configrations.keySet())
            UiConfigPreferences.getInstance().putString3("" + key, "" + configrations.get(key));
        // The cache is marked only after every key has been written, and 5168 is sent afterwards.
        UiConfigPreferences.getInstance().setUiConfigCached(true);
        sendMessage(5168, null);

    }

    private void handleFriendReq(NotificationContent content, long ntfTimestamp) {
        Notification notify = NotificationDataBuilder.buildFriendReq(mContext, ntfTimestamp, content);
        mDBA.createOrUpdateNotification(notify);


        UserProfile profile = NotificationDataBuilder.buildRequester(content);
        mDBA.saveRequestedFriend(profile);
        sendMINotificationBarMessage(notify.getContent());

    }

    private void handleFriendReqFinished(NotificationContent content, long userID, long ntfTimestamp) {
        long requester = ClipboardHelper.toLong(content.getRequester(), 0L);
        Notification notification;

        if (requester == userID) {
            //当当前用户是请求者的时候，判断当前用户是Nemo的主人还是被分享者
            boolean isOwner = false;
            if (!content.getSourcenemos().isEmpty()) {
                try {
                    // Only the first source nemo decides ownership. Any failure while looking it
                    // up leaves isOwner false.
                    long deviceId = ((ReqNemo) content.getSourcenemos().get(0)).getId();
                    List<NemoCircle> nemoCircles = mDBA.queryNemoCircleByDeviceId(deviceId);
                    if (nemoCircles != null && !nemoCircles.isEmpty()) {
                        // The current user counts as owner when the manager of the first circle
                        // found for the device is the logged-in user.
                        isOwner = nemoCircles.get(0).getManager().getId() == mDBA.getLoginUser().getId();
                    }
                } catch (Exception xe) {
                    xe.printStackTrace();

                }
            }
            notification = NotificationDataBuilder.buildFriendReqFinishWhenRequesterIsMe(mContext, ntfTimestamp, content, isOwner);
            mDBA.createOrUpdateNotification(notification);
            // On Xiaomi the bar text is the requestee display name followed by the notification
            // content.
            sendMINotificationBarMessage(notification.getRequesteeUserDisplayName() + notification.getContent());

        } else {
            notification = NotificationDataBuilder.buildFriendReqFinishWhenRequesterIsOthers(mContext, ntfTimestamp, content);
            // An existing notification goes through the friend-request-finish update instead of
            // being replaced by createOrUpdateNotification.
            if (mDBA.existNotification(notification.getId())) {
                mDBA.updateNotificationWhenFriendReqFinish(notification);
            } else {
                mDBA.createOrUpdateNotification(notification);
            }
            sendMINotificationBarMessage(notification.getContent());
        }


    }

    private void handleMemberReqFinished(NotificationContent content, long ntfTimestamp) {

        Notification notification = NotificationDataBuilder.buildMemberReqFinish(mContext, ntfTimestamp, content);

        mDBA.createOrUpdateNotification(notification);
        sendMINotificationBarMessage(notification.getContent());
    }

    private void handleNemoReq(NotificationContent content, long userID, long ntfTimestamp) {
        Notification notify = NotificationDataBuilder.buildNemoReqByNumber(mContext, ntfTimestamp, content, userID);
        mDBA.createOrUpdateNotification(notify);

        UserProfile profile = NotificationDataBuilder.buildRequester(content);
        mDBA.saveRequestedByNemoNumber(profile);
        sendMINotificationBarMessage(notify.getContent());
        // NEMO_REQ sets no bit in needRefresh, so the notification bar is refreshed here directly
        // instead of after the loop.
        sendNotificationBarMessage();
    }

    private void handleNemoReqFinished(NotificationContent content, long ntfTimestamp) {
        String notifyStr = "";
        if (ClipboardHelper.isNotEmpty(content.getMsgId())) {
            long userId = mDBA.getLoginUser().getId();
            boolean isRequester = ClipboardHelper.toLong(content.getRequester(), 0L) == userId;
            Notification notification;
            if (isRequester) {
                notification = NotificationDataBuilder.buildNotificationWhenNemoRequestFinishAndRequesterIsMe(mContext, ntfTimestamp, content);
                mDBA.createOrUpdateNotification(notification);
                notifyStr = notification.getContent();

            } else {
                notification = NotificationDataBuilder.buildNotificationWhenNemoRequestFinishAndRequesterIsOthers(mContext, ntfTimestamp, content);
                mDBA.createOrUpdateNotification(notification);
                // When someone else made the request, that requester is also marked as a friend
                // locally.
                mDBA.updateToFriend(notification.getRequesterUserId());
                notifyStr = notification.getContent();
            }
        }

        if (ClipboardHelper.isNotEmpty(notifyStr)) {
            sendMINotificationBarMessage(notifyStr);
        }

    }

    /**
     * This does nothing for empty text or on devices other than Xiaomi with a model starting with
     * MI 3, MI 4 or HM NOTE. It passes the current desktop badge count along with the text.
     */
    private void sendMINotificationBarMessage(String notifyStr) {
        if (!ClipboardHelper.isNotEmpty(notifyStr)) {
            return;
        }
        if (!android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return;
        }

        if (android.os.Build.MODEL.startsWith("MI 3")
                || android.os.Build.MODEL.startsWith("MI 4")
                || android.os.Build.MODEL.startsWith("HM NOTE")
                ) {
            DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext, notifyStr, mDBA.getDeskTopBadgeCount());
        }
    }

    private void sendNotificationBarMessage() {
        // Only messages with read status 0 are shown. If there are none, no bar message is sent at
        // all.
        List<UnitedMessage> unitedMessages = mDBA.getUnitedMsgsByReadStatus(0);
        if (unitedMessages != null && unitedMessages.size() > 0) {
            List<ToNotificationBar> list = new ArrayList<>();
            for (UnitedMessage unitedMessage : unitedMessages) {
                if (unitedMessage.getNotification() != null) {
                    Notification notification = unitedMessage.getNotification();
                    list.add(new ToNotificationBar(notification.getType(),
                            notification.getContent(), "intent.nemo.activity.newmsg"));
                } else if (unitedMessage.getScheduledMeeting() != null) {
                    ScheduledMeeting scheduledMeeting = unitedMessage.getScheduledMeeting();
                    // Scheduled meetings have no notification type, so they get an empty type and
                    // a localized invite text that uses the meeting title.
                    list.add(new ToNotificationBar("", mContext.getString(R.string.scheduled_meeting_invite_txt, scheduledMeeting.getTitle()),
                            "intent.nemo.activity.newmsg"));
                }
            }
            this.sendNotificationBarMessage(list);
        }
    }

    private void handleAuthorityRulesChanged(long userID, NotificationContent content) {
        ArrayList<CommunityRules> rules = content.getAuthorityRules();
        boolean needRefresh = false;
        // Privacy rules are stored for both user and nemo members. Only a change to the logged-in
        // user's own privacy triggers the 4103 refresh.
        if (content.getMemberType().equalsIgnoreCase("user")) {
            for (CommunityRules rule : rules) {
                if (rule.getAuthName().equalsIgnoreCase("PRIVACY")) {
                    mDBA.updateUserNemoCirclePrivacyByDeviceId(content.getCircleofnemo(), content.getMemberId(), rule.getAuthValue());
                    if (content.getMemberId() == userID) {
                        needRefresh = true;
                    }
                }
            }
        } else if (content.getMemberType().equalsIgnoreCase("nemo")) {
            for (CommunityRules rule : rules) {
                if (rule.getAuthName().equalsIgnoreCase("PRIVACY")) {
                    mDBA.updateUserNemoCirclePrivacyByDeviceId(content.getCircleofnemo(), content.getMemberId(), rule.getAuthValue());
                }
            }
        }
        if (needRefresh) {
            sendMessage(4103, 200, null);
        }
    }
}
