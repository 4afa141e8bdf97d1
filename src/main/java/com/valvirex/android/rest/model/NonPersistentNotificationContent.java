/*
 * Names the numeric subType codes that a notification which is not stored can carry, and holds one
 * such code per instance in subType.
 */
package com.valvirex.android.rest.model;

public class NonPersistentNotificationContent {

    public static final int CALL_NOTIFICATION = 1;
    public static final int UPLOAD_LOG_NOTIFICATION_ = 2;
    public static final int ZOON_CHANGE_RELOGIN = 3;
    /**
     * Shares the value 2 with UPLOAD_LOG_NOTIFICATION_, so both names match the same subType and a
     * switch can have a case for only one of them.
     */
    public static final int UPLOAD_LOG_NOTIFICATION = 2;
    public static final int PEIBAN_NOTIFICATION = 10;
    public static final int  SYSTEMTOUSER_NOTIFICATION = 15;
    public static final int  CHANGE_NEMO_CONFIG = 16;
    public static final int  OPERATION_ACTIVITY = 19;
    public static final int  MEETING_DANMAKU = 35;
    public static final int  FORCE_HANDDOWN = 36;
    public static final int  LEAVE_ENTERPRISE = 37;
    public static final int  USER_MSG_NOTIFICATION = 38;
    public static final int  SORT_LAYOUT_LIST = 43;
    public static final int  SCHEDULED_MEETING_REMINDER = 26;
    public static final int  USER_MSG_RANK_PRAISE_NOTIFICATION = 42;
    public static final int  MEETING_CHAT_PERMISSION= 44;
    public static final int  MEETING_LANGUAGE= 47;
    public static final int  MEETING_LOCKED= 46;
    /**
     * Defaults to 0, which matches none of the constants above.
     */
    private int subType;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
