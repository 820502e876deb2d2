/*
 * Treats a device as a tablet when the size bits of its screenLayout are large or extra-large.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 设备判断，例如判断是 Pad 还是 Phone
 * 
 */

public class DeviceUtil {
	/**
	 * Normal, small and undefined sizes fall below SIZE_LARGE and return false.
	 */
	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
