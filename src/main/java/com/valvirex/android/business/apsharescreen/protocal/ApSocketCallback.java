package com.valvirex.android.business.apsharescreen.protocal;

/**
 * Events of a socket to the meeting box (ApThreadManager, ApScanCodeThreadManager), raised on
 * their own threads.
 */
public interface ApSocketCallback {

    void sendToServerSuccess(String str);

    void sendToServerFailure(int errorCode);

    void socketStatus(boolean isConnected, boolean isCheck);

    void recvCallback(int type, String content);
}
