/*
 * Checks whether a string is null or empty.
 */
package com.example.risenstapp.view.timeselector.Utils;

public class TextUtil {

    /**
     * null或空字符串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
