/*
 * Binds a list of row maps to RecyclerView items using a ContentList config whose fields pick, for
 * each row, the title, icon, read and comment counts, source, time and their colours. The
 * constructors store the context, config and optional data, then initData builds the click router,
 * icon dictionary and inflater and reads the view type from the config. onCreateViewHolder
 * inflates the one supported layout, and onBindViewHolder hands each row map to
 * setDataByViewType1. That method fills the views and attaches a click listener that routes the
 * row's configured action through ActionUtil. The context must be an Activity because initData
 * casts it.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.ChangeDataUtil;
import com.example.risenstapp.util.StringUtil;

import java.util.List;
import java.util.Map;

public class FromNewListAdapter extends RecyclerView.Adapter {

    /**
     * Its fields are passed with each row map to ChangeDataUtil.getValueByKey or
     * StringUtil.getConfigKey, so they select row values rather than being shown directly.
     */
    private ConfigModel.ViewDesign.Body.ContentList contentListModel;
    /**
     * Stays null when the two-argument constructor is used, until setData is called; getItemCount
     * reports 0 meanwhile.
     */
    private List<Map<String, String>> contentListData;
    private Context context;
    private LayoutInflater inflater;
    private ActionUtil actionUtil;
    private IndexDictionaries dictionaries;
    /**
     * Starts at ITEM_VIEW_TYPE_1 and is replaced only when the config gives a non-empty itemType.
     */
    private int itemViewType = ITEM_VIEW_TYPE_1;

    private static int ITEM_VIEW_TYPE_1 = 1;

    /**
     * Without data the adapter shows no items until setData supplies a list.
     */
    public FromNewListAdapter(Context c, ConfigModel.ViewDesign.Body.ContentList model){
        context = c;
        contentListModel = model;
        initData();
    }

    public FromNewListAdapter(Context c, ConfigModel.ViewDesign.Body.ContentList model, List<Map<String, String>> data){
        context = c;
        contentListModel = model;
        contentListData = data;
        initData();
    }

    private void initData(){
        // The cast requires an Activity; any other Context throws ClassCastException here.
        actionUtil = new ActionUtil((Activity)context);
        dictionaries = new IndexDictionaries();
        inflater = LayoutInflater.from(context);
        // A null or empty itemType leaves itemViewType at ITEM_VIEW_TYPE_1, the only layout in
        // onCreateViewHolder. A non-numeric value throws NumberFormatException here.
        if (!TextUtils.isEmpty(contentListModel.itemType)){
            itemViewType = Integer.parseInt(contentListModel.itemType);
        }
    }

    /**
     * Only the list reference changes; the RecyclerView is not notified, so the caller must
     * request a refresh such as notifyDataSetChanged afterwards.
     */
    public void setData(List<Map<String, String>> data){
        this.contentListData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == ITEM_VIEW_TYPE_1){
            View view = inflater.inflate(R.layout.from_new_list_item_1, parent, false);
            return new ViewHolderType1(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position indexes contentListData directly, so it must be below getItemCount.
        Map<String, String> itemData = contentListData.get(position);
        if (holder instanceof ViewHolderType1){
            setDataByViewType1(holder, itemData);
        }
    }

    @Override
    public int getItemCount() {
        return contentListData == null ? 0:contentListData.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every position gets the same type, so all rows share one layout chosen at construction.
        return this.itemViewType;
    }

    private void  setDataByViewType1(RecyclerView.ViewHolder holder, final Map<String, String> data){
        ViewHolderType1 holderType1 = (ViewHolderType1)holder;
        //标题
        String title = ChangeDataUtil.getValueByKey(data, contentListModel.title);
        holderType1.tvTitle.setText(title);
        // The colour is applied only when the config names a colour field, and the row value it
        // yields must be a string Color.parseColor accepts, such as "#333333", or parseColor
        // throws IllegalArgumentException. The same rule holds for the read, comment, source and
        // time colours below.
        if (!TextUtils.isEmpty(contentListModel.fontColor)){
            String fontColor =  ChangeDataUtil.getValueByKey(data, contentListModel.fontColor);
            holderType1.tvTitle.setTextColor(Color.parseColor(fontColor));
        }
        //图标
        final String icon  = ChangeDataUtil.getValueByKey(data, contentListModel.iconurl);
        //网页
        String iconType = StringUtil.getConfigKey(contentListModel.icontype);
        // A row value of "1" under the icon-type key makes Glide load icon directly as a URL or
        // path. Any other value, including a missing key, looks icon up in IndexDictionaries and
        // loads the result as a drawable resource id.
        if("1".equals(data.get(iconType))){
            Glide.with(context).load(icon).into(holderType1.ivIcon);
        }else{
            Glide.with(context).load(Integer.valueOf(dictionaries.getMapV(icon))).into(holderType1.ivIcon);
        }

        //阅读量
        String readNum = ChangeDataUtil.getValueByKey(data, contentListModel.readNum);
        holderType1.tvReadNum.setText(readNum);
        if (!TextUtils.isEmpty(contentListModel.readNumFontColor)){
            String readNumFontColor =  ChangeDataUtil.getValueByKey(data, contentListModel.readNumFontColor);
            holderType1.tvReadNum.setTextColor(Color.parseColor(readNumFontColor));
        }
        String readNumUrl = ChangeDataUtil.getValueByKey(data, contentListModel.readNumUrl);
        Glide.with(context).load(readNumUrl).into(holderType1.readNumIcon);
        //评论量
        String commentNum = ChangeDataUtil.getValueByKey(data, contentListModel.commentNum);
        holderType1.tvCommentNum.setText(commentNum);
        if (!TextUtils.isEmpty(contentListModel.commentNumFontColor)){
            String commentNumFontColor =  ChangeDataUtil.getValueByKey(data, contentListModel.commentNumFontColor);
            holderType1.tvCommentNum.setTextColor(Color.parseColor(commentNumFontColor));
        }
        String commentNumUrl = ChangeDataUtil.getValueByKey(data, contentListModel.commentNumUrl);
        Glide.with(context).load(commentNumUrl).into(holderType1.commentNumIcon);
        //文章来源
        String fromAddr = ChangeDataUtil.getValueByKey(data, contentListModel.fromAddr);
        holderType1.tvFromAddr.setText(fromAddr);
        if (!TextUtils.isEmpty(contentListModel.fromAddrFontColor)){
            String fromAddrFontColor =  ChangeDataUtil.getValueByKey(data, contentListModel.fromAddrFontColor);
            holderType1.tvFromAddr.setTextColor(Color.parseColor(fromAddrFontColor));
        }
        //时间
        String time = ChangeDataUtil.getValueByKey(data, contentListModel.time);
        holderType1.tvTime.setText(time);
        if (!TextUtils.isEmpty(contentListModel.timeFontColor)){
            String timeFontColor =  ChangeDataUtil.getValueByKey(data, contentListModel.timeFontColor);
            holderType1.tvTime.setTextColor(Color.parseColor(timeFontColor));
        }
        //点击事件
        holderType1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String onClick = StringUtil.getConfigKey(contentListModel.onClick);
                String itemId = StringUtil.getConfigKey(contentListModel.itemId);

                // Rows without the onClick key ignore clicks. An action containing "openRSView"
                // goes to getConfigInfo and any other action goes to setOnclick; both receive the
                // row's itemId value as the second argument.
                if (data.containsKey(onClick)){
                    if (data.get(onClick).contains("openRSView")){
                        actionUtil.getConfigInfo(data.get(onClick),data.get(itemId));
                    }else{
                        actionUtil.setOnclick(data.get(onClick),data.get(itemId),null,"","");
                    }
                }
            }
        });
    }

    /**
     * Looks up the eight views of from_new_list_item_1 once per inflated item, so each bind reuses
     * them without further findViewById calls.
     */
    class ViewHolderType1 extends RecyclerView.ViewHolder{

        private TextView tvTitle;
        private ImageView ivIcon;
        private TextView tvReadNum;
        private ImageView readNumIcon;
        private TextView tvCommentNum;
        private ImageView commentNumIcon;
        private TextView tvFromAddr;
        private TextView tvTime;

        public ViewHolderType1(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvReadNum = (TextView)itemView.findViewById(R.id.tv_read_num);
            readNumIcon = (ImageView)itemView.findViewById(R.id.iv_read_num_icon);
            tvCommentNum = (TextView)itemView.findViewById(R.id.tv_comment_num);
            commentNumIcon = (ImageView)itemView.findViewById(R.id.iv_comment_num);
            tvFromAddr = (TextView)itemView.findViewById(R.id.tv_from_addr);
            tvTime = (TextView)itemView.findViewById(R.id.tv_time);
        }
    }
}
