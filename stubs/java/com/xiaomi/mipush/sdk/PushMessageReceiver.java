// Stand-in for the MiPush SDK's PushMessageReceiver: the base of the app's receiver. What the push
// service would deliver arrives as a broadcast (the actions registered for it in the manifest) and
// is handed to the app's callbacks:
//   com.xiaomi.mipush.RECEIVE_MESSAGE  Serializable "message" (MiPushMessage): pass-through (1) ->
//       onReceivePassThroughMessage, a notification message (sent here when it is clicked) ->
//       onNotificationMessageClicked; Serializable "command" (MiPushCommandMessage) ->
//       onReceiveRegisterResult for "register", then onCommandResult
//   com.xiaomi.mipush.MESSAGE_ARRIVED  "message" -> onNotificationMessageArrived
// The extra names are this stand-in's own.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("command");
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction()) && message != null) {
            onNotificationMessageArrived(context, message);
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (message != null) {
                if (message.getPassThrough() == 1) {
                    onReceivePassThroughMessage(context, message);
                } else {
                    onNotificationMessageClicked(context, message);
                }
            }
            if (command != null) {
                if ("register".equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                onCommandResult(context, command);
            }
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
