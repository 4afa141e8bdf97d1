/*
 * Wraps meeting, recording, favorites and call-lookup REST requests behind one lazily created
 * singleton that reports results through a ThreadedHandler. Most methods call a RestManager
 * endpoint, run it with subscribeOn(Schedulers.io()) and observe it on the Android main thread,
 * then subscribe a SubscriberCallback built from the shared handler field, a string key and an
 * int. Each callback's onNext usually re-parses the untyped response by converting it to JSON and
 * back into a concrete model or list. It stores that result in the callback's Message (obj, arg1,
 * arg2 or the data Bundle) and then sends it. The handler field must be set with setHandler before
 * these methods run, because each callback reads the field's value when it is built. A few methods
 * instead return the Observable so the caller subscribes itself.
 */
package com.valvirex.android.manager;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.utils.ClipboardHelper;
import android.utils.ThreadedHandler;

import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.CheckRecordingPermissionModel;
import com.valvirex.android.data.CheckRecordingStorageModel;
import com.valvirex.android.model.MeetingRoomInfo;
import com.valvirex.android.net.bean.IpcResponse;
import com.valvirex.android.net.bean.MeetingChargeResponse;
import com.valvirex.android.net.bean.OverMeetingResponse;
import com.valvirex.android.net.bean.RandomConfResponse;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.IpcFormListData;
import com.valvirex.android.rest.model.MeetingCountResponse;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.rest.model.SpaceResponse;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.UriPrivilege;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.MediaTypes;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class MeetingManager {
    /**
     * Log tag for every L.i and L.d call in this class.
     */
    private static final String TAG = "MeetingManager";

    /**
     * The one mutable piece of shared state: each callback captures this reference when its method
     * runs, so replacing it later does not redirect requests already in flight.
     */
    private ThreadedHandler handler;

    /**
     * Must be called before any request method that builds a callback from the field; a callback
     * built while the field is still unset receives no handler.
     */
    public void setHandler(ThreadedHandler handler) {
        this.handler = handler;
    }

    /**
     * Returns the single instance held by SingletonHolder; every caller shares the same handler
     * field.
     */
    public static MeetingManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so the holder's static field is the only way an instance is created.
     */
    private MeetingManager() {
    }


    /**
     * Fetches the user's cloud meeting rooms and delivers them as a parcelable list in the message
     * Bundle.
     */
    public void syncCloudMeetingRooms(long userId) {
        // The privilege value is computed on every call and sent with userId.
        long privilege = UriPrivilege.getPrivilege(4, 8, 2);

        // Network work runs on the io scheduler and onNext runs on the main thread, so the Bundle
        // writes below happen on the main thread.
        RestManager.getInstance().getCloudMeetingRooms(userId, privilege).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler,
                        SYNC_CLOUD_MEETING_ROOMS, 4520) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        // The status flag passed to onNext decides whether the body is parsed;
                        // when it is false the message is still sent, just without the list.
                        if (status) {
                            String json = JsonHelper.toJson(object);

                            ArrayList cloudMeetingRooms;
                            // The response arrives as a loosely typed Object, so it is serialized
                            // to JSON and read back with the list type from TypeDefine to get
                            // typed room elements.
                            cloudMeetingRooms = (ArrayList) JsonHelper.fromJson
                                    (json, TypeDefine.TYPE_CLOUD_MEETING_ROOM_LIST
                                            .getType());
                            // A null parse result leaves the "business.response.list.data" key
                            // absent, so receivers must check for the key rather than assume it
                            // exists.
                            if (cloudMeetingRooms != null) {
                                getMessage().getData().putParcelableArrayList(
                                        "business.response.list.data", cloudMeetingRooms);
                            }
                        }
                        // Sent on both the success and the failure branch, so the receiver gets
                        // exactly one message per request from this onNext.
                        sendMessage();
                    }
                });
    }

    /**
     * Same flow as syncCloudMeetingRooms but for the user's own rooms; both put their list under
     * the same Bundle key, so receivers tell them apart by the callback key and int rather than
     * the data.
     */
    public void queryUserCmr(long userId) {
        RestManager.getInstance().queryUserCmr(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler,
                        BS_QUERY_USER_CMR, 4523) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            String json = JsonHelper.toJson(object);

                            ArrayList cloudMeetingRooms;
                            // Parsed with the CMR list type, not the cloud-room list type, so the
                            // two methods yield different element classes under the same key.
                            cloudMeetingRooms = (ArrayList) JsonHelper.fromJson
                                    (json, TypeDefine.TYPE_CMR_REST_DATA_LIST
                                            .getType());
                            if (cloudMeetingRooms != null) {
                                getMessage().getData().putParcelableArrayList(
                                        "business.response.list.data", cloudMeetingRooms);
                            }
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * String keys handed to SubscriberCallback together with the handler and an int; several
     * methods below pass literal strings instead of these constants.
     */
    private static final String SYNC_CLOUD_MEETING_ROOMS = "syncCloudMeetingRooms";
    private static final String REQUEST_GEN_VOD_PUBLIC_URL = "requestGenVodPublicUrl";
    private static final String BS_QUERY_USER_CMR = "bsQueryUserCmr";
    private static final String GET_FACE_INFO = "getFaceInfo";

    /**
     * The JVM initializes this nested class only on the first getInstance call, so INSTANCE is
     * created lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final MeetingManager INSTANCE = new MeetingManager();
    }

    private static final String GET_ALBUM_LIST = "getAlbumList";
    private static final String DELETE_ALBUM_FROM_NEMO = "deleteAlbumFromNemo";
    private static final String GET_PRIVATE_UI_CUSTOMIZATION_STATE = "getPrivateUICustomizationState";

    /**
     * Fetches the album list for one device id and puts the parsed list in obj with the id carried
     * in arg2.
     */
    public void getAlbumList(final long nemoId) {
        // The key has the id appended, for example nemoId 42 gives "getAlbumList42", so concurrent
        // requests for different ids use different keys.
        RestManager.getInstance().getAlbumList(nemoId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, GET_ALBUM_LIST + nemoId, 4200) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            String json = JsonHelper.toJson(object);
                            // Parsed with the album list type; arg2 is then filled by an int cast,
                            // which keeps only the low 32 bits of nemoId, so ids above
                            // Integer.MAX_VALUE arrive changed.
                            getMessage().obj = JsonHelper.fromJson(
                                    json, TypeDefine.TYPE_ALBUM_LIST
                                            .getType());
                            //use it to tag the nemoId
                            getMessage().arg2 = (int) nemoId;
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Deletes one album record and, on success, echoes recordId in obj so the receiver knows which
     * entry to drop.
     */
    public void deleteAlbumFromNemo(long nemoId, String recordId, long userId) {
        RestManager.getInstance().deleteAlbumFromNemo(nemoId, recordId, userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, DELETE_ALBUM_FROM_NEMO, 4202) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            // On failure obj stays unset, which lets the receiver tell the
                            // outcomes apart by whether a record id is present.
                            getMessage().obj = recordId;
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Asks for the private UI customization state of a device and forwards the response unparsed.
     */
    public void getPrivateUICustomizationState(long nemoId) {
        RestManager.getInstance().getPrivateUICustomizationState(nemoId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler,
                        GET_PRIVATE_UI_CUSTOMIZATION_STATE, 5016) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            // The raw response object is passed through without JSON conversion,
                            // so the receiver gets whatever type RestManager produced.
                            getMessage().obj = object;
                        }
                        sendMessage();
                    }
                });
    }

    private static final String GET_CALL_URL_INFO = "getCallUrlInfo";

    /**
     * Looks up call URL details for a dial target, tags the message with the caller-supplied tag
     * and returns the parsed CallUrlInfoRestData in obj.
     */
    public void getCallUrlInfo(String targetId, String tag) {
        SubscriberCallback subscriberCallback = new SubscriberCallback<Object>(handler, GET_CALL_URL_INFO, 4600) {
            @Override
            public void onNext(Object object, boolean status) {
                super.onNext(object, status);
                if (status) {
                    String json = JsonHelper.toJson(object);

                    CallUrlInfoRestData restData = JsonHelper.fromJson(json, CallUrlInfoRestData.class);
                    // The dial number in the parsed data is overwritten with the caller's original
                    // targetId, so the receiver sees the id it asked for rather than the encoded
                    // form that was sent.
                    restData.setDialNumber(targetId);
                    getMessage().obj = restData;
                }
                sendMessage();
            }
        };
        // The tag travels in the callback's own message bundle under "tag". It is set
        // before subscribing so it is present whenever onNext fires, even on failure.
        subscriberCallback.getMessage().getData().putString("tag",tag);
        // targetId is turned into bytes and passed through ClipboardHelper.encode before the
        // request; a null targetId throws here, before anything is subscribed.
        RestManager.getInstance().getCallUrlInfo(ClipboardHelper.encode(targetId.getBytes()), "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriberCallback);
    }

    /**
     * Same encoded request as getCallUrlInfo but returned as an Observable already switched to io
     * and main-thread schedulers, leaving subscription and parsing to the caller.
     */
    public Observable<Object> observeCallUrlInfo(String targetId) {
        return RestManager.getInstance().getCallUrlInfo(ClipboardHelper.encode(targetId.getBytes()), "").subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread());
    }

    /**
     * Batch form of the lookup; unlike the single-target variants, the ids are passed to
     * RestManager without ClipboardHelper encoding.
     */
    public Observable<Object> getCallUrlInfoList(String[] ids) {
        return RestManager.getInstance().getCallUrlInfoList(ids, "").subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread());
    }

    private static final String GET_INCOMING_CALL_URL_INFO = "getIncomingCallUrlInfo";

    /**
     * Looks up details for an incoming caller, writes or updates the local call record through the
     * given DatabaseAccessor, then delivers the parsed data like getCallUrlInfo.
     */
    public void getIncomingCallUrlInfo(final String targetId, final DatabaseAccessor databaseAccessor, String tag) {
        SubscriberCallback subscriberCallback = new SubscriberCallback<Object>(handler, GET_INCOMING_CALL_URL_INFO, 4612) {
            @Override
            public void onNext(Object object, boolean status) {
                super.onNext(object, status);
                if (status) {
                    String json = JsonHelper.toJson(object);

                    // The parsed data decides which database path runs below, so the database is
                    // written before the message is sent.
                    CallUrlInfoRestData restData = JsonHelper.fromJson(json, CallUrlInfoRestData.class);
                    L.i(TAG, "getIncomingCallUrlInfo, restDate : " + restData);

                    //Group device update call record.
                    if ("GROUP".equalsIgnoreCase(restData.getDeviceType())) {
                        // For group devices a full CallRecord is built from the response fields,
                        // including the server's number as the dial number, and created or updated
                        // in the database.
                        CallRecord callRecord = new CallRecord();
                        callRecord.setRemoteUrl(restData.getCallUrl());
                        callRecord.setUserPictureUrl(restData.getAvatar());
                        callRecord.setDisplayName(restData.getDisplayName());
                        callRecord.setDailNumber(restData.getNumber());
                        // The start time is the moment the response is handled on the main thread,
                        // not the moment the call arrived.
                        callRecord.setStartTime(System.currentTimeMillis());
                        callRecord.setCallStatus(2);
                        callRecord.setDeviceType(DeviceType.GROUP.getValue());
                        callRecord.setCallType(4);
                        // This database call runs in onNext, which is observed on the main thread,
                        // so the write happens on the main thread.
                        databaseAccessor.createOrUpdateCallRecord(callRecord);
                    } else {
                        // Other devices just update remoteUrl & userPictureUrl info.
                        databaseAccessor.updateCallRecordHeader(restData.getCallUrl(), restData.getAvatar());
                    }

                    // Set only after the database writes, so the stored group record keeps
                    // restData's server number while the message carries the caller's targetId.
                    restData.setDialNumber(targetId);
                    getMessage().obj = restData;
                }
                sendMessage();
            }
        };
        // Tag stored before subscribing, as in getCallUrlInfo, so it is present on both success
        // and failure.
        subscriberCallback.getMessage().getData().putString("tag",tag);

        // Unlike getCallUrlInfo, the incoming-call endpoint receives targetId as is, without
        // ClipboardHelper encoding.
        RestManager.getInstance().getIncomingCallUrlInfo(targetId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriberCallback);
    }

    private static final String CHECK_CONFERENCE_PWD = "checkConferencePwd";

    /**
     * Returns the password check as an Observable on io and main-thread schedulers, with no
     * callback or message handling.
     */
    public Observable<Object> checkConferencePwdAsync(String targetId, String password) {
        return RestManager.getInstance().checkConferencePwd(targetId, password).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread());
    }

    /**
     * Checks a conference password and always reports through sendResult with either a CallRecord
     * or an error code in arg1.
     */
    public void checkConferencePwd(final String targetId, final String password,
                                   final boolean isConference, String tag) {
        SubscriberCallback<Object> awareSubscriber = new SubscriberCallback<Object>(handler, CHECK_CONFERENCE_PWD, 4601) {
            @Override
            public void onNext(Object object, boolean status) {
                super.onNext(object, status);
                if (status) {
                    // On success obj holds a CallRecord carrying the target id and the password
                    // that passed, ready for dialing.
                    CallRecord call = new CallRecord();
                    call.setDailNumber(targetId);
                    call.setRoompwd(password);
                    getMessage().obj = call;
                }

                // This callback reports through sendResult on every path instead of sendMessage,
                // and each of the three overrides calls it once.
                sendResult();
            }

            @Override
            public void onHttpError(HttpException e, String s, boolean notRefresh) {
                super.onHttpError(e, s, notRefresh);
                // An HTTP error is reported with arg1 set to 402 whatever the real status code
                // was, so receivers cannot read the original code from arg1.
                getMessage().arg1 = 402;
                sendResult();
            }

            @Override
            public void onException(Throwable t) {
                super.onException(t);
                // Non-HTTP failures report arg1 500 and place the Throwable in obj, so obj's type
                // differs between the success and failure paths.
                getMessage().arg1 = 500;
                getMessage().obj = t;
                sendResult();
            }
        };
        awareSubscriber.getMessage().getData().putString("tag",tag);
        // isConference is echoed in the Bundle next to the tag, so the receiver can tell a
        // conference check from another kind of call.
        awareSubscriber.getMessage().getData().putBoolean("isConference", isConference);
        RestManager.getInstance().checkConferencePwd(targetId, password).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(awareSubscriber);
    }

    private static final String SYNC_FAVORITE_FILES = "syncFavoriteFiles";

    /**
     * Fetches the favorite VOD files of a device and delivers them as a parcelable list under the
     * shared list key.
     */
    public void syncFavoriteFiles(final long nemoId) {
        // As in getAlbumList, nemoId is appended to the key, for example 42 gives
        // "syncFavoriteFiles42".
        RestManager.getInstance().syncFavoriteFiles(nemoId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, SYNC_FAVORITE_FILES + nemoId, 4040) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            String json = JsonHelper.toJson(object);
                            ArrayList vodFileRestDataList;
                            vodFileRestDataList = (ArrayList) JsonHelper.fromJson
                                    (json, TypeDefine.TYPE_VOD_FILE_LIST
                                            .getType());
                            if (vodFileRestDataList != null) {
                                getMessage().getData().putParcelableArrayList(
                                        "business.response.list.data", vodFileRestDataList);
                            }
                        }
                        sendMessage();
                    }
                });
    }

    private static final String SYNC_CMR_VOD_LIST = "syncCMRVodList";

    /**
     * Fetches the VOD files of one cloud meeting room and returns them with the room id in obj.
     */
    public void syncCmrVodList(final String cmrId) {
        RestManager.getInstance().syncCmrVodList(cmrId).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, SYNC_CMR_VOD_LIST, 4602) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            String json = JsonHelper.toJson(object);
                            ArrayList vodFileRestDataList;
                            vodFileRestDataList = (ArrayList) JsonHelper.fromJson
                                    (json, TypeDefine.TYPE_VOD_FILE_LIST
                                            .getType());
                            if (vodFileRestDataList != null) {
                                getMessage().getData().putParcelableArrayList(
                                        "business.response.list.data", vodFileRestDataList);
                                // obj is set only when the list parsed, so an unset obj with the
                                // status flag true means the body did not parse as a VOD list.
                                getMessage().obj = cmrId;
                            }
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Deletes one VOD file from a cloud meeting room; favoriteId is not sent to the server and is
     * only echoed back to the receiver.
     */
    public void deleteCmrVodFile(final String cmrId, final long favoriteId, final long fileId) {
        RestManager.getInstance().deleteCmrVodFile(cmrId, fileId).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, DELETE_CMR_VOD_FILE, 4603) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        // The ids are sent on success and on failure, as strings in the order
                        // favoriteId, fileId, cmrId; for example 7, 9 and "c1" give ["7", "9",
                        // "c1"].
                        List objs = new ArrayList();
                        objs.add(String.valueOf(favoriteId));
                        objs.add(String.valueOf(fileId));
                        objs.add(cmrId);
                        getMessage().obj = objs;
                        sendMessage();
                    }
                });
    }

    private static final String SYNC_KEY_EVENTS = "syncKeyEvents";

    /**
     * Fetches the list of key events and delivers it as a string list under the shared list key.
     */
    public void syncKeyEvents() {
        RestManager.getInstance().syncKeyEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, SYNC_KEY_EVENTS, 4041) {
                    @Override
                    public void onNext(Object o, boolean status) {
                        super.onNext(o, status);
                        if (status) {
                            String json = JsonHelper.toJson(o);
                            ArrayList<String> keyEvents;
                            // Parsed with TypeDefine.TYPE_STRING and cast without a check to
                            // ArrayList<String>; if the body is not a list of strings the Bundle
                            // write below fails.
                            keyEvents = (ArrayList<String>) JsonHelper.fromJson
                                    (json, TypeDefine.TYPE_STRING
                                            .getType());
                            if (keyEvents != null) {
                                getMessage().getData().putStringArrayList(
                                        "business.response.list.data", keyEvents);
                            }
                        }
                        sendMessage();
                    }
                });
    }


    /**
     * Keys for the favorite and CMR file operations, declared here and used by methods above and
     * below.
     */
    private static final String DELETE_FAVORITE_FILE = "deleteFavoriteFile";
    private static final String RENAME_FAVORITE_FILE = "renameFavoriteFile";
    private static final String DELETE_CMR_VOD_FILE = "deleteCMRVodFile";

    /**
     * Creates or removes a public link for a VOD file; when isPrivateUrl is true the public link
     * is deleted, otherwise a new public URL is generated.
     */
    public void requestGenVodPublicUrl(final long favoriteId, final long fileId, long operatorId, boolean isPrivateUrl) {
        L.i(TAG, "RestApiAccessor, requestGenVodPublicUrl, vodFileId:" + fileId);
        Observable<Object> request;
        // The flag chooses both the endpoint and the message id: true uses deleteVodPublicLink with
        // id 4051, false uses generateVodPublicUrl with id 4050.
        final boolean isOpen = isPrivateUrl;
        int index = 4050;

        if (isPrivateUrl) {
            request = RestManager.getInstance().deleteVodPublicLink(UrlManager.getUserId(), fileId, operatorId);
            index = 4051;
        } else {
            request = RestManager.getInstance().generateVodPublicUrl(UrlManager.getUserId(), fileId, operatorId);
        }
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, REQUEST_GEN_VOD_PUBLIC_URL, index) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        // On success the body is re-serialized to JSON; on failure the callback's
                        // object is cast to String, so the failure path expects the base class to
                        // pass a String there.
                        String response = status ? (JsonHelper.toJson(object)) : (String) object;
                        // Only the generate path stores publicUrl; both paths echo vodFileId and
                        // favoriteId, so a delete reply carries just the two ids.
                        if (!isOpen)
                            getMessage().getData().putString("publicUrl", response);
                        getMessage().getData().putLong("vodFileId", fileId);
                        getMessage().getData().putLong("favoriteId", favoriteId);
                        sendMessage();
                    }
                });
    }

    private static final String GET_COPY_LINK_CONTENT = "getCopyLinkContent";

    /**
     * Fetches the shareable copy-link text for a conference with the given expiry and delivers it
     * as a CopyLinkContentModel in obj.
     */
    public void getCopyLinkContent(String conferenceNumber, String expiredTime) {
        RestManager.getInstance().getCopyLinkContent(conferenceNumber, expiredTime).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, GET_COPY_LINK_CONTENT, 5028) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            String json = JsonHelper.toJson(object);
                            CopyLinkContentModel copyLinkContentModel = JsonHelper.fromJson(json, CopyLinkContentModel.class);
                            getMessage().obj = copyLinkContentModel;
                        }

                        sendMessage();
                    }
                });
    }

    private static final String QUERY_LIVE_AUDIENCE_COUNT = "queryLiveAudienceCount";

    /**
     * Queries a live stream's audience count and reports it as an int in arg2 through sendResult,
     * then removes and disposes the subscription on every path.
     */
    public void queryLiveAudienceCount(String liveId) {
        RestManager.getInstance().queryLiveAudienceCount(liveId).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, QUERY_LIVE_AUDIENCE_COUNT, 5004) {
                    // The second onNext parameter is named notRefresh here but sits in the
                    // position other callbacks call status; it is not checked, so arg1 is set to
                    // 200 even when the flag is false.
                    @Override
                    public void onNext(Object object, boolean notRefresh) {
                        super.onNext(object, notRefresh);
                        L.i(TAG, "aqueryLiveAudienceCount is " + object.toString());
                        // set statecode to 200
                        getMessage().arg1 = 200;
                        // The response's string form must be a plain integer such as "17", which
                        // gives arg2 17; any other text makes Integer.parseInt throw
                        // NumberFormatException before the result is sent.
                        getMessage().arg2 = Integer.parseInt(object.toString());
                        sendResult();
                        // Each outcome removes and disposes by the callback's own key after
                        // sending, so one reply ends the request.
                        removeAndDispose(getDisposeKey());
                    }

                    @Override
                    public void onHttpError(HttpException e, String s, boolean notRefresh) {
                        super.onHttpError(e, s, notRefresh);
                        // HTTP failures are reported with arg1 4322 whatever the server's status
                        // code was.
                        getMessage().arg1 = 4322;
                        sendResult();
                        removeAndDispose(getDisposeKey());
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                        // For other exceptions the result is sent with arg1 left as it was before,
                        // unlike the two paths above that set it.
                        sendResult();
                        removeAndDispose(getDisposeKey());
                    }
                });
    }

    private static final String GET_CHECK_RECORDING_PERMISSION = "getCheckRecordingPermission";

    /**
     * Checks whether recording is allowed in a conference and returns a
     * CheckRecordingPermissionModel plus the conference number.
     */
    public void getCheckRecordingPermission(String confNumber) {
        RestManager.getInstance().checkRecordingPermission(confNumber).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, GET_CHECK_RECORDING_PERMISSION, 5002) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            L.i(TAG, "anonymous getCheckRecordingPermission response is " + object.toString());
                            // set statecode to 200
                            getMessage().arg1 = 200;
                            String json = JsonHelper.toJson(object);
                            // arg1 is set to 200 only in this success branch, so on failure the
                            // message arrives with arg1 left as it was.
                            CheckRecordingPermissionModel model = JsonHelper.fromJson(json, CheckRecordingPermissionModel.class);
                            getMessage().obj = model;

                            Bundle bundle = getMessage().getData();
                            // The confNumber is echoed so the receiver knows which conference the
                            // permission refers to.
                            bundle.putString("confNumber", confNumber);
                        }

                        sendMessage();
                    }
                });
    }

    /**
     * Checks the storage available for recording at the given URL and returns a
     * CheckRecordingStorageModel in obj.
     */
    public void checkRecordingStorage(String recordingUrl) {
        RestManager.getInstance().checkRecordingStorage(recordingUrl).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, QUERY_LIVE_AUDIENCE_COUNT, 5003) {

                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            String json = JsonHelper.toJson(object);
                            CheckRecordingStorageModel checkRecordingStorageModel = JsonHelper.fromJson(json, CheckRecordingStorageModel.class);
                            getMessage().obj = checkRecordingStorageModel;

                            Bundle bundle = getMessage().getData();
                            // The recordingUrl is echoed back.
                            bundle.putString("recordingUrl", recordingUrl);
                        }
                        sendMessage();
                    }
                });
    }


    private static final String REQUEST_FAVORITES = "requestFavorites";

    /**
     * Adds a file to a device's favorites; the handler parameter shadows the field, so this reply
     * goes to the caller's handler and not to the one set by setHandler.
     */
    public void requestFavorites(final ThreadedHandler handler, final long targetNemoId,
                  final long fileId, final String displayName, final boolean isOpen) {
        // The body is built from a map of fileId, displayName and openToCircle and serialized by
        // RequestBodies.create.
        Map<String, Object> params = new HashMap<>();
        params.put("fileId", fileId);
        params.put("displayName", displayName);
        params.put("openToCircle", isOpen);
        RequestBody body = RequestBodies.create(params);

        RestManager.getInstance().requestFavorites(targetNemoId, body).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, REQUEST_FAVORITES, 4044) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            String json = JsonHelper.toJson(object);
                            // The response body is the new favorite id, read as a Long and
                            // unboxed; it is echoed with the request fields so the receiver can
                            // build the entry without a refetch.
                            long favoriteId = JsonHelper.fromJson(json, Long.class);
                            getMessage().getData().putLong("fileId", fileId);
                            getMessage().getData().putLong("favoriteId", favoriteId);
                            getMessage().getData().putString("displayName", displayName);
                            getMessage().getData().putBoolean("openToCircle", isOpen);
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Public variant of requestFavorites, also replying to the handler passed in, with its own int
     * and no openToCircle field.
     */
    public void requestPublicFavorites(final ThreadedHandler handler, long userId,
                  final long fileId, final String displayName) {
        Map<String, Object> params = new HashMap<>();
        // userId is sent twice, once as the nemoId body field and once as the path id below.
        params.put("nemoId", userId);
        params.put("fileId", fileId);
        params.put("displayName", displayName);
        RequestBody body = RequestBodies.create(params);

        // Reuses the same RestManager.requestFavorites endpoint and REQUEST_FAVORITES key as
        // requestFavorites, so the int is what tells the two replies apart.
        RestManager.getInstance().requestFavorites(userId, body).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, REQUEST_FAVORITES, 4053) {

                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            String json = JsonHelper.toJson(object);
                            long favoriteId = JsonHelper.fromJson(json, Long.class);
                            getMessage().getData().putLong("fileId", fileId);
                            getMessage().getData().putLong("favoriteId", favoriteId);
                            getMessage().getData().putString("displayName", displayName);
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Renames a favorite file; only displayName goes in the body, with fileId and operatorId
     * passed to the endpoint.
     */
    public void renameFavoriteFile(final long favoriteId, final String displayName, final long fileId, final long operatorId) {
        L.i(TAG, "RestApiAccessor, renameFavorite fileId:" + fileId + ",operatorId:" + operatorId);
        Map<String, Object> params = new HashMap<>();
        params.put("displayName", displayName);
        RequestBody body = RequestBodies.create(params);
        RestManager.getInstance().renameFavoriteFile(fileId, operatorId, body).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, RENAME_FAVORITE_FILE, 4048) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        // The echoed list is sent whatever the status and holds boxed values:
                        // favoriteId as Long, fileId as Long, then displayName as String; this
                        // differs from deleteCmrVodFile, which sends strings.
                        List objs = new ArrayList();
                        objs.add(favoriteId);
                        objs.add(fileId);
                        objs.add(displayName);
                        getMessage().obj = objs;
                        sendMessage();
                    }
                });
    }

    /**
     * Deletes a favorite file and echoes the two ids back; an HTTP 204 reported as an error is
     * turned into a separate message for the UI.
     */
    public void deleteFavoriteFile(long nemoId, final long favoriteId, final long fileId, long operatorId) {
        L.i(TAG, "RestApiAccessor, deleteRecordFile,nemoId:" + nemoId + " fileId:" + fileId + ",favoriteId:" + favoriteId);
        RestManager.getInstance().deleteFavoriteFile(nemoId, fileId, operatorId).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, DELETE_FAVORITE_FILE, 4045) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        // Sent on both outcomes as [favoriteId, fileId], both as boxed Longs.
                        List objects = new ArrayList();
                        objects.add(favoriteId);
                        objects.add(fileId);
                        getMessage().obj = objects;
                        sendMessage();
                    }

                    @Override
                    public void onHttpError(HttpException e, String s, boolean notRefresh) {
                        super.onHttpError(e, s, notRefresh);
                        // Only status 204 is forwarded; other HTTP errors leave the reply to the
                        // base class's onHttpError.
                        if (e.code() == 204) {
                            //need notify UI
                            Message message = Message.obtain();
                            message.arg1 = 204;
                            List objects = new ArrayList();
                            objects.add(favoriteId);
                            objects.add(fileId);
                            message.obj = objects;
                            message.what = 4045;
                            // A fresh Message with what 4045, the same int given to this callback,
                            // and arg1 204 is sent through the manager's current handler field,
                            // read at error time rather than when the callback was built.
                            MeetingManager.this.handler.sendMessage(message);
                        }
                    }

                    // Adds nothing beyond the base class's exception handling.
                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }
                });
    }

    /**
     * Sends the album delete through CustomRest.executeGet to the caller's handler instead of
     * RestManager, with 4052 and the boxed nemoId as arguments and null as the last argument.
     */
    public void deleteAlbumFile(final ThreadedHandler handler, final long nemoId) {
        String path = UrlManager.getInstance().getDeleteAlbumUrl(nemoId);
        CustomRest.getInstance().executeGet(handler, path, 4052, Long.valueOf(nemoId), null);
    }

    private static final String BS_HANDDOWN = "bsHanddown";
    private static final String BS_ENDPEECH = "bsEndpeech";
    private static final String BS_HANDUP = "bsHandup";

    /**
     * Lowers a participant's raised hand and forwards the raw response in obj.
     */
    public void bsHandDown(String meetingId, long userId, String deviceId,
                  String conferenceNo, String mpvc) {
        RestManager.getInstance().handDown(meetingId, userId, deviceId, conferenceNo, mpvc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler,
                        BS_HANDDOWN, 4907) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        // obj is set whatever the status, so on failure it holds whatever the base
                        // class passed in.
                        getMessage().obj = object;
                        sendMessage();
                    }
                });
    }

    /**
     * Ends a participant's speech; same raw pass-through as bsHandDown with its own key and int.
     */
    public void bsEndSpeech(String meetingId, long userId, String deviceId,
                  String conferenceNo, String mpvc) {
        RestManager.getInstance().endSpeech(meetingId, userId, deviceId, conferenceNo, mpvc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler,
                        BS_ENDPEECH, 4906) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        getMessage().obj = object;
                        sendMessage();
                    }
                });
    }

    /**
     * Raises a participant's hand, logs the raw response and forwards it in obj.
     */
    public void bsHandUp(String meetingId, long userId, String deviceId,
                  String conferenceNo, String mpvc) {
        RestManager.getInstance().handUp(meetingId, userId, deviceId, conferenceNo, mpvc)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler,
                        BS_HANDUP, 4905) {

                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        L.i(TAG, "handUp resp:" + object);
                        getMessage().obj = object;
                        sendMessage();

                    }
                });
    }

    private static final String GET_CMR_SHARE_URL = "getCmrShareUrl";

    /**
     * get cmr share url.
     */
    public void getCmrShareUrl(String cmrId, String cmrNumber) {
        // The share URL request is typed as ResponseBody, so the reply is read as plain text
        // rather than re-parsed from JSON.
        RestManager.getInstance().getCmrShareUrl(cmrId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<ResponseBody>(handler, GET_CMR_SHARE_URL, 4611) {
                    @Override
                    public void onNext(ResponseBody o, boolean status) {
                        // This logs the ResponseBody object itself before it is read, not the body
                        // text.
                        L.d(TAG, "getCmrShareUrl:onNext:" + o);
                        super.onNext(o, status);
                        String shareUrl;
                        try {
                            // ResponseBody.string() reads and consumes the whole body, so it can
                            // be read only once; on IOException obj and shareUrl stay unset.
                            shareUrl = o.string();
                            getMessage().obj = shareUrl;
                            getMessage().getData().putString("shareUrl", shareUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // cmrId and cmrNumber are added after the try block, so they are present
                        // even when reading the body failed.
                        getMessage().getData().putString("cmrId", cmrId);
                        getMessage().getData().putString("cmrNumber", cmrNumber);
                        sendMessage();
                    }
                });
    }

    /**
     * get enterprise cmr data.
     */
    public void getEnterpriseMeetingRoomInfo(String enterpriseId, boolean needRefreshOtherName, int pageIndex, int pageSize, String sort,
            String type, String tag) {
        // Fetches one page of enterprise meeting rooms; all seven arguments are passed to
        // RestManager unchanged and the result comes back as a MeetingRoomInfo.
        RestManager.getInstance().getEnterpriseMeetingRoomInfo(enterpriseId, needRefreshOtherName, pageIndex, pageSize, sort, type, tag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, "getEnterpriseMeetingRoomInfo", 5055) {

                    @Override
                    public void onNext(Object result, boolean status) {
                        super.onNext(result, status);

                        if (status) {
                            // Converted to JSON and back into MeetingRoomInfo only when the status
                            // flag is true.
                            MeetingRoomInfo meetingRoomInfo = JsonHelper.fromJson(JsonHelper.toJson(result), MeetingRoomInfo.class);

                            getMessage().obj = meetingRoomInfo;
                        }

                        sendMessage();
                    }

                    // This override and the one below only call the base class, so errors are
                    // handled as the base class decides.
                    @Override
                    public void onHttpError(HttpException e, String s, boolean notRefresh) {
                        super.onHttpError(e, s, notRefresh);

                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }
                });
    }

    /**
     * Schedules a meeting with the given token and user id and returns the server's reply as a
     * RandomConfResponse.
     */
    public void scheduleMeeting(String token, long userId, ScheduleMeetingParams params) {
        // The whole params object is serialized into the request body by RequestBodies.create.
        RequestBody requestBody = RequestBodies.create(params);

        RestManager.getInstance().scheduleMeeting(token, userId, requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, "scheduledMeetings", 5058) {
                    @Override
                    public void onNext(Object result, boolean status) {
                        super.onNext(result, status);

                        if (status) {
                            RandomConfResponse response = JsonHelper.fromJson(JsonHelper.toJson(result), RandomConfResponse.class);

                            getMessage().obj = response;
                        }

                        sendMessage();
                    }

                    @Override
                    public void onHttpError(HttpException e, String s, boolean notRefresh) {
                        super.onHttpError(e, s, notRefresh);

                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }
                });
    }

    /**
     * Fetches the meeting charge information of an enterprise and returns it as a
     * MeetingChargeResponse in obj.
     */
    public void getMeetingCharge(String enterpriseId) {
        RestManager.getInstance().getMeetingCharge(enterpriseId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>(handler, "meetingCharge", 5063) {
            @Override
            public void onNext(Object result, boolean status) {
                super.onNext(result, status);

                if (status) {
                    MeetingChargeResponse response = JsonHelper.fromJson(JsonHelper.toJson(result), MeetingChargeResponse.class);

                    getMessage().obj = response;
                }

                sendMessage();
            }

            @Override
            public void onHttpError(HttpException e, String s, boolean notRefresh) {
                super.onHttpError(e, s, notRefresh);
            }

            @Override
            public void onException(Throwable t) {
                super.onException(t);
            }
        });
    }

    /**
     * Returns the raw Observable with no scheduler set, unlike observeCallUrlInfo, so the caller
     * chooses the threads for subscribing and observing.
     */
    public Observable<Object> getEnterpriseInfo(long enterpriseId) {
        String path = UrlManager.getInstance().getEnterpriseInfoUrl();
        return RestManager.getInstance().getEnterpriseInfo(path, enterpriseId);
    }

    /**
     * Raw Observable like getEnterpriseInfo, with no threads chosen and no URL built here.
     */
    public Observable<Object> getCmrInfo(String cmrNum) {
        return RestManager.getInstance().getCmrInfo(cmrNum);
    }

    /**
     * get cmr data by cmrIds.
     */
    public Observable<Object> getCmrsByIds(long[] cmrIds) {
        // The URL comes from UrlManager and is passed with the whole id array; as above, no
        // schedulers are applied.
        String path = UrlManager.getInstance().getCmrsByIdsUrl();
        return RestManager.getInstance().getCmrsByIds(path, cmrIds);
    }

    /**
     * Decodes UTF-8 bytes into a String, returning "" when the bytes are not valid UTF-8.
     */
    public String decodeUtf8(ByteBuffer input) {

        Charset charset = Charset.forName("UTF-8");
        // A decoder from newDecoder reports malformed input as an exception instead of replacing
        // it, so one bad byte fails the whole decode.
        CharsetDecoder dec = charset.newDecoder();

        try {
            // Decoding reads from the buffer's position to its limit and advances the position;
            // for example the bytes 0x68 0x69 give "hi".
            CharBuffer cbuf = dec.decode(input);
            return cbuf.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only after a decode failure, such as a lone 0xFF byte, so callers cannot tell
        // invalid input from an empty buffer.
        return "";

    }

    /**
     * Sends a number, user and enterprise as a JSON body and returns the server's reply as a
     * SpaceResponse in obj.
     */
    public void epidemicGive(String number, long userId, String enterpriseId) {
        Map<String, String> params = new HashMap<>();
        params.put("number", number);
        // Every map value is a String, so userId is sent as a JSON string; for example 1001
        // becomes "1001", not a number.
        params.put("userId", String.valueOf(userId));
        params.put("enterpriseId", enterpriseId);

        // Built directly with the JSON media type and JsonHelper, not through
        // RequestBodies.create.
        final RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson
                (params));
        RestManager.getInstance().epidemicGive(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler,
                        "epidemicGive", 5155) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {

                            SpaceResponse spaceResponse = JsonHelper.fromJson(JsonHelper.toJson(object), SpaceResponse.class);

                            getMessage().obj = spaceResponse;
                        }

                        sendMessage();
                    }

                    @Override
                    public void onHttpError(HttpException e, String s, boolean notRefresh) {
                        super.onHttpError(e, s, notRefresh);
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }
                });
    }

    /**
     * Fetches meeting count data for the given number and returns it as a MeetingCountResponse in
     * obj.
     */
    public void getMeetingCount(String number) {
        RestManager.getInstance().getMeetingCount(number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler,
                        "getMeetingCount", 5158) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            MeetingCountResponse response = JsonHelper.fromJson(JsonHelper.toJson(object), MeetingCountResponse.class);

                            getMessage().obj = response;
                        }

                        sendMessage();
                    }

                    @Override
                    public void onHttpError(HttpException e, String s, boolean notRefresh) {
                        super.onHttpError(e, s, notRefresh);
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }
                });
    }


    /**
     * Ends a meeting identified by meetingId, callUri, conferenceNo and mpvc, and returns an
     * OverMeetingResponse in obj when the status flag is true.
     */
    public void overMeeting(String meetingId, String callUri, String conferenceNo, String mpvc) {
        RestManager.getInstance().overMeeting(meetingId, callUri, conferenceNo, mpvc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, "overMeeting", 5163) {
                    @Override
                    public void onNext(Object object, boolean status) {
                        super.onNext(object, status);
                        if (status) {
                            OverMeetingResponse response = JsonHelper.fromJson(JsonHelper.toJson(object), OverMeetingResponse.class);

                            getMessage().obj = response;
                        }

                        sendMessage();
                    }
                });
    }

    /**
     * Asks whether a cloud meeting room has a control password; the reply is parsed into a generic
     * RestResponse, as in the next three methods.
     */
    public void hasControlPwd(String cmrNum) {
        RestManager.getInstance().hasControlPwd(cmrNum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>(handler, "imHasControlPwd", 5172) {
            @Override
            public void onNext(Object result, boolean status) {
                super.onNext(result, status);

                if (status) {

                    RestResponse response = JsonHelper.fromJson(JsonHelper.toJson(result), RestResponse.class);

                    getMessage().obj = response;
                }

                sendMessage();
            }
        });
    }

    /**
     * check meeting pwd.
     */
    public void checkMeetingPwd(String cmrNum, String pwd) {
        // The password travels as a RestManager argument, and only the parsed RestResponse comes
        // back, so the receiver reads the outcome from that response.
        RestManager.getInstance().checkMeetingPwd(cmrNum, pwd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>(handler, "checkMeeingPwd", 5175) {
            @Override
            public void onNext(Object result, boolean status) {
                super.onNext(result, status);

                if (status) {

                    RestResponse response = JsonHelper.fromJson(JsonHelper.toJson(result), RestResponse.class);

                    getMessage().obj = response;
                }

                sendMessage();
            }
        });
    }

    /**
     * get im msg permission
     */
    public void getChatPermission(String conferenceNo, String meetingId, String mpvc) {
        // Fetches the in-meeting chat permission for one meeting and returns the parsed
        // RestResponse in obj when the status flag is true.
        RestManager.getInstance().getChatPermission(conferenceNo, meetingId, mpvc).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>(handler, "getChatPermission", 5178) {
            @Override
            public void onNext(Object result, boolean status) {
                super.onNext(result, status);

                if (status) {
                    RestResponse response = JsonHelper.fromJson(JsonHelper.toJson(result), RestResponse.class);

                    getMessage().obj = response;
                }

                sendMessage();
            }
        });
    }

    /**
     * Changes the meeting chat switch for a meeting on behalf of the given user id and returns the
     * parsed RestResponse.
     */
    public void meetingControlImSwitch(String meetingId, long useId) {
        RestManager.getInstance().meetingControlImSwitch(meetingId, useId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>(handler, "meetingControlIMSwitch", 5181) {
            @Override
            public void onNext(Object result, boolean status) {
                super.onNext(result, status);

                if (status) {
                    RestResponse response = JsonHelper.fromJson(JsonHelper.toJson(result), RestResponse.class);

                    getMessage().obj = response;
                }

                sendMessage();
            }
        });
    }

    /**
     * invite ipc to meeting
     */
    public void inviteIpcToMeeting(String conferenceNo, String enterpriseId, List<IpcFormListData> ipcList) {

        // The whole list is serialized as one JSON array body, so an empty list sends "[]".
        RequestBody requestBody = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(ipcList));
        // The conference number and enterprise id are passed with the body, and the reply is
        // returned as an IpcResponse in obj when the status flag is true.
        RestManager.getInstance().inviteIpcToMeeting(conferenceNo, enterpriseId, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>(handler, "inviteIpcToMeeting", 5204) {
            @Override
            public void onNext(Object result, boolean status) {
                super.onNext(result, status);

                if (status) {
                    IpcResponse response = JsonHelper.fromJson(JsonHelper.toJson(result), IpcResponse.class);

                    getMessage().obj = response;
                }

                sendMessage();
            }
        });
    }
}
