/*
 * Runs a watchdog service that, every five seconds from its start, lists up to 50 running services
 * and starts ChatService whenever "com.risencn.service.PushInfoService" is not among them. Each
 * start replaces the timer, and onDestroy cancels it.
 */
package com.lorvinia.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 监控推送服务，未运行时启动ChatService
 *
 */
public class ChatService1 extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		isServiceRunning();
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	
	Context mContext;
	Timer timer;
	
	/**
	 * Starting ChatService while it already runs delivers another start to it, which runs its
	 * login thread again and resets its timer.
	 */
	public void isServiceRunning() {
		mContext = getApplicationContext();
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		/* 每5秒检查一次 */
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				
				// 检查得到手机正在运行的service，有上限。
				ActivityManager activityManager = (ActivityManager) mContext
						.getSystemService(Context.ACTIVITY_SERVICE);
				@SuppressWarnings("deprecation")
				List<ActivityManager.RunningServiceInfo> serviceList = activityManager
						.getRunningServices(50);
				boolean pushStatus = false;
				for (int i = 0; i < serviceList.size(); i++) {
					if ("com.risencn.service.PushInfoService"
							.equals(serviceList.get(i).service.getClassName())) {
						pushStatus = true;
						break;
					}
				}
				if (pushStatus == false) {
					Intent localIntent = new Intent();
					localIntent.setClass(ChatService1.this, ChatService.class); // 推送服务未运行时启动ChatService
					startService(localIntent);
				}
			}
		}, 0, 5000);
	}
}
