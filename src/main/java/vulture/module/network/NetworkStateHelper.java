package vulture.module.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.valvirex.shared.call.NetworkState;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Reads the device's current network into a NetworkState.
 */
public class NetworkStateHelper {

    private NetworkStateHelper() {
    }

    public static NetworkState getDisconnectedState() {
        return new NetworkState(NetworkState.NetworkType.UN_KNOWN, "", null, NetworkState.MobileNetworkClass.CLASS_UNKNOWN);
    }

    /**
     * The state of the active network; the broadcast intent, when given, only says that it changed.
     */
    public static NetworkState getNetworkState(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return getDisconnectedState();
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            String ssid = null;
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    ssid = wifiInfo.getSSID();
                }
            }
            return new NetworkState(NetworkState.NetworkType.WIFI, getLocalIpAddress(), ssid,
                    NetworkState.MobileNetworkClass.CLASS_UNKNOWN);
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return new NetworkState(NetworkState.NetworkType.MOBILE, getLocalIpAddress(), null,
                    getMobileNetworkClass(info.getSubtype()));
        }
        return new NetworkState(NetworkState.NetworkType.UN_KNOWN, getLocalIpAddress(), null,
                NetworkState.MobileNetworkClass.CLASS_UNKNOWN);
    }

    private static NetworkState.MobileNetworkClass getMobileNetworkClass(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkState.MobileNetworkClass.CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkState.MobileNetworkClass.CLASS_3G_CHINA_MOBILE;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkState.MobileNetworkClass.CLASS_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkState.MobileNetworkClass.CLASS_4G;
            default:
                return NetworkState.MobileNetworkClass.CLASS_UNKNOWN;
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback.
     */
    private static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return "";
        }
        return "";
    }
}
