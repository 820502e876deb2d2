/*
 * Receives callbacks from the HMS PushReceiver base class and turns them into app state,
 * notifications, badge counts and activity launches. onToken stores the push token in the shared
 * static MyApplication.CHANNELID. onPushMsg decodes a pass-through payload and shows it through
 * NotificationUtil. When MyApplication.badgeStart is set, onPushMsg also updates the launcher
 * badge through BadgeUtil. onEvent handles taps on a notification or its button: it cancels the
 * tapped notification, reads four routing fields from the pushMsg JSON array, and then starts
 * TransitionActivity with them if MyApplication.isrun is true, or IndexActivity as a launcher
 * start otherwise.
 */
package com.example.risenstapp.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.TransitionActivity;
import com.example.risenstapp.badge.BadgeUtil;
import com.example.risenstapp.util.IntentUtil;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HWReceiver extends PushReceiver {

	// 获取token回调
	@Override
	public void onToken(Context context, String token, Bundle extras) {
		super.onToken(context, token, extras);
		// Requires a non-null extras Bundle, since it is read without a check.
		String belongId = extras.getString("belongId");
		String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
		Log.d("MyReceiver", content);
		// The token becomes the app-wide channel id, the same static field the other push
		// receivers assign, so whichever callback runs last decides its value.
		MyApplication.CHANNELID=token;
	}


	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		super.onPushMsg(context, msg, bundle);
		String content = "";
		try {
			// If msg is null or decoding throws, the catch below leaves content empty, so neither
			// a notification nor a badge update follows.
			content = new String(msg, "UTF-8");
			LogUtil.e("TAG", "收到一条Push消息： " + content);
			IntentUtil.logExtra(bundle,context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty payload skips both the notification and the badge, and the method still returns
		// false.
		if (!TextUtils.isEmpty(content)) {
			// NotificationUtil posts only when the payload is JSON with title and content keys;
			// any other text is dropped there.
			NotificationUtil.showNotification(context, content);

			if (MyApplication.badgeStart) {
				try {
					// The "badge" value is read as a string and parsed to int. A missing or null
					// key, a value that is not a number, or content that is not JSON, sets the badge to 1.
					JSONObject jsonObject = new JSONObject(content);
					if (!jsonObject.isNull("badge"))
						BadgeUtil.setBadge(context, Integer.parseInt(jsonObject.getString("badge")));
					else
						BadgeUtil.setBadge(context, 1);
				} catch (JSONException e) {
					BadgeUtil.setBadge(context, 1);
					e.printStackTrace();
				} catch (NumberFormatException e) {
					BadgeUtil.setBadge(context, 1);
				}
			}

		}
		// Returns false for every message, whether or not it was shown.
		return false;
	}

	// 获取push状态回调
	@Override
	public void onPushState(Context context, boolean pushState) {
		super.onPushState(context, pushState);
		LogUtil.d("MyReceiver", "连接状态:" + pushState);
	}

	// Receive event, including click events and custom protocol
	@Override
	public void onEvent(Context context, Event event, Bundle extras) {
		super.onEvent(context, event, extras);
		IntentUtil.logExtra(extras,context);
		if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {

			String vduuid="";
			String vdtitle="";
			String vdurl="";
			String appaction="";
			// pushNotifyId defaults to 0, which is treated as no notification to cancel.
			int notifyId = extras.getInt("pushNotifyId", 0);
			if (0 != notifyId) {
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyId);
			}
			extras.getInt("receiveType");
			String pushMsg = extras.getString("pushMsg");
			// the push payload is a JSON array; wrap it so it can be parsed as an object
			pushMsg = "{\"data\":" + pushMsg + "}";
			if(!TextUtils.isEmpty(pushMsg)) {
				try {
					JSONObject json = new JSONObject(pushMsg);
					JSONArray jsonarray = json.getJSONArray("data");
					// Each element overwrites only the fields it contains, so the last element
					// holding a key wins. For example, [{"vduuid":"a"},{"vduuid":"b","vdurl":"u"}]
					// leaves vduuid "b", vdurl "u", and the other two fields "".
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject subobject = jsonarray.getJSONObject(i);
						if(subobject.has("vduuid")) {
							vduuid = subobject.getString("vduuid");
						}
						if(subobject.has("vdtitle")){
							vdtitle=subobject.getString("vdtitle");
						}
						if(subobject.has("vdurl")){
							vdurl=subobject.getString("vdurl");
						}
						if(subobject.has("appaction")){
							appaction = subobject.getString("appaction");
						}
					}

				} catch (JSONException e) {
					// A malformed payload keeps whatever fields were read before the failure, and
					// an activity is still launched below.
					e.printStackTrace();
				}
			}

			Intent intent2 = new Intent();
			// NEW_TASK is needed because the activity is started from the application context
			// rather than an activity.
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// isrun picks the target: TransitionActivity receives the four routing extras, while
			// the launcher-style IndexActivity start carries none.
			if(MyApplication.isrun){
				intent2.setClass(context, TransitionActivity.class);
				intent2.putExtra("vduuid",vduuid);
				intent2.putExtra("vdtitle",vdtitle);
				intent2.putExtra("vdurl",vdurl);
				intent2.putExtra("appaction",appaction);
				context.getApplicationContext().startActivity(intent2);
			}else {
				intent2.setClass(context, IndexActivity.class);
				intent2.setAction(Intent.ACTION_MAIN);
				intent2.addCategory(Intent.CATEGORY_LAUNCHER);
				context.getApplicationContext().startActivity(intent2);
			}

		}
		super.onEvent(context, event, extras);
	}

}
