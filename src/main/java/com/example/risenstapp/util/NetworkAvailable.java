/*
 * Reports connectivity through ConnectivityManager: whether an active network is connected, and
 * whether a connected mobile network is present.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkAvailable {

	/**
	 * 检查网络是否可用
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// 获取连接管理器
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a missing connectivity service and a missing active network count as offline.
		if (manager == null) {
			return false;
		} else {
			// 获取网络状态信息
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();

			if (networkinfo == null) {
				return false;
			} else {
				return networkinfo.isConnected();
			}
		}
	}

	public static String isNetworkMobileOrWifi(Context context) {
		String networkStatus = null;

		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprs = conn
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		networkStatus = (wifi != null && wifi.isConnected()) ? "wifi" : "wifi";
		// Only this assignment decides the result: "mobile" when a mobile network is connected,
		// otherwise "wifi", even when nothing is connected.
		networkStatus = (gprs != null && gprs.isConnected()) ? "mobile" : "wifi";

		return networkStatus;
	}


}
