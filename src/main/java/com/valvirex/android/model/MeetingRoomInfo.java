package com.valvirex.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * The enterprise's meeting rooms (getEnterpriseMeetingRoomInfo).
 */
public class MeetingRoomInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataBean data;

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<EnterpriseMeetingRoomListBean> enterpriseMeetingRoomList;
    
        public List<EnterpriseMeetingRoomListBean> getEnterpriseMeetingRoomList() {
            return enterpriseMeetingRoomList;
        }
    
        public static class EnterpriseMeetingRoomListBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String id;
            private String displayName;
            private String enterpriseId;
            private String meetingNumber;
            private String conferenceNumberType;
            private int session;
            private String sessionType;
            private int isBusy;
            private int needConferencePwd;

            public String getId() {
                return id;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getEnterpriseId() {
                return enterpriseId;
            }

            public String getMeetingNumber() {
                return meetingNumber;
            }

            public String getConferenceNumberType() {
                return conferenceNumberType;
            }

            public int getSession() {
                return session;
            }

            public String getSessionType() {
                return sessionType;
            }

            public int getIsBusy() {
                return isBusy;
            }

            public int getNeedConferencePwd() {
                return needConferencePwd;
            }
        }
    }

    public DataBean getData() {
        return data;
    }
}
