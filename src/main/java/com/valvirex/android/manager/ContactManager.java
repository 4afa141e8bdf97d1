/*
 * Builds the app's contact, friend, device and call-history REST requests and routes their
 * outcomes back to callers. Most requests subscribe to a RestManager observable on an IO thread
 * and observe it on the Android main thread, where a SubscriberCallback subclass fills in its
 * message and calls sendMessage. The invite, add and accept calls instead post a map body through
 * CustomRest.postForResult, which carries their result code in arg2. agreeFriendRequest,
 * agreeInviteRequest and removeFriend report to the handler stored by setHandler, so setHandler
 * has to run before them. Two local helpers sort department members and open the enterprise web
 * page.
 */
package com.valvirex.android.manager;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.contact.ContactStateParams;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.NemoCircleRestData;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.UriPrivilege;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Singleton for contact and device REST calls. Sync and query methods report through the handler
 * passed in, via a SubscriberCallback built with a task key and a result code. List payloads go into the
 * message data under "business.response.list.data".
 */
public class ContactManager {

    public static final String SUB_TYPE_FIRST = "1011";
    public static final String SUB_TYPE_SECOND = "1012";
    public static final String DEP_USER_DEVICE_TYPE = "DEP_USER_DEVICE";
    public static final String DEP_DEVICE_USER_TYPE = "DEP_DEVICE_USER";
    public static final String USER_DEVICE_DEP_TYPE = "USER_DEVICE_DEP";

    private static final String TAG = "ContactManager";

    /**
     * Task keys name each request's observer. syncNemoCircle appends the nemo id, so nemos 12 and
     * 20 use "syncNemoCircle12" and "syncNemoCircle20".
     */
    private static final String SYNC_CONTACT_TASK = "syncContact";

    private static final String SYNC_FRIEND_REQUEST_TASK = "syncContactFriendRequestList";

    private static final String SYNC_NEMO_REQUEST_TASK = "syncNemoRequestList";

    private static final String SYNC_FRIEND_INVITATION_TASK = "syncFriendInvitation";

    private static final String GET_DEVICE_LIST_TASK = "getDeviceList";

    private static final String SYNC_NEMO_CIRCLE_TASK = "syncNemoCircle";

    private static final String QUERY_USER_TASK = "queryUser";

    private static final String REMOVE_FRIEND_TASK = "removeFriend";

    private static final String UPLOAD_CALL_HISTORY_TASK = "uploadCallHistory";

    private static final String QUERY_CONTACT_ONLINE_TASK = "queryContactOnline";

    /**
     * Handler used by agreeFriendRequest, agreeInviteRequest and removeFriend, which take no
     * handler parameter. It stays null until setHandler runs, and because this is a singleton it
     * keeps whatever handler was set last.
     */
    private ThreadedHandler messageHandler;

    /**
     * Holder idiom: the JVM loads InstanceHolder, and so builds the single ContactManager, only on
     * the first getInstance call. Class initialization makes that thread-safe without any locking.
     */
    private static class InstanceHolder {
        private static final ContactManager INSTANCE = new ContactManager();
    }

    public static ContactManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ContactManager() {
    }

    public void setHandler(ThreadedHandler handler) {
        messageHandler = handler;
    }

    /**
     * Fetches the current user's buddy list and reports it under result code 4063. The request
     * runs on an IO thread and is observed on the main thread, so onNext, and the message it
     * sends, run on the main thread.
     */
    public void syncContact(ThreadedHandler handler) {
        RestManager.getInstance().getBuddyFriends(UrlManager.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, SYNC_CONTACT_TASK, 4063) {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        // The message is sent whether or not the body was JSON, and a non-JSON
                        // body adds no list. The toJson/fromJson round trip turns the generic
                        // parsed data into the typed contact list that the bundle stores.
                        if (isJSON) {
                            ArrayList mDataList = (ArrayList) JsonHelper.fromJson(JsonHelper.toJson(data),
                                    TypeDefine.TYPE_CONTACT_LIST.getType());
                            getMessage().getData().putParcelableArrayList(
                                    "business.response.list.data", mDataList);
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Fetches pending friend requests for the current user and reports them under code 4069, with
     * the same threading as syncContact.
     */
    public void syncFriendRequestList(ThreadedHandler handler){
        RestManager.getInstance().getFriendRequests(UrlManager.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, SYNC_FRIEND_REQUEST_TASK, 4069) {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        if (isJSON) {
                            ArrayList payload = (ArrayList) JsonHelper.fromJson(JsonHelper.toJson(data),
                                    TypeDefine.TYPE_FRIENDREQ_LIST.getType());
                            // A null parse result is not put into the bundle, so the receiver
                            // finds the list key absent rather than mapped to null. The message
                            // still goes out.
                            if (payload != null) {
                                getMessage().getData().putParcelableArrayList(
                                        "business.response.list.data", payload);
                            }
                        }
                        sendMessage();
                    }

                });
    }

    /**
     * Same flow as syncFriendRequestList, but for nemo requests: the reply is parsed as a nemo
     * list and reported under code 4075.
     */
    public void syncNemoRequestList(ThreadedHandler handler) {
        RestManager.getInstance().getNemoRequests(UrlManager.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, SYNC_NEMO_REQUEST_TASK, 4075) {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        if (isJSON) {
                            ArrayList payload = (ArrayList) JsonHelper.fromJson(JsonHelper.toJson(data),
                                    TypeDefine.TYPE_NEMO_LIST.getType());
                            if (payload != null) {
                                getMessage().getData().putParcelableArrayList(
                                        "business.response.list.data", payload);
                            }
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Friend invitations parse with the same friend-request list type as syncFriendRequestList but
     * are reported under code 4072.
     */
    public void syncFriendInvitation(ThreadedHandler handler) {
        RestManager.getInstance().fetchFriendInvite(UrlManager.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, SYNC_FRIEND_INVITATION_TASK, 4072) {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        if (isJSON) {
                            ArrayList payload = (ArrayList) JsonHelper.fromJson(JsonHelper.toJson(data),
                                    TypeDefine.TYPE_FRIENDREQ_LIST.getType());
                            if (payload != null) {
                                getMessage().getData().putParcelableArrayList(
                                        "business.response.list.data", payload);
                            }
                        }
                        sendMessage();
                    }
                });
    }

    // 获取设备列表
    public void getDeviceList(ThreadedHandler handler) {
        // Sends the user id together with the privilege value that UriPrivilege builds from 4, 8
        // and 2. The reply is parsed as a device list and reported under code 4100.
        RestManager.getInstance().getNemosByPrivilege(UrlManager.getUserId(), UriPrivilege.getPrivilege(4, 8, 2))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, GET_DEVICE_LIST_TASK, 4100) {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        if (isJSON) {
                            ArrayList payload = (ArrayList) JsonHelper.fromJson(JsonHelper.toJson(data),
                                    TypeDefine.TYPE_DEVICE_LIST.getType());
                            if (payload != null) {
                                getMessage().getData().putParcelableArrayList(
                                        "business.response.list.data", payload);
                            }
                        }
                        sendMessage();
                    }
                });
    }

    public void syncNemoCircle(ThreadedHandler handler, long nemoId) {
        RestManager.getInstance().getCircleOfNemo(nemoId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, SYNC_NEMO_CIRCLE_TASK + nemoId, 4120) {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        // Unlike the list syncs, this puts the parsed NemoCircleRestData into
                        // msg.obj rather than the data bundle, under code 4120. A non-JSON body
                        // leaves obj as it was.
                        if (isJSON) {
                            NemoCircleRestData payload = JsonHelper.fromJson(JsonHelper.toJson(data),
                                    NemoCircleRestData.class);
                            getMessage().obj = payload;
                        }
                        sendMessage();
                    }
                });
    }

    // 邀请好友
    public void inviteFriend(ThreadedHandler handler, final String identifier, final long[] nemoIds, NemoPrivacy nemoPrivacy) {
        // Body keys are identifier, nemos and, only when a privacy object is given,
        // authorityRules; a null nemoPrivacy omits that key instead of sending null. The reply
        // goes to the given handler with arg2 4071. Because clazz and defObj are both null, a JSON
        // reply leaves msg.obj null and a non-JSON reply puts the raw data there.
        L.i(TAG, "RestApiAccessor, inviteFriend, friendUserId:" + identifier + ", nemoIds:" + JsonHelper.toJson(nemoIds));
        final Map<String, Object> map = new HashMap<>();
        map.put("identifier", identifier);
        map.put("nemos", nemoIds);
        if (nemoPrivacy != null) {
            map.put("authorityRules", nemoPrivacy);
        }
        String url = UrlManager.getInstance().getFriendInviteUrl();
        RequestBody body = RequestBodies.create(map);
        CustomRest.getInstance().postForResult(handler, url, body, 4071, null, null);
    }

    /**
     * Same shape as inviteFriend, except that the friend id goes into the URL path and the body
     * carries a message instead of an identifier. arg2 is 4065.
     */
    public void addFriend(ThreadedHandler handler, long friendId, String text, final long[] nemoIds, NemoPrivacy nemoPrivacy) {
        L.i(TAG, "RestApiAccessor, addFriend, friendUserId:" + friendId + ", nemoIds:" + JsonHelper.toJson(nemoIds));
        final Map<String, Object> map = new HashMap<>();
        map.put("message", text);
        map.put("nemos", nemoIds);
        if (nemoPrivacy != null) {
            map.put("authorityRules", nemoPrivacy);
        }
        String url = UrlManager.getInstance().getFriendContactsUrl(friendId);
        RequestBody body = RequestBodies.create(map);
        CustomRest.getInstance().postForResult(handler, url, body, 4065, null, null);
    }

    /**
     * Accepts a friend request with the chosen nemo ids. It reports to the stored messageHandler
     * with arg2 4066, so setHandler must have run first.
     */
    public void agreeFriendRequest(final String friendId, final long[] nemoIds) {
        L.i(TAG, "RestApiAccessor, agreeFriendReq, friendUserId:" + friendId + ", nemoIds:" + JsonHelper.toJson(nemoIds));
        final Map<String, Object> map = new HashMap<>();
        map.put("nemos", nemoIds);
        String url = UrlManager.getInstance().getAcceptFriendUrl(friendId);
        RequestBody body = RequestBodies.create(map);
        CustomRest.getInstance().postForResult(messageHandler, url, body, 4066, null, null);
    }

    /**
     * The body holds only a nemos key, and the target id goes into the URL. The reply goes to
     * messageHandler with arg2 4073.
     */
    public void agreeInviteRequest(final String targetId) {
        L.i(TAG, "RestApiAccessor, agreeInviteReq, friendUserId:" + targetId);
        final Map<String, Object> map = new HashMap<>();
        map.put("nemos", null);
        String url = UrlManager.getInstance().getInviteFriendUrl(targetId);
        RequestBody body = RequestBodies.create(map);
        CustomRest.getInstance().postForResult(messageHandler, url, body, 4073, null, null);
    }

    public void removeFriend(long friendId) {
        L.i(TAG, "RestApiAccessor, doRemoveFriend, friendUserId:" + friendId);
        RestManager.getInstance().deleteFriend(UrlManager.getUserId(), friendId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(messageHandler, REMOVE_FRIEND_TASK, 4070) {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        // friendId goes into obj whatever the body was, so the receiver of code
                        // 4070 learns which friend was removed even from a non-JSON reply.
                        // friendId is effectively final, which lets the anonymous class capture
                        // it.
                        getMessage().obj = friendId;
                        sendMessage();
                    }
                });
    }

    /**
     * Looks up a user by the account string and, for a JSON reply, puts the parsed UserProfile in
     * obj under code 4064.
     */
    public void queryUser(ThreadedHandler handler, String account) {
        RestManager.getInstance().queryUsersByPhone(account)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, QUERY_USER_TASK, 4064) {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        if (isJSON) {
                            UserProfile record = JsonHelper.fromJson(JsonHelper.toJson(data), UserProfile.class);
                            getMessage().obj = record;
                        }
                        sendMessage();
                    }

                });
    }

    public void queryContactOnline(ThreadedHandler handler, Message msg) {
        // Precondition: msg.obj must hold a ContactStateParams. A null msg.obj throws
        // NullPointerException at getUri, and any other type throws ClassCastException, both
        // before any request is made.
        ContactStateParams params = (ContactStateParams) msg.obj;
        RestManager.getInstance().checkPresence(params.getUri())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, QUERY_CONTACT_ONLINE_TASK, 4079) {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        if (isJSON) {
                            ContactOnlineResponse payload = JsonHelper.fromJson(JsonHelper.toJson(data), ContactOnlineResponse.class);
                            getMessage().obj = payload;
                            // setData swaps in a fresh bundle that holds only the label from the
                            // request params. This lets the receiver tie the presence reply, which
                            // is in obj, back to the contact that asked. It happens only for JSON
                            // replies.
                            Bundle bundle = new Bundle();
                            bundle.putString("label", params.getLabel());
                            getMessage().setData(bundle);
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * 上传通话记录
     */
    public void uploadCallHistory(String dailNumber, int callType) {
        // callUrl carries the string exactly as given; target is resolved below.
        Map<String, Object> map = new HashMap<>();
        map.put("callUrl", dailNumber);
        map.put("callType", callType);
        DatabaseAccessor databaseAccessor = new DatabaseAccessor();
        // Target rule: an empty number is sent as is. Otherwise, a stored call record with that
        // remote URL supplies its dial number, and with no match the URL itself is used. For
        // example, a URL whose saved record has dial number 1001 sends target 1001, while an
        // unknown URL sends itself. The database lookup runs synchronously on the calling thread,
        // before the request starts.
        if (StringUtils.isEmpty(dailNumber)) {
            map.put("target", dailNumber);
        } else {
            CallRecord record = databaseAccessor.queryCallRecordByRemoteUrl(dailNumber);
            if (record != null) {
                map.put("target", record.getDailNumber());
            } else {
                map.put("target", dailNumber);
            }
        }

        RequestBody body = RequestBodies.create(map);
        // The subscriber gets only a task key, with no handler or result code, so nothing in this
        // method passes the outcome to a caller.
        RestManager.getInstance().postFileNamed(UrlManager.getUserId(), body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(UPLOAD_CALL_HISTORY_TASK) {
                });
    }

    /**
     * Returns the request unsubscribed; the caller chooses the schedulers and subscribes.
     */
    public Observable<Object> fetchUrl(String url) {
        return RestManager.getInstance().fetchUrl(url);
    }

    /**
     * 按照成员的客户端类型排序
     */
    public void sortMembersByClientType(List<DepartmentsMumber> memberList) {
        // Sorts in place, ascending by client type: types 3, 1, 2 become 1, 2, 3. Null or empty
        // lists are left alone. Collections.sort is stable, so members with equal types keep their
        // earlier order. Any exception is logged rather than thrown.
        try {
            if (memberList != null && memberList.size() > 0) {
                Collections.sort(memberList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareClientType((DepartmentsMumber) o1, (DepartmentsMumber) o2);
                    }

                    public int compareClientType(DepartmentsMumber s, DepartmentsMumber t) {
                        try {
                            // Comparing with > and < cannot overflow the way subtracting values
                            // could. If reading a client type throws, for example on a null
                            // member, the pair counts as equal.
                            if (s.getClientType() > t.getClientType()) {
                                return 1;
                            }
                            if (s.getClientType() < t.getClientType()) {
                                return -1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "sortMemberList exception: " + e.getMessage());
        }
    }

    /**
     * 打开企业网页
     */
    public void openEnterprisePage(Context context) {
        // Does nothing when no UrlBean is stored. Otherwise it opens WebPageActivity with the
        // value of getCreateEntpIndex under the webpageactivity.key.url extra.
        UrlBean bean = UserConfigPreferences.getInstance().getUrlBean();

        if (bean != null) {
            Intent webIntent = new Intent(context, WebPageActivity.class);
            webIntent.putExtra("webpageactivity.key.url", bean.getCreateEntpIndex());
            context.startActivity(webIntent);
        }
    }

}
