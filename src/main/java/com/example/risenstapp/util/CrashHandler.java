/*
 * Logs uncaught exceptions and ends the process when the failing thread is the main thread.
 * newinstance stores the given Context in a static field and lazily creates one shared handler.
 * The class does not install itself as a thread's exception handler.
 */
package com.example.risenstapp.util;

import android.content.Context;

import com.example.basiclibery.util.LogUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler crashHandler;
	// 程序的Context对象
	private static Context mContext;


	public CrashHandler() {

	}

	/**
	 * Each call overwrites the static Context, even when the existing handler is returned, so the
	 * latest caller's Context is the one kept.
	 */
	public static CrashHandler newinstance(Context mContext) {
		CrashHandler.mContext=mContext;
		if (crashHandler==null){
			crashHandler=new CrashHandler();
		}
			return crashHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.d("全局异常捕捉", "UnHandledException: " + ex.getMessage());
		// A null message becomes empty so the contains checks cannot throw. Every branch only
		// prints the stack trace.
		String message = ex.getMessage() == null ? "" : ex.getMessage();
		if (message.contains("com.google.gson.stream")||message.contains("NullPointerException")) {
			ex.printStackTrace();
		}else if (message.contains("org.apache.http.conn.ConnectTimeoutException")){
			ex.printStackTrace();
		}else{
			ex.printStackTrace();
		}
		// A crash on the main thread leaves the UI frozen, so end the process. A worker thread just ends.
		if (thread == android.os.Looper.getMainLooper().getThread()) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
