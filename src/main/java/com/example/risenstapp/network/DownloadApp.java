/*
 * Downloads an APK on a background thread, reports progress through ordered "appDownload"
 * broadcasts, then opens the system installer on the saved file; it also uninstalls, launches and
 * checks installed packages. downFile streams the HTTP body into a timestamp-named .apk under the
 * app's external files directory. Normal completion posts update through finishDown, and failures
 * post errorDown. apkFileName and downLoadIntent are shared between the worker thread and these
 * posted runnables.
 */
package com.example.risenstapp.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;

import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadApp {
	private Context context;

	private String apkFileName;
	/**
	 * A Handler made with no arguments binds to the Looper of the constructing thread, so this
	 * object must be built on a thread that has one; dialogs and activity starts then run there.
	 */
	private Handler handler = new Handler();
	Intent downLoadIntent;

	public DownloadApp(Context context) {
		this.context = context;
	}

	public void downFile(final String downloadUrl, final String packageName, final String num,
			final String done) {
		new Thread() {

			@Override
			public void run() {
				downLoadIntent = new Intent();
				// A null or empty URL skips the download and at once broadcasts msg "100" with
				// done, writing no file and starting no install.
				if (downloadUrl != null && !"".equals(downloadUrl)) {
					apkFileName = packageName;
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(downloadUrl);
					HttpURLConnection conn = null;
					InputStream is = null;
					FileOutputStream fos = null;
					try {

						// 下载地址中的应用名需要编码
						String appNameToEncode = "示例应用";
						String urlstr = downloadUrl;
						URL url = null;
			            
			            // Only the exact fixed name text is replaced by its UTF-8
			            // percent-encoding; the rest of the URL passes through unchanged.
			            if (!TextUtils.isEmpty(appNameToEncode)){
			            	urlstr = urlstr.replace(appNameToEncode, URLEncoder.encode(appNameToEncode, "UTF-8"));  
			            }
			            url = new URL(urlstr);  
			            conn = (HttpURLConnection)url.openConnection();  
			            is = conn.getInputStream();  
	            
						// getContentLength returns -1 when the length is unknown; total is then
						// not positive, so no progress or done broadcast is sent, though the file
						// is still saved and installed.
						long total = conn.getContentLength();//获取总大小

						byte[] buffer = new byte[10240];
						if (is != null) {

							Time now = new Time();
							now.setToNow();

							String year = String.valueOf(now.year);
							// Time.month is zero-based, so a month value of 2 becomes "02"; each
							// part below two digits gets one leading zero, and the year is not
							// padded.
							String month = String.valueOf(now.month);
							String day = String.valueOf(now.monthDay);
							String hour = String.valueOf(now.hour);
							String minute = String.valueOf(now.minute);
							String second = String.valueOf(now.second);
							if (month.length() < 2) {
								month = "0" + month;
							}
							if (day.length() < 2) {
								day = "0" + day;
							}
							if (hour.length() < 2) {
								hour = "0" + hour;
							}
							if (minute.length() < 2) {
								minute = "0" + minute;
							}
							if (second.length() < 2) {
								second = "0" + second;
							}

							File file = new File(context.
									getExternalFilesDir(null), year
									+ month + day + hour + minute + second + ".apk");
							// update rebuilds the path from this name, and two downloads started
							// in the same second write to the same file.
							apkFileName = year + month + day + hour + minute
									+ second + ".apk";
							fos = new FileOutputStream(file);
							long count = 0;
							int percent = 0;
							int lastPercent = 0;
							while (true) {
								int numread = is.read(buffer);
								if (numread == -1) {
									break;
								}
								fos.write(buffer, 0, numread);
								// 更新进度
								count += numread;
								if (total > 0) {
									// The cast to float avoids integer division: for example, 5120
									// of 20480 bytes gives 0.25 * 100 = 25.
									percent = (int) (((float) count / total) * 100);
									// Sending only when the whole percentage changes keeps
									// progress broadcasts to about 100, whatever the file size.
									if (lastPercent != percent) {
										// Any value of 100 or more takes the second branch, and
										// only that branch adds the done extra.
										if (percent < 100) {
											downLoadIntent
													.setAction("appDownload");
											downLoadIntent.putExtra("msg",
													String.valueOf(percent));
											downLoadIntent.putExtra("num", num
													+ "");
											downLoadIntent.putExtra(
													"appPackageName", packageName);
											downLoadIntent.putExtra(
													"downloadUrl", downloadUrl);
											context.sendOrderedBroadcast(
													downLoadIntent, null);
										} else {
											// 下载完成时附带 done 标记
											downLoadIntent
													.setAction("appDownload");
											downLoadIntent.putExtra("msg",
													String.valueOf(percent));
											downLoadIntent.putExtra("num", num
													+ "");
											downLoadIntent.putExtra("done", done);
											downLoadIntent.putExtra(
													"appPackageName", packageName);
											downLoadIntent.putExtra(
													"downloadUrl", downloadUrl);
											context.sendOrderedBroadcast(
													downLoadIntent, null);
										}

									}
									// This runs only when total is positive. Each read returns at
									// most 10240 bytes, so a 1048576-byte file takes at least 103
									// reads, and the pauses add at least about 5 seconds.
									Thread.sleep(50);
									lastPercent = percent;
								}

							}
						}
						fos.flush();
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
						finishDown();
					} catch (InterruptedException e) {
						e.printStackTrace();

					} catch (ClientProtocolException e1) {
						e1.printStackTrace();
						errorDown();
					} catch (IOException e1) {
						e1.printStackTrace();
						errorDown();
					} catch (Exception e1) {
						e1.printStackTrace();
						errorDown();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (conn != null) {
							conn.disconnect();
						}
					}
				} else {

					downLoadIntent.setAction("appDownload");
					downLoadIntent.putExtra("msg", "100");
					downLoadIntent.putExtra("num", num + "");
					downLoadIntent.putExtra("done", done);
					downLoadIntent.putExtra("appPackageName", packageName);
					downLoadIntent.putExtra("downloadUrl", downloadUrl);
					context.sendOrderedBroadcast(downLoadIntent, null);
				}
			}
		}.start();
	}
	
	public void finishDown(){
		handler.post(new Runnable() {
			public void run() {
				update();

			}
		});
	}
	
	public void errorDown() {
		handler.post(new Runnable() {

			public void run() {
				showError("软件下载过程中出现错误，请您稍候再试！");
				// This reuses the intent sent with progress, so it still carries the last msg, num
				// and package extras. If no progress was sent yet, it has no action set.
				downLoadIntent.putExtra("error", false);
				context.sendOrderedBroadcast(downLoadIntent, null);
			}
		});
	}

	public void showError(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件下载提醒").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * The path comes from apkFileName, so this must follow a completed downFile; the file is
	 * opened as a file URI with the package-archive type.
	 */
	public void update() {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(context.
						getExternalFilesDir(null), apkFileName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);

	}
	
	/**
	 * packageUri is expected as "package:" plus a name; the prefix is stripped for the check and
	 * kept for the uninstall request. The url request is made whether or not the package exists
	 * and without waiting for the uninstall, and its response leads to a "fresh" broadcast.
	 */
	public void delete(final String packageUri,String url) {
		
		if (!TextUtils.isEmpty(packageUri)) {
			if (checkApkExist(context, packageUri.replace("package:", ""))) {
				Uri uri = Uri.parse(packageUri);
				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(uri);
				context.startActivity(intent);

			}
		}
		new StringRequestUtil(context, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Intent intent = new Intent();
				intent.setAction("fresh");
				context.sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Does nothing when the package has no launch intent. userName is URL-encoded as UTF-8, so
	 * spaces become "+", while password is passed unchanged; a null userName makes encode throw.
	 */
	public void startApp(String AppPackageName,String userName,String password){
		if (AppPackageName != null && !"".equals(AppPackageName)) {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(AppPackageName);
			if (intent != null) {
				try {
					userName = URLEncoder.encode(userName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				intent.putExtra("userName", userName);
				intent.putExtra("passWord", password);
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept; a missing
	 * package raises NameNotFoundException, which gives false.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
}
