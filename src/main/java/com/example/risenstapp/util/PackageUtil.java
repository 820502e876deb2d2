/*
 * Answers questions about installed apps through the PackageManager: whether any activity handles
 * an Intent, whether a package is installed, and that package's PackageInfo. isApkInstalled relies
 * on getInstalledApkInfo, which turns NameNotFoundException into null.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 已安装应用的查询
 */
public class PackageUtil {

    /**
     * 是否有应用能处理该 Intent
     */
    public static boolean queryIntentActivity(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity can resolve an implicit Intent to.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * 应用是否已安装
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        return getInstalledApkInfo(context, packageName) != null;
    }

    /**
     * 已安装应用的包信息, 未安装时为 null
     */
    public static PackageInfo getInstalledApkInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
