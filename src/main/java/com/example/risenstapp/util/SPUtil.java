/*
 * Reads, writes and clears values in one private SharedPreferences file.
 */
package com.example.risenstapp.util;

import android.content.Context;

/**
 * 应用数据的 SharedPreferences 存取(如搜索历史), 注销时整体清除
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        // Every value is stored as its String.valueOf text, and the default is converted the same
        // way. An int 5 is saved as "5" and comes back from get as the String "5", not an Integer.
        // commit() writes synchronously.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, String.valueOf(object)).commit();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(key, String.valueOf(defaultObject));
    }

    /**
     * 清除全部数据
     */
    public static void clear(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
