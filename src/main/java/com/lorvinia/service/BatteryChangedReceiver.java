/*
 * Each broadcast reads a saved user name from private preferences and, when it is non-empty,
 * starts ChatService with it and ChatService.password.
 */
package com.lorvinia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BatteryChangedReceiver extends BroadcastReceiver {
	private static final String TAG = "BatteryChangedReceiver";
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored in a field because isServiceRunning reads it; it must be set before that call.
		this.context = context;
		isServiceRunning();
 	}

	// Starts the chat service when a user name has been saved
	public void isServiceRunning() {
    SharedPreferences sp = context.getSharedPreferences("Area",
    Context.MODE_PRIVATE);
    String uuid = sp.getString("AreaUserName", "");
    if (!"".equals(uuid)) {
        Intent service = new Intent(context, ChatService.class);
        // replace strips every occurrence, e.g. "abc@fydj" becomes "abc".
        service.putExtra("userName",
        uuid.replace("@fydj",""));
        service.putExtra("password",
        ChatService.password);
        context.startService(service);
        }

	}
}
