package com.valvirex.android.business;

import android.content.Context;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.utils.ClipboardHelper;
import android.utils.ThreadedHandler;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.manager.DeviceManager;
import com.valvirex.android.model.ConnectTest;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleOptRestData;
import com.valvirex.android.rest.model.OperationActivity;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.json.JsonHelper;
import com.jalrovik.net.bean.NetServerConfig;
import com.jalrovik.net.manager.UrlManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles business responses: it updates local storage first, then passes a result message on to
 * the UI. Unless noted otherwise, the message keeps the HTTP status in arg1.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private ThreadedHandler mBusinessThread;

    private Context mContext;


    private DatabaseAccessor mDBA;

    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();


    private WelcomeImageManager welcomeImageManager;

    private EventReportManager eventReportManager;

    /***
     * Counter of net detection rounds, passed to each detection.
     * */
    private static int sequence = -1;


    private void handleOptCircleMemberAuth(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            NemoCircleOptRestData circleOptRest = (NemoCircleOptRestData) msg.obj;
            if (circleOptRest != null) {
                // The member type is matched case-insensitively. Types other than "user" or "nemo"
                // change nothing but are still forwarded.
                if (circleOptRest.getMemberType().equalsIgnoreCase("user")) {
                    UserProfile userProfile = mDBA.getContactById(circleOptRest.getMemberId());
                    List<NemoCircle> nemoCircleList = mDBA.queryNemoCircleByDeviceId(circleOptRest.getNemoId());
                    for (NemoCircle nemo : nemoCircleList) {
                        // Only the first circle matching the nemo id is updated, and only
                        // "privacy" rules are applied.
                        if (nemo.getNemo().getId() == circleOptRest.getNemoId()) {
                            CommunityRules[] commArray = circleOptRest.getRules();
                            for (CommunityRules rule : commArray) {
                                if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                                    mDBA.updateUserNemoCirclePrivacy(nemo.getId(), userProfile.getId(), rule.getAuthValue());
                                }
                            }
                            break;
                        }

                    }
                } else if (circleOptRest.getMemberType().equalsIgnoreCase("nemo")) {
                    UserDevice userdevice = mDBA.getDeviceById(circleOptRest.getMemberId());
                    List<NemoCircle> nemoCircleList = mDBA.queryNemoCircleByDeviceId(circleOptRest.getNemoId());
                    for (NemoCircle nemo : nemoCircleList) {
                        if (nemo.getNemo().getId() == circleOptRest.getNemoId()) {
                            CommunityRules[] commArray = circleOptRest.getRules();
                            for (CommunityRules rule : commArray) {
                                if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                                    mDBA.updateDeviceNemoCirclePrivacy(nemo.getId(), userdevice.getId(), rule.getAuthValue());
                                }
                            }
                            break;
                        }

                    }

                }
            }
        }
        // The original message is forwarded whatever the status.
        sendMessage2Activity(msg);

    }


    private void handleSrvConfResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {

            // A non-config payload with HTTP_OK returns here without sending 4087, so the UI gets
            // no reply for this response.
            if (!(msg.obj instanceof ServerConfigResponse)) { //avoid crash.
                return;
            }

            ServerConfigResponse scr = (ServerConfigResponse) msg.obj;
            // Every saved server config carries id 1.
            scr.setId(1L);

            // The counter is static and starts at -1, so the first detection round gets 0, and
            // every later response of any instance gets the next number.
            sequence = sequence + 1;

            L.i("BMP", "==========================net test start=============================");
            ArrayList<ConnectTest> connectTestList = scr.getConnetTest();
            // Only the first connect test is used. Any further entries are ignored.
            if (connectTestList != null && connectTestList.size() > 0) {
                ConnectTest connectTest = connectTestList.get(0);
                String address = connectTest.getAddr();
                if (address != null && connectTest.getTestDataBean() != null && connectTest.getTestDataBean().getResult() != null) {
                    boolean withMcuDetect = msg.getData().getBoolean("withMcuDetect", false);
                    boolean needInitBMP = msg.getData().getBoolean("need_init_bmp", false);

                    L.i("BMP", "handleSrvConfResponse connectTest:" + connectTest);
                    L.i("BMP", "handleSrvConfResponse withMcuDetect:" + withMcuDetect);

                    // With MCU detection, saving the config, updating UrlManager, PSTN numbers,
                    // the 4087 reply and the optional init all run only in the detection callback,
                    // after detection ends. The return below stops the same steps running a second
                    // time here.
                    if (withMcuDetect) {
                        DeviceManager.getInstance().detectNetwork(address, 2000, connectTest.getTestDataBean().getResult(), sequence, result -> {
                            L.i("BMP", "anonymous meeting schema token net test end");
                            mDBA.saveServerConfigResp(scr);
                            // Converts the response to NetServerConfig by round-tripping it
                            // through JSON, so only fields with matching JSON names carry over.
                            UrlManager.setServerConfig(JsonHelper.fromJson(JsonHelper.toJson(scr), NetServerConfig.class));

                            setRTCSDKConfig();
                            PstnNumberManager pstnNumberManager = new PstnNumberManager(mContext);
                            pstnNumberManager.savePSTN();
                            // arg1 and the request bundle are copied so the receiver sees the
                            // status and flags such as need_init_bmp.
                            Message message = Message.obtain(null, 4087);
                            message.arg1 = msg.arg1;
                            message.setData(msg.getData());
                            sendMessage2Activity(message);
                            L.i("BMP", "schema shouldInitBMP ::" + needInitBMP);
                            if (needInitBMP) {
                                init(mBusinessThread);
                            }
                        });
                        return;
                    } else {
                        // Without the callback, detection runs while the config below is saved and
                        // sent at once. The parameters are stored so later rounds can reuse them.
                        DeviceManager.getInstance().detectNetwork(address, 2000, connectTest.getTestDataBean().getResult(), sequence);

                        if (connectTest.getAccessories() != null) {
                            UserConfigPreferences.getInstance().saveInt("mcuDetectMaxCount", connectTest.getAccessories().getRetry_count());
                            // The retry count key stores the current round number, not a count of
                            // retries.
                            UserConfigPreferences.getInstance().saveInt("mcuDetectRetryCount", sequence);
                            UserConfigPreferences.getInstance().saveInt("mcuDetectTimeout", 2000);
                            UserConfigPreferences.getInstance().saveString("mcuDetectAddress", address);
                            UserConfigPreferences.getInstance().saveString("mcuDetectResult", connectTest.getTestDataBean().getResult());

                        } else {
                            // Without accessories the address, result and count are reset, but
                            // mcuDetectMaxCount keeps its old value.
                            UserConfigPreferences.getInstance().saveString("mcuDetectAddress", "");
                            UserConfigPreferences.getInstance().saveInt("mcuDetectRetryCount", 0);
                            UserConfigPreferences.getInstance().saveString("mcuDetectResult", "");
                        }
                    }
                }
            }

            // This runs when there is no usable connect test or when MCU detection was not
            // requested.
            mDBA.saveServerConfigResp(scr);
            UrlManager.setServerConfig(JsonHelper.fromJson(JsonHelper.toJson(scr), NetServerConfig.class));

            setRTCSDKConfig();

            PstnNumberManager pstnNumberManager = new PstnNumberManager(mContext);
            pstnNumberManager.savePSTN();

            Message message = Message.obtain(null, 4087);
            message.arg1 = msg.arg1;
            message.setData(msg.getData());
            sendMessage2Activity(message);

            boolean shouldInitBMP = msg.getData().getBoolean("need_init_bmp", false);
            L.i("BMP", "shouldInitBMP ::" + shouldInitBMP);

            if (shouldInitBMP) {
                init(mBusinessThread);
            }
        } else {
            // On failure arg1 stays at Message.obtain's default of 0, so the UI sees 0 rather than
            // the HTTP status; only the bundle is carried over.
            Message message = Message.obtain(null, 4087);
            message.setData(msg.getData());
            sendMessage2Activity(message);
        }
    }

    private void handleCommonResponse(Message msg) {
        // These three replies change device membership, so the device list is refreshed before
        // forwarding. arg2 becomes the outgoing what.
        if (msg.arg2 == 4101
                || msg.arg2 == 4107
                || msg.arg2 == 4111) {
            ContactManager.getInstance().getDeviceList(mBusinessThread);
        }
        sendMessage(msg.arg2, msg.arg1, msg.obj);
    }

    private void handleRemoveMetadataResp(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            // On success obj must be the removed event's Long id.
            handleRemoveKeyEvent((Long) msg.obj);
        }
        sendMessage(4052, msg.arg1, msg.obj);
    }

    private void handleGenVodPublicUrl(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            String url = msg.getData().getString("publicUrl");
            long deviceId = msg.getData().getLong("vodFileId");
            long recordingId = msg.getData().getLong("favoriteId");
            mDBA.updateVodPublicUrl(recordingId, deviceId, url);
            // Forwards a fresh copy made by Message.obtain(msg) rather than the incoming message
            // itself.
            sendMessage2Activity(Message.obtain(msg));
        } else {
            sendMessage(4050, msg.arg1, msg.obj);
        }
    }

    private void handleCmrShareUrl(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            String cmrId = msg.getData().getString("cmrId");
            sendMessage2Activity(msg);
            eventReportManager.reportCmrShare(cmrId, "got_sharing_url",
                    mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId());
        } else {
            sendMessage(4611, msg.arg1, msg.obj);
        }
    }


    private void handleUpdateFavoName(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            long favoriteId = msg.getData().getLong("fileId");
            String name = msg.getData().getString("displayName");
            mDBA.updateVodDisplayName(favoriteId, name);
            sendMessage2Activity(Message.obtain(msg));
        } else {
            sendMessage(4053, msg.arg1, msg.obj);
        }
    }

    private void handleRemoveVodPublicUrl(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            long deviceId = msg.getData().getLong("vodFileId");
            long recordingId = msg.getData().getLong("favoriteId");
            mDBA.updateVodPublicUrl(recordingId, deviceId, null);
            sendMessage2Activity(Message.obtain(msg));
        } else {
            sendMessage(4051, msg.arg1, msg.obj);
        }
    }

    private void handleUnBindDeviceResp(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            // obj must be a boxed Long nemo id. Unboxing a null throws.
            long nemoId = (long) msg.obj;
            mDBA.removeDevice(nemoId);
            mDBA.deleteNotificationByNemoId(nemoId);
            mDBA.deleteFamilyAlbumByNemoId(nemoId);
            // 4103, with no payload, is sent only on success and only after the local rows are
            // gone. Receivers that reload from storage therefore see the deletion.
            sendMessage(4102, HttpURLConnection.HTTP_OK, msg.obj);
            sendMessage(4103, HttpURLConnection.HTTP_OK, null);
        } else {
            sendMessage(4102, msg.arg1, msg.obj);
        }
    }

    private void handleExitCircleResp(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            long nemoId = (long) msg.obj;
            mDBA.removeDevice(nemoId);
            // Leaving a circle removes the device and album but, unlike unbinding, keeps the
            // notifications.
            mDBA.deleteFamilyAlbumByNemoId(nemoId);
            sendMessage(4108, HttpURLConnection.HTTP_OK, msg.obj);
            sendMessage(4103, HttpURLConnection.HTTP_OK, null);
        } else {
            sendMessage(4108, msg.arg1, msg.obj);
        }
    }

    private void handleRemoveFriendResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            removeLocalFriend((Long) msg.obj);
            sendMessage(4070, HttpURLConnection.HTTP_OK, null);
            sendMessage(4103, HttpURLConnection.HTTP_OK, null);
        } else {
            sendMessage(4070, msg.arg1, msg.obj);
        }
    }

    private void removeLocalFriend(long contactId) {
        mDBA.deleteContactRelatedData(contactId);
    }

    private void handleWebSocketKickedOut(Message msg) {
        L.i("BMP", "receive kick out message");
        L.i("BMP", "send kick out message to UI");

        // arg1 is a string resource id. The prompt is saved before the UI is told and before
        // logout clears the session.
        String message = mContext.getResources().getString(msg.arg1);
        updateUserKickedOutPrompt(message);

        sendMessage(1006, msg.arg1, msg.arg2, null);

        logout();
    }

    private void handleMustUpdate(Message msg) {
        sendMessage(1007, msg.arg1, msg.arg2, null);
    }

    public void handleDeleteRecordFileResponse(Message msg) {
        // Both 200 and 204 count as success. obj is [fileId, recordingId], and on success only
        // fileId is sent on.
        if (msg.arg1 == HttpURLConnection.HTTP_OK || msg.arg1 == HttpURLConnection.HTTP_NO_CONTENT) {
            ArrayList<Long> list = (ArrayList<Long>) msg.obj;
            long fileId = list.get(0);
            long recordingId = list.get(1);
            mDBA.deleteVodFile(fileId);
            mDBA.removeAutoRecordEventFavoritieStatus(recordingId);
            sendMessage(4045, msg.arg1, fileId);
        } else {
            sendMessage(4045, msg.arg1, msg.obj);
        }
    }


    public void handleRenameFavoriteResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            // obj is [favoriteId, deviceId, displayName]. The reply reuses the incoming what.
            ArrayList<Object> list = (ArrayList<Object>) msg.obj;
            long favoriteId = (Long) list.get(0);
            long deviceId = (Long) list.get(1);
            String displayName = (String) list.get(2);
            mDBA.updateFavoriteDisplayName(favoriteId, displayName);
        }
        sendMessage(msg.what, msg.arg1, msg.obj);
    }

    public void handleDeleteCMRVodResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            ArrayList<Object> list = (ArrayList<Object>) msg.obj;
            // Non-numeric ids fall back to 0.
            long fileId = ClipboardHelper.parseLong(list.get(0), 0L);
            long deviceId = ClipboardHelper.parseLong(list.get(1), 0L);
            String displayName = (String) list.get(2);
            mDBA.deleteVodFile(fileId);
            sendMessage(4603, msg.arg1, fileId);
        } else {
            sendMessage(4603, msg.arg1, msg.obj);
        }
    }

    public void handleDeleteHomelessVodFileResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            // obj must be a boxed Long file id.
            long fileId = (long) msg.obj;
            mDBA.deleteVodFileByFileId(fileId);
            sendMessage(4059, msg.arg1, fileId);
        } else {
            sendMessage(4059, msg.arg1, msg.obj);
        }
    }


    private void handleQueryUserResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            UserProfile user = (UserProfile) msg.obj;

            UserProfile local_user = mDBA.getContactById(user.getId());
            if (local_user != null) {
                // A local contact is preferred over the server copy. State 1 is reset to 0, and
                // other local states are kept.
                if (local_user.getState() == 1) {
                    local_user.setState(0);
                }
                user = local_user;
            } else {
                // Users not stored locally are always reported with state 0.
                user.setState(0);
            }
            sendMessage(4064, HttpURLConnection.HTTP_OK, user);
        } else {
            sendMessage(4064, msg.arg1, msg.obj);
        }
    }

    private void handleQueryNemoNumberResp(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            sendMessage(4112, HttpURLConnection.HTTP_OK, (SimpleNemoInfo) msg.obj);
        } else {
            sendMessage(4112, msg.arg1, msg.obj);
        }
    }

    private void hanleGetCallUrlInfoResp(Message msg) {
        sendMessage2Activity(msg);
    }


    private void hanleCheckNumberPwd(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            CallRecord callRecord = (CallRecord) msg.obj;
            //在这里更新pwd 密码
            mDBA.updateCallRecordPwd(callRecord.getDailNumber(), callRecord.getRoompwd());
        }
        sendMessage2Activity(msg);
    }

    private void handleSetFavorityResponse(Message msg) {
        long recordingId = msg.getData().getLong("favoriteId");
        long fileId = msg.getData().getLong("fileId");
        final String oriName = msg.getData().getString("displayName");
        boolean notify = msg.getData().getBoolean("openToCircle");
        // The local update depends only on displayName being present, not on arg1, so a failed
        // response that still carries the name also marks the event as favorite.
        if (oriName != null) {
            mDBA.updateKeyNemoEvent(fileId, oriName, notify);
            mDBA.updateEventFavorities(recordingId, fileId, true);
        }
        List<Long> temp = new ArrayList<Long>();
        temp.add(recordingId);
        temp.add(fileId);
        // arg2 carries fileId narrowed to int, so only the low 32 bits survive (4294967297 becomes
        // 1). The full ids travel in the list as [recordingId, fileId].
        sendMessage(4044, msg.arg1, (int) fileId, temp);

    }

    private void handleSyncRecordingListResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            List<VodFile> list = (List) msg.getData().getParcelableArrayList("business.response.list.data");
            // On success an empty or missing list saves nothing and sends no 4049.
            if (list != null && list.size() > 0) {
                for (VodFile f : list) f.setHasRead(true);
                mDBA.saveFavoriteFiles(list);
                sendMessage(4049, msg.arg1, null);
            }
        } else {
            sendMessage(4049, msg.arg1, msg.obj);
        }
        // Marked as loaded even when the request failed or the list was empty.
        dataRecorder.setLoaded(3);
    }

    private void handleSyncCMRVodResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            String cmr = (String) msg.obj;
            List<VodFile> list = (List) msg.getData().getParcelableArrayList("business.response.list.data");
            // On success an empty list sends no 4602.
            if (list != null && list.size() > 0) {
                for (VodFile f : list) f.setHasRead(true);
                mDBA.saveCMRVods(list);
                sendMessage(4602, msg.arg1, null);
            }
        } else {
            sendMessage(4602, msg.arg1, msg.obj);
        }
    }

    private void handleSyncHomelessVodResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            List<VodFile> list = (List) msg.getData().getParcelableArrayList("business.response.list.data");
            if (list != null && list.size() > 0) {
                for (VodFile f : list) f.setHasRead(true);
            }
            // Unlike the other sync handlers, this saves and sends 4058 even when the list is
            // empty or missing.
            mDBA.saveFavoriteFiles(list);

            sendMessage(4058, msg.arg1, null);

        } else {
            sendMessage(4058, msg.arg1, msg.obj);
        }
    }

    private void handleSyncPromotionResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            final Promotion promotionItem = (Promotion) msg.obj;
            // A null promotion means none is active. All stored promotions are removed and 4214
            // goes to the activity with no payload.
            if (promotionItem == null) {
                mDBA.deleteAllPromotions();
                Message sMsg = Message.obtain();
                sMsg.obj = null;
                sMsg.what = 4214;
                sendMessage2Activity(sMsg);
                return;
            }
            // A promotion without an activity URL is dropped silently: nothing is stored and no
            // reply is sent.
            if (TextUtils.isEmpty(promotionItem.getActivityUrl())) {
                return;
            }
            // Keeps only the promotion with this start time before upserting it.
            mDBA.deleteOtherPromotionsExclude(promotionItem.getStartTime());
            mDBA.createOrUpdatePromotion(promotionItem);
            sendMessage(4211, msg.arg1, promotionItem);
        } else {
            sendMessage(4211, msg.arg1, msg.obj);
        }
    }


    private void handleOperationActivityResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            // Non-OK responses are ignored and no reply is sent. Activities from this path are
            // never reported.
            List<OperationActivity> activityList = (List) msg.getData().getParcelableArrayList("business.response.list.data");
            handleOperationActivity(false, msg, activityList);
        }
    }

    /**
     * Processes welcome and layer activities in order. DELETED removes the stored one. NORMAL
     * replaces it only when the operation id differs, so a repeated id triggers no new download
     * and no new 4221.
     */
    private void handleOperationActivity(boolean report, Message msg, List<OperationActivity> activityList) {
        if (activityList == null || activityList.size() == 0) return;

        for (OperationActivity operationActivity : activityList) {
            if (operationActivity.getType() == OperationActivity.OperationActivityType.WELCOME.getType()) {
                if (operationActivity.getStatus() == OperationActivity.OperationActivityStatus.DELETED.getValue()) {
                    mDBA.deleteWelcomeOperation();
                    welcomeImageManager.deleteWelcomeFile();
                } else if (operationActivity.getStatus() == OperationActivity.OperationActivityStatus.NORMAL.getValue()) {
                    if (report) {
                        eventReportManager.reportOperationActivity("welcome","received",mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId(),operationActivity.getId());
                    }
                    WelcomeOperation welcomeOperation = mDBA.queryWelcomeOperation();
                    WelcomeOperation added = new WelcomeOperation(operationActivity);

                    if (welcomeOperation == null) {
                        mDBA.createOrUpdateWelcomeOperation(added);
                        // The record is saved before the download, so a malformed image URL leaves
                        // the operation stored without an image.
                        try {
                            welcomeImageManager.downloadWelcomeImage(new URL(added.getImage1()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!welcomeOperation.getOperationId().equals(added.getOperationId())) {
                            mDBA.deleteWelcomeOperation();
                            mDBA.createOrUpdateWelcomeOperation(added);
                            try {
                                welcomeImageManager.downloadWelcomeImage(new URL(added.getImage1()));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }

            } else if (operationActivity.getType() == OperationActivity.OperationActivityType.LAYER.getType()) {
                if (operationActivity.getStatus() == OperationActivity.OperationActivityStatus.DELETED.getValue()) {
                    mDBA.deleteLayerOperation();
                } else if (operationActivity.getStatus() == OperationActivity.OperationActivityStatus.NORMAL.getValue()) {
                    if (report) {
                        eventReportManager.reportOperationActivity("layer","received",mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId(),operationActivity.getId());
                    }
                    LayerOperation layerOperaton = mDBA.queryLayerOperation();
                    LayerOperation layerOperaton_added = new LayerOperation(operationActivity);

                    if (layerOperaton == null) {
                        mDBA.createOrUpdateLayerOperation(layerOperaton_added);
                        sendMessage(4221, msg.arg1, layerOperaton_added);
                    } else {

                        // 4221 is sent only when a layer operation is new or replaces a different
                        // one.
                        if (!layerOperaton.getOperationId().equals(layerOperaton_added.getOperationId())) {
                            mDBA.deleteLayerOperation();
                            mDBA.createOrUpdateLayerOperation(layerOperaton_added);
                            sendMessage(4221, msg.arg1, layerOperaton_added);
                        }
                    }

                }
            }

        }


    }

    private void handleSyncNemoKeyEventsResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            List<String> keyEvents = msg.getData().getStringArrayList("business.response.list.data");
            // On success an empty list changes nothing and sends no 4041.
            if (keyEvents != null && keyEvents.size() > 0) {
                List<KeyNemoEvent> list = new ArrayList<KeyNemoEvent>();
                for (String jsonKeyEvent : keyEvents) {
                    KeyNemoEvent keyNemoEvent = JsonHelper.fromJson(jsonKeyEvent, KeyNemoEvent.class);
                    KeyNemoEvent exist = mDBA.queryKeyEventById(keyNemoEvent.getFileId());
                    if (exist != null) {
                        // The local played flag survives the refresh. Favorite status is derived
                        // only from favoriteId > 0, so favoriteId 0 is not a favorite.
                        keyNemoEvent.setPlayed(exist.isPlayed());
                    }
                    keyNemoEvent.setFavority(keyNemoEvent.getFavoriteId() > 0);
                    list.add(keyNemoEvent);
                }
                mDBA.updatedAllKeyEvents(list);
                sendMessage(4041, msg.arg1, null);
            }
        }
    }


}
