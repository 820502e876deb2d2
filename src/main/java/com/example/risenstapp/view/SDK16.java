/*
 * Wraps View.postOnAnimation, which exists from API 16, in a class marked for that level, so
 * callers can keep the call behind a version check.
 */
package com.example.risenstapp.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 用于SDK中postOnAnimation存在兼容性问题
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable){
        view.postOnAnimation(runnable);
    }
}
