/*
 * Callback contract with a single no-argument method that implementers run on success.
 */
package com.example.risenstapp.listener;

/**
 * VPN连接成功回调接口
 */
public interface VpnCallResultListener {
    void vpnResultSuccess();
}
