/*
 * Shows item_thematic cards in a RecyclerView, each with a top image, a bottom title and a
 * tappable background, filled from maps of objects according to ConfigModel's body contentList.
 * setConfigModel must be called before any binding, because bindView reads configModel without a
 * check. setDataList replaces the rows, and addDataList appends to that same list, so setDataList
 * has to come first. onBindViewHolder sizes the image and then calls bindView. bindView reuses the
 * key field for each lookup and finishes on the onClick key, which the click listener reads.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 主题
 */
public class ThematicAdapter extends RecyclerView.Adapter<ThematicAdapter.ViewHolder> {
    private List<Integer> testList;
    private Context mContext;
    private LayoutInflater inflater;
    private List<Map<String, Object>> dataList;
    private ActionUtil actionUtil;
    private IndexDictionaries indexDictionaries;
    private ConfigModel configModel;
    /**
     * Holds the key of the latest lookup; at the end of each bindView it is the onClick key.
     */
    private String key;

    public ThematicAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // The cast requires the context to be an Activity.
        actionUtil = new ActionUtil((Activity) mContext);
        indexDictionaries = new IndexDictionaries();
    }

    public void setTestList(List<Integer> testList) {
        this.testList = testList;
    }

    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addDataList(List<Map<String, Object>> data) {
        // Appends into the list object passed to setDataList, so the caller's list grows too. It
        // throws if setDataList was never called.
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void setConfigModel(ConfigModel configModel) {
        this.configModel = configModel;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_thematic, null, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WindowsManagerUtil util = new WindowsManagerUtil(mContext);
        // The image spans the window width minus util.dip2px(20f) and keeps a 5:9 height-to-width
        // ratio. For a 1080-wide window whose margin converts to 60, width is 1020 and height is
        // 1020*5/9 = 566.67, which is cut to 566.
        float width = util.getWindowsWidth() - util.dip2px(20f);
        float height = width * 5 / 9;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)width,(int)height);
        holder.iv_top.setLayoutParams(layoutParams);
        bindView(position, holder);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }


    /**
     * 按配置将数据绑定到视图
     */
    private void bindView(int i, ViewHolder viewHolder) {
        final Map<String, Object> data = dataList.get(i);
        final ConfigModel.ViewDesign.Body.ContentList contentList = configModel.viewDesign.body.contentList;
        if (contentList == null) {
            return;
        }
        key = StringUtil.getConfigKey(contentList.fontSize);
        if (!StringUtil.isEmpty(key)) {
            // A present fontSize value must parse as a float; otherwise parseFloat throws
            // NumberFormatException.
            if (!StringUtil.isEmpty(String.valueOf(data.get(key)))) {
                viewHolder.tv_title_bottom.setTextSize(Float.parseFloat(String.valueOf(data.get(key))));
            }
        }
        key = StringUtil.getConfigKey(contentList.title);
        // A missing title shows as empty text rather than "null".
        viewHolder.tv_title_bottom.setText(data.get(key) == null ? "" : String.valueOf(data.get(key)));

        key = StringUtil.getConfigKey(contentList.icontype);
        if (!StringUtil.isEmpty(key)) {
            // A value of "1" loads iconurl as a URL with the no-animation options. Any other value
            // looks up a background resource in IndexDictionaries.
            if ("1".equals(String.valueOf(data.get(key)))) {
                key = StringUtil.getConfigKey(contentList.iconurl);
                ImageLoader.getInstance().displayImage(String.valueOf(data.get(key)), viewHolder.iv_top, MyApplication.optionsnoanimation);
            } else {
                key = StringUtil.getConfigKey(contentList.iconurl);
                viewHolder.iv_top.setBackgroundResource(indexDictionaries.getMapV(String.valueOf(data.get(key))));
            }
        }
        key = StringUtil.getConfigKey(contentList.background);
        if (!StringUtil.isEmpty(key)) {
            if (data.get(key) != null && !TextUtils.isEmpty(String.valueOf(data.get(key)))) {
                // Tabs are removed before parsing. The value must be a color string that
                // Color.parseColor accepts, such as "#RRGGBB", or it throws
                // IllegalArgumentException.
                int parseColor = Color.parseColor(String.valueOf(data.get(key)).replace("\t", ""));
                viewHolder.layout_root.setBackgroundColor(parseColor);
            }
        }
        key = StringUtil.getConfigKey(contentList.onClick);
        if (!StringUtil.isEmpty(key)) {
            if (!TextUtils.isEmpty(String.valueOf(data.get(key)))) {
                viewHolder.layout_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads key at click time; it holds the onClick key because bindView
                        // assigns that key last.
                        String actionCode = String.valueOf(data.get(ThematicAdapter.this.key));
                        String itemIdKey = StringUtil.getConfigKey(contentList.itemId);
                        String itemId = String.valueOf(data.get(itemIdKey));
                        // Actions containing "openRSView" go to getConfigInfo and all others to
                        // setOnclick. Each click builds a new ActionUtil from mContext.
                        if (actionCode.contains("openRSView")) {
                            new ActionUtil((Activity) mContext).getConfigInfo(actionCode, itemId);
                        } else {
                            StringUtil.getConfigKey(contentList.onClick);
                            new ActionUtil((Activity) mContext).setOnclick(actionCode, itemId, null, "", "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the card's views so that binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView layout_root;
        public TextView tv_title_bottom;
        public ImageView iv_top;
        public View rootView;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.iv_top = (ImageView) rootView.findViewById(R.id.iv_top);
            this.tv_title_bottom = (TextView) rootView.findViewById(R.id.tv_title_bottom);
            this.layout_root = (CardView) rootView.findViewById(R.id.layout_root);
        }

    }


}
