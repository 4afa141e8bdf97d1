/*
 * Routes call-related messages to a CallListener. The listener given to the constructor goes to
 * the SafeHandler superclass. handleMessage receives an object with each message, casts it to
 * CallListener and hands both to dispatchMessage, which switches on msg.what. Each case either
 * unpacks named keys from msg.getData() or msg.obj into typed arguments, or passes the whole
 * Message or Bundle for the listener to read itself. Codes without a case are logged and dropped.
 */
package com.valvirex.android.call;

import android.log.L;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.utils.SafeHandler;

import com.valvirex.android.model.ChatPermission;
import com.valvirex.android.model.MeetingLanguage;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallEventType;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.CalleeStateInfo;
import com.valvirex.shared.call.Information;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.face.AIParam;
import com.valvirex.shared.meeting.InOutReminder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Encapsulate message distribution processing logic
 */
public class CallHandler extends SafeHandler {

    private static final String TAG = "CallHandler";

    /**
     * The listener must be a CallListener, since handleMessage casts the object it is handed back
     * to that type.
     */
    public CallHandler(CallListener listener) {
        super(listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void handleMessage(Object object, Message msg) {
        // An object that is not a CallListener makes this cast throw ClassCastException.
        dispatchMessage((CallListener) object, msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void dispatchMessage(CallListener listener, Message msg) {
        // Every message is logged before dispatch; "" + msg.obj turns a null obj into the text
        // "null" instead of throwing.
        L.i(TAG, String.format(Locale.US, "handleMessage, msg.what:%d, msg.obj:%s", msg.what, "" + msg.obj));
        // Message.getData() creates an empty Bundle when none was set, so a missing key yields 0,
        // false or null rather than an exception; the key names below must match those the sender
        // used.
        switch (msg.what) {
            /**
             * call status change
             */
            case 3003: {
                // getSerializable returns null for an absent "state" key, and that null is passed
                // on; missing strings arrive as null and a missing callIndex as 0.
                CallState state = (CallState) msg.getData().getSerializable("state");
                listener.onCallStateChanged(msg.getData().getInt("callIndex"), state,
                        msg.getData().getString("reason"), msg.getData().getString("uri"), msg.getData().getString("vcnumber"),
                        msg.getData().getString("meetingId"), msg.getData().getString("commonStr"));
            }
            break;
            case 3037: {
                // Absent indexes read as -1 here rather than the 0 that 3003 gets from getInt
                // without a default.
                int callIndex = msg.getData().getInt("callIndex", -1);
                int oldCallIndex = msg.getData().getInt("oldCallIndex", -1);
                String meetingId = msg.getData().getString("meetingId");
                String meetingNumber = msg.getData().getString("meetingNumber");
                String remoteUri = msg.getData().getString("remoteUri");
                // Arguments follow the listener's order: meetingId goes to callId, remoteUri to
                // remoteUri and meetingNumber to vcnumber; callmode must be stored as a
                // Parcelable.
                listener.onCallSwitched(callIndex, oldCallIndex, (CallMode) msg.getData().getParcelable("callmode"),
                        meetingId, remoteUri, meetingNumber, msg.getData().getString("commonStr"));
                break;
            }
            case 3021:
                listener.onCallException(msg.getData().getString("exception"));
                break;
            // This group passes the whole Message, so each listener method reads the bundle keys
            // or obj itself.
            case 5004:
                listener.onLiveAudienceCount(msg);
                break;
            case 5023:
                listener.onVoteStart(msg);
                break;
            case 3052:
                listener.onRecordStatusNotification(msg);
                break;
            case 5185:
                listener.onVoteResultClosed(msg);
                break;
            case 4526:
                listener.onDanmakuCommand(msg);
                break;
            case 5002:
                listener.onRecordingPermissionChecked(msg);
                break;
            case 5003:
                listener.onRecordingStorageChecked(msg);
                break;
            case 3054:
                listener.onLiveStatusNotification(msg);
                break;
            case 3055:
                listener.onImNotification(msg);
                break;
            case 1006:
                listener.onKickedOut();
                break;
            // 5165 and 5164 share onEndMeetingResult; the flag is false for 5165 and true for
            // 5164, which the listener names fromServer.
            case 5165:
                listener.onEndMeetingResult(msg, false);
                break;
            case 5164:
                listener.onEndMeetingResult(msg, true);
                break;
            case 3060:
                // Logs the callIndex and onholdInfo values before forwarding; an absent onholdInfo
                // prints false.
                L.i(TAG, "onHoldMedia lsx callIndex:" + msg.getData().getInt("callIndex") + ":onhold:" + msg.getData().getBoolean("onholdInfo"));
                listener.onMediaHoldMessage(msg);
                break;
            case 3061:
                listener.onNetworkIndicatorLevel(msg);
                break;
            // 5179 and 5180 both reach onChatPermissionResult, so the listener must read msg to tell them
            // apart.
            case 5179:
                listener.onChatPermissionResult(msg);
                break;
            case 5180:
                listener.onChatPermissionResult(msg);
                break;
            case 5024:
                listener.onVoteStop(msg);
                break;
            case 15001:
                listener.onWhiteboardMessage(msg);
                break;
            case 15002:
                listener.onWhiteboardStarted(msg);
                break;
            case 15003:
                listener.onWhiteboardStopped();
                break;
            case 5033:
                listener.onPublicAnswer(msg);
                break;
            case 3062:
                L.i(TAG, "onRosterChanged msg :" + msg.getData());
                listener.onRosterChanged(msg);
                break;
            case 3084:
                listener.onCallModeChangeNeeded(msg);
                break;
        /*
	     * notify the call invitation
	     */
            case 3063: {
                // callInfo must be present, since a null info throws at getCallerNumber(); an
                // invitation whose caller number is null produces no callback.
                CallInfo info = (CallInfo) msg.getData().getSerializable("callInfo");
                if (info.getCallerNumber() != null) {
                    L.i("onCallInvitation1: callNumber:" + info.getCallerNumber());
                    listener.onCallInvitation(info.getCallerNumber());
                }
                break;
            }
            case 5026:
                listener.onSignResult(msg);
                break;
            case 4527:
                listener.onMeetingLockChanged(msg);
                break;
            // 5205 and 5206 fall through to one call, so onInviteIpcResult must read msg.what to
            // tell them apart.
            case 5205:
            case 5206:
                listener.onInviteIpcResult(msg);
                break;
            case 3082:
                listener.onRecordOperationAck(msg);
                break;
            case 3028:
                listener.onAudioEvent(msg.getData().getString("audioEvent"));
                break;
            case 3025:
                listener.onHowlingDetected(msg.getData().getBoolean("howlingDetected"));
                break;
            case 3026:
                // obj must be a byte[] or null; any other type throws ClassCastException at this
                // cast.
                listener.onCaptureResult((byte[]) msg.obj);
                break;
            case 15004:
                listener.onWhiteboardFailed(msg);
                break;
            case 3014: {
                // Unlike 3063, this case does not dereference info, so a missing callInfo reaches
                // the listener as null.
                CallInfo info = (CallInfo) msg.getData().getSerializable("callInfo");
                listener.onCallInfoUpdated(msg.getData().getInt("callIndex"), info);
            }
            break;
            case 3022:
                listener.onHangupComplete();
                break;
            case 3034:
                listener.onRetry();
                break;
            case 3036: {
                CallInfo info = (CallInfo) msg.getData().getSerializable("callInfo");
                listener.onAddingCallInvitation(msg.getData().getInt("callIndex"), info);
            }
            break;
            case 15005:
                listener.onWhiteboardLines(msg);
                break;
            case 3024:
                // getParcelableArrayList returns null when the key is absent, and onLayoutChanged
                // then receives a null list; both booleans default to false.
                ArrayList<SDKLayoutInfo> layoutInfos = msg.getData().getParcelableArrayList("layoutInfos");
                boolean isLandscape = msg.getData().getBoolean("isLandscape");
                listener.onLayoutChanged(msg.getData().getBoolean("isShowContent"), msg.getData().getBoolean("hasVideoContent"), layoutInfos);
                break;
            case 3038:
                listener.onMakeCallResult((MakeCallResult) msg.getData().getParcelable("prepareCallResult"));
                break;
            case 3004:
                listener.onRecordingStateChanged(msg);
                break;
            case 3049: {
                // getParcelable is generic, so its result is assigned without a cast; a stored
                // object of another type throws at this assignment.
                CallEventType eventType = msg.getData().getParcelable("callEventType");
                listener.onCallEvent(msg.getData().getInt("callIndex"), eventType, msg.getData().getString("callContent"));
                break;
            }
            case 3056:
                listener.onUdpBlocked();
                break;
            case 3041:
                // Arguments are positional against onChairmanOperation, so the order here is the
                // mapping: chairmanUri fills speaker, parse_chairman_mode fills hasAPIAction and
                // muteSpeaker fills isMuteSpeakerAllowed. Absent booleans read false and an absent
                // muteSpeaker reads "keep".
                listener.onChairmanOperation(
                        msg.getData().getInt("callIndex"),
                        msg.getData().getString("operation"),
                        msg.getData().getString("chairmanUri"),
                        msg.getData().getBoolean("parse_chairman_mode"),
                        msg.getData().getBoolean("chairmanMode", false),
                        msg.getData().getBoolean("muteDisabled", false),
                        msg.getData().getBoolean("feccDisabled", false),
                        msg.getData().getBoolean("contentDisabled", false),
                        msg.getData().getBoolean("pictureIsDisabled", false),
                        msg.getData().getBoolean("whiteboardIsDisabled", false),
                        msg.getData().getBoolean("recordIsDisabled", false),
                        msg.getData().getString("muteSpeaker", "keep"));
                break;
            case 4908:
                listener.onCallEnd();
                break;
            case 5030:
                listener.onRemoteHangUp();
                break;
            case 3065: {
                // 3065, 3005, 3087 and 3040 hand over the Bundle itself rather than the Message.
                listener.onDualStreamStateChanged(msg.getData());
                break;
            }
            case 3005: {
                listener.onVideoSourceRequested(msg.getData());
                break;
            }
            case 3086: {
                listener.onInOutReminder((InOutReminder) msg.getData().getParcelable("meetingInoutNotify"));
                break;
            }
            case 3087: {
                listener.onAnnotationStateChanged(msg.getData());
                break;
            }
            case 3040: {
                listener.onContentStateChanged(msg.getData());
                break;
            }
            case 3069: {
                AIParam aiParam = msg.getData().getParcelable("aiParam");
                listener.onAiParamChanged(aiParam);
                break;
            }
            case 3070: {
                AIParam aiParam = msg.getData().getParcelable("aiParam");
                listener.onAiParamUpdated(aiParam);
                break;
            }
            case 3080:{
                // The information object must have been stored as a Parcelable, while 3035 reads
                // with getSerializable, so each sender must use the matching put method.
                listener.onCallInformation(msg.getData().getInt("callIndex"), (Information) msg.getData().getParcelable("information"));
                break;
            }
            case 3035:{
                listener.onCalleeStateChanged((CalleeStateInfo) msg.getData().getSerializable("CalleeStateInfo"));
                break;
            }
            case 3091:{
                // A missing audioMicState reads as 0, as does a missing videoStatus in 3033.
                int audioMicState = msg.getData().getInt("audioMicState");
                listener.onAudioMicStateChanged(audioMicState);
                break;
            }
            case 3033:{
                int videoStatus = msg.getData().getInt("videoStatus");
                listener.onVideoStatusChanged(videoStatus);
                break;
            }
            case 3081: {
                // participantId is passed as the first argument; all five ints default to 0 when
                // absent.
                int callId = msg.getData().getInt("participantId");
                int width = msg.getData().getInt("width");
                int height = msg.getData().getInt("height");
                int originalWidth = msg.getData().getInt("originalWidth");
                int originalHeight = msg.getData().getInt("originalHeight");
                listener.onVideoSizeChanged(callId, width, height, originalWidth, originalHeight);
                break;

            }
            case 3078: {
                // 3078, 3090 and 3083 carry their model in obj rather than the Bundle; a null obj
                // is passed on as null, and any other type throws at the cast.
                listener.onSortLayoutChanged((SortLayoutInfo) msg.obj);
                break;
            }
            case 3090: {
                listener.onMeetingLanguageChanged((MeetingLanguage) msg.obj);
                break;
            }
            case 3083:{
                listener.onChatPermissionChanged((ChatPermission) msg.obj);
                break;
            }
            case 5028:{
                // The instanceof test drops a null or differently typed obj with no callback,
                // unlike the casts above.
                if(msg.obj instanceof CopyLinkContentModel){
                    listener.onCopyLinkContent((CopyLinkContentModel) msg.obj);
                }
                break;
            }
            case 5182:{
                listener.onMeetingControlImResult(msg);
                break;
            }
            // Codes with no case are ignored after the log line at the top.
            default:
                break;
        }
    }
}
