/*
 * Holds what one conference video stream looks like: who the remote side is, its mute and speaker
 * flags, video size and layout states. Plain setters fill it and getters read it. To cross a
 * process boundary it is sent as a Parcelable, but both directions delegate to Java serialization:
 * writeToParcel writes the whole object with writeSerializable, and CREATOR reads it back with
 * readSerializable and casts it. Because of this, each non-transient field is serialized, and any
 * type stored in a field must itself be Serializable or the write fails.
 */
package com.valvirex.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 会议视频流信息. 
 *
 */
public class SDKLayoutInfo implements Parcelable, Serializable {

/**
 * Fixed so that writer and reader agree on the class version; changing it makes readSerializable
 * reject data written with the old value.
 */
private static final long serialVersionUID = -7637604234490950454L;

 /**
  * Values are stored in videoMuteReason. Java serializes enum constants by name, so reordering
  * them is harmless, but renaming one breaks reading data that holds the old name.
  */
 public  enum MuteReason {
	MuteByUser,
	MuteByMyself,
	MuteByBWLimit,
	MuteByNoInput,
	MuteByConfMgmt
};


  /**
   * These four flags have no access modifier, so code in this package can read or write them
   * directly and bypass the setters.
   */
  boolean   isAudioMute;	
  boolean   isVideoMute;
  boolean   isActiveSpeaker;
  boolean   isAudioOnly;
  private int participantId;
  private int feccOri;
  private int videoWidth;
  private int videoHeight;

  /**
   * Serialized together with the rest of the object, so its type must be Serializable.
   */
  private DeviceType remoteType;
  private String remoteName;
    /**
     * 电话号码
     */
  private String remotePhone;
  private String remoteID;

  private String dataSourceID;
  /**
   * Both state fields share one type and are set independently through separate setters; nothing
   * here keeps them in step.
   */
  private LayoutVideoState  layoutVideoState;
  private LayoutVideoState videoActualState;
  private String remotePicture;
  private boolean isAddOther;
  /**
   * Stays null until it is set, and toString then prints "null".
   */
  private  MuteReason videoMuteReason;
  private boolean  isContent;
  private int  sessionId;


  public int getParticipantId() {
    return participantId;
  }

  public void setParticipantId(int participantId) {
    this.participantId = participantId;
  }

  public int getSessionId() {
    return sessionId;
  }

  public void setSessionId(int sessionId) {
    this.sessionId = sessionId;
  }

  public int getFeccOri() {
		return feccOri;
	}

	public void setFeccOri(int feccOri) {
		this.feccOri = feccOri;
	}

	public DeviceType getRemoteType() {
    return remoteType;
  }

  public void setRemoteType(DeviceType remoteType) {
    this.remoteType = remoteType;
  }

  public String getRemoteName() {
    return remoteName;
  }

  public void setRemoteName(String remoteName) {
    this.remoteName = remoteName;
  }

  public String getRemoteID() {
    return remoteID;
  }

  public void setRemoteID(String remoteID) {
    this.remoteID = remoteID;
  }

  public String getDataSourceID() {
    return dataSourceID;
  }

  public void setDataSourceID(String dataSourceID) {
    this.dataSourceID = dataSourceID;
  }

    public boolean isAudioMute() {
        return isAudioMute;
    }

    public void setAudioMute(boolean isAudioMute) {
        this.isAudioMute = isAudioMute;
    }

    public boolean isVideoMute() {
        return isVideoMute;
    }

    public void setVideoMute(boolean isVideoMute) {
        this.isVideoMute = isVideoMute;
    }

    public boolean isActiveSpeaker() {
        return isActiveSpeaker;
    }

    public void setActiveSpeaker(boolean isActiveSpeaker) {
        this.isActiveSpeaker = isActiveSpeaker;
    }

    public boolean isAudioOnly() {
        return isAudioOnly;
    }

    public void setAudioOnly(boolean isAudioOnly) {
        this.isAudioOnly = isAudioOnly;
    }

    public LayoutVideoState getLayoutVideoState() {
        return layoutVideoState;
    }

    public void setLayoutVideoState(LayoutVideoState layoutVideoState) {
        this.layoutVideoState = layoutVideoState;
    }

    public LayoutVideoState getVideoActualState() {
        return videoActualState;
    }

    public void setVideoActualState(LayoutVideoState videoActualState) {
        this.videoActualState = videoActualState;
    }

    public String getRemotePicture() {
        return remotePicture;
    }

    public void setRemotePicture(String remotePicture) {
        this.remotePicture = remotePicture;
    }

    public boolean isAddOther() {
        return isAddOther;
    }

    public void setAddOther(boolean isAddOther) {
        this.isAddOther = isAddOther;
    }

    public MuteReason getVideoMuteReason() {
        return videoMuteReason;
    }

    public void setVideoMuteReason(MuteReason videoMuteReason) {
        this.videoMuteReason = videoMuteReason;
    }

    public boolean isContent() {
        return isContent;
    }

    public void setContent(boolean isContent) {
        this.isContent = isContent;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getRemotePhone() {
        return remotePhone;
    }

    public void setRemotePhone(String remotePhone) {
        this.remotePhone = remotePhone;
    }



  /**
   * Rebuilds the object from the serialized form written by writeToParcel, so the two methods must
   * stay paired.
   */
  public static final Creator<SDKLayoutInfo> CREATOR = new Creator<SDKLayoutInfo>() {
    @Override
    public SDKLayoutInfo createFromParcel(Parcel parcel) {
      return (SDKLayoutInfo) parcel.readSerializable();
    }

    @Override
    public SDKLayoutInfo[] newArray(int size) {
      return new SDKLayoutInfo[size];
    }
  };

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // The flags argument is ignored, and the whole object graph goes into the parcel as one
    // serialized blob.
    parcel.writeSerializable(this);
  }

  @Override
  public int describeContents() {
    // Returns 0 because the object holds no file descriptors.
    return 0;
  }

    @Override
    public String toString() {
        return "SDKLayoutInfo{" +
                "isAudioMute=" + isAudioMute +
                ", isVideoMute=" + isVideoMute +
                ", isActiveSpeaker=" + isActiveSpeaker +
                ", isAudioOnly=" + isAudioOnly +
                ", participantId=" + participantId +
                ", feccOri=" + feccOri +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", remoteType=" + remoteType +
                ", remoteName='" + remoteName + '\'' +
                ", remotePhone='" + remotePhone + '\'' +
                ", remoteID='" + remoteID + '\'' +
                ", dataSourceID='" + dataSourceID + '\'' +
                ", layoutVideoState=" + layoutVideoState +
                ", videoActualState=" + videoActualState +
                ", remotePicture='" + remotePicture + '\'' +
                ", isAddOther=" + isAddOther +
                ", videoMuteReason=" + videoMuteReason +
                ", isContent=" + isContent +
                ", sessionId=" + sessionId +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                '}';
    }

    /**
     * Joins remoteID, participantId and remoteName with "=", for example "r1", 7 and "room" give
     * "r1=7=room". Null strings appear as "null".
     */
    public String printSortInfo(){
        return remoteID+"="+participantId+"="+remoteName;

    }
}
