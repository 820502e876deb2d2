/*
 * Wraps one shared Gson instance for converting between JSON strings and objects; fromJson prints
 * parse failures and returns null instead of throwing.
 */
package com.example.risenstapp.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson 转换
 */
public class GsonUtil {
    private static Gson gson = new Gson();

    /**
     * 无法解析时返回 null
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
