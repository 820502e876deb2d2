/*
 * Handles callbacks from the imported push-service PushMessageReceiver: bind results, pass-through
 * messages, notification arrival and clicks, and tag and unbind replies. A successful bind stores
 * the channel id in the shared MyApplication.CHANNELID. onNotificationArrived sets the launcher
 * badge from the badge field of the custom content when MyApplication.badgeStart is set.
 * onNotificationClicked copies four routing fields from the custom content into instance fields.
 * It then starts TransitionActivity with those fields when MyApplication.isrun is true, or
 * IndexActivity otherwise. The tag, list and unbind callbacks only log their results.
 */
package com.example.risenstapp.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.TransitionActivity;
import com.example.risenstapp.badge.BadgeUtil;
import com.example.risenstapp.route.ActionUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBaiduReceiver extends PushMessageReceiver {
    /** TAG to Log */
	public static final String TAG = "PushBaiduReceiver";
    /**
     * Routing values filled by onNotificationClicked and passed as extras to TransitionActivity.
     * They start as empty strings.
     */
    String vduuid="";
    String vdtitle="";
    String vdurl="";
    String appaction="";
    ActionUtil actionUtil;
    /**
     * 绑定请求的结果回调。绑定成功时保存channel id。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        LogUtil.d(TAG, responseString);
        // Only errorCode 0 counts as success; on any other code CHANNELID keeps its previous
        // value.
        if (errorCode == 0) {
            // 绑定成功
        	MyApplication.CHANNELID=channelId;
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        LogUtil.d(TAG, messageString);

        // Empty custom content skips parsing entirely, and a parse failure is only printed.
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);  
                @SuppressWarnings("unused")
				String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }  
            
        }
        
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        LogUtil.d(TAG, notifyString);
        // With empty custom content the routing fields keep their current values, and the launch
        // below still happens.
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                // optString gives "" for a missing key, so every present key is still read.
                customJson = new JSONObject(customContentString);
               // Because optString returns "", an absent key also overwrites any earlier value
               // with an empty string.
               vduuid= customJson.optString("vduuid");
                vdtitle=customJson.optString("vdtitle");
                vdurl=customJson.optString("vdurl");
                appaction = customJson.optString("appaction");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent2 = new Intent();
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Logs the isrun flag that decides which activity is started next.
		LogUtil.e("- -",""+MyApplication.isrun);
		// Unlike the HWReceiver path, IndexActivity is started here without ACTION_MAIN or the
		// launcher category.
		if(MyApplication.isrun){
			intent2.setClass(context, TransitionActivity.class);
			intent2.putExtra("vduuid",vduuid);
			intent2.putExtra("vdtitle",vdtitle);
			intent2.putExtra("vdurl",vdurl);
			intent2.putExtra("appaction",appaction);
			context.getApplicationContext().startActivity(intent2);
		}else {
			intent2.setClass(context, IndexActivity.class);
			context.getApplicationContext().startActivity(intent2);
		}
    }
    
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        LogUtil.d(TAG, notifyString);

        // The badge changes only when the custom content is non-empty and badgeStart is set. A
        // missing or null badge key, invalid JSON, or a non-numeric value sets the badge to 1. For
        // example, {"badge":"5"} sets 5 and {"badge":"x"} sets 1.
        if (!TextUtils.isEmpty(customContentString)&&MyApplication.badgeStart) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("badge")){
                    // The badge string is parsed twice, once for the log and once for BadgeUtil. A
                    // NumberFormatException from the first parse goes straight to the fallback of
                    // 1.
                    LogUtil.d(TAG,""+Integer.parseInt(customJson.getString("badge")));
                    BadgeUtil.setBadge(context,Integer.parseInt(customJson.getString("badge")));
                }else
                    BadgeUtil.setBadge(context,1);
            } catch (JSONException e) {
                BadgeUtil.setBadge(context,1);
                e.printStackTrace();
            } catch (NumberFormatException e) {
                BadgeUtil.setBadge(context,1);
                e.printStackTrace();
            }
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        // Tag results are only logged; no state changes here.
        LogUtil.d(TAG, responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtil.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        LogUtil.d(TAG, responseString);
    }

    /**
     * 解绑定的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param requestId
     *            请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        // The unbind result is only logged; CHANNELID is left as it was.
        LogUtil.d(TAG, responseString);
    }

}
