/*
 * Wraps the Android WifiManager to switch Wi-Fi on and off, scan, hold a Wi-Fi lock and join
 * networks by SSID. Connection info is read once in the constructor, so the MAC, BSSID, IP,
 * network id and SSID getters report the state at construction, not the live link. Scan results
 * and saved networks are cached by startScan and read by getWifiList, getConfiguration,
 * connectConfiguration and lookUpScan, so startScan must run before those. wifiConnect is the main
 * join path: it re-enables a saved configuration with the same quoted SSID, or builds one with
 * createWifiInfo and registers it through addNetwork.
 */
package com.example.risenstapp.wifimanager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiAdmin {

    private WifiManager wifiManager;//定义一个WifiManager对象
    private WifiInfo wifiInfo;//定义一个WifiInfo 对象
    private List<ScanResult> wifiList;
    private List<WifiConfiguration> wifiConfigurationList;
    private WifiManager.WifiLock wifiLock;

    private Context context;

    public WifiAdmin(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
    }

    /**
     * 创建WIFI锁
     */
    public void createWifiLock() {
        // The lock is created only here, and acquireWifiLock and releaseWifiLock dereference it,
        // so this must be called before either.
        wifiLock = wifiManager.createWifiLock("Test");
    }

    /**
     * 对附近的接入点进行扫描
     */
    public void startScan() {
        // Scanning is asynchronous, so getScanResults right after the request returns the last
        // completed scan rather than this one.
        wifiManager.startScan();
        wifiList = wifiManager.getScanResults();
        wifiConfigurationList = wifiManager.getConfiguredNetworks();
    }

    /**
     * 打开WiFi
     */
    public boolean openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            // true means enabling was requested, not that Wi-Fi is already on; false means it was
            // enabled before the call.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关闭WIFI
     */
    public void closeWifi() {
        if (wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(false);
    }

    /**
     * 检查当前WIFI状态
     * //WIFI_STATE_DISABLING  0 WIFI正在关闭
     * //WIFI_STATE_DISABLED   1 WIFI 关闭
     * //WIFI_STATE_ENABLING   2 WIFI正在开启
     * //WIFI_STATE_ENABLED    3 WIFI 准备好
     * //WIFI_STATE_UNKNOWN    4 未知状态
     */
    public int checkState() {
        return wifiManager.getWifiState();
    }

    /**
     * 锁定WifiLock
     */
    public void acquireWifiLock() {
        wifiLock.acquire();
    }

    /**
     * 解锁WIFILOCK
     */
    public void releaseWifiLock() {
        //判断时候锁定
        if (wifiLock.isHeld()) {
            // Releasing only while held avoids the exception a reference-counted lock throws on an
            // unbalanced release.
            wifiLock.release();
        }
    }

    /**
     * 得到配置好的网络
     */
    public List<WifiConfiguration> getConfiguration() {
        return wifiConfigurationList;
    }

    /**
     * 指定配置好的网络进行连接
     */
    public void connectConfiguration(int index) {
        // 索引超出配置好的网络索引返回
        if (index >= wifiConfigurationList.size()) {
            // An index equal to or beyond the cached list size returns without connecting, e.g.
            // index 3 with three saved networks.
            return;
        }
        // 连接配置好的指定ID的网络
        wifiManager.enableNetwork(wifiConfigurationList.get(index).networkId, true);
    }

    /**
     * 得到网络列表
     */
    public List<ScanResult> getWifiList() {
        return wifiList;
    }

    /**
     * 查看扫描结果
     */
    public StringBuilder lookUpScan() {
        StringBuilder stringBuilder = new StringBuilder();
        // Entries are numbered from 1, e.g. the first scan result is written as Index_1: followed
        // by its toString and a newline.
        for (int i = 0; i < wifiList.size(); i++) {
            stringBuilder
                    .append("Index_" + new Integer(i + 1).toString() + ":")
                    .append((wifiList.get(i)).toString())
                    .append("\n");
        }
        return stringBuilder;
    }

    /**
     * 得到MAC地址
     */
    public String getMacAddress() {
        // These getters fall back to "NULL", "" or 0 when no connection info was obtained at
        // construction.
        return (wifiInfo == null) ? "NULL" : wifiInfo.getMacAddress();
    }

    /**
     * 得到接入点的BSSID
     */
    public String getBSSID() {
        return (wifiInfo == null) ? "NULL" : wifiInfo.getBSSID();
    }

    /**
     * 得到IP地址
     */
    public int getIPAddress() {
        return (wifiInfo == null) ? 0 : wifiInfo.getIpAddress();
    }

    /**
     * 得到连接的ID
     */
    public int getNetworkId() {
        return (wifiInfo == null) ? 0 : wifiInfo.getNetworkId();
    }

    /**
     * 得到WifiInfo的所有信息包
     */
    public String getWifiInfo() {
        return (wifiInfo == null) ? "NULL" : wifiInfo.toString();
    }

    /**
     * 得到ssid
     */
    public String getSSID() {
        return wifiInfo == null ? "" : wifiInfo.getSSID();
    }

    /**
     * 添加一个网络并连接
     */
    public void addNetwork(WifiConfiguration wcg, String ssid) {
        // addNetwork returns -1 when the system rejects the configuration; enableNetwork is still
        // called with that id before the fallback below.
        int wcgID = wifiManager.addNetwork(wcg);

        // Passing true disables the other networks so the device tries to join this one.
        boolean b = wifiManager.enableNetwork(wcgID, true);
        System.out.println("WifiAdmin===>" + "wcgID-->" + wcgID);
        System.out.println("WifiAdmin===>" + "b-->" + b);

        if (wcgID == -1) {
            // On -1, a saved configuration with the same SSID is enabled instead; without one the
            // method just returns.
            WifiConfiguration config = findSavedConfig(ssid);
            if (config == null) return;
            boolean bb = wifiManager.enableNetwork(config.networkId, true);
            System.out.println("WifiAdmin===" + "bb-->" + bb);
        }
    }

    /**
     * 断开指定ID的网络
     */
    public void disconnectWifi(int netId) {
        // Disabling first stops the system from joining this network again by itself right after
        // the disconnect.
        wifiManager.disableNetwork(netId);
        wifiManager.disconnect();
    }

    /**
     * 判断是否存在网络
     *
     * @param ssid
     */
    private WifiConfiguration findSavedConfig(String ssid) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration config : existingConfigs) {
                // Saved SSIDs are stored in double quotes, so the plain name is wrapped before
                // comparing, e.g. MyNet matches the stored value "MyNet" with its quotes.
                if (config.SSID.equals("\"" + ssid + "\"")) {
                    return config;
                }
            }
        }

        return null;
    }

    /**
     * 判断Wifi连接
     *
     * @param SSID
     */
    public boolean isConnectCurWifi(String SSID) {
        getSSID();
        // Compares against the SSID cached at construction, which WifiInfo reports in quotes; with
        // no WifiInfo the SSID is "" and the result is false.
        if (getSSID().equals("\"" + SSID + "\"")) {
            return true;
        }
        return false;
    }

    /**
     * Builds a configuration for the quoted SSID, with type choosing the security: 1 open, 2 WEP
     * with the password as key 0, 3 WPA-PSK with TKIP and CCMP; any other type leaves all the
     * cleared bitsets empty.
     */
    public WifiConfiguration createWifiInfo(String ssid, String wifiPwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + ssid + "\"";
        android.net.wifi.WifiConfiguration tempConfig = findSavedConfig(ssid);
        if (tempConfig != null) {
            // The old saved network is removed here, while only building the config, so it is gone
            // even if the caller never adds the new one.
            wifiManager.removeNetwork(tempConfig.networkId);
        }
        if (type == 1) //WIFICIPHER_NOPASS
        {
            config.wepKeys[0] = "\"\"";
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (type == 2) //WIFICIPHER_WEP
        {
            config.hiddenSSID = true;
            // The key is wrapped in quotes, the form WifiConfiguration uses for an ASCII WEP key;
            // hiddenSSID makes the device probe for the network by name.
            config.wepKeys[0] = "\"" + wifiPwd + "\"";
            config.allowedAuthAlgorithms.set(android.net.wifi.WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (type == 3) //WIFICIPHER_WPA
        {
            // A quoted preSharedKey marks an ASCII passphrase rather than a hex key.
            config.preSharedKey = "\"" + wifiPwd + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(android.net.wifi.WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(android.net.wifi.WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(android.net.wifi.WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    /**
     * A saved network with this SSID is just re-enabled and the password and type are ignored;
     * otherwise a new configuration is built and added.
     */
    public void wifiConnect(String wifiName, String wifiPwd, int type) {
        WifiConfiguration tempConfig = this.findSavedConfig(wifiName);
        if (tempConfig == null) {
            android.net.wifi.WifiConfiguration wifiConfig = createWifiInfo(wifiName, wifiPwd, type);
            addNetwork(wifiConfig, wifiName);
        } else {
            boolean b = wifiManager.enableNetwork(tempConfig.networkId, true);
            System.out.println("WifiAdmin===>" + "b-->" + b);
        }
    }

}
