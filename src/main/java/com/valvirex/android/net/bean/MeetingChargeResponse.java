/*
 * Holds a response with a code, a message, a DataBean payload, several top-level integer counts
 * and a jdUrl string. The nested DataBean carries its own type, total, fixed session,
 * department-allocated and self-allocated amounts, a buy URL and an attribute. All accessors are
 * plain field reads and writes with no validation. A default-constructed instance holds 0 or null
 * in every field until filled.
 */
package com.valvirex.android.net.bean;

public class MeetingChargeResponse {

    private int code;
    /**
     * Exposed through getMessage and setMessage rather than getMsg and setMsg. Field-based
     * serialization therefore sees the name msg, while accessor-based bean code sees a property
     * named message.
     */
    private String msg;
    private DataBean data;
    private int number;
    private String jdUrl;
    /**
     * Independent of DataBean.attribute; neither value is ever copied into the other.
     */
    private int attribute;
    /**
     * The pairs nemoCount and nemoExpired, and meetingCount and meetingExpired, are stored
     * independently. Nothing derives one from another or keeps the expired value at or below its
     * count.
     */
    private int nemoCount;
    private int nemoExpired;
    private int meetingCount;
    private int meetingExpired;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return msg;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getJdUrl() {
        return jdUrl;
    }

    public void setJdUrl(String jdUrl) {
        this.jdUrl = jdUrl;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public int getNemoCount() {
        return nemoCount;
    }

    public void setNemoCount(int nemoCount) {
        this.nemoCount = nemoCount;
    }

    public int getNemoExpired() {
        return nemoExpired;
    }

    public void setNemoExpired(int nemoExpired) {
        this.nemoExpired = nemoExpired;
    }

    public int getMeetingCount() {
        return meetingCount;
    }

    public void setMeetingCount(int meetingCount) {
        this.meetingCount = meetingCount;
    }

    public int getMeetingExpired() {
        return meetingExpired;
    }

    public void setMeetingExpired(int meetingExpired) {
        this.meetingExpired = meetingExpired;
    }

    public static class DataBean {

        private int type;
        private int total;
        private int fixedSession;
        /**
         * Nothing checks depAllocated or selfAllocated against total, so this class does not
         * guarantee that their sum stays within it.
         */
        private int depAllocated;
        private int selfAllocated;
        private String buyUrl;
        private int attribute;

        public int getAttribute() {
            return attribute;
        }

        public void setAttribute(int attribute) {
            this.attribute = attribute;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getFixedSession() {
            return fixedSession;
        }

        public void setFixedSession(int fixedSession) {
            this.fixedSession = fixedSession;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getDepAllocated() {
            return depAllocated;
        }

        public void setDepAllocated(int depAllocated) {
            this.depAllocated = depAllocated;
        }

        public int getSelfAllocated() {
            return selfAllocated;
        }

        public void setSelfAllocated(int selfAllocated) {
            this.selfAllocated = selfAllocated;
        }

        public String getBuyUrl() {
            return buyUrl;
        }

        public void setBuyUrl(String buyUrl) {
            this.buyUrl = buyUrl;
        }


    }
}
