/*
 * Plain mutable holder for a receiver's network and media settings: one IP string, an audio and a
 * video payload number, RTP and RTCP channel numbers for each of audio and video, and a single
 * pair of RTP and RTCP ports. Each field is read and written only through its own getter and
 * setter, with no checks, so any int, including zero or a negative value, is accepted. Its field
 * set matches StartApShareResponse, except that the video payload and channels are named
 * separately here.
 */
package com.valvirex.android.business.apsharescreen.data.media;

public class APServerParam {
    /**
     * Stays null until setReceiverIP is called, and nothing here checks the address format.
     */
    private String receiverIP;
    private int receiverAudioPayload;
    private int receiverAudioRtcpChannel;
    private int receiverAudioRtpChannel;
    private int receiverVideoPayload;
    private int receiverVideoRtcpChannel;
    private int receiverVideoRtpChannel;
    /**
     * The ports are shared by audio and video, unlike the channels, and both start at 0 when never
     * set.
     */
    private int receiverRtcpPort;
    private int receiverRtpPort;

    public String getReceiverIP() {
        return receiverIP;
    }

    public void setReceiverIP(String receiverIP) {
        this.receiverIP = receiverIP;
    }

    public int getReceiverRtcpPort() {
        return receiverRtcpPort;
    }

    public void setReceiverRtcpPort(int receiverRtcpPort) {
        this.receiverRtcpPort = receiverRtcpPort;
    }

    public int getReceiverRtpPort() {
        return receiverRtpPort;
    }

    public void setReceiverRtpPort(int receiverRtpPort) {
        this.receiverRtpPort = receiverRtpPort;
    }

    public int getReceiverVideoPayload() {
        return receiverVideoPayload;
    }

    public void setReceiverVideoPayload(int receiverVideoPayload) {
        this.receiverVideoPayload = receiverVideoPayload;
    }

    public int getReceiverVideoRtcpChannel() {
        return receiverVideoRtcpChannel;
    }

    public void setReceiverVideoRtcpChannel(int receiverVideoRtcpChannel) {
        this.receiverVideoRtcpChannel = receiverVideoRtcpChannel;
    }

    public int getReceiverVideoRtpChannel() {
        return receiverVideoRtpChannel;
    }

    public void setReceiverVideoRtpChannel(int receiverVideoRtpChannel) {
        this.receiverVideoRtpChannel = receiverVideoRtpChannel;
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
}
