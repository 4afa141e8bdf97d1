/*
 * Holds one meeting-room record as an ORMLite-mapped row, with cmrId as its primary key and plain
 * getters and setters for the other six columns. ORMLite reads and writes the annotated fields
 * directly. equals and hashCode both look only at cmrId, so two instances that share a cmrId count
 * as the same item in sets and maps even when their other fields differ.
 */
package com.valvirex.android.db.po;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.j256.ormlite.field.DatabaseField;

import java.util.Objects;

/**
 * 个人会议室（CMR会议室）
 */

public class DbAvailableCMR {

    /** 会议室号码 */
    @DatabaseField(id = true)
    private String cmrId;

    @DatabaseField
    private int contacts;

    /** 部门ID */
    @DatabaseField
    private int deptId;

    /** 部门名称 */
    @DatabaseField
    private String deptName;

    /** CMR会议室显示名 */
    @DatabaseField
    private String displayName;

    /** 入会号码 */
    @DatabaseField
    private String meetingNumber;

    /** CMR会议室名称缩写 */
    @DatabaseField
    private String nameCode;

    public String getCmrId() {
        return cmrId;
    }

    public void setCmrId(String cmrId) {
        this.cmrId = cmrId;
    }

    public int getContacts() {
        return contacts;
    }

    public void setContacts(int contacts) {
        this.contacts = contacts;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public void setMeetingNumber(String meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public String getNameCode() {
        return nameCode;
    }

    public void setNameCode(String nameCode) {
        this.nameCode = nameCode;
    }

    /**
     * Objects.equals and Objects.hash come from java.util.Objects, which Android provides from API
     * level 19, so both methods carry the KITKAT requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DbAvailableCMR cmr = (DbAvailableCMR) o;
        // Compares by cmrId alone and accepts null, so two instances whose cmrId is null are equal
        // to each other.
        return Objects.equals(cmrId, cmr.cmrId);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        // Hashes only cmrId, which keeps it consistent with equals. Objects.hash wraps the value
        // in a one-element array, so a null cmrId yields 31 and a non-null one yields 31 plus the
        // String's hash.
        return Objects.hash(cmrId);
    }

    @Override
    public String toString() {
        // Lists every persisted field in declaration order for logging.
        return "DbAvailableCMR{" +
                ", cmrId='" + cmrId + '\'' +
                ", contacts=" + contacts +
                ", deptId=" + deptId +
                ", deptName='" + deptName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", meetingNumber='" + meetingNumber + '\'' +
                ", nameCode='" + nameCode + '\'' +
                '}';
    }
}
