/*
 * Shows the members of one chat group from the local UserMember table in a grid and lets the user
 * open a chat with a member, add a member, or remove one. setUpViewAndData reads the group id and
 * name from the intent and calls getData, which fills the list and the pipe-joined id string
 * memberArrary. Adding or removing builds an updateGroup request from memberArrary, runs it on a
 * worker thread, and posts the reply to handler. A reply containing "true" triggers
 * initGroupAndMember, which refetches the groups from the server and then posts message 1 so
 * getData reloads the grid.
 */
package com.lorvinia.appchat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.example.basiclibery.util.LogUtil;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.adapter.GroupMemberAdapter;
import com.lorvinia.model.Member;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;
import com.lorvinia.zxinglibrary.TCMipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组成员管理界面
 */
public class OtherGroupMemberActivity extends TCComActivity implements View.OnClickListener {

	GridView lv; // 显示列表
	TCHeadBar bar; // 显示头栏
	List<Member> list; // 数据源
	String groupId; // 群组Id
	String groupName; // 群组名称

	GroupMemberAdapter adapter; // 适配器
	ProgressDialog pro;
	/**
	 * Holds the last updateGroup request URL and is rebuilt before each add or remove request.
	 */
	String url = "";
	String memberArrary = "";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int what = msg.what;
			if (what == 0) {
				// Only a reply containing "true" starts the refetch; any other reply leaves the
				// screen unchanged and shows nothing.
				if (msg.obj.toString().contains("true")) {
					initGroupAndMember();
				}
			} else if (what == 1) {
				getData();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		this.setContentView(R.layout.activity_groupmember);
		// Both extras feed every update URL, and groupId also selects the rows in each query.
		this.groupId = this.getIntent().getStringExtra("groupId");
		this.groupName = this.getIntent().getStringExtra("receiveName");
		this.list = new ArrayList<Member>();
		this.adapter = new GroupMemberAdapter(this);
		this.lv = (GridView) this.findViewById(R.id.lvGroupMember);
		// The adapter keeps working on this same list instance, which getData clears and refills
		// in place.
		this.adapter.setList(this.list);
		this.lv.setAdapter(this.adapter);
		this.bar = (TCHeadBar) this.findViewById(R.id.xhBar);
		this.bar.setTitle(this.getResourcesString(R.string.gourpMember));
		this.bar.setWidgetClickListener(this);
		// getData runs before the click listener is attached; the long-click listener is attached
		// inside it only for the owner.
		this.getData();
		this.setLvItemClick();

	}

	/**
	 * 根据当前登录用户是否是群主设置界面
	 */

	private boolean isLoginUserQx() {
		// Returns true on both branches, so the caller always appends the add tile. Only the right
		// header image and long-click delete mode depend on ownership.
		String loginUser = getAreaUserName();

		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// A row with userType 1 for the logged-in user marks them as owner of this group.
		Cursor c =
				db.rawQuery("select * from UserMember where groupId = ? and userType = 1 and userId = ?", new String[]{this.groupId, loginUser});

		if (c.getCount() > 0) {
			this.bar.getImgRight().setVisibility(View.VISIBLE);
			this.bar.setRightImg(R.drawable.bg_qrgroupm);
			this.setLvItemLongClick();
		} else {
			this.bar.getImgRight().setVisibility(View.INVISIBLE);

		}
		return true;
	}

	/**
	 * 获取本地群组成员
	 */
	private void getData() {
		// Clearing both first keeps repeated reloads from duplicating entries or ids.
		this.list.clear();
		memberArrary = "";

		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = db.rawQuery("select * from UserMember where groupId = ? ", new String[]{this.groupId});

		while (c.moveToNext()) {
			Member m = new Member();
			m.setGroupId(c.getString(c.getColumnIndex("groupId")));
			m.setUserType(c.getString(c.getColumnIndex("userType")));
			String userId = c.getString(c.getColumnIndex("userId"));
			m.setUserId(userId);
			m.setUserName(c.getString(c.getColumnIndex("userName")));
			m.setAvatarid(c.getString(c.getColumnIndex("avatarid")));

			// Example: rows "u1@fydj" and "u2@fydj" give "u1|u2"; the first id gets no leading
			// separator.
			if ("".equals(memberArrary)) {
				memberArrary = memberArrary + userId.replace("@fydj", "");
			} else {
				memberArrary = memberArrary + "|" + userId.replace("@fydj", "");
			}

			this.list.add(m);
		}
		// The add tile is marked by "$$Add$$" in its group, type and name fields and is always
		// last, which the click handler relies on.
		if (isLoginUserQx()) {
			Member addTile = new Member();
			addTile.setGroupId("$$Add$$");
			addTile.setUserType("$$Add$$");
			addTile.setUserName("$$Add$$");
			this.list.add(addTile);
		}
		this.adapter.setList(this.list);
		this.adapter.notifyDataSetChanged();
		c.close();
		// Closes the cursor and releases the database after the adapter has been refreshed.
		DatabaseManager.getInstance().closeDatabase();
	}

	// 列表条目的点击事件
	@SuppressLint("NewApi")
	private void setLvItemClick() {
		this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The last position is the add tile, so it opens the member picker with request
				// code 1000 instead of a chat.
				if (position == OtherGroupMemberActivity.this.list.size() - 1) {
					try {
						Intent intent = new Intent();
						// Looked up by name at runtime; if the class is absent the error is
						// printed and nothing opens.
						Class<?> clazz = Class.forName("com.example.risenstapp" + ".activity.SelectMuchActivity");

						intent.setClass(OtherGroupMemberActivity.this, clazz);
						intent.putExtra("selectpart", "onlyPerson");
						startActivityForResult(intent, 1000);

					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
				} else if (!OtherGroupMemberActivity.this.adapter.isDel()) {
					Intent chatIntent = new Intent(OtherGroupMemberActivity.this, OtherToChatActivity.class);
					chatIntent.putExtra("friendName1", OtherGroupMemberActivity.this.list.get(position).getUserId());
					chatIntent.putExtra("receiveName", OtherGroupMemberActivity.this.list.get(position).getUserName());
					startActivity(chatIntent);

				} else {
					// In delete mode a tap asks for confirmation before sending the reduced member
					// list.
					AlertDialog.Builder builder = new AlertDialog.Builder(OtherGroupMemberActivity.this);
					builder.setMessage(OtherGroupMemberActivity.this.getResources().getString(R.string.tssccy));

					builder.setTitle(OtherGroupMemberActivity.this.getResources().getString(R.string.ts));

					builder.setPositiveButton(
							OtherGroupMemberActivity.this.getResources().getString(R.string.tsqd), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String remainingMembers = "";
									// Removes the chosen id together with the "|" before it. The
									// first entry has no leading separator, so it is matched bare
									// as a fallback. If memberArrary is empty or the id is not
									// found, remainingMembers stays "" and members is sent empty.
									if (!"".equals(OtherGroupMemberActivity.this.memberArrary)) {
										if (OtherGroupMemberActivity.this.memberArrary
												.contains("|"
														+ OtherGroupMemberActivity.this.list.get(position).getUserId()
														.replace("@fydj", ""))) {
											remainingMembers = OtherGroupMemberActivity.this.memberArrary.replace("|"
													+ OtherGroupMemberActivity.this.list.get(position).getUserId()
													.replace("@fydj", ""), "");
										} else if (OtherGroupMemberActivity.this.memberArrary
												.contains(OtherGroupMemberActivity.this.list.get(position).getUserId()
														.replace("@fydj", ""))) {
											remainingMembers = OtherGroupMemberActivity.this.memberArrary
													.replace(
															OtherGroupMemberActivity.this.list.get(position).getUserId()
																	.replace("@fydj", ""),
															"");
										}
									}

									// The request carries the remaining members and the current
									// user as manager. groupName is encoded with "|" left
									// unescaped so the next step turns it into "$" too.
									OtherGroupMemberActivity.this.url =
											TCHttpUrlUtil.UPDATAGROUP + "?" + "act=updateGroup" + "&groupid="
													+ OtherGroupMemberActivity.this.groupId.replace("@linktimegroup.fydj", "") + "&groupname="
													+ Uri.encode(OtherGroupMemberActivity.this.groupName, "|") + "&members=" + remainingMembers + "&managers="
													+ TCComActivity.sendUserId.replace("@fydj", "");
									// Every "|" in the URL becomes "$", so members "u1|u3" are
									// sent as "u1$u3".
									OtherGroupMemberActivity.this.url =
											OtherGroupMemberActivity.this.url.replace("|", "$");
									updateGroup(Utf8URLencode(OtherGroupMemberActivity.this.url));
									dialog.dismiss();
								}
							});

					builder.setNegativeButton(
							OtherGroupMemberActivity.this.getResources().getString(R.string.tsqx), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					builder.create().show();
				}

			}
		});
	}

	// 列表长条目的点击事件
	private void setLvItemLongClick() {
		this.lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Switches the adapter into delete mode, shows the Done button and hides the add
				// image until Done is pressed.
				OtherGroupMemberActivity.this.adapter.setIsDel(true);
				OtherGroupMemberActivity.this.adapter.notifyDataSetChanged();
				OtherGroupMemberActivity.this.bar.getBtnSend().setVisibility(View.VISIBLE);
				OtherGroupMemberActivity.this.bar.getBtnSend()
						.setText(OtherGroupMemberActivity.this.getResourcesString(R.string.tswc));
				OtherGroupMemberActivity.this.bar.getImgRight().setVisibility(View.INVISIBLE);
				return true;
			}

		});
	}

	/**
	 * 添加群成员
	 */
	private void addGroupMember() {
		// Request code 1 routes the scan result to the else branch of onActivityResult.
		Intent intentAddGroupMember = new Intent(this, TCMipcaActivityCapture.class);
		this.startActivityForResult(intentAddGroupMember, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 comes from the member picker, and every other code is treated as a scan result. A
		// null data means the user backed out, and nothing is sent.
		if (requestCode == 1000) {
			if (data != null) {
				String s = data.getStringExtra("cractCode");
				s = s.replace("@fydj", "");
				String result = "";

				// groupId groupName 把数据库查询到的数据加进去
				if (!"".equals(this.memberArrary)) {
					result = this.memberArrary + "|" + s;
				} else {
					result = s;
				}

				this.url =
						TCHttpUrlUtil.UPDATAGROUP + "?" + "act=updateGroup" + "&groupid="
								+ this.groupId.replace("@linktimegroup.fydj", "") + "&groupname=" + Uri.encode(this.groupName, "|") + "&members=" + result
								+ "&managers=" + sendUserId.replace("@fydj", "");
				this.url = this.url.replace("|", "$");
				updateGroup(Utf8URLencode(this.url));
			}
		} else {
			if (data != null) {
				String s = data.getStringExtra("title");
				s = s.replace("@fydj", "");

				// The scanned text must contain "USERID:" followed later by "END:VCARD". The id is
				// taken from between them, minus the one character just before END:VCARD.
				if (s.lastIndexOf("USERID:") != -1) {
					s = s.substring(s.lastIndexOf("USERID:") + "USERID:".length(), s.lastIndexOf("END:VCARD") - 1);

					String result = "";

					// groupId groupName 把数据库查询到的数据加进去
					if (!"".equals(this.memberArrary)) {
						result = this.memberArrary + "|" + s;
					} else {
						result = s;
					}

					this.url =
							TCHttpUrlUtil.UPDATAGROUP + "?" + "act=updateGroup" + "&groupid="
									+ this.groupId.replace("@linktimegroup.fydj", "") + "&groupname="
									+ Uri.encode(this.groupName, "|") + "&members=" + result + "&managers="
									+ sendUserId.replace("@fydj", "");
					this.url = this.url.replace("|", "$");
					updateGroup(Utf8URLencode(this.url));
				} else {
					// Scanned text without "USERID:" sends no request and shows a toast.
					Toast.makeText(this, this.getResourcesString(R.string.tssmsb), Toast.LENGTH_LONG).show();
				}

				LogUtil.d("debugQR", s);
			}
		}
	}

	/**
	 * 更新群组
	 */
	private void updateGroup(final String url) {
		new ProgressDialog(OtherGroupMemberActivity.this);
		// The HTTP call runs off the main thread, and the reply, even an empty one, is posted as
		// message 0.
		new Thread() {
			public void run() {
				String json = "";
				TCHttpUtil conn1 = new TCHttpUtil();
				json = conn1.httpGet(url);
				LogUtil.d("debugQR", json);
				Message msg = OtherGroupMemberActivity.this.handler.obtainMessage(0, json);
				OtherGroupMemberActivity.this.handler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * 获取群组信息 进行插入和删除
	 */
	private void initGroupAndMember() {
		// Fetches all groups for the current user and parses them through JsonUtile before asking
		// the handler to reload. Any exception is printed, and no reload message is sent.
		new Thread(new Runnable() {
			public void run() {
				String json = "";
				TCHttpUtil conn1;
				try {
					conn1 = new TCHttpUtil();
					json = conn1.httpGet(TCHttpUrlUtil.UPDATAGROUP + "?" + "act=getGroupsAndUsers" +

							"&owner=" + OtherGroupMemberActivity.this.getAreaUserName().replace("@fydj", ""));

					JsonUtile parseJsonUtil = new JsonUtile(OtherGroupMemberActivity.this);

					parseJsonUtil.parenJson(json);
					Message msg = OtherGroupMemberActivity.this.handler.obtainMessage(1);
					OtherGroupMemberActivity.this.handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back closes the screen, the right image opens the scanner, and Done leaves delete mode.
		if (id == R.id.Btn_Back06) {
			this.finish();
		} else if (id == R.id.ib_right) {
			// 进入添加群成员页面
			this.addGroupMember();
		} else if (id == R.id.btnSend) { // 完成
			this.bar.getBtnSend().setVisibility(View.GONE);
			this.adapter.setIsDel(false);
			this.adapter.notifyDataSetChanged();
		}

	}

}
