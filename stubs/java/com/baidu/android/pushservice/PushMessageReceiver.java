// Stand-in for the Baidu push SDK's PushMessageReceiver: the base of the app's receiver. What the
// push service would deliver arrives as a broadcast to the receiver (the actions registered for it
// in the manifest) and is handed to the app's callbacks:
//   com.baidu.android.pushservice.action.MESSAGE               "message", "custom_content" -> onMessage
//   com.baidu.android.pushservice.action.notification.ARRIVED  "title", "description", "custom_content" -> onNotificationArrived
//   com.baidu.android.pushservice.action.notification.CLICK    the same extras -> onNotificationClicked
//   com.baidu.android.pushservice.action.RECEIVE               "method" (bind, unbind, set_tags, del_tags, list_tags),
//       int "error_code", "appid", "user_id", "channel_id", "request_id", string lists "success_tags",
//       "fail_tags", "tags" -> onBind / onUnbind / onSetTags / onDelTags / onListTags
// The extra names are this stand-in's own.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String customContent = intent.getStringExtra("custom_content");
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message"), customContent);
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"), customContent);
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), customContent);
        } else if (ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra("method");
            int errorCode = intent.getIntExtra("error_code", 0);
            String requestId = intent.getStringExtra("request_id");
            if ("bind".equals(method)) {
                onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
                        intent.getStringExtra("channel_id"), requestId);
            } else if ("unbind".equals(method)) {
                onUnbind(context, errorCode, requestId);
            } else if ("set_tags".equals(method)) {
                onSetTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), requestId);
            } else if ("del_tags".equals(method)) {
                onDelTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), requestId);
            } else if ("list_tags".equals(method)) {
                onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
            }
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
