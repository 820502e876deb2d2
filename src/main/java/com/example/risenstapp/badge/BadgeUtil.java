/*
 * Sets or clears the unread count on the app icon in the form each launcher family accepts: EMUI
 * through the Huawei launcher's content provider, MIUI through a count attached to a posted
 * notification, and others through a BADGE_COUNT_UPDATE broadcast. Every path except the MIUI ones
 * needs the launcher activity from getLauncherComponent. The MIUI path always posts under one
 * notification id, so a new count replaces the old notification and clearBadge can cancel it.
 */
package com.example.risenstapp.badge;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.receiver.NotificationUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 应用图标角标(未读数)
 */
public class BadgeUtil {
    private static final String TAG = "BadgeUtil";
    /**
     * 小米角标随通知显示, 使用的通知 id
     */
    private static final int MI_BADGE_NOTIFY_ID = 100;

    /**
     * 设置角标; 华为用桌面的角标接口, 其它桌面发角标广播
     */
    public static void setBadge(Context context, int count) {
        // Without a launch intent there is no icon to badge, so nothing is sent.
        ComponentName launcher = getLauncherComponent(context);
        if (launcher == null) {
            return;
        }
        if (OSUtils.SYS_EMUI.equals(OSUtils.getSystem())) {
            try {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", launcher.getClassName());
                extra.putInt("badgenumber", count);
                // The launcher needs the package and launcher class to find the icon, and
                // badgenumber as the count; 0 removes the badge.
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } catch (Exception e) {
                // Failures, such as a launcher without this provider, are only logged; the method
                // returns normally.
                LogUtil.e(TAG, "华为角标设置失败:" + e.toString());
            }
        } else {
            // Launchers that do not listen for this broadcast ignore it, so the call has no effect
            // there.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcher.getClassName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * 小米: 角标数随通知设置, 显示一条带数量的通知; 其它系统同 setBadge
     */
    public static void setMiBadge(Context context, int count, String title, String content) {
        if (!OSUtils.SYS_MIUI.equals(OSUtils.getSystem())) {
            // On any system but MIUI this is the same as setBadge and the title and content are
            // unused.
            setBadge(context, count);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel, so tapping the notification also removes it and the count shown with it.
        Notification notification = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(NotificationUtil.getDefalutIntent(context, Notification.FLAG_AUTO_CANCEL))
                .setSmallIcon(R.drawable.push_small)
                .setAutoCancel(true)
                .build();
        try {
            // The count is set by reflection on MIUI's extra notification object; if that fails,
            // the notification is still posted without a count.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            LogUtil.e(TAG, "小米角标设置失败:" + e.toString());
        }
        // Reusing one id replaces the previous badge notification instead of adding a second one.
        manager.notify(MI_BADGE_NOTIFY_ID, notification);
    }

    /**
     * 清除角标
     */
    public static void clearBadge(Context context) {
        if (OSUtils.SYS_MIUI.equals(OSUtils.getSystem())) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On MIUI the count belongs to the notification, so cancelling it clears the badge.
            manager.cancel(MI_BADGE_NOTIFY_ID);
        } else {
            // Other systems get a count of 0, which needs the launcher activity just as setting
            // does.
            setBadge(context, 0);
        }
    }

    private static ComponentName getLauncherComponent(Context context) {
        // The launch intent's component is the activity shown on the home screen; the method
        // returns null when the package has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent == null ? null : intent.getComponent();
    }
}
