/*
 * Shows one chat conversation, sending over XMPP and loading history over HTTP. setUpViewAndData
 * reads the partner from intent extras, registers recivesmg for "ServiceSend" broadcasts and
 * requests page 1 of the history, whose parsed reply comes back to mHandler as message 10. Text,
 * file-link and remind messages are each sent on a worker thread through a Chat made by
 * chatManager(). A successful text send posts message 1, which clears the input and reloads page
 * 1. File uploads are handed to FileService, and upload and download progress returns as
 * broadcasts. onDestroy reports the last-read time through clearMsgNum.
 */
package com.lorvinia.mainfun.msg.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.adapter.ToChatAdapter;
import com.lorvinia.model.UserMsg;
import com.lorvinia.service.FileService;
import com.lorvinia.util.BitmapUtil;
import com.lorvinia.util.ChatMessage;
import com.lorvinia.util.CrameUtils;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.PullXmIUtil;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.util.XmppConnectTool;
import com.lorvinia.view.TCHeadBar;
import com.lorvinia.view.TCListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The TCListView listener callbacks page through history: onRefresh raises page by one and
 * onLoadMore lowers it, never below 1.
 */
public class ToChatActivity extends TCComActivity implements TCListView.IXListViewListener{
	/**
	 * Holds the raw page 1 reply as parsed. The handler replaces it on every page 1 reply.
	 */
	List<UserMsg> listMsg;
	/**
	 * The list the adapter shows: one page, filtered and reversed by mHandler.
	 */
	List<UserMsg> lsScort;
	/**
	 * Set only from page 1 replies. clearMsgNum takes its last element's receive time.
	 */
	List<UserMsg> lsFirst;
	ToChatAdapter adapter;
	ChatManager chatManager;
	/**
	 * Repeating timer started by a "ChatCL" broadcast. It is cancelled before a replacement is
	 * made and again in onDestroy.
	 */
	private Timer clTimer;
	/**
	 * Taken from the "configCode" extra in setTCHeadAndFootView, otherwise 0. It is then passed to
	 * the adapter.
	 */
	private int configCode;

	RelativeLayout mCiRelativeLayout;
	RelativeLayout layoutToChatAll;
	TCHeadBar headView;
	LinearLayout layoutFoot;
	LinearLayout layoutHead;
	LinearLayout layoutTK;
	LinearLayout layoutPZ;
	LinearLayout layoutWJ;
	LinearLayout layoutKZ;

	Button btnSend;
	Button btnGroupMember;
	Button btnGroupFile;
	TextView tvChatCL;

	TCListView tlw;

	final int RESULT_LOAD_IMAGE = 1000;
	final int RESULT_LOAD_PHOTOGRAPH = 1001;
	/**
	 * Used both as the request code and as the "code" extra for GroupFileActivity.
	 * onActivityResult matches on it.
	 */
	final int RESUT_LOAD_FILE = 1002;
	JsonUtile jsonUtile;
	/**
	 * History page currently shown, starting at 1. Handler message 0x01 resets it to 1.
	 */
	int page = 1;
	public static String myname = "";
	CrameUtils crameUtils;
	private EditText mEditTextContent;
	ImageView slectfile;
	/**
	 * Regenerated before each picker launch and again when a file result arrives. With its dashes
	 * stripped it becomes the mediadata id.
	 */
	UUID uuid;
	String receiverUserId = "";
	String receiveName = "";
	public String sendAvatar = "";
	public String receiveAvatar = "";
	String PHONEBOOK="";
	/**
	 * Registered in setUpViewAndData and unregistered in onDestroy, so the two calls must stay
	 * paired.
	 */
	recivesmg recives;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.activity_tochat);

		// Listens only for the "ServiceSend" action. The "type" extra then picks the branch in
		// recivesmg.
		recives = new recivesmg();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ServiceSend");
		ToChatActivity.this.registerReceiver(recives, intentFilter);
		listMsg = new ArrayList<UserMsg>();
		crameUtils = new CrameUtils();
		listMsg = new ArrayList<UserMsg>();
		jsonUtile = new JsonUtile(this);
		layoutToChatAll = (RelativeLayout) findViewById(R.id.layoutToChatAll);
		layoutHead = (LinearLayout) findViewById(R.id.layoutHead);
		btnGroupMember = (Button) findViewById(R.id.btnGroupMember);
		btnGroupMember.setOnClickListener(this);
		btnGroupFile = (Button) findViewById(R.id.btnGroupFile);
		btnGroupFile.setOnClickListener(this);
		tvChatCL = (TextView) findViewById(R.id.tvChatCL);
		slectfile = (ImageView) findViewById(R.id.slectfile);
		slectfile.setOnClickListener(this);
		btnSend = (Button) findViewById(R.id.btnToChatSend);
		btnSend.setOnClickListener(this);
		headView = (TCHeadBar) findViewById(R.id.headView);
		headView.setWidgetClickListener(this);
		tlw = (TCListView) findViewById(R.id.listview);
		tlw.setXListViewListener(this);
		tlw.setPullLoadEnable(true);
		tlw.setFootViewIsShow();
		tlw.setPullRefreshEnable(true);

		layoutFoot = (LinearLayout) findViewById(R.id.layoutFoot);
		layoutTK = (LinearLayout) findViewById(R.id.layoutTK);
		layoutTK.setOnClickListener(this);
		layoutPZ = (LinearLayout) findViewById(R.id.layoutPZ);
		layoutPZ.setOnClickListener(this);
		layoutWJ = (LinearLayout) findViewById(R.id.layoutWJ);
		layoutWJ.setOnClickListener(this);
		layoutKZ = (LinearLayout) findViewById(R.id.layoutKZ);
		layoutKZ.setOnClickListener(this);
		// Must run before the adapter is built and before getHistMsg, because it fills
		// receiverUserId, receiveName and configCode from the intent.
		setTCHeadAndFootView();
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		edtChange();

		new Thread() {
			@Override
			public void run() {
				// The connection's chat manager is fetched on a worker thread. The send threads
				// fetch it themselves while it is still null (chatManager()).
				chatManager = XmppConnectTool.getConnection().getChatManager();
			}
		}.start();
		
		// sendUserId is inherited, since this class never declares it. The adapter uses it
		// together with configCode when laying out rows.
		adapter = new ToChatAdapter(this, sendUserId, configCode);
		adapter.setList(listMsg);
		tlw.setAdapter(adapter);
		// The reply arrives asynchronously as handler message 10 and replaces the empty adapter
		// list.
		getHistMsg(1);
		setInputModeHS();
	}
	
	/**
	 * Non-blank text shows the send button and hides the attachment icon. Blank or whitespace-only
	 * text does the reverse. Typing "  " keeps send hidden, because the check trims the text
	 * first.
	 */
	private void edtChange(){
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (!"".equals(s.toString().trim())) {
					if (btnSend.getVisibility() == View.GONE) {
						btnSend.setVisibility(View.VISIBLE);
						slectfile.setVisibility(View.GONE);
					}
				}else {
					btnSend.setVisibility(View.GONE);
					slectfile.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
  
			}
		});
	}

	/**
	 * Created on the main thread, so worker threads post here to touch views. Codes: 0x00 toggles
	 * the extra panel, 0x01 follows a sent message, 0x02 and 0x03 carry avatar strings, 0x09
	 * follows clearMsgNum, and 10 carries a history page.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0x00) {
				setLayoutFoot();
			} else if (msg.what == 0x01) {
				// The sent text is not added locally; reloading page 1 lets it appear from the
				// server history.
				mEditTextContent.setText("");
				page = 1;
				getHistMsg(1);
				tlw.setSelection(tlw.getBottom());
			}else if (msg.what == 0x02) {
				// msg.obj is the string returned by JsonUtile.togetAvatar in getAvatar.
				sendAvatar = msg.obj.toString();
			}
			else if (msg.what == 0x03) {
				receiveAvatar = msg.obj.toString();
			}else if (msg.what == 0x09) {
				sendBroadcastMessage();
			}else if (msg.what == 10) {
				// Rebuilt on every history reply. clearMsgNum reads the last item of the page 1
				// list as the newest message.
				lsScort = new ArrayList<UserMsg>();
				// Tests the field page at the moment the reply arrives, not the page that was
				// requested.
				if (page == 1) {
					listMsg = (List<UserMsg>) msg.obj;
					// Walks the reply backwards, so lsScort holds it in reverse order. Entries
					// whose fromid is our own id are left out.
					for (int i = listMsg.size() - 1; i > -1; i--) {
						if (!sendUserId.equals(listMsg.get(i).fromid + "@fydj")) {
							lsScort.add(listMsg.get(i));
						}

					}
					// The request asks for count=20, so a shorter reply means nothing earlier
					// remains. For example, 7 messages disables pull-to-refresh.
					if (listMsg.size() < 20) {
						tlw.setPullRefreshEnable(false);
					}
					lsFirst = lsScort;
					adapter.setList(lsScort);
					adapter.notifyDataSetChanged();
					tlw.setStackFromBottom(true);
				} else {
					// The adapter list is replaced by this page alone; pages are not merged with
					// what was shown.
					List<UserMsg> ls = (List<UserMsg>) msg.obj;
					// Walked backwards as page 1, so an older page also shows oldest first.
					for (int i = ls.size() - 1; i > -1; i--) {
						if (!sendUserId.equals(ls.get(i).fromid + "@fydj")) {
							lsScort.add(ls.get(i));
						}
					}
					if (ls.size() < 20) {
						tlw.setPullRefreshEnable(false);
					}
					adapter.setList(lsScort);
					adapter.notifyDataSetChanged();
				}
				// Every history reply triggers a "ServiceSendMessage" broadcast.
				sendBroadcastMessage();
			}
		};
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.slectfile) {// 拓展
			Log.e("TAG","习惯性了====");
			// Hides the keyboard first. The panel is toggled 100 ms later through handler 0x00, so
			// the view change runs on the main thread. The timer cancels itself after its single
			// run.
			hideInptMode();
			final Timer footTimer = new Timer();
			footTimer.schedule(new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(0x00);
					footTimer.cancel();
				}
			}, 100);
		} else if (id == R.id.layoutTK) {// 实现相册功能
			// onActivityResult handles request code 4 with a returned Uri and request code 2 with
			// crameUtils.saveFile.
			uuid = UUID.randomUUID();
			crameUtils.album(ToChatActivity.this);
		} else if (id == R.id.layoutPZ) {// 实现拍照功能
			uuid = UUID.randomUUID();
			crameUtils.camera(ToChatActivity.this);
		} else if (id == R.id.layoutWJ) {
			uuid = UUID.randomUUID();
			Intent intent = new Intent();
			intent.setClass(ToChatActivity.this,GroupFileActivity.class);
			intent.putExtra("code", RESUT_LOAD_FILE);
			intent.putExtra("groupOrfavorite", "favorite");
			// The chosen file comes back with filePath, fileSize, fileName and fileType extras.
			startActivityForResult(intent, RESUT_LOAD_FILE);
		} else if (id == R.id.layoutKZ) {// 发送提醒消息
			// Sends a remind notice. setTCHeadAndFootView disables this layout for group chats.
			sendMsg();
		} else if (id == R.id.Btn_Back06) {
			ToChatActivity.this.finish();
		} else if (id == R.id.ib_right) {
			// INVISIBLE is used rather than GONE, so the group menu keeps its layout space while
			// hidden.
			if (layoutHead.getVisibility() == View.VISIBLE) {
				layoutHead.setVisibility(View.INVISIBLE);
			} else {
				layoutHead.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.btnGroupFile) {
			Intent intent = new Intent();
			intent.setClass(ToChatActivity.this,GroupFileActivity.class);
			intent.putExtra("groupId", receiverUserId);
			intent.putExtra("groupOrfavorite", "group");
			startActivity(intent);
			layoutHead.setVisibility(View.INVISIBLE);
		} else if (id == R.id.btnGroupMember) {
			Intent intentMember = new Intent();
			intentMember.setClass(ToChatActivity.this,GroupMemberActivity.class);
			intentMember.putExtra("groupId", receiverUserId);
			intentMember.putExtra("receiveName", receiveName);
			intentMember.putExtra("phonebookurl", PHONEBOOK);
			startActivity(intentMember);
			layoutHead.setVisibility(View.INVISIBLE);
		} else if (id == R.id.btnToChatSend) {
			sendMsg(1);
		}
	}

	/**
	 * Constructed inside onReceive on the main thread. Each what 0 tick from clTimer hides the
	 * status text and fetches the chat manager again.
	 */
	public class uhand extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				tvChatCL.setVisibility(View.GONE);
				chatManager = XmppConnectTool.getConnection().getChatManager();
			}
		}
	}

	private void remind() {
	}

	// 上传照片或文件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4
				&& resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();

			
			String filePath = crameUtils.getPath(ToChatActivity.this, selectedImage);
			addItemAndUploadOrDownload(filePath, "upload", 3,"0");
		} else if (requestCode == 2
				&& resultCode == RESULT_OK) {
			// The camera branch uploads the file CrameUtils saved; no intent data is read.
			addItemAndUploadOrDownload(crameUtils.saveFile.getAbsolutePath(), "upload", 3,"0");
		} else if (RESUT_LOAD_FILE == requestCode && null != data) {
			uuid = UUID.randomUUID();
			String filePath = data.getStringExtra("filePath");
			String fileSize = data.getStringExtra("fileSize");
			String fileName = data.getStringExtra("fileName");
			//判断文件是手机自带的还是从SDK选择的
			String fileType = data.getStringExtra("fileType");
			// "sdkFile" results are uploaded through FileService with a locally computed size.
			// Otherwise the returned filePath is sent directly as the url of an "http" mediadata
			// message, with no upload.
			if("sdkFile".equals(fileType)){
				// 如果文件是选择SDK存储的文件则上传
				
				addItemAndUploadOrDownload(filePath, "upload", 21,getFileSize(new File(filePath).length()));
				
			}else{
				sendMsg(filePath,uuid.toString().replace("-", ""),"http",fileSize,"file",fileName,21);
			}
		}
	}

	/**
	 * Formats a byte count with pattern "###.0". For example, 500 gives "500.0b", 2048 gives
	 * "2.0kb" and 3145728 (3072 kb) gives "3.0M". 1024 bytes stays in bytes because the test is
	 * strictly greater than.
	 */
	private String getFileSize(long fileSize){
		String size = "";
		float len = 0.0f;
		DecimalFormat df = new DecimalFormat("###.0");
		if(fileSize > 1024){
			 len = fileSize/1024.0f;
			 size = df.format(len) +"kb";
		}
		else{
			size = df.format(fileSize) +"b";
		}
		// In the bytes branch len stays 0, so the M and G steps apply only after a kb conversion.
		if(len > 1024){
			len = len/1024.0f;
			size = df.format(len) +"M";
		}
		if(len > 1024){
			len = len/1024.0f;
			size = df.format(len) +"G";
		}
		return size;
	}
	/**
	 * 添加Item
	 * @param filePath 文件路径
	 * @param fileType 上传或下载 upload download
	 * @param msgType 消息类型
	 */
	private void addItemAndUploadOrDownload(String filePath, String fileType, int msgType,String fileSize) {
		// Adds a local row for the file, then starts FileService. mapIndex is the row's position
		// in the adapter list, the position updateItemProgress expects.
		File file = new File(filePath);
		UserMsg msg = new UserMsg();
		msg.setReaded(false);
		msg.setSendTime(TimeUtile.getDate());
		msg.setSendUserName(sendUserId);
		msg.setSendUserId(sendUserId);
		msg.setFile(true);
		msg.setMsgType(msgType);
		// msgContent is the bare file name, or "" when the path does not exist. fileName keeps the
		// full path.
		if(file.exists()){
			msg.setMsgContent(file.getName());
		}else{
			msg.setMsgContent("");
		}
		msg.setReceiveTime(TimeUtile.getDate());
		msg.setReceiveUserId(receiverUserId);
		msg.setReceiveUserName(receiveName);
		msg.setFileName(filePath);
		msg.setFileSize(fileSize);
		List<UserMsg> list = adapter.getList();
		list.add(msg);// 列表显示新发的文件
		adapter.setList(list);
		adapter.mapUpload.clear();
		adapter.notifyDataSetChanged();
		tlw.setSelection(tlw.getBottom());
		
		Intent uploadIntent = new Intent(ToChatActivity.this,FileService.class);
		uploadIntent.putExtra("filePath", filePath);
		uploadIntent.putExtra("mapIndex", list.size()-1);
		uploadIntent.putExtra("msgType", msgType);
		uploadIntent.putExtra("fileType", fileType);
		uploadIntent.putExtra("receiverUserId", receiverUserId);
		uploadIntent.putExtra("receiveName", receiveName);
		uploadIntent.putExtra("sendUserId", sendUserId);
		startService(uploadIntent);
	}

	/**
	 * 根据源返回缩略图路径
	 * @param oldPath 源路径
	 * @return 缩略路径
	 */
	private String getCompressionPath(String oldPath){
		File file = new File(oldPath.replace("file://", ""));
		if(file.exists()){
			String fileName = file.getName();
			String filePath = createFilePathDir("AndroidMobile/Cache");
			BitmapUtil.getBitmapFromFile(oldPath, filePath+"/"+fileName);
			return filePath+"/"+fileName;
		}
		return "";
	}
	/**
	 * 创建文件夹
	 * @param filePathDir 文件路径
	 * @return 绝对路径
	 */
	private String createFilePathDir(String filePathDir){
		// Creates each path segment in turn. "AndroidMobile/Cache" creates root/AndroidMobile,
		// then root/AndroidMobile/Cache, skipping any that exist. mkdir results are not checked.
		String sdrootpath = Environment.getExternalStorageDirectory().getPath();
		String perStr="";
		String[] dir =filePathDir.split("/");
		for (int i = 0; i < dir.length; i++) {
			perStr+="/"+dir[i];
			File f0=new File(sdrootpath+perStr);
			if(!f0.exists())
				f0.mkdir();
		}
		return sdrootpath+perStr;
	}
	/**
	 * 获取SDK存储卡的文件根据返回的uri获取文件路径
	 * @param data
	 * @return
	 */
	private String getSDKPath(Intent data){
		// Reads the MediaStore DATA column from the first row of the query on the returned Uri.
		Uri resultUri = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(resultUri, filePathColumn, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();						
		return cursor.getString(column_index);
	}
	/**
	 * Reads the text on the calling thread, so the worker only uses a final copy. The emptiness
	 * check is on untrimmed text.
	 */
	private void sendMsg(final int msgType) {
		final String sendMsg = mEditTextContent.getText().toString();
		if (!"".equals(sendMsg)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (XmppConnectTool.getConnection().isConnected()) {
						String chatId = "";
						// For example, "alice" becomes "alice@fydj", while an id that already
						// contains "fydj" is used unchanged.
						if (receiverUserId.contains("fydj")) {
							chatId = receiverUserId;
						} else {
							chatId = receiverUserId + "@fydj";
						}
						final Chat chat = chatManager().createChat(chatId, null);
						try {
							chat.sendMessage(sendMsg);
							Message message = new Message();
							message.what = 1;
							message.arg1 = msgType;
							message.obj = sendMsg.replace("\n", "");
							mHandler.sendMessage(message);
							Log.d("ToChatSend", chat.toString());
						} catch (XMPPException e) {
							// Toasts must be shown on the main thread, hence runOnUiThread from
							// this worker.
							runOnUiThread(() -> Toast.makeText(ToChatActivity.this, getResourcesString(R.string.tswlljyc), Toast.LENGTH_LONG).show());
						}

					} else {
					    // When disconnected, a text send closes the screen instead of reporting an
					    // error.
					    finish();
					}
				}
			}).start();
		}
	}
	/**
	 * Sends a file link. The six fields are XML-escaped into a mediadata element carried under
	 * "linktime:x:msg", and the body is the marker "##mediadata##". Only msgType 21 posts handler
	 * message 1 to reload history. Disconnection shows a toast rather than closing the screen.
	 */
	private void sendMsg(final String url,final String id,final String protocol,final String size,final String type,final String name,final int msgType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (XmppConnectTool.getConnection().isConnected()) {
					String chatId = "";
					if(receiverUserId.contains("fydj")){
						chatId = receiverUserId;
					}
					else{
						chatId = receiverUserId+"@fydj";
					}
					final Chat chat = chatManager().createChat(""+chatId, null);
					try {
						ChatMessage msg = new ChatMessage();
						String mediadata = "<mediadata><id>"+StringUtils.escapeForXML(id)+"</id><protocol>"+StringUtils.escapeForXML(protocol)+"</protocol><url>"+StringUtils.escapeForXML(url)+"</url><size>"+StringUtils.escapeForXML(size)+"</size><type>"+StringUtils.escapeForXML(type)+"</type><name>"+StringUtils.escapeForXML(name)+"</name></mediadata>";
						msg.setX("linktime:x:msg", mediadata);
						msg.setType(ChatMessage.Type.chat);
						msg.setBody("##mediadata##");
						chat.sendMessage(msg);
						
						if(msgType ==21){
							Message message = new Message();
							message.what = 1;
							message.arg1 = msgType;
							message.obj = name+"|"+size+"|"+url;
							mHandler.sendMessage(message);
						}
						
						
						Log.d("ToChatSend", msg.toXML());
					} catch (XMPPException e) {
						runOnUiThread(() -> Toast.makeText(ToChatActivity.this, "发送失败", Toast.LENGTH_LONG).show());
					}
				}else{
					runOnUiThread(() -> Toast.makeText(ToChatActivity.this, "与服务器断开连接,暂时无法发送消息.", Toast.LENGTH_LONG).show());
				} 
			}
		}).start();
		 
	}
	/**
	 * Fetches the manager on demand when the background fetch in setUpViewAndData or onResume has
	 * not finished yet.
	 */
	private ChatManager chatManager() {
		if (chatManager == null) {
			chatManager = XmppConnectTool.getConnection().getChatManager();
		}
		return chatManager;
	}
	/**
	 * Sends an empty "linktime:x:notice" extension with the body "##remind##". On success the
	 * adapter is redrawn on the main thread.
	 */
	private void sendMsg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (XmppConnectTool.getConnection().isConnected()) {
					// As the other sends: "@fydj" is added unless the id already holds it.
					final Chat chat = chatManager().createChat(receiverUserId.contains("fydj") ? receiverUserId : receiverUserId + "@fydj", null);
					try {
						ChatMessage msg = new ChatMessage();
						msg.setX("linktime:x:notice", "");
						msg.setType(ChatMessage.Type.chat);
						msg.setBody("##remind##");
						chat.sendMessage(msg);
						runOnUiThread(() -> adapter.notifyDataSetChanged());
					} catch (XMPPException e) {
						runOnUiThread(() -> Toast.makeText(ToChatActivity.this, "发送失败", Toast.LENGTH_LONG).show());
					}
				}else{
					runOnUiThread(() -> Toast.makeText(ToChatActivity.this, "发送失败", Toast.LENGTH_LONG).show());
				}
			}
		}).start();
		 
	}

	private void getHistMsg(final int page) {
		final String url = TCHttpUrlUtil.histMsg + "&owner="
				+ sendUserId.toLowerCase().replace("@fydj", "") + "&wither="
				+ receiverUserId.replaceAll("@linktimegroup.gsqzf", "")
						 .replaceAll("@linktimegroup.yiwu", "")
				.replaceAll("@linktimegroup.zjbgt", "")
				.replaceAll("@linktimegroup.risenmobile", "")
				.replace("@fydj", "") + "&count=20&page=" + page
				+ "&rstype=json";
		new Thread() {
			@Override
			public void run() {
				TCHttpUtil tcU = new TCHttpUtil();
				String result = tcU.httpGet(url);
				List<UserMsg> lm = PullXmIUtil.getUserMsg(result);
				Message m = mHandler.obtainMessage();
				m.obj = lm;
				m.what = 10;
				mHandler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * Sends the same owner and wither, plus lasttime taken from lsFirst. Nothing is sent when no
	 * page 1 reply has arrived or it was empty. Afterwards, 0x09 triggers the "ServiceSendMessage"
	 * broadcast.
	 */
	private void clearMsgNum() {
		String url = TCHttpUrlUtil.clearMsgNum + "&owner="
				+ sendUserId.toLowerCase().replace("@fydj", "") + "&wither="
				+ receiverUserId.replaceAll("@linktimegroup.gsqzf", "")
						 .replaceAll("@linktimegroup.yiwu", "")
				.replaceAll("@linktimegroup.zjbgt", "")
				.replaceAll("@linktimegroup.risenmobile", "")
						 .replace("@fydj", "") + "&lasttime=";
		if (lsFirst == null || lsFirst.size() <= 0) {
			return;
		} else {
			// Uses the receive time of the last item in lsFirst.
			url += TimeUtile.getsimpleDateForString(lsFirst.get(
					lsFirst.size() - 1).getReceiveTime());
			final String finalUrl = url;
			new Thread() {
				@Override
				public void run() {
					new TCHttpUtil().httpGet(finalUrl);
					Message m = mHandler.obtainMessage();
					m.what = 0x09;
					mHandler.sendMessage(m);
				}
			}.start();
		}

	}
	/**
	 * 发送广播
	 */
	private void sendBroadcastMessage() {
		// Carries no extras; receivers get only the action.
		Intent mm = new Intent("ServiceSendMessage");
		ToChatActivity.this.sendBroadcast(mm);
	}
	
	private void setTCHeadAndFootView() {
		Intent intent = getIntent();
		// The "friendName1" extra must be present: getStringExtra returns null when it is absent,
		// and replaceAll would then throw. The regex "\\@fydj" matches the literal text "@fydj".
		receiverUserId = intent.getStringExtra("friendName1").replaceAll("\\@fydj", "");
		PHONEBOOK = intent.getStringExtra("phonebookurl");
		myname = intent.getStringExtra("username");
		// Group ids keep "@linktimegroup.fydj", because the earlier removal only matches "@fydj"
		// written directly after the name.
		if (receiverUserId.contains("linktimegroup.fydj")) {
			headView.getImgRight().setVisibility(View.VISIBLE);
			headView.setRightImg(R.drawable.bg_groupmenus);
			layoutKZ.getChildAt(0).setBackgroundResource(R.mipmap.ico_kzjd);
			layoutKZ.setFocusable(false);
			layoutKZ.setEnabled(false);
		} else {
			headView.getImgRight().setVisibility(View.INVISIBLE);
		}
		if(intent.hasExtra("configCode")){
			configCode = intent.getIntExtra("configCode", 0);
		}
		// When TCCode equals 10036, the header turns red and the group menu button stays hidden
		// even in group chats.
		if (TCHttpUrlUtil.TCCode == 10036) {
			headView.setHeadBarBackground(getResources().getColor(R.color.red01));
			headView.getImgRight().setVisibility(View.INVISIBLE);
		}
		receiveName = intent.getStringExtra("receiveName");
		headView.setTitle(receiveName);
		if(sendUserId != null){
			// Results arrive as handler messages 0x02 for the sender and 0x03 for the receiver.
			getAvatar(0x02, sendUserId.replace("@fydj", ""));
		}
		getAvatar(0x03, receiverUserId.replace("@linktimegroup.fydj", "")
					.replace("@fydj", ""));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports whether the keyboard was actually hidden, so touches elsewhere only consume the
		// event in that case.
		return hideInptMode();
	}

	/**
	 * Runs on every layout pass and only ever hides the extra panel; showing it is left to
	 * setLayoutFoot. At density 2.0 the threshold is 150 px.
	 */
	private void setInputModeHS() {
		mCiRelativeLayout = (RelativeLayout) findViewById(R.id.layoutToChatAll);
		mCiRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 根视图高度与当前布局高度之差，软键盘弹出时为正数
						int height = mCiRelativeLayout.getRootView()
								.getHeight() - mCiRelativeLayout.getHeight();
						if (height > dip2px(75)) {
							// 软键盘弹出时隐藏底部扩展栏
							layoutFoot.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Rounds to the nearest pixel. For example, 75 dp at density 1.5 gives 112.5 + 0.5, truncated
	 * to 113.
	 */
	public int dip2px(float dpValue) {
		DisplayMetrics display = getResources().getDisplayMetrics();
		return (int) (dpValue * display.density + 0.5f);
	}
	
	@SuppressLint("NewApi")
	private boolean hideInptMode() {
		InputMethodManager imm = (InputMethodManager) ToChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(mCiRelativeLayout.getWindowToken(),0); 
	}

	/**
	 * Any state other than GONE, including INVISIBLE, counts as shown and is hidden.
	 */
	private void setLayoutFoot() {
			if (layoutFoot.getVisibility() == View.GONE) {
				layoutFoot.setVisibility(View.VISIBLE);
			} else {
				layoutFoot.setVisibility(View.GONE);
			}
	}

	/**
	 * Runs the request on a worker thread and posts the parsed string with the caller's what code
	 * to mHandler.
	 */
	public void getAvatar(final int what, String receiveUserId) {
		final String url = TCHttpUrlUtil.URL + "plugins/linktimeuserinfo/linktimeuserinfo?act=getAvatar&userid=" + receiveUserId;
		new Thread() {
			@Override
			public void run() {
				TCHttpUtil tcU = new TCHttpUtil();
				String inputStream = tcU.httpGet(url);
				String str = jsonUtile.togetAvatar(inputStream);
				Message m = new Message();
				m.what = what;
				m.obj = str;
				mHandler.sendMessage(m);

			};
		}.start();
	}

	/**
	 * 更新mapIndex位置的item view中的进度显示
	 * 
	 * @param mapIndex
	 *            view的位置，相对于list里面元素的位置
	 * @param value
	 *            进度值
	 */
	private void updateItemProgress(int mapIndex, int value) {

		// Converts a list position to a child index among visible rows. For example, mapIndex 12
		// with first visible 9 gives child 3. Rows scrolled off screen have no child and are left
		// unchanged.
		int position = mapIndex - tlw.getFirstVisiblePosition();
		View itemView = tlw.getChildAt(position); // 初始objPostion首先要在可见区域内，如果不在，则不存在child中
		if (itemView == null) {
			// item 不可见
			Log.i("itemView", "null");
			return;
		} else {
			// item可见
			TextView tv = (TextView) itemView.findViewById(R.id.tvProgress);
			if (null != tv) {
				tv.setText(value + "");
			}
			LinearLayout layoutJd = (LinearLayout) itemView
					.findViewById(R.id.layoutJd);
			ImageView imgJd = (ImageView) itemView.findViewById(R.id.imgJd);
			if (null != layoutJd) {
				// The bar's minimum width is the container width multiplied by the percent value.
				imgJd.setMinimumWidth(layoutJd.getWidth() * value);
			}
			ProgressBar b = (ProgressBar) itemView.findViewById(R.id.progressBar);
			if (null != b) {
				b.setProgress(value);
			}
			// value is a percent: below 100 the bars show, and at 100 or more they hide.
			if ((null != b) & (value < 100)) {
				b.setVisibility(View.VISIBLE);
			}
			if ((null != b) & (value >= 100)) {
				b.setVisibility(View.GONE);
			}
			b = (ProgressBar) itemView.findViewById(R.id.pSendBar);
			if ((null != b) & (null != tv) & (value < 100)) {
				b.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
			}
			if ((null != b) & (value >= 100)) {
				b.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		// Fetches the chat manager again on each resume, off the main thread, since it may be
		// stale or still null.
		new Thread() {
			@Override
			public void run() {
				chatManager = XmppConnectTool.getConnection().getChatManager();
			}
		}.start();
		super.onResume();
	}

	/**
	 * Static map from a progress key string to the TextView showing that transfer. This class only
	 * reads it.
	 */
	public static Map<String, TextView> pdMap = new HashMap<String, TextView>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; its HTTP call and handler post still complete on their own
		// thread.
		clearMsgNum();
		ToChatActivity.this.unregisterReceiver(recives);
		if (clTimer != null) {
			clTimer.cancel();
		}
	}
	
	/**
	 * Dispatches on the "type" extra. "ServiceSend" reloads the current page. "ServiceProgressBar"
	 * writes a percent into the matching pdMap view until value reaches 100. "ChatCL" shows the
	 * connection state text.
	 */
	public class recivesmg extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			final String type = intent.getStringExtra("type");
			Log.i("debugProgress", action+"___"+type);
			if ("ServiceSend".equals(action)) {
				if ("ServiceSend".equals(type)) {
					getHistMsg(page);
				}

				else if ("ServiceProgressBar".equals(type)) {
					final int value = intent.getIntExtra("progress", 0);
					// 更新进度显示
					String mapIndex = intent.getStringExtra("mapUploadIndexl");

					if (pdMap.containsKey(mapIndex)) {
						TextView t = pdMap.get(mapIndex);
						if (t == null) {
							return;
						}
						t.setText(value + "%");
						if (value >= 100) {
							t.setText("已下载");
						}
					}
				} else if ("sendMsg".equals(type)) {
					return;
				} else if ("ChatCL".equals(type)) {
					uhand h = new uhand();
					String s = intent.getStringExtra("state");
					tvChatCL.setText(s);
					// Only the state matching R.string.tsclcg starts the timer. Its first tick
					// runs at once and then repeats every 2 s until it is cancelled.
					if (s.equals(getStr(R.string.tsclcg))) {
						if (clTimer != null) {
							clTimer.cancel();
						}
						clTimer = new Timer();
						clTimer.schedule(new TimerTask() {
							public void run() {
								h.sendEmptyMessage(0x00);
							}
						}, 0, 2000);
					}
				}
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {       
        super.onConfigurationChanged(newConfig);       
    }  
	@Override
	public void onRefresh() {
		// Also keeps the list scrolled to the bottom after the page request starts.
		page++;
		getHistMsg(page);
		tlw.stopRefresh();
		tlw.setSelection(tlw.getBottom());
	}

	@Override
	public void onLoadMore() {
		// At page 1 nothing happens. From page 3, for example, it requests page 2 and scrolls to
		// the top.
		if(page <= 1){
		    return;
		}
		page--;
		getHistMsg(page);
		tlw.stopLoadMore();
		tlw.setSelection(0);
	}
	
	

}
