/*
 * Classifies the device ROM for badge handling. getSystem probes two system properties in a fixed
 * order, then checks the Build.DISPLAY string. Each probe goes through getProp, which reads
 * android.os.SystemProperties by reflection and turns any failure into "".
 */
package com.example.risenstapp.badge;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 手机系统(ROM)判断, 角标按系统设置
 */
public class OSUtils {
    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_FLYME = "sys_flyme";
    public static final String SYS_OTHER = "sys_other";

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    /**
     * @return SYS_EMUI, SYS_MIUI, SYS_FLYME 或 SYS_OTHER
     */
    public static String getSystem() {
        // The first non-empty property wins, so a device that exposes both version properties is
        // reported as SYS_MIUI.
        if (!"".equals(getProp(KEY_MIUI_VERSION_NAME))) {
            return SYS_MIUI;
        }
        if (!"".equals(getProp(KEY_EMUI_VERSION))) {
            return SYS_EMUI;
        }
        // Lowercasing makes the match case-insensitive, so "Flyme 8" and "FLYME" both match.
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return SYS_FLYME;
        }
        return SYS_OTHER;
    }

    /**
     * 读取系统属性, 没有时为 ""
     */
    private static String getProp(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            // The "" default given to get is what getSystem compares against, so a missing
            // property and a reflection failure look the same.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
