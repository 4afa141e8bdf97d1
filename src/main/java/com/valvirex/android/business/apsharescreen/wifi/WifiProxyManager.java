/*
 * Wraps WifiManager to join one named access point by polling, and reports the result to one
 * OnApContectListener. connectWifi stores the target SSID and password, then polls every two
 * seconds on the main thread for up to twenty seconds. Each tick either sees the target connected
 * and stops, or rescans and, when a result contains the SSID, enables a saved or newly built
 * configuration. A receiver registered in the constructor can end the same run early on a
 * connectivity change. apSsid, apPwd and disposable are shared by the receiver, the ticks and
 * release.
 */
package com.valvirex.android.business.apsharescreen.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.jalrovik.util.validator.ServerAddressValidator;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * wifi管理器代理类
 */
public class WifiProxyManager {

    private static final String TAG = "WifiProxyManager";

    /**
     * Cipher types produced by getCipherType and consumed by createWifiConfig to choose which key
     * fields to fill.
     */
    public static final int TYPE_OPEN = 0;
    public static final int TYPE_WEP = 1;
    public static final int TYPE_WPA = 2;

    private Context context;
    private WifiManager wifiManager;
    /**
     * Target SSID of the latest connectWifi call; while it is null, isConnected(apSsid) is false
     * and the receiver reports nothing.
     */
    private String apSsid;
    private String apPwd;
    private WifiManager.WifiLock wifiLock;
    /**
     * Handle of the running poll, set in onSubscribe; disposing it stops further ticks and also
     * suppresses onComplete, which is how success avoids a timeout report.
     */
    private Disposable disposable;

    private OnApContectListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            L.i(TAG, "onReceive, action : " + intent.getAction());
            String action = intent.getAction();
            // Only connectivity changes act; the other three registered actions are only logged.
            // Success here disposes the poll, so its onComplete disconnect report never fires.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (ServerAddressValidator.isNetworkAvailable(context) && isConnected(apSsid)) {
                    if (disposable != null && !disposable.isDisposed()) {
                        disposable.dispose();
                    }
                    if (listener != null) {
                        listener.onApContected(apSsid);
                    }
                }
            }
        }
    };

    public WifiProxyManager(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Stays registered for the object's lifetime; release unregisters it, and a second
        // unregister of the same receiver throws IllegalArgumentException, so release runs once.
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * wifi连接回调监听
     */
    public void setOnApContectListener(OnApContectListener listener) {
        this.listener = listener;
    }

    /**
     * 释放资源
     */
    public void release() {
        context.unregisterReceiver(receiver);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Disables the saved configuration of the last target SSID; with apSsid still null,
        // nothing matches and nothing changes.
        disableNetwork(apSsid);
    }

    /**
     * 简单配置Wifi
     * 
     * @param ssid SSID of Wifi Configuration
     * @param pwd Password of Wifi Configuration
     */
    public void connectWifi(final String ssid, String pwd) {
        // These fields are read by the receiver and by every onNext; any earlier sequence still
        // running is disposed first.
        apSsid = ssid;
        apPwd = pwd;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Ticks fire at 2, 4, 6 seconds and so on with values 0, 1, 2; take ends the stream at 20
        // seconds, giving nine or ten attempts before onComplete. Results are observed on the main
        // thread, where the receiver also runs, so the two never interleave.
        Observable.interval(2L, TimeUnit.SECONDS).take(20L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        L.i(TAG, "onSubscribe");
                        // Stored so the receiver, later ticks and release can cancel this run.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        L.i(TAG, "retry count : " + value);
                        if (ServerAddressValidator.isNetworkAvailable(context) && isConnected(apSsid)) {
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                            }
                            if (listener != null) {
                                listener.onApContected(apSsid);
                            }
                            return;
                        }
                        // startScan also turns Wi-Fi on if it is off; the scan completes
                        // asynchronously, so the list read next holds the latest finished scan,
                        // not this one.
                        startScan();
                        List<ScanResult> list = getWifiList();
                        if (list != null && list.size() > 0) {
                            for (ScanResult result : list) {
                                // The match is a case-sensitive substring test: a target Lab also
                                // matches Lab_5G, and the first match in list order decides the
                                // cipher type.
                                if (result.SSID.contains(apSsid)) {
                                    connectWifi(apSsid, apPwd, getCipherType(result.capabilities));
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.i(TAG, "onError : " + e.getMessage());
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    }

                    /** 超时回调 **/
                    @Override
                    public void onComplete() {
                        L.i(TAG, "onComplete");
                        if (listener != null) {
                            listener.onApDisconected(ssid);
                        }
                    }
                });
    }

    /**
     * 配置Wifi
     * 
     * @param ssid SSID of Wifi Configuration
     * @param pwd Password of Wifi Configuration
     * @param type Cipher Type of Wifi
     */
    private void connectWifi(String ssid, String pwd, int type) {
        L.i(TAG, "connectWifi, ssid : " + ssid + ", type : " + type);
        // 如果目前已经开启新的wifi连接，将之前连接的wifi禁掉
        if (ServerAddressValidator.isNetworkAvailable(context) && !isConnected(ssid)) {
            int netID = -1;
            if (wifiManager.getConnectionInfo() != null) {
                netID = wifiManager.getConnectionInfo().getNetworkId();
                if (!wifiManager.disableNetwork(netID)) {
                    wifiManager.disconnect();
                }
            }
        }

        // 配置wifi
        WifiConfiguration config = isExist(ssid);
        if (config != null) {
            boolean isEnabled = wifiManager.enableNetwork(config.networkId, true);
            L.i(TAG, "enableNetwork : " + isEnabled + ", config : " + config);
        } else {
            WifiConfiguration wifiConfig = createWifiConfig(ssid, pwd, type);
            int netID = wifiManager.addNetwork(wifiConfig);
            boolean isEnabled = wifiManager.enableNetwork(netID, true);
            L.i(TAG, "enableNetwork : " + isEnabled + ", netId : " + netID);
        }
    }

    /**
     * 判断正在运行的SSID是否和配置的一致
     */
    public boolean isConnected(String ssid) {
        // getSSID reports names in quotes, e.g. "Lab"; the quotes are stripped before a
        // case-insensitive compare with the bare ssid.
        if (wifiManager.getConnectionInfo() != null && !TextUtils.isEmpty(wifiManager.getConnectionInfo().getSSID())) {
            String connectSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            return connectSsid.equalsIgnoreCase(ssid);
        } else {
            return false;
        }
    }

    /**
     * 去掉保存的Wifi
     */
    public void removeNetwork(String ssid) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            // Wi-Fi is off, so there is no saved configuration to match.
            return;
        }
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
            // Saved SSIDs carry quotes, so the bare name is wrapped before comparing; only the
            // first match is removed.
            if (wifiConfiguration.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
                L.i(TAG, "removeNetwork, ssid :  " + ssid + ", netId : " + wifiConfiguration.networkId);
                wifiManager.removeNetwork(wifiConfiguration.networkId);
                wifiManager.saveConfiguration();
                break;
            }
        }
    }

    /**
     * 禁掉Wifi
     */
    public void disableNetwork(String ssid) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            // Wi-Fi is off, so there is no saved configuration to match.
            return;
        }
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
            if (wifiConfiguration.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
                L.i(TAG, "disableNetwork, ssid :  " + ssid + ", netId : " + wifiConfiguration.networkId);
                // Only the first matching saved entry is disabled; if disableNetwork is refused,
                // the current connection is dropped instead.
                if (!wifiManager.disableNetwork(wifiConfiguration.networkId)) {
                    wifiManager.disconnect();
                }
                break;
            }
        }
    }

    /**
     * 获取网络的ID，如果当前没有网络返回为0 ，否则返回当前networkId
     */
    public int getNetworkId() {
        return (getWifiInfo() == null) ? 0 : getWifiInfo().getNetworkId();
    }

    /**
     * 判断已存在的wifi configuration是否一致
     * 
     * @param ssid wifi的ssid
     * @return WifiConfiguration 获取ssid一致的已存在wifi config， 也可能为null
     */
    private WifiConfiguration isExist(String ssid) {
        List<WifiConfiguration> variousNetworks = wifiManager.getConfiguredNetworks();
        Iterator<WifiConfiguration> iterator = variousNetworks.iterator();
        while (iterator.hasNext()) {
            WifiConfiguration existingNetworkConfig = iterator.next();
            // Unlike removeNetwork and disableNetwork, this comparison is case-sensitive.
            if (existingNetworkConfig.SSID.equals("\"" + ssid + "\"")) {
                return existingNetworkConfig;
            }
        }

        return null;
    }

    /**
     * 新建Wifi Configuration，按加密方式填入各个字段 eg：wpa/wep/none
     * 
     * @param SSID AP SSID
     * @param Password AP Password
     * @param Type AP CipherType
     * @return Wifi Configuration
     */
    private WifiConfiguration createWifiConfig(String SSID, String Password, int Type) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        // SSID and keys are stored in quotes, which marks them as ASCII strings rather than hex.
        wifiConfig.SSID = "\"" + SSID + "\"";

        if (Type == TYPE_OPEN) { // WIFICIPHER_NOPASS
            // Bit 0 of allowedKeyManagement is KeyMgmt.NONE, so the open profile carries no key.
            wifiConfig.allowedKeyManagement.set(0);
        }
        if (Type == TYPE_WEP) { // WIFICIPHER_WEP
            wifiConfig.hiddenSSID = true;
            wifiConfig.wepKeys[0] = "\"" + Password + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        } else if (Type == TYPE_WPA) {
            wifiConfig.preSharedKey = "\"" + Password + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // Both TKIP and CCMP are allowed for group and pairwise ciphers, so one profile covers
            // WPA and WPA2 personal access points.
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfig;
    }

    /**
     * 获取wifi扫描结果
     * 
     * @return 扫描到的wifi列表
     */
    private List<ScanResult> getWifiList() {
        return wifiManager.getScanResults();
    }

    /**
     * 根据AP所支持的加密算法 判断wifi的CipherType
     * 
     * @param allAPInfo The Capabilities of AP
     * @return int
     */
    private int getCipherType(String allAPInfo) {
        // Checked in the order WEP, PSK, WPS: "[WPA2-PSK-CCMP][WPS][ESS]" contains PSK and yields
        // TYPE_WPA. Anything without WEP or PSK, including empty or null capabilities, is treated
        // as open.
        if (!TextUtils.isEmpty(allAPInfo)) {
            if (allAPInfo.toUpperCase().contains("WEP")) { // WEP
                return TYPE_WEP;
            } else if (allAPInfo.toUpperCase().contains("PSK")) { // WPA
                return TYPE_WPA;
            } else if (allAPInfo.toUpperCase().contains("WPS")) { // NO PASS
                return TYPE_OPEN;
            } else {
                return TYPE_OPEN;
            }
        }
        return TYPE_OPEN;
    }

    /**
     * 取得WIFI_Manager的WifiInfo在WifiInfo可以得到网络的物理号等
     * 
     * @return wifiinfo
     */
    private WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * 把整型ip转换成字符串类型ip
     * 
     * @param ip WifiInfo的ip 为整型
     * @return ip 为字符串形
     */
    private String Int2IP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * wifi是否已经连接
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetwork.isConnected();
    }

    /**
     * wifi的SSID
     */
    public String getApSsid() {
        // Returns the literal NULL when there is no connection info; openAndConnectWifiAp compares
        // this value against the wanted name.
        return (getWifiInfo() == null) ? "NULL" : getWifiInfo().getSSID().replaceAll("\"", "");
    }

    /**
     * wifi的ip
     */
    public String getLocalIP() {
        return Int2IP(getIpAddress());
    }

    /**
     * wifi的ip
     */
    public int getIpAddress() {
        return (getWifiInfo() == null) ? 0 : getWifiInfo().getIpAddress();
    }

    /**
     * 设置wifi是否打开
     */
    public void setWifiEnabled(boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
    }

    /**
     * wifi是否打开
     */
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * 开始搜索wifi热点
     */
    public void startScan() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
    }

    /**
     * 断开当前wifi连接
     */
    public void disconnect() {
        wifiManager.disconnect();
    }

    /**
     * 让wifi重新连接
     */
    public void reconnect() {
        wifiManager.reconnect();
    }

    /**
     * 创建wifi锁
     * 
     * @param lockType lock type
     * @param tag wifi lock tag
     */
    public void creatWifiLock(int lockType, String tag) {
        // Replaces the stored lock; an earlier lock that is still held is not released here.
        wifiLock = wifiManager.createWifiLock(lockType, tag);
    }

    /**
     * 创建wifi锁
     * 
     * @param tag wifi lock tag
     */
    public void creatWifiLock(String tag) {
        wifiLock = wifiManager.createWifiLock(tag);
    }

    /**
     * 锁锁住wifi
     */
    public void acquireWifiLock() {
        if (wifiLock != null) {
            wifiLock.acquire();
        }
    }

    /**
     * 解开锁
     */
    public void releaseWifiLock() {
        // 判断时候锁住
        if (wifiLock != null) {
            // The isHeld guard matters because, by default, WifiLocks are reference-counted, and
            // releasing one that is not held throws.
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    /**
     * wifi连接回调监听
     */
    public interface OnApContectListener {

        /**
         * Both callbacks arrive on the main thread: connected comes from a poll tick or the
         * receiver, and disconnected comes when the 20-second poll ends unanswered.
         */
        void onApContected(String ssid);

        void onApDisconected(String ssid);
    }

}
