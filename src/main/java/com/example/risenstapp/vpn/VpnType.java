/*
 * Defines four string constants naming VPN types; SANGFORVPN equals the simple name of the
 * SangForVpn class.
 */
package com.example.risenstapp.vpn;

public class VpnType {

    //    定义vpn类型常量
    public static final String TRXVPN = "TRXVpn";
    public static final String SPVPN = "SpVpn";
    public static final String SANGFORVPN = "SangForVpn";
    public static final String VSGVPN = "VsgVpn";
}
