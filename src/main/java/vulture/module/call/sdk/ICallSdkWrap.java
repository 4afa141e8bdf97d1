/*
 * Declares the commands issued to the call engine: placing, accepting, holding and ending calls,
 * switching call modes, dual-stream and extra media sessions, audio tuning, recording, annotation
 * and whiteboard control, layout settings and statistics queries. It holds no state and fixes no
 * call order. Most methods return void, so nothing here reports success or failure to the caller.
 * The few methods that return data yield statistics, a picture as bytes or a version string.
 */
package vulture.module.call.sdk;

import com.valvirex.shared.LayoutMode;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.Information;
import com.valvirex.shared.call.MediaType;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.VideoStreamRequest;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;

import java.util.ArrayList;
import java.util.Map;

public interface ICallSdkWrap {
	
	void setAudioEvent(String aeConfig);

	void notifyCallMsgReceived(String message);

	/**
	 * Byte-array overload of the string message variant above; both must be implemented, and the
	 * overload a caller picks decides the payload form.
	 */
	void notifyCallMsgReceived(byte[] payload);

	void notifyCallMsgSendFailed();
	
	int generateCallIndex();

	/**
	 * isAudioCall is a boxed Boolean, so callers can pass null; the signature leaves the meaning
	 * of null to the implementation.
	 */
	void startCall(int callId, String callInfo, PeerType terminalType, Boolean isAudioCall, CallMode mode, String callData, String code, String errorInfo, String callErrorInfo, ArrayList<String> addeeList, String gdprToken);

	void upgradeCall(CallMode mode);
	
	void acceptCall(int callId, String callInfo, PeerType terminalType, Boolean isAudioCall, CallMode mode, Boolean isReplace);
	
	void validateSocksProxy(String server, int port, String userName, String password);
	
	void subscribeRoster(ArrayList<String> usrId, int type);

	void requestRoster(int callId, int type);
	
	void holdCall();
	
	void resumeCall();
	
	void endCall(int callId, String reason);
	
	void changeCallMode(int callId, CallMode mode, boolean enable, boolean isAnswer);
	
	void setDualStreamSupport(boolean support);
	
	void setContentSupport(boolean support);
	
	/**
	 * Start and stop take different parameter sets: stop has no format or transmission flag but
	 * adds a sessionStatus, so a caller needs the type and call id it started with in order to
	 * stop.
	 */
	void dualStreamStart(int type, int format, int callid, boolean transmission);

	void setContentMode(boolean mgr);
	
	void dualStreamStop(int type, int callid, int sessionStatus);

	void closeExtraMediaSession(int callid);

	void subscribeInOutReminder(boolean subscribe);

	void requestLayoutInfo();

	void requestVideoStreams(ArrayList<VideoStreamRequest> requests);

	void updateExtraMediaSession(int receiver, int type, boolean bContent, boolean bAudio, boolean bVideo, boolean b4cif);

	void openExtraMediaSession(int receiver, int type, boolean bContent, boolean bAudio, boolean bVideo, boolean b4cif);

	void enableAVSync(boolean enable);

	void enableDBA(boolean enable);

	void sendDtmf(int callId, String uid, String fature);

	void sendInformation(int callId, ArrayList<String> receivers, Information information);

	void mute(int callId, MediaType mediaType, boolean mute);

	void setAudioFeatures(int featureMask, int from, int to);

	void setAudioConfig(String name, int value);

	void setNConsoleAudioConfig(String audioConfig);

	void setAudioConfigPath(String path);

	void setAudioOutDRCParam(float drcParam);

	void cancelAddCallee(int callIndex, ArrayList<String> addeeList);

	void addOtherCallee(int callIndex, String desInfo, ArrayList<String> addeeList);

	void farEndHardwareControl(int cmdId, FECCCommand command, int callId);

	void notifyCDRResult(boolean success, int code);

	void callEventType(int callid, boolean result, String displayName, String userId, String errorCode, String callId);

	void customLayout(CustomLayoutInfo layoutInfo);

	void startRecording(int callid, String encodeRecord, boolean isAudioRecord);

	void stopRecording(int callid, String requestRecordId);

	void requestOperateRecord(int callid, String requestRecordId, String operate);

	void startPictureSharing(int callid);

	void stopPictureSharing(int callid);

	void notifyNetworkChanged(NetworkState stateInfo);

	void saveDump();

	void enableMpDump(boolean enable);

	void Buzzer(int callId, boolean sgSuccess, String errorInfo);

	void whiteboardStart(int callid);

	void whiteboardStop(int callid);

	void annotationStart(int callid);

	void annotationStop(int callid);

	void enableLocalFD(boolean enable);

	/**
	 * Two statistics views coexist: a typed NewStatisticsInfo here and an untyped String-to-Object
	 * map from getStatistics further down.
	 */
	NewStatisticsInfo getStatisticsInfo();

	void setLayoutOffset(int offset);

	void setLayoutConfig(LayoutMode mode);

	void setAELoggingFolder(String folder);

	void setLayoutForceTarget(int target);

	byte[] takePictureBySourceId(String sourceId);

	Map<String, Object> getStatistics();
	
	String getSigVersion();

	void contentShareToApStart(String callId);
	
	void contentShareToApUpdateParam(String param);
	
	/**
	 * Unlike the start call, stop takes no call id, so nothing in the signature ties a stop to a
	 * particular started share.
	 */
	void contentShareToApStop();
	
	void setConfig(String config);

	void shutdownSdk();

}
