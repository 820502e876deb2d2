/*
 * Runs an automatic capture-and-upload loop with the camera. Three seconds after setup a picture
 * is taken, and onTakePictureEnd uploads it through UploadFile with tvFileSize as the status view.
 * A receiver registered for "com.submitReturnState" reads that status text; on success it calls
 * the task URL taken from the "action" extra, with the uploaded path filled in. A reply containing
 * "true" and no "html" finishes the activity, while a listed failure status or any other reply
 * takes another picture. The receiver and the pending capture are both released in onDestroy.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.FileUtils;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.network.UploadFile;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.view.camera.CameraContainer;
import com.example.risenstapp.view.camera.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanningPictureActivity extends CommonActivitySupport
		implements CameraContainer.TakePictureListener, View.OnClickListener {

	private String action;

	private ActionUtil actionUtil;

	/**
	 * Task URL, optionally holding a "this.filePath" placeholder for the uploaded picture's path.
	 */
	private String reqUrl;// 任务(上传)接口

	private UpLoadBroadcastReceiver upLoadBroadcastReceiver;// 上传广播

	private CameraContainer mContainer;

	/**
	 * Also holds the upload status text that the receiver reads back.
	 */
	private TextView tvFileSize;// 大小显示控件

	private ImageView imgBack;

	private UploadFile uploadFile;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.scanning_picture_activity);

		init();
		initSurfaceView();

		handler = new Handler();
		// Only the first capture is scheduled here; later ones are started by the receiver.
		handler.postDelayed(mRunnable, 3000);
	}

	/**
	 * 初始化相机
	 */
	private void initSurfaceView() {
		mContainer = findViewById(R.id.container);
		mContainer.setFlashMode(CameraView.FlashMode.OFF);
		mContainer.setRootPath(BasicApplication.photoPath);
	}

	private void init() {
		tvFileSize = findViewById(R.id.tv_file_size);
		imgBack = findViewById(R.id.iv_back);
		action = getIntent().getStringExtra("action");

		uploadFile = new UploadFile(this);

		actionUtil = new ActionUtil(this);
		// Later matches override earlier ones, so reqUrl keeps the last piece containing "http",
		// and stays null when no piece does.
		for (String url : actionUtil.subTxtArray(action)) {
			if (url.contains("http")) {
				reqUrl = url;
			}
		}
		imgBack.setOnClickListener(this);

		upLoadBroadcastReceiver = new UpLoadBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.submitReturnState");
		// 注册广播接收者
		registerReceiver(upLoadBroadcastReceiver, filter);
	}

	/**
	 * Writes the JPEG bytes under photoPath with a generated name; the upload starts only after
	 * the stream is closed, and a write error propagates to the caller.
	 */
	private void saveToSDCard(byte[] data) throws IOException {
		String filename = FileUtils.setFileName();// 这里设置生成的图片name
		File file = new File(BasicApplication.photoPath, filename + ".jpg");
		FileOutputStream outStream = new FileOutputStream(file);
		outStream.write(data);
		outStream.close();

		uploadFile.uploadFile(file.getPath(), MyApplication.UPLOADFILE, tvFileSize);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable keeps a capture from firing after the activity is gone.
		handler.removeCallbacks(mRunnable);
		if (upLoadBroadcastReceiver != null) {
			// 注销上传广播
			unregisterReceiver(upLoadBroadcastReceiver);
		}
	}

	@Override
	public void onTakePictureEnd(Bitmap bm, String fileName) {
		uploadFile.uploadFile(fileName, MyApplication.UPLOADFILE, tvFileSize);
	}

	@Override
	public void onAnimtionEnd(Bitmap bm, boolean ifSave) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	// 定义上传广播
	class UpLoadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the exact status strings below change anything; any other text, or success
			// without a usable URL, stops the loop here.
			String uploadStatus = tvFileSize.getText().toString();
			if ("上传成功".equals(uploadStatus)) {
				String url = "";
				if (reqUrl != null && reqUrl.contains("http")) {
					url = reqUrl;
					// The placeholder is filled with MyApplication.onePicPath.
					if (url.contains("this.filePath")) {
						url = url.replace("this.filePath",
								MyApplication.onePicPath);
					}
				}

				if (!TextUtils.isEmpty(url)) {
					String httpUrl = getHttpUrl(url);
					new StringRequestUtil(ScanningPictureActivity.this, httpUrl, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.e("debug", "response -> " + response);
							// finish is called before the JSON is parsed, so a reply that is not
							// JSON still closes the screen; a non-empty "imgUrl" field is passed
							// to actionUtil as an openWebView call.
							if (response.contains("true") & !response.contains("html")) {
								try {
									finish();
									JSONObject json = new JSONObject(response);
									if (json.has("imgUrl")) {
										String imgUrl = json.get("imgUrl").toString();
										if (!TextUtils.isEmpty(imgUrl)) {
											String jsToCall = "openWebView('视频播放','" + imgUrl + "')";
											actionUtil.setOnclick(jsToCall);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// Any other reply retries with a fresh picture, whose upload comes
								// back through this receiver.
								mContainer.takePicture(ScanningPictureActivity.this);
							}
						}
					});
				}
			} else if ("上传失败".equals(uploadStatus) || "请求服务器错误".equals(uploadStatus)
					|| "网络错误,请检查您的网络".equals(uploadStatus)
					|| "文件写入错误".equals(uploadStatus)
					|| "上传错误".equals(uploadStatus)) {

				mContainer.takePicture(ScanningPictureActivity.this);
			}
		}
	}

	/**
	 * One-shot capture posted with the 3-second delay in setUpViewAndData.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mContainer.takePicture(ScanningPictureActivity.this);
		}
	};
}
