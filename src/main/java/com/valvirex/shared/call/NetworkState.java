package com.valvirex.shared.call;

/**
 * The device's network: its kind (and mobile class), local ip address and Wi-Fi name.
 */
public class NetworkState {
    public enum NetworkType {
        WIFI,
        MOBILE,
        UN_KNOWN
    }

    public enum MobileNetworkClass {
        CLASS_2G,
        CLASS_3G,
        CLASS_4G,
        CLASS_3G_CHINA_MOBILE,
        CLASS_UNKNOWN
    }

    private final NetworkType type;
    private String ipAddr;
    private final String ssid;
    private final MobileNetworkClass mobileNetworkClass;

    public NetworkState(NetworkType type, String ipAddr, String ssid, MobileNetworkClass mobileNetworkClass) {
        this.type = type;
        this.ipAddr = ipAddr;
        this.ssid = ssid;
        this.mobileNetworkClass = mobileNetworkClass;
    }

    public NetworkType getType() {
        return type;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getSSID() {
        return ssid;
    }

    public MobileNetworkClass getMobileNetworkClass() {
        return mobileNetworkClass;
    }

    /**
     * Whether there is a network at all.
     */
    public boolean isActive() {
        return type != NetworkType.UN_KNOWN;
    }

    @Override
    public String toString() {
        return "NetworkState{type=" + type + ", ipAddr=" + ipAddr + ", ssid=" + ssid + ", mobileNetworkClass="
                + mobileNetworkClass + '}';
    }
}
