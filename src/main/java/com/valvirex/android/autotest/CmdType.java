package com.valvirex.android.autotest;

/**
 * The auto-test commands. A command is sent as its name followed by "key=value" arguments; the
 * hashCode() of the name is the msg.what that CmdHandlerFactory compares, so each is a String.
 */
public final class CmdType {
    public static final String PLACE_CALL = "PLACE_CALL";
    public static final String HANGUP = "HANGUP";
    public static final String UPGRADE = "UPGRADE";
    public static final String STARTRECORD = "STARTRECORD";
    public static final String STOPRECORD = "STOPRECORD";
    public static final String CHECKSTATE = "CHECKSTATE";
    public static final String SIGNIN = "SIGNIN";
    public static final String SIGNOUT = "SIGNOUT";
    public static final String AUTO_ANS = "AUTO_ANS";
    public static final String CLEARLOG = "CLEARLOG";
    public static final String UPLOADLOG = "UPLOADLOG";
    public static final String GETERRORS = "GETERRORS";
    public static final String GETALARMS = "GETALARMS";
    public static final String GET_STATISTICS = "GET_STATISTICS";

    private CmdType() {
    }
}
