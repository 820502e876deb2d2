/*
 * Lets the user browse folders under the SD card root, tick files and return the ticked paths to
 * whoever listens for the "com.uploadFile" broadcast. getFileDir rebuilds the adapter's list each
 * time a folder is opened, and onItemClick and onBackPressed move through folders by calling it
 * again. The confirm button joins the ticked paths into paths and finishes, and onDestroy
 * broadcasts paths. The class also holds a multipart POST uploader that runs on a background
 * thread and reports each result to MyHandler by message code. Failures go to ReSubmit, and
 * upLoadNum is counted against checkSum to decide when the progress dialog pro is closed.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.basiclibery.util.FileUtils;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FileUpLoadAdapter;
import com.example.risenstapp.model.FileDesc;
import com.example.risenstapp.view.HeadBar;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class FileUpLoadActivity extends CommonActivitySupport implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Rows live in fileadapter.filelist, which getFileDir fills, onItemClick reads and
	 * SubmitCheckedFile scans for ticked rows.
	 */
	ListView lv_file;
	FileUpLoadAdapter fileadapter;
	
	/**
	 * Set with a trailing separator; root checks compare thisPath against it both with and without
	 * that separator.
	 */
	String androidMobilePath; //手机目录路径
	/**
	 * Written only by getFileDir; onBackPressed reads it to go up one level.
	 */
	String thisPath; //文件当前路径

	HeadBar headBar; // 标题栏
	MyHandler mHandler;
	AlertDialog alertDialog;
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * upLoadNum counts uploads that succeeded or whose retry was cancelled; when it equals
	 * checkSum, pro is dismissed.
	 */
	int upLoadNum = 0;
	int thisupNum = 0;
	int checkSum = 0;
	String str = "";
	/**
	 * Becomes the folder segment of every savePath sent by uploadFile from this screen.
	 */
	String time = "";
	ProgressDialog pro;
	
	//选中要上传的文档
	String paths="";

	@SuppressLint("SimpleDateFormat")
	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.layout_fileupload);
		headBar = (HeadBar) findViewById(R.id.HeadBar);
		lv_file = (ListView) findViewById(R.id.lv_file);
		headBar.setTitle("选择文件");
		headBar.setHeadBarOnclick(this);
		headBar.setTvRightText("确定");

		headBar.setBackIsHide(false);
		headBar.setRightIsHide(false);

		// The trailing separator matters: paths from File.getParent have none, so the root can
		// arrive in either form.
		androidMobilePath = FileUtils.getSDPath() + File.separator;

		fileadapter = new FileUpLoadAdapter(this);
		lv_file.setAdapter(fileadapter);
		// Must follow the adapter's creation, because getFileDir writes into fileadapter.filelist.
		this.getFileDir(androidMobilePath);
		lv_file.setOnItemClickListener(this);
		mHandler = new MyHandler();


		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		
		final Random ran = new Random(date.getTime());
		int randomDigit = ran.nextInt(10);
		// The random digit plus one times 1000 is appended as text; if nextInt returns 3, the
		// 14-digit timestamp is followed by "4000".
		time = dateFormat.format(date)+(randomDigit+1)*1000;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, so leaving with back or the header back button broadcasts an
		// empty filesPath.
		Intent intent = new Intent("com.uploadFile");
		intent.putExtra("filesPath", paths);
	    sendBroadcast(intent);
	    
	}

	private void getFileDir(String filePath) {
		this.thisPath = filePath;
		File dir = new File(filePath);
		if (!dir.exists()) {
			// mkdir creates only the last folder level, not missing parents.
			dir.mkdir();
		}
		// Arrays.asList gives a fixed-size list, which Collections.sort can still reorder in
		// place.
		List<File> fileDescs = Arrays.asList(dir.listFiles());
		// 目录在前，文件在后，同类按名称排序
		Collections.sort(fileDescs, new Comparator<File>() {

			@Override
			public int compare(File arg0, File arg1) {
				// Directories come before files, and rows of the same kind use case-sensitive
				// String order, so folder "b" sorts above file "a" and "Z" above "a".
				if ((arg0.isDirectory()) && (arg1.isFile())) {
					return -1;
				} else if ((arg0.isFile()) && (arg1.isDirectory())) {
					return 1;
				} else {
					return arg0.getName().compareTo(arg1.getName());
				}
			}
		});

		fileadapter.filelist.clear();
		// The header row points at the root, so tapping it returns to the top folder through
		// onItemClick.
		fileadapter.filelist.add(new FileDesc("当前路径：" + filePath, androidMobilePath, false));
		// 一级目录不显示返回上一层
		if (!filePath.equals(androidMobilePath)) {
			// Both forms of the root are excluded: "X/" from setup and "X" when reached through
			// Back, because getParent drops the trailing separator.
			if (!filePath.equals(androidMobilePath.subSequence(0, androidMobilePath.length() - 1))) {
				fileadapter.filelist.add(new FileDesc("Back", dir.getParent(), false));
			}
		}
		for (File f : fileDescs) {
			fileadapter.filelist.add(new FileDesc(f.getName(), f.getPath(), false));
		}
		fileadapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		// This local shadows the field; the field changes only when getFileDir runs.
		String thisPath = fileadapter.filelist.get(position).getFilePath();
		File dir = new File(thisPath);
		// Taps on files or unreadable folders do nothing here.
		if (dir.isDirectory() && dir.canRead()) {
			getFileDir(thisPath);
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvBack) {
			finish();
		} else if(v.getId() == R.id.ivRight){
			SubmitCheckedFile();
		}

	}

	private void SubmitCheckedFile() {
	
		// Header and Back rows are created unchecked, so normally only file or folder rows can
		// contribute.
		for(int i = 0; i<fileadapter.filelist.size(); i++){
			if(fileadapter.filelist.get(i).isChecked()){
				// The first path goes in bare and later ones are prefixed with "@@@", e.g. "a"
				// then "a@@@b".
				if("".equals(paths)){
					paths+=fileadapter.filelist.get(i).getFilePath();
				}else{
					paths+="@@@"+fileadapter.filelist.get(i).getFilePath();
				}
			}
		}
		
		// Finishing leads to onDestroy, which broadcasts the collected paths.
		finish();
	}

	/**
	 * Confirm starts a fresh upload thread for the same file and URL; cancel counts the file as
	 * finished so the progress dialog can still close.
	 */
	private void ReSubmit(String showText, final String uploadFile, final String url) {
		alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(showText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						uploadFile(uploadFile, url);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						upLoadNum++;
						// pro must already exist when the counts match, or dismiss fails.
						if (checkSum == upLoadNum) {
							pro.dismiss();
						}
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Below the root, back goes up one level; at the root in either form, it closes the
		// screen.
		if (!thisPath.equals(androidMobilePath)
				&& !thisPath.equals(androidMobilePath.subSequence(0, androidMobilePath.length() - 1))) {
			File file = new File(thisPath);
			getFileDir(file.getParent());
		} else {
			finish();
		}

	}

	@SuppressWarnings("deprecation")
	public void uploadFile(final String uploadFile, final String url) {
		new Thread() {
			@Override
			public void run() {

				HttpURLConnection con = null;
				DataOutputStream ds = null;
				DataInputStream fStream = null;
				try {

					LogUtil.i("time", time);
					URL urlStr = new URL(url);
					File targetFile = new File(uploadFile);
					LogUtil.i("url", url);
					LogUtil.d("targetFile", targetFile.length() + "");
					con = (HttpURLConnection) urlStr.openConnection();

					/* 设置http连接属性 */
					con.setDoOutput(true); // 使用 URL 连接进行输出
					con.setDoInput(true); // 使用 URL 连接进行输入
					con.setUseCaches(false); // 忽略缓存
					con.setRequestMethod("POST"); // 设置URL请求方法
					con.setRequestProperty("connection", "Keep-Alive");// 设置维持长连接
					con.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
					con.setRequestProperty("Charsert", "UTF-8");
					// The header names the boundary; in the body each part starts with "--" plus
					// it, hence the 11-dash lines below.
					con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "---------7d4a6d158c9");
					con.setReadTimeout(30000);
					con.setConnectTimeout(30000);
					con.connect();

					ds = new DataOutputStream(con.getOutputStream());
					String end = "\r\n";

					// Closing delimiter per multipart/form-data: CRLF, "--", the boundary, "--",
					// CRLF.
					String boundary = "\r\n" + "--" + "---------7d4a6d158c9" + "--" + "\r\n";

					// Sent as the savePath field, e.g. "/" + time + "/report.pdf".
					String str1 = "/" + time + "/" + targetFile.getName();
					/* 设置传递的参数 */
					String params = "-----------7d4a6d158c9\r\n"
							+ "Content-Disposition: form-data; name=\"savePath\"\r\n\r\n" + str1 + "\r\n"
							+ "-----------7d4a6d158c9\r\n";
					String str2 = "Content-Disposition: form-data;name=\"risenUpload\";filename=\"" + targetFile.getName() + "\"\r\n";

					// Part headers are encoded as UTF-8 so non-ASCII file names reach the server
					// as UTF-8 bytes.
					ds.write(
							(params + str2 + "Content-Type:application/octet-stream" + "\r\n" + "\r\n").getBytes("UTF-8"));

					// 取得文件的输入流
					fStream = new DataInputStream(new FileInputStream(targetFile));
					// 设置每次写入1024bytes
					int bufferSize = 1024;
					// Copies in 1024-byte chunks; the last read may be shorter, which is why only
					// length bytes are written.
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					// 从文件读取数据至缓冲区
					while ((length = fStream.read(buffer)) != -1) {
						// 将资料写入DataOutputStream中
						ds.write(buffer, 0, length);
					}

					fStream.close();
					ds.write(boundary.getBytes());
					ds.flush();
					// The body is complete before any response header or status is read.
					ds.close();

					Map<String, List<String>> head = con.getHeaderFields();

					// 将头信息输出到控制台
					for (Map.Entry<String, List<String>> entry : head.entrySet()) {
						String key = entry.getKey();
						System.out.println("Key : " + key + " ,Value : " + entry.getValue());
					}

					Log.e("getErrorStream", "" + con.getErrorStream());
					if (con.getResponseCode() == 500) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = new String[] { uploadFile, url };
						mHandler.sendMessage(msg);
						return;
					} else if (con.getResponseCode() == 404) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = new String[] { uploadFile, url };
						mHandler.sendMessage(msg);
						return;
					} else if (con.getResponseCode() == 200) {
						/* 取得Response内容 */
						BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
						String line;
						while ((line = rd.readLine()) != null) {
							System.out.println(line);
						}

						Message msg = new Message();
						msg.what = 0;
						msg.obj = "上传成功";
						mHandler.sendMessage(msg);
						return;
					} else if (con.getErrorStream() != null) {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = new String[] { uploadFile, url };
						mHandler.sendMessage(msg);
						return;
					} else {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = new String[] { uploadFile, url };
						mHandler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					LogUtil.i("uploadFile", e.toString());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = new String[] { uploadFile, url };
					mHandler.sendMessage(msg);
					return;
				} finally {
					// Runs after each return above as well, so streams are closed and the
					// connection released on every path.
					closeQuietly(fStream);
					closeQuietly(ds);
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}.start();

	}

	/**
	 * Accepts null so the finally block can pass streams that were never opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// ignore
		}
	}

	/**
	 * Created on the main thread in setUpViewAndData, so messages from the upload thread are
	 * handled on the UI thread. Success (what 0) is counted; any other result offers a retry.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Only the last success shows the dialog: with checkSum 3, the third counted
				// result dismisses pro and offers to close.
				upLoadNum++;
				if (checkSum == upLoadNum) {
					pro.dismiss();
					alertDialog = new AlertDialog.Builder(FileUpLoadActivity.this).setTitle("提示").setMessage("上传成功！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
									dialog.dismiss();
								}
							}).create();
					alertDialog.show();
				}
				break;
			default:
				// Every code other than 0 carries the file path and URL, so the same upload can be
				// retried.
				String[] failed = (String[]) msg.obj;
				ReSubmit("上传失败，是否重新上传？", failed[0], failed[1]);
				break;
			}
		}
	}

}
