/*
 * Posts a notification about pending items that opens IndexActivity when tapped, and checks
 * whether another app's activity is in the foreground. The two posting methods build the
 * notification differently: one uses the old constructor, the other Notification.Builder with
 * fixed text. Both attach the same intents, the default sound, lights and vibration. Both post
 * under id 0, so each new notice replaces the previous one from this class.
 */
package com.example.risenstapp.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.IndexActivity;

import java.util.List;

@SuppressLint("NewApi")
public class NotifiActionManager {
	Context context;

	public NotifiActionManager(Context mContext) {
		this.context = mContext;
	}

	@SuppressWarnings("deprecation")
	public void notifiActionManager(String msgSum, String mgs) {

		// 首先，获取到通知组件
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建一个Notification，在构造方法里可以指定图标，标题，时间
		int smallIcon = R.mipmap.gongshu_icon;
		// The ticker text comes from the dbtx string resource, and the timestamp is the current
		// time in milliseconds.
		CharSequence tickerText = context.getResources().getString(R.string.dbtx);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(smallIcon, tickerText,
				when);
		// 信息
		CharSequence moreinfo = "您有" + mgs + "份待处理文件";
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, IndexActivity.class);
		// Tapping the notification starts IndexActivity; request code 0 and flags 0 are used in
		// both methods.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		PendingIntent myIntent = PendingIntent.getBroadcast(context, 0,
				notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notification.deleteIntent = myIntent;
		notification.sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// 闪光灯
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// 震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// 发送该通知
		manager.notify(0, notification);

	}

	@SuppressWarnings("deprecation")
	public void notifiActionManager2() {

		// 首先，获取到通知组件
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 通过Builder创建Notification，指定图标，标题，内容
		int smallIcon = R.drawable.push;
		CharSequence tickerText = context.getResources().getString(R.string.dbtx);
		long when = System.currentTimeMillis();

		// The Builder supplies the icon, a title from dbtx and fixed content text, and the intents
		// and alerts are set on the built object afterwards.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(smallIcon)
				.setContentTitle(tickerText)
				.setContentText("您有消息待处理")
				.build();

		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, IndexActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		PendingIntent myIntent = PendingIntent.getBroadcast(context, 0,
				notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notification.deleteIntent = myIntent;
		notification.sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// 闪光灯
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// 震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// 发送该通知
		manager.notify(0, notification);

	}

	/**
	 * 判断程序是否在后台
	 *
	 * @return
	 */
	public boolean isApplicationBroughtToBackground() {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested. The app counts as in the background when that task's top
		// activity belongs to another package, and a null or empty task list yields false.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName()
					.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

}
