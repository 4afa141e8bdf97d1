/*
 * Stores per-user news message state (last timestamp, position and message id), one current user
 * id and per-message clicked flags, all in one private preferences file. Per-user values use the
 * decimal user id as a key prefix, so user 42's timestamp sits under "42_MessageTimestamp", while
 * clicked flags are keyed by the message id. Every write uses apply(), which updates memory at
 * once and writes to disk in the background.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;

public class NewsMessagePreferences {
    private static final String prefsFileName = "NewsMessage";
    private SharedPreferences prefs;

    private final static String timestampKeySuffix = "_MessageTimestamp";
    private final static String positionKeySuffix = "_MessagePosition";
    private final static String messageIdKeySuffix = "_MessageId";
    private final static String userIdKey = "_userId";
    private final static String clickedKeySuffix = "_isClickNews";

    /**
     * The holder class is initialised on the first getInstance call, so the file is opened lazily
     * and only once; JVM class initialisation makes this thread-safe.
     */
    private static class InstanceHolder {
        private static NewsMessagePreferences INSTANCE = new NewsMessagePreferences();
    }

    public static NewsMessagePreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private NewsMessagePreferences() {
        prefs = MobileApplication.getAppContext().getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
    }

    public long getTimestamp(long userId) {
        return prefs.getLong(userId + timestampKeySuffix, 0);
    }

    public void setTimestamp(long userId, long timestamp) {
        prefs.edit().putLong(userId + timestampKeySuffix, timestamp).apply();
    }

    public int getPosition(long userId) {
        return prefs.getInt(userId + positionKeySuffix, 0);
    }

    /**
     * The argument order is position first, then user id, which is the reverse of setTimestamp.
     */
    public void setPosition(int position, long userId) {
        prefs.edit().putInt(userId + positionKeySuffix, position).apply();
    }

    public String getMessageId(long userId) {
        // Returns an empty string, not null, when nothing is stored for this user.
        return prefs.getString(userId + messageIdKeySuffix, "");
    }

    public void setMessageId(String messageId, long userId) {
        prefs.edit().putString(userId + messageIdKeySuffix, messageId).apply();
    }

    public long getUserId() {
        return prefs.getLong(userIdKey, 0);
    }

    public void setUserId(long userId) {
        prefs.edit().putLong(userIdKey, userId).apply();
    }

    public void setClicked(String messageId, boolean clicked) {
        prefs.edit().putBoolean(messageId + clickedKeySuffix, clicked).apply();
    }

    public boolean isClicked(String messageId) {
        return prefs.getBoolean(messageId + clickedKeySuffix, false);
    }

    /**
     * Removes every key in the file at once: all users' values, the stored user id and every
     * clicked flag.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }

}
