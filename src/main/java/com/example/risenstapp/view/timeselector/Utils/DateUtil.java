/*
 * Converts between date strings and Date objects with a caller-supplied SimpleDateFormat pattern,
 * returning null or an empty string instead of throwing.
 */
package com.example.risenstapp.view.timeselector.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 字符串转自定义格式
     * @param sDate "2017-07-29"
     * @param pattern "yyyy-MM-dd"
     */
    public static Date parse(String sDate, String pattern) {
        if (TextUtil.isEmpty(sDate)) {
            return null;
        }
        try {
            // A new formatter is built on every call, so no SimpleDateFormat instance is shared
            // between threads; an unparseable string or bad pattern is printed and yields null.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.parse(sDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param pattern "yyyy-MM-dd"
     */
    public static String format(Date date, String pattern) {
        if (date != null) {
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(pattern);
            return mSimpleDateFormat.format(date);
        }
        return "";
    }

}
