/*
 * Describes a call's roster state: a call mode string, the participant ids of the active speaker
 * and content sender, counts, several flags and a sequence number. It also holds two lists of
 * RosterElement entries, one for people and one for content. Like RosterElement, it is mutable and
 * both Parcelable and Serializable. writeToParcel and the Parcel constructor must agree on field
 * order. Each list is written element by element through RosterElement's own writeToParcel and
 * rebuilt through RosterElement.CREATOR, so a change to either class's parcel layout changes this
 * one's too.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class RosterInfo implements Parcelable, Serializable {
    private String callMode;

    private int activeSpeakerPid;

    private int contentSenderPid;

    private int participantsNum;

    private int contentTotalNum;

    private boolean forceContent;

    private boolean peopleFollowupContent;

    private int subscribeSequence;

    private boolean hasOtherParticipants;

    private boolean recvingVideoContent;

    private List<RosterElement> peopleRosterElements;

    private List<RosterElement> contentRosterElements;

    public String getCallMode() {
        return callMode;
    }

    public void setCallMode(String callMode) {
        this.callMode = callMode;
    }

    public int getActiveSpeakerPid() {
        return activeSpeakerPid;
    }

    public void setActiveSpeakerPid(int activeSpeakerPid) {
        this.activeSpeakerPid = activeSpeakerPid;
    }

    public int getContentSenderPid() {
        return contentSenderPid;
    }

    public void setContentSenderPid(int contentSenderPid) {
        this.contentSenderPid = contentSenderPid;
    }

    public int getParticipantsNum() {
        return participantsNum;
    }

    public void setParticipantsNum(int participantsNum) {
        this.participantsNum = participantsNum;
    }

    public int getSubscribeSequence() {
        return subscribeSequence;
    }

    public void setSubscribeSequence(int subscribeSequence) {
        this.subscribeSequence = subscribeSequence;
    }

    public boolean isHasOtherParticipants() {
        return hasOtherParticipants;
    }

    public void setHasOtherParticipants(boolean hasOtherParticipants) {
        this.hasOtherParticipants = hasOtherParticipants;
    }

    public boolean isRecvingVideoContent() {
        return recvingVideoContent;
    }

    public void setRecvingVideoContent(boolean recvingVideoContent) {
        this.recvingVideoContent = recvingVideoContent;
    }

    /**
     * Reads and replaces the people list, stored in peopleRosterElements despite the generic
     * accessor name. The list object itself is returned and stored, not copied, so changes a
     * caller makes through it are visible here.
     */
    public List<RosterElement> getRosterElements() {
        return peopleRosterElements;
    }

    public void setRosterElements(List<RosterElement> rosterElements) {
        this.peopleRosterElements = rosterElements;
    }

    public int getContentTotalNum() {
        return contentTotalNum;
    }

    public void setContentTotalNum(int contentTotalNum) {
        this.contentTotalNum = contentTotalNum;
    }

    public boolean isForceContent() {
        return forceContent;
    }

    public void setForceContent(boolean forceContent) {
        this.forceContent = forceContent;
    }

    public boolean isPeopleFollowupContent() {
        return peopleFollowupContent;
    }

    public void setPeopleFollowupContent(boolean peopleFollowupContent) {
        this.peopleFollowupContent = peopleFollowupContent;
    }

    /**
     * Like getRosterElements, returns and stores the content list itself rather than a copy.
     */
    public List<RosterElement> getContentRosterElements() {
        return contentRosterElements;
    }

    public void setContentRosterElements(List<RosterElement> contentRosterElements) {
        this.contentRosterElements = contentRosterElements;
    }

    /**
     * The list fields print through List.toString, which calls RosterElement.toString on each
     * entry, so a roster with many entries yields a long string with all sixteen fields of each. A
     * null list prints as "null".
     */
    @Override
    public String toString() {
        return "RosterInfo{" +
                "callMode='" + callMode + '\'' +
                ", activeSpeakerPid=" + activeSpeakerPid +
                ", contentSenderPid=" + contentSenderPid +
                ", participantsNum=" + participantsNum +
                ", contentTotalNum=" + contentTotalNum +
                ", forceContent=" + forceContent +
                ", peopleFollowupContent=" + peopleFollowupContent +
                ", subscribeSequence=" + subscribeSequence +
                ", hasOtherParticipants=" + hasOtherParticipants +
                ", recvingVideoContent=" + recvingVideoContent +
                ", peopleRosterElements=" + peopleRosterElements +
                ", contentRosterElements=" + contentRosterElements +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, either directly or through the nested
        // elements.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a string, four ints, two flag bytes, the sequence int, two more flag bytes, then
        // the people list and the content list. The constructor reads by position, so the sequence
        // int sitting between the flags must keep the same slot on both sides.
        dest.writeString(this.callMode);
        dest.writeInt(this.activeSpeakerPid);
        dest.writeInt(this.contentSenderPid);
        dest.writeInt(this.participantsNum);
        dest.writeInt(this.contentTotalNum);
        dest.writeByte(this.forceContent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.peopleFollowupContent ? (byte) 1 : (byte) 0);
        dest.writeInt(this.subscribeSequence);
        dest.writeByte(this.hasOtherParticipants ? (byte) 1 : (byte) 0);
        dest.writeByte(this.recvingVideoContent ? (byte) 1 : (byte) 0);
        // writeTypedList writes the element count followed by each element's writeToParcel output,
        // and a null list as count -1. The content list can only be read after the whole people
        // list is consumed.
        dest.writeTypedList(this.peopleRosterElements);
        dest.writeTypedList(this.contentRosterElements);
    }

    public RosterInfo() {
    }

    protected RosterInfo(Parcel in) {
        // Mirrors writeToParcel field for field; a single mismatch shifts every later read.
        this.callMode = in.readString();
        this.activeSpeakerPid = in.readInt();
        this.contentSenderPid = in.readInt();
        this.participantsNum = in.readInt();
        this.contentTotalNum = in.readInt();
        // Any nonzero byte reads as true.
        this.forceContent = in.readByte() != 0;
        this.peopleFollowupContent = in.readByte() != 0;
        this.subscribeSequence = in.readInt();
        this.hasOtherParticipants = in.readByte() != 0;
        this.recvingVideoContent = in.readByte() != 0;
        // createTypedArrayList reads the count and builds each element with RosterElement.CREATOR,
        // returning null when -1 was written. A null list therefore survives the round trip as
        // null, while an empty one comes back as a new empty ArrayList.
        this.peopleRosterElements = in.createTypedArrayList(RosterElement.CREATOR);
        this.contentRosterElements = in.createTypedArrayList(RosterElement.CREATOR);
    }

    /**
     * Entry point Android uses to rebuild a RosterInfo from a parcel. newArray only allocates,
     * leaving each slot null.
     */
    public static final Parcelable.Creator<RosterInfo> CREATOR = new Parcelable.Creator<RosterInfo>() {
        @Override
        public RosterInfo createFromParcel(Parcel source) {
            return new RosterInfo(source);
        }

        @Override
        public RosterInfo[] newArray(int size) {
            return new RosterInfo[size];
        }
    };
}
