// Stand-in for the VSG VPN SDK's HardwareInfoCollector: the terminal facts sent for terminal
// authentication (a hardware mark derived from the device's identifiers, device name,
// manufacturer, IMEI when the app may read it).
package com.torbezo.vpn.logic;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class HardwareInfoCollector {
    private Context context;
    private String hardwareMark;
    private String deviceName;
    private String manufacturer;
    private String imei;

    public HardwareInfoCollector(Context context) {
        this.context = context;
    }

    public void collectHardwarInfo() {
        deviceName = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            imei = id == null ? "" : id;
        } catch (SecurityException e) {
            // 没有读取手机状态的权限
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.HARDWARE + "|" + Build.BOARD;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            hardwareMark = hex.toString();
        } catch (Exception e) {
            hardwareMark = source;
        }
    }

    public String getHardwareMark() {
        return hardwareMark;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getIMEI() {
        return imei;
    }
}
