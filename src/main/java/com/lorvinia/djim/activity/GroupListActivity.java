/*
 * Shows a list of users fetched from the message list endpoint. loadData fetches and parses on a
 * worker thread, then the handler replaces groupList and refreshes GroupListAdapter on the main
 * thread. The list is loaded once during setup and again on every ServiceSendMessage broadcast,
 * which ChatActivity sends after rendering each history page. The receiver is unregistered in
 * onDestroy.
 */
package com.lorvinia.djim.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.djim.adapter.GroupListAdapter;
import com.lorvinia.model.User;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends TCComActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private ReceiveMsg receiveMsg;
    private List<User> groupList;
    private GroupListAdapter groupListAdapter;

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_group_two);
        initHeadBar();
        // Must run before loadData, since the handler writes into the groupList and
        // groupListAdapter created here.
        initRecyclerView();
        loadData();
        initBroadcastReceiver();

    }

    private void initHeadBar(){

        TCHeadBar tcHeadBar = (TCHeadBar) findViewById(R.id.tc_headbar);
        tcHeadBar.setTitle(getString(R.string.titleQZ));
        tcHeadBar.setHeadBarBackground(ContextCompat.getColor(this, R.color.red01));
        tcHeadBar.getImgRight().setVisibility(View.INVISIBLE);
        tcHeadBar.setWidgetClickListener(this);

    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rlv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置适配器
        groupList = new ArrayList<>();
        groupListAdapter = new GroupListAdapter(this, groupList);
        recyclerView.setAdapter(groupListAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void initBroadcastReceiver(){
        receiveMsg = new ReceiveMsg();

        //2.new一个IntentFilter对象
        IntentFilter filter = new IntentFilter();

        //3.在IntentFilter对象中添加Action
        filter.addAction("ServiceSendMessage");

        //4.执行registerReceiver()注册
        registerReceiver(receiveMsg, filter);
    }

    private void loadData() {
        //获取群列表
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Requests up to 50 entries for the owner name without @fydj. The request and
                    // the parse both sit inside the try, so any exception is printed and nothing
                    // is posted, leaving the list unchanged.
                    String str = new TCHttpUtil().httpGet(TCHttpUrlUtil.MsgList + "?act=userlist&owner=" + getAreaUserName().replace("@fydj", "") + "&count=50");
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = new JsonUtile(GroupListActivity.this).parenUser(str);
                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }


    /**
     * Built on the main thread, so the list is changed and the adapter notified there; what 0 is
     * the only code handled.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                List<User> users = (List<User>) message.obj;
                // Replaces instead of merging, so each reload shows only the latest response.
                groupList.clear();
                groupList.addAll(users);
                groupListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // After the superclass handles the click, the Btn_Back06 view also closes this screen.
        if (v.getId() == R.id.Btn_Back06) {
            finish();
        }
    }

    public class ReceiveMsg extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("debugBroad",action);
            if ("ServiceSendMessage".equals(action)) {
                // Each broadcast starts a new fetch thread; when fetches overlap, each posts its
                // result and the last one handled is what stays on screen.
                loadData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            unregisterReceiver(receiveMsg);
        }catch (IllegalArgumentException e){
            // 接收器未注册时忽略
        }
    }
}
