/*
 * Lists the groups stored in the local UserGroup table and lets the user open or delete them.
 * onCreateView opens the database and binds the adapter to a list that getGroupList refills in
 * place; the hosting activity also calls getGroupList after each server sync. A tap opens a chat
 * screen whose class depends on the configuration code, and a long press reveals a delete label
 * whose confirmation calls deleteGroup. deleteGroup asks the server on a worker thread, removes
 * the local row when a non-empty reply arrives, and posts the reply to the handler, which reloads
 * the list.
 */
package com.lorvinia.appchat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.LogUtil;
import com.risen.tclibrary.R;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.mainfun.msg.adapter.GroupAdapter;
import com.lorvinia.model.Group;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组fragment
 */
public class OtherGroupFrament extends Fragment{
	List<Group> list;
	SQLiteDatabase db;
	GroupAdapter adapter;
	ListView lv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The database manager is initialized on each view creation, and the opened connection is
		// kept in db for getGroupList.
		DatabaseManager.initializeInstance(new DBOpenHelper(getActivity()));
		db = DatabaseManager.getInstance().openDatabase();
		View view = inflater.inflate(R.layout.fragment_group, container,false);
		lv = (ListView) view.findViewById(R.id.lvGroup);
		list = new ArrayList<Group>();
		adapter = new GroupAdapter(getActivity());
		// The adapter holds this same list object, so getGroupList clears and refills it rather
		// than replacing it.
		adapter.setList(list);
		lv.setAdapter(adapter);
		getGroupList();
		setLvOnItemClickListener();
		return view;
	}

	//查询群列表
	public void getGroupList(){
		// Returns early when called before onCreateView, such as a call from the activity's
		// handler arriving before the view exists.
		if(list == null)
			return;
		list.clear();
		// Each call ends by closing the database through DatabaseManager, so a later call reopens
		// it here.
		if(db != null && !db.isOpen())
			db = DatabaseManager.getInstance().openDatabase();
		Cursor c = db.rawQuery("select * from UserGroup", null);
		while(c.moveToNext()){
			// Columns are read by position: 0 is the id, 1 the name (stored as the group
			// description), 2 the managers.
			String groupId = c.getString(0);
			String groupName = c.getString(1);
			String rolenames = c.getString(2);
			Group g = new Group();
			g.setGroupId(groupId);
			g.setGroupDesc(groupName);
			g.setGroupManager(rolenames);
			list.add(g);
		}
		DatabaseManager.getInstance().closeDatabase();
		c.close();
		adapter.notifyDataSetChanged();
	}
	
	// 点击进入群聊，长按删除群组
	private void setLvOnItemClickListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Config 10036 opens ToChatActivity and passes the config code; other configs open
				// OtherToChatActivity; both get the group id as friendName1 and its name as
				// receiveName.
				if(BasicApplication.CONFIGCODE==10036){
					Intent intent = new Intent(getActivity(), ToChatActivity.class);
					intent.putExtra("friendName1", "" + list.get(position).getGroupId());
					intent.putExtra("receiveName", list.get(position).getGroupDesc());
					intent.putExtra("configCode", 10036);
					getActivity().startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), OtherToChatActivity.class);
					intent.putExtra("friendName1", "" + list.get(position).getGroupId());
					intent.putExtra("receiveName", list.get(position).getGroupDesc());
					getActivity().startActivity(intent);
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// A long press only shows this row's delete label; deletion waits for a tap on it
				// and then a confirmation.
				final TextView tvDel = (TextView) arg1.findViewById(R.id.tvDel);
				tvDel.setVisibility(View.VISIBLE);
				tvDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tvDel.setVisibility(View.GONE);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getResources().getString(R.string.tsscqz));
						builder.setTitle(getResources().getString(R.string.ts));
						builder.setPositiveButton(getResources().getString(R.string.tsqd), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteGroup(list.get(position).getGroupId().replace("@linktimegroup.fydj",""));
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getResources().getString(R.string.tsqx), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				});
				return true;// return fasle,执行点击事件.
			}
		});
	}

	/**
	 * The server reply is logged and then passed to the handler, which tells an empty one.
	 */
	public void deleteGroup(final String groupId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = TCHttpUrlUtil.UPDATAGROUP + "?act=deleteGroup&groupid=" + groupId;
					TCHttpUtil tui = new TCHttpUtil();
					String sDelGroup = tui.httpGet(url);
					LogUtil.d("deleteGroupLog", sDelGroup);
					// the list is read from UserGroup: the deleted group leaves it too, unless the
					// request failed (httpGet answers "")
					if (!"".equals(sDelGroup)) {
						// The suffix stripped by the caller is appended again so the id matches
						// the one read from this table.
						DatabaseManager.getInstance().openDatabase().delete("UserGroup", "groupId = ?", new String[] { groupId + "@linktimegroup.fydj" });
						DatabaseManager.getInstance().closeDatabase();
					}
					// If httpGet throws, no message is posted and the list is not reloaded.
					Message mMessage = handler.obtainMessage(0, sDelGroup);
					handler.sendMessage(mMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Any message reloads the list from the local UserGroup table; an empty reply (a failed
	 * request) is told first.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The toast needs the host activity, so it is skipped once the fragment is detached;
			// the reload below still runs.
			if ("".equals(msg.obj) && getActivity() != null) {
				Toast.makeText(getActivity(), getResources().getString(R.string.tsclsb), Toast.LENGTH_SHORT).show();
			}
			getGroupList();
		}
	};

}
