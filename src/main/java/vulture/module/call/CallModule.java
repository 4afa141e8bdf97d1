/*
 * Gives the rest of the app a call-control front end. Most public methods pack their arguments
 * into an android.os.Message, using Bundle keys, arg1/arg2 or obj plus a what code. They hand it
 * to the private onMessage, which posts a copy onto a background ThreadedHandler that runs
 * mProcessor. setContainer must run first, because it builds both the processor and that thread;
 * until then every command is only logged and dropped. A few statistics, FD and content-share
 * methods call the CallSdkWrapExtend singleton directly on the caller's thread instead. destroy
 * posts an SDK shutdown message, then stops and clears the thread, after which commands are again
 * only logged.
 */
package vulture.module.call;

import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.utils.ThreadedHandler;

import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.Information;
import com.valvirex.shared.call.MediaType;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.VideoStreamRequest;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vulture.debug.DebugPreferences;
import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.module.call.sdk.extend.CallSdkWrapExtend;

public class CallModule implements Module {
	private static final String TAG = "CallModule";


	private Context mContext;

	private final String THREAD_NAME = "CallModuleThread";
	/**
	 * Null until setContainer runs, and null again after stopCallThread. Both onMessage variants
	 * read it once into a local, so a concurrent stop cannot null it between the check and the
	 * send.
	 */
	private ThreadedHandler callThread;

	/**
	 * Built in setContainer. getOngoingSession and isInCall read it directly from the caller's
	 * thread, so they need setContainer to have run.
	 */
	private CallModuleProcessor mProcessor;

	// 模块容器，统管所有模块
	private ModuleContainer mModuleContainer;

	/**
	 * Guards the stop sequence in stopCallThread so that only one caller shuts the thread down.
	 */
	private Object mModuleLock = new Object();

	public CallModule(Context context) {
		this.mContext = context;
	}

	@Override
	public ModuleTag getModuleTag() {
		return ModuleTag.CALL_MODULE;
	}

	@Override
	public void setContainer(ModuleContainer moduleContainer) {
		this.mModuleContainer = moduleContainer;

		// The processor is created before the thread because it is passed to
		// ThreadedHandler.create as the thread's message handler.
		mProcessor = new CallModuleProcessor(mModuleContainer, mContext);
		callThread = ThreadedHandler.create(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND, mProcessor);
	}

	@Override
	public void onMessage(ModuleTag from, Message msg) {
		// Entry point for messages from other modules; the sender tag is ignored.
		// Message.obtain(msg) posts a new Message with the same fields, so the caller keeps its
		// original and may recycle it.
		ThreadedHandler handler = callThread;
		if (handler != null) {
			handler.sendMessage(Message.obtain(msg));
		} else {
			L.e(TAG + ", onMessage, callThread is NULL!");
		}
	}

	/**
	 * Funnel for this class's own commands. Like the public variant it posts a copy, and it also
	 * logs the boolean that sendMessage returns.
	 */
	private void onMessage(Message msg) {
		ThreadedHandler handler = callThread;
		if (handler != null) {
			boolean sendMessage = handler.sendMessage(Message.obtain(msg));
			L.i(TAG+" isOk="+sendMessage);
		} else {
			L.e(TAG + ", onMessage, callThread is NULL!");
		}
	}

	/**
	 * The outer null check skips the lock once the thread is gone. The inner check under
	 * mModuleLock keeps a second concurrent destroy from stopping the thread twice or calling
	 * shutdownSdk on a null field.
	 */
	private void stopCallThread() {
		if (callThread != null) {
			synchronized (mModuleLock) {
				if (callThread != null) {
					L.i("Stoping CallThread...");

					shutdownSdk();//通知SDK关闭，只是通知并不代表已经关闭

					// Runs after shutdownSdk, so the shutdown request has already been posted to
					// the thread before the thread is stopped.
					callThread.stop();//结束线程
					callThread = null;//便于回收内存

					L.i("CallThread quitted by received message: ModuleMsg.Push.PUSH_INACTIVE");
				}
			}
		}
	}

	/**
	 * Only called from stopCallThread, which holds mModuleLock and has checked callThread for
	 * null. That is why it posts directly instead of going through onMessage.
	 */
	private void shutdownSdk() {
		Message msg = Message.obtain();
		msg.what = CallMsg.SHUTDOWN_SDK;

		callThread.sendMessage(msg);
	}


	/**
	 * The Bundle keys are the contract with the processor.
	 */
	public void prepareCall(boolean enableDebug, String remoteUri,
			PeerType peerType, CallMode callMode, String phone,
			String caller_number, String localType, String liveId,
			ArrayList<String> calleeUriAltList, String scheduledEventId) {
		Bundle sParams = new Bundle();
		Message msg = Message.obtain();
		msg.what = CallMsg.PREPARE_CALL;

		sParams.putParcelable("peertype", peerType);
		sParams.putParcelable("callmode", callMode);
		sParams.putString("remoteUri", remoteUri);

		sParams.putString("phone", phone);
		sParams.putString("localType", localType);
		sParams.putString("caller_number", caller_number);
		sParams.putString("liveId", liveId);
		// The list is stored under callee_uri_alias, not under its parameter name; the processor
		// has to read these exact key spellings.
		sParams.putStringArrayList("callee_uri_alias", calleeUriAltList);
		sParams.putString("scheduledEventId", scheduledEventId);
		msg.setData(sParams);
		// setDebugConfig posts its eight flag messages before PREPARE_CALL is posted on the next
		// line, so the flags go onto the call thread ahead of the call request.
		setDebugConfig(enableDebug);
		onMessage(msg);
	}

	/**
	 * Derives each media debug flag from DebugPreferences; isReleaseDebug forces the caller's flag
	 * to true. With debugging off, lip sync and DBA default on, while the AE, IO and codec dumps
	 * and the speaker test default off. For example, enableDebug=false with no release debug sends
	 * ENABLE_LIP_SYNC=true and ENABLE_AUDIO_AE_DUMP=false. MP dump is always sent false, and new
	 * FC always follows its preference whatever enableDebug is.
	 */
	private void setDebugConfig(boolean enableDebug) {
		DebugPreferences debugPreferences = new DebugPreferences(mContext);

		if (debugPreferences.isReleaseDebug()) {
			enableDebug = true;
		}
		enableLipSync(enableDebug?debugPreferences.isLipSyncEnabled():true);
		enableAudioAEDump(enableDebug?debugPreferences.isAudioAeDumpEnabled():false);
		enableAudioIODump(enableDebug?debugPreferences.isAudioIoDumpEnabled():false);
		enableAudioCodecDump(enableDebug?debugPreferences.isAudioCodecDumpEnabled():false);
		enableAudioSpeakerTest(enableDebug?debugPreferences.isSpeakerTestEnabled():false);
		enableDBA(enableDebug?debugPreferences.isDbaEnabled():true);
		enableMpDump(false);
		enableNewFc(debugPreferences.isNewFcEnabled());
	}

	public void answerCall(boolean enableDebug, int callIndex, String uri,
						   PeerType peerType, CallMode callMode, boolean replace) {
		Bundle sParams = new Bundle();
		Message msg = Message.obtain();
		msg.what = CallMsg.ANSWER_CALL;

		sParams.putInt("callIndex", callIndex);
		sParams.putString("uri", uri);
		sParams.putParcelable("peertype", peerType);
		sParams.putParcelable("callmode", callMode);
		sParams.putBoolean("replace", replace);

		msg.setData(sParams);
		// As in prepareCall, the flag messages are posted before ANSWER_CALL.
		setDebugConfig(enableDebug);
		onMessage(msg);
	}

	public void holdCall() {
		Message msg = Message.obtain();
		msg.what = CallMsg.HOLD_CALL;

		onMessage(msg);
	}

	public void resumeCall() {
		Message msg = Message.obtain();
		msg.what = CallMsg.RESUME_CALL;

		onMessage(msg);
	}

	public void dropCall(int callIndex, String reason) {
		Message msg = Message.obtain();
		msg.what = CallMsg.DROP_CALL;
		// getData creates an empty Bundle on first use, so keys can be put straight onto it
		// without calling setData.
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putString("reason", reason);

		onMessage(msg);
	}

	/**
	 * Uses its own code, SDK_DROP_CALL, and carries only a reason with no callIndex, unlike
	 * dropCall.
	 */
	public void sdkDropCall(String reason) {
		Message msg = Message.obtain();
		msg.what = CallMsg.SDK_DROP_CALL;
		msg.getData().putString("reason", reason);

		onMessage(msg);
	}

	public void upgradeCall(CallMode callMode) {
		Message msg = Message.obtain();

		msg.what = CallMsg.UPGRADE_CALL;

		msg.getData().putParcelable("callmode", callMode);

		onMessage(msg);

	}

	@Override
	public void destroy() {
		stopCallThread();
	}

	/**
	 * 开始录制
	 */
	public void startRecording(int callIndex, String remoteUri,
			boolean isLocalRecord) {
		Message msg = Message.obtain();

		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putString("remoteUri", remoteUri);

		msg.getData().putBoolean("isLocal", isLocalRecord);

		msg.what = CallMsg.START_RECORDING;
		onMessage(msg);
	}

	/**
	 * 结束录制
	 */
	public void stopRecording(int callIndex, String remoteUri) {
		Message msg = Message.obtain();
		msg.what = CallMsg.STOP_RECORDING;

		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putString("remoteUri", remoteUri);

		onMessage(msg);
	}

	public void addother(int callIndex, String phone, ArrayList<String> callOther) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ADD_OTHER;
		msg.getData().putString("phone", phone);
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putStringArrayList("callOther", callOther);
		onMessage(msg);
	}

	public void cancelAddother(int callIndex, ArrayList<String> callOther) {
		Message msg = Message.obtain();
		msg.what = CallMsg.CANCEL_ADDOTHER;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putStringArrayList("callOther", callOther);
		onMessage(msg);
	}

	public Map<String, Object> getStatistics() {
		// A synchronous read from the SDK wrapper on the caller's thread; it is not queued to the
		// call thread.
		return CallSdkWrapExtend.getInstance().getStatistics();
	}

	public void enableLipSync(boolean isEnabled) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_LIP_SYNC;
		// The flag travels in obj as a boxed Boolean rather than in the Bundle; each enable method
		// below does the same.
		msg.obj = isEnabled;
		onMessage(msg);
	}

	public void enableAudioAEDump(boolean isEnabled) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_AUDIO_AE_DUMP;
		msg.obj = isEnabled;
		onMessage(msg);
	}

	public void enableAudioIODump(boolean isEnabled) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_AUDIO_IO_DUMP;
		msg.obj = isEnabled;
		onMessage(msg);
	}

	public void enableAudioCodecDump(boolean isEnabled) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_AUDIO_CODEC_DUMP;
		msg.obj = isEnabled;
		onMessage(msg);
	}

	public void enableAudioSpeakerTest(boolean isEnabled) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_SPEAKER_TEST;
		msg.obj = isEnabled;
		onMessage(msg);
	}

	public void enableNewFc(boolean isEnabled) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_NEW_FC;
		msg.obj = isEnabled;
		onMessage(msg);
	}

	public void enableMpDump(boolean isEnabled) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_MP_DUMP;
		msg.obj = isEnabled;
		onMessage(msg);
	}

	public void enableDBA(boolean isEnabled) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_DBA;
		msg.obj = isEnabled;
		onMessage(msg);
	}

	public void requestVideoStreams(
			ArrayList<VideoStreamRequest> videoStreamRequests) {
		Message msg = Message.obtain();
		msg.what = CallMsg.REQUEST_VIDEO_STREAM;
		msg.getData().putParcelableArrayList("videoStreamRequests",
				videoStreamRequests);
		onMessage(msg);
	}

	public void muteVideo(int callIndex, boolean mute) {
		Message msg = Message.obtain();
		// muteVideo, muteAudio and muteSpk all share the MUTE code and differ only in the
		// mediaType parcelable.
		msg.what = CallMsg.MUTE;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putParcelable("mediaType", MediaType.MeidaType_PeopleVideo);
		msg.getData().putBoolean("isMute", mute);
		onMessage(msg);
	}

	public void clickBuzzer(int callIndex, boolean isPlay, String remoteUri,
			String callEventType, String content) {
		Message msg = Message.obtain();
		msg.what = CallMsg.CLICK_BUZZER;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putBoolean("isPlay", isPlay);
		msg.getData().putString("remoteUri", remoteUri);
		msg.getData().putString("callEventType", callEventType);
		msg.getData().putString("content", content);
		onMessage(msg);
	}

	public void muteAudio(int callIndex, boolean mute) {
		Message msg = Message.obtain();
		msg.what = CallMsg.MUTE;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putParcelable("mediaType", MediaType.MeidaType_Audio);
		msg.getData().putBoolean("isMute", mute);
		onMessage(msg);
	}

	public void muteSpk(int callIndex, boolean mute) {
		Message msg = Message.obtain();
		msg.what = CallMsg.MUTE;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putParcelable("mediaType", MediaType.MeidaType_Speaker);
		msg.getData().putBoolean("isMute", mute);
		onMessage(msg);
	}

	public void changeCallMode(int callIndex, CallMode callMode,
			boolean audioMute, boolean videoMute) {
		Message msg = Message.obtain();
		msg.what = CallMsg.CHANGE_CALL_MODE;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putParcelable("callmode", callMode);
		msg.getData().putBoolean("audioMute", audioMute);
		msg.getData().putBoolean("videoMute", videoMute);

		onMessage(msg);

	}

	public CallSession getOngoingSession() {
		// Reads the processor's state from the caller's thread, not the call thread; mProcessor is
		// null before setContainer runs.
		return mProcessor.getOngoingSession();
	}

	public boolean isInCall() {
		return mProcessor.isInCall();
	}

	public void requestLayoutInfo() {
		Message msg = Message.obtain();
		msg.what = CallMsg.REQUEST_LAYOUT_INFO;

		onMessage(msg);
	}

	public void setLayoutForceTarget(int index) {
		Message msg = Message.obtain();
		msg.what = CallMsg.REQUEST_FORCE_LAYOUT;
		// The target index travels in arg1, with no Bundle data.
		msg.arg1 = index;

		onMessage(msg);
	}

	public void setContentMode(boolean contentThumbNail) {
		Message msg = Message.obtain();
		msg.what = CallMsg.SET_CONTENT_MODE;
		msg.getData().putBoolean("contentThumbNail", contentThumbNail);

		onMessage(msg);
	}

	public void farEndHardwareControl(int participantId, FECCCommand command, int angle) {
		Message msg = Message.obtain();
		msg.what = CallMsg.FECC_CONTROL;
		msg.getData().putInt("participantId", participantId);
		msg.getData().putParcelable("command", command);
		msg.getData().putInt("angle", angle);
		onMessage(msg);
	}

	public void takeVideoCellScreenShot(String participantId) {
		Message msg = Message.obtain();
		// The four-digit literal what codes from here on are not CallMsg constants. CallMsg values
		// run from 101 to 140, so these cannot match any of them. The participant id travels in
		// obj.
		msg.what = 3026;
		msg.obj = participantId;
		onMessage(msg);
	}

	public void startAnnotation(int callIndex) {
		Message msg = Message.obtain();
		msg.what = 3088;
		Bundle bundle = msg.getData();
		bundle.putInt("callIndex", callIndex);
		onMessage(msg);
	}

	public void stopAnnotation(int callIndex) {
		Message msg = Message.obtain();
		msg.what = 3089;
		Bundle bundle = msg.getData();
		bundle.putInt("callIndex", callIndex);
		onMessage(msg);
	}

	public void contentStart(int callIndex) {
		Message msg = Message.obtain();
		msg.what = 3042;
		Bundle bundle = msg.getData();
		bundle.putInt("callIndex", callIndex);
		onMessage(msg);
	}

	public void contentStop(int callIndex) {
		Message msg = Message.obtain();
		msg.what = 3043;
		Bundle bundle = msg.getData();
		bundle.putInt("callIndex", callIndex);
		onMessage(msg);
	}
	/**
	 * The mode and type are passed through as plain ints.
	 */
	public void dualStreamStart(int callIndex,int dualStreamMode,int dualStreamType,boolean enableAnnotation){
		Message msg = Message.obtain();
		msg.what = 3066;
		Bundle bundle = msg.getData();
		bundle.putInt("callIndex", callIndex);
		bundle.putInt("dualStreamMode",dualStreamMode);
		bundle.putInt("dualStreamType",dualStreamType);
		bundle.putBoolean("enableAnnotation",enableAnnotation);
		onMessage(msg);
	}
	public void dualStreamStop(int callIndex,int dualStreamMode,int dualStreamType){
		Message msg = Message.obtain();
		msg.what = 3067;
		Bundle bundle = msg.getData();
		bundle.putInt("callIndex", callIndex);
		bundle.putInt("dualStreamMode",dualStreamMode);
		bundle.putInt("dualStreamType",dualStreamType);
		onMessage(msg);
	}
	public void sendCustomLayout(String customLayoutInfoJson ) {
		// The JSON is parsed on the caller's thread, and only the resulting CustomLayoutInfo
		// crosses over to the call thread.
		CustomLayoutInfo customLayoutInfo = JsonHelper.fromJson(customLayoutInfoJson, CustomLayoutInfo.class);
		Message msg = Message.obtain();
		msg.what = 3071;
		msg.getData().putParcelable("customLayoutInfo",customLayoutInfo);
		onMessage(msg);
	}

	public void requestRoster(int offset,int num){
		Message msg = Message.obtain();
		msg.what = 3072;
		// Paging goes in arg1 (offset) and arg2 (num); for example, requestRoster(20, 10) sends
		// arg1=20 and arg2=10.
		msg.arg1 = offset;
		msg.arg2 = num;
		onMessage(msg);
	}
	public void subscribeRoster(ArrayList<String> uris,int status){
		Message msg = Message.obtain();
		msg.what = 3079;
		// The list is put in obj by reference, not into a Bundle, so later changes by the caller
		// are visible to whoever reads the message.
		msg.obj = uris;
		msg.arg1 = status;
		onMessage(msg);
	}
	public void subscribeInoutReminder(boolean subscribe){
		Message msg = Message.obtain();
		msg.what = 3085;
		msg.getData().putBoolean("subscribeInoutReminder",subscribe);
		onMessage(msg);
	}
	public void setDualStreamSupport(boolean dualStreamSupport){
		Message msg = Message.obtain();
		msg.what = 3064;
		msg.getData().putBoolean("dualStreamSupport",dualStreamSupport);
		onMessage(msg);
	}
	public void saveDump(){
		Message msg = Message.obtain();
		msg.what = 3039;
		onMessage(msg);
	}

	public void enableLocalFD(boolean enable){
		// Goes straight to the SDK wrapper on the caller's thread rather than through the call
		// thread.
		CallSdkWrapExtend.getInstance().enableLocalFD(enable);
	}

	public void requestOperateRecord(int index,String uri,String operation){
		Message msg = Message.obtain();
		msg.getData().putInt("callIndex", index);
		msg.getData().putString("remoteUri", uri);
		msg.getData().putString("operType", operation);
		// The operation string travels under operType, alongside the callIndex and remoteUri that
		// identify the recording.
		msg.what = CallMsg.PAUSE_OR_RESUME_RECORDING;
		onMessage(msg);
	}

	public void sendInformation(int index,List<String> dstUpiList,Information information){
		Message msg = Message.obtain();
		msg.getData().putInt("callIndex", index);
		// The list is cast to ArrayList, so callers must pass an ArrayList or this throws
		// ClassCastException; it is stored under dstUrilist.
		msg.getData().putStringArrayList("dstUrilist",(ArrayList<String>) dstUpiList);
		msg.getData().putParcelable("information", information);
		msg.what = CallMsg.CALL_SEND_INFORMATION;

		onMessage(msg);
	}

	public void startWhiteboard(int callIndex){
		Message msg = Message.obtain();
		msg.what = CallMsg.START_WHITEBOARD;
		// callIndex goes in arg1 here, not in the Bundle as in most other commands; stopWhiteboard
		// does the same.
		msg.arg1 = callIndex;
		onMessage(msg);
	}
	public void stopWhiteboard(int callIndex){
		Message msg = Message.obtain();
		msg.what = CallMsg.STOP_WHITEBOARD;
		msg.arg1 = callIndex;
		onMessage(msg);
	}

	public void contentShareToApStart(String appLst){
		// These three content-share calls run synchronously on the caller's thread, and each logs
		// its argument before calling the wrapper.
		L.i("CallModule","contentShareToApStart content="+appLst);
		CallSdkWrapExtend.getInstance().contentShareToApStart(appLst);
	}
	public void contentShareToApStop(){
		L.i("CallModule","contentShareToApStop");
		CallSdkWrapExtend.getInstance().contentShareToApStop();
	}
	public void contentShareToApUpdateParam(String appLst){
		L.i("CallModule","contentShareToApUpdateParam content="+appLst);
		CallSdkWrapExtend.getInstance().contentShareToApUpdateParam(appLst);
	}

	public void setContentSupport(boolean contentSupport){
		Message msg = Message.obtain();
		msg.what = CallMsg.SET_CONTENT_SUPPORT;
		msg.getData().putBoolean("contentSupport",contentSupport);
		onMessage(msg);
	}

	public NewStatisticsInfo getStatisticsInfo(){
		return CallSdkWrapExtend.getInstance().getStatisticsInfo();
	}

	public String getSigVersion(){
		return CallSdkWrapExtend.getInstance().getSigVersion();
	}

	public void sendDtmf(int callIndex,String uri,String dtmf){
		Message msg = Message.obtain();
		msg.what = CallMsg.SEND_DTMF;
		Bundle bundle = msg.getData();
		bundle.putInt("callIndex", callIndex);
		bundle.putString("uri", uri);
		bundle.putString("dtmf", dtmf);
		onMessage(msg);
	}

	public void callViewAppBackGround(){
		Message msg = Message.obtain();
		msg.what = CallMsg.CALL_VIEW_APP_GROUND;
		onMessage(msg);
	}

	enum CallModuleStatus {
		WORKING,
		NOT_WORKING;
	}

}
