/*
 * Parses a Bluetooth LE advertisement. fromScanData looks for two marker bytes at a few possible
 * offsets, then reads a 16-byte identifier and two 16-bit numbers at fixed distances from the
 * match. The results go into an iBeacon object together with the device address.
 */
package com.example.risenstapp.ibeacon;

import android.bluetooth.BluetoothDevice;

/**
 * 从蓝牙扫描的广播数据中解析 iBeacon
 */
public class IBeaconClass {

    public static class iBeacon {
        public String proximityUuid;
        public int major;
        public int minor;
        public String bluetoothAddress;
    }

    /**
     * 广播数据中含 iBeacon 标识(0x02 0x15)时解析出 uuid、major、minor, 不是 iBeacon 时返回 null
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        // startByte runs from 2 to 5, so the marker pair is tested at indices 4–5 up to 7–8 of
        // scanData.
        int startByte = 2;
        boolean patternFound = false;
        while (startByte <= 5) {
            if (((int) scanData[startByte + 2] & 0xff) == 0x02 && ((int) scanData[startByte + 3] & 0xff) == 0x15) {
                patternFound = true;
                break;
            }
            startByte++;
        }
        if (!patternFound) {
            return null;
        }
        iBeacon beacon = new iBeacon();
        // Big-endian 16-bit values, e.g. bytes 0x01 0x02 give 1 × 256 + 2 = 258; minor is read the
        // same way from the next two bytes.
        beacon.major = (scanData[startByte + 20] & 0xff) * 0x100 + (scanData[startByte + 21] & 0xff);
        beacon.minor = (scanData[startByte + 22] & 0xff) * 0x100 + (scanData[startByte + 23] & 0xff);
        StringBuilder hex = new StringBuilder();
        // The 16 bytes right after the marker pair become 32 lowercase hex digits, which are then
        // split into the dashed groups.
        for (int i = startByte + 4; i < startByte + 20; i++) {
            hex.append(String.format("%02x", scanData[i] & 0xff));
        }
        // 8-4-4-4-12
        beacon.proximityUuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
                + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
        beacon.bluetoothAddress = device.getAddress();
        return beacon;
    }
}
