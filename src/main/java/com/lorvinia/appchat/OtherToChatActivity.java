/*
 * Runs a one-to-one or group chat screen over an XMPP connection, with history pages fetched over
 * HTTP. Clicks and service broadcasts start background threads. Those threads post results to
 * mHandler by message code, and the handler updates the list adapter on the main thread. Sending a
 * text or file message reloads history page 1. File uploads are handed to FileService, which
 * reports progress back through the "ServiceSend" broadcast. The shared chatManager field is
 * written from several threads, and each send path fetches it lazily through chatManager() if it
 * is still null.
 */
package com.lorvinia.appchat;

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

import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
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
 * The handler, the broadcast receiver and the timers are inner classes, so they all read and write
 * this activity's fields directly.
 */
@SuppressLint("HandlerLeak")
public class OtherToChatActivity extends TCComActivity implements TCListView.IXListViewListener {
    final int RESULT_LOAD_IMAGE = 1000;
    final int RESULT_LOAD_PHOTOGRAPH = 1001;
    /**
     * Used both as the "code" extra and as the request code, so onActivityResult can recognise the
     * picked file when it comes back.
     */
    final int RESUT_LOAD_FILE = 1002;
    /**
     * Static and overwritten from the "username" extra each time setTCHeadAndFootView runs, so it
     * holds the value of the most recently opened chat screen.
     */
    public static String myname = "";
    /**
     * Static map from an upload index string to the TextView that shows its progress; the receiver
     * looks entries up by the "mapUploadIndexl" extra and skips keys that are absent or map to
     * null.
     */
    public static Map<String, TextView> pdMap = new HashMap<String, TextView>();
    TCListView tlw;
    OtherToChatAdapter adapter;
    TCHeadBar headView;
    /**
     * 1-based history page; onRefresh raises it to reach older messages and onLoadMore lowers it,
     * never below 1.
     */
    int page = 1;
    String receiverUserId = "";
    String receiveName = "";
    ChatManager chatManager;
    LinearLayout layoutFoot;
    LinearLayout layoutTK;
    LinearLayout layoutPZ;
    LinearLayout layoutWJ;
    LinearLayout layoutKZ;
    UUID uuid;
    List<UserMsg> listMsg;
    CrameUtils crameUtils;
    TextView tvChatCL;
    Button btnGroupFile;
    LinearLayout layoutHead;
    Button btnGroupMember;
    ImageView slectfile;
    Button btnSend;
    JsonUtile jsonUtile;
    public String sendAvatar = "";
    public String receiveAvatar = "";
    /**
     * Read from the "phonebookurl" extra and only passed on to the group member screen.
     */
    String PHONEBOOK = "";
    /**
     * Message codes: 0 toggles the footer, 1 follows a successful send, 2 and 3 carry the sender's
     * and receiver's avatar, 9 follows the unread-count clear, and 10 carries a history page from
     * getHistMsg.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setLayoutFoot();
            } else if (msg.what == 1) {

                // After a send, the input is cleared and page 1 is reloaded, so the sent message
                // appears through the server history rather than by a local insert.
                mEditTextContent.setText("");
                page = 1;
                getHistMsg(1);
                tlw.setSelection(tlw.getBottom());
            } else if (msg.what == 2) {
                // Codes 2 and 3 come from getAvatar, whose num argument becomes msg.what.
                sendAvatar = msg.obj.toString();
            } else if (msg.what == 3) {
                receiveAvatar = msg.obj.toString();
            } else if (msg.what == 9) {
                sendBroadcastMessage();
            } else if (msg.what == 10) {
                // 获取历史聊天记录
                lsScort = new ArrayList<UserMsg>();
                // The server returns newest first, so walking the list backwards yields
                // oldest-first rows for the list view.
                if (page == 1) {
                    listMsg = (List<UserMsg>) msg.obj;
                    // 消息顺序进行排序，按日期排序
                    for (int i = listMsg.size() - 1; i > -1; i--) {
                        // An entry is dropped when its fromid is our own id.
                        if (!sendUserId.equals(listMsg.get(i).fromid + "@fydj")) {
                            lsScort.add(listMsg.get(i));
                        }
                    }
                    // The request asks for count=20, so a short page means there is nothing older
                    // and pull-to-refresh is turned off.
                    if (listMsg.size() < 20) {
                        tlw.setPullRefreshEnable(false);
                    }
                    // lsFirst keeps the page 1 rows so clearMsgNum can take the receive time of
                    // the newest one.
                    lsFirst = lsScort;
                    adapter.setList(lsScort);
                    adapter.notifyDataSetChanged();
                    // Stacking from the bottom keeps the newest message in view when page 1 loads.
                    tlw.setStackFromBottom(true);
                } else {
                    List<UserMsg> listMsg1 = (List<UserMsg>) msg.obj;
                    // 消息顺序进行排序，按日期排序
                    for (int i = listMsg1.size() - 1; i > -1; i--) {
                        if (!sendUserId.equals(listMsg1.get(i).fromid + "@fydj")) {
                            // Reversed as page 1, so an older page also shows oldest first.
                            lsScort.add(listMsg1.get(i));
                        }
                    }
                    if (listMsg1.size() < 20) {
                        tlw.setPullRefreshEnable(false);
                    }
                    // The adapter's list is replaced, not extended, so only the rows of the
                    // current page are shown.
                    adapter.setList(lsScort);
                    adapter.notifyDataSetChanged();
                }
                // Each history load also notifies listeners through the "ServiceSendMessage"
                // broadcast.
                sendBroadcastMessage();
            }
        }
    };
    /**
     * lsScort is rebuilt on every code 10 message and holds the filtered, oldest-first rows of the
     * page just loaded.
     */
    List<UserMsg> lsScort;
    List<UserMsg> lsFirst;
    private EditText mEditTextContent;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_tochat);
        // Registered before any loading, so progress and new-message broadcasts are caught from
        // the start; onDestroy unregisters it.
        recives = new recivesmg();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ServiceSend");
        registerReceiver(recives, filter);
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
        // The list enables both edges: a pull at the top (onRefresh) goes to older pages and a
        // load at the bottom (onLoadMore) goes back toward newer ones.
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
        setTCHeadAndFootView();
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        edtChange();
        // chatManager stays null until this thread has run. The send methods, on their own
        // threads, fetch it themselves while it is still null (chatManager()).
        new Thread(){
            public void run() {
                chatManager = XmppConnectTool.getConnection().getChatManager();
            };
        }.start();
        // The adapter receives the current user's id; it starts with the empty listMsg until the
        // first code 10 message replaces its list.
        adapter = new OtherToChatAdapter(this, sendUserId);
        adapter.setList(listMsg);
        tlw.setAdapter(adapter);
        // Loads the newest page at once; the rows arrive later through code 10 on mHandler.
        this.getHistMsg(1);
        setInputModeHS();
    }

    private void edtChange() {
        // 动态监听文本输入框
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only text that is non-blank after trimming shows the send button; otherwise the
                // file picker icon shows in its place.
                if (!"".equals(s.toString().trim())) {
                    if (btnSend.getVisibility() == View.GONE) {
                        btnSend.setVisibility(View.VISIBLE);
                        slectfile.setVisibility(View.GONE);
                    }
                } else {
                    btnSend.setVisibility(View.GONE);
                    slectfile.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The keyboard is hidden first, then after 100 ms the footer is toggled through mHandler,
        // because the timer thread may not touch views.
        if (id == R.id.slectfile) {
            Log.e("TAG", "习惯性了2====");
            hideInptMode();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                    timer.cancel();
                }

            }, 100);
        } else if (id == R.id.layoutTK) {
            // Each album, camera or file pick gets a fresh UUID; only the file path reads it back,
            // and regenerates it first.
            uuid = UUID.randomUUID();
            crameUtils.album(OtherToChatActivity.this);
        } else if (id == R.id.layoutPZ) {
            uuid = UUID.randomUUID();
            crameUtils.camera(OtherToChatActivity.this);
        } else if (id == R.id.layoutWJ) {
            uuid = UUID.randomUUID();
            Intent intent = new Intent();
            intent.setClass(this, GroupFileActivity.class);
            intent.putExtra("code", RESUT_LOAD_FILE);
            intent.putExtra("groupOrfavorite", "favorite");
            startActivityForResult(intent, RESUT_LOAD_FILE);
        } else if (id == R.id.layoutKZ) {

            // Sends a notice with no text; setTCHeadAndFootView disables this button for group
            // chats.
            sendMsg();
        } else if (id == R.id.Btn_Back06) {
            finish();
        } else if (id == R.id.ib_right) {
            // The right header image toggles the group menu with INVISIBLE rather than GONE, so
            // the layout keeps its space.
            if (layoutHead.getVisibility() == View.VISIBLE) {
                layoutHead.setVisibility(View.INVISIBLE);
            } else {
                layoutHead.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.btnGroupFile) {
            Intent intent = new Intent();
            intent.setClass(this, GroupFileActivity.class);
            intent.putExtra("groupId", receiverUserId);
            intent.putExtra("groupOrfavorite", "group");
            startActivity(intent);
            layoutHead.setVisibility(View.INVISIBLE);
        } else if (id == R.id.btnGroupMember) {
            Intent intent = new Intent();
            intent.setClass(this, OtherGroupMemberActivity.class);
            intent.putExtra("groupId", receiverUserId);
            intent.putExtra("receiveName", receiveName);
            intent.putExtra("phonebookurl", PHONEBOOK);
            startActivity(intent);
            layoutHead.setVisibility(View.INVISIBLE);
        } else if (id == R.id.btnToChatSend) {
            // The argument 1 only travels in msg.arg1, and the code 1 branch of mHandler does not
            // read it.
            sendMsg(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch reads the photo from crameUtils.saveFile and does not look at data.
        if (requestCode == 4 && resultCode == RESULT_OK && null != data) {
            // The picked content URI is turned into a file path by crameUtils and uploaded as
            // message type 3 with size "0".
            Uri selectedImage = data.getData();
            // 将URI转换成路径
            String imgPath = crameUtils.getPath(this, selectedImage);
            addItemAndUploadOrDownload(imgPath, "upload", 3, "0");
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            addItemAndUploadOrDownload(crameUtils.saveFile.getAbsolutePath(), "upload", 3, "0");
        } else if (requestCode == RESUT_LOAD_FILE && data != null) {
            uuid = UUID.randomUUID();
            String filePath = data.getStringExtra("filePath");
            String fileSize = data.getStringExtra("fileSize");
            String fileName = data.getStringExtra("fileName");
            String fileType = data.getStringExtra("fileType");
            // Files of type "sdkFile" live on this device and are uploaded through FileService
            // with a size computed here; any other type already has a path and size, and is sent
            // as a media link at once.
            if ("sdkFile".equals(fileType)) {
                addItemAndUploadOrDownload(filePath, "upload", 21, getFileSize((new File(filePath)).length()));
            } else {
                sendMsg(filePath, uuid.toString().replace("-", ""), "http", fileSize, "file", fileName, 21);
            }

        }
    }

    /**
     * Divides by 1024 per step and formats with one decimal. Example: 2048 gives 2.0 and "2.0kb";
     * 3,145,728 gives 3072 kb, then 3.0 and "3.0M". Exactly 1024 stays in bytes as "1024.0b".
     */
    private String getFileSize(long length) {
        float fileSizeFloat = 0;
        String fileSize = "";
        DecimalFormat df = new DecimalFormat("###.0");
        if (length > 1024) {
            fileSizeFloat = (float) length / (float) 1024;
            fileSize = df.format(fileSizeFloat) + "kb";
        } else {
            fileSize = df.format(length) + "b";
        }
        // These checks run one after the other on the same value, so a value already scaled to M
        // is divided once more when it is still above 1024.
        if (fileSizeFloat > 1024) {
            fileSizeFloat = fileSizeFloat / (float) 1024;
            fileSize = df.format(fileSizeFloat) + "M";
        }
        if (fileSizeFloat > 1024) {
            fileSizeFloat = fileSizeFloat / (float) 1024;
            fileSize = df.format(fileSizeFloat) + "G";
        }

        return fileSize;
    }

    /**
     * Appends a local placeholder row at once, then starts FileService with the row's list
     * position as mapIndex so its progress broadcasts can be matched to that row.
     */
    private void addItemAndUploadOrDownload(String filePath, String httpType, int msgType, String fileSize) {
        File file = new File(filePath);
        UserMsg msg1 = new UserMsg();
        msg1.setReaded(false);
        msg1.setSendTime(TimeUtile.getDate());
        msg1.setSendUserName(sendUserId);
        msg1.setSendUserId(sendUserId);
        msg1.setFile(true);
        msg1.setMsgType(msgType);
        // A missing file still gets a row, with an empty content text.
        if (file.exists()) {
            msg1.setMsgContent(file.getName());
        } else {
            msg1.setMsgContent("");
        }
        msg1.setReceiveTime(TimeUtile.getDate());
        msg1.setReceiveUserId(receiverUserId);
        msg1.setReceiveUserName(receiveName);
        msg1.setFileName(filePath);
        msg1.setFileSize(fileSize);
        List<UserMsg> list = adapter.getList();
        list.add(msg1);
        adapter.setList(list);
        // Clearing mapUpload before the refresh drops whatever the adapter had recorded for
        // earlier uploads.
        adapter.mapUpload.clear();
        adapter.notifyDataSetChanged();
        tlw.setSelection(tlw.getBottom());
        Intent uploadFileServer = new Intent(OtherToChatActivity.this, FileService.class);
        uploadFileServer.putExtra("filePath", filePath);
        // The row was appended to the end, so list.size() - 1 is its position.
        uploadFileServer.putExtra("mapIndex", list.size() - 1);
        uploadFileServer.putExtra("msgType", msgType);
        uploadFileServer.putExtra("fileType", httpType);
        uploadFileServer.putExtra("receiverUserId", receiverUserId);
        uploadFileServer.putExtra("receiveName", receiveName);
        uploadFileServer.putExtra("sendUserId", sendUserId);
        startService(uploadFileServer);
    }

    private String getCompressionPath(String filePath) {
        String returnStr = "";
        File file = new File(filePath.replace("file://", ""));
        if (file.exists()) {
            String fileName = file.getName();
            String Cache = createFilePathDir("AndroidMobile/Cache");
            BitmapUtil.getBitmapFromFile(filePath, Cache + "/" + fileName);
            returnStr = Cache + "/" + fileName;
        }
        return returnStr;
    }

    /**
     * Creates each segment in turn under external storage. Example: "AndroidMobile/Cache" makes
     * root/AndroidMobile, then root/AndroidMobile/Cache, and returns the latter. mkdir results are
     * not checked.
     */
    private String createFilePathDir(String filePatn) {
        String PATH = Environment.getExternalStorageDirectory().getPath();
        String[] ss = filePatn.split("/");
        String pstr1 = PATH;
        for (int i = 0; i < ss.length; i++) {
            pstr1 = pstr1 + "/" + ss[i];
            File desFile = new File(pstr1);
            if (!desFile.exists()) {
                desFile.mkdir();
            }
        }
        return pstr1;
    }

    /**
     * Looks up the DATA column for the intent's URI through managedQuery and returns the first
     * row.
     */
    private String getSDKPath(Intent intent) {
        Uri uri = intent.getData();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        return actualimagecursor.getString(actual_image_column_index);
    }

    private void sendMsg(final int msgType) {
        // The text is read on the main thread before the worker starts, because views must not be
        // read from the worker.
        final String sendMsg = mEditTextContent.getText().toString();
        if (!"".equals(sendMsg)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (XmppConnectTool.getConnection().isConnected()) {
                        String friendId1 = receiverUserId;
                        // Any id without "fydj" gets "@fydj" appended; group ids already contain
                        // it and are used as is.
                        if (!friendId1.contains("fydj")) {
                            friendId1 += "@fydj";
                        }
                        Chat newChat = chatManager().createChat(friendId1, null);
                        try {
                            // The plain text goes out as the message body; on success, code 1
                            // reloads page 1.
                            newChat.sendMessage(sendMsg);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = msgType;
                            msg.obj = sendMsg.replace("\n", "");
                            mHandler.sendMessage(msg);
                            LogUtil.d("ToChatSend", newChat.toString());
                        } catch (XMPPException e) {
                            runOnUiThread(() -> Toast.makeText(OtherToChatActivity.this, getResourcesString(R.string.tswlljyc), Toast.LENGTH_LONG).show());
                        }
                    } else {
                        // With no connection, the screen is closed and a toast is posted.
                        finish();
                        runOnUiThread(() -> Toast.makeText(OtherToChatActivity.this, getResourcesString(R.string.tswlljcs), Toast.LENGTH_LONG).show());
                    }
                }
            }).start();
        }
    }

    /**
     * Sends a file as a media link: the body is only a marker and the details travel in the
     * extension. Only msgType 21 triggers the page 1 reload afterward.
     */
    private void sendMsg(final String fileLocalPath, final String uuid, final String httpType, final String fileSize, final String fileMsgType, final String fileName, final int msgType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (XmppConnectTool.getConnection().isConnected()) {
                    String friendId1 = receiverUserId;
                    if (!friendId1.contains("fydj")) {
                        friendId1 += "@fydj";
                    }
                    Chat newChat = chatManager().createChat(friendId1 + "", null);
                    try {
                        ChatMessage ms = new ChatMessage();
                        // The file is described in a linktime:x:msg extension as a mediadata
                        // element, and the body carries only the ##mediadata## marker. Values are
                        // escaped for XML before they are concatenated.
                        ms.setX("linktime:x:msg",
                                "<mediadata><id>" + StringUtils.escapeForXML(uuid) + "</id><protocol>" + StringUtils.escapeForXML(httpType) + "</protocol><url>" + StringUtils.escapeForXML(fileLocalPath) + "</url><size>" + StringUtils.escapeForXML(fileSize)
                                        + "</size><type>" + StringUtils.escapeForXML(fileMsgType) + "</type><name>" + StringUtils.escapeForXML(fileName) + "</name></mediadata>");
                        ms.setType(ChatMessage.Type.chat);
                        ms.setBody("##mediadata##");
                        newChat.sendMessage(ms);
                        if (msgType == 21) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = msgType;
                            // The object is joined as name|size|path, though the code 1 branch of
                            // mHandler does not read msg.obj.
                            msg.obj = fileName + "|" + fileSize + "|" + fileLocalPath;
                            mHandler.sendMessage(msg);
                        }
                        LogUtil.d("ToChatSend", ms.toXML());
                    } catch (XMPPException e) {
                        runOnUiThread(() -> Toast.makeText(OtherToChatActivity.this, "发送失败", Toast.LENGTH_LONG).show());
                    }

                } else {
                    runOnUiThread(() -> Toast.makeText(OtherToChatActivity.this, "与服务器断开连接,暂时无法发送消息.", Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }

    private void sendMsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (XmppConnectTool.getConnection().isConnected()) {
                    // The same "fydj" suffix rule as the other send paths, written inline.
                    Chat newChat = chatManager().createChat(receiverUserId.contains("fydj") ? receiverUserId : receiverUserId + "@fydj", null);
                    try {
                        ChatMessage ms = new ChatMessage();
                        // The notice extension has empty content; the receiving side sees only the
                        // "##remind##" body.
                        ms.setX("linktime:x:notice", "");
                        ms.setType(ChatMessage.Type.chat);
                        ms.setBody("##remind##");
                        newChat.sendMessage(ms);
                        // No local row is added; the list is only redrawn.
                        runOnUiThread(() -> adapter.notifyDataSetChanged());
                    } catch (XMPPException e) {
                        runOnUiThread(() -> Toast.makeText(OtherToChatActivity.this, "发送失败", Toast.LENGTH_LONG).show());
                    }

                } else {
                    runOnUiThread(() -> Toast.makeText(OtherToChatActivity.this, "发送失败", Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }

    /**
     * Fetches one page of 20 messages on a worker thread and posts the parsed list as code 10; the
     * parameter shadows the page field.
     */
    private void getHistMsg(final int page) {
        final String url = TCHttpUrlUtil.histMsg + "&owner=" + sendUserId.toLowerCase().replace("@fydj", "") + "&wither="
                + receiverUserId.replaceAll("@linktimegroup.gsqzf", "").replaceAll("@linktimegroup.yiwu", "")
                .replaceAll("@linktimegroup.zjbgt", "").replaceAll("@linktimegroup.risenmobile", "").replaceAll("@linktimegroup.fydj", "").replace("@fydj", "") + "&count=20&page=" + page
                + "&rstype=json";
        new Thread() {
            public void run() {
                TCHttpUtil httpUtil = new TCHttpUtil();
                // The body is requested with rstype=json but parsed by PullXmIUtil.getUserMsg.
                List<UserMsg> ls = PullXmIUtil.getUserMsg(httpUtil.httpGet(url));
                Message msg = mHandler.obtainMessage();
                msg.obj = ls;
                msg.what = 10;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Fetches the connection's ChatManager on first use, on whichever thread calls it.
     */
    private ChatManager chatManager() {
        if (chatManager == null) {
            chatManager = XmppConnectTool.getConnection().getChatManager();
        }
        return chatManager;
    }

    /**
     * 清除未读消息数
     */
    private void clearMsgNum() {
        // Builds the same owner and wither values as getHistMsg, then appends lasttime.
        String url = TCHttpUrlUtil.clearMsgNum + "&owner=" + sendUserId.toLowerCase().replace("@fydj", "") + "&wither="
                + receiverUserId.replaceAll("@linktimegroup.gsqzf", "").replaceAll("@linktimegroup.yiwu", "")
                .replaceAll("@linktimegroup.zjbgt", "").replaceAll("@linktimegroup.risenmobile", "").replaceAll("@linktimegroup.fydj", "").replace("@fydj", "")
                + "&lasttime=";
        // The receive time of the last row of the page 1 list (lsFirst) becomes lasttime. Nothing
        // is sent while the list is empty or null.
        if (lsFirst != null && lsFirst.size() > 0) {
            final String url2 = url + TimeUtile.getsimpleDateForString(lsFirst.get(lsFirst.size() - 1).getReceiveTime());
            new Thread() {
                @Override
                public void run() {
                    TCHttpUtil httpUtil = new TCHttpUtil();
                    httpUtil.httpGet(url2);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 9;
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Sends the "ServiceSendMessage" action with no extras.
     */
    private void sendBroadcastMessage() {
        Intent intent = new Intent("ServiceSendMessage");
        sendBroadcast(intent);
    }

    /**
     * Created in setUpViewAndData and unregistered in onDestroy.
     */
    recivesmg recives;
    /**
     * Only one status timer is kept; a new "ChatCL" success cancels the previous one before
     * storing its own.
     */
    Timer chatCLTimer;

    /**
     * Handles the "ServiceSend" action by its "type" extra: a new message reloads the current
     * page, a progress value updates a registered TextView, and "ChatCL" shows connection status
     * text.
     */
    public class recivesmg extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            String type = intent.getStringExtra("type");
            LogUtil.i("debugProgress", intentAction + "___" + type);
            if ("ServiceSend".equals(intentAction)) {
                if ("ServiceSend".equals(type)) {
                    // Reloads the current page rather than page 1, so a user reading older history
                    // stays on that page.
                    getHistMsg(page);
                } else if ("ServiceProgressBar".equals(type)) {
                    int progressOld = intent.getIntExtra("progress", 0);
                    // The extra is "mapUploadIndexl", and it is looked up in pdMap as a string
                    // key.
                    String mapUpLoadIndex = intent.getStringExtra("mapUploadIndexl");
                    if (pdMap.containsKey(mapUpLoadIndex)) {
                        TextView pdTextView = pdMap.get(mapUpLoadIndex);
                        if (pdTextView == null) {
                            return;
                        }
                        pdTextView.setText(progressOld + "%");
                        // At 100 or more, the percentage text is replaced by the done label.
                        if (progressOld >= 100) {
                            pdTextView.setText("已下载");
                        }
                    }
                } else if ("ChatCL".equals(type)) {
                    uhand uhand = new uhand();
                    String chatCLstr = intent.getStringExtra("state");
                    tvChatCL.setText(chatCLstr);
                    // The refresh timer starts only when the status equals the tsclcg string;
                    // other states only set the text.
                    if (chatCLstr.equals(getStr(R.string.tsclcg))) {
                        if (chatCLTimer != null) {
                            chatCLTimer.cancel();
                        }
                        Timer timer = new Timer();
                        chatCLTimer = timer;
                        // Starts at once and repeats every 2000 ms. Each run hides the status text
                        // and refetches chatManager. An earlier timer is cancelled first, and this
                        // one is cancelled at destroy.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                uhand.sendEmptyMessage(0);
                            }

                        }, 0, 2000);
                    }
                }
            }
        }
    }

    /**
     * Runs its check after super.dispatchMessage, so the status text is hidden and the ChatManager
     * refetched on the thread that created this handler, here the main thread.
     */
    public class uhand extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // Code 0 is the only code this handler acts on; each timer tick sends it.
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                tvChatCL.setVisibility(View.GONE);
                chatManager = XmppConnectTool.getConnection().getChatManager();
            }
        }

    }

    @Override
    protected void onResume() {
        // Refetches the ChatManager on each resume, off the main thread, so a reconnected session
        // is picked up.
        new Thread(){
            public void run() {
                chatManager = XmppConnectTool.getConnection().getChatManager();
            };
        }.start();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reads lsFirst before the receiver is removed. The clear request runs on its own thread
        // and may finish after the screen is gone.
        clearMsgNum();
        unregisterReceiver(recives);
        if (chatCLTimer != null) {
            chatCLTimer.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void remind() {
    }

    @Override
    public void onRefresh() {
        // Raising page fetches the next older page; stopRefresh is called at once, before the
        // fetch returns.
        page++;
        getHistMsg(page);
        tlw.stopRefresh();
        tlw.setSelection(tlw.getBottom());
    }

    @Override
    public void onLoadMore() {
        // Page 1 is the newest page, so a load at the bottom does nothing there.
        if (page <= 1) {
            return;
        }
        page--;
        getHistMsg(page);
        tlw.stopLoadMore();
        tlw.setSelection(0);
    }

    /**
     * 个人头像
     */
    public void getAvatar(final int num, final String userid) {
        // The avatar is fetched by userid and parsed by jsonUtile; the result is posted with what
        // = num, so callers pass 2 or 3.
        final String url = TCHttpUrlUtil.URL + "plugins/linktimeuserinfo/linktimeuserinfo?act=getAvatar&userid=" + userid;
        new Thread() {
            public void run() {
                TCHttpUtil httpUtil = new TCHttpUtil();
                String Avatar = jsonUtile.togetAvatar(httpUtil.httpGet(url));
                Message msg = new Message();
                // num picks the target field in mHandler: 2 sets sendAvatar and 3 sets
                // receiveAvatar.
                msg.what = num;
                msg.obj = Avatar;
                mHandler.sendMessage(msg);
            }
        }.start();

    }

    RelativeLayout layoutToChatAll;

    /**
     * Reads the chat partner from the launching intent; "friendName1" must be present, since it is
     * dereferenced at once.
     */
    private void setTCHeadAndFootView() {
        Intent intent = getIntent();
        // replaceAll takes a regex here; "\\@" matches a plain "@", so only the literal "@fydj" is
        // removed.
        receiverUserId = intent.getStringExtra("friendName1").replaceAll("\\@fydj", "");
        PHONEBOOK = intent.getStringExtra("phonebookurl");
        myname = intent.getStringExtra("username");
        // A group id shows the menu image and disables the layoutKZ button.
        if (receiverUserId.contains("linktimegroup.fydj")) {
            headView.getImgRight().setVisibility(View.VISIBLE);
            headView.setRightImg(R.drawable.bg_groupmenus);
            layoutKZ.getChildAt(0).setBackgroundResource(R.mipmap.ico_kzjd);
            layoutKZ.setFocusable(false);
            layoutKZ.setEnabled(false);
        } else {
            headView.getImgRight().setVisibility(View.INVISIBLE);
        }
        receiveName = intent.getStringExtra("receiveName");
        headView.setTitle(receiveName);
        // This CONFIGCODE value also recolours the header and hides the right image, even for
        // groups.
        if (BasicApplication.CONFIGCODE == 10036) {
            headView.setHeadBarBackground(getResources().getColor(R.color.red01));
            headView.getImgRight().setVisibility(View.INVISIBLE);
        }
        // sendUserId may be null here; the receiver's avatar is requested either way.
        if (sendUserId != null) {
            getAvatar(2, sendUserId.replace("@fydj", ""));
        }
        getAvatar(3, receiverUserId.replace("@linktimegroup.fydj", "").replace("@fydj", ""));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns whether the keyboard was hidden, so a touch is consumed only when it actually
        // closed the keyboard.
        return hideInptMode();
    }

    RelativeLayout mCiRelativeLayout;

    @SuppressWarnings("deprecation")
    private void setInputModeHS() {
        mCiRelativeLayout = (RelativeLayout) findViewById(R.id.layoutToChatAll);
        // 监听键盘高度，键盘弹出时隐藏底部布局
        ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The root height minus this layout's height is the space taken by the keyboard
                // and system bars.
                int mHeight = mCiRelativeLayout.getRootView().getHeight() - mCiRelativeLayout.getHeight();
                Log.e("TAG", "习惯性了2====" + mHeight);
                // More than 75 dp is taken as the keyboard showing, and the footer is hidden. This
                // listener never shows the footer again; setLayoutFoot does that.
                if (mHeight > new WindowsManagerUtil(OtherToChatActivity.this).dip2px(75)) {
                    layoutFoot.setVisibility(View.GONE);
                }
            }
        };
        mCiRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    private boolean hideInptMode() {
        // Uses mCiRelativeLayout's window token, so it needs setInputModeHS to have run first.
        return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mCiRelativeLayout.getWindowToken(), 0);
    }

    /**
     * Switches the footer between VISIBLE and GONE.
     */
    private void setLayoutFoot() {
        if (layoutFoot.getVisibility() == View.GONE) {
            layoutFoot.setVisibility(View.VISIBLE);
        } else {
            layoutFoot.setVisibility(View.GONE);
        }
    }

    /**
     * 根据position获取itemView并更新其进度显示
     *
     * @param position
     * @param progress
     */

    private void updateItemProgress(int position, int progress) {
        // Converts a list position to a child index among the visible rows. Example: position 12
        // with first visible 9 gives child 2; an off-screen row returns null and the method
        // returns early.
        int fromIndex = position - tlw.getFirstVisiblePosition();
        View itemView = tlw.getChildAt(fromIndex);
        if (itemView == null) {
            LogUtil.i("itemView", "null");
            return;
        }

        TextView progressTV = (TextView) itemView.findViewById(R.id.tvProgress);
        if (progressTV != null) {
            progressTV.setText(progress + "");
        }
        LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.layoutJd);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imgJd);
        if (layout != null) {
            // The width grows as layout width times progress.
            imageView.setMinimumWidth(layout.getWidth() * progress);
        }
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        // The non-short-circuit & still evaluates progress, but since the left side is a null
        // check, the body only runs when the bar exists.
        if (progressBar != null & progress < 100) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (progressBar != null & progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
        ProgressBar sendProgressBar = (ProgressBar) itemView.findViewById(R.id.pSendBar);
        // Under 100 the send spinner and text show; at 100 or more both are hidden.
        if (progressTV != null & sendProgressBar != null & progress < 100) {
            sendProgressBar.setVisibility(View.VISIBLE);
            progressTV.setVisibility(View.VISIBLE);
        }
        if (sendProgressBar != null & progress >= 100) {
            sendProgressBar.setVisibility(View.GONE);
            progressTV.setVisibility(View.GONE);
        }
    }
}
