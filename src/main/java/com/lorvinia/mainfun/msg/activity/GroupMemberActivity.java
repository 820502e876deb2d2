/*
 * Shows one group's members in a grid read from the local UserMember table, and changes membership
 * by sending the whole new member list to the server. setUpViewAndData reads groupId, the group
 * name and the phonebook link from the intent. getData then fills the shared list, rebuilds the
 * pipe-joined ID string memberArrary and appends an add entry. Adding (from AddGroupMember or the
 * capture screen) and removing (a tap in delete mode, entered by long press) each build an
 * updateGroup URL from memberArrary and hand it to updateGroup. A reply containing "true" makes
 * the handler download all groups and users again, and its second message reruns getData so the
 * grid matches the table.
 */
package com.lorvinia.mainfun.msg.activity;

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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.addgroupmember.AddGroupMember;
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
 * 群成员展示界面
 */
public class GroupMemberActivity extends TCComActivity implements View.OnClickListener {
	/**
	 * Rows shown by the grid. The adapter holds this same instance, and getData appends the add
	 * entry last.
	 */
	List<Member> list;
	GroupMemberAdapter adapter;
	GridView lv;
	TCHeadBar bar;
	ProgressDialog pro;
	//更新群组传的参数
	String groupId, groupName, url="";
	String memberArrary = "";//群组成员拼接存储
	//下发群通讯录链接
	String PHONEBOOK = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle bundle) {
		super.setUpViewAndData(bundle);
		this.setContentView(R.layout.activity_groupmember);
		// The extras must be read before getData, because its query is keyed by groupId.
		PHONEBOOK = this.getIntent().getStringExtra("phonebookurl");
		groupId = this.getIntent().getStringExtra("groupId");
		groupName = this.getIntent().getStringExtra("receiveName");
		list = new ArrayList<Member>();
		adapter = new GroupMemberAdapter(this);
		lv = (GridView) this.findViewById(R.id.lvGroupMember);
		// The adapter and the grid share this list, so getData's clear and add become visible
		// after notifyDataSetChanged.
		adapter.setList(list);
		lv.setAdapter(adapter);
		bar = (TCHeadBar)this.findViewById(R.id.xhBar);
		bar.setTitle(getResourcesString(R.string.gourpMember));
		bar.setWidgetClickListener(this);
		getData();
		setLvItemClick();
	}
	/**
	 * 获取此用户在本群的信息，判断是否有权限增减好友。
	 * 有权限 则添加 + 好友 , 长按有效，添加群成员
	 * 无权限 则不添加 ， 长按无效。
	 * @return
	 */
	private boolean isLoginUserQx(){
		// Matches rows where the login user has userType 1 in this group; any match counts as
		// permission.
		String userName = this.getAreaUserName();
		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase dbb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = dbb.rawQuery("select * from "+"UserMember"+" where groupId = ? and userType = 1 and userId = ?" , new String[]{groupId, String.valueOf(userName)});
		// With a match, the header's right image is shown and long press is enabled. Otherwise the
		// image is hidden and no long-press listener is set.
		if(cursor.getCount()>0){
			//有权限
			bar.getImgRight().setVisibility(View.VISIBLE);
			bar.setRightImg(R.drawable.bg_qrgroupm);
			setLvItemLongClick();
			return true;
		}else{
			bar.getImgRight().setVisibility(View.INVISIBLE);
			// Both branches return true, so getData appends the add entry every time. Only the
			// header image and the long press depend on the query.
			return true;
		}
	}
/**
 * 从数据库中获取本群的成员信息，免去网络请求
 * */
	private void getData(){
		// The list and the ID string are cleared first, so a reload from the handler does not
		// duplicate rows.
		list.clear();
		memberArrary = "";//清空
		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase dbb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = dbb.rawQuery("select * from "+"UserMember"+" where groupId = ? " , new String[]{groupId});
		while(cursor.moveToNext()){
			Member member = new Member();
			member.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
			member.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
			String uid = cursor.getString(cursor.getColumnIndex("userId"));
			member.setUserId(uid);
			member.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
			member.setAvatarid(cursor.getString(cursor.getColumnIndex("avatarid")));
			// The first ID goes in without a separator and later ones get a leading "|". Three
			// rows a, b, c give "a|b|c".
			if("".equals(memberArrary)){
				memberArrary += uid.replace("@fydj", "");
			}else{
				memberArrary += "|"+uid.replace("@fydj", "");
			}
			list.add(member);
		}
		if(isLoginUserQx()){
			Member member = new Member();
			// A Member carrying these marker values and no userId stands for the add cell. The
			// click handler recognises it only by its last position.
			member.setGroupId("$$Add$$");
			member.setUserType("$$Add$$");
			member.setUserName("$$Add$$");
			list.add(member);
		}
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// The cursor is closed and the database released only after the list has been handed to
		// the adapter.
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	private void setLvItemClick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getData always appends the add entry, so the list is never empty and its last
				// position is that entry, in delete mode as well.
				if (position == list.size() -1) {
					// 点击最后一个item，跳转到添加群成员
					
					Intent intent;
					// "".endsWith(PHONEBOOK) is true only for an empty PHONEBOOK, so any non-empty
					// link takes this branch. Both branches open AddGroupMember and differ only in
					// the extra.
					if(PHONEBOOK!=null&&!"".endsWith(PHONEBOOK)){//如果有群通讯录链接，就进入有通讯录的群成员界面
						intent = new Intent(GroupMemberActivity.this, 
								AddGroupMember.class);
						intent.putExtra("phonebookurl", PHONEBOOK);
					}else{
						intent = new Intent(GroupMemberActivity.this, 
								AddGroupMember.class);
					}
					// Request 1000 is handled by the first branch of onActivityResult.
					startActivityForResult(intent,1000);
				} else {
					//如果不是删除列表，点击则是返回用户的userID
					if(!adapter.isDel()){
						// Outside delete mode, a tap opens a chat with the member's userId and
						// name.
						Intent intent = new Intent(GroupMemberActivity.this, ToChatActivity.class);
						intent.putExtra("friendName1", list.get(position).getUserId());
						intent.putExtra("receiveName", list.get(position).getUserName());
						startActivity(intent);
					}else{
						//如果时删除列表，则是移除这个群成员
						AlertDialog.Builder builder = new AlertDialog.Builder(GroupMemberActivity.this);
						builder.setMessage(getResources().getString(R.string.tssccy));
						builder.setTitle(getResources().getString(R.string.ts));
						builder.setPositiveButton(getResources().getString(R.string.tsqd), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String members = "";
								if(!"".equals(memberArrary)){
									// The "|"-prefixed form is tried first so the separator goes
									// with the ID: "a|b|c" minus b gives "a|c". Otherwise the bare
									// ID is cut, so removing a gives "|b|c". If memberArrary is
									// empty, members stays "".
									if(memberArrary.contains("|"+list.get(position).getUserId().replace("@fydj", ""))){
										members = memberArrary.replace("|"+list.get(position).getUserId().replace("@fydj", ""), "");
									}else if(memberArrary.contains(list.get(position).getUserId().replace("@fydj", ""))){
										members = memberArrary.replace(list.get(position).getUserId().replace("@fydj", ""), "");
									}
								}
								// groupid drops its group suffix and the name is encoded with "|"
								// left as is. managers comes from the inherited sendUserId without
								// "@fydj".
								url = TCHttpUrlUtil.UPDATAGROUP+"?act=updateGroup&groupid="+groupId.replace("@linktimegroup.fydj", "")
										+"&groupname="+Uri.encode(groupName, "|")+"&members="+members+"&managers="+sendUserId.replace("@fydj", "");
								// Every "|" in the URL, separators included, becomes "$". For
								// example, members "a|c" is sent as "a$c".
								url = url.replace("|", "$");
								GroupMemberActivity.this.updateGroup(Utf8URLencode(url));
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getResources().getString(R.string.tsqx), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();//长按添加才调用
					}
				}
			}
		});
	}
	private void setLvItemLongClick(){
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			//长按 布局 点击 移除成员    表象 变成可以删除的 差号  或者是 红色对号。
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Puts the adapter in delete mode and shows the finish button. onClick's btnSend
				// branch turns delete mode off again.
				adapter.setIsDel(true);
				adapter.notifyDataSetChanged();
				bar.getBtnSend().setVisibility(View.VISIBLE);
				bar.getBtnSend().setText(getResourcesString(R.string.tswc));
				bar.getImgRight().setVisibility(View.INVISIBLE);
				return true;
			}
		});
	}
	private void addGroupMember(){
		Intent intent = new Intent(GroupMemberActivity.this,TCMipcaActivityCapture.class);
		// Request code 1 falls into the else branch of onActivityResult.
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1000){
			if(data!=null){
				// AddGroupMember returns the new ID under "cractCode". It is appended to the
				// current members, or used alone when there are none.
				String newMember = data.getStringExtra("cractCode");
				newMember = newMember.replace("@fydj", "");
				String members = "";
				if(!"".equals(memberArrary)){
					members = memberArrary + "|"+newMember;
				}else{
					members = newMember;
				}
				url = TCHttpUrlUtil.UPDATAGROUP+"?act=updateGroup&groupid="+groupId.replace("@linktimegroup.fydj", "")+"&groupname="+Uri.encode(groupName, "|")+"&members="+members+"&managers="+sendUserId.replace("@fydj", "");
				url = url.replace("|", "$");
				GroupMemberActivity.this.updateGroup(Utf8URLencode(url));
			}
		}else{
			// Any request code other than 1000, including 1 from the capture screen, lands here.
			// The scanned text arrives under "title".
			if(data!=null){
				String result = data.getStringExtra("title");
				result = result.replace("@fydj", "");
				if(result.lastIndexOf("USERID:")!=-1){
					// The ID runs from after the last "USERID:" to one character before the last
					// "END:VCARD". For example, "…USERID:abc\nEND:VCARD" gives "abc".
					result = result.substring(result.lastIndexOf("USERID:")+"USERID:".length(), result.lastIndexOf("END:VCARD")-1);
					if(!"".equals(memberArrary)){
						result = memberArrary+"|"+result;
					}
					url = TCHttpUrlUtil.UPDATAGROUP+"?act=updateGroup&groupid="+groupId.replace("@linktimegroup.fydj", "")
							+"&groupname="+Uri.encode(groupName, "|")+"&members="+result+"&managers="+sendUserId.replace("@fydj", "");
					url = url.replace("|", "$");
					GroupMemberActivity.this.updateGroup(Utf8URLencode(url));
				}else{
					// Scanned text without "USERID:" sends no request and only shows a toast.
					Toast.makeText(GroupMemberActivity.this, getResourcesString(R.string.tssmsb), Toast.LENGTH_LONG).show();
				}
				Log.d("debugQR", result);
			}
		}
		
	}
	private void updateGroup(final String groupUrl){
		new ProgressDialog(this);
		// The GET runs off the main thread, and its raw reply is posted as message 0 for the
		// handler to judge.
		new Thread() {
			@Override
			public void run() {
				String findResult = new TCHttpUtil().httpGet(groupUrl);
				Log.d("debugQR", findResult);
				Message message = handler.obtainMessage(0,
						findResult);
				handler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Runs only after a successful update. It downloads every group and user for the login user,
	 * passes the JSON to JsonUtile, then posts message 1 so getData rereads the table. An
	 * exception is only printed, so no reload follows.
	 */
	private void initGroupAndMember() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					TCHttpUtil httpUtil = new TCHttpUtil();
					//下载所有的联系人和群
					String findResult = httpUtil
							.httpGet(TCHttpUrlUtil.UPDATAGROUP+ "?act=getGroupsAndUsers&owner="
									+ getAreaUserName().replace("@fydj", ""));
					new JsonUtile(GroupMemberActivity.this).parenJson(findResult);
					//网络下载群成员后，在主页面重新下载。刷新界面，重置清空等操作
					Message message = handler.obtainMessage(1);
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.Btn_Back06) {
			GroupMemberActivity.this.finish();//返回按钮
		} else if (id == R.id.ib_right) {
			//标题栏右侧按钮，扫码添加成员
			addGroupMember();
		} else if (id == R.id.btnSend) {
			//btnSend 是移除成员完成的按钮
			bar.getBtnSend().setVisibility(View.GONE);
			// Leaving delete mode resets only the adapter flag and the finish button.
			adapter.setIsDel(false);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Created with the activity on the main thread, so both messages run there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message message) {
			super.dispatchMessage(message);
			switch (message.what) {
			case 0:
				// Any reply containing "true" anywhere counts as success and triggers the full
				// download.
				if(message.obj.toString().contains("true")){
					initGroupAndMember();
				}
				break;
			case 1:
				getData();//重新读取群成员
				break;
			default:
				break;

			}
		};
	};
}
