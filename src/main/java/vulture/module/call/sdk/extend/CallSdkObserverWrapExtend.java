/*
 * Receives native callbacks as a function name plus a JSON string, with an optional byte payload,
 * and routes each one by reflection to the public method here whose name and parameter types
 * match. Each handler turns the JSON into a string map, a typed map or one of the inner input
 * classes through JsonHelper.fromJson, then passes typed values to a CallSdkObserverWrapImpl built
 * in the constructor. The constructor creates that observer and then registers this instance with
 * CallSdkJni, so callbacks start flowing only after mObserver exists. Exceptions thrown inside a
 * handler are caught and logged by onJniMessage, and the native side then gets null back. Null
 * parse results are checked in each handler, and most of them log a warning and skip the observer
 * call.
 */
package vulture.module.call.sdk.extend;

import android.log.L;
import android.utils.Base64Util;

import com.valvirex.json.JsonHelper;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import vulture.module.base.ModuleContainer;
import vulture.module.call.sdk.CallSdkJni;
import vulture.module.call.sdk.CallSdkObserverWrapImpl;

/**
 * The type call sdk observer wrap extend.
 */
public class CallSdkObserverWrapExtend implements CallSdkJni.JniListener {
    /**
     * Tag passed to L in the face-detection and in-out-reminder handlers; the other log calls here
     * use L's single-argument form.
     */
    private static final String TAG = "CallSdkObserverWrapExtend";

    /**
     * Built once and shared by every handler that reads a flat map of string values. The anonymous
     * TypeToken subclass keeps the Map<String, String> type argument that erasure would otherwise
     * drop. Handlers whose values are Integer, Boolean, ReportEvent or lists build their own
     * TypeToken inline instead.
     */
    private static final Type STRINGMAP_TYPE = new TypeToken<Map<String, String>>(){}.getType();

    /**
     * The Observer.
     */
    private CallSdkObserverWrapImpl mObserver;

    /**
     * Instantiates a new Call sdk observer wrap extend.
     *
     * @param moduleContainer the module container
     */
    public CallSdkObserverWrapExtend(ModuleContainer moduleContainer) {
        // The observer receives every parsed callback. It is created before bindCallSdk runs, so a
        // callback that arrives as soon as registration happens still finds mObserver set.
        this.mObserver = new CallSdkObserverWrapImpl(moduleContainer);
        bindCallSdk();
    }

    /**
     * {@inheritDoc}
     *
     * @see vulture.module.call.sdk.CallSdkJni.JniListener
     */
    @Override
    public String onJniMessage(String function, final String in) {
        // Masks values in the logged copy only; the handler still receives the unmasked string.
        // Two stars followed by six digits and "@CONFNO" become "**passwd@CONFNO", and "pwd=" plus
        // six digits becomes "pwd=******". For example "pwd=123456&x=1" is logged as
        // "pwd=******&x=1". A null in would throw here, before the try block.
        L.i("[sdk2java] ======>> function:" + function + " in:" + in.replaceAll("\\*\\*\\d{6}@CONFNO", "**passwd@CONFNO").replaceAll("pwd=\\d{6}", "pwd=******"));

        // Stays null unless a matched handler returns a value. It is what the native side receives
        // for an unknown name or a failed call.
        String out = null;
        try {
            // function name should be the same as the method name of this class.
            Method m = CallSdkObserverWrapExtend.class.getMethod(function, String.class);
            // getMethod finds only public methods, inherited ones included, that take exactly one
            // String. An unknown name throws NoSuchMethodException, which is handled by the catch
            // block below and not by this branch.
            if (m != null) {
                // Every single-String handler here is void, and Method.invoke returns null for a
                // void method, so out remains null after a successful dispatch as well.
                out = (String) m.invoke(this, in);
            } else {
                L.e("cannot find method: " + function);
            }
        } catch (Exception e) {
            // Exceptions thrown inside a handler arrive wrapped in InvocationTargetException, so
            // the cause is logged, for example the NumberFormatException from a bad callIndex.
            // NoSuchMethodException and IllegalAccessException have no cause, so e itself is
            // logged.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            L.e("onJniMessage, UI not impl method : " + cause);
        }
        return out;
    }

    /**
     * {@inheritDoc}
     *
     * @see vulture.module.call.sdk.CallSdkJni.JniListener
     */
    @Override
    public String onJniMessage(String function, final String in, byte[] payload) {
        // Same dispatch as the one-argument form, but the target must take (String, byte[]), and
        // onCallMsgSendRequest is the only such overload here. payload.length is read while
        // building the log line, before the try block, so a null payload throws out of this method
        // instead of being logged.
        L.i("[sdk2java] ======>> function:" + function + " in:" + in.replaceAll("\\*\\*\\d{6}@CONFNO", "**passwd@CONFNO").replaceAll("pwd=\\d{6}", "pwd=******") + ", payload.length : "+ payload.length);

        String out = null;
        try {
            // function name should be the same as the method name of this class.
            Method m = CallSdkObserverWrapExtend.class.getMethod(function, String.class, byte[].class);
            if (m != null) {
                // The payload array is handed to the handler as the same reference; nothing copies
                // it here.
                out = (String) m.invoke(this, in, payload);
            } else {
                L.e("cannot find method: " + function);
            }
        } catch (Exception e) {
            // Same unwrapping as in the one-argument form: the handler's own exception is logged
            // when there is one, otherwise the reflection exception.
            L.e("onJniMessage, UI not impl method : " + (e.getCause() != null ? e.getCause() : e));
        }
        return out;
    }

    /**
     * Bind call sdk.
     */
    public void bindCallSdk() {
        // Static registration on CallSdkJni. The constructor calls this after mObserver is
        // assigned, so both onJniMessage forms route into an observer that is ready.
        CallSdkJni.setListener(this);
    }

    /**
     * On call msg send request.
     *
     * @param in the in
     */
    public void onCallMsgSendRequest(String in) {
        // Only the "message" key is read and any other keys are ignored. A missing key forwards
        // null text to the observer.
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            String text = inMap.get("message");
            mObserver.onCallMsgSendRequest(text);
        } else {
            L.w("Can NOT call onCallMsgSendRequest, reason: args is null!");
        }
    }

    /**
     * On call msg send request.
     *
     * @param in the in
     * @param payload the payload
     */
    public void onCallMsgSendRequest(String in, byte[] payload) {
        // Reached through the three-argument onJniMessage. The text comes from the JSON and the
        // bytes are passed alongside unchanged.
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            String text = inMap.get("message");
            mObserver.onCallMsgSendRequest(text, payload);
        } else {
            L.w("Can NOT call onCallMsgSendRequest, reason: args is null!");
        }
    }

    /**
     * On udp block report.
     *
     * @param in the in
     */
    public void onUdpBlockReport(String in) {
        // The JSON argument is not read, so the observer gets only the fact that the event
        // happened.
        mObserver.onUdpBlockReport();
    }

    /**
     * On call exception.
     *
     * @param in the in
     */
    public void onCallException(String in) {
        // In this payload callIndex is carried as text and parsed to an int. For example
        // {"callIndex":"2","exception":"x"} yields 2. A missing or non-numeric value makes
        // parseInt throw NumberFormatException; the observer is then not called and onJniMessage
        // logs the cause.
        OnCallException e = JsonHelper.fromJson(in, OnCallException.class);
        if (null != e) {
            int callIndex = Integer.parseInt(e.getCallIndex());
            String exception = e.getException();
            mObserver.onCallException(callIndex, exception);
        } else {
            L.w("Can NOT call onCallException, reason: args is null!");
        }
    }

    /**
     * On call state updated.
     *
     * @param in the in
     */
    public void onCallStateUpdated(String in) {
        CallStateChangedInput callStateChangedInput = JsonHelper.fromJson(in, CallStateChangedInput.class);
        if (null != callStateChangedInput) {
            // Seven values are passed in a fixed order that must match the observer's parameter
            // list. state is already a CallState here and not a raw string.
            mObserver.onCallStateUpdated(callStateChangedInput.getCallIndex(),
                                                callStateChangedInput.getState(),
                                                callStateChangedInput.getReason(),
                                                callStateChangedInput.getMeetingId(),
                                                callStateChangedInput.getRemoteURI(),
                                                callStateChangedInput.getVcnumber(),
                                                callStateChangedInput.getCommonStr());
        } else {
            L.w("Can NOT call onCallStateUpdated, reason: args is null!");
        }
    }

    /**
     * On call invitation.
     *
     * @param in the in
     */
    public void onCallInvitation(String in) {
        IncomingCallInput inp = JsonHelper.fromJson(in, IncomingCallInput.class);
        if (null != inp) {
            // Passes getAppend's result back through setAppend on the same CallInfo before
            // forwarding. A payload without callInfo makes getCallInfo return null, and the
            // resulting NullPointerException is caught and logged by onJniMessage.
            inp.getCallInfo().setAppend(inp.getCallInfo().getAppend());
            mObserver.onCallInvitation(inp.getCallIndex(), inp.getCallInfo());
        } else {
            L.w("Can NOT call onCallInvitation, reason: args is null!");
        }
    }

    /**
     * On conf call.
     *
     * @param in the in
     */
    public void onConfCall(String in) {
        onConfCallInput confCallInput = JsonHelper.fromJson(in, onConfCallInput.class);
        if (null != confCallInput) {
            // Same shape and the same append round-trip as onCallInvitation, but the result goes
            // to the observer's onConfCall.
            confCallInput.getCallInfo().setAppend(confCallInput.getCallInfo().getAppend());
            mObserver.onConfCall(confCallInput.getCallIndex(), confCallInput.getCallInfo());
        } else {
            L.w("Can NOT call onConfCall, reason: args is null!");
        }
    }

    /**
     * On encoder capability changed.
     *
     * @param in the in
     */
    public void onEncoderCapabilityChanged(String in) {

    }

    /**
     * On network indicator level.
     *
     * @param in the in
     */
    public void onNetworkIndicatorLevel(String in) {
        // The raw input is logged before parsing, so a payload that fails to parse still shows up
        // in the log.
        L.i("onNetworkIndicatorLevel: in " + in);
        OnNetworkIndicator onNetworkIndicator = JsonHelper.fromJson(in, OnNetworkIndicator.class);
        if (null != onNetworkIndicator) {
            // Reads the private netLevel field directly, which the enclosing class is allowed to
            // do. It holds the same value that getNetLevel returns on the next line.
            L.i("onNetworkIndicatorLevel: level " + onNetworkIndicator.netLevel);
            mObserver.onNetworkIndicatorLevel(onNetworkIndicator.getNetLevel());
        } else {
            L.e("Can NOT call onNetworkIndicatorLevel, reason: args is null!");
        }
    }

    /**
     * On call replace.
     *
     * @param in the in
     */
    public void onCallReplace(String in) {
        onCallReplaceInput onCallReplace = JsonHelper.fromJson(in, onCallReplaceInput.class);
        if (null != onCallReplace) {
            // Both call indices are forwarded together with the mode and the identity strings, in
            // the observer's parameter order. callMode is parsed straight into the CallMode enum,
            // and the remaining values stay strings.
            mObserver.onCallReplace(
                    onCallReplace.getCallIndex(),
                    onCallReplace.getOldCallIndex(),
                    onCallReplace.getCallMode(),
                    onCallReplace.getMeetingId(),
                    onCallReplace.getRemoteUri(),
                    onCallReplace.getVcnumber(),
                    onCallReplace.getCommonStr());
        } else {
            L.w("Can NOT call onCallReplace, reason: args is null!");
        }
    }

    /**
     * On conferee state changed.
     *
     * @param in the in
     */
    public void onConfereeStateChanged(String in) {
        CalleeStateChangedInput calleeStateChangedInput = JsonHelper.fromJson(in, CalleeStateChangedInput.class);
        if (null != calleeStateChangedInput) {
            // Only the index and the CalleeStateInfo object are forwarded. remoteURI is a
            // structured object in this payload, unlike the plain string of the same name in
            // onCallStateUpdated.
            mObserver.onConfereeStateChanged(calleeStateChangedInput.getCallIndex(), calleeStateChangedInput.getRemoteURI());
        } else {
            L.w("Can NOT call onConfereeStateChanged, reason: args is null!");
        }
    }

    /**
     * On hold media.
     *
     * @param in the in
     */
    public void onHoldMedia(String in) {
        L.i("onHoldMedia: in " + in);
        OnHoldInput onHold = JsonHelper.fromJson(in, OnHoldInput.class);
        if (null != onHold) {
            L.i("onHoldMedia: callIndex " + onHold.callIndex + " onHold " + onHold.onHold);
            // Fields are read directly instead of through getCallIndex and getOnHold; both paths
            // give the same values.
            mObserver.onHoldMedia(onHold.callIndex, onHold.onHold);
        } else {
            L.w("Can NOT call onHoldMedia, reason: args is null!");
        }
    }

    /**
     * On roster changed.
     *
     * @param in the in
     */
    public void onRosterChanged(String in) {
        // The whole payload maps onto RosterInfo, which is forwarded without further changes.
        RosterInfo rosterInfo = JsonHelper.fromJson(in, RosterInfo.class);
        if (null != rosterInfo) {
            mObserver.onRosterChanged(rosterInfo);
        } else {
            L.w("Can not call onRosterChanged,reason:args is null!");
        }
    }

    /**
     * Need change call mode.
     *
     * @param in the in
     */
    public void needChangeCallMode(String in) {
        CallModeChangedBean callModeChangedBean = JsonHelper.fromJson(in, CallModeChangedBean.class);
        if (null != callModeChangedBean) {
            // callMode has already been parsed into the CallMode enum; reason is passed through as
            // text.
            L.i("needChangeCallMode: callMode " + callModeChangedBean.getCallMode() + " reason " + callModeChangedBean.getReason());
            mObserver.needChangeCallMode(callModeChangedBean.getCallMode(), callModeChangedBean.getReason());
        } else {
            L.w("Can NOT call needChangeCallMode, reason: args is null!");
        }
    }

    /**
     * On socks proxy validate completed.
     *
     * @param in the in
     */
    public void onSocksProxyValidateCompleted(String in) {
        L.i("CallSdkObserverWrapExtend onSocksProxyValidateCompleted: in：" + in);

        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            // errorCode stays a String, so the observer receives it unparsed, or null when the key
            // is absent.
            String errorCode = inMap.get("errorCode");
            mObserver.onSocksProxyValidateCompleted(errorCode);
        } else {
            L.w("onSocksProxyValidateCompleted, in " + in + " can not be parsed");
        }
    }

    /**
     * On video source requested.
     *
     * @param in the in
     */
    public void onVideoSourceRequested(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            String sourceId = inMap.get("sourceId");
            // All three numbers arrive as text and are parsed here. For example width "1280",
            // height "720" and framerate "30" become 1280, 720 and 30.0f. A missing or malformed
            // value throws NumberFormatException, so the observer is not called and onJniMessage
            // logs the cause.
            int width = Integer.parseInt(inMap.get("width"));
            int height = Integer.parseInt(inMap.get("height"));
            float framerate = Float.parseFloat(inMap.get("framerate"));
            mObserver.onVideoSourceRequested(sourceId, width, height, framerate);
        } else {
            L.w("Can NOT call onVideoSourceRequested, reason: args is null!");
        }
    }

    /**
     * On video source released.
     *
     * @param in the in
     */
    public void onVideoSourceReleased(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            // Only sourceId is read; the release event carries no format data.
            String sourceId = inMap.get("sourceId");
            mObserver.onVideoSourceReleased(sourceId);
        } else {
            L.w("Can NOT call onVideoSourceReleased, reason: args is null!");
        }
    }

    /**
     * On audio source requested.
     *
     * @param in the in
     */
    public void onAudioSourceRequested(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            String sourceId = inMap.get("sourceId");
            // datasourceKey must be a decimal integer string. A missing key makes parseInt throw,
            // which skips the observer call and is logged by onJniMessage.
            int datasourceKey = Integer.parseInt(inMap.get("datasourceKey"));
            mObserver.onAudioSourceRequested(sourceId, datasourceKey);
        } else {
            L.w("Can NOT call onAudioSourceRequested, reason: args is null!");
        }
    }

    /**
     * On audio source released.
     *
     * @param in the in
     */
    public void onAudioSourceReleased(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            String sourceId = inMap.get("sourceId");
            // Same parsing rule for datasourceKey as in onAudioSourceRequested.
            int datasourceKey = Integer.parseInt(inMap.get("datasourceKey"));
            mObserver.onAudioSourceReleased(sourceId, datasourceKey);
        } else {
            L.w("Can NOT call onAudioSourceReleased, reason: args is null!");
        }
    }

    /**
     * On audio sink requested.
     *
     * @param in the in
     */
    public void onAudioSinkRequested(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            String sourceId = inMap.get("sourceId");
            // Same sourceId and datasourceKey parsing as the audio source handlers, forwarded to
            // the sink request callback.
            int datasourceKey = Integer.parseInt(inMap.get("datasourceKey"));
            mObserver.onAudioSinkRequested(sourceId, datasourceKey);
        } else {
            L.w("Can NOT call onAudioSinkRequested, reason: args is null!");
        }
    }

    /**
     * On audio sink released.
     *
     * @param in the in
     */
    public void onAudioSinkReleased(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            String sourceId = inMap.get("sourceId");
            // Same datasourceKey rule as the other audio handlers: a non-numeric value ends the
            // call in onJniMessage's catch block.
            int datasourceKey = Integer.parseInt(inMap.get("datasourceKey"));
            mObserver.onAudioSinkReleased(sourceId, datasourceKey);
        } else {
            L.w("Can NOT call onAudioSinkReleased, reason: args is null!");
        }
    }

    /**
     * On recording state changed.
     *
     * @param in the in
     */
    public void onRecordingStateChanged(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            String controlUri = inMap.get("controlUri");
            // RecordingState.valueOf needs the exact constant name. It throws
            // IllegalArgumentException for an unknown name and NullPointerException when "state"
            // is missing, and either way the observer is not called.
            RecordingState state = RecordingState.valueOf(inMap.get("state"));
            String reason = inMap.get("reason");
            mObserver.onRecordingStateChanged(controlUri, state, reason);
        } else {
            L.w("Can NOT call onRecordingStateChanged, reason: args is null!");
        }
    }

    /**
     * On operate record ack.
     *
     * @param in the in
     */
    public void onOperateRecordAck(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            // callIndex arrives as text. For example "0" becomes 0.
            int callIndex = Integer.parseInt(inMap.get("callIndex"));
            String remoteUri = inMap.get("remoteUri");
            // For an acknowledgement the RecordingState comes from the "operType" key, not
            // "state". The same valueOf rules apply.
            RecordingState state = RecordingState.valueOf(inMap.get("operType"));
            String reason = inMap.get("reason");
            mObserver.onOperateRecordAck(callIndex, remoteUri, state, reason);
        } else {
            L.w("Can NOT call onOperateRecordAck, reason: args is null!");
        }
    }

    /**
     * On cdr report.
     *
     * @param in the in
     */
    public void onCDRReport(String in) {
        // The value under "reportEvent" is a JSON object, so this map is typed to ReportEvent
        // values and does not reuse STRINGMAP_TYPE.
        Map<String, ReportEvent> inMap = JsonHelper.fromJson(in, new TypeToken<Map<String, ReportEvent>>(){}.getType());
        if (null != inMap) {
            ReportEvent reportEvent = inMap.get("reportEvent");
            mObserver.onCDRReport(reportEvent);
        } else {
            L.w("Can NOT call onCDRReport, reason: args is null!");
        }
    }

    /**
     * On event report.
     *
     * @param in the in
     */
    public void onEventReport(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            // reportInfo is forwarded as raw text, with no further parsing here.
            String reportInfo = inMap.get("reportInfo");
            mObserver.onEventReport(reportInfo);
        } else {
            L.w("Can NOT call onCDRReport, reason: args is null!");
        }
    }

    /**
     * On active speaker changed.
     *
     * @param in the in
     */
    public void onActiveSpeakerChanged(String in) {
        // Typed to Integer values, so participantId is parsed as a number, not text.
        Map<String, Integer> inMap = JsonHelper.fromJson(in, new TypeToken<Map<String, Integer>>(){}.getType());
        if (null != inMap) {
            // When participantId is absent, the null unboxes and throws; onJniMessage logs it and the
            // observer is not called.
            mObserver.onActiveSpeakerChanged(inMap.get("participantId"));
        } else {
            L.w("Can NOT call onMuteStatusChange, reason: args is null!");
        }
    }

    /**
     * On video stream changed.
     *
     * @param in the in
     */
    public void onVideoStreamChanged(String in) {
        LayoutChangedInput input = JsonHelper.fromJson(in, LayoutChangedInput.class);
        if (null != input) {
            // Remote names are Base64-decoded in place before forwarding. A null or empty list is
            // replaced by a new empty list, so the observer never receives null layout infos.
            input.setLayoutInfos(base64DecodeLayoutInfos(input.getLayoutInfos()));
            // The first argument is always true on this path. The other values come straight from
            // the parsed input, in this order.
            mObserver.onVideoStreamChanged(true, input.isShowContent(), input.isHasVideoContent(), input.getLayoutInfos(), input.getParticipantsCount());
        } else {
            L.w("Can NOT call onVideoStreamChanged, reason: input is null!");
        }
    }

    /**
     * On video stream info.
     *
     * @param in the in
     */
    public void onVideoStreamInfo(String in){
        // Unlike most handlers here, a null parse result is dropped without any log line.
        VideoStreamInfo info = JsonHelper.fromJson(in, VideoStreamInfo.class);
        if (null != info) {
            mObserver.onVideoStreamInfo(info);
        }
    }

    /**
     * On howling detected.
     *
     * @param in the in
     */
    public void onHowlingDetected(String in) {
        // The map is typed to Boolean, so the flag is parsed as a boolean and not as text.
        Map<String, Boolean> inMap = JsonHelper.fromJson(in, new TypeToken<Map<String, Boolean>>(){}.getType());
        if (null != inMap) {
            // When howlingDetected is absent, the null unboxes and throws; onJniMessage logs it and the
            // observer is not called.
            mObserver.onHowlingDetected(inMap.get("howlingDetected"));
        } else {
            L.w("Can NOT call onHowlingDetected, reason: args is null!");
        }
    }

    /**
     * On video status change.
     *
     * @param in the in
     */
    public void onVideoStatusChange(String in) {
        // Typed to Integer values, so videoStatus is parsed as a number.
        Map<String, Integer> inMap = JsonHelper.fromJson(in, new TypeToken<Map<String, Integer>>(){}.getType());
        if (null != inMap) {
            // When videoStatus is absent, the null unboxes and throws; onJniMessage logs it and the
            // observer is not called.
            mObserver.onVideoStatusChange(inMap.get("videoStatus"));
        } else {
            L.w("Can NOT call onVideoStatusChange, reason: args is null!");
        }
    }

    /**
     * On picture sharing state changed.
     *
     * @param in the in
     */
    public void onPictureSharingStateChanged(String in) {
        // Logs the raw input before parsing; the else branch logs it again when parsing yields
        // null.
        L.i("onPictureSharingStateChanged " + in);

        ContentStateChangedInput input = JsonHelper.fromJson(in, ContentStateChangedInput.class);
        if (null != input) {
            // Six values are forwarded in the observer's parameter order. contentState is already
            // parsed into the ContentState enum.
            mObserver.onPictureSharingStateChanged(
                    input.getCallIndex(), input.getClientId(), input.getContentState(),
                    input.getContentResourceId(), input.getContentKey(), input.getRestUrl());
        } else {
            L.i("onPictureSharingStateChanged, in " + in + " can not be parsed");
        }
    }

    /**
     * On dual stream state changed.
     *
     * @param in the in
     */
    public void onDualStreamStateChanged(String in) {
        L.i("onDualStreamStateChanged " + in);

        DualStreamStateChanged input = JsonHelper.fromJson(in, DualStreamStateChanged.class);

        if (null != input) {
            // Arguments go out as state, mode, reason, type, which differs from the order the
            // fields are declared in DualStreamStateChanged. This order must stay aligned with the
            // observer's parameters.
            mObserver.onDualStreamStateChanged(
                    input.callIndex, input.getDualStreamState(), input.getDualStreamMode(), input.getDualStreamReason(), input.getDualStreamType());
        } else {
            L.w("Can NOT call onDualStreamStateChanged, reason: args is null!");
        }
    }

    /**
     * On annotation state changed.
     *
     * @param in the in
     */
    public void onAnnotationStateChanged(String in) {
        L.i("onAnnotationStateChanged " + in);
        AnnotationStateChanged input = JsonHelper.fromJson(in, AnnotationStateChanged.class);

        if (null != input) {
            // The seven fields are read directly, with isStart placed between reason and
            // globalReason. The order must match the observer's parameter list.
            mObserver.onAnnotationStateChanged(
                    input.callIndex, input.state, input.url, input.reason, input.isStart, input.globalReason, input.annotationReason);
        } else {
            L.w("onAnnotationStateChanged, reason: args is null!");
        }
    }

    /**
     * On video input exception.
     *
     * @param in the in
     */
    public void onVideoInputException(String in) {
        // Only logs the input; this event makes no call to the observer.
        L.i("onVideoInputException " + in);
    }

    /**
     * On upload file.
     *
     * @param in the in
     */
    public void onUploadFile(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            // uploadFileType must be integer text, and a missing value throws
            // NumberFormatException through to onJniMessage. uploadFileComments is passed on as
            // given.
            int uploadFileType = Integer.parseInt(inMap.get("uploadFileType"));
            String uploadFileComments = inMap.get("uploadFileComments");
            mObserver.onUploadFile(uploadFileType, uploadFileComments);
        } else {
            L.w("Can NOT call onCDRReport, reason: args is null!");
        }
    }

    /**
     * On conf mgmt state changed.
     *
     * @param in the in
     */
    public void onConfMgmtStateChanged(String in) {
        ConfMgmtStateChangedInput input = JsonHelper.fromJson(in, ConfMgmtStateChangedInput.class);
        if (null != input) {
            // Both flags test whether the key name appears anywhere in the raw JSON text; they
            // ignore the parsed values. For example {"callIndex":1,"isChairmanMode":false} sets
            // the local isChairmanMode to true while input.isChairmanMode() is false.
            boolean isChairmanMode = in.contains("isChairmanMode");
            boolean isMuteSpeaker = in.contains("isMuteSpeaker");
            // When the isMuteSpeaker key is present, the whole parsed object is forwarded together
            // with the presence flag. Otherwise the individual fields are unpacked and forwarded.
            if (isMuteSpeaker) {
                mObserver.onConfMgmtStateChanged(isChairmanMode, input);
            } else {
                // The chairman flag is passed twice: first the text-presence flag from above, then
                // the parsed field. With {"isChairmanMode":false} the observer receives true
                // followed by false.
                mObserver.onConfMgmtStateChanged(
                        input.getCallIndex(), input.getOperation(),
                        input.getChairmanUri(), isChairmanMode,
                        input.getConfRole(), input.isChairmanMode(),
                        input.isMuteIsDisabled(), input.isFeccIsDisabled(),
                        input.isContentIsDisabled(), input.isPictureIsDisabled(), input.isWhiteboardIsDisabled(), input.isRecordIsDisabled());
            }
        } else {
            L.w("Can NOT call onConfMgmtStateChanged, reason: args is null!");
        }
    }

    /**
     * On im notification.
     *
     * @param in the in
     */
    public void onIMNotification(String in) {
        IMNotificationInput inputBean = JsonHelper.fromJson(in, IMNotificationInput.class);
        if(null != inputBean) {
            // callIndex and im are final fields and are read directly, because IMNotificationInput
            // has no getters.
            int callIndex = inputBean.callIndex;
            String im = inputBean.im;
            // im is itself JSON text nested inside the outer payload, so it is parsed a second
            // time into a map from keys to string lists. A null im, or a nested map that parses to
            // null, results in no observer call and no log line.
            if (null != inputBean.im) {
                Type type = new TypeToken<Map<String, ArrayList<String>>>(){}.getType();
                Map<String, ArrayList<String>> inMap = JsonHelper.fromJson(im, type);
                if(null != inMap){
                    for(String key : inMap.keySet()){
                        // One observer call is made per key, with that key's list serialized back
                        // to JSON. For example im {"a":["x","y"],"b":["z"]} produces two calls:
                        // key "a" with ["x","y"] and key "b" with ["z"]. The call order follows
                        // the parsed map's key iteration.
                        mObserver.onIMNotification(callIndex, key, JsonHelper.toJson(inMap.get(key)));
                    }
                }
            }
        } else {
            L.w("Can NOT call onIMNotification, reason: input is null!");
        }
    }

    /**
     * On whiteboard state changed.
     *
     * @param in the in
     */
    public void onWhiteboardStateChanged(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            // callIndex is parsed from text, so a missing value throws and the observer is not
            // called. whiteboardData and whiteboardReason are forwarded as raw strings.
            int callIndex = Integer.parseInt(inMap.get("callIndex"));
            String whiteboardData = inMap.get("whiteboardData");
            String whiteboardReason = inMap.get("whiteboardReason");
            mObserver.onWhiteboardStateChanged(callIndex, whiteboardData, whiteboardReason);
        } else {
            L.w("onContentStateChanged, in " + in + " can not be parsed");
        }
    }

    /**
     * On mic out energy report.
     *
     * @param in the in
     */
    public void onMicOutEnergyReport(String in) {

    }


    /**
     * On call event report.
     *
     * @param in the in
     */
    public void onCallEventReport(String in) {
        CallEventReportInput input = JsonHelper.fromJson(in, CallEventReportInput.class);
        if (null != input) {
            // callEventType is parsed straight into the CallEventType enum, and eventContent is
            // forwarded as text.
            mObserver.onCallEventReport(input.getCallIndex(), input.getCallEventType(), input.getEventContent());
        } else {
            L.w("Can NOT call onIncommingCall, reason: args is null!");
        }

    }

    /**
     * On record status notification.
     *
     * @param in the in
     */
    public void onRecordStatusNotification(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            // This local try block catches parse failures itself. They are printed to the stack
            // trace and never reach onJniMessage's logging, and the observer is not called.
            try {
                int callIndex = Integer.parseInt(inMap.get("callIndex"));
                // Boolean.parseBoolean returns true only for "true", ignoring case. A missing key
                // or any other text gives false and does not throw.
                boolean isStart = Boolean.parseBoolean(inMap.get("isStart"));
                String uri = inMap.get("uri");
                String callUri = inMap.get("callUri");
                String status = inMap.get("status");
                mObserver.onRecordStatusNotification(callIndex, isStart, uri, callUri, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            L.w("Can NOT call onRecordStatusNotification, reason: args is null!");
        }
    }

    /**
     * On live status notification.
     *
     * @param in the in
     */
    public void onLiveStatusNotification(String in) {
        Map<String, String> inMap = JsonHelper.fromJson(in, STRINGMAP_TYPE);
        if (null != inMap) {
            // Same local catch as onRecordStatusNotification, so a bad callIndex is printed and
            // the observer is skipped.
            try {
                int callIndex = Integer.parseInt(inMap.get("callIndex"));
                boolean isStart = Boolean.parseBoolean(inMap.get("isStart"));
                String uri = inMap.get("uri");
                mObserver.onLiveStatusNotification(callIndex, isStart, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            L.w("Can NOT call onLiveStatusNotification, reason: args is null!");
        }
    }


    /**
     * On ai face recv.
     *
     * @param in the in
     */
    public void onAiFaceRecv(String in) {

        // The whole payload maps onto AIParam and is passed on as parsed.
        AIParam inMap = JsonHelper.fromJson(in, AIParam.class);
        if (null != inMap) {
            mObserver.onAiFaceRecv(inMap);
        } else {
            L.e(TAG, "ai param is empty!!!");
        }
    }

    /**
     * On local face detected.
     *
     * @param in the in
     */
    public void onLocalFaceDetected(String in) {
        // The raw input is logged with TAG before parsing.
        L.i(TAG, "onLocalFaceDetected:" + in);

        AIParam inMap = JsonHelper.fromJson(in, AIParam.class);
        if (null != inMap) {
            mObserver.onLocalFaceDetected(inMap);
        } else {
            L.e(TAG, "local face ai param is null!!!");
        }
    }

    /**
     * On in out reminder.
     *
     * @param in the in
     */
    public void onInOutReminder(String in) {
        // The whole payload maps onto InOutReminder and is forwarded without changes.
        InOutReminder inMap = JsonHelper.fromJson(in, InOutReminder.class);
        if (null != inMap) {
            mObserver.onInOutReminder(inMap);
        } else {
            L.e(TAG, "in out reminder param is null!!!");
        }
    }

    /**
     * On inspection info chang.
     *
     * @param in the in
     */
    public void onInspectionInfoChang(String in) {

    }

    /**
     * On information.
     *
     * @param in the in
     */
    public void onInformation(String in) {
        OnCallInformation onCallInformation = JsonHelper.fromJson(in, OnCallInformation.class);
        if (null != onCallInformation) {
            // information is JSON text nested in the outer payload, so it is parsed a second time
            // into an Information object before forwarding.
            Information info = JsonHelper.fromJson(onCallInformation.getInformation(), Information.class);
            mObserver.onInformation(onCallInformation.getCallIndex(), info);
        } else {
            L.w("Can NOT call onInformation, reason: onCallInformation is null!");
        }
    }

    /**
     * BASE64Decode SDKLayoutInfo list
     *
     * @param layoutInfos the layout infos
     */
    private ArrayList<SDKLayoutInfo> base64DecodeLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos) {
        // Decodes each entry's remote name in place. A null or empty list gives back a new empty
        // ArrayList, so callers always get a non-null list.
        if (layoutInfos != null && !layoutInfos.isEmpty()) {
            for (SDKLayoutInfo item : layoutInfos) {
                // "" is passed as the default argument to decodeBase64OrDefault. The item is
                // changed in place, so the returned list is the same list that was passed in.
                item.setRemoteName(Base64Util.decodeBase64OrDefault(item.getRemoteName(), ""));
            }
        } else {
            return new ArrayList<>();
        }
        return layoutInfos;
    }

    /**
     * Outer shape for onInformation: the call index plus a string that holds a second JSON
     * document, which is parsed separately into Information.
     */
    public class OnCallInformation {
        private int callIndex;

        private String information;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public String getInformation() {
            return information;
        }

        public void setInformation(String information) {
            this.information = information;
        }
    }

    /**
     * Input for onCallException. callIndex is held as text and converted with Integer.parseInt by
     * the handler, so it must be decimal digits.
     */
    public class OnCallException {
        private String exception;
        private String callIndex;

        public String getException() {
            return exception;
        }

        public void setException(String exception) {
            this.exception = exception;
        }

        public String getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(String callIndex) {
            this.callIndex = callIndex;
        }

        @Override
        public String toString() {
            return "OnCallException{" +
                    "exception='" + exception + '\'' +
                    ", callIndex='" + callIndex + '\'' +
                    '}';
        }
    }

    /**
     * Input for onConfMgmtStateChanged. The handler reads it through getters, or forwards it whole
     * when the raw text contains isMuteSpeaker. Its boolean flags default to false when the JSON
     * omits them.
     */
    public class ConfMgmtStateChangedInput {
        public boolean muteIsDisabled;
        public boolean feccIsDisabled;
        public boolean contentIsDisabled;
        public boolean isChairmanMode;
        public int confRole;
        public boolean pictureIsDisabled;
        public boolean whiteboardIsDisabled;
        public boolean recordIsDisabled;
        private int callIndex;
        private String operation;
        private String chairmanUri;
        /**
         * Held as a String, not a boolean. The handler decides whether mute-speaker data is
         * present by searching the raw text for the key, not by reading this field.
         */
        private String isMuteSpeaker;

        public String getChairmanUri() {
            return chairmanUri;
        }

        public void setChairmanUri(String chairmanUri) {
            this.chairmanUri = chairmanUri;
        }

        public boolean isWhiteboardIsDisabled() {
            return whiteboardIsDisabled;
        }

        public void setWhiteboardIsDisabled(boolean whiteboardIsDisabled) {
            this.whiteboardIsDisabled = whiteboardIsDisabled;
        }

        public boolean isRecordIsDisabled() {
            return recordIsDisabled;
        }

        public void setRecordIsDisabled(boolean recordIsDisabled) {
            this.recordIsDisabled = recordIsDisabled;
        }

        public boolean isPictureIsDisabled() {
            return pictureIsDisabled;
        }

        public void setPictureIsDisabled(boolean pictureIsDisabled) {
            this.pictureIsDisabled = pictureIsDisabled;
        }

        public String getOperation() {
            return operation;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public boolean isChairmanMode() {
            return isChairmanMode;
        }

        public void setChairmanMode(boolean chairmanMode) {
            isChairmanMode = chairmanMode;
        }

        /**
         * Returns the String field despite the is-prefix used for boolean getters.
         */
        public String isMuteSpeaker() {
            return isMuteSpeaker;
        }

        public void setMuteSpeaker(String muteSpeak) {
            isMuteSpeaker = muteSpeak;
        }

        public int getConfRole() {
            return confRole;
        }

        public void setConfRole(int confRole) {
            this.confRole = confRole;
        }

        public boolean isMuteIsDisabled() {
            return muteIsDisabled;
        }

        public void setMuteIsDisabled(boolean muteIsDisabled) {
            this.muteIsDisabled = muteIsDisabled;
        }

        public boolean isFeccIsDisabled() {
            return feccIsDisabled;
        }

        public void setFeccIsDisabled(boolean feccIsDisabled) {
            this.feccIsDisabled = feccIsDisabled;
        }

        public boolean isContentIsDisabled() {
            return contentIsDisabled;
        }

        public void setContentIsDisabled(boolean contentIsDisabled) {
            this.contentIsDisabled = contentIsDisabled;
        }
    }

    /**
     * Static nested type, so it holds no reference to an enclosing instance. onVideoStreamInfo
     * passes it to the observer as one object.
     */
    public static class VideoStreamInfo {
        private int ssrc;
        private int csrc;
        private int participantId;
        private int width;
        private int height;
        private int originalWidth;
        private int originalHeight;

        public int getSsrc() {
            return ssrc;
        }

        public void setSsrc(int ssrc) {
            this.ssrc = ssrc;
        }

        public int getCsrc() {
            return csrc;
        }

        public void setCsrc(int csrc) {
            this.csrc = csrc;
        }

        public int getParticipantId() {
            return participantId;
        }

        public void setParticipantId(int participantId) {
            this.participantId = participantId;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getOriginalWidth() {
            return originalWidth;
        }

        public void setOriginalWidth(int originalWidth) {
            this.originalWidth = originalWidth;
        }

        public int getOriginalHeight() {
            return originalHeight;
        }

        public void setOriginalHeight(int originalHeight) {
            this.originalHeight = originalHeight;
        }

        @Override
        public String toString() {
            return "VideoStreamInfo{" +
                    "ssrc=" + ssrc +
                    ", csrc=" + csrc +
                    ", participantId=" + participantId +
                    ", width=" + width +
                    ", height=" + height +
                    ", originalWidth=" + originalWidth +
                    ", originalHeight=" + originalHeight +
                    '}';
        }
    }

    /**
     * Input for onCallInvitation: the call index plus a nested CallInfo object, which the handler
     * assumes is present.
     */
    class IncomingCallInput {
        private int callIndex;
        private CallInfo callInfo;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public CallInfo getCallInfo() {
            return callInfo;
        }

        public void setCallInfo(CallInfo callInfo) {
            this.callInfo = callInfo;
        }
    }

    /**
     * Same shape as IncomingCallInput, used by onConfCall.
     */
    class onConfCallInput {
        private int callIndex;
        private CallInfo callInfo;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public CallInfo getCallInfo() {
            return callInfo;
        }

        public void setCallInfo(CallInfo callInfo) {
            this.callInfo = callInfo;
        }
    }

    /**
     * Input for onNetworkIndicatorLevel. The handler reads netLevel both directly and through
     * getNetLevel.
     */
    class OnNetworkIndicator {
        private int netLevel;

        public int getNetLevel() {
            return netLevel;
        }

        public void setNetLevel(int level) {
            netLevel = level;
        }
    }

    /**
     * Input for onConfereeStateChanged. remoteURI is a structured CalleeStateInfo, not a string.
     */
    class CalleeStateChangedInput {
        private int callIndex;
        private CalleeStateInfo remoteURI;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public CalleeStateInfo getRemoteURI() {
            return remoteURI;
        }

        public void setRemoteURI(CalleeStateInfo remoteURI) {
            this.remoteURI = remoteURI;
        }
    }

    /**
     * Input for onVideoStreamChanged. layoutInfos is replaced with its decoded form before
     * forwarding, and only the listed getters feed the observer.
     */
    class LayoutChangedInput {
        private ArrayList<SDKLayoutInfo> layoutInfos;
        private boolean showContent;
        private int participantsCount;
        private boolean hasContent;
        private boolean hasVideoContent;

        public ArrayList<SDKLayoutInfo> getLayoutInfos() {
            return layoutInfos;
        }

        public void setLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos) {
            this.layoutInfos = layoutInfos;
        }

        public boolean isShowContent() {
            return showContent;
        }

        public void setShowContent(boolean showContent) {
            this.showContent = showContent;
        }

        public int getParticipantsCount() {
            return participantsCount;
        }

        public void setParticipantsCount(int participantsCount) {
            this.participantsCount = participantsCount;
        }

        public boolean isHasContent() {
            return hasContent;
        }

        public void setHasContent(boolean hasContent) {
            this.hasContent = hasContent;
        }

        public boolean isHasVideoContent() {
            return hasVideoContent;
        }

        public void setHasVideoContent(boolean hasVideoContent) {
            this.hasVideoContent = hasVideoContent;
        }
    }

    /**
     * Input for onCallReplace, carrying both the new and the old call index. callMode is typed as
     * the CallMode enum.
     */
    class onCallReplaceInput {
        private int callIndex;
        private int oldCallIndex;
        private CallMode callMode;
        private String meetingId;
        private String remoteUri;
        private String vcnumber;
        private String commonStr;

        public String getCommonStr() {
            return commonStr;
        }

        public void setCommonStr(String commonStr) {
            this.commonStr = commonStr;
        }

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public int getOldCallIndex() {
            return oldCallIndex;
        }

        public void setOldCallIndex(int oldCallIndex) {
            this.oldCallIndex = oldCallIndex;
        }

        public CallMode getCallMode() {
            return callMode;
        }

        public void setCallMode(CallMode callMode) {
            this.callMode = callMode;
        }

        public String getMeetingId() {
            return meetingId;
        }

        public void setMeetingId(String meetingId) {
            this.meetingId = meetingId;
        }

        public String getRemoteUri() {
            return remoteUri;
        }

        public void setRemoteUri(String remoteUri) {
            this.remoteUri = remoteUri;
        }

        public String getVcnumber() {
            return vcnumber;
        }

        public void setVcnumber(String vcnumber) {
            this.vcnumber = vcnumber;
        }
    }

    /**
     * Input for onHoldMedia. Its getter for the flag is getOnHold, not isOnHold.
     */
    class OnHoldInput {
        private int callIndex;
        private boolean onHold;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public boolean getOnHold() {
            return onHold;
        }

        public void setOnHold(boolean onHold) {
            this.onHold = onHold;
        }
    }

    /**
     * Input for onCallStateUpdated. state is held as a CallState enum even though its setter takes
     * a String.
     */
    class CallStateChangedInput {
        private int callIndex;
        private CallState state;
        private String reason;
        private String meetingId;
        private String remoteURI;
        private String vcnumber;
        private String commonStr;

        public String getCommonStr() {
            return commonStr;
        }

        public void setCommonStr(String commonStr) {
            this.commonStr = commonStr;
        }

        public String getMeetingId() {
            return meetingId;
        }

        public void setMeetingId(String meetingId) {
            this.meetingId = meetingId;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getRemoteURI() {
            return remoteURI;
        }

        public void setRemoteURI(String remoteURI) {
            this.remoteURI = remoteURI;
        }

        public CallState getState() {
            return state;
        }

        /**
         * Converts the name with CallState.valueOf, which throws IllegalArgumentException for an
         * unknown name and NullPointerException for null.
         */
        public void setState(String state) {
            this.state = CallState.valueOf(state);
        }

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public String getVcnumber() {
            return vcnumber;
        }

        public void setVcnumber(String vcnumber) {
            this.vcnumber = vcnumber;
        }
    }

    /**
     * Input for onPictureSharingStateChanged. contentState is typed as the ContentState enum, and
     * the other values are plain ints and strings.
     */
    class ContentStateChangedInput {
        private int callIndex;

        private int clientId;

        private ContentState contentState;

        private String contentResourceId;

        private String contentKey;

        private String restUrl;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public int getClientId() {
            return clientId;
        }

        public void setClientId(int clientId) {
            this.clientId = clientId;
        }

        public ContentState getContentState() {
            return contentState;
        }

        public void setContentState(ContentState state) {
            this.contentState = state;
        }

        public String getContentResourceId() {
            return contentResourceId;
        }

        public void setContentResourceId(String contentResourceId) {
            this.contentResourceId = contentResourceId;
        }

        public String getContentKey() {
            return contentKey;
        }

        public void setContentKey(String contentKey) {
            this.contentKey = contentKey;
        }

        public String getRestUrl() {
            return restUrl;
        }

        public void setRestUrl(String restUrl) {
            this.restUrl = restUrl;
        }

        @Override
        public String toString() {
            return "ContentStateChangedInput [callIndex=" + callIndex + ", clientId=" + clientId + ", contentState=" + contentState + ", contentResourceId="
                    + contentResourceId + ", contentKey=" + contentKey + ", restUrl=" + restUrl + "]";
        }
    }

    /**
     * Input for onAnnotationStateChanged. The handler reads all seven fields directly instead of
     * through the getters.
     */
    class AnnotationStateChanged {
        private int callIndex;

        private AnnotationState state;

        private String url;

        private String reason;

        private String annotationReason;

        private boolean isStart;

        private String globalReason;

        public String getAnnotationReason() {
            return annotationReason;
        }

        public void setAnnotationReason(String annotationReason) {
            this.annotationReason = annotationReason;
        }

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public AnnotationState getState() {
            return state;
        }

        public void setState(AnnotationState state) {
            this.state = state;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public boolean isStart() {
            return isStart;
        }

        public void setStart(boolean isStart) {
            this.isStart = isStart;
        }

        public String getGlobalReason() {
            return globalReason;
        }

        public void setGlobalReason(String globalReason) {
            this.globalReason = globalReason;
        }
    }

    /**
     * Input for needChangeCallMode: a CallMode enum plus a free-text reason.
     */
    class CallModeChangedBean {
        private CallMode callMode;
        private String reason;

        public CallMode getCallMode() {
            return callMode;
        }

        public void setCallMode(CallMode callMode) {
            this.callMode = callMode;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    /**
     * Input for onDualStreamStateChanged. State, mode and type are plain ints and reason is text.
     * The handler forwards them in a different order from this declaration.
     */
    class DualStreamStateChanged {
        private int callIndex;
        private int dualStreamState;
        private int dualStreamMode;
        private int dualStreamType;
        private String dualStreamReason;
        public int getDualStreamType() {
            return dualStreamType;
        }
        public void setDualStreamType(int dualStreamType) {
            this.dualStreamType = dualStreamType;
        }
        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public int getDualStreamMode() {
            return dualStreamMode;
        }

        public void setDualStreamMode(int dualStreamMode) {
            this.dualStreamMode = dualStreamMode;
        }

        public String getDualStreamReason() {
            return dualStreamReason;
        }

        public void setDualStreamReason(String dualStreamReason) {
            this.dualStreamReason = dualStreamReason;
        }

        public int getDualStreamState() {
            return dualStreamState;
        }

        public void setDualStreamState(int dualStreamState) {
            this.dualStreamState = dualStreamState;
        }
    }

    /**
     * Input for onIMNotification. It has only final fields set by this constructor and no setters,
     * and the handler reads callIndex and im directly.
     */
    class IMNotificationInput {
        public final String im;
        public final int callIndex;

        public IMNotificationInput(int callIndex, String im) {
            this.callIndex = callIndex;
            this.im = im;
        }
    }

    /**
     * Input for onCallEventReport. callEventType is typed as the CallEventType enum, and
     * eventContent is kept as raw text.
     */
    public class CallEventReportInput{
        private int callIndex;
        private CallEventType callEventType;
        private String eventContent;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public CallEventType getCallEventType() {
            return callEventType;
        }

        public void setCallEventType(CallEventType callEventType) {
            this.callEventType = callEventType;
        }

        public String getEventContent() {
            return eventContent;
        }

        public void setEventContent(String eventContent) {
            this.eventContent = eventContent;
        }
    }
}
