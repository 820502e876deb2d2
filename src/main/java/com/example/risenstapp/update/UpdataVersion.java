/*
 * Checks a server for a newer app version and compares it with the installed version code. When
 * the server is newer, it shows a dialog the user cannot cancel. Confirming either downloads the
 * APK into the app's external files directory and launches the installer, or opens the URL in a
 * viewer, and also resets login and cache state. upDate checks through a Volley request, while
 * getVerCode checks on a TheardUtil worker thread. The fields filled in by a check (newVerURl,
 * downloadType, newVerCode) are read later by the dialog button and the download.
 */
package com.example.risenstapp.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.util.SPUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.gesturelock.unlock.ShareUtils;
import com.lorvinia.util.XmppConnectTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataVersion {

	public String curVersionName;
	/**
	 * Held as a double so it can be compared directly with the server's "version" value, which
	 * getVerCode reads with getDouble.
	 */
	double curVersionCode;
	Context mContext;
	private static final String TAG = "Updater";
	double newVerCode; // 找到更新版本
	String newVerName; // 找到更新版本名称
	String newVerURl = "";
	/**
	 * Handler() binds to the Looper of the thread that constructs this object. finishDown and
	 * errorDown post their work there, and construction on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();
	boolean hasNewVersion = false; // 是否有更新版本
	String downloadType;
	RequestQueue mQueue;
	Intent downLoadIntent;

	// 屏蔽返回键，弹窗不可通过返回键关闭
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the first back press is consumed; the dialogs are also set non-cancelable, so
			// back never closes them.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	/**
	 * 通过请求地址检查APK更新
	 * 
	 * @param url
	 * @return
	 */
	public Boolean upDate(Context context, String url) {
		mContext = context;

		mQueue = Volley.newRequestQueue(mContext);

		// 获取当前版本号和版本名称
		getCurrentVersion();

		// Volley delivers onResponse later on the main thread, so the value returned below is
		// hasNewVersion from before this request completes, which is false for a new instance.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONObject jsonInfo;
						try {
							// The "result" field carries JSON as a string, so it is parsed a
							// second time; for example, versionCode "12" against an installed 11
							// leads to the update dialog.
							String jsonString = response.getString("result");
							jsonInfo = new JSONObject(jsonString);
							newVerCode = Integer.parseInt(jsonInfo
									.getString("versionCode"));
							newVerURl = jsonInfo.getString("URL").toString();
							String versionRemark = "";
							if (jsonInfo.has("versionRemark")) {
								versionRemark = jsonInfo
										.getString("versionRemark");
							}

							if (curVersionCode < newVerCode) {
								HomePageActivity.newVersion = newVerCode;
								// On the main thread a Looper already exists, so
								// doNewVersionUpdate shows its dialog and returns without
								// blocking.
								doNewVersionUpdate(newVerName, versionRemark);
								hasNewVersion = true;
							} else {
								HomePageActivity.newVersion = -1;
								hasNewVersion = false;
							}
							LogUtil.e("TAG", "" + response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				});

		mQueue.add(jsonObjectRequest);
		return hasNewVersion;
	}

	/**
	 * 获取服务器版本信息
	 * 
	 * @param phoneType
	 *            手机类型
	 */
	public void getVerCode(final Context context, String phoneType) {

		mContext = context;

		// 获取当前版本号和版本名称
		getCurrentVersion();

		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("phoneType", phoneType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The callback below runs on this worker thread once the blocking request returns.
		TheardUtil thread = new TheardUtil(TheardUtil.Method.IF_GETSYSVERSION, context,
				jsonobject);
		LogUtil.i("TEST", "bl_____________" + jsonobject);
		thread.setResultdata(new TheardUtil.ResultData() {
			@Override
			public void result(String data, TheardUtil.Method method) {
				JSONObject jsonInfo;
				try {
					jsonInfo = new JSONObject(data);

					// "version" is read twice, as a double for comparison and as a string for
					// display; "2.1" against an installed code of 2 counts as newer.
					newVerCode = jsonInfo.getDouble("version");
					newVerURl = jsonInfo.getString("downloadURL").toString();
					newVerName = jsonInfo.getString("version");

					if (jsonInfo.has("downloadType")) {
						downloadType = jsonInfo.getString("downloadType");
					}
					String versionRemark = "";
					if (jsonInfo.has("versionRemark")) {
						versionRemark = jsonInfo.getString("versionRemark");
					}

					LogUtil.i("TEST", "upDate(Context context, String url)__"
							+ newVerCode + "______" + curVersionCode);
					if (curVersionCode < newVerCode) {
						HomePageActivity.newVersion = newVerCode;
						doNewVersionUpdate(newVerName, versionRemark);
						hasNewVersion = true;
					} else {
						hasNewVersion = false;
						HomePageActivity.newVersion = -1;
						// The flag marks a check where the user wants feedback; it is cleared so
						// the "already latest" dialog appears only once.
						if (HomePageActivity.isNewDialogShow) {
							HomePageActivity.isNewDialogShow = false;
							// Called on the worker thread, which has no Looper, hence the
							// Looper.prepare inside.
							notNewVersionShow();
						}
					}
					LogUtil.i("TEST", "bl_____________" + hasNewVersion);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public void getCurrentVersion() {
		try {
			// Reads MyApplication.CONFIGPACKGE rather than the calling context's own package. If
			// it is not found, the version fields keep their earlier values, which are 0 and null
			// on a new instance.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					MyApplication.CONFIGPACKGE, 0);
			curVersionName = info.versionName;
			curVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * 服务器版本不高于本地版本，即不需更新时，弹窗显示
	 */
	public void notNewVersionShow() {
		// Looper.prepare throws if this thread already has a Looper, so this is only usable from a
		// thread without one, such as the TheardUtil worker.
		Looper.prepare();
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(curVersionName);
		sb.append("\n已是最新版,无需更新!");
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("版本更新")
				.setMessage(sb.toString())
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();

		dialog.setOnKeyListener(keylistener);
		dialog.setCancelable(false);
		// The looper is captured so that dismissing the dialog can quit it and let Looper.loop
		// below return.
		final Looper looper = Looper.myLooper();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				looper.quit();
			}
		});
		dialog.show();

		// Blocks this thread, running its message queue, until the dismiss listener calls quit.
		Looper.loop();
	}

	/**
	 * 服务器版本高于本地版本，进入更新
	 * 
	 * @param newVerName
	 * @param versionRemark
	 */
	private void doNewVersionUpdate(String newVerName, String versionRemark) {

		StringBuffer sb = new StringBuffer();
		// A non-empty remark becomes the message body as an update log; otherwise a fixed prompt
		// naming the current version is shown.
		if (!"".equals(versionRemark)) {
			sb.append("更新日志:\n" + versionRemark);
		} else {
			sb.append("当前版本:");
			sb.append(curVersionName + "\n");
			sb.append(", 发现新版本:");
			sb.append("apk优化");
			sb.append(", 是否更新?");
		}

		// prepared is true only on a thread without a Looper, such as the worker from getVerCode;
		// only that case prepares, loops and quits.
		boolean prepared = Looper.myLooper() == null;
		if (prepared) {
			Looper.prepare();
		}

		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("版本更新")
				.setMessage(sb.toString())
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// downloadType "1" downloads and installs inside the app; any
								// other value, or none, opens the URL with ACTION_VIEW.
								if (downloadType != null && "1".equals(downloadType)) {
									downFile(newVerURl);
								} else {
									Uri uri = Uri.parse(newVerURl);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									mContext.startActivity(intent);
								}
								// These resets run as soon as the button is tapped, without
								// waiting for the download. They clear stored preferences, cached
								// config, lock settings, login flag, image caches and the XMPP
								// connection.
								SPUtil.clear(mContext);
								MyApplication.removeCaching();
								MyApplication.removeConfigCaching();
								ShareUtils.setIsLock(mContext, false);
								ShareUtils.setIsFingerprintLock(mContext, false);
								MyApplication.reqOuterUrl=null;
								Constants.isLogin = false;
								ImageLoader.getInstance().clearDiscCache();
								ImageLoader.getInstance().clearMemoryCache();
								XmppConnectTool.closeConnection();
							}
						}).create();
		dialog.setOnKeyListener(keylistener);
		dialog.setCancelable(false);
		if (prepared) {
			final Looper looper = Looper.myLooper();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					looper.quit();
				}
			});
		}

		dialog.show();

		if (prepared) {
			Looper.loop();
		}
	}

	/**
	 * 下载apk
	 * 
	 * @param url
	 */
	public void downFile(final String url) {
		LogUtil.e(TAG,
				"begin download file"+mContext.getExternalFilesDir(null)+"risencn_stapp.apk");
		// The download runs on its own thread; its result comes back through finishDown or
		// errorDown on the handler's thread.
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = null;
					InputStream is = null;
					FileOutputStream fos = null;
					long filesize = 0;
					double sum = 0;
					int progress = 0;
					int percent = 0;
					boolean isHttps = false;
					
					downLoadIntent = new Intent();

					URL uri = new URL(url);
					
					if ("https".equals(uri.getProtocol().toLowerCase())) {
						isHttps = true;
					} 

					if (isHttps) {// 如果是https
						HttpsURLConnection httpsConn = (HttpsURLConnection) uri
								.openConnection();
						is = httpsConn.getInputStream();
						// getContentLength returns -1 when the server gives no length; then
						// filesize stays non-positive and no progress broadcasts are sent.
						filesize = (long) httpsConn.getContentLength();// 文件大小
						
					} else {
						conn = (HttpURLConnection) uri
								.openConnection();
						is = conn.getInputStream();
						filesize = (long) conn.getContentLength();// 文件大小
					}

					try {
					if (is != null) {

						File file = new File(mContext.getExternalFilesDir(null),
								"risencn_stapp.apk");
						fos = new FileOutputStream(file);
						byte[] buf = new byte[1024 * 10];
						int len = -1;
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
							sum += (double) len;
							if (filesize > 0) {
								// Progress is the share of bytes read so far; for example, 51200
								// of 102400 gives 50. It is sent as the "msg" extra of an ordered
								// broadcast with action "Update".
								percent = (int) ((sum / (float) filesize) * 100);
								if (percent < 100) {
									progress = percent;
									downLoadIntent.setAction("Update");
									downLoadIntent.putExtra("msg",
											String.valueOf(progress));
									mContext.sendOrderedBroadcast(
											downLoadIntent, null);
									
								}else {
									progress = percent;
									downLoadIntent.setAction("Update");
									downLoadIntent.putExtra("msg",
											String.valueOf(progress));
									mContext.sendOrderedBroadcast(
											downLoadIntent, null);
									LogUtil.e(TAG, "finish download file");
								}

								// The 50 ms pause per 10 KB chunk runs only when the size is
								// known, which also spaces out the broadcasts.
								Thread.sleep(50);
							}
						}
					}
					fos.flush();
					} finally {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
					}

					// Runs only after the streams are closed; any exception before this point goes
					// to errorDown instead.
					finishDown();

				} catch (Exception e) {
					errorDown();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 完成下载
	 */
	public void finishDown() {
		// Posting moves the installer launch from the download thread to the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				update();
			}
		});
	}

	/**
	 * 下载出错
	 */
	public void errorDown() {
		handler.post(new Runnable() {
			public void run() {
				showError("软件下载过程中出现错误，请您稍候再试！");
			}
		});
	}

	/**
	 * 弹窗显示错误内容
	 * 
	 * @param err
	 */
	public void showError(String err) {
		// Shown on the handler's thread via errorDown; the OK button only closes the dialog.
		new AlertDialog.Builder(mContext).setTitle("软件更新提醒").setMessage(err)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {

					}
				}).create().show();
	}

	// 安装
	public void update() {
		LogUtil.e(TAG, "begin install file");

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uses the same directory and file name that downFile writes, and opens it with the APK
		// MIME type so the system installer handles it.
		intent.setDataAndType(Uri.fromFile(new File(mContext.getExternalFilesDir(null),
				"risencn_stapp.apk")), "application/vnd.android.package-archive");
		mContext.startActivity(intent);

	}



}
