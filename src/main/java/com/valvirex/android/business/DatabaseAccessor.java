package com.valvirex.android.business;

import android.log.L;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.valvirex.android.db.SystemTable;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.db.helper.MasterDBHelper;
import com.valvirex.android.db.helper.NewsDBHelper;
import com.valvirex.android.db.helper.UserDBHelper;
import com.valvirex.android.db.po.RecentScheduled;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.db.po.StoredObject;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    public void updateCurrentUserProfilePicture(String picture) {
        LoginResponse response = getLoginResponse();
        if (response != null && response.getUserProfile() != null) {
            response.getUserProfile().setProfilePicture(picture);
            writeObject(KIND_LOGIN, KEY_SESSION, response);
        }
    }

    // ---- call records ----

    /**
     * Newest first.
     */
    public List<CallRecord> queryCallRecord() {
        Dao<CallRecord, ?> dao = dao(CallRecord.class);
        try {
            return dao == null ? new ArrayList<CallRecord>() : dao.queryBuilder().orderBy("startTime", false).query();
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
        Dao<CallRecord, ?> dao = dao(CallRecord.class);
        try {
            if (dao != null) {
                dao.createOrUpdate(record);
            }
        } catch (SQLException e) {
            L.e(TAG, "createOrUpdateCallRecord", e);
        }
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
        Dao<RecentScheduled, ?> dao = dao(RecentScheduled.class);
        try {
            return dao == null ? new ArrayList<RecentScheduled>() : dao.queryForAll();
        } catch (SQLException e) {
            L.e(TAG, "getRecentScheduleMeetingData", e);
            return new ArrayList<RecentScheduled>();
        }
    }

    public void saveOrUpdateRecentScheduleMeetingData(RecentScheduled schedule) {
        Dao<RecentScheduled, ?> dao = dao(RecentScheduled.class);
        try {
            if (dao != null) {
                dao.createOrUpdate(schedule);
            }
        } catch (SQLException e) {
            L.e(TAG, "saveOrUpdateRecentScheduleMeetingData", e);
        }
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
     * The server's device list replaces the stored one.
     */
    public void saveSyncDeviceListResponse(List<UserDevice> devices) {
        removeObjects(KIND_DEVICE, null);
        if (devices != null) {
            for (UserDevice device : devices) {
                createOrUpdateDevice(device);
            }
        }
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
}
