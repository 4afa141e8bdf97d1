// Stand-in for the ycuwq DatePicker library's meeting package (com.ycuwq.datepicker.meeting, JCenter only): one meeting room offered by the picker.
package com.ycuwq.datepicker.meeting;

public class ConferenceInfo {
    private String displayName;
    private String enterpriseId;
    private String meetingNumber;
    private String conferenceNumberType;
    private String meetingRoomId;
    private int session;
    private String sessionType;
    private String meetingRoomDes;
    private int isBusy;
    private int needConferencePwd;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public void setMeetingNumber(String meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public void setConferenceNumberType(String conferenceNumberType) {
        this.conferenceNumberType = conferenceNumberType;
    }

    public void setMeetingRoomId(String meetingRoomId) {
        this.meetingRoomId = meetingRoomId;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getMeetingRoomDes() {
        return meetingRoomDes;
    }

    public void setMeetingRoomDes(String meetingRoomDes) {
        this.meetingRoomDes = meetingRoomDes;
    }

    public int getIsBusy() {
        return isBusy;
    }

    public void setIsBusy(int isBusy) {
        this.isBusy = isBusy;
    }

    public int getNeedConferencePwd() {
        return needConferencePwd;
    }

    public void setNeedConferencePwd(int needConferencePwd) {
        this.needConferencePwd = needConferencePwd;
    }
}
