/*
 * Binds a list of UserMsg chat messages into RecyclerView rows for one conversation, using
 * sendUserId to tell the user's own messages from others. getItemViewType picks the layout,
 * onCreateViewHolder inflates it and caches its child views in a ViewHolder, and onBindViewHolder
 * shows the section for the message type and fills it through bindContentText, bingFile or
 * bindImage. Image binding can start FileService to download a picture into
 * TCApplication.photoPath, and file and image rows start activities when tapped. The list is
 * shared with the caller, so changes to it reach the screen only after the caller notifies the
 * adapter.
 */
package com.lorvinia.djim.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.bumptech.glide.Glide;
import com.example.basiclibery.BasicApplication;
import com.risen.tclibrary.R;
import com.lorvinia.djim.util.Constants;
import com.lorvinia.djim.util.Utils;
import com.lorvinia.djim.view.GifTextView;
import com.lorvinia.mainfun.filemanager.FileManagerActivity;
import com.lorvinia.model.UserMsg;
import com.lorvinia.service.FileService;

import java.io.File;
import java.util.List;

/**
 * 聊天消息适配器
 */

public class ChatAdapter extends RecyclerView.Adapter{

    /**
     * Each message shows as an incoming row (view type CHAT_ITEM_TYPE_LEFT, item_chat_accept) or an
     * outgoing row (view type CHAT_ITEM_TYPE_RIGHT, item_chat_send). Holders are recycled between
     * messages of the same view type.
     */
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so the caller's later edits to this list are what the adapter
     * reads.
     */
    private List<UserMsg> msgList;                          //消息集合
    private Context context;
    /**
     * Set through addItemClickListener; while it is null, taps on file rows do nothing.
     */
    private onItemClickListener onItemClickListener;
    /**
     * Own user id; messages whose sender id matches it are laid out as outgoing rows.
     */
    private String sendUserId;

    public ChatAdapter(Context context, String sendUserId, List<UserMsg> msgList) {
        this.context = context;
        this.sendUserId = sendUserId;
        this.msgList = msgList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // getItemViewType only returns CHAT_ITEM_TYPE_LEFT or CHAT_ITEM_TYPE_RIGHT, so one of these
        // branches always sets the view.
        if (viewType == Constants.CHAT_ITEM_TYPE_LEFT) {
            view = inflater.inflate(R.layout.item_chat_accept, parent, false);
        } else if (viewType == Constants.CHAT_ITEM_TYPE_RIGHT){
            view = inflater.inflate(R.layout.item_chat_send, parent, false);

        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final UserMsg msg = msgList.get(position);
        ViewHolder ho = (ViewHolder) holder;

        if (String.valueOf(msg.getSendUserName()).equals(sendUserId)) {
            ho.sendTime.setText(String.valueOf(msg.getSendTime()));
        } else {
            ho.sendTime.setText(String.valueOf(msg.getSendTime()));
        }

        // findViewById returns null when the inflated layout has no tv_username, so the name is
        // set only where that view exists.
        if (ho.userName != null) {
            ho.userName.setText(String.valueOf(msg.getSendUserName()));
        }
        // Type 1 shows the text section, 2 and 21 the file section, 3 the image and 4 the voice
        // section; each case sets all four sections because a recycled holder still has the
        // visibility left by its previous message.
        int msgType = msg.getMsgType();
        switch (msgType) {
            case 1:
                ho.textLayout.setVisibility(View.VISIBLE);
                ho.voiceLayout.setVisibility(View.GONE);
                ho.fileLayout.setVisibility(View.GONE);
                ho.sendImg.setVisibility(View.GONE);
                bindContentText(ho, msg);
                break;
            case 2:
            case 21:
                ho.textLayout.setVisibility(View.GONE);
                ho.voiceLayout.setVisibility(View.GONE);
                ho.fileLayout.setVisibility(View.VISIBLE);
                ho.sendImg.setVisibility(View.GONE);
                bingFile(ho, msg);
                break;
            case 3:
                ho.textLayout.setVisibility(View.GONE);
                ho.voiceLayout.setVisibility(View.GONE);
                ho.fileLayout.setVisibility(View.GONE);
                ho.sendImg.setVisibility(View.VISIBLE);
                bindImage(ho, msg, position);
                break;
            // Voice rows only show the voice section; nothing is bound into it here.
            case 4:
                ho.textLayout.setVisibility(View.GONE);
                ho.voiceLayout.setVisibility(View.VISIBLE);
                ho.fileLayout.setVisibility(View.GONE);
                ho.sendImg.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return msgList == null ? 0 : msgList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only our own id, also with the app's "/LinkTime" resource, gets the outgoing layout.
        return msgList.get(position).getSendUserId().replace("/LinkTime", "").equals(sendUserId) ? Constants.CHAT_ITEM_TYPE_RIGHT : Constants.CHAT_ITEM_TYPE_LEFT;
    }

    /**
     * 绑定文本信息
     *
     * @param im
     * @param msg
     */
    private void bindContentText(ViewHolder im, UserMsg msg) {
        // The ##remind## marker in the content is shown as the fixed phrase 抖动了一下 instead.
        im.contentText.setSpanText(null , String.valueOf(msg.getMsgContent()).replace("##remind##", "抖动了一下"), false);
    }

    /**
     * 绑定文件
     * @param holder
     * @param userMsg
     */
    private void bingFile(final ViewHolder holder, final UserMsg userMsg) {

        // For file messages msgContent carries the file name, so it picks the type icon and the
        // label, while getFileName carries the location passed on as fileUrl; the size gets a
        // plain k suffix, so 350 shows as 350k.
        holder.imgFile.setBackgroundResource(Utils.getFileImgId(userMsg.getMsgContent()));
        holder.tvFileName.setText(userMsg.getMsgContent());
        holder.tvFileSize.setText(userMsg.getFileSize() + "k");
        // A new listener is set on each bind and captures userMsg, so a recycled row opens the
        // message it now shows.
        holder.fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FileManagerActivity opens only once a listener has been registered.
                if (onItemClickListener != null) {
                    Intent intent = new Intent(context, FileManagerActivity.class);
                    intent.putExtra("sendName", userMsg.getSendUserName());
                    intent.putExtra("sendTime", userMsg.getSendTime());
                    intent.putExtra("sendId", userMsg.getSendUserId());
                    intent.putExtra("fileName", userMsg.getMsgContent());
                    intent.putExtra("fileSize", userMsg.getFileSize());
                    intent.putExtra("fileUrl", userMsg.getFileName());
                    intent.putExtra("configCode", BasicApplication.CONFIGCODE);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 绑定图片
     * @param im
     * @param position
     */
    private void bindImage(ViewHolder im, final UserMsg userMsg, int position) {

        final String SDCard = TCApplication.photoPath;
        final String fileName = userMsg.getFileName().substring(userMsg.getFileName().lastIndexOf("/") + 1, userMsg.getFileName().length());

        if (!userMsg.getFileName().contains("http://")) {
            BitmapFactory.Options factory = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight without allocating
            // pixels.
            factory.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(userMsg.getFileName(), factory);
            // Shrinks the image so its longer side ends near 100 px: 1600x1200 gives 16, and since
            // BitmapFactory rounds down to a power of two, 1000x800 gives 10 and decodes at 8. If
            // the file can't be read the sizes are -1, and the max keeps the factor at 1.
            factory.inSampleSize = Math.max(1, Math.max(factory.outWidth, factory.outHeight) / 100);
            factory.inJustDecodeBounds = false;
            im.sendImg.setImageBitmap(BitmapFactory.decodeFile(userMsg.getFileName(), factory));
        }

        // Local cached copy under photoPath, keyed by the bare file name.
        final File file = new File(SDCard + "/" + fileName);

        // Images from other senders load from the cache if present, otherwise they are downloaded.
        if (!userMsg.getSendUserId().equals(sendUserId)) {
            if (file.exists()) {
                Glide.with(context).load(SDCard + "/" + fileName).placeholder(R.mipmap.defaultpic).error(R.mipmap.defaultpic).into(im.sendImg);
            } else {
                // Starts a background download into the cache, passing the row position as
                // mapIndex, and meanwhile shows the picture straight from its original location.
                Intent intent = new Intent(context, FileService.class);
                intent.putExtra("fileName", fileName);
                intent.putExtra("filePath", userMsg.getFileName());
                intent.putExtra("fileType", "download");
                intent.putExtra("mapIndex", position);
                context.startService(intent);
                Glide.with(context).load(userMsg.getFileName()).placeholder(R.mipmap.defaultpic).error(R.mipmap.defaultpic).into(im.sendImg);
            }
        }

        // exists() is checked at tap time, so a download that finished after binding opens the
        // cached copy; otherwise the original path is opened as a file Uri.
        im.sendImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (file.exists()) {
                    intent.setDataAndType(Uri.parse("file://" + SDCard + "/" + fileName), "image/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(userMsg.getFileName())), "image/*");
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns file-row taps off again.
     */
    public void addItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener {
        void onHeaderClick(int position);

        void onImageClick(View view, int position);

        void onFileClick(View view, int position);

        void onVoiceClick(ImageView imageView, int position);
    }

    /**
     * Looks up every view of both layouts; ids not in the inflated layout leave their field null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout textLayout;           //文本
        private LinearLayout voiceLayout;            //音频
        private RelativeLayout fileLayout;           //文件
        private GifTextView contentText;            //文本内容
        private TextView voiceTime;                 //音频时长
        private TextView sendTime;                  //发送时间
        private ImageView headerImg;                //头像
        private ImageView imgFile;
        private ImageView sendImg;
        private TextView tvFileSize;
        private TextView tvFileName;
        private TextView userName;

        public ViewHolder(View itemView) {
            super(itemView);
            textLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content_text);
            contentText = (GifTextView) itemView.findViewById(R.id.tv_chatcontent);
            voiceLayout = (LinearLayout) itemView.findViewById(R.id.ll_voice);
            voiceTime = (TextView) itemView.findViewById(R.id.tv_voice_item);
            sendTime = (TextView) itemView.findViewById(R.id.tv_send_time);
            headerImg = (ImageView) itemView.findViewById(R.id.iv_userhead);
            fileLayout = (RelativeLayout) itemView.findViewById(R.id.rl_file);
            imgFile = (ImageView) itemView.findViewById(R.id.img_file);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            tvFileSize = (TextView) itemView.findViewById(R.id.tv_file_size);
            sendImg = (ImageView) itemView.findViewById(R.id.img_send_file);
            userName = (TextView) itemView.findViewById(R.id.tv_username);
        }
    }

}
