/*
 * Reads and writes debugging settings (call rate, ICE, audio capture and playback, dumping
 * switches and last Bluetooth states) kept in one private SharedPreferences file named after the
 * app package. Each setting pairs a key constant with a getter that returns the stored value or a
 * built-in default and a setter that commits the new value at once. Instances made from the same
 * package share that file, so a value written through one instance can be read through any other.
 */
package vulture.debug;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;

/**
 * <p>
 * <p>调试用户配置</p>
 */
@SuppressWarnings("unused")
public class DebugPreferences {

    /**
     * Fallback returned by getCallRate while no call rate has been stored.
     */
    public static final int DEFAULT_CALL_RATE = 512;
    /**
     * Each key string names a stored entry; changing one makes values saved under the old key
     * unreadable.
     */
    public static final String CALL_RATE = "call_rate";
    public static final String ENABLE_DBA = "enable_dba";
    public static final String ENABLE_ICE = "enable_ice";
    public static final String ENABLE_TEL = "enable_tel";
    public static final String ENABLE_AUTOMATION_TEST = "enable_automation_test";
    public static final String AUTOTEST_ROOM_ID = "autotest_room_id";

    public static final String MODE_AUDIO_VIDEO = "AUDIO_VIDEO";
    public static final String MODE_AUDIO_ONLY = "AUDIO_ONLY";
    public static final String MODE_AUDIO_CONTENT_ONLY = "AUDIO_CONTENT_ONLY";
    public static final int DEFAULT_FRAME_RATE = 15;
    public static final String RESOLUTION_320_180 = "320_180";
    public static final String RESOLUTION_640_360 = "640_360";
    /**
     * Aliases the 640_360 string, so it equals RESOLUTION_640_360 by value.
     */
    public static final String DEFAULT_RESOLUTION = RESOLUTION_640_360;
    public static final String RESOLUTION_1280_720 = "1280_720";
    public static final boolean DEFAULT_FLAG_OFF = false;
    public static final boolean DEFAULT_FLAG_OFF_ALT = false;
    public static final boolean DEFAULT_FLAG_ON = true;
    public static final boolean DEFAULT_FLAG_OFF_LAST = false;
    public static final String DEFAULT_EMPTY_STRING = "";
    /**
     * Fallbacks for getIceRto, getIceRc and getIceRm respectively.
     */
    public static final int DEFAULT_ICE_RTO = 500;
    public static final int DEFAULT_ICE_RC = 5;
    public static final int DEFAULT_ICE_RM = 16;

    public static final String RESOLUTION_1980_1080 = "1980_1080";
    /**
     * These alternative constants hold the same strings as the earlier resolution constants, so
     * string comparison treats each pair as equal.
     */
    public static final String RESOLUTION_1280_720_ALT = "1280_720";
    public static final String RESOLUTION_640_360_ALT = "640_360";
    public static final String RESOLUTION_320_180_ALT = "320_180";

    public static final String RELEASE_DEBUG_KEY = "isReleaseDebug";
    /**
     * Appended to the package name to form the file name, for example package "a.b" gives
     * "a.b_debugging_preferences".
     */
    private static final String PREFERENCES_SUFFIX = "_debugging_preferences";
    /**
     * Private unlike the other keys, so only the event-report getter and setter below reach this
     * entry.
     */
    private static final String EVENT_REPORT_KEY = "enable_event_report";
    public static final String ICE_STUN_SERVER = "ice_stun_server";
    public static final String ICE_RTO = "ice_rto";
    public static final String ICE_RC = "ice_rc";
    public static final String ICE_RM = "ice_rm";
    public static final String PUSH_MODULE_ACTIVE = "push_module_active";
    public static final String AUTO_ANSWER = "auto_answer";
    public static final String ENABLE_LIP_SYNC = "enable_lip_sync";
    public static final String USING_OPENSLES_DEFAULT = "using_opensles_default";
    public static final String ENABLE_AEC = "enable_aec";
    public static final String ENABLE_AUDIO_AE_DUMP = "enable_audio_ae_dump";
    public static final String ENABLE_AUDIO_IO_DUMP = "enable_audio_io_dump";
    public static final String ENABLE_AUDIO_UI_DUMP = "enable_audio_ui_dump";

    public static final String LAST_BT_HEADSET_STATE = "last_bt_headset_state";
    public static final String LAST_BT_A2DP_STATE = "last_bt_a2dp_state";
    public static final String ENABLE_AUDIO_CODEC_DUMP = "enable_audio_codec_dump";

    // 声卡参数配置
    public static final String CAP_AUDIO_SOURCE = "cap_audio_source";
    public static final String CAP_SAMPLE_RATE = "cap_sample_rate";
    public static final String PLAY_STREAM_TYPE = "play_stream_type";
    public static final String PLAY_SAMPLE_RATE = "play_sample_rate";
    public static final String OUT_DRC_GAIN = "out_drc_gain";
    public static final String AUDIO_MODE = "audio_mode";

    public static final String ENABLE_SPEAKER_TEST = "enable_speaker_test";
    public static final String ENABLE_NEW_FC ="enable_new_fc";
    /**
     * Obtained once in the constructor; every getter and setter goes through it.
     */
    private SharedPreferences prefs;

    /**
     * Constructor for preferences
     *
     * @param context
     */
    public DebugPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's own user id.
        prefs = context.getSharedPreferences(context.getPackageName() + PREFERENCES_SUFFIX,
                Context.MODE_PRIVATE);
    }

    /**
     * Get the call rate.
     *
     * @return The call rate stored in the preferences or the built-in default is none set.
     */
    public int getCallRate() {
        // SharedPreferences throws ClassCastException if an entry was stored under another type,
        // so each key must be written only through its matching setter.
        return prefs.getInt(CALL_RATE, DEFAULT_CALL_RATE);
    }

    /**
     * set the call rate.
     */
    public void setCallRate(int callRate) {
        // commit writes to disk synchronously on the calling thread; its boolean success result is
        // discarded, as in every setter here.
        prefs.edit().putInt(CALL_RATE, callRate).commit();
    }

    public boolean isDbaEnabled() {
        // Defaults to true, unlike most other switches here, which default to false.
        return prefs.getBoolean(ENABLE_DBA, true);
    }

    public void setDbaEnabled(boolean enabled) {
        prefs.edit().putBoolean(ENABLE_DBA, enabled).commit();
    }

    public boolean isIceEnabled() {
        return prefs.getBoolean(ENABLE_ICE, false);
    }

    public void setIceEnabled(boolean enabled) {
        prefs.edit().putBoolean(ENABLE_ICE, enabled).commit();
    }

    public boolean isTelEnabled(){
        return prefs.getBoolean(ENABLE_TEL, false);
    }

    public void setTelEnabled(boolean enabled){
        prefs.edit().putBoolean(ENABLE_TEL, enabled).commit();
    }

    public boolean isAutomationTestEnabled() {
        return prefs.getBoolean(ENABLE_AUTOMATION_TEST, false);
    }

    public void setAutomationTestEnabled(boolean enabled){
        prefs.edit().putBoolean(ENABLE_AUTOMATION_TEST, enabled).commit();
    }

    public int getAutotestRoomId() {
        // Zero is returned when no room id has been stored.
        return prefs.getInt(AUTOTEST_ROOM_ID, 0);
    }

    public void setAutotestRoomId(int roomid){
        prefs.edit().putInt(AUTOTEST_ROOM_ID, roomid).commit();
    }

    public String getIceStunServer(){
        // An empty string is returned when no server has been stored.
        return prefs.getString(ICE_STUN_SERVER, DEFAULT_EMPTY_STRING);
    }

    public void setIceStunServer(String stunServer){
        prefs.edit().putString(ICE_STUN_SERVER, stunServer).commit();
    }

    public int getIceRto(){
        return prefs.getInt(ICE_RTO, DEFAULT_ICE_RTO);
    }

    public void setIceRto(int rto){
        prefs.edit().putInt(ICE_RTO, rto).commit();
    }

    public int getIceRc(){
        return prefs.getInt(ICE_RC, DEFAULT_ICE_RC);
    }

    public void setIceRc(int rc){
        prefs.edit().putInt(ICE_RC, rc).commit();
    }

    public int getIceRm(){
        return prefs.getInt(ICE_RM, DEFAULT_ICE_RM);
    }

    public void setIceRm(int rm){
        prefs.edit().putInt(ICE_RM, rm).commit();
    }

    public boolean isAutoAnswer(){
        return prefs.getBoolean(AUTO_ANSWER, false);
    }

    public void setAutoAnswer(boolean autoAnswer){
        prefs.edit().putBoolean(AUTO_ANSWER, autoAnswer).commit();
    }

    public boolean isLipSyncEnabled() {
        return prefs.getBoolean(ENABLE_LIP_SYNC, true);
    }

    public void setLipSyncEnabled(boolean enabled){
        prefs.edit().putBoolean(ENABLE_LIP_SYNC, enabled).commit();
    }

    public boolean isAecEnabled(){
        return prefs.getBoolean(ENABLE_AEC, true);
    }

    public void setAecEnabled(boolean enabled){
        prefs.edit().putBoolean(ENABLE_AEC, enabled).commit();
    }

    public boolean isAudioAeDumpEnabled() {
        return prefs.getBoolean(ENABLE_AUDIO_AE_DUMP, false);
    }

    public void setAudioAeDumpEnabled(boolean enabled){
        prefs.edit().putBoolean(ENABLE_AUDIO_AE_DUMP, enabled).commit();
    }

    public boolean isAudioIoDumpEnabled() {
        return prefs.getBoolean(ENABLE_AUDIO_IO_DUMP, false);
    }

    public void setAudioIoDumpEnabled(boolean enabled){
        prefs.edit().putBoolean(ENABLE_AUDIO_IO_DUMP, enabled).commit();
    }

    public boolean isAudioUiDumpEnabled() {
        return prefs.getBoolean(ENABLE_AUDIO_UI_DUMP, false);
    }

    public void setAudioUiDumpEnabled(boolean enabled){
        prefs.edit().putBoolean(ENABLE_AUDIO_UI_DUMP, enabled).commit();
    }

    public boolean isAudioCodecDumpEnabled() {
        return prefs.getBoolean(ENABLE_AUDIO_CODEC_DUMP, false);
    }

    public void setAudioCodecDumpEnabled(boolean enabled){
        prefs.edit().putBoolean(ENABLE_AUDIO_CODEC_DUMP, enabled).commit();
    }

    public int getCapAudioSource() {
        // Without a stored value, capture uses the platform's voice-communication audio source.
        return prefs.getInt(CAP_AUDIO_SOURCE, MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    }

    public void setCapAudioSource(int audioSource){
        prefs.edit().putInt(CAP_AUDIO_SOURCE, audioSource).commit();
    }

    public int getCapSampleRate(){
        // Capture and playback sample rates both default to 16000 Hz.
        return prefs.getInt(CAP_SAMPLE_RATE, 16000);
    }

    public void setCapSampleRate(int capSampleRate){
        prefs.edit().putInt(CAP_SAMPLE_RATE, capSampleRate).commit();
    }

    public int getPlayStreamType(){
        // Playback defaults to the platform's voice-call stream type.
        return prefs.getInt(PLAY_STREAM_TYPE, AudioManager.STREAM_VOICE_CALL);
    }

    public void setPlayStreamType(int streamType){
        prefs.edit().putInt(PLAY_STREAM_TYPE, streamType).commit();
    }

    public int getPlaySampleRate(){
        return prefs.getInt(PLAY_SAMPLE_RATE, 16000);
    }

    public void setPlaySampleRate(int playSampleRate){
        prefs.edit().putInt(PLAY_SAMPLE_RATE, playSampleRate).commit();
    }

    public float getOutDrcGain(){
        // Stored as a float, so it must be written with putFloat; the default gain is 1.0.
        return prefs.getFloat(OUT_DRC_GAIN, 1.0f);
    }

    public void setOutDrcGain(float outDrcGain){
        prefs.edit().putFloat(OUT_DRC_GAIN, outDrcGain).commit();
    }

    public int getAudioMode() {
        // Defaults to the platform's in-communication audio mode.
        return prefs.getInt(AUDIO_MODE, AudioManager.MODE_IN_COMMUNICATION);
    }

    public void setAudioMode(int audioMode){
        prefs.edit().putInt(AUDIO_MODE, audioMode).commit();
    }

    public boolean isSpeakerTestEnabled() {
        return prefs.getBoolean(ENABLE_SPEAKER_TEST, false);
    }

    public void setSpeakerTestEnabled(boolean enabled){
        prefs.edit().putBoolean(ENABLE_SPEAKER_TEST, enabled).commit();
    }

    public boolean isNewFcEnabled() {
        // Defaults to true, so the feature counts as on until it is explicitly stored as false.
        return prefs.getBoolean(ENABLE_NEW_FC, true);
    }

    public void setNewFcEnabled(boolean enabled){
        prefs.edit().putBoolean(ENABLE_NEW_FC, enabled).commit();
    }

    public boolean isEventReportEnabled() {
        // Defaults to true when no value has been stored.
        return prefs.getBoolean(EVENT_REPORT_KEY, true);
    }

    public void setEventReportEnabled(boolean enabled){
        prefs.edit().putBoolean(EVENT_REPORT_KEY, enabled).commit();
    }

    public boolean isReleaseDebug() {
        return prefs.getBoolean(RELEASE_DEBUG_KEY, false);
    }

    public void setReleaseDebug(boolean enable) {
        prefs.edit().putBoolean(RELEASE_DEBUG_KEY, enable).commit();
    }

    public int getLastBtHeadsetState(){
        // Both Bluetooth state getters fall back to BluetoothProfile.STATE_DISCONNECTED until a
        // state is stored.
        return prefs.getInt(LAST_BT_HEADSET_STATE, BluetoothProfile.STATE_DISCONNECTED);
    }

    public void setLastBtHeadsetState(int state){
        prefs.edit().putInt(LAST_BT_HEADSET_STATE, state).commit();
    }

    public int getLastBtA2dpState(){
        return prefs.getInt(LAST_BT_A2DP_STATE, BluetoothProfile.STATE_DISCONNECTED);
    }

    public void setLastBtA2dpState(int state){
        prefs.edit().putInt(LAST_BT_A2DP_STATE, state).commit();
    }
}
