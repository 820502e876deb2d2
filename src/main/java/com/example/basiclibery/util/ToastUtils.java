/*
 * Shows a short or long Toast with the given text; toast() is another name for the short form.
 */
package com.example.basiclibery.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {

    public static void showShortToast(Context context, String msg) {
        // Toast.show must be called from a thread with a Looper, normally the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void toast(Context context, String msg) {
        showShortToast(context, msg);
    }
}
