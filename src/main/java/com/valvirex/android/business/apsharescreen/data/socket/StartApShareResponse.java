/*
 * Response describing the receiver side of a screen share: its IP, audio and other payload
 * numbers, RTP and RTCP channel numbers, and ports. It extends BaseResponse and adds only plain
 * getters and setters with no constructor. As a result, every int starts at 0 and the IP at null
 * until a setter fills them.
 */
package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseResponse;

public class StartApShareResponse extends BaseResponse {
    private String receiverIP;
    private int receiverAudioPayload;
    private int receiverAudioRtcpChannel;
    private int receiverAudioRtpChannel;
    /**
     * The payload and channel fields without an audio prefix match the unprefixed sender fields in
     * StartApShareParams by name.
     */
    private int receiverPayload;
    private int receiverRtcpChannel;
    /**
     * One RTCP port and one RTP port cover the whole exchange; this response holds no separate
     * audio ports.
     */
    private int receiverRtcpPort;
    private int receiverRtpChannel;
    private int receiverRtpPort;

    public String getReceiverIP() {
        return receiverIP;
    }

    public void setReceiverIP(String receiverIP) {
        this.receiverIP = receiverIP;
    }

    public int getReceiverAudioPayload() {
        return receiverAudioPayload;
    }

    public void setReceiverAudioPayload(int receiverAudioPayload) {
        this.receiverAudioPayload = receiverAudioPayload;
    }

    public int getReceiverAudioRtcpChannel() {
        return receiverAudioRtcpChannel;
    }

    public void setReceiverAudioRtcpChannel(int receiverAudioRtcpChannel) {
        this.receiverAudioRtcpChannel = receiverAudioRtcpChannel;
    }

    public int getReceiverAudioRtpChannel() {
        return receiverAudioRtpChannel;
    }

    public void setReceiverAudioRtpChannel(int receiverAudioRtpChannel) {
        this.receiverAudioRtpChannel = receiverAudioRtpChannel;
    }

    public int getReceiverPayload() {
        return receiverPayload;
    }

    public void setReceiverPayload(int receiverPayload) {
        this.receiverPayload = receiverPayload;
    }

    public int getReceiverRtcpChannel() {
        return receiverRtcpChannel;
    }

    public void setReceiverRtcpChannel(int receiverRtcpChannel) {
        this.receiverRtcpChannel = receiverRtcpChannel;
    }

    public int getReceiverRtcpPort() {
        return receiverRtcpPort;
    }

    public void setReceiverRtcpPort(int receiverRtcpPort) {
        this.receiverRtcpPort = receiverRtcpPort;
    }

    public int getReceiverRtpChannel() {
        return receiverRtpChannel;
    }

    public void setReceiverRtpChannel(int receiverRtpChannel) {
        this.receiverRtpChannel = receiverRtpChannel;
    }

    public int getReceiverRtpPort() {
        return receiverRtpPort;
    }

    public void setReceiverRtpPort(int receiverRtpPort) {
        this.receiverRtpPort = receiverRtpPort;
    }
}
