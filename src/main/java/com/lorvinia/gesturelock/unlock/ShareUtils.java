/*
 * Keeps two separate on/off flags in private SharedPreferences: the gesture flag in the file
 * "lock" and the fingerprint flag in "FingerprintLock", both under the key "flag". Each call
 * reopens its file from the given Context, and setters use the blocking commit, so a getter run
 * right after reads the new value; a never-set flag reads false.
 */
package com.lorvinia.gesturelock.unlock;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtils {
    /**
     * Overwritten by every method before use, so it holds no state that one call passes to
     * another.
     */
    private static SharedPreferences sp;

    /**
     * 记录是否已经完成设置手势密码
     */
    public static void setIsLock(Context context, boolean lock) {
        sp = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("flag", lock);
        edit.commit();
    }

    /**
     * 判断是否已经设置过手势密码
     */
    public static boolean getIsLock(Context context) {
        sp = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        return sp.getBoolean("flag", false);
    }


    /**
     * 记录是否已经完成设置指纹
     */
    public static void setIsFingerprintLock(Context context, boolean lock) {
        sp = context.getSharedPreferences("FingerprintLock", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("flag", lock);
        edit.commit();
    }

    /**
     * 判断是否已经设置过指纹密码
     */
    public static boolean getIsFingerprintLock(Context context) {
        sp = context.getSharedPreferences("FingerprintLock", Context.MODE_PRIVATE);
        return sp.getBoolean("flag", false);
    }
}
