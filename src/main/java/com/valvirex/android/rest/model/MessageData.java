/*
 * Describes one stored message as a row of the ORMLite table "message", and lets the same object
 * travel between Android components as a Parcelable. Each persisted field is tied to its column
 * through one of the COLUMNNAME_ constants, so the constant's string, not the field name, is the
 * column name. Parceling does not write fields one by one: the whole object goes through Java
 * serialization, so a parcel carries exactly what serialization keeps.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "message")
public class MessageData implements Parcelable, Serializable {

    /**
     * Public so query code can name columns with the same strings the annotations use; changing a
     * value renames the column, which then no longer matches tables already created on a device.
     */
    public static final String COLUMNNAME_ID = "id";
    public static final String COLUMNNAME_MSG_ID = "msgId";
    public static final String COLUMNNAME_TYPE = "msgType";
    public static final String COLUMNNAME_URL = "webUrl";
    public static final String COLUMNNAME_TITLE = "msgTitle";
    public static final String COLUMNNAME_DESCRIBE = "msgDesc";
    public static final String COLUMNNAME_USER_IMAGE = "imgUrl";
    public static final String COLUMNNAME_USER_ID = "userId";
    public static final String COLUMNNAME_TIMESTAMP = "timestamp";
    public static final String COLUMNNAME_EXTRA = "extra";
    public static final String COLUMNNAME_PAY_LOAD = "payload";
    public static final String COLUMNNAME_IS_READ = "isRead";
    public static final String COLUMNNAME_HAS_READ_COUNT = "hasReadCount";
    public static final String COLUMNNAME_NO_READ_COUNT = "noReadCount";
    public static final String COLUMNNAME_IS_MERGE = "isMerge";
    public static final String COLUMNNAME_READ_STATE = "readStatus";
    public static final String COLUMNNAME_SPECIAL = "special";

    /**
     * generatedId lets ORMLite assign the key on insert, so a new object's id stays 0 until it is
     * created; useGetSet makes ORMLite read and write through getId and setId, so those accessors
     * must keep their bean names.
     */
    @DatabaseField(columnName = COLUMNNAME_ID, generatedId = true, useGetSet = true)
    private long id;            /*自增主键id*/

    @DatabaseField(columnName = COLUMNNAME_MSG_ID, useGetSet = true)
    private String msgId;       /*消息ID*/

    @DatabaseField(columnName = COLUMNNAME_TYPE, useGetSet = true)
    private int msgType;

    @DatabaseField(columnName = COLUMNNAME_USER_IMAGE, useGetSet = true)
    private String imgUrl;

    @DatabaseField(columnName = COLUMNNAME_TITLE, useGetSet = true)
    private String msgTitle;

    @DatabaseField(columnName = COLUMNNAME_DESCRIBE, useGetSet = true)
    private String msgDesc;

    @DatabaseField(columnName = COLUMNNAME_URL, useGetSet = true)
    private String webUrl;

    @DatabaseField(columnName = COLUMNNAME_USER_ID, useGetSet = true)
    private long userId;

    @DatabaseField(columnName = COLUMNNAME_TIMESTAMP, useGetSet = true)
    private long timestamp;    /*消息时间戳*/

    @DatabaseField(columnName = COLUMNNAME_EXTRA, useGetSet = true)
    private String extra;        /*扩展字段*/

    @DatabaseField(columnName = COLUMNNAME_PAY_LOAD, useGetSet = true)
    private String payload;

    /**
     * Without useGetSet ORMLite reads and writes this field directly, so the isRead and setRead
     * accessor names below play no part in the mapping; the same holds for isMerge, readStatus and
     * special.
     */
    @DatabaseField(columnName = COLUMNNAME_IS_READ)
    private boolean isRead;   /*是否已读*/

    @DatabaseField(columnName = COLUMNNAME_HAS_READ_COUNT, useGetSet = true)
    private int hasReadCount;

    @DatabaseField(columnName = COLUMNNAME_NO_READ_COUNT, useGetSet = true)
    private int noReadCount;

    @DatabaseField(columnName = COLUMNNAME_IS_MERGE)
    private boolean isMerge;  /*是否是合并过*/

    @DatabaseField(columnName = COLUMNNAME_READ_STATE)
    private int readStatus;

    @DatabaseField(columnName = COLUMNNAME_SPECIAL)
    private boolean special;


    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are ignored and every non-transient field goes through Java serialization, so
        // any field added later must have a serializable type or writing the parcel fails at run
        // time.
        dest.writeSerializable(this);
    }

    public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
        @Override
        public MessageData createFromParcel(Parcel source) {
            // readSerializable returns a Serializable, so a parcel written by anything other than
            // writeToParcel above ends in a ClassCastException here.
            return (MessageData) source.readSerializable();
        }

        @Override
        public MessageData[] newArray(int size) {
            // The new array holds only nulls until the caller fills it.
            return new MessageData[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }


    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public int getHasReadCount() {
        return hasReadCount;
    }

    public void setHasReadCount(int hasReadCount) {
        this.hasReadCount = hasReadCount;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public boolean isMerge() {
        return isMerge;
    }

    public void setMerge(boolean merge) {
        isMerge = merge;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, so a log line shows the generated id next to
        // msgId and both read counters.
        return "MessageData{" +
                "id=" + id +
                ", msgId='" + msgId + '\'' +
                ", msgType=" + msgType +
                ", imgUrl='" + imgUrl + '\'' +
                ", msgTitle='" + msgTitle + '\'' +
                ", msgDesc='" + msgDesc + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", userId=" + userId +
                ", timestamp=" + timestamp +
                ", extra='" + extra + '\'' +
                ", payload='" + payload + '\'' +
                ", isRead=" + isRead +
                ", hasReadCount=" + hasReadCount +
                ", noReadCount=" + noReadCount +
                ", isMerge=" + isMerge +
                ", readStatus=" + readStatus +
                ", special=" + special +
                '}';
    }
}
