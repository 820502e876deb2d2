/*
 * Uploads one local file per call to an HTTP endpoint as a multipart POST on a background thread,
 * and reports the outcome through an Android Handler. Each call builds a body with a "savePath"
 * part ("/" + time + "/" + file name) followed by the file bytes in a "risenUpload" part. On a 200
 * response, the stored path is appended to the static paths in MyApplication, which the
 * constructor clears first. Result and progress codes (0 to 5 and 200) go from the worker thread
 * to MyHandler, which updates a TextView, or to UploadHandler, which turns them into broadcasts.
 */
package com.example.risenstapp.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.ReportEvaluationActivity;
import com.example.risenstapp.view.CustomXmlListView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class UploadFile {

	/**
	 * Context used only by the two handlers to send broadcasts.
	 */
	Context mContext;
	/**
	 * Upload folder token shared by every upload from this instance, so all files land under the
	 * same "/time/" prefix. The same token is used in MyApplication's path lists.
	 */
	public String time="";
	/**
	 * These handlers are created with the no-argument Handler constructor, so they bind to the
	 * Looper of the thread that builds this object. Construct it on a Looper thread such as the
	 * main thread so TextView updates run there.
	 */
	MyHandler mHandler = new MyHandler();
	UploadHandler uploadHandler=new UploadHandler();
	// Serializes uploads under the config that reuses the fixed scratch picture file.
	private static final Object SCRATCH_LOCK = new Object();

	/**
	 * The constructor fixes the time token and resets the shared path accumulators. A new instance
	 * therefore starts a fresh list of uploaded paths.
	 */
	public UploadFile(Context context) {
		mContext = context;
		Date date = new Date();
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Random r = new Random(date.getTime());
		// Appends a 14-digit timestamp and a random multiple of 1000 as text. For example, if
		// nextInt returns 2, the suffix is "3000". The Random is seeded with the same millisecond
		// value as the timestamp.
		time = sFormat.format(date) + (r.nextInt(10) + 1) * 1000;
		// Clearing these lets the success branch detect the first entry with "".equals and skip
		// the "@@@" separator.
		MyApplication.filePath = "";
		MyApplication.voicePath = "";
		MyApplication.onePicPath = "";
	}

	/**
	 * 上传文件到服务器
	 *
	 * @param filename
	 *            需要上传的文件路径
	 * @param urlPath
	 *            请求的rul
	 */
	public void uploadFile(final String filename,final String urlPath,final TextView tView) {

		// Runs the whole upload off the caller's thread. Every result is posted to mHandler with
		// tView as msg.obj when it is non-null, so MyHandler can show text on it.
		new Thread() {
			@Override
			public void run() {
				try {
					// Under config 10001, every upload from any instance takes the static
					// SCRATCH_LOCK, so only one thread at a time writes and sends the fixed
					// /sdcard scratch picture. Other configs lock a fresh object, so their uploads
					// run concurrently.
					synchronized (MyApplication.CONFIGCODE == 10001 ? SCRATCH_LOCK : new Object()) {
					LogUtil.i("time", time);
					URL url = new URL(urlPath);
					File targetFile; // 要上传的文件
					// Only config 10001 re-encodes .jpg/.png inputs. The match uses contains, so a
					// name such as "a.jpg.txt" also qualifies.
					if (MyApplication.CONFIGCODE == 10001) {
						if (filename.contains(".jpg") || filename.contains(".png")) {
							if (filename.contains(".jpg")) {
								targetFile = new File("/sdcard/newpic.jpg");
							} else {
								targetFile = new File("/sdcard/newpic.png");
							}

							if (targetFile.exists()) {
								targetFile.delete();
							}

							// 压缩图片到原来的2分之一
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// A sample size of 2 decodes at half the width and half the height.
							// The bitmap is then written as PNG, even under the .jpg scratch name,
							// and PNG ignores the quality value 100. If decodeFile returns null,
							// compress throws and the outer catch reports code 1.
							opts.inSampleSize = 2;
							Bitmap newPic = BitmapFactory
									.decodeFile(filename, opts);
							FileOutputStream out = new FileOutputStream(targetFile);
							if (newPic.compress(Bitmap.CompressFormat.PNG, 100,
									out)) {
								out.flush();
								out.close();
							}

						} else {
							targetFile = new File(filename);
						}
					}else{
						targetFile = new File(filename);
					}
					LogUtil.i("url", urlPath);
					// Logs the size of the file actually sent, which for config 10001 pictures is
					// the re-encoded scratch file, not the input.
					LogUtil.d("targetFile",targetFile.length()+"");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoOutput(true);// 允许对外输出数据
					conn.setDoInput(true);
					// 不使用缓存
					conn.setUseCaches(false);
					/**
					 * 设置传输方式
					 */
					conn.setRequestMethod("POST");
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
					// Only config 10066 sets a second User-Agent value after the browser-style one
					// above.
					if(MyApplication.CONFIGCODE==10066){
						conn.setRequestProperty("User-Agent","risencn-hzjgoa");
					}
					String user = conn.getRequestProperty("user-agent");
					user = conn.getRequestProperty("User-Agent");
					conn.setRequestProperty("Charsert", "UTF-8");
					// This boundary must match the "--" lines written into the body below and the
					// closing end_data.
					conn.setRequestProperty("Content-Type", "multipart/form-data; "
							+ "boundary=" + "---------" + "7d4a6d158c9");

					// Both timeouts are 30 seconds. A timeout throws into the outer catch, which
					// reports code 1.
					conn.setReadTimeout(30000);
					conn.setConnectTimeout(30000);
					conn.connect();
					OutputStream ous = conn.getOutputStream();
					DataOutputStream os = new DataOutputStream(ous);

					// 定义分隔符
					final String msgend = "---------" + "7d4a6d158c9";
					final byte[] end_data = ("\r\n--" + msgend + "--\r\n")
							.getBytes();
					// Body layout: a boundary line, the savePath field, another boundary line, and
					// the file part headers. The file bytes follow, then the closing boundary.
					// Each header block ends with an empty CRLF line.
					StringBuilder sb = new StringBuilder();
					sb.append("--");
					sb.append("---------" + "7d4a6d158c9");
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"savePath\"");
					sb.append("\r\n");
					sb.append("\r\n");
					// The server receives the folder token plus the sent file's name. For example,
					// time "T" and file "a.mp3" give "/T/a.mp3".
					sb.append("/" + time + "/" + targetFile.getName());
					sb.append("\r\n");
					sb.append("--");
					sb.append("---------" + "7d4a6d158c9");
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data;"
							+ "name=\"risenUpload\";" + "filename=\""
							+ targetFile.getName() + "\"\r\n");
					sb.append("Content-Type:application/octet-stream\r\n\r\n");
					LogUtil.i("urldata", sb.toString());
					os.write(sb.toString().getBytes("UTF-8"));

					// The inner try closes this input stream and disconnects when the body write
					// fails. It then rethrows, so the outer catch still reports code 1.
					DataInputStream is = new DataInputStream(
							new FileInputStream(targetFile));
					try {

					final byte[] b = new byte[1024];

					// 获得文件大小
					double fileSize = targetFile.length();
					double bytesTransferred = 0;
					double bytesRead = 0;

					Long lastTime = Calendar.getInstance().getTimeInMillis();
					// Copies the file in 1024-byte chunks. An empty file ends the loop at once, so
					// no progress message is sent.
					while ((bytesRead = is.read(b)) != -1) {
						os.write(b, 0, (int) bytesRead);
						bytesTransferred += bytesRead;
						// 已发送比例
						double sendPer = Float.parseFloat(new DecimalFormat(
								"###.00", new DecimalFormatSymbols(Locale.US)).format((bytesTransferred / fileSize)));
						// sendPer is the sent fraction rounded to two decimals with US symbols, so
						// Float.parseFloat always sees a dot. For example, 512 of 2048 bytes gives
						// "0.25" and arg1 25. Progress is posted at most about every 2 seconds,
						// plus whenever the rounded fraction reaches 1.00, so the final chunk is
						// usually reported.
						Long nowTime = Calendar.getInstance().getTimeInMillis();
						if (nowTime - lastTime > 2000
								|| (int) (sendPer * 100) >= 100) {
							lastTime = nowTime;
							Message message = mHandler.obtainMessage();
							message.obj = tView;
							message.what = 200;

							message.arg1 = (int) (sendPer * 100);
							mHandler.sendMessage(message);
						}
					}

					is.close();
					// end_data begins with CRLF, which ends the file bytes before the closing
					// "--boundary--" line.
					os.write(end_data);
					os.flush();
					os.close();
					} catch (Exception ex) {
						is.close();
						conn.disconnect();
						throw ex;
					}
					/**
					 * 获取响应码 200=成功
					 */

					Map<String, List<String>> map = conn.getHeaderFields();
					for (Map.Entry<String, List<String>> ent : map.entrySet()) {
						System.out.println(ent.getKey() + " = " + ent.getValue());
					}

					// Status mapping: 500 gives code 2, 404 gives code 3, and 200 gives code 0.
					// Any other status gives code 4 when an error stream exists, and code 5
					// otherwise.
					if (conn.getResponseCode() == 500) {
						Message msg = new Message();
						msg.what = 2;
						if(tView!=null)
						msg.obj = tView;
						mHandler.sendMessage(msg);
					} else if (conn.getResponseCode() == 404) {
						Message msg = new Message();
						msg.what = 3;
						if(tView!=null)
						msg.obj = tView;
						mHandler.sendMessage(msg);
					} else {
						if (conn.getResponseCode() == 200) {
							// 文件上传成功的处理
							synchronized (UploadFile.class) {
							// The class lock serializes the read-then-append on the static path
							// strings, so parallel successful uploads do not drop entries. A name
							// containing ".mp3" goes to voicePath, and everything else goes to
							// filePath.
							if (targetFile.getName().contains(".mp3")) {
									if ("".equals(MyApplication.voicePath)) {
										MyApplication.voicePath += time + "/"
												+ targetFile.getName();
									} else {
										MyApplication.voicePath += "@@@" + time + "/"
												+ targetFile.getName();
									}
							} else {
								// In this overload, the attachment counters grow only when a
								// TextView was passed.
								if(tView!=null){
									CustomXmlListView.attachment++;
									ReportEvaluationActivity.attachment++;
								}
									// Entries are joined with "@@@". For example, uploading a.jpg
									// and then b.jpg with token T gives "T/a.jpg@@@T/b.jpg".
									if ("".equals(MyApplication.filePath)) {

										MyApplication.filePath += time + "/"
												+ targetFile.getName();
									} else {
										MyApplication.filePath += "@@@" + time + "/"
												+ targetFile.getName();
									}
								// onePicPath keeps only the latest non-mp3 upload and is
								// overwritten each time.
								MyApplication.onePicPath=time + "/" + targetFile.getName();
							}
							}
							LogUtil.e("filePath", MyApplication.filePath);
							LogUtil.e("voicePath", MyApplication.voicePath);
							LogUtil.e("onePicPath", MyApplication.onePicPath);
							Message msg = new Message();
							msg.what = 0;
							if(tView!=null)
								msg.obj = tView;
							mHandler.sendMessage(msg);
						} else {
							// 上传失败的处理
							if (conn.getErrorStream() != null) {
								Message msg = new Message();
								msg.what = 4;
								if(tView!=null)
									msg.obj = tView;
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 5;
								if(tView!=null)
									msg.obj = tView;
								mHandler.sendMessage(msg);
							}
						}
					}

					}
				} catch (Exception e) {
					// Any exception in the upload, including file, bitmap, connection and write
					// errors, ends here as code 1.
					LogUtil.i("uploadFile", e.toString());
					Message msg = new Message();
					msg.what = 1;
					if(tView!=null)
					msg.obj = tView;
					mHandler.sendMessage(msg);
				}
			}

		}.start();
	}

	/**
	 * 上传文件到服务器
	 *
	 * @param filename
	 *            需要上传的文件路径
	 * @param urlPath
	 *            请求的rul
	 */
	public void uploadFile(final String filename,final String urlPath) {

		// Same upload flow as the TextView overload, but every code goes to uploadHandler and ends
		// up as a broadcast. There is no config 10066 User-Agent override.
		new Thread() {
			@Override
			public void run() {
				try {
					synchronized (MyApplication.CONFIGCODE == 10001 ? SCRATCH_LOCK : new Object()) {
					LogUtil.i("time", time);
					URL url = new URL(urlPath);
					File targetFile; // 要上传的文件
					if (MyApplication.CONFIGCODE == 10001) {
						// 特殊项目
						if (filename.contains(".jpg") || filename.contains(".png")) {
							if (filename.contains(".jpg")) {
								targetFile = new File("/sdcard/newpic.jpg");
							} else {
								targetFile = new File("/sdcard/newpic.png");
							}

							if (targetFile.exists()) {
								targetFile.delete();
							}

							// 压缩图片到原来的2分之一
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 2;
							Bitmap newPic = BitmapFactory
									.decodeFile(filename, opts);
							FileOutputStream out = new FileOutputStream(targetFile);
							if (newPic.compress(Bitmap.CompressFormat.PNG, 100,
									out)) {
								out.flush();
								out.close();
							}

						} else {
							targetFile = new File(filename);
						}

					}else{
						targetFile = new File(filename);
					}
					LogUtil.i("url", urlPath);
					LogUtil.d("targetFile",targetFile.length()+"");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoOutput(true);// 允许对外输出数据
					conn.setDoInput(true);
					// 不使用缓存
					conn.setUseCaches(false);
					/**
					 * 设置传输方式
					 */
					conn.setRequestMethod("POST");
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
					conn.setRequestProperty("Charsert", "UTF-8");
					conn.setRequestProperty("Content-Type", "multipart/form-data; "
							+ "boundary=" + "---------" + "7d4a6d158c9");

					conn.setReadTimeout(30000);
					conn.setConnectTimeout(30000);
					conn.connect();
					OutputStream ous = conn.getOutputStream();
					DataOutputStream os = new DataOutputStream(ous);

					// 定义分隔符
					final String msgend = "---------" + "7d4a6d158c9";
					final byte[] end_data = ("\r\n--" + msgend + "--\r\n")
							.getBytes();
					StringBuilder sb = new StringBuilder();
					sb.append("--");
					sb.append("---------" + "7d4a6d158c9");
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"savePath\"");
					sb.append("\r\n");
					sb.append("\r\n");
					sb.append("/" + time + "/" + targetFile.getName());
					sb.append("\r\n");
					sb.append("--");
					sb.append("---------" + "7d4a6d158c9");
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data;"
							+ "name=\"risenUpload\";" + "filename=\""
							+ targetFile.getName() + "\"\r\n");
					sb.append("Content-Type:application/octet-stream\r\n\r\n");
					LogUtil.i("urldata", sb.toString());
					os.write(sb.toString().getBytes("UTF-8"));

					DataInputStream is = new DataInputStream(
							new FileInputStream(targetFile));
					try {

					final byte[] b = new byte[1024];

					// 获得文件大小
					double fileSize = targetFile.length();
					double bytesTransferred = 0;
					double bytesRead = 0;

					Long lastTime = Calendar.getInstance().getTimeInMillis();
					while ((bytesRead = is.read(b)) != -1) {
						os.write(b, 0, (int) bytesRead);
						bytesTransferred += bytesRead;
						// 已发送比例
						double sendPer = Float.parseFloat(new DecimalFormat(
								"###.00", new DecimalFormatSymbols(Locale.US)).format((bytesTransferred / fileSize)));
						Long nowTime = Calendar.getInstance().getTimeInMillis();
						if (nowTime - lastTime > 2000
								|| (int) (sendPer * 100) >= 100) {
							lastTime = nowTime;
							// Progress messages carry no TextView. UploadHandler has no case for
							// 200, so each progress message produces a broadcast without a "state"
							// extra.
							Message message = uploadHandler.obtainMessage();
							message.what = 200;

							message.arg1 = (int) (sendPer * 100);
							uploadHandler.sendMessage(message);
						}
					}

					// Writing the CRLF separately and then end_data from offset 2 skips end_data's
					// own leading CRLF. This gives the same bytes on the wire as the other
					// overload.
					os.write("\r\n".getBytes());
					is.close();
					os.write(end_data, 2, end_data.length - 2);
					os.flush();
					os.close();
					} catch (Exception ex) {
						is.close();
						conn.disconnect();
						throw ex;
					}
					/**
					 * 获取响应码 200=成功
					 */

					Map<String, List<String>> map = conn.getHeaderFields();
					for (Map.Entry<String, List<String>> ent : map.entrySet()) {
						System.out.println(ent.getKey() + " = " + ent.getValue());
					}

					if (conn.getResponseCode() == 500) {
						Message msg = new Message();
						msg.what = 2;
						uploadHandler.sendMessage(msg);
					} else if (conn.getResponseCode() == 404) {
						Message msg = new Message();
						msg.what = 3;
						uploadHandler.sendMessage(msg);
					} else {
						if (conn.getResponseCode() == 200) {
							// 文件上传成功的处理
							synchronized (UploadFile.class) {
							if (targetFile.getName().contains(".mp3")) {

									if ("".equals(MyApplication.voicePath)) {
										MyApplication.voicePath += time + "/"
												+ targetFile.getName();
									} else {
										MyApplication.voicePath += "@@@" + time + "/"
												+ targetFile.getName();
									}

							} else {
									// Here the attachment counters grow for every successful
									// non-mp3 upload, because there is no TextView condition.
									ReportEvaluationActivity.attachment++;
									CustomXmlListView.attachment++;
									if ("".equals(MyApplication.filePath)) {

										MyApplication.filePath += time + "/"
												+ targetFile.getName();
									} else {
										MyApplication.filePath += "@@@" + time + "/"
												+ targetFile.getName();
									}
								MyApplication.onePicPath=time + "/" + targetFile.getName();
							}
							}
							LogUtil.e("filePath", MyApplication.filePath);
							LogUtil.e("voicePath", MyApplication.voicePath);
							LogUtil.e("onePicPath", MyApplication.onePicPath);
							Message msg = new Message();
							msg.what = 0;
							uploadHandler.sendMessage(msg);
						} else {
							// 上传失败的处理
							if (conn.getErrorStream() != null) {
								Message msg = new Message();
								msg.what = 4;
								uploadHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 5;
								uploadHandler.sendMessage(msg);
							}
						}
					}

					}
				} catch (Exception e) {
					// As in the other overload, every exception becomes code 1, sent here as a
					// broadcast with state 1.
					LogUtil.i("uploadFile", e.toString());
					Message msg = new Message();
					msg.what = 1;
					uploadHandler.sendMessage(msg);
				}
			}

		}.start();
	}

	/**
	 * Turns each message from the worker into a "com.uploadWPSFile" broadcast. The message code is
	 * copied into the "state" extra for codes 0 to 5.
	 */
	class UploadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent("com.uploadWPSFile");
			switch (msg.what) {
				case 0:
					// 文件上传成功的处理
					intent.putExtra("state", 0);
					break;
				case 1:
					intent.putExtra("state", 1);
					break;
				case 2:
					// 请求服务器错误
					intent.putExtra("state", 2);
					break;
				case 3:
					intent.putExtra("state", 3);
					break;
				case 4:
					intent.putExtra("state", 4);
					break;
				case 5:
					intent.putExtra("state", 5);
					break;
			}
			// The broadcast is sent for every message, including codes outside 0 to 5, which carry
			// no "state" extra.
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Handles messages from the TextView overload. When msg.obj holds a TextView, codes 0 to 5 set
	 * a status text on it and broadcast "com.submitReturnState".
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// 文件上传成功的处理
					if(msg.obj!=null) {
						((TextView) msg.obj).setText("上传成功");
						intent = new Intent("com.submitReturnState");
						mContext.sendBroadcast(intent);
					}else{
						// A successful upload with no TextView clears the list view's FILEPATH and
						// broadcasts "com.submitLC" instead. Failures without a TextView produce
						// no broadcast.
						CustomXmlListView.FILEPATH="";
						intent = new Intent("com.submitLC");
						mContext.sendBroadcast(intent);
					}

					break;
				case 1:
					if(msg.obj!=null) {
						((TextView) msg.obj).setText("上传失败");
						intent = new Intent("com.submitReturnState");
						mContext.sendBroadcast(intent);
					}
					break;
				case 2:
					// 请求服务器错误
					if(msg.obj!=null) {
						((TextView) msg.obj).setText("请求服务器错误");
						intent = new Intent("com.submitReturnState");
						mContext.sendBroadcast(intent);
					}
					break;
				case 3:
					if(msg.obj!=null) {
						((TextView) msg.obj).setText("网络错误,请检查您的网络");
						intent = new Intent("com.submitReturnState");
						mContext.sendBroadcast(intent);
					}
					break;
				case 4:
					if(msg.obj!=null) {
						((TextView) msg.obj).setText("文件写入错误");
						intent = new Intent("com.submitReturnState");
						mContext.sendBroadcast(intent);
					}
					break;
				case 5:
					if(msg.obj!=null) {
						((TextView) msg.obj).setText("上传错误");
						intent = new Intent("com.submitReturnState");
						mContext.sendBroadcast(intent);
					}
					break;
				// Progress below 100 shows the percentage, for example "25%". At 100 or more, a
				// status text is shown while the result is still pending.
				case 200:
					if(msg.obj!=null) {
						if (msg.arg1 >= 100) {
							((TextView) msg.obj).setText("正在上传");
						} else {
							((TextView) msg.obj).setText(msg.arg1 + "%");
						}
					}
					break;
			}
		}
	}
}
