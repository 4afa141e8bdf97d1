package com.valvirex.android.business.apsharescreen;

/**
 * What ApSharePresenter reports to the AP share screen.
 */
public interface ApMessageInterface {

    /**
     * result 0 is success; tag is the reply type it answers (11 version check, 1 start share) or
     * 3 for a disconnect.
     */
    void updateConnectState(int result, int tag);

    void onNotifyWifiConnectFailed(String ssid);

    /**
     * type 1: a message sent to the box; type 2: a reply received from it.
     */
    void callBackMessagge(int type, String message);

    void onSocketStatus(boolean isConnected);
}
