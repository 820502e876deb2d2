/*
 * Wraps android.util.Log so debug, info and error output can all be turned off at once through the
 * static isDebug flag.
 */
package com.example.basiclibery.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf logs a null msg as the text null instead of passing null to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        // Uses the fixed tag LogUtil.
        e("LogUtil", msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
