/*
 * Stores per-user local settings in a private SharedPreferences file named after the app package
 * plus "_local_config_prefrences". Most keys are the userId field followed by a suffix, so
 * setUserId must run before the other calls. Until it does, userId is 0 and values go under keys
 * such as "0_save_net_mode". The red-tip methods take the user id as an argument instead. Every
 * setter writes with apply.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalConfigPreference {

    private SharedPreferences preferences ;
    
    private long userId ;
    
    private final String SAVE_NET_MODE_SUFFIX = "_save_net_mode";
    private final String SAVE_NET_MODE_NOTIFY_SUFFIX = "_save_net_mode_notify";
    private final String OBSERVER_MODE_SUFFIX = "_save_observer_mode";
    private final String RECORDING_MODE_SUFFIX = "_save_recording_mode";
    
    private final String AUTO_ECHO_CANCEL_SUFFIX = "_save_auto_echo_cancel";  
    private final String ADD_FAMILY_GUIDE_COUNTER_SUFFIX = "_add_family_guide_counter";
    private final String XIAOYU_LIVE_REDTIP_VISIBILITY_SUFFIX = "_xiaoyu_live_redtip_visibility";
    
    private final String LOCAL_CONFIG_PREFERENCES_SUFFIX="_local_config_prefrences";
    
    /**
     * Maps each recording mode to an int type: SAVE_ONLY to 1 and SHARE to 2. The class itself
     * stores and returns raw ints, not these constants.
     */
    public enum SaveRecodingMode{
        
        SAVE_ONLY(1),
        SHARE(2);
        
        private int type ;
        
        private SaveRecodingMode(int type){
     
            this.type = type ; 
        }

        public int getType() {
			return type;
		}

    }
    
    public LocalConfigPreference(Context context){
        
        preferences = context.getSharedPreferences(context.getPackageName().concat(LOCAL_CONFIG_PREFERENCES_SUFFIX), Context.MODE_PRIVATE);
    }
    
    /* nemo节省流量模式*/
    public boolean isSaveNetMode(){
        
        // With userId 1001 the key is "1001_save_net_mode", because string concatenation turns the
        // long into decimal text. The default is false.
        return preferences.getBoolean(userId + SAVE_NET_MODE_SUFFIX, false);
    }
    
    public void setSaveNetMode( boolean switchMode){
        
        preferences.edit().putBoolean( userId + SAVE_NET_MODE_SUFFIX, switchMode).apply();
    }
    
    /* 是否开启echocancel */
    public boolean isSaveAutoEchoCancel(){
        
        // Echo cancel and the notify flag below both default to true, so they read as on until a
        // user stores false.
        return preferences.getBoolean(userId + AUTO_ECHO_CANCEL_SUFFIX, true);
    }
    
    public void setSaveAutoEchoCancel( boolean autoEchoCancel){
        
        preferences.edit().putBoolean( userId + AUTO_ECHO_CANCEL_SUFFIX, autoEchoCancel).apply();
    }
    
    /* 是否notify */
    public boolean isSaveNetModeNotify(){
        
        return preferences.getBoolean(userId + SAVE_NET_MODE_NOTIFY_SUFFIX, true);
    }
    
    public void setSaveNetModeNotify( boolean netModeNotify){
    
        preferences.edit().putBoolean( userId + SAVE_NET_MODE_NOTIFY_SUFFIX, netModeNotify).apply();
    }
    
    
    /* 旁听模式*/
    public int getObserverMode(){
     
        return preferences.getInt(this.userId + OBSERVER_MODE_SUFFIX, 1 );
    }
    
    public void setObserverMode( int mode){
        
        preferences.edit().putInt( this.userId + OBSERVER_MODE_SUFFIX, mode).apply();
    }

    public int getRecordingMode(){
        
        // The default of 2 is the same number as SaveRecodingMode.SHARE's type. The observer mode
        // above defaults to 1.
        return preferences.getInt(this.userId + RECORDING_MODE_SUFFIX, 2);
    }
    
    public void setRecordingMode( int mode){
        
        preferences.edit().putInt( this.userId + RECORDING_MODE_SUFFIX, mode).apply();
    }
    
    public long getUserId() {
        return userId;
    }

    /**
     * Changing the id redirects every later read and write of the field-keyed settings to the
     * other user's entries. Values stored under the old id stay in the file.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }


    public int getAddFamilyGuideCounter(){
        return preferences.getInt(this.userId + ADD_FAMILY_GUIDE_COUNTER_SUFFIX, 0);
    }
    
    public void setAddFamilyGuideCounter( int count){
        
        preferences.edit().putInt( this.userId + ADD_FAMILY_GUIDE_COUNTER_SUFFIX, count).apply();
    }


    /**
     * Keyed by the user id passed in (the caller passes the login user's), not by the userId field.
     */
    public boolean isXiaoyuLiveRedtipVisible(long userId){
        return preferences.getBoolean(userId + XIAOYU_LIVE_REDTIP_VISIBILITY_SUFFIX, false);
    }

    public void setXiaoyuLiveRedtipVisible( long userId, boolean value ){
        preferences.edit().putBoolean( userId + XIAOYU_LIVE_REDTIP_VISIBILITY_SUFFIX, value).apply();
    }
}
