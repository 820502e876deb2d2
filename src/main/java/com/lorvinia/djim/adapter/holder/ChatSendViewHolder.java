/*
 * Binds one chat message into a row built from the item_chat_send layout. It mirrors the
 * received-message row but shows no sender name. setData shows the send time and uses the type
 * code to pick the text, file, image or voice panel, then calls the matching bind method. Image
 * messages are decoded from a local path or cached under TCApplication.photoPath and downloaded
 * through FileService. On tap, the image opens from the cache if present and otherwise from the
 * message's own path.
 */
package com.lorvinia.djim.adapter.holder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.basiclibery.BasicApplication;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
import com.lorvinia.djim.adapter.ChatAdapter;
import com.lorvinia.djim.util.Utils;
import com.lorvinia.djim.view.GifTextView;
import com.lorvinia.mainfun.filemanager.FileManagerActivity;
import com.lorvinia.model.UserMsg;
import com.lorvinia.service.FileService;

import java.io.File;

public class ChatSendViewHolder extends BaseViewHolder<UserMsg> {
    /**
     * Only checked for null before the file panel starts FileManagerActivity; when it is null,
     * file taps have no effect.
     */
    private ChatAdapter.onItemClickListener onItemClickListener;
    private RelativeLayout textLayout;
    private GifTextView contentText;
    private LinearLayout voiceLayout;
    private TextView voiceTime, sendTime;
    private ImageView headerImg;
    private RelativeLayout fileLayout;
    private ImageView imgFile;
    private TextView tvFileName, tvFileSize;
    private ImageView sendImg;
    /**
     * Current user's id from the adapter, matched against the message's sender id in bindImage and
     * against the sender name in setData.
     */
    private String sendUserId;

    /**
     * Inflates item_chat_send into parent and finds every child view once, so later binds only
     * update them.
     */
    public ChatSendViewHolder(ViewGroup parent, ChatAdapter.onItemClickListener onItemClickListener, String sendUserId) {
        super(parent, R.layout.item_chat_send);
        this.onItemClickListener = onItemClickListener;
        this.sendUserId = sendUserId;
        this.textLayout = $(R.id.rl_content_text);
        this.contentText = $(R.id.tv_chatcontent);
        this.voiceLayout = $(R.id.ll_voice);
        this.voiceTime = $(R.id.tv_voice_item);
        this.sendTime = $(R.id.tv_send_time);
        this.headerImg = $(R.id.iv_userhead);
        this.fileLayout = $(R.id.rl_file);
        this.imgFile = $(R.id.img_file);
        this.tvFileName = $(R.id.tv_file_name);
        this.tvFileSize = $(R.id.tv_file_size);
        this.sendImg = $(R.id.img_send_file);
    }

    @Override
    public void setData(UserMsg data) {
        int msgType = data.getMsgType();
        if (String.valueOf(data.getSendUserName()).equals(sendUserId)) {
            // String.valueOf turns a null send time into the text null instead of throwing.
            sendTime.setText(String.valueOf(data.getSendTime()));
        } else {
            sendTime.setText(String.valueOf(data.getSendTime()));
        }
        // All four panels are set in every branch so a reused holder hides whatever panel its
        // previous message needed. Type codes other than 1, 2, 21, 3 and 4 leave visibility as it
        // was and bind nothing.
        if (msgType == 1) {//文本消息
            textLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
            fileLayout.setVisibility(View.GONE);
            sendImg.setVisibility(View.GONE);
            bindContentText(data);
        } else if (msgType == 21 || msgType == 2) {//文件消息
            textLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            fileLayout.setVisibility(View.VISIBLE);
            sendImg.setVisibility(View.GONE);
            bingFile(data);
        } else if (msgType == 3) {//图片消息
            textLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            fileLayout.setVisibility(View.GONE);
            sendImg.setVisibility(View.VISIBLE);
            bindImage(data);
        } else if (msgType == 4) {//语音通信
            textLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
            fileLayout.setVisibility(View.GONE);
            sendImg.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps each ##remind## marker for a fixed phrase, then lets GifTextView render the text; a
     * null content is rendered as null.
     */
    private void bindContentText(UserMsg data) {
        String msgContent = String.valueOf(data.getMsgContent());
        msgContent = msgContent.replace("##remind##", "抖动了一下");
        contentText.setSpanText(null, msgContent, false);
    }

    /**
     * The file name shown and the icon choice both come from the message content, and the size is
     * suffixed with k, so 64 reads 64k.
     */
    private void bingFile(final UserMsg data) {
        imgFile.setBackgroundResource(Utils.getFileImgId(data.getMsgContent()));
        tvFileName.setText(data.getMsgContent());
        tvFileSize.setText(data.getFileSize() + "k");
        // Setting the listener on each bind keeps taps tied to the message currently bound, not
        // one from an earlier bind.
        fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    Intent intent = new Intent(getContext(), FileManagerActivity.class);
                    intent.putExtra("sendName", data.getSendUserName());
                    intent.putExtra("sendTime", data.getSendTime());
                    intent.putExtra("sendId", data.getSendUserId());
                    intent.putExtra("fileName", data.getMsgContent());
                    intent.putExtra("fileSize", data.getFileSize());
                    // The file's location is passed from getFileName, separately from the display
                    // name taken from getMsgContent.
                    intent.putExtra("fileUrl", data.getFileName());
                    intent.putExtra("configCode", BasicApplication.CONFIGCODE);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * data is final so the tap handler can read its file name later. getFileName must not be null,
     * since its substring is taken before any check.
     */
    private void bindImage(final UserMsg data) {
        final String photoPath = TCApplication.photoPath;
        // The part after the last slash becomes the cache name, so /sdcard/pics/b.png gives b.png;
        // a name with no slash is kept whole because lastIndexOf returns -1.
        final String simpleName = data.getFileName().substring(data.getFileName().lastIndexOf("/") + 1, data.getFileName().length());
        if (!data.getFileName().contains("http://")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = 100;
            options.outHeight = 100;
            // With sample size 10 the decoder reads a reduced image, rounded to a power of two
            // (8), so a 2400 by 1600 image decodes at 300 by 200.
            options.inSampleSize = 10;
            Bitmap bitmap = BitmapFactory.decodeFile(data.getFileName(), options);
            sendImg.setImageBitmap(bitmap);
        }
        // Only messages from a sender other than sendUserId go through the photoPath cache and
        // download.
        if (!data.getSendUserId().equals(this.sendUserId)) {
            File file = new File(photoPath + "/" + simpleName);
            if (!file.exists()) {
                Intent intent = new Intent(getContext(), FileService.class);
                intent.putExtra("fileName", simpleName);
                intent.putExtra("filePath", data.getFileName());
                intent.putExtra("fileType", "download");
                // The row's data position is sent as mapIndex with the download request, so the
                // request records which row it belongs to.
                intent.putExtra("mapIndex", getDataPosition());
                getContext().startService(intent);
                // The remote image is shown through ImageLoader until the downloaded copy exists.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(data.getFileName(), sendImg);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outWidth = 100;
                options.outHeight = 100;
                options.inSampleSize = 10;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                sendImg.setImageBitmap(bitmap);
            }
        }
        sendImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the copy under photoPath once it exists, else the image's own file.
                File file = new File(photoPath + "/" + simpleName);
                // The existence check runs at tap time, so a download that finishes after binding
                // is picked up without rebinding the row.
                intent.setDataAndType(file.exists() ? Uri.parse("file://" + photoPath + "/" + simpleName) : Uri.fromFile(new File(data.getFileName())), "image/*");
                getContext().startActivity(intent);
            }
        });
    }
}
