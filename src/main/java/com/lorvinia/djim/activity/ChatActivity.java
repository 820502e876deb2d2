/*
 * Shows a one-to-one chat screen. History pages are fetched over HTTP on a worker thread and
 * posted to mHandler as message 10. The handler reverses and filters each page into listMsg, which
 * ChatAdapter renders inside a header and footer wrapper. Pull-down refresh raises page and
 * scrolling to the end lowers it, and each response replaces the list with that single page. Text
 * goes out through an XMPP Chat on a background thread; a successful send posts message 1, which
 * reloads page 1. A ServiceSend broadcast reloads the current page, every rendered page is
 * followed by a ServiceSendMessage broadcast, and picked or captured images are appended locally
 * and handed to FileService.
 */
package com.lorvinia.djim.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.example.risenstapp.recyclerview.LoadingFooter;
import com.example.risenstapp.recyclerview.RecyclerViewStateUtils;
import com.example.risenstapp.recyclerview.listener.OnRcvScrollListener;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.ToastUtils;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.djim.adapter.ChatAdapter;
import com.lorvinia.djim.adapter.CommonFragmentPagerAdapter;
import com.lorvinia.djim.fragment.ChatEmotionFragment;
import com.lorvinia.djim.fragment.ChatFunctionFragment;
import com.lorvinia.djim.util.GlobalOnItemClickManagerUtils;
import com.lorvinia.djim.view.EmotionInputDetector;
import com.lorvinia.djim.view.StateButton;
import com.lorvinia.model.UserMsg;
import com.lorvinia.service.FileService;
import com.lorvinia.util.CrameUtils;
import com.lorvinia.util.PullXmIUtil;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.util.XmppConnectTool;
import com.lorvinia.view.TCHeadBar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;

public class ChatActivity extends TCComActivity implements EmotionInputDetector.onViewClickListener,
        GlobalOnItemClickManagerUtils.onItemViewClickListener {

    /**
     * Cleared when a pull-down refresh begins and set back to true after every onLoadNextPage
     * call, so only the first load-next-page event after a refresh is ignored.
     */
    private boolean isCanScroll;

    /**
     * After each response this is false on page 1 and true on any other page; the scroll listener
     * needs it before starting a load-more.
     */
    private boolean isCanLoadMore;

    /**
     * Written from background threads: the setup thread in setUpViewAndData and sendMsg when it is
     * still null.
     */
    private ChatManager chatManager;

    private ChatAdapter chatAdapter;

    /**
     * Registered in initReceiver and unregistered in onDestroy.
     */
    private MsgReceiver msgReceiver;//信息接受器

    /**
     * Backing list shared with chatAdapter; page responses clear and refill it, and local file
     * items are appended to it, both on the main thread.
     */
    private List<UserMsg> listMsg;

    private String receiverUserId;//接收人id

    private String receiveName;//接收人的名字

    /**
     * Set by onLoadMore and consumed by the next page response, which resets the footer and
     * scrolls to the top.
     */
    private boolean isEnabledLoadMore;

    private boolean isEnabledRefresh;//标记是否为下拉刷新

    /**
     * True only when the last response held at least 20 entries, that is, a full page.
     */
    private boolean isRefresh;//标记下拉刷新是否可用

    private RecyclerView chatListView;

    private PtrClassicFrameLayout refreshView;

    /**
     * 头部和底部角标，按参数为pageSize的页码分页
     */
    private int page = 1;
    /**
     * Passed to the footer utility only; the request URL and the full-page check in mHandler use a
     * literal 20, so changing this alone does not change the page length.
     */
    private int pageSize = 20;
    /**
     * While true and page is 1, the next response scrolls to the last row and clears this flag.
     */
    private boolean isFirstLoad = true;

    private CrameUtils cameraUtils;

    private OnRcvScrollListener mOnScrollListener = new OnRcvScrollListener() {
        @Override
        public void onLoadNextPage() {
            super.onLoadNextPage();
            // While the footer already shows Loading, the event is ignored, so scrolling cannot
            // start a second request on top of one in flight.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(chatListView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Paging", "the state is Loading, just wait..");
                return;
            }

            // Both flags must hold; because isCanLoadMore is false on page 1, this branch does not
            // run while page 1 is shown.
            if (isCanLoadMore && isCanScroll) {
                RecyclerViewStateUtils.setFooterViewState(ChatActivity.this, chatListView, pageSize, LoadingFooter.State.Loading, null);
                onLoadMore();
            }
            Log.e("testaa","isCanScroll= "+isCanScroll);
            // Re-armed after every call, so a refresh blocks just one load-next-page event.
            isCanScroll = true;
        }
    };

    /**
     * Built during activity construction on the main thread, so handleMessage runs there; what 1
     * comes from sendMsg and what 10 from getHistoryData.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After a successful send, page 1 is requested again with isFirstLoad set, so the
            // response scrolls to the last row.
            if (msg.what == 1) {
                page = 1;
                isFirstLoad = true;
                getHistoryData(page);
            } else if (msg.what == 10) {
                // Each response replaces what is shown instead of appending, so only one page is
                // visible at a time.
                listMsg.clear();
                List<UserMsg> list = (List<UserMsg>) msg.obj;
                // Walks the page backwards, reversing the server order, and drops entries whose
                // fromid is our own id.
                for (int i = list.size() - 1; i > -1; i--) {
                    if (!sendUserId.equals(list.get(i).fromid + "@fydj")) {
                        listMsg.add(list.get(i));
                    }
                }

                // Example: after two pull-downs page is 3, so this becomes true and scrolling to
                // the end can step back to page 2.
                if(page==1){
                    isCanLoadMore = false;
                }else {
                    isCanLoadMore = true;
                }

                // Example: a page of 7 entries sets this false and checkCanDoRefresh then refuses
                // pull-down; 20 entries keep it enabled.
                if (list.size()<20){
                    isRefresh = false;
                }else {
                    isRefresh = true;
                }
                if (page == 1 && isFirstLoad) {
                    chatListView.scrollToPosition(listMsg.size() - 1);
                    isFirstLoad = false;
                }

                // Load-more response: the footer leaves the Loading state and the list jumps to
                // the top.
                if (isEnabledLoadMore) {
                    RecyclerViewStateUtils.setFooterViewState(chatListView, LoadingFooter.State.Normal);
                    chatListView.scrollToPosition(0);
                    isEnabledLoadMore = false;
                }
                // Refresh response: the pull-down animation is ended and the list jumps to the
                // bottom.
                if(isEnabledRefresh){
                    refreshView.refreshComplete();
                    chatListView.scrollToPosition(listMsg.size() - 1);
                    isEnabledRefresh = false;
                }
                chatAdapter.notifyDataSetChanged();
                // Sent after every rendered page; GroupListActivity reloads its list when it
                // receives this action.
                sendBroadcastMessage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        // Must come before the init calls, which look up views from this layout.
        setContentView(R.layout.activity_chat);
        // chatManager stays null until this thread has run; sendMsg fetches it itself while null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                chatManager = XmppConnectTool.getConnection().getChatManager();
            }
        }).start();
        // Order matters: initExtra creates listMsg and receiverUserId before initRecyclerView
        // builds the adapter on listMsg and getHistoryData reads receiverUserId, and initView
        // finds the views that the later init methods use.
        initExtra();
        initReceiver();
        initView();
        initHeadBar();
        initRecyclerView();
        initPtrClassicFrameLayout();
        // The first request is for page 1 with isFirstLoad true, so its response scrolls to the
        // last row.
        getHistoryData(page);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * ********************************************************************
     * 广播接受器，判断是否推送数据
     * ********************************************************************
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String type = intent.getStringExtra("type");
            // Both the ServiceSend action and a type extra equal to ServiceSend are required; the
            // current page is reloaded, not page 1.
            if ("ServiceSend".equals(action) && "ServiceSend".equals(type)) {
                isFirstLoad = true;
                getHistoryData(page);
            }
        }
    }

    private void initReceiver() {
        msgReceiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        // 给过滤器添加监听的action
        filter.addAction("ServiceSend");
        registerReceiver(msgReceiver, filter);
    }

    private void initExtra() {
        Intent intent = getIntent();
        // The friendName1 extra is required because replaceAll is called on it directly; every
        // @fydj is stripped, e.g. abc@fydj becomes abc.
        receiverUserId = intent.getStringExtra("friendName1").replaceAll("\\@fydj", "");
        intent.getStringExtra("username");
        receiveName = intent.getStringExtra("receiveName");
        listMsg = new ArrayList<>();
        cameraUtils = new CrameUtils();
    }

    private void initView() {
        chatListView = findViewById(R.id.recyclerView);
        refreshView = findViewById(R.id.refresh_view);
        //底部区域
        StateButton btSend = findViewById(R.id.bt_send);//这里使用的是一个另外的StateButton按钮
        ImageView ivVoice = findViewById(R.id.voice_button);//切换语音区域
        EditText etContent = findViewById(R.id.edit_text);//输入框
        TextView voiceText = findViewById(R.id.voice_text);//显示语音的输入框
        ImageView ivEmo = findViewById(R.id.emoticon_button);//切换表情区域
        ImageView ivAdd = findViewById(R.id.add_button);//切换添加区域
        RelativeLayout emotionLayout = findViewById(R.id.emotion_layout);//底部区域集合（语音、表情、添加）
        ViewPager mViewPager = findViewById(R.id.viewpager);//展示布局

        // Pager page 0 holds the emotion fragment and page 1 the function fragment; page 0 is
        // shown first.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new ChatEmotionFragment());
        fragmentList.add(new ChatFunctionFragment());
        mViewPager.setAdapter(new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mViewPager.setCurrentItem(0);
        // 设置表情输入
        EmotionInputDetector.with(this)
                .setEmotionView(emotionLayout)
                .setViewPager(mViewPager)
                .bindToContent(refreshView)
                .bindToEditText(etContent)
                .bindToEmotionButton(ivEmo)
                .bindToAddButton(ivAdd)
                .bindToSendButton(btSend)
                .bindToVoiceButton(ivVoice)
                .bindToVoiceText(voiceText)
                .addViewClickListener(this)
                .build();

        // Emotion item clicks are attached to the same edit text, with this activity registered as
        // the item listener.
        GlobalOnItemClickManagerUtils globalOnItemClickListener = GlobalOnItemClickManagerUtils.getInstance(this);
        globalOnItemClickListener.attachToEditText(etContent);
        globalOnItemClickListener.addItemViewClickListener(this);

    }

    private void initHeadBar() {
        TCHeadBar tcHeadBar = (TCHeadBar) findViewById(R.id.tc_headbar);
        tcHeadBar.setTitle(receiveName);
        tcHeadBar.setHeadBarBackground(ContextCompat.getColor(this, R.color.red01));
        tcHeadBar.setWidgetClickListener(this);

    }

    private void initRecyclerView() {
        chatListView.setLayoutManager(new LinearLayoutManager(this));
        // 设置适配器
        chatAdapter = new ChatAdapter(this, sendUserId, listMsg);
        // 文件行点击时打开 FileManagerActivity (适配器只在有监听时打开)
        chatAdapter.addItemClickListener(new ChatAdapter.onItemClickListener() {
            public void onHeaderClick(int position) {
            }

            public void onImageClick(View view, int position) {
            }

            public void onFileClick(View view, int position) {
            }

            public void onVoiceClick(ImageView imageView, int position) {
            }
        });
        // Footer states are set through RecyclerViewStateUtils on the list that holds this
        // wrapper.
        HeaderAndFooterRecyclerViewAdapter mAdapter = new HeaderAndFooterRecyclerViewAdapter(chatAdapter);
        chatListView.setAdapter(mAdapter);
        chatListView.addOnScrollListener(mOnScrollListener);
    }

    private void initPtrClassicFrameLayout() {

        refreshView.setLastUpdateTimeRelateObject(this);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // onRefresh requests page plus one; isCanScroll is cleared so the next
                // load-next-page event does not also start a load-more.
                onRefresh();
                isCanScroll = false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                //这里的意思是如果消息的总数满足一页显示，那么就无需要顶部了
                return isRefresh ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) : false;
            }
        });

    }

    private void getHistoryData(int page) {
        final String url = TCHttpUrlUtil.histMsg
                + "&owner="
                + sendUserId.toLowerCase().replace("@fydj", "")
                + "&wither="
                + receiverUserId.replaceAll("@linktimegroup.gsqzf",
                "").replaceAll("@linktimegroup.yiwu", "")
                .replaceAll("@linktimegroup.zjbgt", "")
                .replaceAll("@linktimegroup.risenmobile", "")
                .replaceAll("@linktimegroup.fydj", "")
                .replace("@fydj", "")
                + "&count=20&page=" + page + "&rstype=json";
        new Thread() {
            @Override
            public void run() {
                String s = new TCHttpUtil().httpGet(url);
                // The parsed result is posted as is, and mHandler calls size on it, so it must be
                // a non-null list.
                List<UserMsg> list = PullXmIUtil.getUserMsg(s);
                Message m = mHandler.obtainMessage();
                m.obj = list;
                m.what = 10;
                mHandler.sendMessage(m);
            }
        }.start();

    }

    private void onRefresh() {

        // Pull-down moves to the next page number, e.g. 1 becomes 2.
        page += 1;
        /*
          标志位，用于判断是否为下拉刷新
         */
        isEnabledRefresh = true;

        getHistoryData(page);
    }

    private void onLoadMore() {
        // On page 1 it returns without a request.
        if (page <= 1) return;//当前页数大于1时才能加载
        // Steps back one page, e.g. 3 becomes 2.
        page -= 1;
        /*
          标志位，用于判断是否为上拉加载
         */
        isEnabledLoadMore = true;

        getHistoryData(page);
    }

    /**
     * *********************************************************************
     * 发送消息
     * ********************************************************************
     */
    private void sendMsg(final String s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (XmppConnectTool.getConnection().isConnected()) {
                    // Example: 42 becomes 42@fydj, while an id that already contains fydj is used
                    // unchanged.
                    String name = receiverUserId.contains("fydj") ? receiverUserId : receiverUserId + "@fydj";
                    // Covers a send that happens before the setup thread has set chatManager.
                    if (chatManager == null) {
                        chatManager = XmppConnectTool.getConnection().getChatManager();
                    }
                    // A new Chat is created for every message, with no message listener.
                    Chat chat = chatManager.createChat(name, null);//发送消息的对象名称
                    try {
                        chat.sendMessage(s);
                        Message message = new Message();//发送消息
                        message.what = 1;
                        message.obj = s.replace("\n", "");
                        mHandler.sendMessage(message);
                        LogUtil.d("ToChatSend", chat.toString());
                    } catch (XMPPException e) {
                        // Toasts must be shown on the UI thread, hence runOnUiThread from this
                        // worker.
                        runOnUiThread(() -> ToastUtils.toast(ChatActivity.this, getResourcesString(R.string.tswlljyc)));
                    }

                } else {
                    // When the connection is down, the screen is closed and a toast is posted.
                    ChatActivity.this.finish();
                    runOnUiThread(() -> ToastUtils.toast(ChatActivity.this, getResourcesString(R.string.tswlljcs)));
                }
            }
        }).start();
    }

    private void sendBroadcastMessage() {
        Intent intent = new Intent("ServiceSendMessage");
        sendBroadcast(intent);
    }

    /**
     * 添加需要上传或者下载的项
     *
     * @param filePath 路径
     * @param fileType upload or dowmload
     * @param msgType  消息类型
     */
    private void addItemAndUploadOrDownload(String filePath, String fileType, int msgType, String voiceTime) {
        File file = new File(filePath);
        UserMsg bean = new UserMsg();
        bean.setReaded(false);
        bean.setSendTime(TimeUtile.getDate());
        bean.setSendUserName(sendUserId);
        bean.setSendUserId(sendUserId);
        bean.setFile(true);
        bean.setMsgType(msgType);
        // A missing file still adds a row, with empty content.
        if (file.exists()) {
            bean.setMsgContent(file.getName());
        } else {
            bean.setMsgContent("");
        }

        bean.setReceiveTime(TimeUtile.getDate());
        bean.setReceiveUserId(receiverUserId);
        bean.setReceiveUserName(receiveName);
        bean.setFileName(filePath);
        bean.setFileSize(voiceTime);
        bean.setLocalLoading(true);
        listMsg.add(bean);
        chatAdapter.notifyDataSetChanged();
        chatListView.scrollToPosition(listMsg.size() - 1);

        Intent intent = new Intent(this, FileService.class);
        intent.putExtra("filePath", filePath);//filePath
        // Index of the row just added, e.g. 4 when the list held 4 items before this call.
        intent.putExtra("mapIndex", (listMsg.size() - 1));
        intent.putExtra("msgType", msgType);//消息类型
        intent.putExtra("fileType", fileType);//upload
        intent.putExtra("receiverUserId", receiverUserId);
        intent.putExtra("receiveName", receiveName);
        intent.putExtra("sendUserId", sendUserId);
        startService(intent);
    }


    @Override
    public void onSendClick(String msg) {
        sendMsg(msg);
    }

    @Override
    public void onCameraClick() {//照相的时候使用
        cameraUtils.camera(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the gallery result and 2 the camera result; both add an upload item of
        // type 3 with voice time 0.
        if (resultCode == RESULT_OK) {
            if(requestCode==4 && data != null){//相册
                Uri uri = data.getData();
                // Gallery results resolve the returned Uri to a file path through cameraUtils.
                String path = cameraUtils.getPath(this, uri);
                addItemAndUploadOrDownload(path, "upload", 3, "0");

            }else if (requestCode == 2) {//拍照
                // The camera branch ignores the Intent and takes the path from
                // cameraUtils.saveFile.
                String imgPath = cameraUtils.saveFile.getAbsolutePath();
                addItemAndUploadOrDownload(imgPath, "upload", 3, "0");
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            unregisterReceiver(msgReceiver);
        }catch (IllegalArgumentException e){
            // 接收器未注册时忽略
        }

    }
}
