/*
 * Stand-in for the native media engine (libcallsdk, reached over JNI) behind CallSdkJni. It is a
 * device and renderer in the real product; here it is a plain Java engine that takes the commands
 * CallSdkWrapImpl sends (invokeSdk with a function name and JSON) and raises, on its own thread,
 * the callbacks CallSdkObserverWrapExtend awaits (listener.onJniMessage with the method name and
 * JSON): call index, call state connected/disconnected, local video/audio source and audio sink
 * requests and releases, layout (a cell for each far end in the roster) and roster. It has no media path: data pushed into
 * NativeDataSourceManager is only counted, and remote audio is silence.
 * A call needs the network address (notifyNetworkChanged) and the call config (setConfig) the app
 * hands over; without them the engine raises onCallException(exception_NetworkDisconnect /
 * exception_ConfigError) as the native engine does. An incoming call is what the far end sends:
 * ring(remoteUri, remoteName) raises onCallInvitation (with the caller's number, the URI's) for a new
 * call index; accepted for the remote of a running call (callee_uri, as the app takes a second
 * caller) it replaces that call (onCallReplace).
 * In a call it keeps what the app asks of it and answers from that: a meeting (@CONFNO) the cloud's
 * console marks chaired (asked of the provisioned server on joining) is chaired by the far end, which
 * mutes joiners and lets them raise hands (onConfMgmtStateChanged) and answers a request to speak
 * (sendInformation) by unmuting, told to the meeting's conference management there, muting again once it
 * lists the speaker no more; any other meeting leaves the mic as the app set it; recording
 * (requestStart/StopRecording) and the shared pictures (dualStreamStart/Stop) report their states, the
 * content stream asking for its source (LocalContent-n) and giving it back, and what the app feeds that
 * source is the content the far end sees (sharedContent);
 * DTMF digits and far-end camera commands reach the far end (farEnd); far ends invited into a call
 * (addOtherCallee) answer at once, but one set as not answering (notAnswering) rings, in the layout as
 * inviting, until its invitation is cancelled (cancelAddCallee; invitationRings); the whiteboard (whiteboardStart/Stop) and the annotation of
 * shared content (annotationStart/Stop) are boards on the provisioned server's board socket; a far
 * end's shared content (shareContent) is received from the provisioned server's content server; statistics (getStatistics, getStatisticsInfo; rates over the connected time) are counted from
 * what the app fed in; validateSocksProxy tries the proxy for real (SOCKS5 greeting and login).
 */
package vulture.module.call.sdk;

import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class CallSdkJni {

    public interface JniListener {
        String onJniMessage(String function, String in);

        String onJniMessage(String function, String in, byte[] payload);
    }

    private static final String TAG = "CallSdkJni";
    private static final String SIG_VERSION = "callsdk-standin-1";
    /** The far end has a camera it lets others steer: FECC (bit 1) and zoom (bit 4). */
    private static final int FAR_END_CAMERA = (1 << 1) | 0x10;

    /** One call the engine knows, from index generation or invitation until it ends. */
    private static class Call {
        final int index;
        String remoteUri;
        String remoteName;
        String callMode = "CallMode_AudioVideo";
        boolean ringing;
        boolean connected;
        /** When it connected (ms): what was sent is spread over the time since. */
        long connectedAt;
        boolean audioMuted;
        boolean videoMuted;
        boolean speakerMuted;
        boolean recording;
        /** A meeting the cloud's console marks chaired (asked on joining): its chair mutes the joiner. */
        boolean chaired;
        /** The number the chair lets speak, until the meeting's conference management no longer lists it. */
        volatile String speaker;
        /** Content shared in the call (dualStreamStart until dualStreamStop): what annotation marks. */
        boolean sharing;
        /** A far end's content received (shareContent with a resource until it stops): annotated as well. */
        boolean receiving;
        /** What the far end got: DTMF digits, then camera commands. */
        final StringBuilder dtmf = new StringBuilder();
        final List<String> camera = new ArrayList<>();
        /** Far ends invited into the call (addOtherCallee) that answered, and those still ringing. */
        final List<String> added = new ArrayList<>();
        final List<String> unanswered = new ArrayList<>();

        Call(int index) {
            this.index = index;
        }
    }

    private static volatile JniListener listener;
    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CallSdkEngine");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger NEXT_INDEX = new AtomicInteger(1);
    private static final Map<Integer, Call> CALLS = new ConcurrentHashMap<>();
    /** Far ends that let their next invitation ring without answering. */
    private static final Set<String> NOT_ANSWERING = ConcurrentHashMap.newKeySet();
    private static volatile String address;
    private static volatile String config;

    public static void setListener(JniListener l) {
        listener = l;
    }

    /** The stand-in has no face detector, so there is no model to load. */
    public static void initFaceDetectModel(AssetManager assets) {
    }

    /** The last frame that reached the source id, as the engine holds it; null if none. */
    public static byte[] takePictureBySourceId(String sourceId) {
        NativeDataSourceManager.SourceStats stats = NativeDataSourceManager.getSourceStats(sourceId);
        return stats == null ? null : stats.lastFrame;
    }

    public static String invokeSdk(String function, String head, byte[] body) {
        // Signalling bytes from the push channel: no far end speaks to this stand-in that way.
        return null;
    }

    public static String invokeSdk(String function, String json) {
        JsonObject in = parse(json);
        switch (function) {
            case "setConfig":
                config = str(in, "config");
                return null;
            case "notifyNetworkChanged":
                address = str(in, "address");
                return null;
            case "generateCallIndex": {
                Call call = new Call(NEXT_INDEX.getAndIncrement());
                CALLS.put(call.index, call);
                JsonObject out = new JsonObject();
                out.addProperty("callIndex", call.index);
                return out.toString();
            }
            case "startCall":
                startCall(in);
                return null;
            case "acceptCall":
                acceptCall(in);
                return null;
            case "endCall":
                endCall(num(in, "callIndex"), str(in, "reason"));
                return null;
            case "mute":
                mute(in);
                return null;
            case "changeCallMode":
                changeCallMode(num(in, "callIndex"), str(in, "callmode"));
                return null;
            case "requestLayoutInfo":
                for (Call call : CALLS.values()) {
                    if (call.connected) raise("onVideoStreamChanged", layout(call));
                }
                return null;
            case "addOtherCallee":
                addOtherCallee(in);
                return null;
            case "cancelAddCallee":
                cancelAddCallee(in);
                return null;
            case "requestRoster":
                for (Call call : CALLS.values()) {
                    if (call.connected) raise("onRosterChanged", roster(call));
                }
                return null;
            case "getStatistics":
                return statistics();
            case "getStatisticsInfo":
                return statisticsInfo();
            case "dialDtmf": {
                Call call = CALLS.get(num(in, "callIndex"));
                if (call != null && call.connected && str(in, "dtmf") != null) call.dtmf.append(str(in, "dtmf"));
                return null;
            }
            case "farEndHardwareControl":
                for (Call call : CALLS.values()) {
                    if (call.connected && num(in, "participantId") == call.index * 100 + 1) call.camera.add(str(in, "command"));
                }
                return null;
            case "requestStartRecording":
            case "requestStopRecording": {
                Call call = CALLS.get(num(in, "callIndex"));
                if (call != null && call.connected) {
                    call.recording = "requestStartRecording".equals(function);
                    raise("onRecordingStateChanged", recording(call, str(in, "remoteUri")));
                }
                return null;
            }
            case "dualStreamStart":
            case "dualStreamStop": {
                Call call = CALLS.get(num(in, "callIndex"));
                if (call != null && call.connected) {
                    call.sharing = "dualStreamStart".equals(function);
                    JsonObject out = new JsonObject();
                    out.addProperty("callIndex", call.index);
                    out.addProperty("dualStreamState", "dualStreamStart".equals(function) ? 2 : 0);
                    out.addProperty("dualStreamMode", num(in, "dualStreamMode"));
                    out.addProperty("dualStreamType", num(in, "dualStreamType"));
                    out.addProperty("dualStreamReason", "");
                    raise("onDualStreamStateChanged", out);
                    JsonObject content = new JsonObject();
                    content.addProperty("sourceId", localContentId(call));
                    if (call.sharing) {
                        content.addProperty("width", "1280");
                        content.addProperty("height", "720");
                        content.addProperty("framerate", "10");
                    }
                    raise(call.sharing ? "onVideoSourceRequested" : "onVideoSourceReleased", content);
                }
                return null;
            }
            case "sendInformation":
                sendInformation(in);
                return null;
            case "whiteboardStart":
            case "whiteboardStop":
                whiteboard(num(in, "callIndex"), "whiteboardStart".equals(function));
                return null;
            case "annotationStart":
            case "annotationStop":
                annotation(num(in, "callIndex"), "annotationStart".equals(function));
                return null;
            case "validateSocksProxy":
                validateSocksProxy(in);
                return null;
            case "getSigVersion":
                return SIG_VERSION;
            default:
                return null;
        }
    }

    /**
     * The far end calls in: a new call index rings here until acceptCall or endCall.
     */
    public static int ring(String remoteUri, String remoteName) {
        Call call = new Call(NEXT_INDEX.getAndIncrement());
        call.remoteUri = remoteUri;
        call.remoteName = remoteName;
        call.ringing = true;
        CALLS.put(call.index, call);
        JsonObject callInfo = new JsonObject();
        callInfo.addProperty("remoteName", base64(remoteName));
        callInfo.addProperty("remoteURI", remoteUri);
        callInfo.addProperty("callerNumber", number(remoteUri));
        callInfo.addProperty("callMode", call.callMode);
        callInfo.addProperty("peerType", "PeerType_Peer");
        JsonObject out = new JsonObject();
        out.addProperty("callIndex", call.index);
        out.add("callInfo", callInfo);
        raise("onCallInvitation", out);
        return call.index;
    }

    private static void startCall(JsonObject in) {
        int index = num(in, "call_index");
        Call call = CALLS.get(index);
        if (call == null) {
            raiseException(index, "exception_CallNotExist");
            return;
        }
        call.remoteUri = str(in, "callee_uri");
        call.remoteName = number(call.remoteUri);
        if (in.has("call_mode") && in.get("call_mode").isJsonPrimitive() && in.get("call_mode").getAsJsonPrimitive().isNumber()) {
            call.callMode = "CallMode_AudioOnly";
        } else if (str(in, "call_mode") != null) {
            call.callMode = str(in, "call_mode");
        }
        if (address == null || address.isEmpty()) {
            raiseException(index, "exception_NetworkDisconnect");
        } else if (config == null) {
            raiseException(index, "exception_ConfigError");
        } else if (call.remoteUri == null || call.remoteUri.isEmpty()) {
            raiseException(index, "EXCEPTION_PARAM_ERROR");
        } else {
            connect(call);
        }
    }

    private static void acceptCall(JsonObject in) {
        Call call = CALLS.get(num(in, "call_index"));
        if (call == null || !call.ringing) {
            raiseException(num(in, "call_index"), "exception_CallNotExist");
            return;
        }
        call.ringing = false;
        if (str(in, "call_mode") != null) {
            call.callMode = str(in, "call_mode");
        }
        // accepted for another remote's call (callee_uri: the running call, when a second caller is taken): it takes its place
        for (Call old : CALLS.values()) {
            if (!str(in, "callee_uri").equals(call.remoteUri) && old.connected && old.remoteUri.equals(str(in, "callee_uri"))) {
                release(CALLS.remove(old.index));
                JsonObject out = new JsonObject();
                out.addProperty("callIndex", call.index);
                out.addProperty("oldCallIndex", old.index);
                out.addProperty("callMode", call.callMode);
                out.addProperty("meetingId", number(call.remoteUri));
                out.addProperty("remoteUri", call.remoteUri);
                out.addProperty("vcnumber", number(call.remoteUri));
                out.addProperty("commonStr", "");
                raise("onCallReplace", out);
            }
        }
        connect(call);
    }

    /** The invited far ends join a connected call: the roster and the layout grow by them. */
    private static void addOtherCallee(JsonObject in) {
        Call call = CALLS.get(num(in, "call_index"));
        if (call == null || !call.connected || !in.has("call_added_uris") || !in.get("call_added_uris").isJsonArray()) {
            raiseException(num(in, "call_index"), "exception_CallNotExist");
            return;
        }
        for (JsonElement e : in.getAsJsonArray("call_added_uris")) {
            String uri = str(e.getAsJsonObject(), "uri");
            if (uri != null && !call.added.contains(uri) && !call.unanswered.contains(uri)) {
                (NOT_ANSWERING.remove(uri) ? call.unanswered : call.added).add(uri);
            }
        }
        raise("onRosterChanged", roster(call));
        raise("onVideoStreamChanged", layout(call));
    }

    /** Invitations cancelled: the far ends still ringing stop and leave the layout. */
    private static void cancelAddCallee(JsonObject in) {
        Call call = CALLS.get(num(in, "call_index"));
        if (call != null && call.connected && in.get("call_added_uris") instanceof JsonArray) {
            for (JsonElement e : in.getAsJsonArray("call_added_uris")) {
                call.unanswered.remove(e.getAsString());
            }
            raise("onVideoStreamChanged", layout(call));
        }
    }

    /** The far end lets its next invitation ring without answering it. */
    public static void notAnswering(String uri) {
        NOT_ANSWERING.add(uri);
    }

    /** Far-end view: whether an invitation into a call rings there. */
    public static boolean invitationRings(String uri) {
        for (Call call : CALLS.values()) {
            if (call.unanswered.contains(uri)) return true;
        }
        return false;
    }

    private static void connect(Call call) {
        call.connected = true;
        call.connectedAt = System.currentTimeMillis();
        raise("onCallStateUpdated", state(call, "CALL_STATE_CONNECTED", ""));
        if (!"CallMode_AudioOnly".equals(call.callMode)) {
            JsonObject video = new JsonObject();
            video.addProperty("sourceId", localVideoId(call));
            video.addProperty("width", "1280");
            video.addProperty("height", "720");
            video.addProperty("framerate", "30");
            raise("onVideoSourceRequested", video);
        }
        raise("onAudioSourceRequested", audio(localAudioId(call)));
        raise("onAudioSinkRequested", audio(remoteAudioId(call)));
        raise("onVideoStreamChanged", layout(call));
        raise("onRosterChanged", roster(call));
        raise("onRecordingStateChanged", recording(call, ""));
        call.chaired = isMeeting(call) && chaired(number(call.remoteUri));
        if (call.chaired) {
            raise("onConfMgmtStateChanged", confMgmt(call, "mute"));
        }
    }

    /** Far-end view of a call's shared content: what reached the content's source (nothing yet: empty) while shared, else null. */
    public static NativeDataSourceManager.SourceStats sharedContent(String remoteUri) {
        for (Call call : CALLS.values()) {
            if (remoteUri.equals(call.remoteUri) && call.sharing) {
                NativeDataSourceManager.SourceStats got = NativeDataSourceManager.getSourceStats(localContentId(call));
                return got == null ? new NativeDataSourceManager.SourceStats() : got;
            }
        }
        return null;
    }

    /** Far-end view of a call: the DTMF digits and camera commands it got from this device. */
    public static String farEnd(String remoteUri) {
        for (Call call : CALLS.values()) {
            if (remoteUri.equals(call.remoteUri)) return call.dtmf + " " + call.camera;
        }
        return null;
    }

    private static boolean isMeeting(Call call) {
        return call.remoteUri != null && call.remoteUri.endsWith("@CONFNO");
    }

    /**
     * Whether the meeting is chaired, as the provisioned server's conference management answers the
     * engine joining it (the cloud's console marks it); not when there is no answer.
     */
    private static boolean chaired(String meeting) {
        JsonObject state = confState(meeting);
        return state != null && state.get("chairmanMode").getAsBoolean();
    }

    /** The server the engine was provisioned with (setConfig's matrixApplicationServer); null before that. */
    private static String provisionedServer() {
        return config == null ? null : str(parse(config), "matrixApplicationServer");
    }

    /** The meeting's conference management on the provisioned server ({chairmanMode, speakers}); null without an answer. */
    private static JsonObject confState(String meeting) {
        String server = provisionedServer();
        if (server == null) return null;
        try (InputStreamReader reply = new InputStreamReader(
                new URL(server + "/mcu/confmgmt?conferenceNo=" + meeting).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reply).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The chair lets the number speak: told to the meeting's conference management; whether it took it. */
    private static boolean letSpeak(String meeting, String speaker) {
        String server = provisionedServer();
        if (server == null) return false;
        try {
            HttpURLConnection post = (HttpURLConnection) new URL(server + "/mcu/confmgmt?conferenceNo=" + meeting
                    + "&uri=" + URLEncoder.encode(speaker, "UTF-8")).openConnection();
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.getOutputStream().close();
            return post.getResponseCode() == 200;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The meeting's chair (the far end) keeps joiners muted until it lets them speak; they may raise hands. */
    private static JsonObject confMgmt(Call call, String operation) {
        JsonObject out = new JsonObject();
        out.addProperty("callIndex", call.index);
        out.addProperty("operation", operation);
        out.addProperty("chairmanUri", call.remoteUri);
        out.addProperty("isChairmanMode", true);
        out.addProperty("confRole", 0);
        out.addProperty("muteIsDisabled", true);
        out.addProperty("feccIsDisabled", false);
        out.addProperty("contentIsDisabled", false);
        out.addProperty("pictureIsDisabled", false);
        out.addProperty("whiteboardIsDisabled", false);
        out.addProperty("recordIsDisabled", false);
        return out;
    }

    /**
     * A request to speak reaches the chair, which lets the asker speak on the meeting's conference
     * management and answers by unmuting it; once the conference management no longer lists it (it
     * ended speaking there), the chair mutes it again.
     */
    private static void sendInformation(JsonObject in) {
        Call call = CALLS.get(num(in, "callIndex"));
        JsonObject info = parse(str(in, "information"));
        if (call != null && call.connected && call.chaired && call.speaker == null && "requestSpeak".equals(str(info, "type"))) {
            call.speaker = number(str(info, "uri"));
            Thread chair = new Thread(() -> speak(call), "CallSdkChair");
            chair.setDaemon(true);
            chair.start();
        }
    }

    /** The speaker speaks while the meeting's conference management lists it (asked every 200 ms). */
    private static void speak(Call call) {
        String meeting = number(call.remoteUri);
        if (!letSpeak(meeting, call.speaker)) {
            call.speaker = null;
            return;
        }
        raise("onConfMgmtStateChanged", confMgmt(call, "unmute"));
        try {
            while (call.connected) {
                Thread.sleep(200);
                JsonObject state = confState(meeting);
                if (state != null && !state.getAsJsonArray("speakers").contains(new JsonPrimitive(call.speaker))) {
                    call.speaker = null;
                    raise("onConfMgmtStateChanged", confMgmt(call, "mute"));
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The call's whiteboard: a board on the deployment's board socket named after the far end
     * (the meeting's number), started or stopped for everyone in the call.
     */
    private static void whiteboard(int index, boolean start) {
        Call call = CALLS.get(index);
        if (call == null || !call.connected) return;
        JsonObject data = new JsonObject();
        data.addProperty("action", start ? "start" : "stop");
        data.addProperty("url", boardUrl("whiteboard", number(call.remoteUri)));
        JsonObject out = new JsonObject();
        out.addProperty("callIndex", String.valueOf(call.index));
        out.addProperty("whiteboardData", data.toString());
        out.addProperty("whiteboardReason", "STATE:200");
        raise("onWhiteboardStateChanged", out);
    }

    /**
     * Annotation marks the content shared in the call (this device's or a far end's): with content it
     * is sending on the content's board; without, or when stopped, it is idle (refused: "SIG:433").
     */
    private static void annotation(int index, boolean start) {
        Call call = CALLS.get(index);
        if (call == null || !call.connected) return;
        boolean sending = start && (call.sharing || call.receiving);
        JsonObject out = new JsonObject();
        out.addProperty("callIndex", call.index);
        out.addProperty("state", sending ? "ANNOTATION_STATE_SENDING" : "ANNOTATION_STATE_IDLE");
        out.addProperty("url", boardUrl("annotation", "content-" + number(call.remoteUri)));
        out.addProperty("reason", start && !sending ? "SIG:433" : "STATE:200");
        out.addProperty("isStart", false);
        out.addProperty("globalReason", "");
        out.addProperty("annotationReason", "");
        raise("onAnnotationStateChanged", out);
    }

    /** A board's socket on the server the engine was provisioned with (setConfig's matrixApplicationServer). */
    private static String boardUrl(String kind, String board) {
        String server = provisionedServer();
        String host = server == null ? "127.0.0.1" : server.replaceFirst("^\\w+://", "").replaceFirst("/.*$", "");
        return "wss://" + host + "/sharing/" + kind + "?board=" + board;
    }

    /**
     * The far end of a connected call shares content (the resource the provisioned server's content
     * server holds), or stops (null): the call's content is received, or idle again.
     */
    public static void shareContent(String remoteUri, String resourceId) {
        for (Call call : CALLS.values()) {
            if (call.connected && remoteUri.equals(call.remoteUri)) {
                call.receiving = resourceId != null;
                JsonObject out = new JsonObject();
                out.addProperty("callIndex", call.index);
                out.addProperty("clientId", call.index * 100 + 1);
                out.addProperty("contentState", resourceId == null ? "CONTENT_STATE_IDLE" : "CONTENT_STATE_RECEIVING");
                out.addProperty("contentResourceId", resourceId == null ? "" : resourceId);
                out.addProperty("contentKey", resourceId == null ? "" : "key-" + resourceId);
                out.addProperty("restUrl", config == null ? "" : str(parse(config), "matrixApplicationServer"));
                raise("onPictureSharingStateChanged", out);
            }
        }
    }

    private static JsonObject recording(Call call, String controlUri) {
        JsonObject out = new JsonObject();
        out.addProperty("controlUri", controlUri == null ? "" : controlUri);
        out.addProperty("state", call.recording ? "RECORDING_STATE_ACTING" : "RECORDING_STATE_IDLE");
        out.addProperty("reason", "STATE:200");
        return out;
    }

    /** Connects to the proxy and speaks SOCKS5 to it: greeting, then the user and password if it asks. */
    private static void validateSocksProxy(JsonObject in) {
        final String ip = str(in, "ip");
        final int port = num(in, "port");
        final String user = str(in, "userName") == null ? "" : str(in, "userName");
        final String password = str(in, "password") == null ? "" : str(in, "password");
        new Thread(() -> {
            String result;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ip, port), 5000);
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                DataInputStream reply = new DataInputStream(socket.getInputStream());
                out.write(new byte[]{5, 2, 0, 2});
                out.flush();
                byte[] chosen = new byte[2];
                reply.readFully(chosen);
                if (chosen[0] != 5 || (chosen[1] != 0 && chosen[1] != 2)) {
                    result = "SOCK_ERROR_AUTH_METHOD";
                } else if (chosen[1] == 0) {
                    result = "OK";
                } else {
                    byte[] u = user.getBytes(StandardCharsets.UTF_8);
                    byte[] p = password.getBytes(StandardCharsets.UTF_8);
                    ByteArrayOutputStream login = new ByteArrayOutputStream();
                    login.write(1);
                    login.write(u.length);
                    login.write(u);
                    login.write(p.length);
                    login.write(p);
                    out.write(login.toByteArray());
                    out.flush();
                    byte[] status = new byte[2];
                    reply.readFully(status);
                    result = status[1] == 0 ? "OK" : "SOCK_ERROR_USER_PASSWORD";
                }
            } catch (SocketTimeoutException e) {
                result = "SOCK_ERROR_TIMEOUT";
            } catch (IOException | RuntimeException e) {
                result = "SOCK_ERROR_NETWORK";
            }
            JsonObject out = new JsonObject();
            out.addProperty("errorCode", result);
            raise("onSocksProxyValidateCompleted", out);
        }, "SocksProxyCheck").start();
    }

    private static void endCall(int index, String reason) {
        Call call = CALLS.remove(index);
        if (call == null) {
            return;
        }
        release(call);
        if (call.remoteUri != null) {
            raise("onCallStateUpdated", state(call, "CALL_STATE_DISCONNECTED", reason == null ? "" : reason));
        }
    }

    /** A call leaving the engine gives back the sources and sink it had while connected. */
    private static void release(Call call) {
        if (call.connected) {
            if (!"CallMode_AudioOnly".equals(call.callMode)) {
                JsonObject video = new JsonObject();
                video.addProperty("sourceId", localVideoId(call));
                raise("onVideoSourceReleased", video);
            }
            if (call.sharing) {
                JsonObject content = new JsonObject();
                content.addProperty("sourceId", localContentId(call));
                raise("onVideoSourceReleased", content);
            }
            raise("onAudioSourceReleased", audio(localAudioId(call)));
            raise("onAudioSinkReleased", audio(remoteAudioId(call)));
        }
        call.connected = false;
    }

    private static void mute(JsonObject in) {
        Call call = CALLS.get(num(in, "callIndex"));
        if (call == null) return;
        boolean mute = in.has("isMute") && in.get("isMute").getAsBoolean();
        String mediaType = str(in, "mediaType");
        if ("MeidaType_Audio".equals(mediaType)) {
            call.audioMuted = mute;
        } else if ("MeidaType_PeopleVideo".equals(mediaType)) {
            call.videoMuted = mute;
        } else if ("MeidaType_Speaker".equals(mediaType)) {
            call.speakerMuted = mute;
        }
        if (call.connected) raise("onRosterChanged", roster(call));
    }

    private static void changeCallMode(int index, String mode) {
        Call call = CALLS.get(index);
        if (call == null || mode == null) return;
        String old = call.callMode;
        call.callMode = mode;
        if (call.connected && !old.equals(mode)) {
            JsonObject video = new JsonObject();
            video.addProperty("sourceId", localVideoId(call));
            if ("CallMode_AudioOnly".equals(mode)) {
                raise("onVideoSourceReleased", video);
            } else if ("CallMode_AudioOnly".equals(old)) {
                video.addProperty("width", "1280");
                video.addProperty("height", "720");
                video.addProperty("framerate", "30");
                raise("onVideoSourceRequested", video);
            }
            raise("onVideoStreamChanged", layout(call));
        }
    }

    private static JsonObject state(Call call, String state, String reason) {
        JsonObject out = new JsonObject();
        out.addProperty("callIndex", call.index);
        out.addProperty("state", state);
        out.addProperty("reason", reason);
        out.addProperty("meetingId", number(call.remoteUri));
        out.addProperty("remoteURI", call.remoteUri);
        out.addProperty("vcnumber", number(call.remoteUri));
        // a meeting tells who comes and goes (the in/out reminder of its properties)
        out.addProperty("commonStr", isMeeting(call)
                ? "{\"confAuxProperties\":\"{\\\"inoutReminder\\\":true,\\\"watermark\\\":0}\",\"mpvc\":\"\"}" : "");
        return out;
    }

    private static JsonObject audio(String sourceId) {
        JsonObject out = new JsonObject();
        out.addProperty("sourceId", sourceId);
        out.addProperty("datasourceKey", "0");
        return out;
    }

    /** A remote cell for each of the roster's far ends (the called one first), received unless the call is audio-only. */
    private static JsonObject layout(Call call) {
        JsonArray cells = new JsonArray();
        cells.add(cell(call, call.index * 100 + 1, call.remoteUri, call.remoteName, "RemoteVideo-" + call.index));
        cells.get(0).getAsJsonObject().addProperty("feccOri", FAR_END_CAMERA);
        for (int i = 0; i < call.added.size(); i++) {
            String uri = call.added.get(i);
            cells.add(cell(call, call.index * 100 + 2 + i, uri, number(uri), "RemoteVideo-" + call.index + "-" + (2 + i)));
        }
        for (String uri : call.unanswered) {
            JsonObject inviting = cell(call, call.index * 100 + 1 + cells.size(), uri, number(uri), "");
            inviting.addProperty("layoutVideoState", "kLayoutStateAddother");
            cells.add(inviting);
        }
        JsonObject out = new JsonObject();
        out.add("layoutInfos", cells);
        out.addProperty("showContent", false);
        out.addProperty("hasVideoContent", false);
        out.addProperty("participantsCount", 1 + call.added.size());
        return out;
    }

    private static JsonObject cell(Call call, int pid, String uri, String name, String dataSourceId) {
        JsonObject cell = new JsonObject();
        cell.addProperty("participantId", pid);
        cell.addProperty("remoteName", base64(name));
        cell.addProperty("remoteID", uri);
        cell.addProperty("dataSourceID", dataSourceId);
        cell.addProperty("layoutVideoState", "kLayoutStateReceived");
        cell.addProperty("videoWidth", 1280);
        cell.addProperty("videoHeight", 720);
        cell.addProperty("isAudioOnly", "CallMode_AudioOnly".equals(call.callMode));
        return cell;
    }

    /** The roster: this device and the far ends, which alone it counts (participantsNum). */
    private static JsonObject roster(Call call) {
        JsonArray people = new JsonArray();
        people.add(rosterElement(call.index * 100, "local", "local", 0, call.audioMuted, call.videoMuted));
        JsonObject farEnd = rosterElement(call.index * 100 + 1, call.remoteUri, call.remoteName, 1, false, false);
        farEnd.addProperty("feccOri", FAR_END_CAMERA);
        people.add(farEnd);
        for (int i = 0; i < call.added.size(); i++) {
            people.add(rosterElement(call.index * 100 + 2 + i, call.added.get(i), number(call.added.get(i)), 2 + i, false, false));
        }
        JsonObject out = new JsonObject();
        out.addProperty("callMode", call.callMode);
        out.addProperty("participantsNum", 1 + call.added.size());
        out.addProperty("activeSpeakerPid", call.index * 100 + 1);
        out.addProperty("hasOtherParticipants", true);
        out.add("peopleRosterElements", people);
        out.add("contentRosterElements", new JsonArray());
        return out;
    }

    private static JsonObject rosterElement(int pid, String id, String name, int index, boolean audioMute, boolean videoMute) {
        JsonObject e = new JsonObject();
        e.addProperty("participantId", pid);
        e.addProperty("deviceId", id);
        e.addProperty("deviceName", name);
        e.addProperty("rosterIndex", index);
        e.addProperty("isAudioMute", audioMute);
        e.addProperty("isVideoMute", videoMute);
        return e;
    }

    /** Per call: mute states and what the app fed into the call's sources. */
    private static String statistics() {
        JsonObject out = new JsonObject();
        for (Call call : CALLS.values()) {
            JsonObject c = new JsonObject();
            c.addProperty("remoteUri", call.remoteUri);
            c.addProperty("connected", call.connected);
            c.addProperty("audioMuted", call.audioMuted);
            c.addProperty("videoMuted", call.videoMuted);
            NativeDataSourceManager.SourceStats a = NativeDataSourceManager.getSourceStats(localAudioId(call));
            NativeDataSourceManager.SourceStats v = NativeDataSourceManager.getSourceStats(localVideoId(call));
            c.addProperty("audioTxBytes", a == null ? 0 : a.bytes);
            c.addProperty("videoTxFrames", v == null ? 0 : v.frames);
            out.add(String.valueOf(call.index), c);
        }
        out.addProperty("layoutStatistics", base64(""));
        return out.toString();
    }

    /** The statistics panel's tables: per connected call the audio and video sent, and the network's rates. */
    private static String statisticsInfo() {
        JsonArray audioTx = new JsonArray();
        JsonArray videoTx = new JsonArray();
        long txKbps = 0;
        for (Call call : CALLS.values()) {
            if (!call.connected) continue;
            NativeDataSourceManager.SourceStats a = NativeDataSourceManager.getSourceStats(localAudioId(call));
            NativeDataSourceManager.SourceStats v = NativeDataSourceManager.getSourceStats(localVideoId(call));
            long audioBytes = a == null ? 0 : a.bytes;
            txKbps += kbps(audioBytes + (v == null ? 0 : v.bytes), call);
            JsonObject audio = new JsonObject();
            audio.addProperty("codecType", "OPUS");
            audio.addProperty("actBw", kbps(audioBytes, call));
            audioTx.add(audio);
            JsonObject video = new JsonObject();
            video.addProperty("codecType", "H264");
            video.addProperty("resolution", "1280x720");
            video.addProperty("frameRate", v == null ? 0 : v.frames);
            videoTx.add(video);
        }
        if (audioTx.size() == 0) {
            return "";
        }
        JsonObject people = new JsonObject();
        people.add("audioTxInfo", audioTx);
        people.add("videoTxInfo", videoTx);
        // sent at the rate the app fed the call; nothing comes from the far end, nothing is lost on the way
        JsonObject network = new JsonObject();
        network.addProperty("txDetectBw", txKbps);
        network.addProperty("rxDetectBw", 0);
        network.addProperty("rtt", 0);
        network.addProperty("txLost", 0);
        JsonObject out = new JsonObject();
        out.add("people", people);
        out.add("content", new JsonObject());
        out.add("networkInfo", network);
        out.add("encryptType", new JsonObject());
        return out.toString();
    }

    /** Kilobits a second: these bytes over the call's connected time. */
    private static long kbps(long bytes, Call call) {
        return bytes * 8 / Math.max(1, System.currentTimeMillis() - call.connectedAt);
    }

    private static void raiseException(int index, String exception) {
        JsonObject out = new JsonObject();
        out.addProperty("callIndex", String.valueOf(index));
        out.addProperty("exception", exception);
        raise("onCallException", out);
    }

    /** Callbacks leave on the engine thread, in the order they are raised. */
    private static void raise(final String function, JsonObject in) {
        final String json = in.toString();
        ENGINE.execute(() -> {
            JniListener l = listener;
            if (l == null) {
                Log.w(TAG, "no listener for " + function);
                return;
            }
            try {
                l.onJniMessage(function, json);
            } catch (RuntimeException e) {
                Log.e(TAG, function + " failed", e);
            }
        });
    }

    private static String localVideoId(Call call) {
        return "LocalVideo-" + call.index;
    }

    private static String localContentId(Call call) {
        return "LocalContent-" + call.index;
    }

    private static String localAudioId(Call call) {
        return "LocalAudio-" + call.index;
    }

    private static String remoteAudioId(Call call) {
        return "RemoteAudio-" + call.index;
    }

    /** "12345@CONFNO" and "12345**pwd@CONFNO" name meeting 12345. */
    private static String number(String uri) {
        if (uri == null) return null;
        int at = uri.indexOf('@');
        String n = at < 0 ? uri : uri.substring(0, at);
        int pwd = n.indexOf("**");
        return pwd < 0 ? n : n.substring(0, pwd);
    }

    private static String base64(String s) {
        return Base64.encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static JsonObject parse(String json) {
        try {
            return json == null ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
    }

    private static int num(JsonObject in, String key) {
        try {
            return in.has(key) ? in.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
