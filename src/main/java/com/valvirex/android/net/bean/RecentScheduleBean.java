package com.valvirex.android.net.bean;

import java.io.Serializable;

/**
 * The user's next scheduled meeting.
 */
public class RecentScheduleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataBean data;

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private int type;
        private long startTime;
        private long endTime;
        private String conferenceNumber;
        private String title;
        private long createTime;
    
        public String getId() {
            return id;
        }
    
        public int getType() {
            return type;
        }
    
        public long getStartTime() {
            return startTime;
        }
    
        public long getEndTime() {
            return endTime;
        }
    
        public String getConferenceNumber() {
            return conferenceNumber;
        }
    
        public String getTitle() {
            return title;
        }
    
        public long getCreateTime() {
            return createTime;
        }
    }

    public DataBean getData() {
        return data;
    }
}
