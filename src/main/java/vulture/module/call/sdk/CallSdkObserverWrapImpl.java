/*
 * Turns each callback from the call SDK into an android.os.Message and posts it through the shared
 * ModuleContainer to one or more modules. Each method takes a Message from the pool, sets a
 * numeric code in what, and copies its arguments into the data Bundle or into obj under fixed
 * string keys. It then calls sendMessage with a sender tag and a receiver tag. Receivers tell
 * events apart by the code and read values by key, so a code or key changed here must change in
 * the receiving module too. The only state is the container given to the constructor, and the
 * methods need no call order.
 */
package vulture.module.call.sdk;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.utils.ClipboardHelper;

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

import vulture.module.base.ModuleTag;
import vulture.module.base.ModuleContainer;
import vulture.module.call.sdk.extend.CallSdkObserverWrapExtend;

public class CallSdkObserverWrapImpl implements ICallSdkObserverWrap{
    private static final String TAG = "CallSdkObserverWrapImpl";
    /**
     * Every callback sends through this container, so it must be non-null before the SDK fires its
     * first event; it is set only by the constructor.
     */
    private ModuleContainer mModuleContainer;

    public CallSdkObserverWrapImpl(ModuleContainer container) {
        this.mModuleContainer = container;
    }

    /**
     * Forwards a text message for the push module to send; the text goes in obj, not in the
     * Bundle, so the receiver reads obj.
     */
    @Override
    public final void onCallMsgSendRequest(String msg) {
        // Null or empty text is not logged but is still forwarded below, so the push module can
        // receive a null or empty obj.
        if (!TextUtils.isEmpty(msg)) {
            // Masks six-digit passwords before they reach the log, for example "room=1&pwd=123456"
            // is logged as "room=1&pwd=******"; the message that is sent keeps the real text.
            L.i("onCallMsgSendRequest, message:" + msg.replaceAll("pwd=\\d{6}", "pwd=******"));
        }
        Message message = Message.obtain();
        message.what = 1005;
        message.obj = msg;
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.PUSH_MODULE, message);
    }

    /**
     * Byte-payload variant of the send request; it posts under the same code 1005 as the text
     * variant, so the push module must check whether obj is a String or a byte[].
     */
    @Override
    public final void onCallMsgSendRequest(String to, byte[] msg) {
        // An empty or null payload returns at once, which also guarantees that msg[0] below
        // exists.
        if (msg == null || msg.length <= 0) return;
        L.i("onCallMsgSendRequest, payload.length : " + msg.length);
        // Masking with 0xff reads the first byte as unsigned 0 to 255, so a byte of 0xE1 (-31 as a
        // Java byte) compares equal to 0xE1; a payload starting with any other byte is logged and
        // then dropped.
        if ((msg[0] & 0xff) == 0x01 || (msg[0] & 0xff) == 0xE1) {
            Message message = Message.obtain();
            message.what = 1005;
            message.obj = msg;
            this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                    ModuleTag.PUSH_MODULE, message);
        }
    }

    /**
     * Reports an SDK exception to the call module itself; the int code is stored under the key
     * "callIndex" and the text under "exception".
     */
    @Override
    public final void onCallException(int exception, String message) {
        Message msg = Message.obtain();
        msg.what = 3021;
        msg.getData().putString("exception", message);
        msg.getData().putInt("callIndex", exception);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.CALL_MODULE, msg);
    }

    /**
     * Fans one call-state change out to five modules: audio, call, push, business and the floating
     * window.
     */
    @Override
    public final void onCallStateUpdated(int callIndex, CallState callState, String message, String meetingId,
                                         String callUri, String meetingUri, String vcNumber) {
        Message msg = Message.obtain();
        msg.what = 3003;
        msg.getData().putString("meetingId", meetingId);
        msg.getData().putString("uri", callUri);
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putString("reason", message);
        msg.getData().putSerializable("state", callState);
        // meetingUri is stored under "vcnumber" and vcNumber under "commonStr"; receivers read by
        // these keys, so keep the pairing.
        msg.getData().putString("vcnumber", meetingUri);
        msg.getData().putString("commonStr", vcNumber);
        // Each recipient gets its own Message.obtain(msg) copy, which carries what and a copy of
        // the data Bundle; msg itself is never posted, so no two recipients share one Message.
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.AUDIO_MODULE, Message.obtain(msg));
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.CALL_MODULE, Message.obtain(msg));
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.PUSH_MODULE, Message.obtain(msg));
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.BUSINESS_MODULE, Message.obtain(msg));
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.FLOATING_WINDOW_MODULE, Message.obtain(msg));

    }

    /**
     * An incoming invitation goes only to the call module, under code 3002 with the CallInfo and
     * its call index.
     */
    @Override
    public final void onCallInvitation(int callIndex, CallInfo callInfo) {
        Message message = Message.obtain();
        message.what = 3002;
        message.getData().putSerializable("callInfo", callInfo);
        message.getData().putInt("callIndex", callIndex);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.CALL_MODULE, message);

    }

    /**
     * Builds the same data as onCallInvitation but under code 3036, with the flag isSvcOrHard
     * fixed to true so the call module can tell this path apart.
     */
    @Override
    public final void onConfCall(int callIndex, CallInfo callInfo) {
        Message message = Message.obtain();
        message.what = 3036;
        message.getData().putSerializable("callInfo", callInfo);
        message.getData().putInt("callIndex", callIndex);
        message.getData().putBoolean("isSvcOrHard", true);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.CALL_MODULE, message);
    }

    /**
     * Asks the activity proxy to switch the call mode, passing the SDK's reason text with it.
     */
    @Override
    public void needChangeCallMode(CallMode callMode, String reason) {
        Message message = Message.obtain();
        message.what = 3084;
        message.getData().putSerializable("call_mode", callMode);
        message.getData().putString("reason", reason);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, message);
    }

    /**
     * Per-participant state changes stay inside the call module under code 3035.
     */
    @Override
    public final void onConfereeStateChanged(int callIndex,
                                             CalleeStateInfo conInfo) {
        Message message = Message.obtain();
        message.what = 3035;
        message.getData().putSerializable("CalleeStateInfo", conInfo);
        message.getData().putInt("callIndex", callIndex);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.CALL_MODULE, message);
    }

    /**
     * Asks the activity proxy to start a video source of the given size and frame rate.
     */
    @Override
    public void onVideoSourceRequested(String uri, int width, int height,
                                       float rate) {
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", uri);
        // The larger side decides: 640x480 has max 480, below 720, so 1280x720 is sent; 720x1280
        // has max 1280, so it is kept as is. A portrait request such as 480x640 also becomes the
        // landscape 1280x720.
        if (Math.max(width, height) < 720) {//sdk分辨率小于720需要改为1280，720，
            bundle.putInt("width", 1280);
            bundle.putInt("height", 720);
        } else {
            bundle.putInt("width", width);
            bundle.putInt("height", height);
        }
        bundle.putFloat("framerate", rate);
        Message msg = Message.obtain();
        msg.what = 3005;
        msg.setData(bundle);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * The released source id travels in obj, not under "sourceId" as in the request, so the
     * receiver must read obj.
     */
    @Override
    public void onVideoSourceReleased(String id) {
        Message msg = Message.obtain();
        msg.what = 3006;
        msg.obj = id;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);

    }

    /**
     * The four audio source and sink methods share the keys "sourceId" and "datasourceKey" and
     * differ only by code and receiver; this request is the only one of them posted to the call
     * module, the other three go to the audio module.
     */
    @Override
    public void onAudioSourceRequested(String id, int stream) {
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", id);
        bundle.putInt("datasourceKey", stream);
        Message msg = Message.obtain();
        msg.what = 3009;
        msg.setData(bundle);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.CALL_MODULE, msg);
    }

    @Override
    public void onAudioSourceReleased(String id, int stream) {
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", id);
        bundle.putInt("datasourceKey", stream);
        Message msg = Message.obtain();
        msg.what = 3010;
        msg.setData(bundle);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.AUDIO_MODULE, msg);

    }

    @Override
    public void onAudioSinkRequested(String id, int stream) {
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", id);
        bundle.putInt("datasourceKey", stream);
        Message msg = Message.obtain();
        msg.what = 3011;
        msg.setData(bundle);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.AUDIO_MODULE, msg);

    }

    @Override
    public void onAudioSinkReleased(String id, int stream) {
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", id);
        bundle.putInt("datasourceKey", stream);
        Message msg = Message.obtain();
        msg.what = 3012;
        msg.setData(bundle);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.AUDIO_MODULE, msg);

    }

    /**
     * The recording state is stored as a Parcelable and meetingNumber goes under "controlUri".
     */
    @Override
    public void onRecordingStateChanged(String meetingNumber, RecordingState recordingState, String message) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("state", recordingState);
        bundle.putString("reason", message);
        bundle.putString("controlUri", meetingNumber);
        Message msg = Message.obtain();
        msg.what = 3004;
        msg.setData(bundle);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * The report object sits in obj and is posted to the business module; the copy sent to the
     * activity proxy shares the same ReportEvent reference, since Message.obtain(msg) does not
     * clone obj.
     */
    @Override
    public void onCDRReport(ReportEvent reportEvent) {
        Message msg = Message.obtain();
        msg.obj = reportEvent;
        msg.what = 3013;
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.BUSINESS_MODULE, msg);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
    }

    /**
     * The active speaker's id from the SDK is posted under "participantId" for the activity proxy.
     */
    @Override
    public void onActiveSpeakerChanged(int activeSpeakCsrc) {
        Message msg = Message.obtain();
        msg.what = 3017;
        msg.getData().putInt("participantId", activeSpeakCsrc);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * Layout updates go to the call module and, as a separate copy, to the floating window.
     */
    @Override
    public void onVideoStreamChanged(boolean showLoadingTip, boolean lastStreamChanged, boolean hasPictureInPicture, ArrayList<SDKLayoutInfo> layoutInfos, int size) {
        Message msg = Message.obtain();
        msg.what = 3024;
        // The three flags are stored by position: showLoadingTip under "isLandscape",
        // lastStreamChanged under "isShowContent" and hasPictureInPicture under "hasVideoContent";
        // receivers rely on this mapping.
        msg.getData().putBoolean("isLandscape", showLoadingTip);
        msg.getData().putBoolean("isShowContent", lastStreamChanged);
        msg.getData().putBoolean("hasVideoContent", hasPictureInPicture);
        msg.getData().putParcelableArrayList("layoutInfos", layoutInfos);
        msg.getData().putInt("participantsCount", size);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.FLOATING_WINDOW_MODULE, Message.obtain(msg));
    }

    /**
     * videoInfo must be non-null, since its getters are called without a check; the sizes as shown
     * and as first captured are both passed on.
     */
    @Override
    public void onVideoStreamInfo(CallSdkObserverWrapExtend.VideoStreamInfo videoInfo) {
        Message msg = Message.obtain();
        msg.what = 3081;
        msg.getData().putInt("csrc", videoInfo.getCsrc());
        msg.getData().putInt("ssrc", videoInfo.getSsrc());
        msg.getData().putInt("participantId", videoInfo.getParticipantId());
        msg.getData().putInt("width", videoInfo.getWidth());
        msg.getData().putInt("height", videoInfo.getHeight());
        msg.getData().putInt("originalWidth", videoInfo.getOriginalWidth());
        msg.getData().putInt("originalHeight", videoInfo.getOriginalHeight());
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);

    }

    /**
     * The detection flag goes to the activity proxy as a single boolean.
     */
    @Override
    public void onHowlingDetected(boolean isDetected) {
        Message msg = Message.obtain();
        msg.what = 3025;
        msg.getData().putBoolean("howlingDetected", isDetected);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * The video status code is passed through as given, without being checked or mapped.
     */
    @Override
    public void onVideoStatusChange(int code) {
        Message msg = Message.obtain();
        msg.what = 3033;
        msg.getData().putInt("videoStatus", code);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * Same fan-out as onCDRReport: the report string in obj goes to the business module and, in a
     * copy that shares it, to the activity proxy.
     */
    @Override
    public void onEventReport(String eventReport) {
        Message msg = Message.obtain();
        msg.what = 3027;
        msg.obj = eventReport;
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.BUSINESS_MODULE, msg);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
    }

    /**
     * Level is stored under "uploadFileType" and Name under "uploadComments" for the business
     * module.
     */
    @Override
    public void onUploadFile(int Level, String Name) {
        Message msg = Message.obtain();
        msg.what = 3032;
        msg.getData().putInt("uploadFileType", Level);
        msg.getData().putString("uploadComments", Name);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.BUSINESS_MODULE, msg);
    }

    /**
     * Carries both the new and old call index so the call module can move state from one call to
     * the other; callUri is stored as "meetingId", oldUri as "remoteUri" and deviceId as
     * "meetingNumber".
     */
    @Override
    public void onCallReplace(int callIndex, int oldCallIndex, CallMode callMode, String callUri, String oldUri, String deviceId, String ccCallId) {
        Message msg = Message.obtain();
        msg.what = 3037;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putInt("oldCallIndex", oldCallIndex);
        msg.getData().putString("meetingId", callUri);
        msg.getData().putString("remoteUri", oldUri);
        msg.getData().putString("meetingNumber", deviceId);
        msg.getData().putParcelable("callmode", callMode);
        msg.getData().putString("commonStr", ccCallId);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.CALL_MODULE, msg);
    }

    /**
     * ccCallId is stored under "contentKey" and oldUri under "contentRestURL"; the client id and
     * state let the call module follow each shared picture.
     */
    @Override
    public void onPictureSharingStateChanged(int callIndex, int contentClientId, ContentState contentState,
                                             String contentResourceId, String ccCallId,
                                             String oldUri) {
        Message msg = Message.obtain();
        msg.what = 3040;
        msg.getData().putParcelable("contentState", contentState);
        msg.getData().putString("contentResourceId", contentResourceId);//照片标识
        msg.getData().putString("contentKey", ccCallId);
        msg.getData().putString("contentRestURL", oldUri);
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putInt("contentClientId", contentClientId);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);

    }

    /**
     * The keys are set by position: remoteUri under "url", callUri under "reason", isEnabled under
     * "isStart", message under "globalReason" and notificationMessage under "annotationReason".
     */
    @Override
    public void onAnnotationStateChanged(int callIndex, AnnotationState state,
                                         String remoteUri, String callUri,
                                         boolean isEnabled, String message, String notificationMessage) {
        Message msg = Message.obtain();
        msg.what = 3087;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putParcelable("state", state);
        msg.getData().putString("url", remoteUri);
        msg.getData().putString("reason", callUri);
        msg.getData().putBoolean("isStart", isEnabled);
        msg.getData().putString("globalReason", message);
        msg.getData().putString("annotationReason", notificationMessage);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    /**
     * The int reason goes under "dualStreamType" and the resolution string under
     * "dualStreamReason"; roomDualStreamState is stored as "dualStreamMode".
     */
    @Override
    public void onDualStreamStateChanged(int callIndex, int state, int roomDualStreamState,
                                         String resolution, int reason) {
        Message msg = Message.obtain();
        msg.what = 3065;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putInt("dualStreamState", state);
        msg.getData().putInt("dualStreamMode", roomDualStreamState);
        msg.getData().putInt("dualStreamType", reason);
        msg.getData().putString("dualStreamReason", resolution);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    /**
     * Positional overload that builds the same code 3041 and key set as the overload below, so the
     * call module handles both alike.
     */
    @Override
    public final void onConfMgmtStateChanged(int callIndex, String action, String meetingNumber, boolean chairmanMode,
                                       int reason, boolean microphoneMuteState,
                                       boolean speakerMuteState, boolean isContentSharingDisabled,
                                       boolean whiteboardIsDisabled, boolean callUri, boolean e128Role,
                                       boolean lockMicrophoneState) {
        Message msg = Message.obtain();
        msg.what = 3041;
        msg.getData().putInt("callIndex", callIndex);
        // toStringOrDefault is given an empty-string default for the operation and chairman URI
        // texts.
        msg.getData().putString("operation", ClipboardHelper.toStringOrDefault((Object) action, ""));
        msg.getData().putString("chairmanUri", ClipboardHelper.toStringOrDefault((Object) meetingNumber, ""));
        // Values shift against the keys: chairmanMode goes to "parse_chairman_mode",
        // microphoneMuteState to "chairmanMode", reason to "confRole", and each later boolean to
        // the key listed beside it.
        msg.getData().putBoolean("parse_chairman_mode", chairmanMode);
        msg.getData().putBoolean("chairmanMode", microphoneMuteState);
        msg.getData().putInt("confRole", reason);
        msg.getData().putBoolean("muteDisabled", speakerMuteState);
        msg.getData().putBoolean("feccDisabled", isContentSharingDisabled);
        msg.getData().putBoolean("contentDisabled", whiteboardIsDisabled);
        msg.getData().putBoolean("pictureIsDisabled", callUri);
        msg.getData().putBoolean("whiteboardIsDisabled", e128Role);
        msg.getData().putBoolean("recordIsDisabled", lockMicrophoneState);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, Message.obtain(msg));

    }

    /**
     * Builds the same message from a ConfMgmtStateChangedInput, and unlike the positional overload
     * it also sets "muteSpeaker".
     */
    @Override
    public void onConfMgmtStateChanged(boolean chairmanMode, CallSdkObserverWrapExtend.ConfMgmtStateChangedInput confMgmtInput) {
        Message msg = Message.obtain();
        msg.what = 3041;
        msg.getData().putInt("callIndex", confMgmtInput.getCallIndex());
        msg.getData().putString("operation", ClipboardHelper.toStringOrDefault((Object) confMgmtInput.getOperation(), ""));
        msg.getData().putString("chairmanUri", ClipboardHelper.toStringOrDefault((Object) confMgmtInput.getChairmanUri(), ""));
        msg.getData().putString("muteSpeaker", confMgmtInput.isMuteSpeaker());
        msg.getData().putBoolean("parse_chairman_mode", chairmanMode);
        // "chairmanMode" is read from the input's isChairmanMode field, while
        // "parse_chairman_mode" holds the separate chairmanMode argument.
        msg.getData().putBoolean("chairmanMode", confMgmtInput.isChairmanMode);
        msg.getData().putInt("confRole", confMgmtInput.getConfRole());
        msg.getData().putBoolean("muteDisabled", confMgmtInput.isMuteIsDisabled());
        msg.getData().putBoolean("feccDisabled", confMgmtInput.isFeccIsDisabled());
        msg.getData().putBoolean("contentDisabled", confMgmtInput.isContentIsDisabled());
        msg.getData().putBoolean("pictureIsDisabled", confMgmtInput.isPictureIsDisabled());
        msg.getData().putBoolean("whiteboardIsDisabled", confMgmtInput.isWhiteboardIsDisabled());
        msg.getData().putBoolean("recordIsDisabled", confMgmtInput.isRecordIsDisabled());
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, Message.obtain(msg));
    }

    /**
     * Whiteboard updates are the only event here posted to the sharing module; remoteUri is stored
     * as the whiteboard data and callUri as its reason.
     */
    @Override
    public void onWhiteboardStateChanged(int callIndex, String remoteUri, String callUri) {
        L.i("onWhiteboardStateChanged: callIndex "+ callIndex +" data "+ remoteUri + " reason " +callUri);
        Message msg = Message.obtain();
        msg.what = 3046;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putString("whiteboardData", remoteUri);
        msg.getData().putString("whiteboardReason", callUri);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.SHARING_MODULE, Message.obtain(msg));
    }

    /**
     * The event type is stored as a Parcelable, with callUri under "callContent".
     */
    @Override
    public void onCallEventReport(int callIndex, CallEventType callEventType,
                                  String callUri) {
        Message msg = Message.obtain();
        msg.what = 3049;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putParcelable("callEventType", callEventType);
        msg.getData().putString("callContent", callUri);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.CALL_MODULE, msg);
    }

    /**
     * isLive is stored under "isStart", the isStart string under "displayname" and vcnumber under
     * "state".
     */
    @Override
    public void onRecordStatusNotification(int callIndex, boolean isLive,
                                           String isStart, String callUri, String vcnumber) {
        Message msg = Message.obtain();
        msg.what = 3052;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putBoolean("isStart", isLive);
        msg.getData().putString("displayname", isStart);
        msg.getData().putString("state", vcnumber);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * isLive is stored under "isStart" and the isStart string under "uri".
     */
    @Override
    public void onLiveStatusNotification(int callIndex, boolean isLive,
                                         String isStart) {
        Message msg = Message.obtain();
        msg.what = 3054;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putBoolean("isStart", isLive);
        msg.getData().putString("uri", isStart);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * Instant-message notifications pass the type and value strings through unchanged.
     */
    @Override
    public void onIMNotification(int callIndex, String notificationType,
                                 String notificationValues) {
        Message msg = Message.obtain();
        msg.what = 3055;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putString("notificationType", notificationType);
        msg.getData().putString("notificationValues", notificationValues);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * Posts only the code 3056 with no data, so the receiver learns nothing beyond the fact that
     * the event happened.
     */
    @Override
    public void onUdpBlockReport() {
        Message msg = Message.obtain();
        msg.what = 3056;
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * The hold flag is stored under "onholdInfo".
     */
    @Override
    public void onHoldMedia(int callIndex, boolean onHold) {
        Message msg = Message.obtain();
        msg.what = 3060;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putBoolean("onholdInfo", onHold);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * Setting data before what has no effect on the result; the level is passed through unchanged.
     */
    @Override
    public void onNetworkIndicatorLevel(int status) {
        Message msg = Message.obtain();
        msg.getData().putInt("networkIndicatorLevel", status);
        msg.what = 3061;
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * The whole roster travels as one Parcelable under "rosterinfo".
     */
    @Override
    public void onRosterChanged(RosterInfo rosterinfo) {
        Message msg = Message.obtain();
        msg.what = 3062;
        msg.getData().putParcelable("rosterinfo", rosterinfo);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);

    }

    /**
     * This is the only method that names the business module as sender; every other method here
     * sends as the call module, and it uses code 4091 under the key "socket_proxy".
     */
    @Override
    public void onSocksProxyValidateCompleted(String json) {
        Message message = Message.obtain();
        message.what = 4091;
        message.getData().putString("socket_proxy", json);
        this.mModuleContainer.sendMessage(ModuleTag.BUSINESS_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, message);
    }

    /**
     * Remote face results and the local detection below share the key "aiParam" and differ only by
     * code, 3069 or 3070.
     */
    @Override
    public void onAiFaceRecv(AIParam aiParam) {
        Message message = Message.obtain();
        message.what = 3069;
        message.getData().putParcelable("aiParam", aiParam);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, message);
    }

    @Override
    public void onLocalFaceDetected(AIParam info) {
        Message msg = Message.obtain();
        msg.what = 3070;
        msg.getData().putParcelable("aiParam", info);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * The acknowledgement carries the record state as a Parcelable and controlName under
     * "remoteUri".
     */
    @Override
    public void onOperateRecordAck(int callIndex, String controlName, RecordingState recordingState, String message) {
        Message msg = Message.obtain();
        msg.what = 3082;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putString("remoteUri", controlName);
        msg.getData().putParcelable("state", recordingState);
        msg.getData().putString("reason", message);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * The meeting entry or exit reminder is passed on as one Parcelable.
     */
    @Override
    public void onInOutReminder(InOutReminder inout) {
        Message msg = Message.obtain();
        msg.what = 3086;
        msg.getData().putParcelable("meetingInoutNotify", inout);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * The information object is passed on for the given call index under code 3080.
     */
    @Override
    public void onInformation(int callIndex, Information information) {
        Message msg = Message.obtain();
        msg.what = 3080;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putParcelable("information", information);
        this.mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }
}
