/*
 * Wraps one AMap location client in a process-wide singleton that reports fixes to a LocationBack
 * supplied by the caller. getInstance builds the client on first use and swaps the callback on
 * every call, so the latest caller receives results. startLocation and stopLocation drive the
 * client and notify the callback. Successful fixes arrive through locationListener, while failures
 * show a toast instead.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 单例定位
 */
public class SingleLocation {
	/**
	 * The first getInstance call fixes the context for the process lifetime; each call sets the
	 * callback that location results go to.
	 */
	private static SingleLocation instance;
	private Context context;
	LocationBack locationBack;
	private AMapLocationClient locationClient;

	private SingleLocation() {
		init();
	}

	private SingleLocation(Context context, LocationBack locationBack) {
		// Keeps the application context so that the singleton does not hold an Activity beyond
		// that Activity's life.
		this.context = context.getApplicationContext();
		this.locationBack = locationBack;
		init();
	}

	private void init() {
		// locationListener is an instance field initializer, which runs before the constructor
		// body, so it is already set when it is passed here.
		locationClient = new AMapLocationClient(context);
		locationClient.setLocationOption(getDefaultOption());
		locationClient.setLocationListener(locationListener);
	}

	public static SingleLocation getInstance(Context context,
			LocationBack locationBack) {
		if (instance == null) {
			instance = new SingleLocation(context, locationBack);
		}
		instance.locationBack = locationBack;
		return instance;
	}

	public void startLocation() {
		if (null != locationClient) {
			locationClient.startLocation();
			// The callback is notified after the client starts, so locationBack must be non-null
			// by this point.
			locationBack.startLocation();
		}
	}

	public void stopLocation() {
		if (null != locationClient) {
			locationBack.stopLocation();
			locationClient.stopLocation();
		}
	}

	private AMapLocationClientOption getDefaultOption() {
		// Configures continuous high-accuracy fixes every 3000 ms, with a 30000 ms network
		// timeout, addresses included and GPS preferred.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		/** 高精度定位模式 */
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		/** 设置是否优先返回GPS定位结果 */
		mOption.setGpsFirst(true);
		/** 连接超时 */
		mOption.setHttpTimeOut(30000);
		/** 设置发送定位请求的时间间隔 单位:毫秒 */
		mOption.setInterval(3000);
		/** 设置是否返回地址信息 */
		mOption.setNeedAddress(true);
		/** 设置是否只定位一次 */
		mOption.setOnceLocation(false);
		/** 设置是否获取最近3s内精度最高的一次定位结果 */
		mOption.setOnceLocationLatest(false);
		// This is a static setter, so the protocol applies to every AMapLocationClient in the
		// process, not only to this option object.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); // 设置网络请求的协议
		/** 设置是否使用传感器 */
		mOption.setSensorEnable(false);
		/** 获取wifi列表 */
		mOption.setWifiScan(true);
		/** 设置是否开启缓存 */
		mOption.setLocationCacheEnable(true);
		return mOption;
	}

	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				// Only successful fixes reach the callback; errors produce a toast, and null
				// locations are dropped silently.
				if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
					location.getLatitude();// 纬度
					location.getLongitude();// 经度
					location.getAddress();// 地址信息
					locationBack.locationLat(location);
				} else {
					Toast.makeText(context, location.getErrorInfo() + location.getLocationDetail(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public interface LocationBack {
		public void startLocation();

		public void stopLocation();

		public void locationLat(AMapLocation location);
	}
}
