package com.valvirex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A member of an enterprise department or group: a person (clientType 0) or a device. One row per
 * department or group the member is in.
 */
@DatabaseTable
public class DepartmentsMumber implements Parcelable, Serializable {
    @DatabaseField(generatedId = true)
    private long rowId;
    @DatabaseField(index = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String number;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private int clientType;
    @DatabaseField
    private int type;
    @DatabaseField
    private String hide;
    @DatabaseField
    private String position;
    @DatabaseField
    private String email;
    @DatabaseField
    private String cCode;
    @DatabaseField
    private int departmentId;
    @DatabaseField
    private String departmentName;
    @DatabaseField
    private String groupId;
    @DatabaseField
    private String callUri;
    @DatabaseField
    private String callNum;
    private boolean checked;
    private boolean inMeeting;
    private boolean inCall;
    private String state;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getClientType() {
        return clientType;
    }

    public int getType() {
        return type;
    }

    public String getHide() {
        return hide;
    }

    public String getPosition() {
        return position;
    }

    public String getEmail() {
        return email;
    }

    public String getcCode() {
        return cCode;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getCallUri() {
        return callUri;
    }

    public String getCallNum() {
        return callNum;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isInMeeting() {
        return inMeeting;
    }

    public void setInMeeting(boolean inMeeting) {
        this.inMeeting = inMeeting;
    }

    public boolean isInCall() {
        return inCall;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written whole through its Serializable form, so Intents carry it as a Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<DepartmentsMumber> CREATOR = new Creator<DepartmentsMumber>() {
        @Override
        public DepartmentsMumber createFromParcel(Parcel source) {
            return (DepartmentsMumber) source.readSerializable();
        }

        @Override
        public DepartmentsMumber[] newArray(int size) {
            return new DepartmentsMumber[size];
        }
    };
}
