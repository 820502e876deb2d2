/*
 * Logs each extra of an Activity's Intent, or of any Bundle, as key=value lines prefixed with the
 * caller's class name, and logs a single line instead when the bundle is null.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.example.basiclibery.util.LogUtil;

/**
 * 打印 Intent / Bundle 中的参数, 便于调试
 */
public class IntentUtil {
    private static final String TAG = "IntentUtil";

    public static void logExtra(Activity activity) {
        logExtra(activity.getIntent().getExtras(), activity);
    }

    public static void logExtra(Bundle bundle, Context context) {
        if (bundle == null) {
            LogUtil.d(TAG, context.getClass().getSimpleName() + " 无参数");
            return;
        }
        for (String key : bundle.keySet()) {
            LogUtil.d(TAG, context.getClass().getSimpleName() + " " + key + "=" + bundle.get(key));
        }
    }
}
