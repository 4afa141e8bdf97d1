/*
 * Runs a screen-share session with a Wi-Fi access point. It joins the access point through
 * WifiPresenter, opens sockets through two thread managers and walks a request/response handshake.
 * It then passes the stream parameters to a bound IServiceAidl and to ShareContentPresenter for
 * recording. Socket replies reach recvCallback and are reposted to mHandler, whose switch on the
 * message type moves the chain along: version check, set information, max stream count, start
 * share, update media. With isCheck true, the connection only reports reachability once the
 * version check answers. A heartbeat runnable on the same handler ends the session when replies
 * stop, and release and destroy reset the shared state.
 */
package com.valvirex.android.business.apsharescreen.protocal;

import api.service.IServiceAidl;

import android.content.Intent;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.utils.ByteUtils;

import com.valvirex.proto.message.ProtoMessage;
import com.valvirex.proto.message.ProtoMessage.ProtoMessageBuilder;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.business.apsharescreen.AliveFontActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.apsharescreen.ApMessageInterface;
import com.valvirex.android.business.apsharescreen.ApShareScreenInterface;
import com.valvirex.android.business.apsharescreen.data.media.APServerParam;
import com.valvirex.android.business.apsharescreen.data.media.APServerRequest;
import com.valvirex.android.business.apsharescreen.data.media.EncoderGroupParams;
import com.valvirex.android.business.apsharescreen.data.media.UpdateEncoderGroupParams;
import com.valvirex.android.business.apsharescreen.data.socket.ClientMaxStreamCount;
import com.valvirex.android.business.apsharescreen.data.socket.ClientMaxStreamCountResponse;
import com.valvirex.android.business.apsharescreen.data.socket.HeartBeatParams;
import com.valvirex.android.business.apsharescreen.data.socket.ProtocolVersionCheckParams;
import com.valvirex.android.business.apsharescreen.data.socket.ProtocolVersionCheckResponse;
import com.valvirex.android.business.apsharescreen.data.socket.SetInformationParams;
import com.valvirex.android.business.apsharescreen.data.socket.SetInformationResponse;
import com.valvirex.android.business.apsharescreen.data.socket.StartApShareParams;
import com.valvirex.android.business.apsharescreen.data.socket.StartApShareResponse;
import com.valvirex.android.business.apsharescreen.data.socket.StopApShareParams;
import com.valvirex.android.business.apsharescreen.data.socket.StopApShareResponse;
import com.valvirex.android.business.apsharescreen.data.socket.UpdateMediaParams;
import com.valvirex.android.business.apsharescreen.data.socket.UpdateMediaResponse;
import com.valvirex.android.business.apsharescreen.wifi.WifiPresenter;
import com.valvirex.android.business.apsharescreen.wifi.WifiStatusInterface;
import com.valvirex.android.share.presenter.ShareContentPresenter;
import com.valvirex.json.JsonHelper;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;

public class ApSharePresenter implements ApShareScreenInterface, ApSocketCallback, WifiStatusInterface {

    /**
     * Main control socket: each handshake request and the heartbeat go through this manager, and
     * its callbacks come back to this presenter.
     */
    private ApThreadManager apThreadManager;

    /**
     * Second socket, opened only for non-probe connections; it carries the protobuf display-name
     * message, and its callback in the constructor ignores every event.
     */
    private ApScanCodeThreadManager apScanCodeThreadManager;
    private ShareContentPresenter shareContentPresenter;

    /**
     * Port advertised to the access point in StartApShareParams together with this device's Wi-Fi
     * IP.
     */
    private int localPort = 40000;
    /**
     * isCheck is set by sendProtocolVersionCheck and cleared by release. isSendHeartBeat gates
     * whether heartBeatRunnable reschedules itself.
     */
    private boolean isCheck, isSendHeartBeat;
    private ApMessageInterface apMessageInterface;
    private IServiceAidl serviceAIDL;

    private DatabaseAccessor mDba = new DatabaseAccessor();
    private WifiPresenter wifiPresenter;
    private static final String TAG="ApSharePresenter";

    BaseActivity mContext;
    private String mSSID, host, apPwd;

    private boolean isConnected;

    private int screenWidth = 1280, screenHeight = 720;

    /**
     * Heartbeats sent since the last type 9 reply; it rises by one per send and returns to 0 on a
     * reply or in release.
     */
    private int heartBeatResponseCount;

    /**
     * socket连接状态回调的次数。
     */
    private int pingCount;

    public ApSharePresenter(BaseActivity mContext) {
        this.mContext = mContext;
        wifiPresenter = new WifiPresenter(mContext);
        wifiPresenter.setWifiStatusInterface(this);
        apThreadManager = new ApThreadManager(this);
        // The scan-code manager gets a do-nothing callback, so its send results, status changes
        // and received messages never reach this presenter.
        apScanCodeThreadManager = new ApScanCodeThreadManager(new ApSocketCallback() {
            @Override
            public void sendToServerSuccess(String str) {
            }

            @Override
            public void sendToServerFailure(int errorCode) {

            }

            @Override
            public void socketStatus(boolean isConnected, boolean isClose) {

            }

            @Override
            public void recvCallback(int type, String content) {

            }
        });
        //初始化共享模块。
        shareContentPresenter = new ShareContentPresenter(mContext, 0, "screen", null);
        // Registers this presenter as the ApShareScreenInterface of the share module, which is how
        // startScreen and checkConnectSocket can be reached from it.
        shareContentPresenter.setApShare(true);
        shareContentPresenter.setApShareScreen(this);
    }


    /**
     * Stores the mode before sending, because regexProtocolVersionCheckResponse reads this.isCheck
     * later to choose between probe reporting and the full handshake; nothing is sent when
     * isConnected is false.
     */
    public void sendProtocolVersionCheck(boolean isConnected,boolean isCheck) {
        this.isCheck = isCheck;
        if (isConnected) {
            ProtocolVersionCheckParams params=new ProtocolVersionCheckParams();
            apThreadManager.sendMsgToServer(params);
            // Only a real session also announces the user's display name on the scan-code socket;
            // a probe sends the version check alone.
            if (isCheck == false){
                sendProtobufMessageDisplayName();
            }
        }
    }
    /**
     * Builds a type 1 ProtoMessage whose payload carries the last logged-in user's display name,
     * encodes it, and sends the bytes plus their length on the scan-code socket with message id 3.
     */
    public void sendProtobufMessageDisplayName(){
        ProtoMessageBuilder meetingNameBuilder = new ProtoMessageBuilder();
        String displayName = mDba.getLastLoginUser().getUserProfile().getDisplayName();
        L.i(TAG,"sendProtobufMessageDisplayName displayName=" + displayName);
        meetingNameBuilder.setName(displayName);
        ProtoMessage protoMessage = new ProtoMessage();
        protoMessage.setType(1);
        protoMessage.setPayload(ProtoMessageBuilder.buildMessage(meetingNameBuilder));
        byte[] headers = ProtoMessage.encode(protoMessage);
        // The length of the encoded bytes, converted with a width of 4, travels alongside the
        // payload so the receiver can frame it.
        byte[] heaLength = ByteUtils.intToBytes(headers.length, 4);
        Log.i(TAG, "sendProtobufMessageDisplayName \uff1abubble=" + protoMessage.getBubble());
        apScanCodeThreadManager.sendMsgToServer(3, headers, heaLength);
    }
    /**
     * The first heartbeat goes out HEART_BEAT_RATE after this call, not immediately; later ones
     * are rescheduled by the runnable itself.
     */
    public void startSendHeartBate() {
        isSendHeartBeat = true;
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
    }
    private static final long HEART_BEAT_RATE = 2 * 1000;

    /**
     * Sends one heartbeat, or ends the session once too many went unanswered. Example: with no
     * replies, sends raise the count 1, 2, 3, 4; on the fifth tick the count is 4, 4 > 3 holds,
     * and disConnected runs instead of a send.
     */
    private void sendHeartBeatMsg() {

        if (heartBeatResponseCount > 3) {
            disConnected();

        } else {
            heartBeatResponseCount++;
            HeartBeatParams params=new HeartBeatParams();
            apThreadManager.sendMsgToServer(params);
        }
    }

    public void onStart() {
        if (shareContentPresenter != null) {
            shareContentPresenter.setSourceId("screen");
            shareContentPresenter.start();
        }
    }

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates the
     * presenter, so all response parsing and heartbeat work run serially on that thread.
     */
    private Handler mHandler = new Handler() {
        @RequiresApi(api = 21)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            // recvCallback always stores a String (possibly null or "decodeError") in obj, which
            // each parser checks before decoding JSON.
            String content = (String) msg.obj;
            switch (type) {
                case 4:
                    regexUpdateMediaResponse(content);
                    break;
                case 1:
                    regexStartShareResponse(content);
                    break;
                case 2:
                case 3:
                    regexStopShareResponse(content);
                    break;
                case 11:
                    regexProtocolVersionCheckResponse(content);
                    break;
                case 7:
                    regexSetInfomaionResponse(content);
                    break;
                case 13:
                    regexclientMaxStreamResponse(content);
                    break;
                // A type 9 reply only proves the link is alive, so it just clears the
                // unanswered-heartbeat counter.
                case 9:
                    heartBeatResponseCount = 0;
                    break;

            }
            // Every received message, handled or not, is forwarded to the UI listener with tag 2
            // after its parser ran.
            if (apMessageInterface != null) {
                apMessageInterface.callBackMessagge(2, content);
            }
        }
    };
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartBeatMsg();
            // Checked after sendHeartBeatMsg, so a heartbeat that triggered disConnected (which
            // clears the flag through release) does not reschedule itself.
            if (isSendHeartBeat) {
                //2s发送一次心跳。
                mHandler.postDelayed(this, HEART_BEAT_RATE);
            }
        }
    };

    /**
     * Any pending heartbeat is cancelled before reconnecting, so the old session's counter cannot
     * end the new connection. The scan-code socket is opened only when isCheck is false.
     */
    public void connectToSocket(String host, boolean isCheck) {
        Log.i(TAG, "connectToSocket host="+host);
        this.host = host;
        mHandler.removeCallbacks(heartBeatRunnable);
        apThreadManager.connectToSocket(host, isCheck);
        if (!isCheck){
            apScanCodeThreadManager.connectToSocket(host,isCheck);
        }
    }

    public void setApMessageInterface(ApMessageInterface apMessageInterface) {
        this.apMessageInterface = apMessageInterface;
    }

    /**
     * Reaches this presenter from the control socket's thread; posting a Message hands the content
     * to mHandler so the parsers never run concurrently with each other or with the heartbeat.
     */
    @RequiresApi(api = 21)
    @Override
    public void recvCallback(int type, String content) {
        L.i(TAG, "recvCallback  type=" + type + ",content=" + content);
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = content;
        mHandler.sendMessage(msg);
    }

    /**
     * Handles the update-media request: it acknowledges it to the server first, then reduces the
     * stream list, pushes the reduced list to the bound service as JSON, and starts recording with
     * the request's arbitrary-resolution flag.
     */
    private void regexUpdateMediaResponse(String content) {
        L.i(TAG, "regexUpdateMediaResponse content=" + content);
        if (StringUtils.isEmpty(content) || "decodeError".equals(content)) {
            return;
        }
        try {
            UpdateMediaResponse updateMedia = JsonHelper.fromJson(content, UpdateMediaResponse.class);
            if (updateMedia != null) {
                if (apThreadManager != null) {
                    UpdateMediaParams params=new UpdateMediaParams();
                    apThreadManager.sendMsgToServer(params);
                }
                // mergeEncoderStreams never returns null, so streams.size() below is safe even
                // when the server sent no streams.
                ArrayList<EncoderGroupParams> streams = mergeEncoderStreams(updateMedia.getStreams());
                updateMedia.setStreams(streams);

                String mediaContent = JsonHelper.toJson(new UpdateEncoderGroupParams(updateMedia));
                L.i(TAG, "regexUpdateMediaResponse streams=" + streams.size() + ",mediaContent=" + mediaContent);
                // Before onViewAndServiceReady runs, serviceAIDL is null and the encoder update is
                // skipped, although recording still starts.
                if (serviceAIDL != null) {
                    serviceAIDL.contentShareToApUpdateParam(mediaContent);
                }
                if (shareContentPresenter != null) {
                    shareContentPresenter.startRecording(updateMedia.isArbitraryResolution());
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reduces the server's stream list to at most one stream within 720p: an empty or null list
     * gives an empty list, and one stream is capped in place. Two or more are merged, and only the
     * first two are read.
     */
    private ArrayList<EncoderGroupParams> mergeEncoderStreams(ArrayList<EncoderGroupParams> sourceStreams){
        L.i(TAG,"mergeEncoderStreams streams="+sourceStreams);
        ArrayList<EncoderGroupParams> streams = new ArrayList<>();
        if (sourceStreams == null || sourceStreams.size() == 0){
            return streams;
        }
        L.i(TAG,"mergeEncoderStreams streams.size="+sourceStreams.size());
        // Example caps: 1920x1080@30 becomes 1280x720@15, 1280x720@30 becomes 1280x720@15, and
        // 960x540@30 is left unchanged.
        if (sourceStreams.size() == 1){
            //限制在720p、15帧以内。
            EncoderGroupParams param = sourceStreams.get(0);
            if (param.getHeight() > 720){
                param.setWidth(1280);
                param.setHeight(720);
                param.setFramerate(15);
            }else if(param.getHeight() == 720 && param.getFramerate() > 15){
                param.setFramerate(15);
            }
            // The caller's own list is returned here, with its element already changed by the caps
            // above.
            streams = sourceStreams;
        }else {
            //合并两路流为一路。
            streams = mergerVideoStream(sourceStreams);
        }
        return streams;
    }
    /**
     * 合并两路流
     */
    private ArrayList<EncoderGroupParams> mergerVideoStream(ArrayList<EncoderGroupParams> streams){
        ArrayList<EncoderGroupParams> mergeStream = new ArrayList<>();
        if (streams == null || streams.size() < 2){
            return mergeStream;
        }

        EncoderGroupParams param1 = streams.get(0);
        EncoderGroupParams param2 = streams.get(1);

        //保留较小的一路，并沿用另一路的ssrc。
        if (param1 != null || param2 != null){
            if (param1 == null){
                mergeStream.add(param2);
            }else if (param2 == null){
                mergeStream.add(param1);
            }else {
                // Example: param1 1920x1080 with ssrc A against param2 640x360 with ssrc B keeps
                // param2, now carrying ssrc A.
                if (param1.getWidth() > param2.getWidth()){
                    param2.setSsrc(param1.getSsrc());
                    mergeStream.add(param2);
                }else if(param1.getWidth() == param2.getWidth()){
                    if (param1.getHeight() > param2.getHeight()){
                        param2.setSsrc(param1.getSsrc());
                        mergeStream.add(param2);
                    }else if (param1.getHeight() == param2.getHeight()){
                        // If width, height and frame rate are all equal, the else branch keeps
                        // param1 with param2's ssrc.
                        if (param1.getFramerate() > param2.getFramerate()){
                            param2.setSsrc(param1.getSsrc());
                            mergeStream.add(param2);
                        }else {
                            param1.setSsrc(param2.getSsrc());
                            mergeStream.add(param1);
                        }

                    }else {
                        param1.setSsrc(param2.getSsrc());
                        mergeStream.add(param1);
                    }
                }else {
                    param1.setSsrc(param2.getSsrc());
                    mergeStream.add(param1);
                }
            }
        }
        //保持合并流的宽高不超过720。
        if (mergeStream.size() > 0){
            EncoderGroupParams encoderGroupParams = mergeStream.get(0);
            if (encoderGroupParams.getHeight() > 720){
                encoderGroupParams.setWidth(1280);
                encoderGroupParams.setHeight(720);
                encoderGroupParams.setFramerate(15);
            }else if(encoderGroupParams.getHeight() == 720 && encoderGroupParams.getFramerate() > 15){
                encoderGroupParams.setFramerate(15);
            }
        }
        return mergeStream;
    }

    /**
     * In probe mode any reply, even empty or undecodable, counts as success and is reported
     * through onSocketStatus(true) without parsing.
     */
    private void regexProtocolVersionCheckResponse(String content) {
        L.i(TAG,"regexProtocolVersionCheckResponse content=" + content +",isCheck="+isCheck);
        if (isCheck) {
            if (apMessageInterface != null) {
                apMessageInterface.onSocketStatus(true);
            }
            return;
        }

        if (StringUtils.isEmpty(content) || "decodeError".equals(content)) {
            return;
        }

        try {

            ProtocolVersionCheckResponse checkResponse = JsonHelper.fromJson(content, ProtocolVersionCheckResponse.class);
            // Stays -1 unless the reply parses with error code 0, so any non-zero server code
            // reaches updateConnectState as -1, tagged 11.
            int errorCode = -1;
            if (checkResponse != null) {
                if (checkResponse.getErrorCode() == 0) {

                    String displayName = mDba.getLastLoginUser().getUserProfile().getDisplayName();
                    L.i(TAG,"regexProtocolVersionCheckResponse displayName="+displayName);
                    // A successful version check moves the chain to the next step by sending the
                    // display name in SetInformationParams.
                    apThreadManager.sendMsgToServer(new SetInformationParams(displayName));
                    errorCode = checkResponse.getErrorCode();
                }
            }

            if (apMessageInterface != null) {
                apMessageInterface.updateConnectState(errorCode, 11);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @RequiresApi(api = 21)
    private void regexSetInfomaionResponse(String content) {
        L.i(TAG,"regexSetInfomaionResponse content=" + content);
        if (StringUtils.isEmpty(content) || "decodeError".equals(content)) {
            return;
        }
        SetInformationResponse setRes = JsonHelper.fromJson(content, SetInformationResponse.class);

        if (setRes !=null){
            setRes.getErrorCode();
        }

        // The reply's error code is read and ignored; whenever the reply parsed or came back null,
        // the next step, the client max stream count request, is sent.
        if (apThreadManager != null && wifiPresenter != null) {
            apThreadManager.sendMsgToServer(new ClientMaxStreamCount());
        }
    }

    @RequiresApi(api = 21)
    private void regexclientMaxStreamResponse(String content) {
        L.i(TAG,"regexclientMaxStreamResponse content=" + content);

        if (StringUtils.isEmpty(content) || "decodeError".equals(content)) {
            return;
        }
        ClientMaxStreamCountResponse clientMaxStreamCountResponse = JsonHelper.fromJson(content, ClientMaxStreamCountResponse.class);
        if (clientMaxStreamCountResponse !=null){
            clientMaxStreamCountResponse.getErrorCode();
        }

        // The heartbeat starts here, before the start-share request, so liveness is monitored
        // while the AP prepares to receive.
        startSendHeartBate();
        if (apThreadManager != null && wifiPresenter != null) {
            // Advertises this device's Wi-Fi IP and localPort; the server's type 1 reply carries
            // the receiver addresses handled in regexStartShareResponse.
            apThreadManager.sendMsgToServer(new StartApShareParams(wifiPresenter == null ? "" : wifiPresenter.getIpAddress(), localPort));
        }
    }


    /**
     * 通知推流服务开始推流
     */
    @RequiresApi(api = 21)
    private void regexStartShareResponse(String content) {
        L.i(TAG, "regexStartShareResponse content=" + content);
        if (StringUtils.isEmpty(content) || "decodeError".equals(content)) {
            return;
        }
        StartApShareResponse startApShareResponse = JsonHelper.fromJson(content, StartApShareResponse.class);
        L.i(TAG, "regexStartShareResponse startApShareResponse=" + startApShareResponse + ",serviceAIDL=" + serviceAIDL);
        // -1 means the reply could not be parsed; otherwise the server's own code is reported,
        // tagged 1, whether zero or not.
        int errorCode = -1;
        if (startApShareResponse != null) {
            errorCode = startApShareResponse.getErrorCode();
            // Runs whenever the reply parsed and the service is bound, without looking at
            // errorCode.
            if (serviceAIDL != null) {
                try {
                    APServerParam apServerParam = new APServerParam();
                    apServerParam.setReceiverIP(startApShareResponse.getReceiverIP());
                    apServerParam.setReceiverRtcpPort(startApShareResponse.getReceiverRtcpPort());
                    apServerParam.setReceiverRtpPort(startApShareResponse.getReceiverRtpPort());
                    apServerParam.setReceiverAudioPayload(startApShareResponse.getReceiverAudioPayload());
                    apServerParam.setReceiverAudioRtcpChannel(startApShareResponse.getReceiverAudioRtcpChannel());
                    apServerParam.setReceiverAudioRtpChannel(startApShareResponse.getReceiverAudioRtpChannel());
                    apServerParam.setReceiverVideoPayload(startApShareResponse.getReceiverPayload());
                    apServerParam.setReceiverVideoRtcpChannel(startApShareResponse.getReceiverRtcpChannel());
                    apServerParam.setReceiverVideoRtpChannel(startApShareResponse.getReceiverRtpChannel());
                    // Copies the receiver IP, RTP/RTCP ports, payload types and channels (audio
                    // and video) from the reply into APServerParam, wraps them with the local
                    // Wi-Fi IP and false, and sends the JSON to the service.
                    String apcontent = JsonHelper.toJson(new APServerRequest(wifiPresenter.getIpAddress(), apServerParam, false));
                    L.i(TAG, "contentShareToApStart apcontent=" + apcontent);
                    serviceAIDL.contentShareToApStart(apcontent);
                    L.i(TAG, "contentShareToApStart end!");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
        if (apMessageInterface != null) {
            apMessageInterface.updateConnectState(errorCode, 1);
        }
    }


    /**
     * 停止共享并断开连接
     */
    private void regexStopShareResponse(String content) {
        L.i(TAG, "regexStoptShareResponse content=" + content);
        if (StringUtils.isEmpty(content) || "decodeError".equals(content)) {
            return;
        }

        StopApShareResponse stopResponse = JsonHelper.fromJson(content, StopApShareResponse.class);

        if (stopResponse != null) {
            stopResponse.getErrorCode();
        }
        // Audio recording is switched on before the session is torn down by disConnected.
        if (shareContentPresenter != null) {
            shareContentPresenter.setAudioRecording(true);
        }
        disConnected();
    }

    /**
     * Ends a session from a stop reply or a heartbeat timeout. release runs first so the
     * heartbeat, recording and service stream stop before the UI hears updateConnectState(0, 3)
     * and both socket managers are destroyed.
     */
    private void disConnected() {
        L.i(TAG, "disConnected!");
        release();
        if (apMessageInterface != null) {
            apMessageInterface.updateConnectState(0, 3);
        }
        if (apThreadManager != null) {
            apThreadManager.destroy();
        }
        if (apScanCodeThreadManager != null) {
            apScanCodeThreadManager.destroy();
        }
    }

    @Override
    public void socketStatus(boolean isConnected, boolean isCheck) {

        L.i(TAG, "socketStatus, isConnected=" + isConnected + ", isCheck : " + isCheck);
        // Counts status callbacks since openAndConnectWifiAp reset it; the disconnect branch uses
        // it to choose between reporting failure and retrying.
        pingCount++;

        this.isConnected = isConnected;
        if (isConnected) {
            sendProtocolVersionCheck(isConnected, isCheck);
        } else {
            // Posted to mHandler so the UI callback, the Wi-Fi retry and release run on the
            // handler's thread. Inside run, isCheck is this method's parameter, not the field that
            // release clears.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Example: after openAndConnectWifiAp, a first callback that reports a
                    // disconnect gives pingCount 1 and a retry in probe mode; a second one gives 2
                    // and a reported failure.
                    if (pingCount >= 2) {
                        if (apMessageInterface != null) {
                            apMessageInterface.onNotifyWifiConnectFailed(mSSID);
                        }
                    } else if (isCheck && wifiPresenter != null) {
                        wifiPresenter.connectToAp(mSSID, apPwd);
                    }
                    release();
                }
            });
        }
    }

    /**
     * 开始投屏
     */
    @RequiresApi(api = 21)
    public void startApShareScreen() {
        shareContentPresenter.checkAndStartScreenShare();
    }

    /**
     * Only asks the server to stop; teardown happens when the type 2 or 3 reply reaches
     * regexStopShareResponse.
     */
    public void stoptApShareScreen() {
        L.i(TAG, "stoptApShareScreen  apThreadManager=" + apThreadManager);
        if (apThreadManager == null) {
            return;
        }
        StopApShareParams params=new StopApShareParams();
        apThreadManager.sendMsgToServer(params);

    }

    @Override
    public void sendToServerFailure(int errorCode) {
        L.i(TAG, "sendToServerFailure errorCode=" + errorCode);
    }

    @Override
    public void sendToServerSuccess(String str) {
        apMessageInterface.callBackMessagge(1, str);
    }

    /**
     * Stores the SSID, password and host for the later socket connection and Wi-Fi retries.
     * pingCount is reset only when wifiPresenter exists, after the connection attempt has been
     * started.
     */
    public void openAndConnectWifiAp(boolean isCheck, String ssid, String wifiPwd, String host) {
        L.i(TAG, "openAndConnectWifiAp isCheck=" + isCheck + ", ssid : " + ssid + ", host : " + host);
        if (wifiPresenter != null) {
            this.mSSID = ssid;
            this.apPwd = wifiPwd;
            this.host = host;
            wifiPresenter.openAndConnectWifiAp(isCheck, mSSID, apPwd);
            pingCount = 0;
        }
    }




    @Override
    public void onNotifyWifiConnected(String ssid) {
        L.i(TAG, "onNotifyWifiConnected ssid=" + ssid+",mSSID="+mSSID+",isConnected="+isConnected+",isCheck="+isCheck);

        // Reads the field, which release sets to false, so after a release every Wi-Fi connection
        // starts a probe socket through checkConnectSocket.
        if (isCheck==false){
            checkConnectSocket();
        }
    }

    @Override
    public void onNotifyWifiConnectFailed(String ssid) {
        L.i(TAG, "onNotifyWifiConnectFailed ssid=" + ssid+",mSSID="+mSSID);
        // Stops an active session before telling the UI, so screen recording and the service
        // stream do not outlive the Wi-Fi link.
        if (isConnected) {
            release();
            isConnected = false;
        }

        if (apMessageInterface != null) {
            apMessageInterface.onNotifyWifiConnectFailed(ssid);
        }
    }

    /**
     * 释放
     */
    public void release() {
        L.i(TAG, "release!");
        // Resets the session flags so the next connect starts clean. The sockets stay open, and
        // destroy or disConnected close them.
        isCheck = false;
        isConnected = false;
        isSendHeartBeat = false;
        heartBeatResponseCount = 0;
        // Removing the callback is needed besides clearing isSendHeartBeat, because a runnable
        // already queued would still fire once.
        if (mHandler != null) {
            mHandler.removeCallbacks(heartBeatRunnable);
        }
        if (shareContentPresenter != null) {
            shareContentPresenter.stopScreenRecord();
        }
        contentShareToApStop();
    }

    /**
     * 完全销毁。
     */
    public void destroy() {
        release();
        if (shareContentPresenter != null) {
            shareContentPresenter.release();
        }
        if (apThreadManager != null) {
            apThreadManager.destroy();
        }
        if (apScanCodeThreadManager != null) {
            apScanCodeThreadManager.destroy();
        }
        if (wifiPresenter != null) {
            wifiPresenter.destroy();
        }
    }


    /**
     * 辅流结束。
     */
    private void contentShareToApStop() {
        if (serviceAIDL != null) {
            try {
                serviceAIDL.contentShareToApStop();
                L.i(TAG, "contentShareToApStop");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Until this runs, every serviceAIDL call in this class is skipped. The share module receives
     * the same service here.
     */
    public void onViewAndServiceReady(IServiceAidl serviceAIDL) {
        this.serviceAIDL = serviceAIDL;
        if (shareContentPresenter != null) {
            shareContentPresenter.setCallback(serviceAIDL);
        }
    }



    @RequiresApi(api = 23)
    public void onStop() {
        if (shareContentPresenter != null) {
            shareContentPresenter.stopScreenAndBack(true);
        }
    }

    @RequiresApi(api = 23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareContentPresenter != null) {
            shareContentPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Switches the probe connection to a full session on the stored host, which also opens the
     * scan-code socket, then shows AliveFontActivity and moves the share module to the background.
     */
    @Override
    public void startScreen() {
        //展示投屏页面。
        connectToSocket(host, false);
        mContext.startActivity(new Intent(mContext,AliveFontActivity.class));
        if (shareContentPresenter != null) {
            shareContentPresenter.moveToBackground();
        }
    }

    /**
     * Opens a probe connection on the stored host, which only confirms reachability through the
     * version check.
     */
    @Override
    public void checkConnectSocket() {
        connectToSocket(host, true);
    }
}
