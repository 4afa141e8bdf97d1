/*
 * Parameters for starting a screen share from this side: the sender's IP, audio and video payload
 * numbers, RTP and RTCP channel numbers, ports and an SRTP flag. Both constructors set the
 * inherited type to 0 and fill only the address and port fields. Payloads, audio channels and the
 * SRTP flag keep their field defaults unless a setter changes them.
 */
package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseParams;

public class StartApShareParams extends BaseParams {
    /**
     * Both constructors overwrite this initial value, so after construction it always holds the
     * caller's string, even when that string is null.
     */
    private String senderIP = " ";

    private int senderAudioPayload = 99;

    private int senderAudioRtcpChannel = 10003;

    private int senderAudioRtpChannel = 10002;

    private int senderPayload = 106;

    private int senderRtcpChannel = 10001;

    /**
     * Off by default; neither constructor touches it, so only setSrtpEnable turns it on.
     */
    private boolean srtpEnable = false;

    private int senderRtcpPort;

    private int senderRtpChannel = 10000;

    private int senderRtpPort;

    /**
     * Replaces the channel defaults of 10001 and 10000 with the given values; field initialisers
     * run before this body, so the passed values win.
     */
    public StartApShareParams(String senderIP, int senderRtcpChannel, int senderRtcpPort, int senderRtpChannel, int senderRtpPort) {
        type = 0;
        this.senderIP = senderIP;
        this.senderRtcpChannel = senderRtcpChannel;
        this.senderRtcpPort = senderRtcpPort;
        this.senderRtpChannel = senderRtpChannel;
        this.senderRtpPort = senderRtpPort;
    }

    /**
     * Uses one port for both RTCP and RTP and keeps the default channels: for example, an argument
     * of 5000 gives senderRtcpPort 5000, senderRtpPort 5000, senderRtcpChannel 10001 and
     * senderRtpChannel 10000.
     */
    public StartApShareParams(String senderIP, int senderRtcpPort){
        type = 0;
        this.senderIP = senderIP;
        this.senderRtcpPort =senderRtcpPort;
        this.senderRtpPort = senderRtcpPort;
    }

    public int getSenderAudioPayload() {
        return senderAudioPayload;
    }

    public void setSenderAudioPayload(int senderAudioPayload) {
        this.senderAudioPayload = senderAudioPayload;
    }

    public int getSenderAudioRtcpChannel() {
        return senderAudioRtcpChannel;
    }

    public void setSenderAudioRtcpChannel(int senderAudioRtcpChannel) {
        this.senderAudioRtcpChannel = senderAudioRtcpChannel;
    }

    public int getSenderAudioRtpChannel() {
        return senderAudioRtpChannel;
    }

    public void setSenderAudioRtpChannel(int senderAudioRtpChannel) {
        this.senderAudioRtpChannel = senderAudioRtpChannel;
    }

    public int getSenderPayload() {
        return senderPayload;
    }

    public void setSenderPayload(int senderPayload) {
        this.senderPayload = senderPayload;
    }

    public int getSenderRtcpChannel() {
        return senderRtcpChannel;
    }

    public void setSenderRtcpChannel(int senderRtcpChannel) {
        this.senderRtcpChannel = senderRtcpChannel;
    }

    public int getSenderRtcpPort() {
        return senderRtcpPort;
    }

    public void setSenderRtcpPort(int senderRtcpPort) {
        this.senderRtcpPort = senderRtcpPort;
    }

    public int getSenderRtpChannel() {
        return senderRtpChannel;
    }

    public void setSenderRtpChannel(int senderRtpChannel) {
        this.senderRtpChannel = senderRtpChannel;
    }

    public int getSenderRtpPort() {
        return senderRtpPort;
    }

    public void setSenderRtpPort(int senderRtpPort) {
        this.senderRtpPort = senderRtpPort;
    }

    public boolean isSrtpEnable() {
        return srtpEnable;
    }

    public void setSrtpEnable(boolean srtpEnable) {
        this.srtpEnable = srtpEnable;
    }

    public String getSenderIP() {
        return senderIP;
    }

    public void setSenderIP(String senderIP) {
        this.senderIP = senderIP;
    }
}
