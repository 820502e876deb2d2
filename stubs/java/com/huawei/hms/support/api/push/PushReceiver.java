// Stand-in for Huawei HMS 2.x push's PushReceiver: the base of the app's receiver. What the push
// service would deliver arrives as a broadcast (the actions registered for it in the manifest) and
// is handed to the app's callbacks, with the intent's extras as the Bundle:
//   com.huawei.android.push.intent.REGISTRATION  "device_token" -> onToken
//   com.huawei.android.push.intent.RECEIVE       byte[] "msg_data" -> onPushMsg
//   com.huawei.intent.action.PUSH_STATE          boolean "push_state" -> onPushState
//   com.huawei.android.push.intent.CLICK         "event_type" (an Event name) -> onEvent
// The extra names are this stand-in's own. The base callbacks have nothing left to do.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    /** 通知栏事件 */
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, extras.getString("device_token"), extras);
        } else if (ACTION_PUSH_MESSAGE.equals(action)) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, extras.getBoolean("push_state"));
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, Event.valueOf(extras.getString("event_type")), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** 返回 true 表示消息已处理 */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
