/*
 * Lists the groups stored in the local UserGroup table, opens a chat screen when a row is tapped,
 * and deletes a group after a long press and a confirmation. onCreateView opens the database,
 * binds the adapter to the shared list field, loads the rows and stores an optional phonebook URL
 * argument before wiring the listeners. A confirmed delete calls deleteGroup, which sends the
 * server request on a worker thread and reports back through handler on the main thread. handler
 * then edits the local table and reloads the list, so click positions always index into the latest
 * loaded rows.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class GroupFrament extends Fragment {
    List<Group> list;
    GroupAdapter adapter;
    SQLiteDatabase db;

    ListView lv;
    /**
     * Stays empty unless the "phonebookurl" argument is supplied; it is only forwarded to the chat
     * activity.
     */
    String PHONEBOOK = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The database field is kept for the fragment's lifetime; getGroupList and
        // deleteLocalGroup check isOpen and reopen it before use.
        DatabaseManager.initializeInstance(new DBOpenHelper(getActivity()));
        db = DatabaseManager.getInstance().openDatabase();
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        lv = (ListView) view.findViewById(R.id.lvGroup);
        list = new ArrayList<>();
        adapter = new GroupAdapter(getActivity());
        // The adapter shares this list instance, so getGroupList's clear-and-refill changes what
        // the ListView shows.
        adapter.setList(list);
        lv.setAdapter(adapter);
        getGroupList();
        if (getArguments() != null) {
            if (getArguments().containsKey("phonebookurl")) {
                PHONEBOOK = getArguments().getString("phonebookurl");
            }
        }
        setLvOnItemClickListener();
        return view;
    }

    public void getGroupList() {
        // list is null until onCreateView has run, so an earlier call does nothing.
        if (list == null) {
            return;
        }
        list.clear();
        if (!db.isOpen())
            db = DatabaseManager.getInstance().openDatabase();
        // Columns are read by position: 0 is the group id, 1 the description and 2 the manager, so
        // the table's column order must match.
        Cursor cursor = db.rawQuery("select * from UserGroup", null);
        while (cursor.moveToNext()) {
            String groupId = cursor.getString(0);
            String groupDesc = cursor.getString(1);
            String groupManager = cursor.getString(2);
            Group group = new Group();
            group.setGroupDesc(groupDesc);
            group.setGroupId(groupId);
            group.setGroupManager(groupManager);
            list.add(group);
        }
        // The connection is released once the rows are copied into list, which is why later calls
        // check isOpen first.
        DatabaseManager.getInstance().closeDatabase();
        cursor.close();
        // Setting the adapter again makes the ListView redraw from the refilled list.
        adapter.setList(list);
        lv.setAdapter(adapter);
    }

    private void setLvOnItemClickListener() {
        //短按 跳到聊天界面
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ToChatActivity.class);
                // The id goes under "friendName1" and the description under "receiveName";
                // appending "" turns a null id into the text "null".
                intent.putExtra("friendName1", list.get(position).getGroupId() + "");
                intent.putExtra("receiveName", list.get(position).getGroupDesc());
                intent.putExtra("phonebookurl", GroupFrament.this.PHONEBOOK);
                getActivity().startActivity(intent);
            }
        });

        //长按弹出 删除
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The delete label belongs to the pressed row and stays visible until it is
                // tapped.
                final TextView tvDel = ((TextView) view.findViewById(R.id.tvDel));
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
                                deleteGroup(list.get(position).getGroupId().replace("@linktimegroup.fydj", ""));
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
                // Returning true consumes the long press, so the short-press listener does not
                // also open the chat.
                return true;
            }
        });
    }

    /**
     * A message with what 0 removes the group from the local table, what 1 reports a failed
     * request (httpGet answers "" when the request fails); any message then triggers a reload
     * from the local table.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The type check matters because the exception path in deleteGroup sends what 1 with
            // no object.
            if (msg.what == 0 && msg.obj instanceof String) {
                deleteLocalGroup((String) msg.obj);
            } else if (msg.what == 1 && getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.tsclsb), Toast.LENGTH_SHORT).show();
            }
            // The reload runs after every message, so the list is refreshed after a failure as
            // well.
            getGroupList();
        }
    };

    private void deleteLocalGroup(String groupId) {
        if (!db.isOpen())
            db = DatabaseManager.getInstance().openDatabase();
        db.delete("UserGroup", "groupId = ? or groupId = ?",
                new String[]{groupId, groupId + "@linktimegroup.fydj"});
    }

    /**
     * The HTTP call runs off the main thread. If it throws, a failure message is sent instead.
     */
    public void deleteGroup(final String groupId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request passes act=deleteGroup and the stripped id as query parameters
                    // on the UPDATAGROUP address.
                    String url = TCHttpUrlUtil.UPDATAGROUP + "?act=deleteGroup&groupid=" + groupId;
                    TCHttpUtil util = new TCHttpUtil();
                    String json = util.httpGet(url);
                    Log.d("deleteGroupLog", json);
                    // Only an empty reply counts as failure (what 1); any other reply becomes what
                    // 0 with the id as its object, which leads to the local delete.
                    Message message = handler.obtainMessage("".equals(json) ? 1 : 0, groupId);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This message carries no id, so handler only shows the failure toast and
                    // reloads.
                    handler.sendEmptyMessage(1);
                }

            }
        });
        thread.start();
    }
}
