/*
 * Static string helpers for config and data values: converting null to a default, extracting
 * arguments from call-like text such as "fn('a','b')", stripping config-key markers, validating
 * mobile numbers, and emptiness tests that count the text "null" as empty.
 */
package com.example.risenstapp.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * String.valueOf returns "null" for a null obj, so both null and the literal text "null" give
     * "". An object whose toString throws NullPointerException also gives "".
     */
    public static String getString(Object obj) {
        try {
            return "null".equals(String.valueOf(obj)) ? "" : String.valueOf(obj);
        } catch (NullPointerException e) {
            return "";
        }
    }
    /**
     * Drops a trailing ".0": 12.0 gives "12", "3.05" stays as it is, and null gives "".
     */
    public static String getStringNew(Object obj) {
        if(String.valueOf(obj).lastIndexOf(".0")==-1){
         return "null".equals(String.valueOf(obj)) ? "" : String.valueOf(obj);
        }else{
            if(String.valueOf(obj).lastIndexOf(".0")==String.valueOf(obj).length()-2){
                return  String.valueOf(obj).substring(0,String.valueOf(obj).lastIndexOf(".0"));
            }else{
                return "null".equals(String.valueOf(obj)) ? " " : String.valueOf(obj);
            }
        }
    }


    /**
     * Example: "fn('a', 'b')" gives ["a", " b"], with spaces kept. Returns null when either
     * parenthesis is missing.
     */
    public static String[] getParamArray(String data) {

        if (data == null || data.indexOf("(") == -1 || data.lastIndexOf(")") == -1) {
            return null;
        }
        int start = data.indexOf("(");
        int end = data.lastIndexOf(")");
        data = data.substring(start + 1, end);
        data = data.replaceAll("'", "");
        return data.split(",");
    }

    /**
     * Removes every occurrence, not just prefixes: " ds.[userName] " gives "userName".
     */
    public static String getConfigKey(String option) {
        if (option == null) {
            return "";
        }
        option = option.trim();
        option = option.replace("ds.", "");
        option = option.replace("[", "");
        option = option.replace("]", "");
        option = option.replace("app.", "");
        option = option.replace("this.", "");
        return option;
    }

    /**
     * True if "ds.", "this." or "app." occurs anywhere in option.
     */
    public static boolean hasConfigKey(String option) {
        if (option == null) {
            return false;
        }
        boolean flag = false;
        flag = option.contains("ds.");
        if (!flag) {
            flag = option.contains("this.");
        }
        if (!flag) {
            flag = option.contains("app.");
        }
        return flag;
    }

    /**
     * Same as getString but defaults to "14".
     */
    public static String getStringToFontSize(Object obj) {
        try {
            return "null".equals(String.valueOf(obj)) ? "14" : String.valueOf(obj);
        } catch (NullPointerException e) {
            return "14";
        }
    }

    /**
     * Matches eleven digits starting with 13, 17, 15 plus any digit but 4, or 18 plus 0 or 5-9.
     * "13812345678" matches; "15412345678" and "18112345678" do not. A null argument throws.
     */
    public static boolean isMobileNum(String mobileNums) {
        return p.matcher(mobileNums).matches();
    }

    public static Pattern p = Pattern.compile("^((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");

    /**
     * Empty or "null" input gives a one-element array holding "". With a comma, quotes are removed
     * and the text between the first '(' and the last ')' is split on ','; e.g. "f('a','b')" gives
     * ["a", "b"]. Otherwise the text inside the first parentheses, or the whole string, is split
     * on "],".
     */
    public static String[] subTxtArray(String str) {
        if (("".equals(String.valueOf(str))) | ("null".equals(String.valueOf(str)))) {
            return "".split("],");
        } else {
            if (str.indexOf(",") != -1) {
                str = str.replaceAll("'", "");
                str = str.substring(str.indexOf("(") + 1, str.lastIndexOf(")"));
                return str.split(",");
            }
            return (str.indexOf(")") != -1 ? subTxt(str) : str).replaceAll("'", "").split("],");
        }
    }

    /**
     * Returns the text between the first '(' and the first ')'; without a '(' it starts at index
     * 0.
     */
    public static String subTxt(String str) {
        if ("".equals(str)) {
            return "";
        }
        return str.substring(str.indexOf("(") + 1, str.indexOf(")"));
    }

    /**
     * Returns "1" when str starts with '{' or '[' and "0" otherwise, including for "". str must be
     * non-null.
     */
    public static String judgeJson(String str) {
        boolean isJson = !(str.startsWith("{") || str.startsWith("["));
        if (!TextUtils.isEmpty(str) && !isJson) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Matches "null" case-sensitively only; isEmptyNew also accepts blank text.
     */
    public static boolean isEmpty(String params) {
        return TextUtils.isEmpty(params) || "null".equals(params);
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmptyNew(String obj) {
        // Also empty: "null" in any letter case, and text made only of spaces, tabs, CR and LF.
        // For example, " \t\n" is empty but " a " is not.
        if (obj == null || "".equals(obj)
                || ("null".equalsIgnoreCase(obj))) {
            return true;
        } else {
            for (int i = 0; i < obj.length(); i++) {
                char c = obj.charAt(i);
                if ((c != ' ') && (c != '\t') && (c != '\r') && (c != '\n')) {
                    return false;
                }
            }
            return true;
        }
    }
}
