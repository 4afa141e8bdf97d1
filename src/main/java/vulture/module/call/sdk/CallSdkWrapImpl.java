/*
 * Translates each call-control request into a named function call on a native SDK reached through
 * CallSdkJni. Most methods pack their arguments into a string-keyed map, serialize it with
 * JsonHelper, and pass the SDK function name plus that JSON to the private invokeSdk helper. The
 * helper logs the request with conference passwords and quoted six-digit values masked, then
 * forwards it and returns the SDK's string reply. Only getStatistics, generateCallIndex,
 * getSigVersion and getStatisticsInfo use that reply; the rest discard it. The class keeps no
 * mutable state, and validateSocksProxy and takePictureBySourceId call CallSdkJni directly, so
 * they skip the masked log.
 */
package vulture.module.call.sdk;

import android.log.L;
import android.text.TextUtils;
import android.util.Log;
import android.utils.Base64Util;

import com.valvirex.json.JsonHelper;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallSdkWrapImpl implements ICallSdkWrap {

    /**
     * Protected, so instances can only be created from this package or from a subclass.
     */
    protected CallSdkWrapImpl() {
    }

    @Override
    public void notifyCallMsgReceived(String msg) {
        // The text travels inside a JSON object under the "message" key rather than as the raw
        // payload.
        Map<String, Object> params = new HashMap<>();
        params.put("message", msg);

        invokeSdk("notifyCallMsgReceived", JsonHelper.toJson(params));
    }


    @Override
    public void notifyCallMsgReceived(byte[] msgByte) {
        String function = "notifyCallMsgReceived";
        Map<String, Object> params = new HashMap<>();
        // The head is built from an empty map, so all of the message content travels in the byte
        // body given to the three-argument invokeSdk.
        invokeSdk(function, JsonHelper.toJson(params), msgByte);
    }

    @Override
    public void notifyCallMsgSendFailed() {
        // A null payload goes to the SDK as is, and invokeSdk writes no log line for it.
        invokeSdk("notifyCallMsgSendFailed", null);
    }

    @Override
    public void notifyNetworkChanged(NetworkState ns) {
        // A null state sends nothing to the SDK.
        if (ns == null) return;
        Map<String, Object> params = new HashMap<>();
        // A null IP address is sent as an empty string, so the "address" key is always present.
        if (ns.getIpAddr() == null) {
            params.put("address", "");
        } else {
            params.put("address", ns.getIpAddr());
        }

        NetworkState.NetworkType netType = ns.getType();
        // Wi-Fi is sent as 1, and mobile 3G, 2G, 4G and the China Mobile 3G class as 2, 4, 5 and
        // 7; any other type or mobile class leaves the key unset here.
        if (netType == NetworkState.NetworkType.WIFI) {
            params.put("networkType", 1);
        } else if (netType == NetworkState.NetworkType.MOBILE) {
            if (ns.getMobileNetworkClass() == NetworkState.MobileNetworkClass.CLASS_3G) {
                params.put("networkType", 2);
            } else if (ns.getMobileNetworkClass() == NetworkState.MobileNetworkClass.CLASS_2G) {
                params.put("networkType", 4);
            } else if (ns.getMobileNetworkClass() == NetworkState.MobileNetworkClass.CLASS_4G) {
                params.put("networkType", 5);
            } else if (ns.getMobileNetworkClass() == NetworkState.MobileNetworkClass.CLASS_3G_CHINA_MOBILE) {
                params.put("networkType", 7);
            }
        }
        // Falls back to 0 so "networkType" is always sent; for example, a mobile network whose
        // class is none of the four listed ones ends up as 0.
        if (!params.containsKey("networkType")) {
            params.put("networkType", 0);
        }

        // A null SSID is sent as an empty "networkKey" rather than being left out.
        if(ns.getSSID() == null) {
            params.put("networkKey", "");
        } else {
            params.put("networkKey", ns.getSSID());
        }

        invokeSdk("notifyNetworkChanged", JsonHelper.toJson(params));
    }

    @Override
    public void setConfig(String config) {

        Map<String, Object> params = new HashMap<>();
        params.put("config", config);
        L.i("setConfig: params:" + params);
        invokeSdk("setConfig", JsonHelper.toJson(params));

    }

    @Override
    public void validateSocksProxy(String ip, int port, String username,
            String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("ip", ip);
        params.put("port", port);
        params.put("userName", username);
        params.put("password", password);
        // The password is left out of this log line.
        L.i("validateSocksProxy: ip:" + ip + ", port:" + port + ", userName:" + username);
        // Calls CallSdkJni directly instead of the private invokeSdk, so the JSON holding the
        // password never goes through the masked log.
        CallSdkJni.invokeSdk("validateSocksProxy", JsonHelper.toJson(params));
    }

    @Override
    public void startCall(int callIndex, String callerNumber, PeerType peerType,
            Boolean isAudioAnalysis, CallMode callMode, String appStr,
            String appendCallerNumber, String localType, String liveId, ArrayList<String> callAliasList, String scheduedEventId) {
        
        Map<String, Object> params = new HashMap<>();
        params.put("call_index", callIndex);
        // Audio-only calls are sent as the number 1; every other mode is put in as the enum object
        // and left to JsonHelper to serialize.
        if (callMode == CallMode.CallMode_AudioOnly) {
            params.put("call_mode", 1);
        } else {
            params.put("call_mode", callMode);
        }
        String password = null;
        // The password is the six digits of the first "**" + six digits + "@CONFNO" run in the
        // number. For example, "123**456789@CONFNO" yields "456789".
        // Nothing is extracted from a null or empty number.
        if (!TextUtils.isEmpty(callerNumber)&& callerNumber.contains("@CONFNO")&&callerNumber.contains("**")){
            Matcher matcher = Pattern.compile("\\*\\*(\\d{6})@CONFNO").matcher(callerNumber);
            if (matcher.find()) {
                password = matcher.group(1);
            }
        }
        params.put("password", password == null ? "" : password);

        //呼叫时传去除密码之后的号码
        String reGex ="\\*\\*\\d{6}@CONFNO";
        // Removes every "**" + six digits run before "@CONFNO", so "123**456789@CONFNO" becomes
        // "123@CONFNO"; a null or empty number gives a null "callee_uri".
        String callNumber = TextUtils.isEmpty(callerNumber) ? null : callerNumber.replaceAll(reGex, "@CONFNO");
        params.put("callee_uri", callNumber);
        params.put("callee_uri_alias", callAliasList);

        // The caller number is serialized on its own and nested as a JSON string, so "100" is sent
        // as the string {"caller_number":"100"}; a null number sends "".
        Map<String, Object> appMap = new HashMap<>();
        String append = null;
        if (appendCallerNumber != null) {
            appMap.put("caller_number", appendCallerNumber);
            append = JsonHelper.toJson(appMap);
        }
        if (append != null) {
            params.put("append", append);
        } else {
            params.put("append", "");
        }
        params.put("local_type", localType);
        params.put("live_id", liveId);
        params.put("scheduledEventId", scheduedEventId);
        invokeSdk("startCall", JsonHelper.toJson(params));
    }
    
    @Override
    public void holdCall() {
        invokeSdk("holdCall", null);
    }

    @Override
    public void resumeCall() {
        invokeSdk("resumeCall", null);
    }

    @Override
    public void endCall(int callIndex, String appStr) {

        Map<String, Object> params = new HashMap<>();
        // The reason field carries the appStr argument unchanged.
        params.put("reason", appStr);
        params.put("callIndex", callIndex);
        invokeSdk("endCall", JsonHelper.toJson(params));
    }
    
    @Override
    public void upgradeCall(CallMode callMode) {
        Map<String, Object> params = new HashMap<>();
        // Sends the enum constant's name as a string, so callMode must not be null or name()
        // throws.
        params.put("callmode", callMode.name());
        invokeSdk("upgradeCall", JsonHelper.toJson(params));
    }

    private String invokeSdk(String function, String message) {
        // Logging is skipped for a null message or any message containing "crypto". In what is
        // logged, "**123456@CONFNO" becomes "**passwd@CONFNO" and any quoted six-digit value, such
        // as "456789", becomes "******"; the unmasked message is still what reaches the SDK.
        if (message != null && message.indexOf("crypto") < 0) {
            L.i(TAG, String.format("[java2sdk] <<====== function = %s, msg = %s", function, message.replaceAll("\\*\\*\\d{6}@CONFNO", "**passwd@CONFNO").replaceAll("\"\\d{6}\"", "\"******\"")));
        }
        // Returns the SDK's reply string; most callers ignore it.
        return CallSdkJni.invokeSdk(function, message);
    }

    private String invokeSdk(String function, String head, byte[] body) {
        // Both head and body are dereferenced here, so neither may be null; only the head is
        // masked, and the body is logged as its length.
        L.i(TAG, String.format("[java2sdk] <<====== function = %s, msg = %s, length=%d", function, head.replaceAll("\\*\\*\\d{6}@CONFNO", "**passwd@CONFNO").replaceAll("\"\\d{6}\"", "\"******\""), body.length));
        return CallSdkJni.invokeSdk(function, head, body);
    }

    private static final String TAG = "CallSdkWrapImpl";

    @Override
    public void startRecording(int callIndex, String participantId, boolean multiStream) {
        Map<String, Object> params = new HashMap<>();
        // The "isLocal" key carries the multiStream flag.
        params.put("callIndex", callIndex);
        params.put("remoteUri", participantId);
        params.put("isLocal", multiStream);
        invokeSdk("requestStartRecording", JsonHelper.toJson(params));
    }

    @Override
    public void stopRecording(int callIndex, String participantId) {
        Map<String, Object> params = new HashMap<>();
        params.put("callIndex", callIndex);
        // A null participant is sent as the string "-1" in place of a URI.
        if (participantId == null) {
            params.put("remoteUri", "-1");
        } else {
            params.put("remoteUri", participantId);
        }
        invokeSdk("requestStopRecording", JsonHelper.toJson(params));
    }

    @Override
    public void addOtherCallee(int callIndex, String appStr, ArrayList<String> calleeIds) {
        List<Map<String, Object>> uris = null;
        // Each callee id is wrapped in its own {"uri": id} object; an empty list gives an empty
        // array, and a null list gives the string "-1".
        if (calleeIds != null) {
            uris = new ArrayList<>();
            for (String id : calleeIds) {
                Map<String, Object> params = new HashMap<>();
                params.put("uri", id);
                uris.add(params);
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("call_index", callIndex);
        if (uris == null) {
            params.put("call_added_uris", "-1");
        } else {
            params.put("call_added_uris", uris);
        }

        Map<String, Object> appMap = new HashMap<>();
        String append = null;
        // The caller number is nested as a JSON string the same way as in startCall, with "" when
        // it is null.
        if (appStr != null) {
            appMap.put("caller_number", appStr);
            append = JsonHelper.toJson(appMap);
        }
        if (append != null) {
            params.put("append", append);
        } else {
            params.put("append", "");
        }
        invokeSdk("addOtherCallee", JsonHelper.toJson(params));
    }

    @Override
    public void cancelAddCallee(int callIndex, ArrayList<String> participants) {
        Map<String, Object> params = new HashMap<>();
        params.put("call_index", callIndex);
        // Unlike addOtherCallee, the participant ids are sent as a plain string array and are not
        // wrapped in uri objects; null is sent as "-1".
        if (participants == null) {
            params.put("call_added_uris", "-1");
        } else {
            params.put("call_added_uris", participants);
        }

        invokeSdk("cancelAddCallee", JsonHelper.toJson(params));
    }

    /**
     * Built once and reused to parse generateCallIndex replies as a map with integer values.
     */
    private static final Type INTEGER_MAP_TYPE = new TypeToken<Map<String, Integer>>() {
    }.getType();

    @Override
    public Map<String, Object> getStatistics() {
        String statinfo = invokeSdk("getStatistics", null);
        // A null reply makes the method return null without parsing.
        Map<String,Object> statsMap =
                statinfo != null ? JsonHelper.<Map<String, Object>>fromJson(statinfo, new TypeToken<Map<String, Object>>() {
                }.getType()) : null;

        if(statsMap != null && statsMap.containsKey("layoutStatistics")){
            // The cast requires the value to be a JSON string; a value of any other type throws
            // ClassCastException.
            String layoutStatistics = (String)statsMap.get("layoutStatistics");
            if (layoutStatistics != null) {
                // Replaces the Base64 text with Base64Util.decodeBase64OrDefault's result, giving
                // "" as the default, so callers see decoded layout statistics.
                statsMap.put("layoutStatistics", Base64Util.decodeBase64OrDefault(layoutStatistics, ""));
            }
        }

        return statsMap;
    }

    @Override
    public void enableAVSync(boolean enable) {
        Map<String, Object> params = new HashMap<>();
        params.put("enabled", enable);
        invokeSdk("enableAVSync", JsonHelper.toJson(params));
    }

    @Override
    public int generateCallIndex() {
        String callIndexjson = invokeSdk("generateCallIndex", null);

        // A reply such as {"callIndex":3} yields 3.
        Map<String, Integer> map = JsonHelper.fromJson(callIndexjson, INTEGER_MAP_TYPE);
        // Gives 0 when the reply cannot be turned into a map or has no "callIndex" entry.
        return (map != null) && (map.get("callIndex")) != null ? map.get("callIndex") : 0;
    }

    @Override
    public void acceptCall(int callIndex, String appStr, PeerType peerType, Boolean isAudioAnalysis, CallMode callMode, Boolean enabled) {
        Map<String, Object> params = new HashMap<>();
        params.put("call_index", callIndex);
        // appStr is sent as the callee URI, isAudioAnalysis as "nocallcontrol" and enabled as
        // "replace"; peerType is not sent.
        params.put("callee_uri", appStr);
        params.put("nocallcontrol", isAudioAnalysis);
        params.put("call_mode", callMode);
        params.put("replace", enabled);
        invokeSdk("acceptCall", JsonHelper.toJson(params));
    }

    @Override
    public void requestVideoStreams(ArrayList<VideoStreamRequest> requests) {
        Map<String, Object> params = new HashMap<>();
        // The list goes under "videoStreamRequests" and each request is serialized by JsonHelper.
        params.put("videoStreamRequests", requests);
        invokeSdk("requestVideoStreams", JsonHelper.toJson(params));
    }

    @Override
    public String getSigVersion() {
        //参数只需空的"{}"，不需要写入业务的json消息内容。
        Map<String,Object> param = new HashMap<>(2);
        // The empty map is sent instead of a null payload, so this request is logged by invokeSdk.
        String version = invokeSdk("getSigVersion", JsonHelper.toJson(param));
        L.i("getSigVersion",version);
        // A null or empty reply is returned as "" so callers never get null.
        if(!TextUtils.isEmpty(version)) {
            return version;
        } else {
            return "";
        }
    }

    /**
     * 保存sdk的报错dump
     */
    @Override
    public void saveDump(){
        // Like getSigVersion, it sends an empty map instead of null.
        invokeSdk("saveDump", JsonHelper.toJson(new HashMap<>()));
    }

    @Override
    public void mute(final int callIndex, MediaType mediaType, boolean mute){
        Map<String, Object> params = new HashMap<>();

        params.put("callIndex", callIndex);
        // The media type enum is left for JsonHelper to serialize.
        params.put("mediaType", mediaType);
        params.put("isMute", mute);

        invokeSdk("mute", JsonHelper.toJson(params));
    }
    @Override
    public void notifyCDRResult(boolean result , int id){
        Map<String, Object> params = new HashMap<>();

        // Reports the CDR outcome for the record with the given id.
        params.put("isSuccess", result);
        params.put("id", id);
        invokeSdk("notifyCDRResult", JsonHelper.toJson(params));
    }

    @Override
    public void Buzzer(final int callIndex, boolean start, String name) {
        Map<String, Object> params = new HashMap<>();

        // Both branches send the same file path, and start chooses between "startPlaySound" and
        // "stopPlaySound"; callIndex is not sent.
        params.put("filePath", name);
        if (start) {
            invokeSdk("startPlaySound", JsonHelper.toJson(params));
        } else {
            invokeSdk("stopPlaySound", JsonHelper.toJson(params));
        }
    }

    @Override
    public void callEventType(final int callIndex, boolean start, String callNumber, String remoteUri, String callEventType, String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("callIndex", callIndex);
        params.put("remoteUri", remoteUri);
        params.put("callEventType", callEventType);
        params.put("content", content);
        // The SDK function is "callEventNotify"; the start flag and callNumber are not part of the
        // payload.
        invokeSdk("callEventNotify", JsonHelper.toJson(params));
    }


    @Override
    public void changeCallMode(final int callIndex, CallMode callMode, boolean audioMute, boolean videoMute){
        Map<String, Object> params = new HashMap<>();

        params.put("callIndex", callIndex);
        // Unlike upgradeCall, which sends the mode's name(), the enum is put in as an object and
        // serialized by JsonHelper.
        params.put("callmode", callMode);
        params.put("audioMute", audioMute);
        params.put("videoMute", videoMute);
        invokeSdk("changeCallMode", JsonHelper.toJson(params));
    }

    @Override
    public void setAudioEvent(String params) {

        Map<String, Object> paramsMap = new HashMap<>();
        // The whole event string is nested under "audioEvent".
        paramsMap.put("audioEvent", params);

        invokeSdk("setAudioEvent", JsonHelper.toJson(paramsMap));

    }
    
    @Override
    public void setAudioFeatures(int audioMode,int audioFeatures, int audioDelay) {
        
        Map<String, Object> params = new HashMap<>();
        // audioMode, audioFeatures and audioDelay go out under the keys "audioAECMode",
        // "aeFeatureMask" and "audioAEDelay".
        params.put("audioAECMode", audioMode);
        params.put("aeFeatureMask", audioFeatures);
        params.put("audioAEDelay", audioDelay);
        invokeSdk("setAudioFeatures", JsonHelper.toJson(params));
    }

    @Override
    public void setNConsoleAudioConfig(String consolePath){
        Map<String,Object> param = new HashMap<>();
        param.put("nConsoleAudioConfig",consolePath);
        invokeSdk("setNConsoleAudioConfig",JsonHelper.toJson(param));
    }

    @Override
    public void setAELoggingFolder(String path){
        Map<String,Object> param = new HashMap<>();
        param.put("path", path);
        invokeSdk("setAELoggingFolder", JsonHelper.toJson(param));
    }

    @Override
    public void setAudioConfig(String name, int value) {
        Map<String, Object> param = new HashMap<>();
        // The caller's name becomes the JSON key itself, so setAudioConfig("x", 1) sends {"x":1}.
        param.put(name, value);
        invokeSdk("setAudioConfig", JsonHelper.toJson(param));
    }

    @Override
    public void setAudioConfigPath(String path){
        Map<String,Object> param = new HashMap<>();
        param.put("path", path);
        invokeSdk("setAudioConfigPath", JsonHelper.toJson(param));
    }

    @Override
    public void enableMpDump(boolean isEnable){
        Map<String,Object> param = new HashMap<>();
        param.put("enabled", isEnable);
        invokeSdk("enableMpDump", JsonHelper.toJson(param));
    }

    @Override
    public void enableDBA(boolean enable) {
        Map<String,Object> param = new HashMap<>();
        param.put("enabled", enable);
        invokeSdk("enableDBA", JsonHelper.toJson(param));

    }

    @Override
    public void shutdownSdk() {

    }
    @Override
    public void setAudioOutDRCParam(float outDRCGain){
        Map<String,Object> param = new HashMap<>();
        // The gain is sent as a JSON number under "outDRCGain".
        param.put("outDRCGain", outDRCGain);
        invokeSdk("setAudioOutDRCParam", JsonHelper.toJson(param));
    }

    @Override
    public void setLayoutConfig(LayoutMode layoutMode){
        Map<String,Object> param = new HashMap<>();
        // The layout mode enum is serialized by JsonHelper.
        param.put("layoutMode", layoutMode);
        invokeSdk("setLayoutConfig", JsonHelper.toJson(param));
    }
    @Override
    public void setLayoutForceTarget(int participantId){
        Map<String,Object> param = new HashMap<>();
        param.put("participantId", participantId);
        invokeSdk("setLayoutForceTarget", JsonHelper.toJson(param));
    }
    @Override
    public void setLayoutOffset(int offset){
        Map<String,Object> param = new HashMap<>();
        param.put("layoutOffset", offset);
        invokeSdk("setLayoutOffset", JsonHelper.toJson(param));
    }

    @Override
    public void requestLayoutInfo(){
        // No payload is sent; the layout information is not returned by this method.
        invokeSdk("requestLayoutInfo", null);
    }

    @Override
    public void setContentMode(boolean isThumbnail){
        Map<String,Object> param = new HashMap<>();
        param.put("isThumbnail", isThumbnail);
        invokeSdk("setContentMode", JsonHelper.toJson(param));
    }

    @Override
    public void farEndHardwareControl(int participantId, FECCCommand extremeCamCmd, int optValue) {
        Map<String, Object> params = new HashMap<>();
        params.put("participantId", participantId);
        params.put("command", extremeCamCmd);
        params.put("angle", optValue);
        // The command is logged via name() first, so extremeCamCmd must not be null.
        Log.i("CallSDK", extremeCamCmd.name());
        // optValue is sent under the key "angle".
        invokeSdk("farEndHardwareControl", JsonHelper.toJson(params));
    }


    @Override
    public byte[] takePictureBySourceId(String sourceId) {
        // Goes straight to the native binding and returns its byte array without logging or JSON
        // wrapping.
        return CallSdkJni.takePictureBySourceId(sourceId);
    }

    @Override
    public void startPictureSharing(int callIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("callIndex", callIndex);
        // clientId and shareType are fixed at 1 here and are not taken from the caller.
        params.put("clientId", 1);
        params.put("shareType", 1);
        invokeSdk("startPictureSharing", JsonHelper.toJson(params));
    }

    @Override
    public void stopPictureSharing(int callIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("callIndex", callIndex);
        // Uses the same fixed clientId of 1 as startPictureSharing.
        params.put("clientId", 1);
        invokeSdk("stopPictureSharing", JsonHelper.toJson(params));
    }

    @Override
    public void setDualStreamSupport(boolean isSupport){
        Map<String,Object> param = new HashMap<>();
        param.put("dualStreamSupport", isSupport);
        invokeSdk("setDualStreamSupport", JsonHelper.toJson(param));
    }

    @Override
    public void dualStreamStart(int callIndex, int sourceId, int layout, boolean is3C) {
        Map<String,Object> param = new HashMap<>();
        param.put("callIndex", callIndex);
        // sourceId is sent as "dualStreamMode", layout as "dualStreamType" and is3C as
        // "enableAnnotation".
        param.put("dualStreamMode", sourceId);
        param.put("dualStreamType", layout);
        param.put("enableAnnotation", is3C);
        invokeSdk("dualStreamStart", JsonHelper.toJson(param));
    }

    @Override
    public void dualStreamStop(int callIndex, int sourceId, int layout) {
        Map<String,Object> param = new HashMap<>();
        param.put("callIndex", callIndex);
        param.put("dualStreamMode", sourceId);
        param.put("dualStreamType", layout);
        // Stop always sends enableAnnotation as false, whatever start was given.
        param.put("enableAnnotation", false);
        invokeSdk("dualStreamStop", JsonHelper.toJson(param));
    }

    @Override
    public void customLayout(CustomLayoutInfo customLayoutInfo) {
        // The layout object itself is the payload, with no wrapping map.
        invokeSdk("customLayout", JsonHelper.toJson(customLayoutInfo));
    }

    @Override
    public void requestRoster(int startPos, int requestNumber) {
        Map<String,Object> param = new HashMap<>();
        // The roster page is given by its start position and length.
        param.put("rosterStart", startPos);
        param.put("rosterLength", requestNumber);
        invokeSdk("requestRoster", JsonHelper.toJson(param));
    }
    @Override
    public void subscribeRoster(ArrayList<String> uris, int seletctType) {
        Map<String,Object> param = new HashMap<>();
        // The uris go under "devices" and the selection type under "sequence".
        param.put("devices", uris);
        param.put("sequence", seletctType);
        invokeSdk("subscribeRoster", JsonHelper.toJson(param));
    }

    @Override
    public void annotationStart(int callIndex) {
        Map<String,Object> param = new HashMap<>(2);
        param.put("callIndex", callIndex);
        invokeSdk("annotationStart", JsonHelper.toJson(param));
    }

    @Override
    public void annotationStop(int callIndex) {
        Map<String,Object> param = new HashMap<>(2);
        param.put("callIndex", callIndex);
        invokeSdk("annotationStop", JsonHelper.toJson(param));
    }

    @Override
    public void whiteboardStart(int callIndex) {
        Map<String,Object> param = new HashMap<>(2);
        param.put("callIndex", callIndex);
        // An empty whiteboardData string is always sent with the start request.
        param.put("whiteboardData", "");
        invokeSdk("whiteboardStart", JsonHelper.toJson(param));
    }

    @Override
    public void whiteboardStop(int callIndex) {
        Map<String,Object> param = new HashMap<>(2);
        param.put("callIndex", callIndex);
        invokeSdk("whiteboardStop", JsonHelper.toJson(param));
    }

    @Override
    public void setContentSupport(boolean isSupport) {
        Map<String,Object> param = new HashMap<>(2);
        param.put("contentSupport", isSupport);
        invokeSdk("setContentSupport", JsonHelper.toJson(param));
    }

    @Override
    public void sendDtmf(int callIndex, String uri, String dtmf) {
        Map<String,Object> param = new HashMap<>(3);
        param.put("callIndex", callIndex);
        param.put("uri", uri);
        param.put("dtmf", dtmf);
        // The SDK function is named "dialDtmf", not "sendDtmf".
        invokeSdk("dialDtmf", JsonHelper.toJson(param));
    }

    @Override
    public NewStatisticsInfo getStatisticsInfo() {
        Map<String, Object> params = new HashMap<>(2);

        String info = invokeSdk("getStatisticsInfo", JsonHelper.toJson(params));
        L.i("getStatisticsInfo", info);
        // The reply is parsed before its emptiness is checked; a null or empty reply returns null.
        NewStatisticsInfo newStatisticsInfo = JsonHelper.fromJson(info, NewStatisticsInfo.class);
        return !TextUtils.isEmpty(info) ? newStatisticsInfo : null;
    }

    @Override
    public void contentShareToApStart(String data) {
        // The caller's data is passed as the raw payload with no wrapping map, so it must already
        // be the JSON the SDK expects; it is logged again after the call.
        invokeSdk("contentShareToApStart", data);
        L.i("invokeSdk,contentShareToApStart content=" + data);
    }

    @Override
    public void contentShareToApStop() {
        L.i("invokeSdk,contentShareToApStop");
        // A null payload is sent, so only the log line above records this call.
        invokeSdk("contentShareToApStop", null);
    }

    @Override
    public void contentShareToApUpdateParam(String data) {
        // Like contentShareToApStart, the data is passed through unwrapped.
        invokeSdk("contentShareToApUpdateParam", data);
    }

    @Override
    public void enableLocalFD(boolean flag){
        Map<String,Object> param = new HashMap<>();
        param.put("enabled", flag);
        invokeSdk("enableLocalFD", JsonHelper.toJson(param));
    }

    @Override
    public void requestOperateRecord(int callIndex, String participantId, String operType){
        Map<String,Object> param = new HashMap<>();
        param.put("callIndex", callIndex);
        param.put("remoteUri", participantId);
        param.put("operType", operType);
        invokeSdk("requestOperateRecord", JsonHelper.toJson(param));
    }

    @Override
    public void sendInformation(int callIndex, ArrayList<String> dstUrilist, Information information){
        // The information object is serialized first and nested as a string, so it reaches the SDK
        // as JSON encoded inside JSON.
        String infoStr = JsonHelper.toJson(information);
        Map<String,Object> param = new HashMap<>();
        param.put("callIndex", callIndex);
        param.put("dstUrilist", dstUrilist);
        param.put("information", infoStr);
        invokeSdk("sendInformation", JsonHelper.toJson(param));
    }

    @Override
    public void subscribeInOutReminder(boolean isSubscribe) {

        Map<String,Object> param = new HashMap<>();
        param.put("isSubscribe", isSubscribe);
        invokeSdk("subscribeInOutReminder", JsonHelper.toJson(param));
    }

    @Override
    public void openExtraMediaSession(int sessionId, int sessionType, boolean isAtxMute, boolean isArxMute, boolean isVtxMute, boolean isVrxMute){
        // Open and update send the same six fields, so the session's type and four mute flags are
        // all sent again on every update.
        Map<String,Object> param = new HashMap<>(16);
        param.put("sessionId", sessionId);
        param.put("sessionType", sessionType);
        param.put("isAtxMute", isAtxMute);
        param.put("isArxMute", isArxMute);
        param.put("isVtxMute", isVtxMute);
        param.put("isVrxMute", isVrxMute);
        invokeSdk("openExtraMediaSession", JsonHelper.toJson(param));
    }

    @Override
    public void updateExtraMediaSession(int sessionId, int sessionType, boolean isAtxMute, boolean isArxMute, boolean isVtxMute, boolean isVrxMute){
        Map<String,Object> param = new HashMap<>(16);
        param.put("sessionId", sessionId);
        param.put("sessionType", sessionType);
        param.put("isAtxMute", isAtxMute);
        param.put("isArxMute", isArxMute);
        param.put("isVtxMute", isVtxMute);
        param.put("isVrxMute", isVrxMute);
        invokeSdk("updateExtraMediaSession", JsonHelper.toJson(param));
    }

    @Override
    public void closeExtraMediaSession(int sessionId){
        Map<String, Object> param = new HashMap<>(4);
        // Closing needs only the session id.
        param.put("sessionId", sessionId);
        invokeSdk("closeExtraMediaSession", JsonHelper.toJson(param));
    }

}
