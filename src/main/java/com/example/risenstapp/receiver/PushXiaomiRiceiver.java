/*
 * Receives MiPush callbacks and records message and command results in instance fields.
 * Pass-through messages update the badge through setBadge, which reads a badge field from the
 * message content when MyApplication.badgeStart is set. A notification click starts IndexActivity
 * only when MyApplication.isrun is false, and an arrival is only recorded and logged.
 * onCommandResult stores the arguments of successful commands. A successful register also
 * publishes the registration id as MyApplication.CHANNELID, the field the other receivers share.
 */
package com.example.risenstapp.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.badge.BadgeUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushXiaomiRiceiver extends PushMessageReceiver {

    private String mRegId;
    /**
     * Content of the latest message. setBadge parses this field rather than its argument, so it
     * must be assigned before setBadge runs.
     */
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;

    /**
     * 接收服务器发来的透传消息
     *
     * @param context
     * @param mMiPushMessage
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage mMiPushMessage) {
        LogUtil.d("PushXiaomiRiceiver","onReceivePassThroughMessage="+mMiPushMessage.toString());
        mMessage = mMiPushMessage.getContent();
        // Only the first non-empty of topic, alias and user account is recorded, in that order.
        // For example, a message with both a topic and an alias updates mTopic only.
        if (!TextUtils.isEmpty(mMiPushMessage.getTopic())) {
            mTopic = mMiPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(mMiPushMessage.getAlias())) {
            mAlias = mMiPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(mMiPushMessage.getUserAccount())) {
            mUserAccount = mMiPushMessage.getUserAccount();
        }
        // Runs after mMessage is assigned, because setBadge parses mMessage.
        setBadge(context,mMiPushMessage);

    }

    /**
     * 接收服务器发来的通知栏消息（用户点击通知栏时触发）
     *
     * @param context
     * @param mMiPushMessage
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage mMiPushMessage) {
        mMessage = mMiPushMessage.getContent();
        if (!TextUtils.isEmpty(mMiPushMessage.getTopic())) {
            mTopic = mMiPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(mMiPushMessage.getAlias())) {
            mAlias = mMiPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(mMiPushMessage.getUserAccount())) {
            mUserAccount = mMiPushMessage.getUserAccount();
        }
        // When the app is already running, a click opens nothing here; only a cold start launches
        // IndexActivity.
        if(!MyApplication.isrun){
            Intent intent2 = new Intent();
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setClass(context, IndexActivity.class);
            context.getApplicationContext().startActivity(intent2);
        }

    }

    /**
     * 接受服务器发来的通知栏消息（消息到达客户端时触发）
     *
     * @param context
     * @param mMiPushMessage
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage mMiPushMessage) {

        mMessage = mMiPushMessage.getContent();
        if (!TextUtils.isEmpty(mMiPushMessage.getTopic())) {
            mTopic = mMiPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(mMiPushMessage.getAlias())) {
            mAlias = mMiPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(mMiPushMessage.getUserAccount())) {
            mUserAccount = mMiPushMessage.getUserAccount();
        }
        LogUtil.d("PushXiaomiRiceiver","onNotificationMessageArrived="+"content:"+mMessage);

    }

    /**
     * Sets the badge through BadgeUtil.setMiBadge, passing along the message title and
     * description. Empty mMessage or badgeStart false leaves the badge unchanged. A missing badge
     * key, invalid JSON or a non-numeric value uses 1; for example, {"badge":"3"} gives 3.
     */
    private void setBadge(Context context,MiPushMessage mMiPushMessage){
        String content = mMiPushMessage.getDescription();
        String title = mMiPushMessage.getTitle();
        if (!TextUtils.isEmpty(mMessage)&&MyApplication.badgeStart) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(mMessage);
                if (!customJson.isNull("badge")){
                    LogUtil.d("PushXiaomiRiceiver","onNotificationMessageArrived="+"content:"+Integer.parseInt(customJson.getString("badge")));
                    BadgeUtil.setMiBadge(context,Integer.parseInt(customJson.getString("badge")),title,content);
                }else
                    BadgeUtil.setMiBadge(context,1,title,content);
            } catch (JSONException e) {
                BadgeUtil.setMiBadge(context,1,title,content);
                e.printStackTrace();
            } catch (NumberFormatException e) {
                BadgeUtil.setMiBadge(context,1,title,content);
                e.printStackTrace();
            }
        }
    }
    /**
     * 接受客户端向服务器发送消息的回执
     *
     * @param context
     * @param mMiPushCommandMessage
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage mMiPushCommandMessage) {
        LogUtil.e("小米推送返回值",mMiPushCommandMessage.getResultCode()+"");
        String command = mMiPushCommandMessage.getCommand();
        List<String> arguments = mMiPushCommandMessage.getCommandArguments();
        // A null or short argument list yields null instead of an index error; cmdArg2 is used
        // only by accept-time.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each command updates state only when its result code is 0. For example, register with
        // code 0 and arguments [id] sets both mRegId and CHANNELID to id.
        if ("register".equals(command)) {
            if (mMiPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                MyApplication.CHANNELID=mRegId;
            }
        } else if ("set-alias".equals(command)) {
            if (mMiPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (mMiPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (mMiPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (mMiPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time stores its first two arguments as the start and end of the window.
            if (mMiPushCommandMessage.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * 接收客户端向服务器发送注册命令消息后返回的结果
     *
     * @param context
     * @param mMiPushCommandMessage
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage mMiPushCommandMessage) {
        LogUtil.e("小米推送注册返回值",mMiPushCommandMessage.getResultCode()+"");
        String command = mMiPushCommandMessage.getCommand();
        List<String> arguments = mMiPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Unlike onCommandResult, a successful register here sets only mRegId and leaves
        // MyApplication.CHANNELID unchanged.
        if ("register".equals(command)) {
            if (mMiPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }

        }
    }
}
