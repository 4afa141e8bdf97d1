/*
 * Defines the integer codes that a call screen passes, with an optional Bundle, to onCallEvent.
 * The codes are plain int constants, so an implementer switches on them. They sit in bands: 0 to
 * 54 for call and media controls, 101 to 107 for statistics, roster and dump, and 200 to 225 for
 * invitation, far-end camera control and menu actions. Declaration order does not follow numeric
 * order.
 */
package com.valvirex.android.activity.call;

import android.os.Bundle;

/**
 * receives call event codes
 */
public interface CallEventHandler {

    int SET_SPEAKER_ON = 26;

    int SHARE_PICTURES = 27;

    int CODE_28 = 28;

    int CODE_29 = 29;

    int STOP_PICTURE_SHARE = 30;

    int START_WHITEBOARD = 31;

    int STOP_WHITEBOARD = 32;

    int HANDUP_TAPPED = 33;

    int CODE_34 = 34;

    int CODE_35 = 35;

    int CODE_36 = 36;

    int CODE_37 = 37;

    int CODE_38 = 38;

    int TOGGLE_DTMF_KEYPAD = 39;

    int PARTICIPANTS_TAPPED = 40;

    int START_SCREEN_SHARE = 41;

    int STOP_SCREEN_SHARE = 42;

    int CODE_43 = 43;

    int CODE_44 = 44;

    int INCOMING_SCREEN_PAUSED = 47;

    int CODE_50_U = 50;

    int SHOW_FACE_INFO = 45;

    int HIDE_FACE_INFO = 46;

    int SHOW_FLOAT_WINDOW = 48;

    int TOGGLE_ANNOTATION = 49;

    int CODE_50_Z = 50;

    int DECLINE_CALL = 0;

    int MORE_BUTTON_TAPPED = 215;

    int CODE_216 = 216;

    int CODE_217 = 217;

    int CLOSE_ADD_MORE = 218;

    int OPEN_CHAT = 219;

    int OPEN_LANGUAGE = 220;

    int SHARE_BUTTON_TAPPED = 221;

    int OPEN_SETTINGS = 222;

    int EXIT_MONITOR = 223;

    int FLOAT_MIC_SETTING_CHANGED = 224;

    int SETTINGS_CLOSED = 225;

    int REQUEST_TO_SPEAK = 51;

    int CANCEL_SPEAK_REQUEST = 52;

    int TOGGLE_PIP = 53;

    int MENU_DISMISSED = 54;

    int START_STATISTICS = 101;

    int STOP_STATISTICS = 102;

    int SHOW_ROSTER = 103;

    int HIDE_ROSTER = 104;

    int SAVE_DUMP = 105;

    int CODE_106 = 106;

    int CODE_107 = 107;

    int INVITE_PARTICIPANTS = 200;

    int FECC_ZOOM_IN = 201;

    int FECC_ZOOM_OUT = 202;

    int CANCEL_INVITED_CALL = 203;

    int ENTERPRISE_PAGE_SELECTED = 204;

    int FECC_STOP_UP_DOWN = 205;

    int FECC_STOP_LEFT_RIGHT = 206;

    /**
     * The camera codes come as a turn and a step code for each direction, from 207 to 214. Stop
     * codes 205 and 206, declared above, cover the vertical and horizontal axes.
     */
    int FECC_TURN_LEFT = 207;

    int FECC_STEP_LEFT = 208;

    int FECC_TURN_RIGHT = 209;

    int FECC_STEP_RIGHT = 210;

    int FECC_TURN_UP = 211;

    int FECC_STEP_UP = 212;

    int FECC_TURN_DOWN = 213;

    int FECC_STEP_DOWN = 214;

    /**
     * Codes 1 to 25 continue from here, after the 200 band; 0, declared above, declines.
     */
    int ANSWER_CALL = 1;

    int CANCEL_OUTGOING_CALL = 2;

    int HANG_UP = 3;

    int START_RECORDING = 4;

    int STOP_RECORDING = 5;

    int TOGGLE_MUTE = 6;

    int TAKE_SCREENSHOT = 7;

    int SWITCH_CAMERA = 8;

    int TOGGLE_VIDEO_MUTE = 9;

    int CODE_10 = 10;

    int CODE_11 = 11;

    int CODE_12 = 12;

    int CODE_13 = 13;

    int CODE_14 = 14;

    int CODE_15 = 15;

    int CODE_16 = 16;

    int CODE_17 = 17;

    int CODE_18 = 18;

    int OPEN_ADD_MORE = 19;
    int CODE_20 = 20;

    int CODE_21 = 21;

    int CODE_22 = 22;

    int CODE_23 = 23;

    int CODE_24 = 24;


    int SET_AUDIO_ONLY = 25;

    /**
     * handle a call event with its arguments
     */
    void onCallEvent(int event, Bundle args);
}
