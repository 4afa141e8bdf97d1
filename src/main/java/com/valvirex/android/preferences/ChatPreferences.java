/*
 * Persists chat state in the "chatState" preferences file through one lazily created singleton.
 * Message and member lists are stored as Gson JSON, next to single values for the last message,
 * the merge flag, the meeting settings and bubble visibility. Writes use commit, so each setter
 * blocks until the file is written; clearAll is the exception and uses apply. resetLastState and
 * clearAll return the last-state keys to the defaults their getters report.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.chat.enity.ImMessage;
import com.valvirex.android.chat.enity.MessageInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ChatPreferences {

    private SharedPreferences preferences;
    private Gson gson;

    public static ChatPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ChatPreferences() {
        // MobileApplication.getAppContext() must return a context by the time getInstance is first
        // called, since the holder builds the instance then.
        this.preferences = MobileApplication.getAppContext().getSharedPreferences(CHAT_STATE_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    /**
     * Holder idiom: the JVM runs this class's initializer on first use of INSTANCE, so
     * construction is lazy and happens once.
     */
    private static class InstanceHolder {
        private static ChatPreferences INSTANCE = new ChatPreferences();
    }

    public void saveChatData(List<MessageInfo> value) {
        // Null or empty lists are not written, so the earlier saved list stays in place; only
        // clearAll removes it.
        if(value!=null && value.size()>0 ){
            String data = gson.toJson(value);
            preferences.edit().putString(KEY_CHAT_DATA, data).commit();

        }
    }

    public List<MessageInfo> getChatData() {
        String data = preferences.getString(KEY_CHAT_DATA, null);

        // With nothing stored the string is null and Gson returns null, so callers get null rather
        // than an empty list.
        return gson.fromJson(data,  new TypeToken<List<MessageInfo>>() {
        }.getType());
    }

    public void saveChatMembers(ArrayList<ImMessage.BodyBean.DataBean> value) {
        if(value!=null && value.size()>0 ){
            String data = gson.toJson(value);
            preferences.edit().putString(KEY_CHAT_MEMBER, data).commit();

        }
    }

    public ArrayList<ImMessage.BodyBean.DataBean> getChatMembers() {
        String data = preferences.getString(KEY_CHAT_MEMBER, null);

        // Gives the same null result as getChatData when no members were saved.
        return gson.fromJson(data,  new TypeToken<ArrayList<ImMessage.BodyBean.DataBean>>() {
        }.getType());
    }

    public void saveLastTime(long value) {
            preferences.edit().putLong(KEY_CHAT_LAST_TIME, value).commit();
    }


    public long getLastTime() {
        return preferences.getLong(KEY_CHAT_LAST_TIME, 0);
    }

    public void saveLastMsgId(String value) {
        preferences.edit().putString(KEY_CHAT_LAST_MSG_ID, value).commit();
    }

    public String getLastMsgId() {
        return preferences.getString(KEY_CHAT_LAST_MSG_ID,"" );
    }
    public void saveLastMerge(boolean value) {
        preferences.edit().putBoolean(KEY_CHAT_LAST_MERGE, value).commit();
    }

    public boolean isLastMerge() {
        return preferences.getBoolean(KEY_CHAT_LAST_MERGE,false );
    }

    /**
     * Each of the three keys is committed separately, setting the id to "", the merge flag to
     * false and the time to 0, which match the getters' defaults.
     */
    public void resetLastState() {

        preferences.edit().putString(KEY_CHAT_LAST_MSG_ID,"" ).commit();
        preferences.edit().putBoolean(KEY_CHAT_LAST_MERGE,false).commit();
        preferences.edit().putLong(KEY_CHAT_LAST_TIME, 0).commit();
    }

    public void saveHostMeetingCheck(String value) {
        preferences.edit().putString(KEY_CHAT_HOST_MEETING_CHECK, value).commit();
    }

    public String getHostMeetingCheck() {
        return preferences.getString(KEY_CHAT_HOST_MEETING_CHECK,"" );
    }


    public void saveCloseMessageBubble(boolean value) {
        preferences.edit().putBoolean(KEY_CHAT_CLOSE_MESSAGE_BUBBLE, value).commit();
    }

    public boolean isCloseMessageBubble() {
        return preferences.getBoolean(KEY_CHAT_CLOSE_MESSAGE_BUBBLE,false );
    }

    public void saveMeetingControl(String value) {
        preferences.edit().putString(KEY_CHAT_MEETING_CONTROL, value).commit();
    }

    public String getMeetingControl() {
        return preferences.getString(KEY_CHAT_MEETING_CONTROL,"" );
    }

    public void clearAll() {
        // Removes every key in chatState, lists included, and returns before the write reaches
        // disk.
        preferences.edit().clear().apply();
    }

    public static final String KEY_CHAT_DATA = "key_chat_data";
    public static final String KEY_CHAT_LAST_TIME = "key_chat_last_time";

    public static final String KEY_CHAT_LAST_MSG_ID = "key_chat_last_msgId";
    public static final String KEY_CHAT_LAST_MERGE = "key_chat_last_merge";
    public static final String KEY_CHAT_PERMISSION = "key_chat_permission";
    public static final String KEY_CHAT_MEMBER = "key_chat_member";
    public static final String KEY_CHAT_HOST_MEETING_CHECK = "key_chat_HOST_MEETING_CHECK";
    public static final String KEY_CHAT_CLOSE_MESSAGE_BUBBLE = "key_chat_close_message_bubble";
    public static final String KEY_CHAT_MEETING_CONTROL = "key_chat_meeting_control";
    public static final String CHAT_STATE_NAME = "chatState";
}
