package com.valvirex.android.business;

import android.log.L;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.valvirex.android.db.SystemTable;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.db.helper.MasterDBHelper;
import com.valvirex.android.db.helper.NewsDBHelper;
import com.valvirex.android.db.helper.UserDBHelper;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.data.ent.EntGroup;
import com.valvirex.android.data.ent.EntNemo;
import com.valvirex.android.data.ent.EntUser;
import com.valvirex.android.db.ExtentionDistributor;
import com.valvirex.android.db.po.DbAvailableCMR;
import com.valvirex.android.db.po.Enterprise;
import com.valvirex.android.db.po.OperationGuide;
import com.valvirex.android.db.po.RecentScheduled;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.db.po.ShareCenterFolder;
import com.valvirex.android.db.po.StoredObject;
import com.valvirex.android.net.bean.GuideVideoBean;
import com.valvirex.android.net.bean.ShareFolderCenterBean;
import com.valvirex.android.rest.model.AiUserInfoResponse;
import com.valvirex.android.rest.model.Album;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.WelcomeOperation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The app's access to its local data: the system database (who is logged in) and the logged-in
 * user's database. Tables with an ORMLite mapping are used directly; the server's beans are kept
 * as JSON rows (StoredObject) under a kind and their id.
 */
public class DatabaseAccessor {
    private static final String TAG = "DatabaseAccessor";
    private static final String KIND_LOGIN = "login";
    private static final String KIND_LAST_LOGIN = "lastLogin";
    private static final String KIND_CONTACT = "contact";
    private static final String KIND_REQUESTER = "requester";
    private static final String KIND_DEVICE = "device";
    private static final String KIND_DEVICE_CONFIG = "deviceConfig";
    private static final String KIND_SERVER_CONFIG = "serverConfig";
    private static final String KIND_USER_CONFIG = "userConfig";
    private static final String KIND_VOD = "vod";
    private static final String KIND_CMR_VOD = "cmrVod";
    private static final String KIND_KEY_EVENT = "keyEvent";
    private static final String KIND_CMR = "cmr";
    private static final String KIND_ENT_USER = "entUser";
    private static final String KIND_ENT_NEMO = "entNemo";
    private static final String KIND_ENT_GROUP = "entGroup";
    private static final String KIND_NOTIFICATION = "notification";
    private static final String KIND_NOTIFICATION_TIME = "notificationTime";
    private static final String KIND_PROMOTION = "promotion";
    private static final String KIND_LAYER_OPERATION = "layerOperation";
    private static final String KIND_CIRCLE = "circle";
    private static final String KIND_USER_CIRCLE = "userCircle";
    private static final String KIND_DEVICE_CIRCLE = "deviceCircle";
    private static final String KIND_NETTOOL_ADVICE = "nettoolAdvice";
    private static final String KIND_ALBUM = "album";
    private static final String KIND_UPLOAD_FILE = "uploadFile";
    private static final String KIND_FACE_INFO = "faceInfo";
    private static final String KIND_STORAGE_SPACE = "storageSpace";
    private static final String KEY_SESSION = "1";
    private static final Gson gson = new Gson();
    /** Set by an anonymous login, which marks no user as logged in in the system database. */
    private static long anonymousUserId = -1;

    // ---- databases ----

    private MasterDBHelper sysDb() {
        return DBManager.getSysDbHelper();
    }

    private long currentUserId() {
        SystemTable active = sysDb().getActiveUser();
        return active != null ? active.getUserId() : anonymousUserId;
    }

    private UserDBHelper userDb() {
        long userId = currentUserId();
        return userId < 0 ? null : DBManager.getDBHelper(userId);
    }

    public void initDbHelper(long userId) {
        DBManager.getDBHelper(userId);
    }

    public void initNewsDBHelper(long userId) {
        DBManager.getNewsDBHelper(userId);
    }

    public UserDBHelper getUserDbHelper(long userId) {
        return DBManager.getDBHelper(userId);
    }

    public NewsDBHelper getNewsDBHelper() {
        long userId = currentUserId();
        return userId < 0 ? null : DBManager.getNewsDBHelper(userId);
    }

    private <T> Dao<T, ?> dao(Class<T> table) {
        UserDBHelper db = userDb();
        return db == null ? null : db.getTableDao(table);
    }

    // ---- JSON rows ----

    private List<StoredObject> rows(UserDBHelper db, String kind, String key) throws SQLException {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put(StoredObject.COLUMN_KIND, kind);
        if (key != null) {
            where.put(StoredObject.COLUMN_KEY, key);
        }
        return db.getTableDao(StoredObject.class).queryForFieldValuesArgs(where);
    }

    private <T> T readObject(UserDBHelper db, String kind, Object key, Class<T> type) {
        if (db == null) {
            return null;
        }
        try {
            List<StoredObject> found = rows(db, kind, String.valueOf(key));
            return found.isEmpty() ? null : gson.fromJson(found.get(0).getJson(), type);
        } catch (SQLException e) {
            L.e(TAG, "read " + kind, e);
            return null;
        }
    }

    private <T> T readObject(String kind, Object key, Class<T> type) {
        return readObject(userDb(), kind, key, type);
    }

    private <T> List<T> readObjects(String kind, Class<T> type) {
        List<T> list = new ArrayList<T>();
        UserDBHelper db = userDb();
        if (db == null) {
            return list;
        }
        try {
            for (StoredObject row : rows(db, kind, null)) {
                list.add(gson.fromJson(row.getJson(), type));
            }
        } catch (SQLException e) {
            L.e(TAG, "read " + kind, e);
        }
        return list;
    }

    private void writeObject(UserDBHelper db, String kind, Object key, Object value) {
        if (db == null || value == null) {
            return;
        }
        try {
            List<StoredObject> found = rows(db, kind, String.valueOf(key));
            Dao<StoredObject, ?> dao = db.getTableDao(StoredObject.class);
            if (found.isEmpty()) {
                dao.create(new StoredObject(kind, String.valueOf(key), gson.toJson(value)));
            } else {
                found.get(0).setJson(gson.toJson(value));
                dao.update(found.get(0));
            }
        } catch (SQLException e) {
            L.e(TAG, "write " + kind, e);
        }
    }

    private void writeObject(String kind, Object key, Object value) {
        writeObject(userDb(), kind, key, value);
    }

    private void removeObjects(UserDBHelper db, String kind, Object key) {
        if (db == null) {
            return;
        }
        try {
            db.getTableDao(StoredObject.class).delete(rows(db, kind, key == null ? null : String.valueOf(key)));
        } catch (SQLException e) {
            L.e(TAG, "remove " + kind, e);
        }
    }

    private void removeObjects(String kind, Object key) {
        removeObjects(userDb(), kind, key);
    }

    /**
     * Applies edit to each stored object of the kind (and key, if given) that match accepts, seen
     * as its JSON, and stores the result.
     */
    private void editObjects(String kind, Object key, Predicate<JsonObject> match, Consumer<JsonObject> edit) {
        UserDBHelper db = userDb();
        if (db == null) {
            return;
        }
        try {
            Dao<StoredObject, ?> dao = db.getTableDao(StoredObject.class);
            for (StoredObject row : rows(db, kind, key == null ? null : String.valueOf(key))) {
                JsonObject json = gson.fromJson(row.getJson(), JsonObject.class);
                if (match == null || match.test(json)) {
                    edit.accept(json);
                    row.setJson(gson.toJson(json));
                    dao.update(row);
                }
            }
        } catch (SQLException e) {
            L.e(TAG, "edit " + kind, e);
        }
    }

    private void removeMatching(String kind, Predicate<JsonObject> match) {
        UserDBHelper db = userDb();
        if (db == null) {
            return;
        }
        try {
            Dao<StoredObject, ?> dao = db.getTableDao(StoredObject.class);
            for (StoredObject row : rows(db, kind, null)) {
                if (match.test(gson.fromJson(row.getJson(), JsonObject.class))) {
                    dao.delete(row);
                }
            }
        } catch (SQLException e) {
            L.e(TAG, "remove " + kind, e);
        }
    }

    private static long longField(JsonObject json, String field) {
        JsonElement value = json.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static String stringField(JsonObject json, String field) {
        JsonElement value = json.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private <T> void clearTable(Class<T> table) {
        UserDBHelper db = userDb();
        if (db != null) {
            db.clearTable(table);
        }
    }

    private <T> List<T> queryAll(Class<T> table) {
        Dao<T, ?> dao = dao(table);
        try {
            return dao == null ? new ArrayList<T>() : dao.queryForAll();
        } catch (SQLException e) {
            L.e(TAG, "queryAll " + table.getSimpleName(), e);
            return new ArrayList<T>();
        }
    }

    private <T> void createOrUpdate(Class<T> table, T row) {
        Dao<T, ?> dao = dao(table);
        try {
            if (dao != null && row != null) {
                dao.createOrUpdate(row);
            }
        } catch (SQLException e) {
            L.e(TAG, "createOrUpdate " + table.getSimpleName(), e);
        }
    }

    // ---- session ----

    /**
     * A login is needed unless a user is marked logged in and that user's login is stored.
     */
    public boolean checkNeedLogin() {
        SystemTable active = sysDb().getActiveUser();
        return active == null || readObject(DBManager.getDBHelper(active.getUserId()), KIND_LOGIN, KEY_SESSION,
                LoginResponse.class) == null;
    }

    public LoginResponse getLoginResponse() {
        return readObject(KIND_LOGIN, KEY_SESSION, LoginResponse.class);
    }

    /**
     * Stores the login in its user's database. A regular login marks the user logged in and
     * last-logged-in; an anonymous one (for joining a meeting) only keeps the session.
     */
    public void saveLoginResponse(LoginResponse response, boolean anonymous) {
        long userId = response.getUserProfile().getId();
        if (anonymous) {
            anonymousUserId = userId;
        } else {
            anonymousUserId = -1;
            sysDb().setUserLoggedIn(userId);
        }
        UserDBHelper db = DBManager.getDBHelper(userId);
        writeObject(db, KIND_LOGIN, KEY_SESSION, response);
        if (!anonymous) {
            writeObject(db, KIND_LAST_LOGIN, KEY_SESSION, response);
        }
    }

    public UserProfile getLoginUser() {
        LoginResponse response = getLoginResponse();
        return response == null ? null : response.getUserProfile();
    }

    public UserDevice getLoginDevice() {
        LoginResponse response = getLoginResponse();
        return response == null ? null : response.getUserDevice();
    }

    /**
     * The last regular login on this device, kept after logout (the login screen prefills from it).
     */
    public LoginResponse getLastLoginUser() {
        SystemTable last = sysDb().getLastLoginUser();
        return last == null ? null
                : readObject(DBManager.getDBHelper(last.getUserId()), KIND_LAST_LOGIN, KEY_SESSION, LoginResponse.class);
    }

    public void saveUserLogout() {
        SystemTable active = sysDb().getActiveUser();
        if (active != null) {
            sysDb().setUserLogout(active.getUserId());
        }
    }

    /**
     * Drops the session of the current (or, after saveUserLogout, the last) user, and ends an
     * anonymous session.
     */
    public void deleteLoginData() {
        long userId = currentUserId();
        if (userId < 0) {
            SystemTable last = sysDb().getLastLoginUser();
            userId = last == null ? -1 : last.getUserId();
        }
        anonymousUserId = -1;
        if (userId >= 0) {
            removeObjects(DBManager.getDBHelper(userId), KIND_LOGIN, KEY_SESSION);
        }
    }

    public void updateLoginResponseUserinEnterpriseById(boolean userInEnterprise) {
        LoginResponse response = getLoginResponse();
        if (response != null) {
            response.setUserInEnterprise(userInEnterprise);
            writeObject(KIND_LOGIN, KEY_SESSION, response);
        }
    }

    /**
     * Kept on the last login, which outlives the logout a kick-out causes.
     */
    public void updateUserKickedOutPrompt(String prompt) {
        SystemTable last = sysDb().getLastLoginUser();
        if (last == null) {
            return;
        }
        UserDBHelper db = DBManager.getDBHelper(last.getUserId());
        LoginResponse response = readObject(db, KIND_LAST_LOGIN, KEY_SESSION, LoginResponse.class);
        if (response != null) {
            // LoginResponse has no setter for the prompt: it is set on the stored JSON.
            JsonObject json = gson.toJsonTree(response).getAsJsonObject();
            json.addProperty("kickedOutPrompt", prompt);
            writeObject(db, KIND_LAST_LOGIN, KEY_SESSION, json);
        }
    }

    public void updateCurrentUserDisplayName(String name) {
        LoginResponse response = getLoginResponse();
        if (response != null && response.getUserProfile() != null) {
            response.getUserProfile().setDisplayName(name);
            writeObject(KIND_LOGIN, KEY_SESSION, response);
        }
    }

    public void updateCurrentUserProfilePicture(String picture) {
        LoginResponse response = getLoginResponse();
        if (response != null && response.getUserProfile() != null) {
            response.getUserProfile().setProfilePicture(picture);
            writeObject(KIND_LOGIN, KEY_SESSION, response);
        }
    }

    // ---- call records ----

    /**
     * Oldest first: the screens reverse it to show the newest call on top.
     */
    public List<CallRecord> queryCallRecord() {
        Dao<CallRecord, ?> dao = dao(CallRecord.class);
        try {
            return dao == null ? new ArrayList<CallRecord>() : dao.queryBuilder().orderBy("startTime", true).query();
        } catch (SQLException e) {
            L.e(TAG, "queryCallRecord", e);
            return new ArrayList<CallRecord>();
        }
    }

    private CallRecord queryCallRecordBy(String column, String value) {
        Dao<CallRecord, ?> dao = dao(CallRecord.class);
        try {
            List<CallRecord> found = dao == null ? Collections.<CallRecord>emptyList()
                    : dao.queryForEq(column, new SelectArg(value));
            return found.isEmpty() ? null : found.get(0);
        } catch (SQLException e) {
            L.e(TAG, "queryCallRecord " + column, e);
            return null;
        }
    }

    public CallRecord queryCallRecordByNumber(String number) {
        return queryCallRecordBy("dailNumber", number);
    }

    public CallRecord queryCallRecordByRemoteUrl(String remoteUrl) {
        return queryCallRecordBy("remoteUrl", remoteUrl);
    }

    public void createOrUpdateCallRecord(CallRecord record) {
        createOrUpdate(CallRecord.class, record);
    }

    public void updateCallRecord(CallRecord record) {
        Dao<CallRecord, ?> dao = dao(CallRecord.class);
        try {
            if (dao != null) {
                dao.update(record);
            }
        } catch (SQLException e) {
            L.e(TAG, "updateCallRecord", e);
        }
    }

    public void deleteCallRecord(CallRecord record) {
        Dao<CallRecord, ?> dao = dao(CallRecord.class);
        try {
            if (dao != null && record != null) {
                dao.delete(record);
            }
        } catch (SQLException e) {
            L.e(TAG, "deleteCallRecord", e);
        }
    }

    private void updateCallRecords(String column, Object value, String whereColumn, String whereValue) {
        Dao<CallRecord, ?> dao = dao(CallRecord.class);
        if (dao == null) {
            return;
        }
        try {
            UpdateBuilder<CallRecord, ?> update = dao.updateBuilder();
            update.updateColumnValue(column, value instanceof String ? new SelectArg(value) : value);
            if (whereColumn != null) {
                update.where().eq(whereColumn, new SelectArg(whereValue));
            }
            update.update();
        } catch (SQLException e) {
            L.e(TAG, "updateCallRecords " + column, e);
        }
    }

    public void updateCallRecordHasRead() {
        updateCallRecords("hasRead", 1, null, null);
    }

    public void updateCallRecordHeader(String remoteUrl, String avatar) {
        updateCallRecords("userPictureUrl", avatar, "remoteUrl", remoteUrl);
    }

    public void updateCallRecordPwd(String number, String pwd) {
        updateCallRecords("roompwd", pwd, "dailNumber", number);
    }

    // ---- schedules ----

    public List<RecentScheduled> getRecentScheduleMeetingData() {
        return queryAll(RecentScheduled.class);
    }

    public void saveOrUpdateRecentScheduleMeetingData(RecentScheduled schedule) {
        createOrUpdate(RecentScheduled.class, schedule);
    }

    public void deleteRecentSchedule(RecentScheduled schedule) {
        Dao<RecentScheduled, ?> dao = dao(RecentScheduled.class);
        try {
            if (dao != null) {
                dao.delete(schedule);
            }
        } catch (SQLException e) {
            L.e(TAG, "deleteRecentSchedule", e);
        }
    }

    /**
     * A meeting already stored keeps its read status.
     */
    public void saveOrUpdateScheduledMeetingWithCheckReadStatus(ScheduledMeeting meeting) {
        Dao<ScheduledMeeting, ?> dao = dao(ScheduledMeeting.class);
        try {
            if (dao == null) {
                return;
            }
            List<ScheduledMeeting> old = dao.queryForEq("id", new SelectArg(meeting.getId()));
            if (!old.isEmpty()) {
                meeting.setReadStatus(old.get(0).getReadStatus());
            }
            dao.createOrUpdate(meeting);
        } catch (SQLException e) {
            L.e(TAG, "saveOrUpdateScheduledMeeting", e);
        }
    }

    public void updateScheduleMeetings2HasRead() {
        Dao<ScheduledMeeting, ?> dao = dao(ScheduledMeeting.class);
        try {
            if (dao != null) {
                UpdateBuilder<ScheduledMeeting, ?> update = dao.updateBuilder();
                update.updateColumnValue("readStatus", 1);
                update.update();
            }
        } catch (SQLException e) {
            L.e(TAG, "updateScheduleMeetings2HasRead", e);
        }
    }

    // ---- contacts ----

    public UserProfile getContactById(long userId) {
        return readObject(KIND_CONTACT, userId, UserProfile.class);
    }

    public void createOrUpdateContact(UserProfile contact) {
        writeObject(KIND_CONTACT, contact.getId(), contact);
    }

    public void updateUserProfile(UserProfile contact) {
        createOrUpdateContact(contact);
    }

    /**
     * The server's full friend list replaces the stored one.
     */
    public void saveContactList(List<UserProfile> contacts) {
        removeObjects(KIND_CONTACT, null);
        if (contacts != null) {
            for (UserProfile contact : contacts) {
                createOrUpdateContact(contact);
            }
        }
    }

    public void saveRequestedFriend(UserProfile requester) {
        writeObject(KIND_REQUESTER, requester.getId(), requester);
    }

    public void saveRequestedByNemoNumber(UserProfile requester) {
        saveRequestedFriend(requester);
    }

    public void saveContactsRequested(List<UserProfile> requesters) {
        for (UserProfile requester : requesters) {
            saveRequestedFriend(requester);
        }
    }

    /**
     * An accepted requester becomes a friend.
     */
    public void updateToFriend(long userId) {
        UserProfile requester = readObject(KIND_REQUESTER, userId, UserProfile.class);
        if (requester != null) {
            createOrUpdateContact(requester);
            removeObjects(KIND_REQUESTER, userId);
        }
    }

    public void deleteContactRelatedData(long userId) {
        removeObjects(KIND_CONTACT, userId);
        removeObjects(KIND_REQUESTER, userId);
    }

    /**
     * The picture of a friend, a requester or the logged-in user; null if none is known.
     */
    public String getUserPicture(long userId) {
        UserProfile user = getContactById(userId);
        if (user == null) {
            user = readObject(KIND_REQUESTER, userId, UserProfile.class);
        }
        if (user == null) {
            UserProfile me = getLoginUser();
            user = me != null && me.getId() == userId ? me : null;
        }
        return user == null ? null : user.getProfilePicture();
    }

    // ---- devices ----

    public UserDevice getDeviceById(long deviceId) {
        return readObject(KIND_DEVICE, deviceId, UserDevice.class);
    }

    public void createOrUpdateDevice(UserDevice device) {
        writeObject(KIND_DEVICE, device.getId(), device);
    }

    public void updateDevice(UserDevice device) {
        createOrUpdateDevice(device);
    }

    public void removeDevice(long deviceId) {
        removeObjects(KIND_DEVICE, deviceId);
    }

    public List<UserDevice> getDevicesForDeviceList() {
        return readObjects(KIND_DEVICE, UserDevice.class);
    }

    /**
     * A device bound to the logged-in user.
     */
    public boolean isMyDevice(long deviceId) {
        UserDevice device = getDeviceById(deviceId);
        UserProfile me = getLoginUser();
        return device != null && me != null && device.getUserProfileID() == me.getId();
    }

    /**
     * The server's device list replaces the stored one: each listed device is written over its row, then the
     * others go, so a screen reading meanwhile never finds a listed device missing (a circle would then show
     * the stale copy of its device).
     */
    public void saveSyncDeviceListResponse(List<UserDevice> devices) {
        List<Long> listed = new ArrayList<Long>();
        if (devices != null) {
            for (UserDevice device : devices) {
                createOrUpdateDevice(device);
                listed.add(device.getId());
            }
        }
        removeMatching(KIND_DEVICE, json -> !listed.contains(longField(json, "id")));
    }

    public void updateNemoName(String name, long deviceId) {
        UserDevice device = getDeviceById(deviceId);
        if (device != null) {
            device.setDisplayName(name);
            createOrUpdateDevice(device);
        }
    }

    public void updateNemoAvatar(long deviceId, String avatar) {
        UserDevice device = getDeviceById(deviceId);
        if (device != null) {
            device.setAvatar(avatar);
            createOrUpdateDevice(device);
        }
    }

    public Config getDeviceConfig(long deviceId) {
        return readObject(KIND_DEVICE_CONFIG, deviceId, Config.class);
    }

    public void createOrUpdateUserDeviceConfig(Config config) {
        writeObject(KIND_DEVICE_CONFIG, config.getId(), config);
    }

    public void updateObserverPermission(long deviceId, final boolean hasObserverPermission) {
        editObjects(KIND_DEVICE_CONFIG, deviceId, null, json -> json.addProperty("hasObserverPermission", hasObserverPermission));
    }

    // ---- configuration from the server ----

    public ServerConfigResponse getServerConfigResp() {
        return readObject(KIND_SERVER_CONFIG, KEY_SESSION, ServerConfigResponse.class);
    }

    public void saveServerConfigResp(ServerConfigResponse config) {
        writeObject(KIND_SERVER_CONFIG, KEY_SESSION, config);
    }

    public void saveUserConfigResponse(UserConfig config) {
        writeObject(KIND_USER_CONFIG, KEY_SESSION, config);
    }

    // ---- favorite recordings (VodFile by favorite id) ----

    public void saveVodFile(VodFile vod) {
        writeObject(KIND_VOD, vod.getFavoriteId(), vod);
    }

    public void updateVodFile(VodFile vod) {
        saveVodFile(vod);
    }

    public VodFile getVodFileByFavoriteId(long favoriteId) {
        return readObject(KIND_VOD, favoriteId, VodFile.class);
    }

    public void deleteVodFile(long favoriteId) {
        removeObjects(KIND_VOD, favoriteId);
    }

    public void deleteVodFileByFileId(final long fileId) {
        removeMatching(KIND_VOD, json -> longField(json, "id") == fileId);
    }

    /**
     * The favorites a sync read (one device's, or those of no device of the user's), each stored over
     * its earlier copy: the other devices' stay (removals come by push, REMOVE_FAVORITE_VOD).
     */
    public void saveFavoriteFiles(List<VodFile> vods) {
        if (vods != null) {
            for (VodFile vod : vods) {
                saveVodFile(vod);
            }
        }
    }

    public void updateVodDisplayName(long favoriteId, final String name) {
        editObjects(KIND_VOD, favoriteId, null, json -> json.addProperty("displayName", name));
    }

    public void updateFavoriteDisplayName(long favoriteId, String name) {
        updateVodDisplayName(favoriteId, name);
    }

    public void updateVodPublicUrl(long favoriteId, final long deviceId, final String url) {
        editObjects(KIND_VOD, favoriteId, json -> longField(json, "device") == deviceId,
                json -> json.addProperty("publicID", url));
    }

    public void updateVodFileReadStatus(final long deviceId, final boolean hasRead) {
        editObjects(KIND_VOD, null, json -> longField(json, "device") == deviceId,
                json -> json.addProperty("hasRead", hasRead));
    }

    // ---- cloud meeting room recordings ----

    public List<VodFile> queryCMRVods() {
        return readObjects(KIND_CMR_VOD, VodFile.class);
    }

    /**
     * The given list replaces the stored one.
     */
    public void saveCMRVods(List<VodFile> vods) {
        removeObjects(KIND_CMR_VOD, null);
        if (vods != null) {
            for (VodFile vod : vods) {
                writeObject(KIND_CMR_VOD, vod.getFileId(), vod);
            }
        }
    }

    public void clearCMRVodsByCMRId(final String meetingRoomId) {
        removeMatching(KIND_CMR_VOD, json -> meetingRoomId != null
                && meetingRoomId.equals(stringField(json, "meetingRoomId")));
    }

    public void updateCMRVodReadStatus(final boolean hasRead) {
        editObjects(KIND_CMR_VOD, null, null, json -> json.addProperty("hasRead", hasRead));
    }

    // ---- key events (recorded moments of a device) ----

    public KeyNemoEvent getKeyNemoEvent(long id) {
        return readObject(KIND_KEY_EVENT, id, KeyNemoEvent.class);
    }

    public KeyNemoEvent queryKeyEventById(long fileId) {
        for (KeyNemoEvent event : readObjects(KIND_KEY_EVENT, KeyNemoEvent.class)) {
            if (event.getFileId() == fileId) {
                return event;
            }
        }
        return null;
    }

    public List<KeyNemoEvent> getKeyNemoEvents(final long deviceId) {
        return readMatching(KIND_KEY_EVENT, KeyNemoEvent.class, json -> longField(json, "device") == deviceId);
    }

    public void saveTopKeyEvent(KeyNemoEvent event) {
        writeObject(KIND_KEY_EVENT, event.getId(), event);
    }

    public void updateKeyNemoEvent(KeyNemoEvent event) {
        saveTopKeyEvent(event);
    }

    public void updateKeyNemoEvent(final long fileId, final String displayName, final boolean openToCircle) {
        editObjects(KIND_KEY_EVENT, null, json -> longField(json, "fileId") == fileId, json -> {
            json.addProperty("displayName", displayName);
            json.addProperty("openToCircle", openToCircle);
        });
    }

    /**
     * Replaces the stored events by the given ones.
     */
    public void updatedAllKeyEvents(List<KeyNemoEvent> events) {
        removeObjects(KIND_KEY_EVENT, null);
        for (KeyNemoEvent event : events) {
            saveTopKeyEvent(event);
        }
    }

    public void removeKeyNemoEvent(long id) {
        removeObjects(KIND_KEY_EVENT, id);
    }

    /**
     * Marks the event played and returns it; null if it is not stored.
     */
    public KeyNemoEvent setKeyNemoEventPlayed(long id) {
        editObjects(KIND_KEY_EVENT, id, null, json -> json.addProperty("played", true));
        return getKeyNemoEvent(id);
    }

    public void updateEventFavorities(final long favoriteId, final long fileId, final boolean favority) {
        editObjects(KIND_KEY_EVENT, null, json -> longField(json, "fileId") == fileId, json -> {
            json.addProperty("favority", favority);
            json.addProperty("favoriteId", favoriteId);
        });
    }

    /**
     * The events of a deleted favorite recording are no longer favorites.
     */
    public void removeAutoRecordEventFavoritieStatus(final long favoriteId) {
        editObjects(KIND_KEY_EVENT, null, json -> longField(json, "favoriteId") == favoriteId,
                json -> json.addProperty("favority", false));
    }

    // ---- cloud meeting rooms ----

    public List<CloudMeetingRoom> getCmrs() {
        return readObjects(KIND_CMR, CloudMeetingRoom.class);
    }

    public void createOrUpdateCmr(CloudMeetingRoom room) {
        writeObject(KIND_CMR, room.getId(), room);
    }

    public boolean existCmr(long id) {
        return readObject(KIND_CMR, id, CloudMeetingRoom.class) != null;
    }

    public void deleteCmr(long id) {
        removeObjects(KIND_CMR, id);
    }

    public void deleteCmr() {
        removeObjects(KIND_CMR, null);
    }

    public boolean isMyCMRNumber(String number) {
        for (CloudMeetingRoom room : getCmrs()) {
            if (number != null && number.equals(room.getMeetingNumber())) {
                return true;
            }
        }
        return false;
    }

    public List<DbAvailableCMR> getAvailableCMR() {
        return queryAll(DbAvailableCMR.class);
    }

    /**
     * Rooms whose name, name code or number contains the key.
     */
    public List<DbAvailableCMR> queryAvailableCMRByKey(String key) {
        Dao<DbAvailableCMR, ?> dao = dao(DbAvailableCMR.class);
        try {
            if (dao == null) {
                return new ArrayList<DbAvailableCMR>();
            }
            SelectArg pattern = new SelectArg("%" + key + "%");
            SelectArg code = new SelectArg("%" + key + "%");
            SelectArg number = new SelectArg("%" + key + "%");
            return dao.queryBuilder().where().like("displayName", pattern).or().like("nameCode", code)
                    .or().like("meetingNumber", number).query();
        } catch (SQLException e) {
            L.e(TAG, "queryAvailableCMRByKey", e);
            return new ArrayList<DbAvailableCMR>();
        }
    }

    // ---- enterprises ----

    public void saveOrUpdateEnterprise(Enterprise enterprise) {
        createOrUpdate(Enterprise.class, enterprise);
    }

    /**
     * Removes the enterprise and its contacts.
     */
    public void removeEnterpriseById(final String enterpriseId) {
        Dao<Enterprise, ?> dao = dao(Enterprise.class);
        try {
            if (dao != null) {
                dao.delete(dao.queryForEq("id", new SelectArg(enterpriseId)));
            }
        } catch (SQLException e) {
            L.e(TAG, "removeEnterpriseById", e);
        }
        Predicate<JsonObject> ofEnterprise = json -> enterpriseId != null && enterpriseId.equals(stringField(json, "enterpriseId"));
        removeMatching(KIND_ENT_USER, ofEnterprise);
        removeMatching(KIND_ENT_NEMO, ofEnterprise);
        removeMatching(KIND_ENT_GROUP, ofEnterprise);
    }

    public void deleteAllEnterprises() {
        clearTable(Enterprise.class);
        removeObjects(KIND_ENT_USER, null);
        removeObjects(KIND_ENT_NEMO, null);
        removeObjects(KIND_ENT_GROUP, null);
    }

    private void saveEnterpriseContacts(String kind, String enterpriseId, List<?> contacts) {
        if (contacts == null) {
            return;
        }
        for (Object contact : contacts) {
            JsonObject json = json(contact);
            json.addProperty("enterpriseId", enterpriseId);
            writeObject(kind, enterpriseId + "/" + stringField(json, "id"), json);
        }
    }

    public void saveEnterpriseContactUsers(String enterpriseId, List<EntUser> users) {
        saveEnterpriseContacts(KIND_ENT_USER, enterpriseId, users);
    }

    public void saveEnterpriseContactNemos(String enterpriseId, List<EntNemo> nemos) {
        saveEnterpriseContacts(KIND_ENT_NEMO, enterpriseId, nemos);
    }

    public void saveEnterpriseContactGroups(String enterpriseId, List<EntGroup> groups) {
        saveEnterpriseContacts(KIND_ENT_GROUP, enterpriseId, groups);
    }

    /**
     * Every enterprise's people, devices and groups.
     */
    public List<EnterpriseContact> queryEnterpriseContact() {
        List<EnterpriseContact> contacts = new ArrayList<EnterpriseContact>();
        for (JsonObject json : readObjects(KIND_ENT_USER, JsonObject.class)) {
            contacts.add(new EnterpriseContact(stringField(json, "enterpriseId"), gson.fromJson(json, EntUser.class)));
        }
        for (JsonObject json : readObjects(KIND_ENT_NEMO, JsonObject.class)) {
            contacts.add(new EnterpriseContact(stringField(json, "enterpriseId"), gson.fromJson(json, EntNemo.class)));
        }
        for (JsonObject json : readObjects(KIND_ENT_GROUP, JsonObject.class)) {
            contacts.add(new EnterpriseContact(stringField(json, "enterpriseId"), gson.fromJson(json, EntGroup.class)));
        }
        return contacts;
    }

    /**
     * The people and devices of the group groupId in the enterprise.
     */
    public ArrayList<EnterpriseContact> queryEnterpriseContactGroupItems(String enterpriseId, String groupId) {
        ArrayList<EnterpriseContact> items = new ArrayList<EnterpriseContact>();
        JsonObject groupJson = readObject(KIND_ENT_GROUP, enterpriseId + "/" + groupId, JsonObject.class);
        if (groupJson == null) {
            return items;
        }
        EntGroup group = gson.fromJson(groupJson, EntGroup.class);
        if (group.getUsers() != null) {
            for (String userId : group.getUsers()) {
                EntUser user = readObject(KIND_ENT_USER, enterpriseId + "/" + userId, EntUser.class);
                if (user != null) {
                    items.add(new EnterpriseContact(enterpriseId, user));
                }
            }
        }
        if (group.getNemos() != null) {
            for (String nemoId : group.getNemos()) {
                EntNemo nemo = readObject(KIND_ENT_NEMO, enterpriseId + "/" + nemoId, EntNemo.class);
                if (nemo != null) {
                    items.add(new EnterpriseContact(enterpriseId, nemo));
                }
            }
        }
        return items;
    }

    // ---- folders ----

    /**
     * Stores the server's list items as rows of the folder table (same field names); an item
     * without an id is keyed by its data URL.
     */
    private <T> void saveFolderRows(Class<T> table, List<?> items) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            JsonObject json = json(item);
            if (stringField(json, "id") == null) {
                json.addProperty("id", stringField(json, "dataUrl"));
            }
            createOrUpdate(table, gson.fromJson(json, table));
        }
    }

    private <T, B> List<B> readFolderRows(Class<T> table, Class<B> itemType) {
        List<B> items = new ArrayList<B>();
        for (T row : queryAll(table)) {
            items.add(gson.fromJson(gson.toJsonTree(row), itemType));
        }
        return items;
    }

    public List<GuideVideoBean.PageBean.DataBean> getGuideVideoList() {
        return readFolderRows(OperationGuide.class, GuideVideoBean.PageBean.DataBean.class);
    }

    public void saveOperateGuideVideo(List<GuideVideoBean.PageBean.DataBean> videos) {
        saveFolderRows(OperationGuide.class, videos);
    }

    public List<GuideVideoBean.PageBean.DataBean> getExtentionList() {
        return readFolderRows(ExtentionDistributor.class, GuideVideoBean.PageBean.DataBean.class);
    }

    public void saveExtentionVideo(List<GuideVideoBean.PageBean.DataBean> videos) {
        saveFolderRows(ExtentionDistributor.class, videos);
    }

    public List<ShareFolderCenterBean.DataBeanX.DataBean> getShareCenterFolderList() {
        return readFolderRows(ShareCenterFolder.class, ShareFolderCenterBean.DataBeanX.DataBean.class);
    }

    public void saveShareCenterFolderVideo(List<ShareFolderCenterBean.DataBeanX.DataBean> videos) {
        saveFolderRows(ShareCenterFolder.class, videos);
    }

    public void cleanOperateGuideVideoTable() {
        clearTable(OperationGuide.class);
    }

    public void cleanExtentionTable() {
        clearTable(ExtentionDistributor.class);
    }

    public void cleanShareCenterFolderTable() {
        clearTable(ShareCenterFolder.class);
    }

    // ---- welcome operation (system database) ----

    public WelcomeOperation queryWelcomeOperation() {
        try {
            List<WelcomeOperation> all = sysDb().getWelcomeOperationDao().queryForAll();
            return all.isEmpty() ? null : all.get(0);
        } catch (SQLException e) {
            L.e(TAG, "queryWelcomeOperation", e);
            return null;
        }
    }

    public void createOrUpdateWelcomeOperation(WelcomeOperation operation) {
        try {
            sysDb().getWelcomeOperationDao().createOrUpdate(operation);
        } catch (SQLException e) {
            L.e(TAG, "createOrUpdateWelcomeOperation", e);
        }
    }

    public void deleteWelcomeOperation() {
        try {
            sysDb().getWelcomeOperationDao().deleteBuilder().delete();
        } catch (SQLException e) {
            L.e(TAG, "deleteWelcomeOperation", e);
        }
    }

    // ---- enterprise contact tree ----

    /**
     * The groups (groups true), or the departments of a level: level 0 is the enterprise (with the
     * saved meeting rooms), deeper levels are the children of departmentId.
     */
    public AllDepartments queryDepartmentData(int level, int departmentId, boolean groups) {
        if (groups) {
            return new AllDepartments(new ArrayList<AllDepartments.DepartmentsBean>(), queryAll(AllDepartments.GroupsBean.class));
        }
        Dao<AllDepartments.DepartmentsBean, ?> dao = dao(AllDepartments.DepartmentsBean.class);
        List<AllDepartments.DepartmentsBean> departments = new ArrayList<AllDepartments.DepartmentsBean>();
        try {
            if (dao != null) {
                QueryBuilder<AllDepartments.DepartmentsBean, ?> query = dao.queryBuilder();
                if (level == 0) {
                    query.where().eq("level", 0);
                } else {
                    query.where().eq("level", level).and().eq("parentId", departmentId);
                }
                departments = query.query();
            }
        } catch (SQLException e) {
            L.e(TAG, "queryDepartmentData", e);
        }
        return new AllDepartments(departments, new ArrayList<AllDepartments.GroupsBean>(),
                level == 0 ? getAvailableCMR() : new ArrayList<DbAvailableCMR>());
    }

    public AllDepartments searchDepartmentData(String keyword) {
        Dao<AllDepartments.DepartmentsBean, ?> dao = dao(AllDepartments.DepartmentsBean.class);
        List<AllDepartments.DepartmentsBean> departments = new ArrayList<AllDepartments.DepartmentsBean>();
        try {
            if (dao != null) {
                departments = dao.queryBuilder().where().like("name", new SelectArg("%" + keyword + "%")).query();
            }
        } catch (SQLException e) {
            L.e(TAG, "searchDepartmentData", e);
        }
        return new AllDepartments(departments, new ArrayList<AllDepartments.GroupsBean>());
    }

    /**
     * Every department, for looking up department names.
     */
    public AllDepartments queryContactDpNameBYDepartMentId() {
        return new AllDepartments(queryAll(AllDepartments.DepartmentsBean.class), queryAll(AllDepartments.GroupsBean.class));
    }

    private List<DepartmentsMumber> queryMembers(String column, String value, String keyword, int size, int offset) {
        Dao<DepartmentsMumber, ?> dao = dao(DepartmentsMumber.class);
        try {
            if (dao == null) {
                return new ArrayList<DepartmentsMumber>();
            }
            QueryBuilder<DepartmentsMumber, ?> query = dao.queryBuilder();
            if (column != null && value == null) {
                // no value given (a group opened without its id): the rows that have none
                query.where().isNull(column);
            } else if (column != null) {
                query.where().eq(column, new SelectArg(value));
            } else if (keyword != null) {
                query.where().like("name", new SelectArg("%" + keyword + "%")).or()
                        .like("number", new SelectArg("%" + keyword + "%")).or()
                        .like("phone", new SelectArg("%" + keyword + "%"));
            }
            if (size > 0) {
                query.limit((long) size).offset((long) offset);
            }
            return query.query();
        } catch (SQLException e) {
            L.e(TAG, "queryMembers", e);
            return new ArrayList<DepartmentsMumber>();
        }
    }

    public List<DepartmentsMumber> queryMembersByDepartmentId(String departmentId, int size, int offset) {
        return queryMembers("departmentId", departmentId, null, size, offset);
    }

    public List<DepartmentsMumber> queryMembersByDepartmentId(int size, int offset) {
        return queryMembers(null, null, null, size, offset);
    }

    public List<DepartmentsMumber> queryMembersByGroupId(String groupId) {
        return queryMembers("groupId", groupId, null, 0, 0);
    }

    /**
     * The member's rows, one per department or group.
     */
    public List<DepartmentsMumber> queryMembersByMemberId(String memberId) {
        return queryMembers("id", memberId, null, 0, 0);
    }

    public List<DepartmentsMumber> searchMembersByKeyword(String keyword, int size, int offset) {
        return queryMembers(null, null, keyword, size, offset);
    }

    /**
     * Adds the members of a contact file (the version is kept by ContactStatePreferences).
     */
    public void saveOrUpdataContactMember(List<DepartmentsMumber> groupMembers, List<DepartmentsMumber> departmentMembers, int version) {
        Dao<DepartmentsMumber, ?> dao = dao(DepartmentsMumber.class);
        try {
            if (dao != null && groupMembers != null) {
                dao.create(groupMembers);
            }
            if (dao != null && departmentMembers != null) {
                dao.create(departmentMembers);
            }
        } catch (SQLException e) {
            L.e(TAG, "saveOrUpdataContactMember", e);
        }
    }

    public void saveOrUpdateDepartmentData(List<AllDepartments.DepartmentsBean> departments, int version) {
        if (departments != null) {
            for (AllDepartments.DepartmentsBean department : departments) {
                createOrUpdate(AllDepartments.DepartmentsBean.class, department);
            }
        }
    }

    public void saveOrUpdateGroupDepartData(List<AllDepartments.GroupsBean> groups, int version) {
        if (groups != null) {
            for (AllDepartments.GroupsBean group : groups) {
                createOrUpdate(AllDepartments.GroupsBean.class, group);
            }
        }
    }

    public void saveOrUpdateCloudMeetingRoomData(List<DbAvailableCMR> rooms, int version) {
        if (rooms != null) {
            for (DbAvailableCMR room : rooms) {
                createOrUpdate(DbAvailableCMR.class, room);
            }
        }
    }

    /**
     * Drops the enterprise contact tree: departments, groups, members and their meeting rooms.
     */
    public void cleanContactTable() {
        clearTable(AllDepartments.DepartmentsBean.class);
        clearTable(AllDepartments.GroupsBean.class);
        clearTable(DepartmentsMumber.class);
        clearTable(DbAvailableCMR.class);
    }

    // ---- server beans seen as JSON ----

    private JsonObject json(Object bean) {
        return gson.toJsonTree(bean).getAsJsonObject();
    }

    /**
     * A field of a nested object, e.g. path("nemo", "id") of a circle; 0 when absent.
     */
    private static long nestedId(JsonObject json, String field) {
        JsonElement value = json.get(field);
        return value == null || !value.isJsonObject() ? 0 : longField(value.getAsJsonObject(), "id");
    }

    private <T> List<T> readMatching(String kind, Class<T> type, Predicate<JsonObject> match) {
        List<T> list = new ArrayList<T>();
        UserDBHelper db = userDb();
        if (db == null) {
            return list;
        }
        try {
            for (StoredObject row : rows(db, kind, null)) {
                JsonObject json = gson.fromJson(row.getJson(), JsonObject.class);
                if (match == null || match.test(json)) {
                    list.add(gson.fromJson(json, type));
                }
            }
        } catch (SQLException e) {
            L.e(TAG, "read " + kind, e);
        }
        return list;
    }

    private long countMatching(String kind, Predicate<JsonObject> match) {
        return readMatching(kind, JsonObject.class, match).size();
    }

    /**
     * The stored object of the kind with the largest value of the field, among those match accepts.
     */
    private <T> T latest(String kind, Class<T> type, String field, Predicate<JsonObject> match) {
        JsonObject best = null;
        for (JsonObject json : readMatching(kind, JsonObject.class, match)) {
            if (best == null || longField(json, field) > longField(best, field)) {
                best = json;
            }
        }
        return best == null ? null : gson.fromJson(best, type);
    }

    private static boolean unread(JsonObject json) {
        JsonElement value = json.get("hasRead");
        return value == null || value.isJsonNull() || !value.getAsBoolean();
    }

    private static void markRead(JsonObject json) {
        json.addProperty("hasRead", true);
    }

    // ---- notifications and messages ----

    public void createOrUpdateNotification(Notification notification) {
        JsonObject json = json(notification);
        writeObject(KIND_NOTIFICATION, stringField(json, "id"), json);
    }

    /**
     * A notification already stored keeps whether it was read.
     */
    public void createOrUpdateNotificationWithReadStatusCheck(Notification notification) {
        JsonObject json = json(notification);
        JsonObject old = readObject(KIND_NOTIFICATION, stringField(json, "id"), JsonObject.class);
        if (old != null) {
            json.addProperty("readStatus", longField(old, "readStatus"));
        }
        writeObject(KIND_NOTIFICATION, stringField(json, "id"), json);
    }

    public void updateNotificationWhenFriendReqFinish(Notification notification) {
        createOrUpdateNotification(notification);
    }

    public boolean existNotification(String id) {
        return readObject(KIND_NOTIFICATION, id, JsonObject.class) != null;
    }

    public void deleteNotificationById(String id) {
        removeObjects(KIND_NOTIFICATION, id);
    }

    public void deleteNotificationByNemoId(final long nemoId) {
        removeMatching(KIND_NOTIFICATION, json -> longField(json, "nemoid") == nemoId);
    }

    public void deleteAllNotifications() {
        removeObjects(KIND_NOTIFICATION, null);
    }

    public void updateNotifsToHasRead() {
        editObjects(KIND_NOTIFICATION, null, null, json -> json.addProperty("readStatus", 1));
    }

    public long getLastNotificationTimestamp() {
        Long time = readObject(KIND_NOTIFICATION_TIME, KEY_SESSION, Long.class);
        return time == null ? 0 : time;
    }

    public void updateLastNotifTime(long timestamp) {
        writeObject(KIND_NOTIFICATION_TIME, KEY_SESSION, timestamp);
    }

    /**
     * The notifications and the scheduled-meeting invitations, as one list.
     */
    public List<UnitedMessage> getAllUnitedMsgs() {
        return unitedMsgs(null);
    }

    public List<UnitedMessage> getUnitedMsgsByReadStatus(final int readStatus) {
        return unitedMsgs(readStatus);
    }

    private List<UnitedMessage> unitedMsgs(Integer readStatus) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject notification : readObjects(KIND_NOTIFICATION, JsonObject.class)) {
            JsonObject message = new JsonObject();
            message.add("notification", notification);
            message.addProperty("readStatus", longField(notification, "readStatus"));
            messages.add(message);
        }
        Dao<ScheduledMeeting, ?> dao = dao(ScheduledMeeting.class);
        try {
            for (ScheduledMeeting meeting : dao == null ? new ArrayList<ScheduledMeeting>() : dao.queryForAll()) {
                JsonObject message = new JsonObject();
                message.add("scheduledMeeting", gson.toJsonTree(meeting));
                message.addProperty("readStatus", meeting.getReadStatus());
                messages.add(message);
            }
        } catch (SQLException e) {
            L.e(TAG, "unitedMsgs", e);
        }
        List<UnitedMessage> list = new ArrayList<>();
        for (JsonObject message : messages) {
            if (readStatus == null || longField(message, "readStatus") == readStatus) {
                list.add(gson.fromJson(message, UnitedMessage.class));
            }
        }
        return list;
    }

    public void deleteAllUnitedMessage() {
        removeObjects(KIND_NOTIFICATION, null);
    }

    /**
     * The app icon's badge: unread notifications and unread meeting invitations.
     */
    public int getDeskTopBadgeCount() {
        return getUnitedMsgsByReadStatus(0).size();
    }

    // ---- promotions and operations ----

    public void createOrUpdatePromotion(Promotion promotion) {
        JsonObject json = json(promotion);
        writeObject(KIND_PROMOTION, stringField(json, "id"), json);
    }

    public void deleteAllPromotions() {
        removeObjects(KIND_PROMOTION, null);
    }

    /**
     * Keeps only the promotions that start at the given time.
     */
    public void deleteOtherPromotionsExclude(final long startTime) {
        removeMatching(KIND_PROMOTION, json -> longField(json, "startTime") != startTime);
    }

    public void updatePromotion2HasRead() {
        editObjects(KIND_PROMOTION, null, null, DatabaseAccessor::markRead);
    }

    public Promotion getLatestPromotion() {
        return latest(KIND_PROMOTION, Promotion.class, "startTime", null);
    }

    public LayerOperation queryLayerOperation() {
        return readObject(KIND_LAYER_OPERATION, KEY_SESSION, LayerOperation.class);
    }

    public void createOrUpdateLayerOperation(LayerOperation operation) {
        writeObject(KIND_LAYER_OPERATION, KEY_SESSION, operation);
    }

    public void deleteLayerOperation() {
        removeObjects(KIND_LAYER_OPERATION, null);
    }

    public void updateLayerOperation2HasRead() {
        editObjects(KIND_LAYER_OPERATION, null, null, DatabaseAccessor::markRead);
    }

    public void updateWelcomeOperation(WelcomeOperation operation) {
        createOrUpdateWelcomeOperation(operation);
    }

    // ---- circles (a device with its manager, users and devices) ----

    public List<NemoCircle> queryNemoCircle() {
        return readCircles(null);
    }

    public long countNemoCircle() {
        return countMatching(KIND_CIRCLE, null);
    }

    public NemoCircle queryNemoCircleById(final long circleId) {
        List<NemoCircle> circles = readCircles(json -> longField(json, "id") == circleId);
        return circles.isEmpty() ? null : circles.get(0);
    }

    public List<NemoCircle> queryNemoCircleByDeviceId(final long deviceId) {
        return readCircles(json -> nestedId(json, "nemo") == deviceId);
    }

    /**
     * Circles with their device as stored now (a foreign field would read it afresh) and their users and devices, which
     * are kept as rows of their own (by circleId), as a foreign collection would bring them.
     */
    private List<NemoCircle> readCircles(Predicate<JsonObject> match) {
        List<NemoCircle> circles = new ArrayList<NemoCircle>();
        for (JsonObject json : readMatching(KIND_CIRCLE, JsonObject.class, match)) {
            final long circleId = longField(json, "id");
            JsonObject device = readObject(KIND_DEVICE, nestedId(json, "nemo"), JsonObject.class);
            if (device != null) {
                json.add("nemo", device);
            }
            json.add("users", gson.toJsonTree(readMatching(KIND_USER_CIRCLE, JsonObject.class, member -> longField(member, "circleId") == circleId)));
            json.add("nemos", gson.toJsonTree(readMatching(KIND_DEVICE_CIRCLE, JsonObject.class, member -> longField(member, "circleId") == circleId)));
            circles.add(gson.fromJson(json, NemoCircle.class));
        }
        return circles;
    }

    /**
     * The circles the logged-in user manages.
     */
    public List<NemoCircle> getMyNemoCircles() {
        UserProfile me = getLoginUser();
        final long myId = me == null ? -1 : me.getId();
        return readCircles(json -> nestedId(json, "manager") == myId);
    }

    public void createOrUpdateNemoCircle(NemoCircle circle) {
        JsonObject json = json(circle);
        writeObject(KIND_CIRCLE, longField(json, "id"), json);
    }

    public void deleteNemoCircle(NemoCircle circle) {
        deleteNemoCircleData(circle.getId(), true);
    }

    /**
     * Removes the circle's users and devices, and the circle itself when withCircle is set.
     */
    public void deleteNemoCircleData(final long circleId, boolean withCircle) {
        if (withCircle) {
            removeObjects(KIND_CIRCLE, circleId);
        }
        removeMatching(KIND_USER_CIRCLE, json -> longField(json, "circleId") == circleId);
        removeMatching(KIND_DEVICE_CIRCLE, json -> longField(json, "circleId") == circleId);
    }

    public void deleteAllNemoCircles() {
        removeObjects(KIND_CIRCLE, null);
        removeObjects(KIND_USER_CIRCLE, null);
        removeObjects(KIND_DEVICE_CIRCLE, null);
    }

    /**
     * Parallel arrays: the circle circleIds[i] of the device deviceIds[i] goes, with its device.
     */
    public void deleteNemoCirclesWithDeviceIds(long[] deviceIds, long[] circleIds) {
        for (int i = 0; i < deviceIds.length; i++) {
            deleteNemoCircleData(circleIds[i], true);
            removeDevice(deviceIds[i]);
        }
    }

    /**
     * A circle member's circle is not part of its JSON (the field is transient and has no getter),
     * so it is read from the field and kept as circleId.
     */
    private JsonObject circleMember(Object member) {
        JsonObject json = json(member);
        try {
            java.lang.reflect.Field field = member.getClass().getDeclaredField("circle");
            field.setAccessible(true);
            NemoCircle circle = (NemoCircle) field.get(member);
            json.addProperty("circleId", circle == null ? 0 : circle.getId());
        } catch (ReflectiveOperationException e) {
            L.e(TAG, "circle of " + member, e);
        }
        return json;
    }

    private static String memberKey(JsonObject json, String member) {
        return longField(json, "circleId") + "/" + nestedId(json, member);
    }

    public void createOrUpdateUserNemoCircle(UserNemoCircle userCircle) {
        JsonObject json = circleMember(userCircle);
        writeObject(KIND_USER_CIRCLE, memberKey(json, "user"), json);
    }

    public void deleteUserNemoCircle(List<UserNemoCircle> userCircles) {
        for (UserNemoCircle userCircle : userCircles) {
            removeObjects(KIND_USER_CIRCLE, memberKey(circleMember(userCircle), "user"));
        }
    }

    public void createOrUpdateDeviceNemoCircle(DeviceNemoCircle deviceCircle) {
        JsonObject json = circleMember(deviceCircle);
        writeObject(KIND_DEVICE_CIRCLE, memberKey(json, "device"), json);
    }

    public void deleteDeviceNemoCircle(List<DeviceNemoCircle> deviceCircles) {
        for (DeviceNemoCircle deviceCircle : deviceCircles) {
            removeObjects(KIND_DEVICE_CIRCLE, memberKey(circleMember(deviceCircle), "device"));
        }
    }

    private void updatePrivacy(String kind, final String member, final long deviceId, final long memberId, final Boolean privacy) {
        for (NemoCircle circle : queryNemoCircleByDeviceId(deviceId)) {
            final long circleId = circle.getId();
            editObjects(kind, null, json -> longField(json, "circleId") == circleId && nestedId(json, member) == memberId,
                    json -> json.addProperty("privacy", privacy));
        }
    }

    public void updateUserNemoCirclePrivacy(long deviceId, long userId, Boolean privacy) {
        updatePrivacy(KIND_USER_CIRCLE, "user", deviceId, userId, privacy);
    }

    public void updateDeviceNemoCirclePrivacy(long deviceId, long memberDeviceId, Boolean privacy) {
        updatePrivacy(KIND_DEVICE_CIRCLE, "device", deviceId, memberDeviceId, privacy);
    }

    public void updateUserNemoCirclePrivacyByDeviceId(long deviceId, long userId, Boolean privacy) {
        updateUserNemoCirclePrivacy(deviceId, userId, privacy);
    }

    public Map<Long, String> queryNemoAvatarsByNemoId() {
        Map<Long, String> avatars = new HashMap<Long, String>();
        for (UserDevice device : getDevicesForDeviceList()) {
            avatars.put(device.getId(), device.getAvatar());
        }
        return avatars;
    }

    public Map<String, String> queryNemoAvatarsByNemoNumber() {
        Map<String, String> avatars = new HashMap<String, String>();
        for (UserDevice device : getDevicesForDeviceList()) {
            avatars.put(device.getNemoNumber(), device.getAvatar());
        }
        return avatars;
    }

    // ---- network advice for a device ----

    /**
     * A device keeps only its newest advice.
     */
    public void saveNemoNettoolAdviceWithDeleteOldByNemoId(NemoNettoolAdvice advice) {
        JsonObject json = json(advice);
        writeObject(KIND_NETTOOL_ADVICE, longField(json, "nemoId"), json);
    }

    public NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long deviceId) {
        JsonObject json = readObject(KIND_NETTOOL_ADVICE, deviceId, JsonObject.class);
        return json == null || !unread(json) ? null : gson.fromJson(json, NemoNettoolAdvice.class);
    }

    public boolean hasUnreadNemoNettoolAdvice(long deviceId) {
        return queryUnreadNemoNettoolAdvice(deviceId) != null;
    }

    public void updateNemoNettoolAdvice2HasRead(long deviceId) {
        editObjects(KIND_NETTOOL_ADVICE, deviceId, null, DatabaseAccessor::markRead);
    }

    // ---- devices and contacts seen by the screens ----

    public List<UserProfile> getContacts() {
        return readObjects(KIND_CONTACT, UserProfile.class);
    }

    public long countDevicesForDeviceList() {
        return countMatching(KIND_DEVICE, null);
    }

    /**
     * The devices bound to the logged-in user.
     */
    public List<UserDevice> getMyDevices() {
        UserProfile me = getLoginUser();
        final long myId = me == null ? -1 : me.getId();
        return readMatching(KIND_DEVICE, UserDevice.class, json -> longField(json, UserDevice.USERPROFILEID_FIELD) == myId);
    }

    public List<WrappedDevice> getWrappedDevices() {
        List<WrappedDevice> wrapped = new ArrayList<WrappedDevice>();
        for (JsonObject device : readMatching(KIND_DEVICE, JsonObject.class, null)) {
            JsonObject json = new JsonObject();
            json.add("userDevice", device);
            wrapped.add(gson.fromJson(json, WrappedDevice.class));
        }
        return wrapped;
    }

    public boolean hasNemo() {
        return countDevicesForDeviceList() > 0;
    }

    /**
     * True when the user manages a circle, or sees exactly one device.
     */
    public boolean isAdminOrIsPrivacyOnlyOneNemo() {
        return !getMyNemoCircles().isEmpty() || countDevicesForDeviceList() == 1;
    }

    public UserConfig getUserConfig() {
        return readObject(KIND_USER_CONFIG, KEY_SESSION, UserConfig.class);
    }

    public Config getUserDeviceConfigById(long deviceId) {
        return getDeviceConfig(deviceId);
    }

    public AiUserInfoResponse getFaceInfo(long userId) {
        return readObject(KIND_FACE_INFO, userId, AiUserInfoResponse.class);
    }

    public List<AiUserInfoResponse> getMultiFaceInfo(long[] userIds) {
        List<AiUserInfoResponse> infos = new ArrayList<AiUserInfoResponse>();
        for (long userId : userIds) {
            AiUserInfoResponse info = getFaceInfo(userId);
            if (info != null) {
                infos.add(info);
            }
        }
        return infos;
    }

    public VodStorageSpace getMyStorageSpace() {
        return readObject(KIND_STORAGE_SPACE, KEY_SESSION, VodStorageSpace.class);
    }

    /**
     * The logged-in user's mailbox and whether it is bound.
     */
    public void updateBindEmailStatus(final String email, final boolean bound) {
        editObjects(KIND_LOGIN, KEY_SESSION, null, json -> {
            JsonElement profile = json.get("userProfile");
            if (profile != null && profile.isJsonObject()) {
                profile.getAsJsonObject().addProperty("email", email);
                profile.getAsJsonObject().addProperty("validate", bound);
            }
        });
    }

    // ---- recordings seen by the screens ----

    public List<VodFile> getVodFiles() {
        return readObjects(KIND_VOD, VodFile.class);
    }

    public VodFile getVodFileByFileId(final long fileId) {
        List<VodFile> found = readMatching(KIND_VOD, VodFile.class, json -> longField(json, "id") == fileId);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<VodFile> getVodFilesByNemoId(final long deviceId) {
        return readMatching(KIND_VOD, VodFile.class, json -> longField(json, "device") == deviceId);
    }

    public void saveOrUpdateVodFile(VodFile vod) {
        saveVodFile(vod);
    }

    public VodFile getLatestVodFile(final long deviceId) {
        return latest(KIND_VOD, VodFile.class, "startTime", json -> longField(json, "device") == deviceId);
    }

    /**
     * Recordings whose device is none of the stored devices.
     */
    private Predicate<JsonObject> homeless() {
        final Map<Long, String> devices = queryNemoAvatarsByNemoId();
        return json -> !devices.containsKey(longField(json, "device"));
    }

    public List<VodFile> queryHomelessVod() {
        return readMatching(KIND_VOD, VodFile.class, homeless());
    }

    public VodFile queryLatestHomelessVod() {
        return latest(KIND_VOD, VodFile.class, "startTime", homeless());
    }

    public long countUnreadHomeless() {
        return countMatching(KIND_VOD, homeless().and(DatabaseAccessor::unread));
    }

    public void updateHomeless2HasRead() {
        editObjects(KIND_VOD, null, homeless(), DatabaseAccessor::markRead);
    }

    public VodFile queryLatestCMRVod() {
        return latest(KIND_CMR_VOD, VodFile.class, "startTime", null);
    }

    public long countUnreadCMRVods() {
        return countMatching(KIND_CMR_VOD, DatabaseAccessor::unread);
    }

    /**
     * Shared recordings of a cloud meeting room folder.
     */
    public void deleteMyFolderVideo(String meetingRoomId) {
        clearCMRVodsByCMRId(meetingRoomId);
    }

    public void deleteShareFolderData(VodFile vod) {
        Dao<ShareCenterFolder, ?> dao = dao(ShareCenterFolder.class);
        try {
            if (dao != null) {
                dao.delete(dao.queryForEq(ShareCenterFolder.COLUMNNAME_FAVORITEVODID, vod.getFavoriteId()));
            }
        } catch (SQLException e) {
            L.e(TAG, "deleteShareFolderData", e);
        }
        deleteVodFile(vod.getFavoriteId());
    }

    // ---- family albums and their uploads ----

    public List<Album> queryAlbums(final long deviceId) {
        List<Album> albums = new ArrayList<Album>();
        for (JsonObject json : readMatching(KIND_ALBUM, JsonObject.class, json -> longField(json, "nemoid") == deviceId)) {
            albums.add(album(json));
        }
        return albums;
    }

    public Album getLatestAlbum(final long deviceId) {
        return album(latest(KIND_ALBUM, JsonObject.class, "timestamp", json -> longField(json, "nemoid") == deviceId));
    }

    public Album queryAlbumByRecordId(String recordId) {
        return album(readObject(KIND_ALBUM, recordId, JsonObject.class));
    }

    /**
     * A stored album with its pictures as the collection its readers iterate (kept with the album, not in a table).
     */
    private static Album album(JsonObject json) {
        if (json == null) {
            return null;
        }
        Album album = gson.fromJson(json, Album.class);
        try {
            com.j256.ormlite.dao.EagerForeignCollection<AlbumItem, Object> items =
                    new com.j256.ormlite.dao.EagerForeignCollection<AlbumItem, Object>(null, album, null, null, null, false);
            JsonElement stored = json.get("items");
            if (stored != null && stored.isJsonArray()) {
                for (JsonElement item : stored.getAsJsonArray()) {
                    items.add(gson.fromJson(item, AlbumItem.class));
                }
            }
            album.setItems(items);
        } catch (SQLException e) {
            L.e(TAG, "album items", e);
        }
        return album;
    }

    private void saveAlbum(JsonObject album) {
        writeObject(KIND_ALBUM, stringField(album, "recordid"), album);
    }

    /**
     * The albums read from the server replace the device's stored ones.
     */
    public void saveAlbumsFromApi(final long deviceId, List<Album> albums, Object data) {
        removeMatching(KIND_ALBUM, json -> longField(json, "nemoid") == deviceId);
        // data: the albums as read (List<AlbumRestData>), in the same order, with their pictures
        List<?> read = (List<?>) data;
        for (int i = 0; i < albums.size(); i++) {
            createOrUpdateAlbumAndItems(false, albums.get(i), ((com.valvirex.android.rest.model.AlbumRestData) read.get(i)).getItems());
        }
    }

    /**
     * Stores the album with the given items added to its own.
     */
    public void createOrUpdateAlbumAndItems(boolean hasRead, Album album, List<AlbumItem> items) {
        JsonObject json = json(album);
        if (hasRead) {
            markRead(json);
        }
        if (items != null) {
            JsonElement old = json.get("items");
            com.google.gson.JsonArray all = old != null && old.isJsonArray() ? old.getAsJsonArray() : new com.google.gson.JsonArray();
            for (AlbumItem item : items) {
                all.add(gson.toJsonTree(item));
            }
            json.add("items", all);
        }
        saveAlbum(json);
    }

    public void deleteAlbum(String recordId) {
        removeObjects(KIND_ALBUM, recordId);
    }

    public void deleteFamilyAlbumByNemoId(final long deviceId) {
        removeMatching(KIND_ALBUM, json -> longField(json, "nemoid") == deviceId);
    }

    public void updateAlbumReadStatus(final long deviceId, final boolean hasRead) {
        editObjects(KIND_ALBUM, null, json -> longField(json, "nemoid") == deviceId,
                json -> json.addProperty("hasRead", hasRead));
    }

    public long countUnreadFamilyAlbum() {
        return countMatching(KIND_ALBUM, DatabaseAccessor::unread);
    }

    /**
     * Unread albums and recordings of the device.
     */
    public long countUnreadShare(final long deviceId) {
        Predicate<JsonObject> ofDevice = json -> longField(json, "nemoid") == deviceId;
        Predicate<JsonObject> vodOfDevice = json -> longField(json, "device") == deviceId;
        return countMatching(KIND_ALBUM, ofDevice.and(DatabaseAccessor::unread))
                + countMatching(KIND_VOD, vodOfDevice.and(DatabaseAccessor::unread));
    }

    public List<UploadFile> queryUploadFiles(final long deviceId) {
        return readMatching(KIND_UPLOAD_FILE, UploadFile.class, json -> longField(json, "nemoId") == deviceId);
    }

    public UploadFile getLatestUploadFile(final long deviceId) {
        return latest(KIND_UPLOAD_FILE, UploadFile.class, "id", json -> longField(json, "nemoId") == deviceId);
    }

    public UploadFile queryUploadFile(final long deviceId, final String recordId) {
        List<UploadFile> found = readMatching(KIND_UPLOAD_FILE, UploadFile.class,
                json -> longField(json, "nemoId") == deviceId && recordId != null && recordId.equals(stringField(json, "recordid")));
        return found.isEmpty() ? null : found.get(0);
    }

    public void deleteUploadFile(final long deviceId, final String recordId) {
        removeMatching(KIND_UPLOAD_FILE,
                json -> longField(json, "nemoId") == deviceId && recordId != null && recordId.equals(stringField(json, "recordid")));
    }

    public void createOrUpdateUploadFile(UploadFile file) {
        writeObject(KIND_UPLOAD_FILE, file.getId(), file);
    }

    public UploadFile queryUploadFile(long id) {
        return readObject(KIND_UPLOAD_FILE, id, UploadFile.class);
    }

    public void deleteUploadFile(long id) {
        removeObjects(KIND_UPLOAD_FILE, id);
    }

    // ---- rooms and enterprise seen by the screens ----

    public CloudMeetingRoom getCmr() {
        List<CloudMeetingRoom> rooms = getCmrs();
        return rooms.isEmpty() ? null : rooms.get(0);
    }

    /**
     * The display name of the meeting room with this number, from the enterprise's rooms or the
     * user's own.
     */
    public String queryGroupDisplayNameByConfNumber(String number) {
        for (DbAvailableCMR room : getAvailableCMR()) {
            if (number != null && number.equals(room.getMeetingNumber())) {
                return room.getDisplayName();
            }
        }
        for (CloudMeetingRoom room : getCmrs()) {
            if (number != null && number.equals(room.getMeetingNumber())) {
                return room.getDisplayName();
            }
        }
        return null;
    }

    public String getEnterpriseName() {
        List<Enterprise> enterprises = queryAll(Enterprise.class);
        return enterprises.isEmpty() ? null : enterprises.get(0).getName();
    }

    public boolean hasEnterpriseContact() {
        return !queryMembersByDepartmentId(1, 0).isEmpty();
    }
}
