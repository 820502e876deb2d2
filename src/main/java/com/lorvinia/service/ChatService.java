/*
 * Runs a background Android service that logs into an XMPP server through the shared connection
 * from XmppConnectTool, stores each incoming chat message in the UserMsg table and posts a
 * notification for it. onStart works out the user name, from the intent extras or the "Area"
 * preferences, and the password. It then fetches the connection and calls loadXmpp on a worker
 * thread; loadXmpp logs in and broadcasts the outcome, and on success getInfo registers a chat
 * listener and a connection listener. Incoming messages are parsed from their raw XML by substring
 * search, and the parsed type, file url and size are kept in instance fields that insertUserMsg
 * reads afterwards. A three-minute timer started by isServiceRunning logs in again when the
 * connection or its user is missing, and otherwise opens a short TCP connection to the configured
 * host.
 */
package com.lorvinia.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.util.XmppConnectTool;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * Xmpp离线消息服务
 */
public class ChatService extends Service {
	public static String uName = "";
	/**
	 * Replaced only when a start intent carries a "password" extra; otherwise the value from an
	 * earlier start in the same process is kept.
	 */
	public static String password = "PASSWORD_PLACEHOLDER";
	/**
	 * Reassigned from XmppConnectTool by onStart's worker thread and by the timer task before each
	 * login attempt.
	 */
	static XMPPConnection con;//创建全局的connection
	public static ChatManager cm;//创建消息管理对象
	/**
	 * Set to true only after a successful login in loadXmpp and back to false when login throws; a
	 * failed isConnected check leaves it unchanged.
	 */
	public static boolean isLoad = false;//记录是否已经登录，用于activity判断是否已经登录
	/**
	 * Scratch values for one message, written by the message listener and read by insertUserMsg; a
	 * message without a url or size tag leaves fileUrl or fileSize at the earlier value.
	 */
	String msg = "", type = "", fileUrl = "", fileSize = "";
	/**
	 * Notification id counter: each posted notification uses the current value and then increments
	 * it, so separate messages show as separate notifications, and the PendingIntent request code
	 * uses the value plus one.
	 */
	int notifiActionIndex = 0;
	Context mContext;
	SharedPreferences sp;
	/**
	 * Raw XML of the last processed message, compared with each new stanza to drop a repeated
	 * delivery.
	 */
	String histMsgXml = "";
	Intent it;
	/**
	 * Static so that a new start cancels the timer scheduled by an earlier start instead of adding
	 * a second one.
	 */
	private static Timer serviceTimer;
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound; clients only start it and listen for its
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mContext = getApplicationContext();
		// The "Area" preferences file holds AreaUserName, which lets a later start without extras
		// reuse the last user.
		sp = mContext.getSharedPreferences("Area", Context.MODE_PRIVATE);
		it = intent;
		if (intent != null) {
			if (intent.getStringExtra("userName") != null) {
				// Example: the extra "ABC" becomes "abc@fydj", and the same value is saved so a
				// later start without the extra can recover it.
				uName = intent.getStringExtra("userName").toLowerCase()+"@fydj";
				sp.edit().putString("AreaUserName", intent.getStringExtra("userName").toLowerCase()+"@fydj").commit();
			} else {
				uName = getApplicationContext().getSharedPreferences("Area",
						Context.MODE_PRIVATE).getString("AreaUserName", "");
			}

			if (intent.getStringExtra("password") != null) {
				password = intent.getStringExtra("password");
			}
		} else {
			// A null intent, as when the system restarts the service, falls back to the saved
			// name, and the password keeps its current static value.
			uName = getApplicationContext().getSharedPreferences("Area", Context.MODE_PRIVATE)
					.getString("AreaUserName", "");
		}
		// The connection and the login do network I/O, so they run off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Log.v("--isConnected--", "--tags-form-- 服务启动链接及时通讯无服务器");
				con = XmppConnectTool.getConnection();
				loadXmpp(
						uName,
						password);
			}
		}).start();
		// Starts or restarts the three-minute health check for each start of the service.
		isServiceRunning();
	}	
	
	/**
	 * Logs in only if the connection is already connected, then broadcasts a "ServiceSend" intent
	 * with type "ChatCL" and a localized success or failure state. Any exception during login or
	 * listener setup counts as failure, and the method returns the resulting isLoad.
	 */
	private boolean loadXmpp(String userName,String userPassword){
		Intent it = new Intent("ServiceSend");
		
		try {
			if(con.isConnected()){
				con.login(userName,
						userPassword, "LinkTime");// 登录服务器
					// Listeners are registered only after a successful login.
					getInfo(userName);
					isLoad=true;
					it.putExtra("state",getString(R.string.tsclcg));
			}else{
				it.putExtra("state",getString(R.string.tsclsb));
			}
		} catch (Exception e) {
			isLoad=false;
			it.putExtra("state",getString(R.string.tsclsb));
		}
		it.putExtra("type", "ChatCL");
		sendBroadcast(it);
		return isLoad;
	}

	/**
	 * On a new thread, registers a chat listener that attaches a message listener to every chat,
	 * plus a connection listener that reacts to reconnects and to closes caused by errors; pUSERID
	 * is the logged-in user id used in the same-account check below.
	 */
	private void getInfo(final String pUSERID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				cm = con.getChatManager();
				// 添加一个MessageListener，用户监听服务器发送过来的信息
				cm.addChatListener(new ChatManagerListener() {
					@Override
					public void chatCreated(Chat chat, boolean createdLocally) {
						chat.addMessageListener(new MessageListener() {
							
							@Override
							public void processMessage(Chat chat,
									final Message message) {
								Log.v("--tags--", "--tags-form--"
										+ message.getFrom());
								Log.v("--tags--", "--tags-message--"
										+ message.getBody());
								// The custom tags read below (type, url, size, fromid, groupname,
								// fromname, sendtime) are pulled from this string by plain indexOf
								// and substring calls, not by an XML parser.
								final String xml = message.toXML();
								Log.v("debugXML", xml);
								// Only the immediately preceding stanza is remembered, so a repeat
								// that arrives after some other message is processed again.
								if (xml.equals(histMsgXml)) {//防止重复接受多次
									return;
								} else {
									histMsgXml = xml;
								}
								// Type codes stored in msgType: "3" for image, "2" for file, "1"
								// for everything else, including plain text.
								if (xml.contains("<type>image</type>")) {
									type = "3";
								} else if (xml.contains("<type>file</type>")) {
									type = "2";
								} else {
									type = "1";
								}
								// Takes the text between the first "<url>" and the first "</url>";
								// for example "<url>a/b.png</url>" gives "a/b.png".
								int _pos = xml.indexOf("<url>");
								if (_pos != -1) {
									int _end = xml.indexOf("</url>");
									fileUrl = xml.substring(_pos
											+ "<url>".length(), _end);
								}
								// Same extraction for the size tag; when the tag is missing,
								// fileSize keeps its earlier value.
								int _pos1 = xml.indexOf("<size>");
								if (_pos1 != -1) {
									int _end = xml.indexOf("</size>");
									fileSize = xml.substring(_pos1
											+ "<size>".length(), _end);
								}
								String groupName = "";
								// This position is taken before the group branch, which may return
								// early without using it.
								int _pos3 = xml.indexOf("<fromid>");
								String _pUSERID;
								// For group stanzas, the sender part before the last "/" is the
								// group id, and a body already stored for that group is skipped.
								if (xml.contains("linktimegroup.fydj")) {
									DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
									SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
									// Example: a from address "g1@x/member" yields the group id
									// "g1@x"; without a slash the whole address is used.
									int slashPos = message.getFrom().lastIndexOf("/");
									String groupId;
									if (slashPos != -1) {
										groupId = message.getFrom().substring(0, slashPos);
									} else {
										groupId = message.getFrom();
									}
									// 群消息已存在时不再重复处理
									boolean groupMsgExists = false;
									if (!"".equals(groupId)) {
										// Matches rows where the current user is the sender, the
										// group is the receiver and the message text is identical.
										Cursor groupCursor = db.rawQuery("select * from UserMsg where sendUserId=? and receiveUserId=? and msgContent = ?",
												new String[] { uName, groupId, message.getBody() });
										groupMsgExists = groupCursor.getCount() > 0;
										groupCursor.close();
									}
									// Closed before the early return below, so the openDatabase
									// call is paired with a close on every path through this
									// branch.
									DatabaseManager.getInstance().closeDatabase();
									if (groupMsgExists) {
										return;
									}
									int groupPos = xml.indexOf("<groupname>");
									// groupName stays empty when the tag is absent, and then the
									// sender name is used as the notification title.
									if(groupPos>0){
										int _end = xml.indexOf("</groupname>");
										groupName = xml.substring(groupPos+"<groupname>".length(), _end);
									}
								}
								// A <fromid> value gets "@fydj" appended, otherwise the stanza's
								// from address is used, and the /LinkTime and /Smack resources are
								// then removed; for example "<fromid>abc</fromid>" gives
								// "abc@fydj".
								if (_pos3 != -1) {
									_pUSERID = xml.substring(
											_pos3 + "<fromid>".length(),
											xml.indexOf("</fromid>"))
											+ "@fydj";
								} else {
									_pUSERID = message.getFrom();
								}
								_pUSERID = _pUSERID.replace("/LinkTime", "")
										.replace("/Smack", "");
								String sendUserName = "";
								/* 获得发送者名称 */
								int _pos4 = xml.indexOf("<fromname>");
								// When no fromname tag is present, sendUserName stays empty and
								// insertUserMsg looks the name up in UserMember.
								if (_pos4 > 0) {
									int _end = xml.indexOf("</fromname>");
									sendUserName = xml.substring(_pos4
											+ "<fromname>".length(), _end);
								}
								// Messages from the current account are neither stored nor
								// notified; only a refresh broadcast is sent.
								if (_pUSERID.equals(uName)) {
									Intent it = new Intent("ServiceSendMessage");
									sendBroadcast(it);
									return;
								}
								String sendTime = "";
								/*----------解析离线发送时间-------*/
								int _sendTime = xml.indexOf("<sendtime>");
								if(_sendTime!=-1){
									// The end is the last "</sendtime>" in the stanza; without the
									// tag, sendTime stays empty and that empty string is stored.
									sendTime = xml.substring(_sendTime + "<sendtime>".length(), xml.lastIndexOf("</sendtime>"));
								}
								/*---------------------------------*/
								msg = message.getFrom() + message.getBody()
										+ TimeUtile.getDate();
								// Messages whose from address contains the user id at this fixed
								// domain are only logged, not stored or notified.
								if (message.getFrom().contains(pUSERID
										+ "@devhost.example")) {
									Log.d("debugXmpp1", new String[] {
											pUSERID, message.getBody(),
											TimeUtile.getDate(), "IN" }
											.toString());
								} else {
									// Stanzas without a body are dropped before anything is
									// stored.
									if (message.getBody() == null) {
										return;
									}
									String tempMsg = "";
									// Newlines are removed from the stored text only; the
									// notification below still gets the original body.
									if (message.getBody().contains("\n")) {
										tempMsg = message.getBody().replace(
												"\n", "");
									} else {
										tempMsg = message.getBody();
									}
									// The stored sender id is the from address without its
									// /LinkTime, /Smack or /ios resource, and the receiver id is
									// the to address without /LinkTime.
									insertUserMsg(
											message.getFrom()
													.replace("/LinkTime", "")
													.replace("/Smack", "")
													.replace("/ios", ""),
											tempMsg,
											message.getTo().replace(
													"/LinkTime", ""), sendTime,
											_pUSERID, sendUserName);
									
									// When TCCode is 10036, a group message is titled with its
									// group name; every other case uses the sender name. For
									// images, "image" is appended to the body so that a body
									// ending in "##mediadata##" matches the picture replacement in
									// notifiActionManager.
									if(TCHttpUrlUtil.TCCode==10036&&!"".equals(groupName)){
										if ("3".equals(type)) {
											notifiActionManager(
													message.getBody() + "image",
													message.getFrom().replace("/LinkTime", "").replace("/Smack", "").replace("/ios", ""),
													groupName);
										} else {
											notifiActionManager(
													message.getBody(),
													message.getFrom().replace("/LinkTime", "").replace("/Smack", "").replace("/ios", ""),
													groupName);
										}
									}
									else{
										if ("3".equals(type)) {
											notifiActionManager(
													message.getBody() + "image",
													message.getFrom().replace("/LinkTime", "").replace("/Smack", "").replace("/ios", ""),
													sendUserName);
										} else {
											notifiActionManager(
													message.getBody(),
													message.getFrom().replace("/LinkTime", "").replace("/Smack", "").replace("/ios", ""),
													sendUserName);
										}
									}	
								}
							}
						});
					}
				});

				// 设置ConnectionListener，用来监听网络问题
				con.addConnectionListener(new ConnectionListener() {
					// After a successful reconnect, the login is repeated with the stored
					// credentials.
					@Override
					public void reconnectionSuccessful() {
						Log.e("XmppOfflineService",
								getResources().getString(
										R.string.xmppclcf));
						loadXmpp(uName, password);
					}

					@Override
					public void reconnectionFailed(Exception arg0) {
						Log.e("XmppOfflineService",
								getResources().getString(
										R.string.xmppljsb));

					}

					// A login is attempted on each pending-reconnect callback, and loadXmpp
					// reports failure while the connection is not yet up.
					@Override
					public void reconnectingIn(int arg0) {
						Log.e("XmppOfflineService",
								getResources().getString(
										R.string.xmppcl));
						loadXmpp(uName, password);
					}

					@Override
					public void connectionClosedOnError(Exception arg0) {
						// A "conflict" stream error means the same account opened another session.
						// The UI is told through an "XmppOfflineService" broadcast, the connection
						// is closed, the service is stopped, and the saved user name is cleared so
						// the timer ends at its next run; then a toast is shown.
						if (arg0.getMessage() != null && arg0.getMessage().contains("stream:error (conflict)")) {
							Intent it = new Intent();
							it.setAction("XmppOfflineService");
							it.putExtra("isFile", "0");
							sendBroadcast(it);
							
							Log.e("XmppOfflineService",
									getResources().getString(
											R.string.xmppbjdx));
							XmppConnectTool.closeConnection();
							Intent intent = new Intent(ChatService.this, ChatService.class);
							mContext.stopService(intent);
							SharedPreferences sharedPreferences = getSharedPreferences("Area", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("AreaUserName","");
							editor.commit();
							showToast(getResources().getString(R.string.xmppbjdx));
						}else if(arg0.getMessage() != null && arg0.getMessage().contains("Connection timed out")){
							Log.e("XmppOfflineService",
									getResources().getString(
											R.string.xmppljcs));
							loadXmpp(uName, password);
						}
					}

					@Override
					public void connectionClosed() {
						Log.e("XmppOfflineService", getResources().getString(
								R.string.xmppljgb));
						
					}
				});
			}
		}).start();
	}
	

	/**
	 * Posts one notification for a message: name is the body text, uid the sender address,
	 * sendUserName the name passed to the chat screen. The ticker and the title are the same
	 * localized string.
	 */
	@SuppressLint("NewApi")
	private void notifiActionManager(String name, String uid,
			String sendUserName) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 定义Notification的各种属性
		int icon = R.mipmap.gongshu_icon;
		if ("risenmobile".equals("fydj")) {
			icon = R.mipmap.xihu_icon;
		}else if ("yiwu".equals("fydj")) {
			icon = R.mipmap.yiwu_icon;
		}else if ("zjbgt".equals("fydj")) {
			icon = R.mipmap.icon_zshw;
		}
		CharSequence tickerText = getResources().getString(R.string.tszwt);
		long when = System.currentTimeMillis();//

		Notification notification;
		Context context = getApplicationContext();
		CharSequence contentTitle = getResources().getString(R.string.tszwt);
		// Media markers become localized labels, and the image form is replaced first so the
		// shorter marker cannot consume it; for example "##mediadata##image" becomes the picture
		// label.
		CharSequence contentText = name.replace("##mediadata##image", getString(R.string.tsjspic)).replace("##mediadata##", getString(R.string.tsjs));
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon)
				.setTicker(tickerText).setWhen(when).setContentTitle(contentTitle).setContentText(contentText);

		Intent notificationIntent = new Intent();

		PendingIntent contentIntent;
		// Branch for TCCode 10036: while disconnected, only a toast appears. When the app's task
		// is not on top, a tap opens the app's launch activity. When the chat screen is on top,
		// nothing is posted; otherwise a tap opens ToChatActivity for the sender.
		if(TCHttpUrlUtil.TCCode==10036){
			if (XmppConnectTool.getConnection().isConnected()) {
				if(isApplicationBroughtToBackground()){//当应用在后台时，通知后点击进入应用而不是进入聊天
					Context _mContext = getApplicationContext();
					/*-----*/
					notificationIntent = _mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					contentIntent = PendingIntent.getActivity(this,
							notifiActionIndex + 1, notificationIntent, 0);
					notification = builder.setContentIntent(contentIntent).build();
					notification.deleteIntent = PendingIntent.getBroadcast(
							_mContext, 0, notificationIntent, 0);
					/*-----*/
					
					notification.sound = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					notification.defaults |= Notification.DEFAULT_LIGHTS;
					notification.defaults |= Notification.DEFAULT_VIBRATE;// 设置默认振动
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
					notificationManager.notify(notifiActionIndex++, notification);
				}else{
					if(getActivityName().contains("ToChatActivity")){//已经开启聊天页面，不再重复开启
					
					}else{
						String userName = uid.toLowerCase();
						notificationIntent.setClass(context, ToChatActivity.class);
						Bundle _bundle = new Bundle();
						_bundle.putString("friendName1", userName);
						_bundle.putString("receiveName", sendUserName);
						notificationIntent.putExtras(_bundle);
						contentIntent = PendingIntent.getActivity(this,
								notifiActionIndex + 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						notification = builder.setContentIntent(contentIntent).build();
						notification.deleteIntent = PendingIntent.getBroadcast(
								context, 0, notificationIntent, 0);
						
						notification.sound = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						notification.defaults |= Notification.DEFAULT_LIGHTS;
						notification.defaults |= Notification.DEFAULT_VIBRATE;// 设置默认振动
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						
						notificationManager.notify(notifiActionIndex++, notification);
					}
				}
			} else {
				showToast("已断开连接,请重新登录");
			}
		}else{
			// For other TCCode values a notification is always posted, and a toast is added when
			// the connection is down.
			if (XmppConnectTool.getConnection().isConnected()) {
				notificationIntent.setClass(context, ToChatActivity.class);
				notificationIntent.putExtra("friendName1", uid.toLowerCase());

				notificationIntent.putExtra("receiveName", sendUserName);
			} else {
				showToast("已断开连接,请重新登录");
			}

			contentIntent = PendingIntent.getActivity(this,
					notifiActionIndex + 1, notificationIntent, 0);
			notification = builder.setContentIntent(contentIntent).build();
			notification.deleteIntent = PendingIntent.getBroadcast(context, 0,
					notificationIntent, 0);

			// 把Notification传递给NotificationManager
			notification.sound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;// 设置默认振动
			notificationManager.notify(notifiActionIndex++, notification);
		}
	}
	
	/**
	 * Android判断自己的某个应用（Activity）是否在前台或后台。
	 */
	public boolean isApplicationBroughtToBackground() {
	    // Returns true only when the top task belongs to another package; an empty or null task
	    // list counts as foreground.
	    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (tasks != null && !tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * 获取Activity名字
	 * 
	 * @return
	 */
	private String getActivityName() {
		// Reads the class name of the top activity in the front task.
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String name = cn.getClassName();
		Log.d("getActivityName", name);
		return name;
	}	

	/**
	 * Inserts one unread row into UserMsg, then broadcasts "ServiceSend" and "ServiceSendMessage"
	 * so screens refresh. It reads the type, fileUrl and fileSize fields that the listener set for
	 * the same message.
	 */
	private void insertUserMsg(String sendUserId, String msgContent,
			String receiveUserId, String sendTime, String uid,
			String sendUserName) {		
		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// With no sender name, the second column of the last matching UserMember row for uid is
		// used; with no match, the name stays empty.
		if ("".equals(sendUserName)) {
			String sql = "select * from UserMember where userId= ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { uid });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					sendUserName = cursor.getString(1);
				}
			}
			cursor.close();
		}
		Log.d("debugCs", uid);
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("sendUserName", sendUserName);
		mContentValues.put("sendUserId", sendUserId);
		// A "##remind##" body is stored as the sender name followed by a localized reminder text.
		mContentValues
				.put("msgContent",
						"##remind##".equals(msgContent) ? ( sendUserName + getResources()
								.getString(R.string.tsdd)) : msgContent);
		mContentValues.put("receiveUserName", uid);
		mContentValues.put("receiveUserId", receiveUserId);
		mContentValues.put("sendTime", sendTime);
		mContentValues.put("receiveTime", TimeUtile.getDate());
		mContentValues.put("isreaded", "false");
		mContentValues.put("msgType", type);
		// File path and size are stored only for file (2) and image (3) messages.
		if ("2".equals(type) | "3".equals(type)) {
			mContentValues.put("filepath", fileUrl);
			mContentValues.put("fileSize", fileSize);
		}
		db.insert("UserMsg", null, mContentValues);
		DatabaseManager.getInstance().closeDatabase();		

		/**
		 * 发送一条消息，修改界面相应字段
		 */
		Intent it = new Intent("ServiceSend");
		it.putExtra("type", "ServiceSend");
		sendBroadcast(it);
		// 更新相应消息内容
		Intent it1 = new Intent("ServiceSendMessage");
		sendBroadcast(it1);
	}
	
	/**
	 * 线程控制，serice意外被关闭时，尝试重启
	 */
	public void isServiceRunning() {
		// Each call replaces the earlier timer, so only one health check is scheduled in the
		// process.
		if (serviceTimer != null) {
			serviceTimer.cancel();
		}
		Timer timer = new Timer();
		serviceTimer = timer;
		/* 3分钟做一次时间判断和 60*1000*3 */
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// isLink stays true only when a connection exists and has a logged-in user; only
				// then is the TCP probe sent instead of a login.
				boolean isLink = true;
				// An empty saved user name, as after the conflict logout, ends this timer.
				if("".equals(sp.getString("AreaUserName",
						""))){
					
					Log.v("isServiceRunning", "-1");
					timer.cancel();
					return;
				}
				if (con == null) {
					Log.v("isServiceRunning", "0");
					con = XmppConnectTool.getConnection();
					loadXmpp(
							uName,
							password);
					isLink = false;
				} else {
					// A connection whose getUser() is null counts as not logged in and gets a
					// fresh login.
					if (con.getUser() == null) {
						Log.v("isServiceRunning", "1————————" + uName);
						con = XmppConnectTool.getConnection();
						loadXmpp(
								uName,
								password);
						isLink = false;
					}
				}
				if(isLink){
					Log.v("isServiceRunning", "2");
					socketSend();
				}
				
			}
		}, 60 * 1000 * 3, 60 * 1000 * 3);
	}
	
	@Override
	public void onDestroy() {
		Intent localIntent = new Intent();
		localIntent.setClass(this, ChatService.class); // 销毁时重新启动Service
		// Any stop, including the one in the conflict handler, therefore leads to a new start, and
		// that start reads the saved user name, which may be empty.
		this.startService(localIntent); 
	}
	
	public boolean isBackground(Context context) {
		Intent it = new Intent("ServiceSend");
		sendBroadcast(it);
		return false;
	}
	
	/**
	 * Opens a TCP connection to TCHttpUrlUtil.host on port 5222, sends one urgent byte and a fixed
	 * login line, and closes the socket; no reply is read, and errors are only printed.
	 */
	private void socketSend(){
		Socket tcphost = null;
		try {
			String host = TCHttpUrlUtil.host;
			tcphost = new Socket(host,5222);
			tcphost.setSoTimeout(5000);
	        tcphost.setTcpNoDelay(true);
	        // A linger of 30 seconds lets close() block while unsent data is still pending.
	        tcphost.setSoLinger(true, 30);
	        tcphost.setSendBufferSize(1024*4);
	        tcphost.setReceiveBufferSize(1024*4);
	        tcphost.setKeepAlive(true);
			OutputStream outOffline = tcphost.getOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(outOffline);
			BufferedWriter bw = new BufferedWriter(osw);  
			tcphost.setOOBInline(true);
			tcphost.sendUrgentData('D');
			bw.write("Login|SampleUser,PASSWORD_PLACEHOLDER \r\n\r\n");
			bw.flush();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The socket is closed in finally so it is released on every path.
			if (tcphost != null) {
				try {
					tcphost.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Posts the toast to the main looper, because callers run on worker, timer and listener
	 * threads.
	 */
	private void showToast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
