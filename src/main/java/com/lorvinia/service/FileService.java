/*
 * Runs file transfers on the IntentService worker thread, one intent at a time, taking the branch
 * from the fileType extra. Uploads go through upload, which streams a multipart POST to
 * TCHttpUrlUtil.UPLOADURL and broadcasts percentage progress. A regular upload then builds a
 * download address from the same save path and announces the file over XMPP through
 * sendMediaMessage. A head upload only broadcasts its outcome. Downloads are handed to
 * TCHttpUtil.downloadFileOrImg. Pages listen on the ServiceSend and ServiceHead actions and tell
 * transfers apart by mapIndex.
 */
package com.lorvinia.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lorvinia.util.ChatMessage;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.XmppConnectTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天文件的上传与下载, 按 fileType 处理:
 * upload 上传 filePath 后给 receiverUserId 发 mediadata 消息; uploadHead 上传头像并广播 ServiceHead;
 * download 把 filePath (下载地址) 存到 TCApplication.photoPath/fileName.
 * 进度以 ServiceSend 广播 (type ServiceProgressBar, mapUploadIndexl, progress) 发出
 */
public class FileService extends IntentService {
    private static final String TAG = "FileService";
    /**
     * Used both in the Content-Type header and between the parts of the body, so the two places
     * must stay identical.
     */
    private static final String BOUNDARY = "---------7d4a6d158c9";

    public FileService() {
        super("FileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without extras is dropped without any broadcast.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        String fileType = intent.getStringExtra("fileType");
        // mapIndex 有的页面传 int, 有的传 String
        String mapIndex = String.valueOf(intent.getExtras().get("mapIndex"));
        String filePath = intent.getStringExtra("filePath");
        if ("download".equals(fileType)) {
            new TCHttpUtil().downloadFileOrImg(filePath, "", intent.getStringExtra("fileName"), this, mapIndex);
        } else if ("uploadHead".equals(fileType)) {
            File file = new File(filePath);
            Intent head = new Intent("ServiceHead");
            head.putExtra("fileName", file.getName());
            // 头像按文件名 (uuid.jpg) 存放, 地址为 DOWNLOADURL + uuid + ".jpg"
            head.putExtra("type", upload(file, "/" + file.getName(), mapIndex) ? "1" : "0");
            sendBroadcast(head);
        } else if ("upload".equals(fileType)) {
            File file = new File(filePath);
            // Each upload gets a 32-character id with dashes removed, used as a folder in the save
            // path, so two files with the same name land in different places. The same id is also
            // sent inside the media message.
            String id = UUID.randomUUID().toString().replace("-", "");
            String savePath = "/" + id + "/" + file.getName();
            if (upload(file, savePath, mapIndex)) {
                int msgType = intent.getIntExtra("msgType", 21);
                // The size is sent in whole KiB rounded down: for example, 1500 bytes gives "1"
                // and 800 bytes gives "0".
                sendMediaMessage(intent.getStringExtra("receiverUserId"), id, getDownloadUrl(savePath),
                        String.valueOf(file.length() / 1024), msgType == 3 ? "image" : "file", file.getName());
            }
            // 聊天页面收到后重新加载消息
            Intent it = new Intent("ServiceSend");
            // Sent after success and failure alike, so the page reloads either way. Its type value
            // sets it apart from the progress broadcasts on the same action.
            it.putExtra("type", "ServiceSend");
            sendBroadcast(it);
        }
    }

    /**
     * The save path always starts with "/", so one trailing slash is dropped from the base to
     * avoid "//". For example, a base ending in "/files/" and the path "/ab/c.txt" join as
     * ".../files/ab/c.txt".
     */
    private String getDownloadUrl(String savePath) {
        String base = TCHttpUrlUtil.DOWNLOADURL;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + savePath;
    }

    /**
     * 以 multipart 表单上传 (savePath 字段与 risenUpload 文件), 服务器返回 200 为成功
     */
    private boolean upload(File file, String savePath, String mapIndex) {
        // A missing file returns false before any connection is opened or any progress is sent.
        if (!file.exists()) {
            return false;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(TCHttpUrlUtil.UPLOADURL).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            StringBuilder sb = new StringBuilder();
            sb.append("--").append(BOUNDARY).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"savePath\"\r\n\r\n");
            sb.append(savePath).append("\r\n");
            sb.append("--").append(BOUNDARY).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"risenUpload\"; filename=\"").append(file.getName()).append("\"\r\n");
            sb.append("Content-Type: application/octet-stream\r\n\r\n");
            // Head and tail are turned into bytes up front because fixed-length streaming needs
            // the exact total before anything is written.
            byte[] head = sb.toString().getBytes("UTF-8");
            byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
            // The declared length must equal the bytes actually written (head, file and tail). A
            // mismatch makes the connection raise an IOException, which is returned as false.
            conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(head);
            in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            long total = file.length();
            long sent = 0;
            int lastProgress = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                // Example: a 10000-byte file gives 40 after the first 4096 bytes, then 81, then
                // 100. An empty file never enters the loop, so no division by zero occurs and no
                // progress is sent.
                int progress = (int) (sent * 100 / total);
                if (progress != lastProgress) {
                    // 百分比变化时才广播
                    sendProgress(mapIndex, progress);
                    lastProgress = progress;
                }
            }
            out.write(tail);
            out.flush();
            out.close();
            // Reading the status completes the request. Only 200 counts as success, so any other
            // 2xx status returns false.
            int code = conn.getResponseCode();
            Log.d(TAG, "upload " + savePath + " " + code);
            return code == 200;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit from the try, including the returns, so the file stream is closed
            // and the connection dropped each time.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Receivers tell progress apart by type ServiceProgressBar and find the transfer under the key
     * spelled mapUploadIndexl.
     */
    private void sendProgress(String mapIndex, int progress) {
        Intent intent = new Intent("ServiceSend");
        intent.putExtra("type", "ServiceProgressBar");
        intent.putExtra("mapUploadIndexl", mapIndex);
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }

    /**
     * 发送文件消息: 消息体为 ##mediadata##, 文件信息在 linktime:x:msg 扩展里
     */
    private void sendMediaMessage(String receiverUserId, String id, String url, String size, String type, String name) {
        XMPPConnection connection = XmppConnectTool.getConnection();
        // Without a live connection the file stays uploaded but no message is sent, and this
        // method gives its caller no sign of it.
        if (connection == null || !connection.isConnected()) {
            Log.d(TAG, "not connected, media message not sent");
            return;
        }
        // A bare id gets "@" plus the server domain appended, and an id that already contains the
        // domain is used as is. For example, "u1" becomes "u1@" followed by ServerYUMING.
        String to = receiverUserId.contains(TCHttpUrlUtil.ServerYUMING) ? receiverUserId
                : receiverUserId + "@" + TCHttpUrlUtil.ServerYUMING;
        try {
            Chat chat = connection.getChatManager().createChat(to, null);
            ChatMessage msg = new ChatMessage();
            // Each value is XML-escaped because setX inserts the text into the extension as is.
            msg.setX("linktime:x:msg", "<mediadata><id>" + StringUtils.escapeForXML(id) + "</id><protocol>http</protocol><url>" + StringUtils.escapeForXML(url)
                    + "</url><size>" + StringUtils.escapeForXML(size) + "</size><type>" + StringUtils.escapeForXML(type) + "</type><name>" + StringUtils.escapeForXML(name) + "</name></mediadata>");
            msg.setType(ChatMessage.Type.chat);
            msg.setBody("##mediadata##");
            chat.sendMessage(msg);
        } catch (Exception e) {
            // A failed send is only logged, and the upload is not undone.
            e.printStackTrace();
        }
    }
}
