/*
 * Lets the user pick a file from a group's server file list, from a favorites list, or by browsing
 * external storage, then hands the choice back to the caller through setResult and finishes.
 * setUpViewAndData builds the views and adapters and reads the "groupOrfavorite" mode from the
 * launching intent. It then calls loadFiles for the first list, registers a receiver for "Adapter"
 * progress broadcasts and lists the storage root. Network loads run on plain threads that store
 * their parsed result in list or fList and post a message to handler, which swaps the adapter data
 * on the UI thread. The fields sdkPath and sdkUrl hold the current directory and the root, so the
 * back button can walk up the tree and close the screen at the root.
 */
package com.lorvinia.mainfun.msg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.adapter.GroupFileAdapter;
import com.lorvinia.mainfun.msg.adapter.TCSDKFileAdapter;
import com.lorvinia.model.FavoriteFiles;
import com.lorvinia.model.FileDesc;
import com.lorvinia.model.GroupFile;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupFileActivity extends TCComActivity implements
		View.OnClickListener {
	
	RelativeLayout layoutTime;
	RelativeLayout layoutType;
	RelativeLayout layoutSendUser;
	
	TextView tvTime;
	TextView tvType;
	TextView tvOwner;
	
	ListView lvSdkFile;
	ListView lvGroupFile;
	
	/**
	 * Buttons keyed by the "index" extra of progress broadcasts; recivesmg writes the progress
	 * text into the matching button.
	 */
	public Map<String, Button> map;
	
	ProgressBar progressBar;

	TCHeadBar headBar;
	GroupFileAdapter adapter;
	
	List<GroupFile> list;
	List<FileDesc> sdList;
	List<FavoriteFiles> fList;

	/**
	 * 获取文件列表的类型
	 */
	String GroupOrFavorite = "";
	String groupId = "";

	TCSDKFileAdapter sdcAdapter;
	
	
	String url;
	
	/**
	 * Directory currently shown in lvSdkFile; it is updated on every descend or ascend and
	 * compared with sdkUrl by the back button.
	 */
	String sdkPath = "";
	
	/**
	 * External storage root captured once in setUpViewAndData; the back button finishes the screen
	 * when sdkPath equals it.
	 */
	String sdkUrl = "";


	recivesmg recives;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	} 

	@Override
	protected void onDestroy() {
		// recives stays null when the screen closes before setUpViewAndData registered it
		if (recives != null) {
			unregisterReceiver(recives);
		}
		super.onDestroy();
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.activity_groupfile);

		// The receiver is created before views are bound but registered only after loadFiles, so
		// onDestroy must tolerate it being null.
		recives = new recivesmg();
		map = new HashMap<>();
		
		headBar = (TCHeadBar) findViewById(R.id.HeadBar);
		headBar.setTitle("文件管理");
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.setWidgetClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		
		layoutTime = (RelativeLayout) findViewById(R.id.layoutTime);
		layoutTime.setOnClickListener(this);

		layoutType = (RelativeLayout) findViewById(R.id.layoutType);
		layoutType.setOnClickListener(this);

		layoutSendUser = (RelativeLayout) findViewById(R.id.layoutSendUser);
		layoutSendUser.setOnClickListener(this);

		
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvType = (TextView) findViewById(R.id.tvType);
		tvOwner = (TextView) findViewById(R.id.tvOwner);

		lvGroupFile = (ListView) findViewById(R.id.lvGroupFile);
		lvSdkFile = (ListView) findViewById(R.id.lvSdkFile);
		
		list = new ArrayList<GroupFile>();
		fList = new ArrayList<FavoriteFiles>();
		sdList = new ArrayList<FileDesc>();
		sdcAdapter = new TCSDKFileAdapter(this);
		sdcAdapter.setList(sdList);
		lvSdkFile.setAdapter(sdcAdapter);
		
		adapter = new GroupFileAdapter(this);
		adapter.setList(list);
		// Each header tab click resets the type to false before reloading, the same state set
		// here.
		adapter.setType(false);
		lvGroupFile.setAdapter(adapter);

		GroupOrFavorite = getIntent().getStringExtra("groupOrfavorite");
		//初始化数据
		loadFiles("SUBMITTIME", "");

		IntentFilter intentFilter = new IntentFilter();//初始化广播接收者
		intentFilter.addAction("Adapter");
		registerReceiver(recives, intentFilter);
		// Root is read after registration so initGetSdkFiles gets the same string that the back
		// button later compares against.
		sdkUrl = Environment.getExternalStorageDirectory().getPath();
		initGetSdkFiles(sdkUrl);//获取SDK下的根目录文件
		lvSdkFileOnItemClick();//查询sdk文件结构
	}

	/**
	 * 文件列表单击事件
	 * 
	 */
	private void lvOnclick() {
		lvGroupFile
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int postions, long id) {
						// Only favorite mode returns a pick from this list; in other modes a tap
						// does nothing.
						if ("favorite".equals(GroupOrFavorite)) {
							Intent intent = getIntent();
							FavoriteFiles files = fList.get(postions);
							intent.putExtra("filePath", files.getFileurl());
							intent.putExtra("fileSize", files.getFilesiez());
							intent.putExtra("fileName", files.getFilename());
							intent.putExtra("fileType", "zuijinFile");
							// The caller may pass its own result code in the "code" extra; without
							// it the result code is 2.
							setResult(intent.getIntExtra("code", 2), intent);
							finish();
						}
					}

				});
	}
	
	//内部类广播接收者，传递事件
	public class recivesmg extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries the button key in "index" and the progress text in "ft".
			String index = intent.getStringExtra("index");
			map.get(index).setText(intent.getStringExtra("ft"));
			
			try {
				// Strips the percent sign and truncates, so "42.5%" becomes 42.5 and then 42;
				// non-numeric text throws and is ignored, leaving the bar as it was.
				int t = (int) Double.parseDouble(intent.getStringExtra("ft").replace("%", ""));
				
				// Values 0 to 99 show the bar with that progress; 100 or more, or a negative
				// value, hide it, so "100%" clears the bar once a transfer completes.
				if (t >= 0 && t < 100) {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(t);
				}else{
					progressBar.setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
			}
			
			Log.e("- -", intent.getStringExtra("ft"));
		}

	}

	/**
	 * 判断所在的PageList
	 * 
	 * @param orderBy
	 * @param query
	 */
	private void loadFiles(String orderBy, String query) {

		// Chooses the data source from the mode string. An unknown or missing mode matches no
		// branch and loads nothing.
		if ("group".equals(GroupOrFavorite)) {
			headBar.setTitle("文件管理");
			groupId = getIntent().getStringExtra("groupId");
			// The server query wants the bare group id, so the "@linktimegroup.fydj" suffix is
			// removed before building the URL.
			groupId = groupId.replace("@linktimegroup.fydj", "");
			// UI sort keys are translated to server column names: SUBMITTIME to FILEPUBLISHTIME,
			// FILETYPE to FILESIZE, SENDER to FILENAME; any other key passes through unchanged.
			if ("SUBMITTIME".equals(orderBy)) {
				orderBy = "FILEPUBLISHTIME";
			} else if ("FILETYPE".equals(orderBy)) {
				orderBy = "FILESIZE";
			} else if ("SENDER".equals(orderBy)) {
				orderBy = "FILENAME";
			}
			this.loadGroupFiles(orderBy, query, groupId);
		} else if ("favorite".equals(GroupOrFavorite)) {
			// Favorite mode fetches nothing here; it relabels the tabs, hides the sender tab and
			// shows the storage browser instead of the server list.
			lvOnclick();
			headBar.setTitle("文件管理");
			tvType.setText("本地文件");
			tvTime.setText("共享文件");
			layoutSendUser.setVisibility(View.GONE);
			lvGroupFile.setVisibility(View.GONE);
			lvSdkFile.setVisibility(View.VISIBLE);
		} else if ("favoritePersonallInfo".equals(GroupOrFavorite)) {
			headBar.setTitle("文件管理");
			if ("SUBMITTIME".equals(orderBy)) {
				orderBy = "FILEPUBLISHTIME";
			} else if ("FILETYPE".equals(orderBy)) {
				orderBy = "FILESIZE";
			} else if ("SENDER".equals(orderBy)) {
				orderBy = "FILENAME";
			}
			// Same key translation as the group branch, with the "@fydj" suffix stripped from the
			// owner id.
			this.initGetFavoriteFiles(orderBy, query, sendUserId.replace("@fydj", ""));
		}
	}

	/**
	 * 获取群组文件列表
	 * 
	 * @param orderBy
	 * @param query
	 * @param groupId
	 */
	private void loadGroupFiles(String orderBy, String query, String groupId) {
		// The URL is stored in a field, not a local, because the worker thread reads it; only the
		// first page of 30 entries is requested.
		url = TCHttpUrlUtil.UPDATAGROUP + "?act=listFile&page=1&count=30&groupid="
				+ groupId + "&query=" + query + "&orderby=" + orderBy;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = new TCHttpUtil().httpGet(url);
					JsonUtile json = new JsonUtile(GroupFileActivity.this);
					// The field is replaced on the worker thread and read by handler after message
					// 1, so the adapter is touched only on the UI thread.
					list = json.parenGroupFile(result);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	

	/**
	 *获取最近文件
	 * @param orderBy
	 * @param query
	 * @param favorite
	 */
	private void initGetFavoriteFiles(String orderBy, String query,
			String favorite) {
		// The list endpoint is derived from the add endpoint by swapping its action name, keeping
		// the rest of that URL.
		url = TCHttpUrlUtil.addFavoriteFile.replace("addFavoriteFile", "getFavoriteFiles")
				+ "&owner=" + favorite + "&query=" + query
				+ "&orderby=" + orderBy + "&page=1&count=30";

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = new TCHttpUtil().httpGet(url);
					JsonUtile json = new JsonUtile(GroupFileActivity.this);
					// Handler message 2 tells the UI thread that fList now holds the fresh result.
					fList = json.getFavoriteFiles(result);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	
	/**
	 * 查询SDK下的文件以及目录
	 * 
	 * @param url
	 */
	private void initGetSdkFiles(String url) {
		// 判断是否有SD卡
		sdkPath = url;
		// The list is cleared even when storage is not mounted, so the old entries vanish while
		// the toast shows.
		sdList.clear();//清空SDK文件列表
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = new File(url);
			File[] files = f.listFiles();
			// 无法读取的目录返回null
			if (files != null) {
				for (File file : files) {
					FileDesc fileDesc = new FileDesc();
					// Directories get the size string "0", which lvSdkFileOnItemClick uses as its
					// directory marker; files get their byte length followed by "kb", so even an
					// empty file reads "0kb" and is never taken for a directory.
					if (file.isDirectory()) {
						fileDesc.setChecked(false);
						fileDesc.setFileName(file.getName());
						fileDesc.setFilePath(file.getPath());
						fileDesc.setFileSize(0 + "");
					} else {
						fileDesc.setChecked(false);
						fileDesc.setFileName(file.getName());
						fileDesc.setFilePath(file.getPath());
						fileDesc.setFileSize(file.length() + "kb");
					}
					sdList.add(fileDesc);
				}
			}
			sdcAdapter.setList(sdList);
			sdcAdapter.notifyDataSetChanged();
		}else{
			Toast.makeText(GroupFileActivity.this,"文件不存在", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * SDK列表单击事件
	 */
	private void lvSdkFileOnItemClick() {
		lvSdkFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postions, long id) {
				FileDesc fileDesc = sdList.get(postions);
				// A size of exactly "0" means a directory: the list reloads with its children
				// instead of returning a result.
				if ("0".equals(fileDesc.getFileSize())) {
					initGetSdkFiles(fileDesc.getFilePath());
					sdkPath = fileDesc.getFilePath();//储存当前的目录
				} else {
					Intent intent = getIntent();
					intent.putExtra("filePath", fileDesc.getFilePath());
					intent.putExtra("fileSize", fileDesc.getFileSize());
					intent.putExtra("fileName", fileDesc.getFileName());
					intent.putExtra("fileType", "sdkFile");
					// Same result contract as the favorite list, with fileType "sdkFile" so the
					// caller can tell the sources apart.
					setResult(intent.getIntExtra("code", 2), intent);
					finish();
				}
			}
		});
	}

	/**
	 * 设置顶部菜单的状态
	 * 
	 * @param layoutId
	 */
	private void setHeadMenus(int layoutId) {
		// Each tab layout must have a TextView at child 0 and an ImageView at child 1; the chosen
		// tab is highlighted and shows its marker while the others are greyed.
		if (layoutId == R.id.layoutTime) {
			((TextView) layoutTime.getChildAt(0)).setTextColor(Color
					.parseColor("#00a0dd"));
			((ImageView) layoutTime.getChildAt(1)).setVisibility(View.VISIBLE);

			((TextView) layoutType.getChildAt(0)).setTextColor(Color
					.parseColor("#666666"));
			((ImageView) layoutType.getChildAt(1)).setVisibility(View.GONE);

			((TextView) layoutSendUser.getChildAt(0)).setTextColor(Color
					.parseColor("#666666"));
			((ImageView) layoutSendUser.getChildAt(1)).setVisibility(View.GONE);
			lvGroupFile.setVisibility(View.VISIBLE);
			lvSdkFile.setVisibility(View.GONE);
		} else if (layoutId == R.id.layoutType) {
			((TextView) layoutTime.getChildAt(0)).setTextColor(Color
					.parseColor("#666666"));
			((ImageView) layoutTime.getChildAt(1)).setVisibility(View.GONE);

			((TextView) layoutType.getChildAt(0)).setTextColor(Color
					.parseColor("#00a0dd"));
			((ImageView) layoutType.getChildAt(1)).setVisibility(View.VISIBLE);

			((TextView) layoutSendUser.getChildAt(0)).setTextColor(Color
					.parseColor("#666666"));
			((ImageView) layoutSendUser.getChildAt(1)).setVisibility(View.GONE);

			// The type tab shows the server list in group and personal-favorite modes and the
			// storage browser otherwise, matching what loadFiles displays for favorite mode.
			if ("group".equals(GroupOrFavorite)
					|"favoritePersonallInfo".equals(GroupOrFavorite)) {
				lvGroupFile.setVisibility(View.VISIBLE);
				lvSdkFile.setVisibility(View.GONE);
			} else {
				lvGroupFile.setVisibility(View.GONE);
				lvSdkFile.setVisibility(View.VISIBLE);
			}
		} else if (layoutId == R.id.layoutSendUser) {
			((TextView) layoutTime.getChildAt(0)).setTextColor(Color
					.parseColor("#666666"));
			((ImageView) layoutTime.getChildAt(1)).setVisibility(View.GONE);

			((TextView) layoutType.getChildAt(0)).setTextColor(Color
					.parseColor("#666666"));
			((ImageView) layoutType.getChildAt(1)).setVisibility(View.GONE);

			((TextView) layoutSendUser.getChildAt(0)).setTextColor(Color
					.parseColor("#00a0dd"));
			((ImageView) layoutSendUser.getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == R.id.Btn_Back06) {
			// While browsing storage, back moves up one directory and closes the screen only at
			// the root, for example from root/Download/a back to root/Download.
			if (lvSdkFile.getVisibility() == View.VISIBLE) {
				//获取上级的父目录
				if (sdkPath.equals(sdkUrl)) {
					finish();
				}else{
					File file23 = new File(sdkPath);
					initGetSdkFiles(file23.getParent());
					// initGetSdkFiles already sets sdkPath to the parent; this assignment keeps
					// the same value.
					sdkPath = file23.getParent();
				}
			} else {
				finish();
			}
		} else if (id == layoutTime.getId()) {
			setHeadMenus(R.id.layoutTime);
			adapter.setType(false);
			loadFiles("SUBMITTIME", "");
		} else if (id == layoutType.getId()) {
			adapter.setType(false);
			setHeadMenus(R.id.layoutType);
			loadFiles("FILETYPE", "");
		} else if (id == layoutSendUser.getId()) {
			adapter.setType(false);
			setHeadMenus(R.id.layoutSendUser);
			loadFiles("SENDER", "");
		}

	}

	/**
	 * Built on the activity's thread, so worker threads post here to change adapter data. Message
	 * 1 shows group files and clears favorites; message 2 does the reverse, so only one list feeds
	 * the adapter at a time.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				adapter.setfList(null);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				adapter.setList(null);
				adapter.setfList(fList);
				adapter.notifyDataSetChanged();
			}
		}
	};

}
