// Stand-in for the Sangfor SSL VPN SDK's VpnCommon: the dotted IPv4 gateway address as the number
// vpnInit takes (0 when it is not an IPv4 address).
package com.sangfor.ssl.common;

public class VpnCommon {

    public static long ipToLong(String ip) {
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                value = (value << 8) | (Integer.parseInt(part) & 0xff);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }
}
