/*
 * Keeps the state of a call in the "callstate" SharedPreferences file through a single lazily
 * created instance. The call bean is written as one JSON string under KEY_CALL_BEAN and rebuilt
 * from it with Gson. The meeting number, content watermark and float-mic flag are plain entries.
 * clear wipes the whole file.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.call.CallBean;
import com.google.gson.Gson;

public class CallStatePreference {

    /**
     * 通话状态存贮
     */
    public static final String PREFERENCE_NAME = "callstate";
    public static final String CALL_INDEX = "callIndex";
    public static final String CALL_FROM_BG = "callFromBg";
    public static final String IS_SVC_OR_HARD = "isSvcOrHard";
    public static final String REMOTE_NAME = "remoteName";
    public static final String VIRTUAL_CONFERENCE_NAME = "virtualConferenceName";
    public static final String CALL_NUMBER = "call_number";
    public static final String GROUP_VC = "group_vc";
    public static final String KEY_CONTACT = "key_contact";
    public static final String KEY_DEVICE = "key_device";
    public static final String KEY_PEER_TYPE = "key_peer_type";
    public static final String KEY_CALLMODE = "key_callmode";
    public static final String KEY_REMOTE_URI = "key_remote_uri";
    public static final String KEY_REMOTE_PHONE = "key_remote_phone";
    public static final String KEY_CALL_LOCALTYPE = "key_call_localtype";
    public static final String KEY_CALL_BEAN = "key_call_bean";

    private final String MEETING_NUMBER_KEY = "call_meeting_number";
    private final String CONTENT_WATERMARK_KEY = "call_content_watermark";

    private final String FLOAT_MIC_KEY = "call_float_mic";

    private SharedPreferences preferences;


    private CallStatePreference() {
        preferences = MobileApplication.getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the holder's instance. CallStateHolder is initialized on the first call, which runs
     * the private constructor once, so MobileApplication.getAppContext() must be available by
     * then.
     */
    public static CallStatePreference getInstance() {
        return CallStateHolder.instance;
    }

    public void saveCallBean(CallBean callBean) {

        // Gson serializes the bean's fields by reflection, so only what Gson can write survives
        // the round trip through getCallBean. commit then writes synchronously, so the JSON is on
        // disk when the method returns.
        String callBeanStr = new Gson().toJson(callBean);

        preferences.edit().putString(KEY_CALL_BEAN, callBeanStr).commit();
    }

    public CallBean getCallBean() {
        String callBeanStr = preferences.getString(KEY_CALL_BEAN, null);
        // If nothing was saved, getString returns null and Gson.fromJson returns null for null
        // input, so callers get null rather than an empty bean.
        return new Gson().fromJson(callBeanStr, CallBean.class);
    }


    /**
     * Removes the call bean and every other entry in the file, not only the keys named in this
     * class.
     */
    public void clear() {
        //clear call param
        preferences.edit().clear().apply();
    }

    public String getMeetingNumber() {
        return preferences.getString(MEETING_NUMBER_KEY, "");
    }

    public void setMeetingNumber(String meetingNumber) {
        preferences.edit().putString(MEETING_NUMBER_KEY, meetingNumber).apply();
    }

    public int getContentWatermark() {
        return preferences.getInt(CONTENT_WATERMARK_KEY, 0);
    }

    public void setContentWatermark(int watermark) {
        preferences.edit().putInt(CONTENT_WATERMARK_KEY, watermark).apply();
    }

    public boolean isFloatMic() {
        return preferences.getBoolean(FLOAT_MIC_KEY, false);

    }

    public void setFloatMic(boolean mute) {
        preferences.edit().putBoolean(FLOAT_MIC_KEY, mute).apply();
    }

    private static class CallStateHolder {
        private static CallStatePreference instance = new CallStatePreference();
    }
}
