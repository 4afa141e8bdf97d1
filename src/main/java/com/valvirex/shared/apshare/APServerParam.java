/*
 * Holds the receiving side's network settings for a media session: its IP, the RTP and RTCP ports,
 * and a channel and payload number for audio and for video. It has no constructor of its own, so
 * every number starts at 0 and the IP starts as null until a setter runs. It is sent as a
 * Parcelable by writing the object as one serialized value and reading it back with
 * readSerializable.
 */
package com.valvirex.shared.apshare;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Any change to its
 * fields or methods therefore makes data written by the old shape unreadable.
 */
public class APServerParam implements Parcelable, Serializable {

  private int receiverRtpPort;

  private int receiverRtcpPort;

  private int receiverAudioRtpChannel;

  private int receiverAudioRtcpChannel;

  private int receiverAudioPayload;

  private int receiverVideoRtpChannel;
  private int receiverVideoRtcpChannel;
  private int receiverVideoPayload;
  private String receiverIP;

  /**
   * Must mirror writeToParcel; the cast holds only because that method wrote this same class.
   */
  public static final Creator<APServerParam> CREATOR = new Creator<APServerParam>() {
    @Override
    public APServerParam createFromParcel(Parcel parcel) {
      return (APServerParam) parcel.readSerializable();
    }

    @Override
    public APServerParam[] newArray(int size) {
      return new APServerParam[size];
    }
  };

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // The flags argument is ignored.
    parcel.writeSerializable(this);
  }

  public String getReceiverIP() {
    return receiverIP;
  }

  public void setReceiverIP(String receiverIP) {
    this.receiverIP = receiverIP;
  }

  @Override
  public int describeContents() {
    // No file descriptors are held, so 0.
    return 0;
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
