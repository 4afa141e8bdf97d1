package com.valvirex.android.business.apsharescreen.wifi;

/**
 * What WifiPresenter reports about joining the meeting box's hotspot.
 */
public interface WifiStatusInterface {

    void onNotifyWifiConnected(String ssid);

    void onNotifyWifiConnectFailed(String ssid);

    void checkConnectSocket();
}
