/*
 * Receives call-module messages on a Handler thread and turns each one, chosen by msg.what in
 * handleMessage, into a call on the SDK wrapper, a session change in CallSessionManager, or a copy
 * forwarded through ModuleContainer to the activity proxy, audio, sharing, push or business
 * module. Network state, the provisioned config string and push-module activity are held in
 * CallConfigManager, which recomputes a WORKING or NOT_WORKING status on every change; prepareCall
 * dials only when that status is WORKING and no call is in progress. handleMessage, prepareCall,
 * isInCall and getOngoingSession are synchronized on this instance, so queries from other threads
 * do not interleave with message handling. Session state flows from SDK callbacks (incoming call,
 * state change, replace) into the session manager, and then to the UI.
 */
package vulture.module.call;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvirex.core.R;
import com.valvirex.shared.LayoutMode;
import com.valvirex.shared.call.CallConst;
import com.valvirex.shared.call.CallException;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.Information;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.MediaType;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;
import com.jalrovik.util.file.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.module.call.sdk.CallSdkJni;
import vulture.module.call.sdk.extend.CallSdkObserverWrapExtend;
import vulture.module.call.sdk.extend.CallSdkWrapExtend;

/**
 * Acts as the Handler.Callback for the call thread; handleMessage is the single entry point, and
 * the private helpers below are reached only through it or through the public call-control
 * methods.
 */
public class CallModuleProcessor implements Handler.Callback {
    private static final String TAG = "CMP";
    /**
     * Set by initBuzzerRing before any file I/O, so it holds the path even if the copy fails;
     * sendClickBuzzerMessage makes no buzzer calls while it is null.
     */
    private String BuzzerRingName;
    private ModuleContainer mModuleContainer;
    private Context mContext;
    /**
     * Holds the call sessions keyed by call index; isInCall, getOngoingSession, dropCall and the
     * state handlers all read or change it.
     */
    private CallSessionManager sessionManager;
    private CallSession mCallSession;
    //local cache data
    private CallConfigManager callConfigManager;

    //callsdk
    private CallSdkWrapExtend sdkWarp;
    protected CallSdkObserverWrapExtend sdkObserverWarp;

    /**
     * Construction order matters: callConfigManager must exist before initSdk reads it, and
     * mContext must be set before initBuzzerRing and the face-detect model load, which both use
     * it.
     */
    public CallModuleProcessor(ModuleContainer moduleContainer, Context context) {
        sdkWarp = CallSdkWrapExtend.getInstance();
        mCallSession = new CallSession();
        mModuleContainer = moduleContainer;
        mContext = context;
        sessionManager = new CallSessionManager();
        sdkObserverWarp = new CallSdkObserverWrapExtend(mModuleContainer);
        callConfigManager = new CallConfigManager();
        initSdk();
        initBuzzerRing();
        CallSdkJni.initFaceDetectModel(mContext.getAssets());
    }

    /**
     * Pushes whatever the config manager already holds into the SDK. Network state is sent only
     * when it carries an IP address and config only when it is non-null; the layout mode is set in
     * every case.
     */
    private void initSdk() {
        if (callConfigManager.netState != null && callConfigManager.netState.getIpAddr() != null) {
            sdkWarp.notifyNetworkChanged(callConfigManager.netState);
        }
        if (callConfigManager.callConfig != null) {
            Message message = Message.obtain();
            message.obj = callConfigManager.callConfig;
            sdkWarp.setConfig(callConfigManager.callConfig);
        }
        sdkWarp.setLayoutConfig(LayoutMode.kLayoutModeNemoApp);
    }

    /**
     * Copies the raw buzzer resource into the app files directory so the SDK can be given a plain
     * file path; an IOException is printed and swallowed, leaving BuzzerRingName set.
     */
    private void initBuzzerRing() {
        try {
            BuzzerRingName = mContext.getFilesDir() + "/buzzer.pcm";
            File file = new File(BuzzerRingName);
            AssetFileDescriptor fileDescriptor = mContext.getResources().openRawResourceFd(R.raw.buzzer);
            // The copy is redone when the file is missing or its size differs from the resource
            // length, so a truncated earlier copy (for example 0 bytes against a longer resource)
            // is replaced.
            if (!file.exists() || file.length() != fileDescriptor.getLength()) {
                FileInputStream is = null;
                is = fileDescriptor.createInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte buf[] = new byte[1024];
                int length;
                // read returns -1 at end of stream; each pass writes only the bytes actually read,
                // so the last partial block of up to 1024 bytes is not padded.
                while ((length = is.read(buf)) != -1) {
                    fos.write(buf, 0, length);
                }
                fos.close();
                is.close();
            }
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches every message by its what code and returns true in all cases, so the Handler
     * never falls through to its own handleMessage.
     */
    @Override
    public synchronized boolean handleMessage(Message msg) {
        // Messages whose string form contains "crypto" are not logged; all others are logged in
        // full, including their data.
        if (msg.toString().indexOf("crypto") < 0) {
            L.i("[DX_LOG] CallThreadCallback-> handleMessage:" + msg.toString());
        }

        switch (msg.what) {
            case 3040:
                handleContentStateChanged(msg);
                break;
            case 3065:
                handleDualStreamStateChanged(msg);
                break;
            case CallMsg.CHANGE_CALL_MODE:
                changeCallMode(msg);
                break;
            case CallMsg.PREPARE_CALL:
                // liveId and scheduledEventId fall back to "" when absent; the other string extras
                // are null if missing.
                prepareCall(msg.getData().getString("remoteUri"),
                        (PeerType) msg.getData().getParcelable("peertype"),
                        (CallMode) msg.getData().getParcelable("callmode"),
                        msg.getData().getString("phone"),
                        msg.getData().getString("caller_number"),
                        msg.getData().getString("localType"),
                        msg.getData().getString("liveId", ""),
                        msg.getData().getStringArrayList("callee_uri_alias"),
                        msg.getData().getString("scheduledEventId", ""));
                break;
            case CallMsg.UPGRADE_CALL:
                CallMode callMode = msg.getData().getParcelable("callmode");
                sdkWarp.upgradeCall(callMode);
                break;
            case CallMsg.HOLD_CALL:
                sdkWarp.holdCall();
                break;
            case CallMsg.RESUME_CALL:
                sdkWarp.resumeCall();
                break;
            case CallMsg.DROP_CALL:
                dropCall(msg.getData().getInt("callIndex"), msg.getData().getString("reason"));
                break;
            case CallMsg.SHUTDOWN_SDK:
                sdkWarp.shutdownSdk();
                break;
            case CallMsg.START_RECORDING:
                startRecording(msg);
                break;
            case CallMsg.PAUSE_OR_RESUME_RECORDING:
                requestOperateRecord(msg);
                break;
            case CallMsg.STOP_RECORDING:
                stopRecording(msg);
                break;
            case CallMsg.REQUEST_VIDEO_STREAM:
                sdkWarp.requestVideoStreams(msg.getData().getParcelableArrayList("videoStreamRequests"));
                break;
            case CallMsg.MUTE:
                sendMuteMessage(msg);
                break;
            case CallMsg.FECC_CONTROL:
                handleFECCControl(msg);
                break;
            case 3031:
                // The gain arrives as a double in the bundle and is narrowed to float for the SDK.
                sdkWarp.setAudioOutDRCParam((float) msg.getData().getDouble("outDRCGain"));
                break;
            case CallMsg.ENABLE_MP_DUMP:
                // These flag cases unbox msg.obj as a Boolean, so a sender must put a Boolean in
                // obj; a null obj would throw here.
                boolean mpDumpEnabled = (boolean) msg.obj;
                sdkWarp.enableMpDump(mpDumpEnabled);
                break;
            case CallMsg.ENABLE_DBA:
                boolean isEnable = (boolean) msg.obj;
                sdkWarp.enableDBA(isEnable);
                break;
            case CallMsg.ADD_OTHER:
                int callIndex = msg.getData().getInt("callIndex");
                ArrayList<String> uris = msg.getData().getStringArrayList("callOther");
                sdkWarp.addOtherCallee(callIndex, msg.getData().getString("phone"), uris);
                break;
            case CallMsg.CANCEL_ADDOTHER:
                int callIndex1 = msg.getData().getInt("callIndex");
                ArrayList<String> callee = msg.getData().getStringArrayList("callOther");
                sdkWarp.cancelAddCallee(callIndex1, callee);
                break;
            case CallMsg.ENABLE_NEW_FC:
                boolean enableNewFC = (boolean) msg.obj;
                sdkWarp.setAudioConfig("enableNewFc", enableNewFC?1:0);
                break;
            case CallMsg.ENABLE_AUDIO_AE_DUMP:
                boolean audioAEState = (boolean) msg.obj;
                L.i(TAG, "enable audio ae:" + audioAEState);
                if (audioAEState) {
                    // Enabling points both the AE logging folder and the audio config path at the
                    // same folder, with a trailing separator, and copies the AE config file in;
                    // disabling deletes that file. The SDK flag is set to 1 or 0 after either
                    // branch.
                    sdkWarp.setAELoggingFolder(FileManager.getAELoggingFolder(mContext).getAbsolutePath() + File.separator);
                    sdkWarp.setAudioConfigPath(FileManager.getAELoggingFolder(mContext).getAbsolutePath() + File.separator);
                    FileManager.getManager().copyAEConfigFile(mContext);
                } else {
                    FileManager.getManager().deleteAEConfigFile(mContext);
                }
                sdkWarp.setAudioConfig("enableAudioAEDump", audioAEState?1:0);
                break;
            case CallMsg.ENABLE_AUDIO_IO_DUMP:
                boolean audioIOState = (boolean) msg.obj;
                sdkWarp.setAudioConfig("enableAudioIODump", audioIOState?1:0);
                break;
            case CallMsg.ENABLE_AUDIO_CODEC_DUMP:
                boolean audioCodecState = (boolean) msg.obj;
                sdkWarp.setAudioConfig("enableAudioCodecDump",audioCodecState?1:0);
                break;
            case CallMsg.ENABLE_SPEAKER_TEST:
                boolean isEnable1 = (boolean) msg.obj;
                sdkWarp.setAudioConfig("enableSpeakerTest", isEnable1 ?  1:0);
                break;
            case CallMsg.CLICK_BUZZER:
                sendClickBuzzerMessage(msg);
                break;
            case 3042:
                sdkWarp.startPictureSharing(msg.getData().getInt("callIndex"));
                break;
            case 3043:
                sdkWarp.stopPictureSharing(msg.getData().getInt("callIndex"));
                break;
            case 3026:
                takeShotForParticipant((String) msg.obj);
                break;
            case CallMsg.START_WHITEBOARD:
                handleStartWhiteBoard(msg);
                break;
            case CallMsg.STOP_WHITEBOARD:
                handleStopWhiteBoard(msg);
                break;
            case 1000:
                handleWSActive(msg);
                break;
            case CallMsg.SEND_DTMF:
                Bundle data = msg.getData();
                int index = data.getInt("callIndex");
                String url = data.getString("uri");
                String key = data.getString("dtmf");
                sendDtmf(index, url, key);
                break;
            case CallMsg.CALL_VIEW_APP_GROUND:
                sendMessageToUI(msg);
                break;
            case CallMsg.CALL_SEND_INFORMATION:
                sendInformation(msg);
                break;
            case CallMsg.REQUEST_LAYOUT_INFO:
                sdkWarp.requestLayoutInfo();
                break;
            case CallMsg.REQUEST_FORCE_LAYOUT:
                sdkWarp.setLayoutForceTarget(msg.arg1);
                break;
            case CallMsg.ENABLE_LIP_SYNC:
                boolean enableAvSync = (boolean) msg.obj;
                sdkWarp.enableAVSync(enableAvSync);
                break;
            case 3064:
                boolean dualStreamSupport = msg.getData().getBoolean("dualStreamSupport");
                sdkWarp.setDualStreamSupport(dualStreamSupport);
                break;
            case 3071:
                CustomLayoutInfo customLayoutInfo = msg.getData().getParcelable("customLayoutInfo");
                sdkWarp.customLayout(customLayoutInfo);
                break;
            case 3079:
                // msg.obj is cast unchecked to a list of strings and arg1 is passed along with it.
                sdkWarp.subscribeRoster((ArrayList<String>) msg.obj, msg.arg1);
                break;
            case 3085:
                boolean subscribeInoutReminder = msg.getData().getBoolean("subscribeInoutReminder");
                sdkWarp.subscribeInOutReminder(subscribeInoutReminder);
                break;
            case 3066:
                int dualStreamMode = msg.getData().getInt("dualStreamMode");
                int dualStreamType = msg.getData().getInt("dualStreamType");
                boolean enableAnnotation = msg.getData().getBoolean("enableAnnotation");
                sdkWarp.dualStreamStart(msg.getData().getInt("callIndex"), dualStreamMode, dualStreamType, enableAnnotation);
                break;
            case 3067:
                int dualStreamMode1 = msg.getData().getInt("dualStreamMode");
                int dualStreamType1 = msg.getData().getInt("dualStreamType");
                sdkWarp.dualStreamStop(msg.getData().getInt("callIndex"), dualStreamMode1, dualStreamType1);
                break;
            case 3087:
                handleAnnotationStateChanged(msg);
                break;
            case 3088:
                sdkWarp.annotationStart(msg.getData().getInt("callIndex"));
                break;
            case 3089:
                sdkWarp.annotationStop(msg.getData().getInt("callIndex"));
                break;
            case 3028:
                // The audio event is applied to the SDK first and the same message is then also
                // forwarded to the UI.
                String audioEvent = msg.getData().getString("audioEvent");
                sdkWarp.setAudioEvent(audioEvent);
                sendMessageToUI(msg);
                break;
            case 4031:
                sdkWarp.setNConsoleAudioConfig(msg.obj.toString());
                break;
            case 3029:
                int audioAECMode = msg.getData().getInt("audioAECMode");
                int aeFeatureMask = msg.getData().getInt("aeFeatureMask");
                int audioAEDelay = msg.getData().getInt("audioAEDelay");
                sdkWarp.setAudioFeatures(audioAECMode, aeFeatureMask, audioAEDelay);
                break;
            case 3039:
                sdkWarp.saveDump();
                break;
            case 5021:
                String hostName = msg.getData().getString("socket_ip");
                int port = msg.getData().getInt("socket_port");
                String username = msg.getData().getString("socket_account");
                String password = msg.getData().getString("socket_pwd");
                sdkWarp.validateSocksProxy(hostName, port, username, password);
                break;
            case 3053:
                handleSetContentSupport(msg);
                break;
            case CallMsg.SET_CONTENT_MODE:
                boolean contentThumbNail = msg.getData().getBoolean("contentThumbNail");
                sdkWarp.setContentMode(contentThumbNail);
                break;
            case 2000:
                handleNWChanged(msg);
                break;
            case CallMsg.SDK_DROP_CALL:
                sdkDropCall(msg.getData().getString("reason"));
                break;
            case 1005:
                // obj may be a String or a byte array, each reaching its own SDK overload; any
                // other type is ignored.
                if (msg.obj instanceof String) {
                    sdkWarp.notifyCallMsgReceived(String.valueOf(msg.obj));
                } else if (msg.obj instanceof byte[]) {
                    sdkWarp.notifyCallMsgReceived((byte[]) msg.obj);
                }
                break;
            case 1001://push模块不可用
                // Marking push inactive leaves status NOT_WORKING; the reported failure is
                // PUSH_MODULE_NOT_ACTIVE unless a network or config failure ranks first. The SDK
                // is then told of an unknown network with empty strings, while the cached netState
                // stays as it was.
                callConfigManager.pushModuleStatusChanged(false);
                sdkWarp.notifyNetworkChanged(new NetworkState(NetworkState.NetworkType.UN_KNOWN,
                        "", "", NetworkState.MobileNetworkClass.CLASS_UNKNOWN));
                break;
            case 3072:
                sdkWarp.requestRoster(msg.arg1, msg.arg2);
                break;
            case 4020:
                // The config string is stored and status is recomputed before the same string is
                // pushed to the SDK; the extras sendProvision adds for this module go into it.
                callConfigManager.callConfigChanged(withProvisionExtras(msg));
                // The stored string is the one withProvisionExtras produced, so the SDK and the
                // status check see the same config.
                sdkWarp.setConfig(callConfigManager.callConfig);
                break;
            case 4021:
                handleCDRResult(msg);
                break;
            case 3002:
                handleIncomingCall(msg);
                break;
            case 3081://视频流上报，通知UI层
                handleVideoStreamInfo(msg);
                break;
            case 3003:
                handleCallStateChanged(msg);
                break;
            case 3049:
                handleCallEventReport(msg);
                break;
            case CallMsg.ANSWER_CALL:
                answerCall(msg);
                break;
            case 3037:
                // The call index, the old call index and the meeting number are read from the
                // bundle here and passed in; handleCallReplace acts only when a call is in
                // progress.
                handleCallReplace(msg, msg.getData().getInt("callIndex"),
                        msg.getData().getInt("oldCallIndex"),
                        msg.getData().getString("meetingNumber"));
                break;
            case 3036:
                handleConfCall(msg);
                break;
            case 3041:
                handleCallMgmtMute(msg);
                break;
            case 3035:
                handleConfereeStateChanged(msg);
                break;
            case 3021:
                // The exception is handled first, which may disconnect every call, and only then
                // is the message forwarded to the UI.
                String exception = msg.getData().getString("exception");
                handleCallException(msg.getData().getInt("callIndex"), exception);
                sendMessageToUI(msg);
                break;
            case 3024:
                handleLayoutChanged(msg);
                break;
            case 3009:
                forwardMessage(msg);
                break;
            case 3091:
                sendMessageToUI(msg);
                break;
            default:
                break;
        }

        // The value does not depend on the case taken, including the default that ignores unknown
        // codes.
        return true;
    }

    /** The provision JSON with the MA server, face detect flag and security key of its extras where it lacks them. */
    private static String withProvisionExtras(Message msg) {
        // Gson throws if msg.obj is not valid JSON or is not a JSON object, so this case expects a
        // JSON object string in obj.
        JsonObject config = new JsonParser().parse(msg.obj.toString()).getAsJsonObject();
        for (String key : new String[]{CallConst.KEY_MATRIXAPPLICATIONSERVER, CallConst.KEY_ENABLEFACEDETECT, CallConst.KEY_SECURITYKEY}) {
            // A key already in the JSON keeps its value, and a null bundle value is skipped. For
            // example, {"a":1} plus a bundle holding "k" under KEY_SECURITYKEY becomes {"a":1}
            // with the KEY_SECURITYKEY property set to "k".
            if (!config.has(key) && msg.getData().getString(key) != null) {
                config.addProperty(key, msg.getData().getString(key));
            }
        }
        // The result is reserialized by Gson, so the whitespace and formatting of the original
        // string are not kept.
        return config.toString();
    }

    private void sendInformation(Message msg) {
        int index = msg.getData().getInt("callIndex");
        // The destination list is null if the sender did not include "dstUrilist"; it is passed on
        // as is.
        ArrayList<String> url = msg.getData().getStringArrayList("dstUrilist");
        Information info = msg.getData().getParcelable("information");
        sdkWarp.sendInformation(index, url, info);
    }

    private void sendDtmf(int i, String url, String key) {
        // The SDK receives i, the index taken from the message; this log line prints the index of
        // mCallSession alongside it.
        L.i("sendDtmf a：mCallSession.getCallIndex()" +mCallSession.getCallIndex()+ ":url:" + url+":key:"+key);
        sdkWarp.sendDtmf(i, url, key);
    }

    /**
     * Handles the push channel becoming active: it syncs the cached IP with the address reported
     * in the message, marks push active, and re-announces the network to the SDK.
     */
    private void handleWSActive(Message msg) {
        String localAddress = msg.getData().getString("localAddress");
        L.i("localAddress: " + localAddress);
        // The cached state is updated only when a state exists and the reported address is
        // non-empty and different; for example, a cached IP A and a reported address B change the
        // cached IP to B, while an empty address leaves A.
        if (callConfigManager.getNetState() != null && !TextUtils.isEmpty(localAddress) && !localAddress.equals(callConfigManager.getNetState().getIpAddr())) {
            NetworkState updatedState = callConfigManager.getNetState();
            L.i("update localAddress, from: " + updatedState.getIpAddr() + " to: " + localAddress);
            // The cached NetworkState object is changed in place and then stored again through
            // netStateChanged, so the module status is recomputed.
            updatedState.setIpAddr(localAddress);
            callConfigManager.netStateChanged(updatedState);
        }
        // This runs after the IP update, so the status settles with push active; with network and
        // config present it becomes WORKING.
        callConfigManager.pushModuleStatusChanged(true);
        if (callConfigManager.getNetState() != null) {
            sdkWarp.notifyNetworkChanged(callConfigManager.getNetState());
        }
    }

    private void handleNWChanged(Message msg) {
        // Whatever arrives, even null, is stored and the status is recomputed; the SDK is notified
        // only when the state has an IP. An IP of "Unavailable" is still sent to the SDK, while
        // the status turns NOT_WORKING with NO_NETWORK.
        NetworkState networkState = (NetworkState) msg.obj;
        callConfigManager.netStateChanged(networkState);
        if (callConfigManager.netState != null && callConfigManager.netState.getIpAddr() != null) {
            sdkWarp.notifyNetworkChanged(callConfigManager.netState);
        }
    }

    private void handleStartWhiteBoard(Message msg) {
        // Unlike most handlers, the whiteboard handlers take the call index from arg1 rather than
        // from the bundle.
        int callIndex = msg.arg1;
        L.i("handleStartWhiteBoard " + callIndex);
        sdkWarp.whiteboardStart(callIndex);

        // The sharing module is sent message 3048 after the SDK start call returns.
        Message message = Message.obtain();
        message.what = 3048;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.SHARING_MODULE, message);
    }

    private void handleSetContentSupport(Message msg) {
        boolean contentSupport = msg.getData().getBoolean("contentSupport");
        L.i("handleSetContentSupport " + contentSupport);
        sdkWarp.setContentSupport(contentSupport);
    }

    private void handleStopWhiteBoard(Message msg) {
        int callIndex = msg.arg1;
        L.i("handleStopWhiteBoard " + callIndex);
        sdkWarp.whiteboardStop(callIndex);
    }

    private void takeShotForParticipant(String sourceId) {
        // The SDK returns the picture bytes synchronously; they go back to the UI under the same
        // code 3026 with the bytes as obj.
        byte[] bytes = sdkWarp.takePictureBySourceId(sourceId);

        Message message = Message.obtain();
        message.what = 3026;
        message.obj = bytes;
        sendMessageToUI(message);
    }

    private void handleContentStateChanged(Message msg) {
        // The message is copied because the Looper recycles the original after handleMessage
        // returns, and the receiving module may read it later.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
    }

    private void handleAnnotationStateChanged(Message msg) {
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
    }

    private void handleDualStreamStateChanged(Message msg) {
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
    }

    private void handleFECCControl(Message msg) {
        int participantId = msg.getData().getInt("participantId");
        FECCCommand command = msg.getData().getParcelable("command");
        // The "angle" extra is what reaches the SDK as the third argument, the multiple.
        int multiple = msg.getData().getInt("angle");
        sdkWarp.farEndHardwareControl(participantId, command, multiple);
    }

    private void sendMuteMessage(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        // The media type comes from "mediaType"; together with the call index and isMute, it
        // decides what the SDK mutes.
        MediaType remoteUri = msg.getData().getParcelable("mediaType");
        boolean mute = msg.getData().getBoolean("isMute");
        sdkWarp.mute(callIndex, remoteUri, mute);
    }

    private void sendClickBuzzerMessage(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        boolean isPlay = msg.getData().getBoolean("isPlay");
        String remoteUri = msg.getData().getString("remoteUri");
        String eventType = msg.getData().getString("callEventType");
        String content = msg.getData().getString("content");

        // Both play and stop requests reach Buzzer; callEventType is sent only for a play request,
        // with the same ring path and the event extras.
        if (BuzzerRingName != null) {
            sdkWarp.Buzzer(callIndex, isPlay, BuzzerRingName);
            if(isPlay) {
                sdkWarp.callEventType(callIndex, isPlay, BuzzerRingName, remoteUri, eventType,content);
            }
        }
    }

    /**
    * 处理来电：不在通话中时新建会话并通知界面，否则转发给界面或挂断
    */
    private void handleIncomingCall(Message msg) {
        // When no call is in progress, the index reaches the UI before the session is created, and
        // the session is marked as not dialled out.
        int callIndex = msg.getData().getInt("callIndex");
        if(!isInCall()) {
            //没连接创建新session
            sendPrepareCallIndexToUI(callIndex);
            sessionManager.createCallSession(callIndex, CallMode.CallMode_AudioVideo, false);
            sendMessageToUI(msg);
        } else {
            // When a call is already in progress, a missing callInfo returns without dropping the
            // new call.
            CallInfo callInfo = (CallInfo) msg.getData().getSerializable("callInfo");
            if(callInfo == null) {
                L.i("callinfo == null");
                return;
            }

            if(callInfo.getCallerNumber() != null) {
                // 收到新来电
                L.i("onCallInvitation0: callNumber:"+ callInfo.getCallerNumber());
                // msg.what is changed in place. Message.obtain(msg) copies it at send time, so the
                // first copy keeps 3063 and the second copy below carries 3036.
                msg.what = 3063;
                mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
            }
            if (null != sessionManager.getOnGoingSession()) {
                msg.what = 3036;
                mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
            } else {
                // With calls present but no ongoing session, the new call is rejected with reason
                // "SIG:486"; dropCall ends it in the SDK even though no session exists for it.
                dropCall(callIndex, "SIG:486");
            }
        }
    }

    private void handleConfCall(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        L.i(TAG, "handleConfCall, callIndex : " + callIndex + ", isInCall : " + isInCall() );
        // This follows the same three branches as handleIncomingCall. When idle, what is rewritten
        // to 3002, the code that handleMessage routes to handleIncomingCall, before the message
        // goes to the UI.
        if (!isInCall()) {
            sendPrepareCallIndexToUI(callIndex);
            sessionManager.createCallSession(callIndex, CallMode.CallMode_AudioVideo, false);
            msg.what = 3002;
            sendMessageToUI(msg);
        } else if (null != sessionManager.getOnGoingSession()) {
            mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
        } else {
            dropCall(callIndex, "SIG:486");
        }
    }

    private void handleConfereeStateChanged(Message msg) {
        sendMessageToUI(msg);
    }

    private void handleCallReplace(Message msg, int newCallIndex, int oldCallIndex, String meetingNumber) {
        // The old call index is remapped to the new one before the UI sees the replace; when no
        // call is in progress the message is ignored.
        if (isInCall()) {
            sessionManager.updateCallIndex(newCallIndex, oldCallIndex);
            sendMessageToUI(msg);
        }
    }

    private void handleCallMgmtMute(Message msg) {
        // Mute notices from call management reach the UI only while a call is in progress.
        if (isInCall()) {
            sendMessageToUI(msg);
        }
    }

    private void handleCallEventReport(Message msg) {
        sendMessageToUI(msg);
    }

    /**
     * Tells the activity proxy the call index, in arg1 of message 3020, before a session exists
     * for it.
     */
    private void sendPrepareCallIndexToUI(int callIndex) {
        Message message = Message.obtain();
        message.what = 3020;
        message.arg1 = callIndex;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, message);
    }

    /**
     * The order of steps matters. hasConnectedCall is read before updateCallState so that 3057
     * goes to the audio module only for the first call that connects, and 3058 is sent only after
     * the update, once the last connected call has gone.
     */
    private void handleCallStateChanged(Message msg) {
        CallSession callSession;
        CallState currentCallState = (CallState)msg.getData().getSerializable("state");
        String disconnectReason = msg.getData().getString("reason");
        int callIndex = msg.getData().getInt("callIndex");
        String meetingNumber = msg.getData().getString("meetingId");
        String remoteAddr = msg.getData().getString("uri");

        L.i(TAG, "step1 hasConnectedCall=" + sessionManager.hasConnectedCall());
        // 第一路通话接通时通知语音模块
        if (currentCallState == CallState.CALL_STATE_CONNECTED) {
            if (!sessionManager.hasConnectedCall()) {
                sendMessageToAudioModule(3057);
            }
            // A session that connects is marked accepted; sendCallRecordToServer later reports
            // this as isAccepted.
            callSession = sessionManager.getCallSession(callIndex);
            if (callSession != null) {
                callSession.setAccepted(true);
            }
        }
        if (currentCallState == CallState.CALL_STATE_DISCONNECTED) {
            // This runs before updateCallState, so the session can still be read if the update
            // removes it.
            sendCallRecordToServer(callIndex, remoteAddr);
        }
        sessionManager.updateCallState(callIndex, meetingNumber, currentCallState);
        L.i(TAG, "step2 hasConnectedCall=" + sessionManager.hasConnectedCall());
        // 所有通话都断开时通知语音模块
        if (currentCallState == CallState.CALL_STATE_DISCONNECTED && !sessionManager.hasConnectedCall()) {
            sendMessageToAudioModule(3058);
        }
        // This is checked after the update, so the sharing module is sent 3047 on the message that
        // ends the last call, and also on any state message arriving while idle.
        if (!isInCall()) {
            sendMessageToSharingModule(3047);
        }
        sendMessageToUI(msg);
        // The reconnect check runs last, after the UI has the state change.
        reConnectWsAccordingToReason(disconnectReason);
    }

    /**
    * 将当前通话的呼叫记录发送给业务模块
    */
    private void sendCallRecordToServer(int callIndex, String remoteUri) {
        // With no session for the index, nothing is sent; the log line shows whether the session
        // was already gone.
        CallSession callSession = sessionManager.getCallSession(callIndex);
        L.i(TAG, "session removed? : " + (callSession == null));
        if (callSession == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("remoteUri", remoteUri);
        bundle.putBoolean("isAccepted", callSession.isAccepted());
        bundle.putBoolean("isDialOut", callSession.isDialOut());
        Message message = new Message();
        message.what = 3059;
        message.setData(bundle);
        L.i("RAA", "send message to business module");
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.BUSINESS_MODULE, message);
    }

    private void reConnectWsAccordingToReason(String disconnectReason) {
        // signal timeout
        if (CallException.EXCEPTION_SIGNAL_TIMEOUT.getName().equals(disconnectReason)) {
            Message msg = Message.obtain();
            msg.what = 4005;
            sendMessage2Push(msg);
        }
    }

    private void sendMessage2Push(Message message) {
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.PUSH_MODULE, message);
    }

    private void sendMessageToUI(Message msg) {
        // The message is copied because the Looper recycles the handled message once dispatch
        // finishes.
        Message message = Message.obtain(msg);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, message);
    }

    private void sendMessageToSharingModule(int messageType) {
        Message message = Message.obtain();
        message.what = messageType;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.SHARING_MODULE, message);
    }

    private void sendMessageToAudioModule(int messageType) {
        Message message = Message.obtain();
        message.what = messageType;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, message);
    }

    private void forwardMessage(Message msg) {
        // Unlike sendMessageToUI, this copy goes to the audio module.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, Message.obtain(msg));
    }

    private void handleVideoStreamInfo(Message msg) {
        sendMessageToUI(msg);
    }


    private void handleLayoutChanged(Message msg) {
        sendMessageToUI(msg);
        // The UI copy is sent first; the raw layout list, which may be null, is then stored in the
        // session manager.
        ArrayList layoutInfos = msg.getData().getParcelableArrayList("layoutInfos");
        sessionManager.setLayoutInfo(layoutInfos);
    }

    /**
     * Ends every tracked session in the SDK with the same reason, removing each from the session
     * manager after its endCall.
     */
    public void sdkDropCall(String disconnectReason) {
        List<CallSession> sessionList = sessionManager.getCallSessionList();
        for (CallSession s : sessionList) {
            sdkWarp.endCall(s.getCallIndex(), disconnectReason);
            sessionManager.dropCallSession(s.getCallIndex());
        }
    }

    /**
     * Removes the session with the matching index, if any, and then ends the call in the SDK in
     * every case, so an index with no session (such as a rejected incoming call) is still ended.
     */
    public void dropCall(int callIndex, String disconnectReason) {
        L.i("CallModuleProcessor dropCall, callIndex:" + callIndex + ", reason:" + disconnectReason);
        List<CallSession> sessionList = sessionManager.getCallSessionList();
        if (sessionList != null && sessionList.size() > 0) {
            for (CallSession s : sessionList) {
                if (s.getCallIndex() == callIndex) {
                    sessionManager.dropCallSession(callIndex);
                }
            }
        }
        sdkWarp.endCall(callIndex, disconnectReason);
    }


    /**
     * Dials only when the config manager reports WORKING and no call is in progress. The index
     * comes from the SDK and reaches the UI before startCall. The UI always gets message 3038
     * holding the result under "prepareCallResult"; for example, a null network state gives a
     * failure with NO_NETWORK and no call index.
     */
    public synchronized void prepareCall(String remoteUri, PeerType peerType, CallMode callMode, String phone, String callerNumber, String localType,
                                         String liveId, ArrayList<String> calleeUriAlias, String scheduledEventId) {
        MakeCallResult makeCallResult;
        if (callConfigManager.getCurrentStatus() == CallModule.CallModuleStatus.WORKING && !isInCall()) {
            // Any sessions still tracked are dropped with "STATE:200" before a new index is
            // generated.
            disconnectCalls("STATE:200");
            int callIndex = prepareCall();
            sendPrepareCallIndexToUI(callIndex);
            //create call session
            makeCall(callIndex, remoteUri, peerType, callMode, phone, callerNumber, localType, liveId, calleeUriAlias, scheduledEventId);
            makeCallResult = MakeCallResult.Succeed();
            makeCallResult.setCallIndex(callIndex);
        } else {
            makeCallResult = MakeCallResult.Failure(callConfigManager.getFailureType());
        }
        //send message to UI
        Bundle bundle = new Bundle();
        Message msg = Message.obtain();
        msg.what = 3038;
        bundle.putParcelable("prepareCallResult", makeCallResult);
        msg.setData(bundle);
        sendMessageToUI(msg);
        L.i("prepareCall, result:" + makeCallResult.toString());
    }

    /**
    * 断开所有通话
    */
    private void disconnectCalls(String reason) {
        // Each session goes through dropCall, so each one is both removed locally and ended in the
        // SDK with the given reason.
        L.i("CallModuleProcessor disconnectCalls, reason:" + reason);
        List<CallSession> activeSessionList = sessionManager.getCallSessionList();
        if (activeSessionList != null && activeSessionList.size() > 0) {
            for (CallSession s : activeSessionList) {
                dropCall(s.getCallIndex(), reason);
            }
        }
    }

    private void startRecording(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        String uri = msg.getData().getString("remoteUri");
        // The "isLocal" extra is what the SDK receives as its third argument.
        boolean isPlus = msg.getData().getBoolean("isLocal");
        sdkWarp.startRecording(callIndex, uri, isPlus);
    }

    private void requestOperateRecord(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        String uri = msg.getData().getString("remoteUri");
        String operType = msg.getData().getString("operType");
        sdkWarp.requestOperateRecord(callIndex, uri, operType);
    }

    private void stopRecording(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        String uri = msg.getData().getString("remoteUri");
        sdkWarp.stopRecording(callIndex, uri);
    }

    //internal
    private void answerCall(Message msg) {
        // The boolean extras default to false when absent; they are boxed here before being passed
        // to acceptCall.
        int callIndex = msg.getData().getInt("callIndex");
        String remoteUri = msg.getData().getString("uri");
        PeerType peerType = msg.getData().getParcelable("peertype");
        Boolean nocallcontrol = msg.getData().getBoolean("nocallcontrol");
        CallMode callMode = msg.getData().getParcelable("callmode");
        Boolean replace = msg.getData().getBoolean("replace");
        sdkWarp.acceptCall(callIndex, remoteUri, peerType, nocallcontrol, callMode, replace);
    }

    private void makeCall(int callIndex, String remoteUri, PeerType peerType, CallMode callMode, String phone, String callerNumber, String localType,
                          String liveId, ArrayList<String> calleeUriAlias, String scheduledEventId) {
        // The SDK call is started first and the session is then recorded as dialled out (true),
        // which sendCallRecordToServer reports as isDialOut.
        sdkWarp.startCall(callIndex, remoteUri, peerType, false, callMode, phone, callerNumber, localType,
                liveId, calleeUriAlias, scheduledEventId);
        sessionManager.createCallSession(callIndex, callMode, true);
    }

    public void changeCallMode(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        CallMode callMode = msg.getData().getParcelable("callmode");
        boolean audioMute = msg.getData().getBoolean("audioMute");
        boolean videoMute = msg.getData().getBoolean("videoMute");
        // The SDK is told first; the local session mode is updated only if a session exists for
        // the index.
        sdkWarp.changeCallMode(callIndex, callMode, audioMute, videoMute);

        CallSession currentSession = sessionManager.getCallSession(callIndex);
        if (currentSession != null) {
            currentSession.setCallMode(callMode);
        }
    }

    private void handleCallException(int callIndex, String exception) {
        try {
            // An unknown or null name makes valueOf throw; the catch below logs it, and the
            // exception is otherwise ignored.
            CallException err = CallException.valueOf(exception);
            switch (err) {
                case exception_ExceedMaxCalls:
                case EXCEPTION_CALL_EXIST: //设备已经在通话中
                case exception_CallNotExist: //call不存在
                    // For these exceptions the session state is only printed; no call is changed.
                    sessionManager.printInfo();
                    break;
                case exception_HostUnknown:
                case exception_ConfigError:
                case EXCEPTION_ALLOCATE_PORT:
                case EXCEPTION_PARAM_ERROR:
                case EXCEPTION_TEL_NO_ZONE:
                case EXCEPTION_TEL_INPUT_ILLEGAL:
                case exception_NetworkDisconnect://网络断开
                    // For these configuration, parameter and network errors, every call is
                    // disconnected and the push module gets the same 4005 message that
                    // reConnectWsAccordingToReason sends.
                    disconnectCalls("STATE:200");
                    Message msg = Message.obtain();
                    msg.what = 4005;//执行重连
                    mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.PUSH_MODULE, msg);
                    break;
                default:
                    break;
            }
        } catch (Exception ex){
            L.i(TAG, ex.getMessage());
        }
    }

    /**
     * This is synchronized with handleMessage, so a caller on another thread sees the session
     * state between messages, not partway through one.
     */
    public synchronized boolean isInCall() {
        return sessionManager.isInCall();
    }

    public synchronized CallSession getOngoingSession() {
        return sessionManager.getOnGoingSession();
    }

    /**
     * Call indices come only from the SDK; this overload takes no arguments, unlike the public
     * prepareCall.
     */
    private int prepareCall() {
        return sdkWarp.generateCallIndex();
    }

    private void handleCDRResult(Message msg) {
        if (msg != null) {
            int callIndex = msg.arg2;
            // The result is true only when arg1 is exactly 4321 and false for any other value; the
            // call index travels in arg2.
            boolean result = (msg.arg1 == 4321);
            sdkWarp.notifyCDRResult(result, callIndex);
        }
    }

    /**
     * Caches network state, the config string and push activity; each setter recomputes
     * currentStatus and failureType, so those two never lag behind the latest change.
     */
    private class CallConfigManager {
        private NetworkState netState;
        public String callConfig;
        private CallModule.CallModuleStatus currentStatus;
        private MakeCallResult.FailureType failureType;
        /**
         * Starts false, so the status stays NOT_WORKING until handleWSActive marks push active.
         */
        public boolean pushModuleActive;

        public CallModule.CallModuleStatus getCurrentStatus() {
            return currentStatus;
        }

        public NetworkState getNetState() {
            return netState;
        }

        public MakeCallResult.FailureType getFailureType() {
            return failureType;
        }

        public void netStateChanged(NetworkState netState) {
            this.netState = netState;
            updateCurrentStatus();
        }

        public void callConfigChanged(String callConfig) {
            this.callConfig = callConfig;
            updateCurrentStatus();
        }

        public void pushModuleStatusChanged(boolean pushModuleStatusChanged) {
            pushModuleActive = pushModuleStatusChanged;
            updateCurrentStatus();
        }

        /**
         * Failures are checked in a fixed order: network, then config, then push. For example, an
         * IP of "Unavailable" together with a null config reports only NO_NETWORK. When all three
         * pass, the status is WORKING and failureType is UN_KNOWN.
         */
        private void updateCurrentStatus() {
            CallModule.CallModuleStatus status = CallModule.CallModuleStatus.WORKING;
            MakeCallResult.FailureType failureType = MakeCallResult.FailureType.UN_KNOWN;
            // A missing network state and an IP exactly equal to "Unavailable" both count as
            // having no network.
            if (netState == null || "Unavailable".equals(netState.getIpAddr())) {
                status = CallModule.CallModuleStatus.NOT_WORKING;
                failureType = MakeCallResult.FailureType.NO_NETWORK;
            } else if (callConfig == null) {
                status = CallModule.CallModuleStatus.NOT_WORKING;
                failureType = MakeCallResult.FailureType.NO_CALL_CONFIG;
            } else if (!pushModuleActive) {
                status = CallModule.CallModuleStatus.NOT_WORKING;
                failureType = MakeCallResult.FailureType.PUSH_MODULE_NOT_ACTIVE;
            }
            currentStatus = status;
            this.failureType = failureType;
            L.i("CallModule status updated, status:" + currentStatus.toString() + ", reason:" + this.failureType.toString());
        }
    }

}
