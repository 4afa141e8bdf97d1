package com.valvirex.android.data;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A member of an enterprise department or group, from the contact zip (depMembers*.json,
 * groupMembers*.json).
 */
public class DepartmentsMumber implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String avatar;

    private String callUri;

    private String callNum;

    private int clientType;

    private int departmentId;

    private String departmentName;

    private String email;

    private String hide;

    private String number;

    private String phone;

    private String position;

    private int type;

    private String cCode;

    private String state;

    private boolean checked;

    private boolean inCall;

    private boolean inMeeting;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCallUri() {
        return callUri;
    }

    public String getCallNum() {
        return callNum;
    }

    public int getClientType() {
        return clientType;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getEmail() {
        return email;
    }

    public String getHide() {
        return hide;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public String getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public String getCCode() {
        return cCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isInCall() {
        return inCall;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public boolean isInMeeting() {
        return inMeeting;
    }

    public void setInMeeting(boolean inMeeting) {
        this.inMeeting = inMeeting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<DepartmentsMumber> CREATOR = new Creator<DepartmentsMumber>() {
        @Override
        public DepartmentsMumber createFromParcel(Parcel in) {
            return (DepartmentsMumber) in.readSerializable();
        }

        @Override
        public DepartmentsMumber[] newArray(int size) {
            return new DepartmentsMumber[size];
        }
    };
}
