/*
 * Holds one entry of a call history, stored as an ORMLite table row keyed by remoteUrl and also
 * passed between components as a Parcelable or through Java serialization. The call's kind is kept
 * as one of the CALL_TYPE_* ints. It can be set directly, derived from a DeviceType by
 * setCallType, or derived from a raw device type int by getCallTypeByDevice. Only the
 * @DatabaseField fields are stored in the table; four more UI-state fields live only in memory but
 * still travel through the parcel. writeToParcel and the Parcel constructor must keep exactly the
 * same field order, since the parcel carries no field names.
 */
package com.valvirex.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.shared.DeviceType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 会议通话记录data
 * 
 */
@DatabaseTable
public class CallRecord implements Parcelable, Serializable {

    /**
     * Call kind codes stored in callType; the values are not contiguous (8 to 10 are not declared
     * here), so code comparing them should test each value for equality rather than use ranges.
     */
    public static final int CALL_TYPE_NEMO = 1;

    public static final int CALL_TYPE_APP = 2;

    public static final int CALL_TYPE_CONFERENCE = 3;

    public static final int CALL_TYPE_GROUP = 4;

    public static final int CALL_TYPE_H323 = 5;

    public static final int CALL_TYPE_BRUCE = 6;

    public static final int CALL_TYPE_TVBOX = 7;

    public static final int CALL_TYPE_PSTNGW = 11;

    public static final String CALLRECORD_STARTTIME = "startTime";

    public static final String CALLRECORD_ROOM_REMOTEURL = "remoteUrl";

    public static final String CALLRECORD_ROOM_PWD = "roompwd";

    public static final String CALLRECORD_ROOM_NUMBER = "dailNumber";

    public static final String CALLRECORD_ROOM_USERPICTUREURL = "userPictureUrl";

    public static final String HASREAD_FIELD = "hasRead";
    
    /**
     * Values for callStatus that tell outgoing, incoming and missed calls apart.
     */
    public static final int CALL_STATUS_OUTGOING_CALL = 1;
    
    public static final int CALL_STATUS_INCOMING_CALL = 2;
    
    public static final int CALL_STATUS_MISS_CALL = 3;

    private static final long serialVersionUID = 4496082426191941095L;

    /**
     * Primary key of the table, so two records with the same remoteUrl share one row key and the
     * history holds at most one row per remoteUrl.
     */
    @DatabaseField(id = true)
    private String remoteUrl;

    @DatabaseField
    private String dailNumber;

    @DatabaseField
    private String displayName;

    @DatabaseField
    private int callStatus;

    @DatabaseField
    private long startTime;

    @DatabaseField
    private long endTime;

    @DatabaseField
    private int callType;

    @DatabaseField
    private String userPictureUrl;

    @DatabaseField
    private String roompwd;

    @DatabaseField
    private long deviceId;

    /**
     * Read flag kept as an int, 0 by default; HASREAD_FIELD names this column for queries.
     */
    @DatabaseField
    private int hasRead = 0;

    /**
     * -1 marks a device type that was never set; the column default matches the field initializer,
     * so a fresh object and a row without this value agree.
     */
    @DatabaseField(defaultValue = "-1")
    private int deviceType = -1;
    
    private boolean inMeeting;
    
    private boolean checkstatus = false;
    
    private boolean incalling = false;

    private String callNumberType;


    public CallRecord() {
    }

    /**
     * Fills every stored field except deviceType, which stays -1; inMeeting, checkstatus and
     * incalling stay false and callNumberType stays null.
     */
    public CallRecord(String remoteUrl, String displayName, String dailNumber, int callStatus, long startTime,
            long endTime, int callType, String userPictureUrl, String roompwd, long deviceId, int hasRead) {
        this.remoteUrl = remoteUrl;
        this.displayName = displayName;
        this.dailNumber = dailNumber;
        this.callStatus = callStatus;
        this.startTime = startTime;
        this.endTime = endTime;
        this.callType = callType;
        this.userPictureUrl = userPictureUrl;
        this.roompwd = roompwd;
        this.deviceId = deviceId;
        this.hasRead = hasRead;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; a new field must be added at
     * the same position in both methods, or every later value is read out of alignment.
     */
    protected CallRecord(Parcel in) {
        remoteUrl = in.readString();
        dailNumber = in.readString();
        displayName = in.readString();
        callStatus = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        callType = in.readInt();
        userPictureUrl = in.readString();
        roompwd = in.readString();
        deviceId = in.readLong();
        hasRead = in.readInt();
        deviceType= in.readInt();
        // Booleans are carried as single bytes, and any non-zero byte means true, matching the 1
        // or 0 that writeToParcel writes.
        inMeeting= in.readByte() != 0;
        checkstatus = in.readByte() != 0;
        incalling = in.readByte() != 0;
        callNumberType = in.readString();
    }

    /**
     * Used by Android to rebuild records from a parcel and to size arrays of them.
     */
    public static final Creator<CallRecord> CREATOR = new Creator<CallRecord>() {
        @Override
        public CallRecord createFromParcel(Parcel in) {
            return new CallRecord(in);
        }

        @Override
        public CallRecord[] newArray(int size) {
            return new CallRecord[size];
        }
    };

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDailNumber() {
        return dailNumber;
    }

    public void setDailNumber(String dailNumber) {
        this.dailNumber = dailNumber;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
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

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * Maps a DeviceType to a call kind by identity checks. Both NEMONO and CONFNO give
     * CALL_TYPE_CONFERENCE, and no branch yields CALL_TYPE_GROUP. A null or unlisted type leaves
     * callType as it was. For example, a record with callType 2 that is passed DeviceType.NEMONO
     * ends with callType 3.
     */
    public void setCallType(DeviceType deviceType) {

        if(deviceType == DeviceType.SOFT) {
            this.callType = CALL_TYPE_APP;
        }else if(deviceType == DeviceType.HARD) {
            this.callType = CALL_TYPE_NEMO;
        }else if (deviceType == DeviceType.NEMONO) {
            this.callType = CALL_TYPE_CONFERENCE;
        } else if(deviceType == DeviceType.BRUCE) {
            this.callType = CALL_TYPE_BRUCE;
        } else if(deviceType == DeviceType.H323) {
            this.callType = CALL_TYPE_H323;
        }else if(deviceType == DeviceType.TVBOX){
            this.callType = CALL_TYPE_TVBOX;
        }else if(deviceType == DeviceType.CONFNO){
            this.callType = CALL_TYPE_CONFERENCE;
        }else if(deviceType == DeviceType.PSTNGW){
            this.callType = CALL_TYPE_PSTNGW;
        }

    }

    public String getUserPictureUrl() {
        return userPictureUrl;
    }

    public void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = userPictureUrl;
    }

    public String getRoompwd() {
        return roompwd;
    }

    public void setRoompwd(String roompwd) {
        this.roompwd = roompwd;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isCheckstatus() {
        return checkstatus;
    }

    public void setCheckstatus(boolean checkstatus) {
        this.checkstatus = checkstatus;
    }

    /**
     * 0 tells the parcel framework that this object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isIncalling() {
        return incalling;
    }

    public void setIncalling(boolean incalling) {
        this.incalling = incalling;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Tests the raw device type in a fixed order, H323 first, then Bruce, then TV box, and returns
     * the first match. If none matches, the caller's default comes back unchanged; for example,
     * passing CALL_TYPE_APP as the default with a type that none of the three checks accepts
     * returns 2.
     */
    public static int getCallTypeByDevice(int device_type, int default_call_type) {
        if (DeviceType.isH323(device_type)) {
            return CallRecord.CALL_TYPE_H323;
        }
        if (DeviceType.isBruce(device_type)) {
            return CallRecord.CALL_TYPE_BRUCE;
        }
        if (DeviceType.isTVBox(device_type)) {
            return CallRecord.CALL_TYPE_TVBOX;
        }
        return default_call_type;
    }

    public int getDeviceType() {
        return deviceType;
    }    

    public boolean isInMeeting() {
        return inMeeting;
    }

    public void setInMeeting(boolean inMeeting) {
        this.inMeeting = inMeeting;
    }

    /**
     * Lists every field, stored or not, for logging.
     */
    @Override
    public String toString() {
        return "CallRecord{" +
                "remoteUrl='" + remoteUrl + '\'' +
                ", dailNumber='" + dailNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", callStatus=" + callStatus +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", callType=" + callType +
                ", userPictureUrl='" + userPictureUrl + '\'' +
                ", roompwd='" + roompwd + '\'' +
                ", deviceId=" + deviceId +
                ", hasRead=" + hasRead +
                ", deviceType=" + deviceType +
                ", inMeeting=" + inMeeting +
                ", checkstatus=" + checkstatus +
                ", incalling=" + incalling +
                ", callNumberType='" + callNumberType + '\'' +
                '}';
    }

    /**
     * Writes all sixteen fields in the fixed order the Parcel constructor reads them; flags is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteUrl);
        dest.writeString(dailNumber);
        dest.writeString(displayName);
        dest.writeInt(callStatus);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(callType);
        dest.writeString(userPictureUrl);
        dest.writeString(roompwd);
        dest.writeLong(deviceId);
        dest.writeInt(hasRead);
        dest.writeInt(deviceType);
        dest.writeByte((byte) (inMeeting ? 1 : 0));
        dest.writeByte((byte) (checkstatus ? 1 : 0));
        dest.writeByte((byte) (incalling ? 1 : 0));
        dest.writeString(callNumberType);
    }
}
