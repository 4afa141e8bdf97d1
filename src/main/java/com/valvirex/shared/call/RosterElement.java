/*
 * Holds one roster entry as a mutable object: a device's alias, id, name and type strings, integer
 * ids and index, and a set of mute, mode and role flags. It can cross Android process boundaries
 * as a Parcelable or be written by Java serialization. Getters and setters only store and return
 * fields, with no validation. writeToParcel and the Parcel constructor form a pair that must list
 * the fields in the same order, and CREATOR is the entry point Android uses to rebuild an instance
 * from a parcel. Three methods render the entry as text at differing levels of detail.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RosterElement implements Parcelable , Serializable {

    private String deviceAlias;

    private String deviceId;

    private String deviceName;

    private String deviceType;

    private String videoMuteReason;

    private int feccOri;

    private int participantId;

    private int rosterIndex;

    private boolean isAudioMute;

    private boolean isAudioOnly;

    private boolean isForceFullScreen;

    private boolean isObserver;

    private boolean isRequested;

    private boolean isTelephone;

    private boolean isVideoMute;

    private boolean isAnnotationEnable;

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getVideoMuteReason() {
        return videoMuteReason;
    }

    public void setVideoMuteReason(String videoMuteReason) {
        this.videoMuteReason = videoMuteReason;
    }

    public int getFeccOri() {
        return feccOri;
    }

    public void setFeccOri(int feccOri) {
        this.feccOri = feccOri;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public int getRosterIndex() {
        return rosterIndex;
    }

    public void setRosterIndex(int rosterIndex) {
        this.rosterIndex = rosterIndex;
    }

    public boolean isIsAudioMute() {
        return isAudioMute;
    }

    public void setIsAudioMute(boolean isAudioMute) {
        this.isAudioMute = isAudioMute;
    }

    public boolean isIsAudioOnly() {
        return isAudioOnly;
    }

    public void setIsAudioOnly(boolean isAudioOnly) {
        this.isAudioOnly = isAudioOnly;
    }

    public boolean isIsForceFullScreen() {
        return isForceFullScreen;
    }

    public void setIsForceFullScreen(boolean isForceFullScreen) {
        this.isForceFullScreen = isForceFullScreen;
    }

    public boolean isIsObserver() {
        return isObserver;
    }

    public void setIsObserver(boolean isObserver) {
        this.isObserver = isObserver;
    }

    public boolean isIsRequested() {
        return isRequested;
    }

    public void setIsRequested(boolean isRequested) {
        this.isRequested = isRequested;
    }

    public boolean isIsTelephone() {
        return isTelephone;
    }

    public void setIsTelephone(boolean isTelephone) {
        this.isTelephone = isTelephone;
    }

    public boolean isIsVideoMute() {
        return isVideoMute;
    }

    public void setIsVideoMute(boolean isVideoMute) {
        this.isVideoMute = isVideoMute;
    }

    /**
     * These accessors drop the "Is" prefix that the other flag accessors carry, so callers must
     * use isAnnotationEnable and setAnnotationEnable rather than the isIs/setIs pattern.
     */
    public boolean isAnnotationEnable() {
        return isAnnotationEnable;
    }

    public void setAnnotationEnable(boolean annotationEnable) {
        isAnnotationEnable = annotationEnable;
    }

    /**
     * Returns a short form with only the alias, id, participant id, roster index and requested
     * flag, leaving out the names, type, mute reason and most flags that toString adds.
     */
    public String printKeywords(){
        return "RosterElement{" +
                "deviceAlias='" + deviceAlias + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", participantId=" + participantId +
                ", rosterIndex=" + rosterIndex +
                ", isRequested=" + isRequested +
                '}';
    }

    /**
     * Joins id, participant id and alias with '=' and no quoting, so id "d1", participant 7 and
     * alias "Room" give "d1=7=Room". Null strings appear as "null", and an id or alias that itself
     * contains '=' makes the parts ambiguous.
     */
    public String printSortInfo() {
        return deviceId + "=" + participantId + "=" + deviceAlias;
    }

    @Override
    public String toString() {
        return "RosterElement{" +
                "deviceAlias='" + deviceAlias + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", videoMuteReason='" + videoMuteReason + '\'' +
                ", feccOri=" + feccOri +
                ", participantId=" + participantId +
                ", rosterIndex=" + rosterIndex +
                ", isAudioMute=" + isAudioMute +
                ", isAudioOnly=" + isAudioOnly +
                ", isForceFullScreen=" + isForceFullScreen +
                ", isObserver=" + isObserver +
                ", isRequested=" + isRequested +
                ", isTelephone=" + isTelephone +
                ", isVideoMute=" + isVideoMute +
                ", isAnnotationEnable=" + isAnnotationEnable +
                '}';
    }

    /**
     * Leaves strings null, ints 0 and flags false until the setters fill them.
     */
    public RosterElement() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings, ints and bytes, with no file
        // descriptors to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the five strings, then three ints, then eight flag bytes. The Parcel constructor
        // reads by position with no tags, so adding, removing or reordering a field here must be
        // mirrored there, or every later value lands in the wrong field.
        dest.writeString(this.deviceAlias);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceType);
        dest.writeString(this.videoMuteReason);
        dest.writeInt(this.feccOri);
        dest.writeInt(this.participantId);
        dest.writeInt(this.rosterIndex);
        // Each flag is stored as one byte: 1 for true and 0 for false.
        dest.writeByte(this.isAudioMute ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAudioOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isForceFullScreen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isObserver ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRequested ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTelephone ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVideoMute ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAnnotationEnable ? (byte) 1 : (byte) 0);
    }

    protected RosterElement(Parcel in) {
        // Reads fields in exactly the order writeToParcel wrote them.
        this.deviceAlias = in.readString();
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceType = in.readString();
        this.videoMuteReason = in.readString();
        this.feccOri = in.readInt();
        this.participantId = in.readInt();
        this.rosterIndex = in.readInt();
        // Any nonzero byte counts as true, so a written 1 reads back as true and 0 as false.
        this.isAudioMute = in.readByte() != 0;
        this.isAudioOnly = in.readByte() != 0;
        this.isForceFullScreen = in.readByte() != 0;
        this.isObserver = in.readByte() != 0;
        this.isRequested = in.readByte() != 0;
        this.isTelephone = in.readByte() != 0;
        this.isVideoMute = in.readByte() != 0;
        this.isAnnotationEnable = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to unparcel the class. createFromParcel delegates
     * to the Parcel constructor, and newArray returns an array of the requested size with every
     * slot null. RosterInfo also uses this creator to rebuild its element lists.
     */
    public static final Parcelable.Creator<RosterElement> CREATOR = new Parcelable.Creator<RosterElement>() {
        @Override
        public RosterElement createFromParcel(Parcel source) {
            return new RosterElement(source);
        }

        @Override
        public RosterElement[] newArray(int size) {
            return new RosterElement[size];
        }
    };
}
