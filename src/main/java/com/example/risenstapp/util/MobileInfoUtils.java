/*
 * Opens the phone's own auto-start management screen. The screen is chosen by matching the
 * lower-cased Build.MANUFACTURER against a few vendor strings, each mapped to one system settings
 * activity. If nothing matches, or starting that activity throws, the method falls back to the
 * platform's application-details screen for this app.
 */
package com.example.risenstapp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.example.basiclibery.util.LogUtil;

/**
 * 跳转到手机的自启动管理界面
 */
public class MobileInfoUtils {

    /**
     * 按手机厂商打开其自启动管理界面; 没有对应界面时打开本应用的详情设置页
     */
    public void jumpStartInterface(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets both starts work from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lower-casing plus contains() tolerates differences in case and extra words in the
        // reported manufacturer name.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        LogUtil.d("MobileInfoUtils", "manufacturer=" + manufacturer);
        ComponentName componentName = null;
        if (manufacturer.contains("xiaomi")) {
            componentName = new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            componentName = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (manufacturer.contains("oppo")) {
            componentName = new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (manufacturer.contains("vivo")) {
            componentName = new ComponentName("com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        } else if (manufacturer.contains("meizu")) {
            componentName = new ComponentName("com.meizu.safe",
                    "com.meizu.safe.permission.SmartBGActivity");
        }
        if (componentName != null) {
            // If the mapped activity is absent on this device, startActivity throws. The exception
            // is caught here, so control drops through to the details-screen fallback.
            try {
                intent.setComponent(componentName);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                LogUtil.e("MobileInfoUtils", e.toString());
            }
        }
        // 没有自启动管理界面, 打开应用详情
        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
