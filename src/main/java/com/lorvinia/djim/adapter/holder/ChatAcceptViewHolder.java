/*
 * Binds one received chat message (UserMsg) into a row built from the item_chat_accept layout for
 * an easy-recycler-view list. setData fills in the send time and sender name, then uses the
 * message's type code to show one of four panels and passes the message to the matching bind
 * method for text, file or image content. Tapping the file panel opens FileManagerActivity. The
 * image panel decodes a local bitmap; for an image from another sender that is not yet cached
 * under TCApplication.photoPath, it starts FileService to download it while ImageLoader shows the
 * remote copy.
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

public class ChatAcceptViewHolder extends BaseViewHolder<UserMsg> {
    /**
     * Only checked for null in the file panel's tap handler; when it is null, taps on a file do
     * nothing.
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
     * Id of the current user as given by the adapter. bindImage compares it with the message's
     * sender id to decide whether the photoPath cache is used, and setData compares it with the
     * sender name.
     */
    private String sendUserId;
    private TextView userName;

    /**
     * Inflates item_chat_accept into parent and looks up every child view once, so each later bind
     * only changes content and visibility.
     */
    public ChatAcceptViewHolder(ViewGroup parent, ChatAdapter.onItemClickListener onItemClickListener, String sendUserId) {
        super(parent, R.layout.item_chat_accept);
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
        this.userName = $(R.id.tv_username);
    }

    @Override
    public void setData(UserMsg data) {
        int msgType = data.getMsgType();
        if (String.valueOf(data.getSendUserName()).equals(sendUserId)) {
            // String.valueOf keeps a null send time from throwing; it shows as the text null.
            sendTime.setText(String.valueOf(data.getSendTime()));
        } else {
            sendTime.setText(String.valueOf(data.getSendTime()));
        }
        // Unlike the send-side row, this row also shows who sent the message; a null name shows as
        // the text null.
        userName.setText(String.valueOf(data.getSendUserName()));
        // Every branch sets all four panels because a recycled holder may still show the panel of
        // the message it held before. A type code other than 1, 2, 21, 3 or 4 changes no
        // visibility and binds nothing.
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
     * Replaces every ##remind## marker with a fixed phrase before passing the text to GifTextView;
     * a null content becomes the text null rather than an error.
     */
    private void bindContentText(UserMsg data) {
        String msgContent = String.valueOf(data.getMsgContent());
        msgContent = msgContent.replace("##remind##", "抖动了一下");
        contentText.setSpanText(null, msgContent, false);
    }

    /**
     * The icon is picked by Utils from the message content, which also serves as the displayed
     * file name; the size gets a k suffix, so 120 shows as 120k.
     */
    private void bingFile(final UserMsg data) {
        imgFile.setBackgroundResource(Utils.getFileImgId(data.getMsgContent()));
        tvFileName.setText(data.getMsgContent());
        tvFileSize.setText(data.getFileSize() + "k");
        // The listener is set again on each bind, so a tap always uses the message the holder
        // currently shows.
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
                    // The file's location comes from getFileName, while its display name came from
                    // getMsgContent.
                    intent.putExtra("fileUrl", data.getFileName());
                    intent.putExtra("configCode", BasicApplication.CONFIGCODE);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * getFileName must be non-null here because its last path part is taken first; it is both the
     * local path or URL of the image and the source of the cache file name.
     */
    private void bindImage(UserMsg data) {
        final String photoPath = TCApplication.photoPath;
        final String simpleName = data.getFileName().substring(data.getFileName().lastIndexOf("/") + 1, data.getFileName().length());
        if (!data.getFileName().contains("http://")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = 100;
            options.outHeight = 100;
            // A sample size above 1 makes the decoder read a reduced image to save memory; it uses
            // a power of two, so 10 acts as 8 and a 1600 by 1200 photo decodes at 200 by 150.
            options.inSampleSize = 10;
            Bitmap bitmap = BitmapFactory.decodeFile(data.getFileName(), options);
            sendImg.setImageBitmap(bitmap);
        }
        // Only images whose sender id differs from sendUserId are looked up in, or downloaded
        // into, the photoPath cache.
        if (!data.getSendUserId().equals(this.sendUserId)) {
            File file = new File(photoPath + "/" + simpleName);
            if (!file.exists()) {
                Intent intent = new Intent(getContext(), FileService.class);
                intent.putExtra("fileName", simpleName);
                intent.putExtra("filePath", data.getFileName());
                intent.putExtra("fileType", "download");
                // The holder's data position goes with the request under mapIndex, so the request
                // records which row asked for it.
                intent.putExtra("mapIndex", getDataPosition());
                getContext().startService(intent);
                // While the download runs, ImageLoader shows the image straight from its original
                // location.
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
        // A tap hands the cached copy under photoPath to any app that views images.
        sendImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + photoPath + "/" + simpleName), "image/*");
                getContext().startActivity(intent);
            }
        });
    }
}
