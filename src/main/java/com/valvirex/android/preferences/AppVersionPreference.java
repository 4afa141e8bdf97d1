/*
 * Reads and writes version-check, update and call-related settings in the SharedPreferences file
 * "nemo.preference.app.version". Each instance is built from a Context and opens the file by that
 * name. Within a process, Android returns the same SharedPreferences object for the same name, so
 * separate instances see each other's writes. Most keys are global; only the float-mic setting is
 * stored per user, by prefixing the user id to its key.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;

import com.valvirex.android.activity.call.CallOrientationPolicy;

public class AppVersionPreference {

    private static final String TAG = "AppVersionPreference";

    private SharedPreferences preferences;
    
    private final String PREFERENCE_NAME = "nemo.preference.app.version";
    
    private String NEW_VERSION_URL = "new_version_url";
    
    private String NOTIFY = "notify";

    private String HAS_NEW_VERSION = "has_new_version";
    
    private String LAST_ALERT_TIME = "last_alert_time";

    private String ENABLE_WIFI_AUTO_UPDATE= "enableWiFiAutoUpdate";

    private String SIG_VERSION = "sig_version";

    private String ENABLE_CLOSE_CAMERA = "enableCloseCamera";

    private String ENABLE_MUTE_MIC = "enableMuteMic";
    
    private String CALL_ORIENTATION_INDEX = "call_orientation_index";

    private String ENABLE_FLOAT_MIC = "_enableFloatMic";
    
    private final String VERSION_CODE = "version_code";
    
    private final String REVISION = "revision";

    public AppVersionPreference(Context context){
        preferences = context.getSharedPreferences( PREFERENCE_NAME , Context.MODE_PRIVATE );
    }

    public boolean isNotify(){

        return preferences.getBoolean(NOTIFY, false);
    }

    public void setNotify( boolean agree ){

        preferences.edit().putBoolean( NOTIFY, agree).apply();
    }

    public String getNewVersionUrl(){

        // Defaults to null, not an empty string, when no URL has been stored.
        return preferences.getString(NEW_VERSION_URL, null );
    }

    public void setNewVersionUrl( String url ){

        preferences.edit().putString( NEW_VERSION_URL , url ).apply();
    }

    public void setHasNewVersion( boolean newVersion ){

        preferences.edit().putBoolean( HAS_NEW_VERSION , newVersion ).apply();
    }

    public boolean isHasNewVersion(){

        return preferences.getBoolean( HAS_NEW_VERSION , false );
    }
    
    public long getLastAlertTime(){
        
        return preferences.getLong( LAST_ALERT_TIME , 0 );
    }
    
    public void setLastAlertTime( long time ){
        
        preferences.edit().putLong( LAST_ALERT_TIME , time ).apply();
    }
    
    public int getVersionCode(){
        
        // The default of -1 lets callers tell that nothing was stored apart from a stored 0.
        // Revision, by contrast, defaults to 0.
        return preferences.getInt( VERSION_CODE , -1 );
    }
    
    public void setVersionCode( int code ){
        
        preferences.edit().putInt( VERSION_CODE , code ).apply();
    }
    
    public int getRevision(){
       
        return preferences.getInt( REVISION , 0 );
    }
    
    public void setRevision( int revision ){
        
        preferences.edit().putInt( REVISION, revision ).apply();
    }

    public boolean isEnableWiFiAutoUpdate() {
        return preferences.getBoolean(ENABLE_WIFI_AUTO_UPDATE, true);
    }

    public void setEnableWiFiAutoUpdate(boolean enable) {
        preferences.edit().putBoolean(ENABLE_WIFI_AUTO_UPDATE, enable).apply();
    }

    public boolean isFloatMicEnabled(long userId) {
        // Keyed as the user id followed by "_enableFloatMic", for example "7_enableFloatMic". It
        // defaults to true, so a user with no stored value reads as enabled. The matching setter
        // takes its arguments as (enable, userId).
        return preferences.getBoolean(userId + ENABLE_FLOAT_MIC,true);
    }

    public void setFloatMicEnabled(boolean enable, long userId) {
        preferences.edit().putBoolean(userId + ENABLE_FLOAT_MIC, enable).apply();
    }

    public boolean isEnableCloseCamera() {
        // Reads the preference twice, once for the log line and once for the return value; both
        // reads use the default false.
        L.i(TAG, "enableCloseCamera："+preferences.getBoolean(ENABLE_CLOSE_CAMERA, false));
        return preferences.getBoolean(ENABLE_CLOSE_CAMERA, false);
    }

    public void setEnableCloseCamera(boolean enable) {
        L.i(TAG, "setEnableCloseCamera："+enable);
        preferences.edit().putBoolean(ENABLE_CLOSE_CAMERA, enable).apply();
    }

    public boolean isEnableMuteMic() {
        L.i(TAG, "enableMuteMic："+preferences.getBoolean(ENABLE_MUTE_MIC, false));
        return preferences.getBoolean(ENABLE_MUTE_MIC, false);
    }

    public void setEnableMuteMic(boolean enable) {
        L.i(TAG, "setEnableMuteMic："+enable);
        preferences.edit().putBoolean(ENABLE_MUTE_MIC, enable).apply();
    }

    public int getCallOrientationIndex() {
        // The orientation is stored as an enum ordinal and defaults to AUTO_ORIENTATION's ordinal.
        // Reordering or inserting constants in CallOrientationPolicy would change which policy a
        // stored index maps to.
        return preferences.getInt(CALL_ORIENTATION_INDEX, CallOrientationPolicy.AUTO_ORIENTATION.ordinal());
    }

    public void setCallOrientationIndex(int index) {
        // Stores whatever int it is given; no range check against the CallOrientationPolicy
        // constants happens here.
        preferences.edit().putInt(CALL_ORIENTATION_INDEX, index).apply();
    }
}
