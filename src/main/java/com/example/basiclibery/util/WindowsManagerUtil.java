/*
 * Reads display values from the context passed to the constructor: screen width and height in
 * pixels, the status bar height, and dp-to-pixel conversion.
 */
package com.example.basiclibery.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class WindowsManagerUtil {
    private Context context;

    public WindowsManagerUtil(Context context) {
        this.context = context;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int getWindowsWidth() {
        return metrics().widthPixels;
    }

    public int getWindowsHeight() {
        return metrics().heightPixels;
    }

    /**
     * 状态栏高度
     */
    public int getAppclitionHeight(Context context) {
        // Looks up the platform dimension named status_bar_height. An id of 0 means the resource
        // was not found, and the method then returns 0. It uses the context argument, not the
        // stored one.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * metrics().density + 0.5f);
    }
}
