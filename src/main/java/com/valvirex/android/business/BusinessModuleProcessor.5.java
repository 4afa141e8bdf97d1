package com.valvirex.android.business;
import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.utils.ClipboardHelper;
import android.utils.ThreadedHandler;

import com.valvirex.android.R;
import com.valvirex.android.business.utils.DeskTopNotifyUtil;
import com.valvirex.android.data.ent.Ent;
import com.valvirex.android.data.ent.EntArrays;
import com.valvirex.android.data.ent.EntOpAdd;
import com.valvirex.android.db.po.Enterprise;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.manager.FolderManager;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.preferences.CmrPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.Album;
import com.valvirex.android.rest.model.AlbumDataBuilder;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.AlbumRestData;
import com.valvirex.android.rest.model.ChangeNemoConfigData;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CmrRestData;
import com.valvirex.android.rest.model.CommunityNemo;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.CommunityUser;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.MeetingCountResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleRestData;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.SpaceResponse;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.NotificationDataBuilder;
import com.jalrovik.net.manager.UrlManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import vulture.module.base.ModuleTag;
import vulture.module.base.ModuleContainer;

/**
 * to deal with the messages from other modules and network module.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private Context mContext;

    private DatabaseAccessor mDBA;

    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();

    private ModuleContainer mContainer;

    private ThreadedHandler mBusinessThread;

    private String name = null;

    private CmrPreferences cmrPreference;


    private void handleNemoCircleLoaded(Message msg) {
        L.i("BMP", "handleNemoCircleLoaded enter");
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            NemoCircleRestData data = (NemoCircleRestData) msg.obj;

            List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(data.getNemo().getId());
            for (NemoCircle circle : circles) {
                // Only the circle named in the response survives for this device; every other
                // stored circle of the same device is deleted, so a device keeps at most one
                // circle.
                if (circle.getId() != data.getId()) {
                    mDBA.deleteNemoCircle(circle);
                }
            }

            NemoCircle nemoCircle = new NemoCircle();
            nemoCircle.setId(data.getId());
            nemoCircle.setManager(data.getManager());
            nemoCircle.setNemo(data.getNemo());

            // Clears the stored membership of this circle before it is rebuilt from the response,
            // so members missing from the response do not linger.
            mDBA.deleteNemoCircleData(nemoCircle.getId(), false);

            // An already stored contact is reused as is; the manager from the response is inserted
            // only when unknown, so local contact fields are not overwritten.
            UserProfile contact = mDBA.getContactById(nemoCircle.getManager().getId());
            if (contact == null) {
                contact = nemoCircle.getManager();
                mDBA.createOrUpdateContact(contact);
            }

            UserDevice device = mDBA.getDeviceById(nemoCircle.getNemo().getId());
            if (device == null) {
                device = nemoCircle.getNemo();
            }
            // The device is marked seen whether it came from the database or the response, and is
            // saved either way.
            device.setSeenDevice(true);

            mDBA.createOrUpdateDevice(device);
            // The circle is written after its manager and device rows, and before the user and
            // device links that reference it.
            mDBA.createOrUpdateNemoCircle(nemoCircle);

            if (data.getUsers() != null) {
                for (CommunityUser user : data.getUsers()) {
                    contact = mDBA.getContactById(user.getUser().getId());
                    if (contact == null) {
                        contact = user.getUser();
                        mDBA.createOrUpdateContact(contact);
                    }

                    UserNemoCircle userNemoCircle = new UserNemoCircle();
                    userNemoCircle.setUser(contact);
                    userNemoCircle.setCircle(nemoCircle);
                    // Rule names match case-insensitively and a later "privacy" rule overrides an
                    // earlier one; with no such rule the privacy value is left unset.
                    for (CommunityRules rule : user.getRules()) {
                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            userNemoCircle.setPrivacy(rule.getAuthValue());
                        }
                    }

                    mDBA.createOrUpdateUserNemoCircle(userNemoCircle);
                }
            }

            if (data.getNemos() != null) {
                for (CommunityNemo communityNemo : data.getNemos()) {
                    device = mDBA.getDeviceById(communityNemo.getNemo().getId());
                    if (device == null) {
                        device = communityNemo.getNemo();
                        mDBA.createOrUpdateDevice(device);
                    }

                    DeviceNemoCircle deviceNemo = new DeviceNemoCircle();
                    deviceNemo.setDevice(device);
                    deviceNemo.setCircle(nemoCircle);
                    deviceNemo.setAdminDisplayName(communityNemo.getAdminDisplayName());
                    deviceNemo.setNemoNumber(communityNemo.getNemoNumber());
                    for (CommunityRules rule : communityNemo.getRules()) {
                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            deviceNemo.setPrivacy(rule.getAuthValue());
                        }
                    }

                    mDBA.createOrUpdateDeviceNemoCircle(deviceNemo);
                }
            }

            // 4120 is sent only on success; a failed response returns without notifying anyone.
            sendMessage(4120, HttpURLConnection.HTTP_OK, null);
        }
        L.i("BMP", "handleNemoCircleLoaded exit");
    }

    private void handleSyncAlbumResponse(Message msg) {
        L.i("BMP", "handleNemoAlbumLoaded enter");
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            List<AlbumRestData> listData = (ArrayList<AlbumRestData>) msg.obj;
            // For this response arg2 carries the device id that owns the albums.
            int deviceId = msg.arg2;
            // An empty or null list saves nothing and sends no 4200.
            if (null != listData && listData.size() > 0) {
                List<Album> listAlbum = new ArrayList<>();
                for (AlbumRestData albumRestData : listData) {
                    Album album = new Album();
                    album.setRecordid(albumRestData.getRecordid());
                    album.setChannel(albumRestData.getChannel());
                    album.setNemoid(deviceId);
                    album.setOperator(albumRestData.getOperator());
                    album.setCount(albumRestData.getCount());
                    album.setTimestamp(albumRestData.getTimestamp());
                    // Albums fetched by sync count as already read, unlike those created from
                    // notifications.
                    album.setHasRead(true);
                    // Each item gets the record id and a back reference to its album before the
                    // batch is saved.
                    for (AlbumItem item : albumRestData.getItems()) {
                        item.setRecordid(albumRestData.getRecordid());
                        item.setAlbum(album);
                    }
                    listAlbum.add(album);
                }

                mDBA.saveAlbumsFromApi(deviceId, listAlbum, listData);
                sendMessage(4200, HttpURLConnection.HTTP_OK, null);
            }
        }
        L.i("BMP", "handleNemoAlbumLoaded exit");
    }

    public void handleDeleteAlbumFromNemoResponse(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            String recordId = (String) msg.obj;
            mDBA.deleteAlbum(recordId);
        }
        // 4202 is forwarded for every status with the original obj, which on success is the record
        // id string.
        sendMessage(4202, msg.arg1, msg.obj);
    }

    public void handleEpidemcGiveResponse(Message msg) {
        Message sendMsg = Message.obtain();
        sendMsg.arg1 = msg.arg1;
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            sendMsg.what = 5156;
            sendMsg.obj = (SpaceResponse) msg.obj;
            sendMessage2Activity(sendMsg);
        } else if (msg.arg1 == 204) {
            sendMsg.what = 5156;
            sendMsg.obj =  msg.obj;
            sendMessage2Activity(sendMsg);
        } else {
            sendMsg.what = 5157;
            sendMsg.obj =  msg.obj;
            sendMessage2Activity(sendMsg);
        }
    }

    public void handleMeetingCountResponse(Message msg) {
        Message sendMsg = Message.obtain();
        sendMsg.arg1 = msg.arg1;
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            sendMsg.what = 5159;
            sendMsg.obj = (MeetingCountResponse) msg.obj;
            sendMessage2Activity(sendMsg);
        } else if (msg.arg1 == 204) {
            sendMsg.what = 5159;
            sendMsg.obj =  msg.obj;
            sendMessage2Activity(sendMsg);
        } else {
            sendMsg.what = 5160;
            sendMsg.obj =  msg.obj;
            sendMessage2Activity(sendMsg);
        }
    }

    public void handleGetAdvertUrl(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            sendMessage(4222, msg.arg1, msg.obj);
        }
    }

    private void handleDeleteAlbumFromNemoByNotification(NotificationContent content) {
        Album album = mDBA.queryAlbumByRecordId(content.getRecordid());
        if (null != album) {
            mDBA.deleteAlbum(album.getRecordid());
            // Reuses 4202 but carries the Album object rather than a record id string; listeners
            // must accept both. Nothing is sent when the album is not stored locally.
            sendMessage(4202, HttpURLConnection.HTTP_OK, album);
        }
    }

    private void handleChangeNemoConfig(NotificationContent content) {
        List<ChangeNemoConfigData.KVConfig> listConfig = content.getConfig();
        String valueAutoRecord = "";
        String valueNemoType = "";
        // Names match case-sensitively and a later entry overrides an earlier one. An empty value
        // counts as absent, so a notification cannot clear either setting.
        for (ChangeNemoConfigData.KVConfig kvConfig : listConfig) {
            if (kvConfig.getName().equals("enableAutoRecord")) {
                valueAutoRecord = kvConfig.getValue();
            }
            if (kvConfig.getName().equals("nemoType")) {
                valueNemoType = kvConfig.getValue();
            }
        }
        if (!TextUtils.isEmpty(valueAutoRecord) || !TextUtils.isEmpty(valueNemoType)) {
            Config config = mDBA.getDeviceConfig(content.getNemoId());
            // Without a stored config for the device the change is dropped and no 4116 is sent.
            if (null != config) {
                if (!TextUtils.isEmpty(valueAutoRecord)) {
                    config.setEnableAutoRecord(valueAutoRecord);
                }
                if (!TextUtils.isEmpty(valueNemoType)) {
                    config.setNemoType(valueNemoType);
                }
                mDBA.createOrUpdateUserDeviceConfig(config);
                Message msg = Message.obtain();
                msg.obj = config;
                msg.what = 4116;
                sendMessage2Activity(msg);
            }
        }
    }


    public boolean isMyCMRNumber(String cmrNumber) {
        return mDBA.isMyCMRNumber(cmrNumber);
    }

    public void  handleNemoNettoolAdvice(NotificationContent content) {
        NemoNettoolAdvice nettoolAdvice = new NemoNettoolAdvice();
        nettoolAdvice.setId(content.getAdviceId());
        nettoolAdvice.setAdviceType(content.getAdviceType());
        nettoolAdvice.setNemoId(content.getNemoId());
        nettoolAdvice.setCreateTime(nettoolAdvice.getCreateTime());
        mDBA.saveNemoNettoolAdviceWithDeleteOldByNemoId(nettoolAdvice);
        sendMessage(4502, null);
    }

    private void handleAddAlbumRecord(NotificationContent content) {
        String desUserName = "";
        Album album = AlbumDataBuilder.buildAlbum(content);

        List<AlbumItem> item = AlbumDataBuilder.buildAlbumItems(album, content);

        // The album is saved before upload cleanup, so a failure in the cleanup (swallowed below)
        // does not lose it.
        mDBA.createOrUpdateAlbumAndItems(false, album, item);

        mDBA.getLoginResponse();
        try {
            UploadFile file = mDBA.queryUploadFile(album.getNemoid(), album.getRecordid());
            if (null != file) {
                String[] nFileNames = file.getUploadFiles();
                for (String nFileName : nFileNames) {
                    File temp = new File(nFileName);
                    // deleteOnExit only schedules removal for when the VM exits; the files stay on
                    // disk until then.
                    temp.deleteOnExit();
                }
                mDBA.deleteUploadFile(album.getNemoid(), album.getRecordid());
            }
        } catch (Exception e) {
            //ignore this exception
        }
        // Only albums added by someone other than the logged-in user raise a notification. The
        // text is the operator name, or the "someone" string if unknown, followed by the formatted
        // message with the item count, e.g. 3 items gives that message formatted with 3.
        if (album.getOperator() != mDBA.getLoginUser().getId()) {
            UserProfile user = mDBA.getContactById(album.getOperator());
            if (null != user) {
                desUserName = user.getDisplayName();
            }
            if (TextUtils.isEmpty(desUserName)) {
                desUserName = mContext.getResources().getString(R.string.someone);
            }
            desUserName = desUserName + mContext.getResources().getString(R.string.notice_receive_new_album, content.getItems().size());
            sendNotificationBarMessage(new ToNotificationBar("ADD_RECORD_TO_ALBUM", desUserName));
            DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext, desUserName, mDBA.getDeskTopBadgeCount());
        }

        // Sent on every call, whether or not a notification was raised.
        sendMessage(4054, HttpURLConnection.HTTP_OK, null);
    }



    /**
     * Update deviceLocalData to db and cache, then sync the circles and albums of each device.
     *
     * @param msg
     */
    private void handleSyncDeviceListResponse(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            List<UserDevice> deviceLocalData = msg.getData().getParcelableArrayList("business.response.list.data");

            List<NemoCircle> nemeCircles = mDBA.queryNemoCircle();
            if (null != nemeCircles) {
                List<NemoCircle> tmpNemoCircles = new ArrayList<>();
                // Collects every stored circle whose device is absent from the new list; with a
                // null or empty list, every circle is collected.
                for (NemoCircle item : nemeCircles) {
                    boolean hasFlag = false;
                    if (null != deviceLocalData && deviceLocalData.size() > 0) {
                        for (UserDevice itemDevice :deviceLocalData) {
                            if (item.getNemo().getId() == itemDevice.getId()) {
                                hasFlag = true;
                            }
                        }
                    }
                    if (!hasFlag) {
                        tmpNemoCircles.add(item);
                    }
                }
                if (tmpNemoCircles.size() > 0) {
                    // Parallel arrays: index i holds the device id and circle id of the same
                    // circle.
                    long[] idTmp = new long[tmpNemoCircles.size()];
                    long[] circleIdTmp = new long[tmpNemoCircles.size()];
                    for (int i = 0; i < tmpNemoCircles.size(); i++) {
                        NemoCircle temp = tmpNemoCircles.get(i);
                        idTmp[i] = temp.getNemo().getId();
                        circleIdTmp[i] = temp.getId();
                    }
                    mDBA.deleteNemoCirclesWithDeviceIds(idTmp, circleIdTmp);
                }
            }

            // The device list is saved after stale circles are removed; each remaining device then
            // triggers its own circle, favorites and album sync.
            mDBA.saveSyncDeviceListResponse(deviceLocalData);
            if (deviceLocalData != null && deviceLocalData.size() > 0) {
                for (UserDevice item : deviceLocalData) {
                    ContactManager.getInstance().syncNemoCircle(mBusinessThread, item.getId());
                    MeetingManager.getInstance().syncFavoriteFiles(item.getId());
                    MeetingManager.getInstance().getAlbumList(item.getId());
                }
            } else {
                // With no devices no circle sync will run, so all circles are cleared here and
                // 4120 is sent directly.
                mDBA.deleteAllNemoCircles();
                sendMessage(4120, HttpURLConnection.HTTP_OK, null);
            }

            sendMessage(4100, null);
        }
        // Runs whatever the status, so a failed sync still marks data set 2 as loaded.
        dataRecorder.setLoaded(2);
    }

    private void handleSyncCmrListResponse(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            List<CloudMeetingRoom> serverCmrs = msg.getData().getParcelableArrayList("business.response.list.data");

            if(serverCmrs != null && !serverCmrs.isEmpty()) {
                // Only the first entry is treated as the user's own room; its meeting number and
                // password are cached and a VOD list load starts at offset 0 with 20 entries.
                if(serverCmrs.get(0) != null && !TextUtils.isEmpty(serverCmrs.get(0).getId())) {
                    FolderManager.getInstance().loadCmrVodList(mContainer, ModuleTag.BUSINESS_MODULE, mContext, UrlManager.getUserId(), 0, 20, mDBA);

                    UserConfigPreferences.getInstance().saveString("_key_my_meeting_number", serverCmrs.get(0).getMeetingNumber());
                    UserConfigPreferences.getInstance().saveString("_key_my_meeting_passwd", serverCmrs.get(0).getPassword());
                    UserConfigPreferences.getInstance().setShouldQueryMeetingPwd(false);
                }

                List<CloudMeetingRoom> localCmrs = mDBA.getCmrs();
                // An empty local table is filled with every server room; otherwise local rooms are
                // matched by id, updated when found and deleted when not.
                if(localCmrs != null && localCmrs.isEmpty()) {
                    for (CloudMeetingRoom item : serverCmrs) {
                        L.i("BMP", "handleSyncCmrListResponse, cmrsDb.isEmpty, " + item);
                        mDBA.createOrUpdateCmr(item);
                    }
                } else {
                    for (CloudMeetingRoom itemDb : localCmrs) {
                        boolean deleteFlag = true;
                        for (CloudMeetingRoom itemCmr : serverCmrs) {
                            L.i("BMP", "handleSyncCmrListResponse, " + itemCmr);

                            if (itemDb.getId().equals(itemCmr.getId())) {
                                deleteFlag = false;
                                mDBA.createOrUpdateCmr(itemCmr);
                                break;
                            }
                        }
                        if (deleteFlag) {
                            mDBA.deleteCmr(itemDb.getId());
                        }
                    }
                }
            } else {
                // A null or empty server list removes all local rooms.
                mDBA.deleteCmr();
            }

            sendMessage(4520, HttpURLConnection.HTTP_OK, null);
        } else {
            // On failure 4520 is sent without the status code.
            sendMessage(4520, null);
        }
    }

    private void handleSyncContactResponse(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            ArrayList<UserProfile> contacts = msg.getData().getParcelableArrayList("business.response.list.data");
            if (null != contacts) {
                mDBA.saveContactList(contacts);
            }
            sendMessage(4063, msg.arg1, null);
        } else {
            sendMessage(4063, msg.arg1, msg.obj);
        }
        // Runs whatever the status, marking data set 1 as loaded.
        dataRecorder.setLoaded(1);
    }
    private void handleSyncEnterpriseContact(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            boolean loadEnntFlag = false;
            EntArrays entArrays = (EntArrays)msg.obj;
            if (null != entArrays && null != entArrays.getEnterprises()) {
                for (Ent enterprise : entArrays.getEnterprises()) {
                    if (enterprise.getId() != null
                            && !ClipboardHelper.isEmpty(enterprise.getId())) {
                        L.i("BMP", "handleSyncEnterpriseContact: enterprise:"+enterprise.getId());
                        // Runs for every enterprise with an id, before the sync type is checked,
                        // so types 3 and unknown types still set these flags.
                        initContactZip(true);
                        mDBA.updateLoginResponseUserinEnterpriseById(true);
                        // Sync type 3 and unknown types are skipped, 2 removes the enterprise, 0
                        // replaces it completely; only 2 and 0 cause 4700.
                        if (enterprise.getSyncType() == 3) {
                            continue;
                        } else if (enterprise.getSyncType() == 2) {
                            mDBA.removeEnterpriseById(enterprise.getId());
                        } else if (enterprise.getSyncType() == 0) {
                            // Removes the old enterprise first so the full snapshot below replaces
                            // it instead of merging.
                            mDBA.removeEnterpriseById(enterprise.getId());
                            if (enterprise.getAdmin() != null) {
                                Enterprise ent = new Enterprise(enterprise.getId(),
                                        enterprise.getName(), enterprise.getAdmin().getName(),
                                        enterprise.getAdmin().getPhone(), enterprise.getVs());
                                mDBA.saveOrUpdateEnterprise(ent);
                                // Null admin name or phone is stored as an empty string.
                                cmrPreference.setAdminName(ClipboardHelper.toStringOrDefault((Object) ent.getAdminName(), ""));
                                cmrPreference.setAdminPhone(ClipboardHelper.toStringOrDefault((Object) ent.getAdminPhone(), ""));
                            }

                            EntOpAdd opAdd = enterprise.getAdd();
                            mDBA.saveEnterpriseContactUsers(enterprise.getId(), opAdd.getUsers());
                            mDBA.saveEnterpriseContactNemos(enterprise.getId(), opAdd.getNemos());
                            mDBA.saveEnterpriseContactGroups(enterprise.getId(), opAdd.getGroups());

                        } else {
                            continue;
                        }
                        loadEnntFlag = true;
                    } else {
                        // An enterprise without an id means the user is in no enterprise: contacts
                        // are cleared and the per-user "<userId>_isInsertData" flag is reset in
                        // private preferences.
                        mDBA.updateLoginResponseUserinEnterpriseById(false);
                        mDBA.cleanContactTable();
                        name = mDBA.getLoginUser().getId() + "_isInsertData";
                        SharedPreferences preferences = mContext.getSharedPreferences("contactstate", 0);
                        SharedPreferences.Editor editor =preferences.edit();
                        editor.putBoolean(name,false);
                        // commit writes synchronously, so the flag is stored before 5019 is sent.
                        editor.commit();
                        sendMessage(5019, null);
                    }
                }
            }

            if (loadEnntFlag) {
                sendMessage(4700, msg.arg1, null);
            }
        }
    }
    private void handleQueryUserCmr(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            ArrayList<CmrRestData> contacts = msg.getData().getParcelableArrayList("business.response.list.data");
            if (contacts != null && !contacts.isEmpty()) {
                // The meeting number is sent to listeners for any first room, even one the user
                // does not administer.
                sendMessage(4523, msg.arg1, contacts.get(0).getMeetingNumber());

                // Caches number and password only when the room's admin id equals the stored
                // profile id, compared as strings.
                if (UserConfigPreferences.getInstance().getStringWithDefault("_key_user_profile_id", "").
                        equals(String.valueOf(contacts.get(0).getAdminUserId()))) {
                    L.i("BMP", "handleQueryUserCmr, meetingNo : " + contacts.get(0).getMeetingNumber());
                    UserConfigPreferences.getInstance().saveString("_key_my_meeting_number", contacts.get(0).getMeetingNumber());
                    UserConfigPreferences.getInstance().saveString("_key_my_meeting_passwd", contacts.get(0).getPassword());
                    UserConfigPreferences.getInstance().setShouldQueryMeetingPwd(false);
                }
            }
        }
    }
    private void handleQueryScheduledMeetings(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            ArrayList<ScheduledMeeting> lst = msg.getData().getParcelableArrayList("business.response.list.data");
            if (lst != null && !lst.isEmpty()) {
                for (ScheduledMeeting item : lst) {
                    // Marked read before saving; the save call checks read status against the
                    // stored row.
                    item.setReadStatus(1);
                    mDBA.saveOrUpdateScheduledMeetingWithCheckReadStatus(item);
                }
                L.i("BMP", "handleQueryScheduledMeetings lst.size(): " + lst.size());
                // 5010 is sent only when at least one meeting was returned.
                sendMessage(5010, msg.arg1, null);
            }
        }
    }
    private void handleSyncContactRequestedResponse(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            ArrayList<FriendReqData> friendResponseDatas = msg.getData().getParcelableArrayList("business.response.list.data");
            if (null != friendResponseDatas) {
                //save requestors first
                List<UserProfile> friendInfo = new ArrayList<UserProfile>();
                for (FriendReqData friendResponseData : friendResponseDatas) {
                    // Entries without a message id are skipped in both passes, so such requestors
                    // get neither a contact row nor a notification.
                    if (TextUtils.isEmpty(friendResponseData.getMsgId())) {
                        continue;
                    }
                    UserProfile userProfile = new UserProfile();
                    userProfile.setProfilePicture(friendResponseData.getProfilePicture());
                    userProfile.setDisplayName(friendResponseData.getDisplayName());
                    userProfile.setId(friendResponseData.getId());
                    userProfile.setCellPhone(friendResponseData.getCellPhone());
                    friendInfo.add(userProfile);
                }
                // Requestors are stored before the notifications built from them.
                mDBA.saveContactsRequested(friendInfo);

                //save requestors notifications
                for (FriendReqData friendResponseData : friendResponseDatas) {
                    if (TextUtils.isEmpty(friendResponseData.getMsgId())) {
                        continue;
                    }
                    Notification tmp = NotificationDataBuilder.buildFriendReqFromApi(
                            mContext, friendResponseData, mDBA.getLoginUser());
                    mDBA.createOrUpdateNotification(tmp);
                }
            }

            // Sent on any success, even when the list was null.
            sendNotificationsMessage(null);
        }
    }




}
