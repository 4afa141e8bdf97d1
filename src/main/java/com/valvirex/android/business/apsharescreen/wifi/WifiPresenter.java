/*
 * Drives a Wi-Fi connection to a named access point and relays the outcome to one
 * WifiStatusInterface. The constructor creates a WifiProxyManager and registers itself as its
 * listener. The proxy's connected and timed-out callbacks return through onApContected and
 * onApDisconected, which forward them as onNotifyWifiConnected and onNotifyWifiConnectFailed.
 * openAndConnectWifiAp reads the current Wi-Fi state and then does one of three things: starts a
 * connection, reports success at once, or hands off to a socket check. destroy should be the last
 * call, as it releases the proxy.
 */
package com.valvirex.android.business.apsharescreen.wifi;

import android.content.Context;
import android.log.L;

/**
 * wifi连接
 */
public class WifiPresenter implements WifiProxyManager.OnApContectListener {

    private static final String TAG = "WifiPresenter";

    /**
     * Null until setWifiStatusInterface is called; every callback checks it, so events that arrive
     * before then are dropped.
     */
    private WifiStatusInterface wifiStatusInterface;

    private WifiProxyManager wifiProxyManager;

    private Context mContext;

    public WifiPresenter(Context mContext) {
        this.mContext = mContext;
        wifiProxyManager = new WifiProxyManager(this.mContext);
        wifiProxyManager.setOnApContectListener(this);
    }

    /**
     * 开启wifi并连接对应的热点
     */
    public synchronized void openAndConnectWifiAp(boolean needCheck, String wifiName, String wifiPwd) {

        L.i(TAG, "openAndConnectWifiAp, needCheck : " + needCheck + ", wifiName : " + wifiName
                + ", isWifiEnabled : " + wifiProxyManager.isWifiEnabled() + ", isWifiConnected : " + wifiProxyManager.isWifiConnected()
                + ", apSsid : " + wifiProxyManager.getApSsid());

        // 当前未开启wifi连接，直接连接
        if (!wifiProxyManager.isWifiEnabled()) {
            connectToAp(wifiName, wifiPwd);
            return;
        }

        // 当前已开启wifi，并且已连接上wifi
        if (wifiProxyManager.isWifiConnected()) {
            // 已连接需要的wifi，直接通知UI显示
            if (wifiProxyManager.getApSsid().equalsIgnoreCase(wifiName)) {
                if (wifiStatusInterface != null) {
                    wifiStatusInterface.onNotifyWifiConnected(wifiName);
                }
                return;
            }

            // 未连接上需要的wifi，但需要收到切换之前的wifi才做判断，否则可能是系统之前的wifi自动切换了，我们不管
            if (needCheck) {
                if (wifiStatusInterface != null) {
                    wifiStatusInterface.checkConnectSocket();
                }
                return;
            }
        }

        // 当前已开启wifi，但未连接wifi，直接切换对应wifi
        connectToAp(wifiName, wifiPwd);
    }

    /**
     * 连接到某个wifi
     */
    public synchronized void connectToAp(String wifiName, String wifiPwd) {
        wifiProxyManager.connectWifi(wifiName, wifiPwd);
    }

    /**
     * 返回自己的ip
     */
    public String getIpAddress() {
        return wifiProxyManager.getLocalIP();
    }

    /**
     * 设置监听
     */
    public void setWifiStatusInterface(WifiStatusInterface wifiStatusInterface) {
        this.wifiStatusInterface = wifiStatusInterface;
    }

    /**
     * 释放资源
     */
    public void destroy() {
        wifiProxyManager.release();
    }

    @Override
    public void onApContected(String apSsid) {
        L.i(TAG, "onApContected, ssid : " + apSsid);
        if (wifiStatusInterface != null) {
            wifiStatusInterface.onNotifyWifiConnected(apSsid);
        }
    }

    @Override
    public void onApDisconected(String apSsid) {
        L.i(TAG, "onApDisconected, ssid : " + apSsid);
        if (wifiStatusInterface != null) {
            wifiStatusInterface.onNotifyWifiConnectFailed(apSsid);
        }
    }
}
