/*
 * Maps each function label to its icon resource; insertion order sets cell order, and the click
 * handler acts on positions 0 and 1.
 */
package com.lorvinia.djim.util;

import com.risen.tclibrary.R;

import java.util.LinkedHashMap;

public class FunctionUtils {

    /**
     * function name to icon resource ID
     */
    public static LinkedHashMap<String, Integer> FUNCTION_MAP = new LinkedHashMap<>();

    static {
        FUNCTION_MAP.put("相册", R.mipmap.icon_chat_photo);
        FUNCTION_MAP.put("相机", R.mipmap.icon_chat_photograph);
    }
}
