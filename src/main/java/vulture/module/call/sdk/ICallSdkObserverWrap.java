/*
 * Declares the callbacks an implementer receives for call activity: signalling state, roster and
 * conferee changes, media source and sink requests, layout and stream updates, recording,
 * annotation, whiteboard and conference-management state. The interface holds no state and defines
 * no call order, default methods or threading. Every method must be implemented, and any
 * sequencing rules live in the code that invokes them. Most payloads arrive either as enum-typed
 * state plus loose strings or as data objects from the imported packages.
 */
package vulture.module.call.sdk;

import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.AnnotationState;
import com.valvirex.shared.call.CallEventType;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.CalleeStateInfo;
import com.valvirex.shared.call.ContentState;
import com.valvirex.shared.call.Information;
import com.valvirex.shared.call.RecordingState;
import com.valvirex.shared.call.ReportEvent;
import com.valvirex.shared.call.RosterInfo;
import com.valvirex.shared.face.AIParam;
import com.valvirex.shared.meeting.InOutReminder;

import java.util.ArrayList;

import vulture.module.call.sdk.extend.CallSdkObserverWrapExtend;

public interface ICallSdkObserverWrap {
	
	void onCDRReport(ReportEvent eventRep);
	
	void onNetworkIndicatorLevel(int level);
	
	void onUdpBlockReport();
	
	void onRosterChanged(RosterInfo rosterInfo);
	
	void onEventReport(String event);
	
	void onConfereeStateChanged(int callID, CalleeStateInfo callee);
	
	void onVideoStatusChange(int videoType);
	
	void onLiveStatusNotification(int notifyType,boolean enable, String userId);
	
	void onIMNotification(int status, String data, String callID);
	
	void onCallInvitation(int callID, CallInfo callInfo);
	
	/**
	 * Only the CallState is typed here; data, code, errorInfo, callErrorInfo and extra are plain
	 * strings whose format this signature does not fix.
	 */
	void onCallStateUpdated(int callID, CallState state, String data,String code,String errorInfo,String callErrorInfo, String extra);
	
	void onCallReplace(int srcCallID, int destCallID, CallMode callMode, String data,String code,String errorInfo,String callErrorInfo);
	
	void onCallException(int callID, String data);
	
	void onCallMsgSendRequest(String data);

	/**
	 * Overload that adds a raw byte payload to the string-only variant above; with no default
	 * method linking them, each implementer supplies both bodies.
	 */
	void onCallMsgSendRequest(String data, byte[] payload);

	void onHowlingDetected(boolean howling);

	void onHoldMedia(int callID, boolean hold);

	void onInformation(int callID, Information information);

	void onVideoStreamChanged(boolean isLargeVideo, boolean contributor, boolean content, ArrayList<SDKLayoutInfo> info, int userID);
	
	void onVideoSourceRequested(String sourceID, int width, int height, float fps);

	void onVideoSourceReleased(String sourceID);
	
	/**
	 * The final modifiers on these audio source and sink parameters bind nothing in
	 * implementations, since final on an abstract method's parameters is not part of its
	 * signature.
	 */
	void onAudioSourceRequested(final String sourceId, final int streamType);

	void onAudioSourceReleased(final String sourceId, final int streamType);

	void onAudioSinkRequested(final String sinkId, final int streamType);

	void onAudioSinkReleased(final String sinkId, final int streamType);
	
	void onAiFaceRecv(AIParam aif);

	void onLocalFaceDetected(AIParam aif);

	void onActiveSpeakerChanged(int userId);

	/**
	 * Takes an int callID and a String callid as separate parameters; the signature does not
	 * derive one from the other.
	 */
	void onAnnotationStateChanged(int callID, AnnotationState annotationState, String type, String userId, boolean isSupportAnn, String callid, String data);

	void onWhiteboardStateChanged(int callID, String type, String callId);
	
	void onPictureSharingStateChanged(int callid, int stateCode, ContentState contentstate,String userId, String displayname, String callId);

	void onVideoStreamInfo(CallSdkObserverWrapExtend.VideoStreamInfo videoStreamInfo);

	void onConfCall(int callID, CallInfo callInfo);

	void needChangeCallMode(CallMode newMode, String data);

	void onInOutReminder(InOutReminder inOutReminder);

	void onRecordingStateChanged(String recordId, RecordingState recordState, String callId);

	void onOperateRecordAck(int opType, String requestRecordId, RecordingState recordState, String extra);

	void onCallEventReport(int callID, CallEventType eventType, String extra);

	void onRecordStatusNotification(int status, boolean isStart, String callid, String apdata, String errorInfo) ;

	void onSocksProxyValidateCompleted(String result);

	void onUploadFile(int status, String data);

	void onConfMgmtStateChanged(boolean isLock,CallSdkObserverWrapExtend.ConfMgmtStateChangedInput input);

	/**
	 * Flattened form of the conference-management update, with each flag as its own parameter,
	 * declared beside the locked-flag-plus-input overload above; an implementer must provide both.
	 */
	void onConfMgmtStateChanged(int stateFlag, String connectState, String chairmanState, boolean muteIsDisabled, int bandwidth, boolean shared, boolean callIn, boolean recording, boolean living, boolean locked, boolean contentOnly, boolean chairmanMode);

	void onDualStreamStateChanged(int callID, int dualStreamQuality, int stateType, String callId, int sessionStatus);
}
