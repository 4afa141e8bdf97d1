/*
 * Describes one recorded video file and is kept in three forms: as an ORMLite table row through
 * the @DatabaseField columns, in a Parcel through writeToParcel and the Parcel constructor, and
 * through Java serialization. Rows are keyed by favoriteId, while the separate id column is the
 * file's own number, reached through getFileId and setFileId. A VodFile can be built from a
 * KeyNemoEvent, which copies the event's recording fields and stamps the current time.
 * durationString, httpThumbnail and labelType are not table columns, so they travel through Parcel
 * and serialization but are not stored in the database. The Parcel constructor and writeToParcel
 * must list fields in the same order for a round trip to rebuild the object.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * vod files .
 */
@DatabaseTable
public class VodFile implements Parcelable, Serializable {

    public static final String DEVICE_FIELD = "device";
    public static final String OPERATOR_FIELD = "operator";
    public static final String TIMESTAMP_FIELD = "timestamp";
    public static final String HASREAD_FIELD = "hasRead";
    public static final String FAVORITEID_FIELD = "favoriteId";
    public static final String START_TIME_FIELD = "startTime";
    /**
     * The constant name keeps its spelling as "FEILD", while its value matches the meetingRoomId
     * field.
     */
    public static final String FEILD_MEETING_ROOM_ID = "meetingRoomId";
    /**
     * A fixed serial version keeps Java deserialization accepting stored or sent objects across
     * builds, as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = -8455847146063921918L;
    /**
     * A plain column holding the file's own id. It is not the table key, since favoriteId carries
     * id = true.
     */
    @DatabaseField
    private long id;
    @DatabaseField
    private long author;
    @DatabaseField
    private long device;
    @DatabaseField
    private long operator;
    @DatabaseField
    private String thumbnail;
    @DatabaseField
    private String recordingId;
    @DatabaseField
    private int seqId;
    @DatabaseField
    private boolean endTag;
    @DatabaseField
    private long duration;
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private long type;
    @DatabaseField
    private String fileName;
    @DatabaseField
    private String monthLabel;
    @DatabaseField
    private String deviceName;
    @DatabaseField
    private String startTimeText;
    @DatabaseField
    private int state;
    @DatabaseField
    private String publicID;
    @DatabaseField
    private String cryptoKey;
    private String durationString;
    private String httpThumbnail;
    private LabelType labelType;
    /**
     * Starts true, so a VodFile made with the no-argument constructor is open to the circle until
     * set otherwise. The KeyNemoEvent constructor overwrites it with the event's value.
     */
    @DatabaseField
    private boolean openToCircle = true;
    @DatabaseField
    private String displayName;
    @DatabaseField
    private long timestamp;
    @DatabaseField
    private boolean hasRead;
    /**
     * The ORMLite id column. Two objects with the same favoriteId map to the same row, and lookups
     * by id go through this value, not through getFileId.
     */
    @DatabaseField(id = true)
    private long favoriteId;
    @DatabaseField
    private String meetingRoomId;
    @DatabaseField
    private boolean shared;
    @DatabaseField
    private String thumbnailUrl;
    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with favoriteId. A
     * field added to one method must be added at the same position in the other, or every later
     * read gets the wrong bytes.
     */
    protected VodFile(Parcel in) {
        favoriteId = in.readLong();
        id = in.readLong();
        author = in.readLong();
        device = in.readLong();
        operator = in.readLong();
        thumbnail = in.readString();
        recordingId = in.readString();
        seqId = in.readInt();
        // Booleans travel as one byte, and any non-zero byte reads back as true.
        endTag = in.readByte() != 0;
        duration = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        type = in.readLong();
        fileName = in.readString();
        monthLabel = in.readString();
        deviceName = in.readString();
        startTimeText = in.readString();
        state = in.readInt();
        publicID = in.readString();
        cryptoKey = in.readString();
        durationString = in.readString();
        httpThumbnail = in.readString();
        // labelType travels as its ordinal, with -1 standing for null. For example, MOMENT_AGO is
        // written as 2 and read back through LabelType.values()[2].
        int tmpLabelType = in.readInt();
        labelType = tmpLabelType == -1 ? null : LabelType.values()[tmpLabelType];
        openToCircle = in.readByte() != 0;
        displayName = in.readString();
        timestamp = in.readLong();
        hasRead = in.readByte() != 0;
        meetingRoomId = in.readString();
        shared = in.readByte() != 0;
        thumbnailUrl = in.readString();
    }

    public VodFile() {
    }

    /**
     * Copies the event's recording fields through the setters, including its id into the file id
     * through setFileId. monthLabel, deviceName, startTimeText, publicID, durationString,
     * httpThumbnail, labelType, meetingRoomId, hasRead and shared keep their defaults.
     */
    public VodFile(KeyNemoEvent keyEvent) {
        setFavoriteId(keyEvent.getFavoriteId());
        setAuthor(keyEvent.getAuthor());
        setDevice(keyEvent.getDevice());
        setDuration(keyEvent.getDuration());
        setEndTag(keyEvent.isEndTag());
        setEndTime(keyEvent.getEndTime());
        setFileName(keyEvent.getFileName());
        setFileId(keyEvent.getId());
        setRecordingId(keyEvent.getRecordingId());
        setSeqId(keyEvent.getSeqId());
        setStartTime(keyEvent.getStartTime());
        setThumbnail(keyEvent.getThumbnail());
        setType(keyEvent.getType());
        setState(keyEvent.getState());
        setCryptoKey(keyEvent.getCryptoKey());
        setDisplayName(keyEvent.getDisplayName());
        setOperator(keyEvent.getOperator());
        setOpenToCircle(keyEvent.isOpenToCircle());
        // The timestamp is the moment this VodFile is built, not a time taken from the event.
        setTimestamp(System.currentTimeMillis());
        setThumbnailUrl(keyEvent.getThumbnailUrl());

    }

    /**
     * Returns the id column, which is not the table key (that is favoriteId).
     */
    public long getFileId() {
        return id;
    }

    /**
     * set id for storage.
     *
     * @param id
     */
    public void setFileId(long id) {
        this.id = id;
    }

    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public long getAuthor() {
        return author;
    }

    public void setAuthor(long author) {
        this.author = author;
    }

    public long getDevice() {
        return device;
    }

    public void setDevice(long device) {
        this.device = device;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public boolean isEndTag() {
        return endTag;
    }

    public void setEndTag(boolean endTag) {
        this.endTag = endTag;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMonthLabel() {
        return monthLabel;
    }

    public void setMonthLabel(String monthLabel) {
        this.monthLabel = monthLabel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDurationString() {
        return durationString;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public String getHttpThumbnail() {
        return httpThumbnail;
    }

    public void setHttpThumbnail(String httpThumbnail) {
        this.httpThumbnail = httpThumbnail;
    }

    public LabelType getLabelType() {
        return labelType;
    }

    public void setLabelType(LabelType labelType) {
        this.labelType = labelType;
    }

    public boolean isOpenToCircle() {
        return openToCircle;
    }

    public void setOpenToCircle(boolean openToCircle) {
        this.openToCircle = openToCircle;
    }

    public String getPublicID() {
        return publicID;
    }

    public void setPublicID(String publicID) {
        this.publicID = publicID;
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getMeetingRoomId() {
        return meetingRoomId;
    }

    public void setMeetingRoomId(String meetingRoomId) {
        this.meetingRoomId = meetingRoomId;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
    /**
     * Prints fields from favoriteId through meetingId. The shared and thumbnailUrl fields are not
     * part of the output.
     */
    @Override
    public String toString() {
        return "VodFile{" +
                "favoriteId=" + favoriteId +
                ", id=" + id +
                ", author=" + author +
                ", device=" + device +
                ", operator=" + operator +
                ", thumbnail='" + thumbnail + '\'' +
                ", recordingId='" + recordingId + '\'' +
                ", seqId=" + seqId +
                ", endTag=" + endTag +
                ", duration=" + duration +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", fileName='" + fileName + '\'' +
                ", monthLabel='" + monthLabel + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", startTimeText='" + startTimeText + '\'' +
                ", state=" + state +
                ", publicID='" + publicID + '\'' +
                ", cryptoKey='" + cryptoKey + '\'' +
                ", durationString='" + durationString + '\'' +
                ", httpThumbnail='" + httpThumbnail + '\'' +
                ", labelType=" + labelType +
                ", openToCircle=" + openToCircle +
                ", displayName='" + displayName + '\'' +
                ", timestamp=" + timestamp +
                ", hasRead=" + hasRead +
                ", meetingRoomId=" + meetingRoomId +

                '}';
    }

    /**
     * Android's Parcelable mechanism uses this creator to rebuild objects, and it delegates each
     * record to the protected Parcel constructor.
     */
    public static final Creator<VodFile> CREATOR = new Creator<VodFile>() {
        @Override
        public VodFile createFromParcel(Parcel in) {
            return new VodFile(in);
        }

        @Override
        public VodFile[] newArray(int size) {
            return new VodFile[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(favoriteId);
        dest.writeLong(this.id);
        dest.writeLong(this.author);
        dest.writeLong(this.device);
        dest.writeLong(this.operator);
        dest.writeString(this.thumbnail);
        dest.writeString(this.recordingId);
        dest.writeInt(this.seqId);
        dest.writeByte(this.endTag ? (byte) 1 : (byte) 0);
        dest.writeLong(this.duration);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.type);
        dest.writeString(this.fileName);
        dest.writeString(this.monthLabel);
        dest.writeString(this.deviceName);
        dest.writeString(this.startTimeText);
        dest.writeInt(this.state);
        dest.writeString(this.publicID);
        dest.writeString(this.cryptoKey);
        dest.writeString(this.durationString);
        dest.writeString(this.httpThumbnail);
        // A null labelType is written as -1, which no ordinal can equal, so the reader can restore
        // null.
        dest.writeInt(this.labelType == null ? -1 : this.labelType.ordinal());
        dest.writeByte(this.openToCircle ? (byte) 1 : (byte) 0);
        dest.writeString(this.displayName);
        dest.writeLong(this.timestamp);
        dest.writeByte(this.hasRead ? (byte) 1 : (byte) 0);
        dest.writeString(this.meetingRoomId);
        dest.writeByte(this.shared ? (byte) 1 : (byte) 0);
        dest.writeString(this.thumbnailUrl);
    }

    /**
     * Parcels carry these constants by ordinal, so their order determines what each written number
     * means. For example, TODAY is 0 and MONTH is 3.
     */
    public enum LabelType {
        TODAY, YESTERDAY, MOMENT_AGO, MONTH,
    }
}
