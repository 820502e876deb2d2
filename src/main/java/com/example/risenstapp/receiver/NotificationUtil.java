/*
 * Builds and posts one system notification from a JSON payload whose string fields title and
 * content become its title and text. Tapping it opens IndexActivity through the PendingIntent from
 * getDefalutIntent, and the notification clears itself when tapped.
 */
package com.example.risenstapp.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.IndexActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
    public static void showNotification(Context con, String content) {
        NotificationManager manage = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(con);
        try {
            // A missing title or content key, or text that is not JSON, throws JSONException, and
            // nothing is posted.
            JSONObject jsonobject = new JSONObject(content);
            String title = jsonobject.getString("title");
            String message = jsonobject.getString("content");
            builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(getDefalutIntent(con, Notification.FLAG_AUTO_CANCEL))
                .setTicker("通知来啦")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.push_small);
                // The fixed id 0 makes each new notification replace the previous one instead of
                // stacking.
                manage.notify(0, builder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static PendingIntent getDefalutIntent(Context con, int flags) {
        // Request code 0 with FLAG_UPDATE_CURRENT means every call resolves to the same
        // PendingIntent for IndexActivity.
        return PendingIntent.getActivity(con, 0, new Intent(con, IndexActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
