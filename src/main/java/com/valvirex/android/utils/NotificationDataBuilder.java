package com.valvirex.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.utils.ClipboardHelper;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.NemoReqInfo;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.UserProfile;

/**
 * Builds the notifications of the message list (friend and device-circle requests and their
 * answers) from a push's NotificationContent or from the synced request lists. A notification is
 * kept under the message id it came with and starts unread.
 */
public class NotificationDataBuilder {

    private static final String FRIEND_REQ = "FRIEND_REQ";
    private static final String FRIEND_REQ_FINISHED = "FRIEND_REQ_FINISHED";
    private static final String NEMO_REQ = "NEMO_REQ";
    private static final String NEMO_REQ_FINISHED = "NEMO_REQ_FINISHED";
    private static final String MEMBER_REQ_FINISHED = "MEMBER_REQ_FINISHED";

    private static Notification build(String id, String type, long timestamp, String content) {
        Notification notification = new Notification();
        notification.setId(id);
        notification.setType(type);
        notification.setTimestamp(timestamp);
        notification.setContent(content);
        return notification;
    }

    private static long requesterId(NotificationContent content) {
        return ClipboardHelper.parseLong(content.getRequester(), 0L);
    }

    public static Notification buildFriendReq(Context context, long timestamp, NotificationContent content) {
        Notification notification = build(content.getMsgId(), FRIEND_REQ, timestamp,
                context.getString(R.string.notification_friend_req, content.getDisplayName()));
        notification.setRequesterUserId(requesterId(content));
        return notification;
    }

    public static Notification buildFriendReqFromApi(Context context, FriendReqData data, UserProfile loginUser) {
        Notification notification = build(data.getMsgId(), FRIEND_REQ, System.currentTimeMillis(),
                context.getString(R.string.notification_friend_req, data.getDisplayName()));
        notification.setRequesterUserId(data.getId());
        if (loginUser != null) {
            notification.setRequesteeUserDisplayName(loginUser.getDisplayName());
        }
        return notification;
    }

    /**
     * A friend request the login user sent. The synced entry may have no message id; the
     * notification is then kept under one made of both user ids.
     */
    public static Notification buildFriendReqWhenSyncInvite(Context context, FriendReqData data, UserProfile loginUser) {
        long me = loginUser == null ? 0L : loginUser.getId();
        String id = TextUtils.isEmpty(data.getMsgId()) ? me + "_" + data.getId() : data.getMsgId();
        Notification notification = build(id, FRIEND_REQ, System.currentTimeMillis(),
                context.getString(R.string.notification_friend_req_sent, data.getDisplayName()));
        notification.setRequesterUserId(me);
        notification.setRequesteeUserDisplayName(data.getDisplayName());
        return notification;
    }

    /**
     * The answer to the login user's own request: the content follows the requestee's name.
     */
    public static Notification buildFriendReqFinishWhenRequesterIsMe(Context context, long timestamp,
                                                                     NotificationContent content, boolean isOwner) {
        Notification notification = build(content.getMsgId(), FRIEND_REQ_FINISHED, timestamp,
                context.getString(isOwner ? R.string.notification_friend_req_finish_me_owner
                        : R.string.notification_friend_req_finish_me));
        notification.setRequesterUserId(requesterId(content));
        notification.setRequesteeUserDisplayName(content.getDisplayName());
        return notification;
    }

    public static Notification buildFriendReqFinishWhenRequesterIsOthers(Context context, long timestamp,
                                                                         NotificationContent content) {
        Notification notification = build(content.getMsgId(), FRIEND_REQ_FINISHED, timestamp,
                context.getString(R.string.notification_friend_req_finish_others, content.getDisplayName()));
        notification.setRequesterUserId(requesterId(content));
        return notification;
    }

    public static Notification buildMemberReqFinish(Context context, long timestamp, NotificationContent content) {
        Notification notification = build(content.getMsgId(), MEMBER_REQ_FINISHED, timestamp,
                context.getString(R.string.notification_member_req_finish, content.getDisplayName(), content.getNemoName()));
        notification.setRequesterUserId(requesterId(content));
        notification.setNemoid(content.getNemoId());
        return notification;
    }

    /**
     * A request to join a device's circle; when the login user (userId) made it, it reads as theirs.
     */
    public static Notification buildNemoReqByNumber(Context context, long timestamp, NotificationContent content, long userId) {
        long requester = requesterId(content);
        String text = requester == userId
                ? context.getString(R.string.notification_nemo_req_mine, content.getNemoName())
                : context.getString(R.string.notification_nemo_req, content.getDisplayName(), content.getNemoName());
        Notification notification = build(content.getMsgId(), NEMO_REQ, timestamp, text);
        notification.setRequesterUserId(requester);
        notification.setNemoid(content.getNemoId());
        return notification;
    }

    public static Notification buildNemoReqByNumberFromApi(Context context, NemoReqInfo info) {
        Notification notification = build(info.getMsgId(), NEMO_REQ, System.currentTimeMillis(),
                context.getString(R.string.notification_nemo_req, info.getRequesterDisplayName(), info.getNemoDisplayName()));
        notification.setRequesterUserId(info.getRequesterId());
        notification.setNemoid(info.getNemoId());
        return notification;
    }

    public static Notification buildNotificationWhenNemoRequestFinishAndRequesterIsMe(Context context, long timestamp,
                                                                                     NotificationContent content) {
        Notification notification = build(content.getMsgId(), NEMO_REQ_FINISHED, timestamp,
                context.getString(R.string.notification_nemo_req_finish_me, content.getNemoName()));
        notification.setRequesterUserId(requesterId(content));
        notification.setNemoid(content.getNemoId());
        return notification;
    }

    public static Notification buildNotificationWhenNemoRequestFinishAndRequesterIsOthers(Context context, long timestamp,
                                                                                         NotificationContent content) {
        Notification notification = build(content.getMsgId(), NEMO_REQ_FINISHED, timestamp,
                context.getString(R.string.notification_member_req_finish, content.getDisplayName(), content.getNemoName()));
        notification.setRequesterUserId(requesterId(content));
        notification.setNemoid(content.getNemoId());
        return notification;
    }

    /**
     * The profile of whoever sent a push request.
     */
    public static UserProfile buildRequester(NotificationContent content) {
        UserProfile profile = new UserProfile();
        profile.setId(requesterId(content));
        profile.setDisplayName(content.getDisplayName());
        profile.setProfilePicture(TextUtils.isEmpty(content.getProfilepicture()) ? content.getAvatar() : content.getProfilepicture());
        return profile;
    }

    public static UserProfile buildRequester(NemoReqInfo info) {
        UserProfile profile = new UserProfile();
        profile.setId(info.getRequesterId());
        profile.setDisplayName(info.getRequesterDisplayName());
        profile.setProfilePicture(info.getRequesterPicture());
        return profile;
    }
}
