package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * Push: who is in a call on one of the user's devices (the users with their call mode, and the
 * devices).
 */
public class CallNotificationContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private Callcontent content;

    public Callcontent getContent() {
        return content;
    }

    public static class Callcontent implements Serializable {
        private static final long serialVersionUID = 1L;
        private long nemoDeviceId;
        private Onlineusers[] onlineUsers;
        private long[] onlineNemos;

        public long getNemoDeviceId() {
            return nemoDeviceId;
        }

        public Onlineusers[] getOnlineUsers() {
            return onlineUsers;
        }

        public long[] getOnlineNemos() {
            return onlineNemos;
        }
    }

    public static class Onlineusers implements Serializable {
        private static final long serialVersionUID = 1L;
        private long id;
        private int callMode;

        public long getId() {
            return id;
        }

        public int getCallMode() {
            return callMode;
        }
    }
}
