/*
 * Shows the maps in a FromListData's data list as rows with an icon and three text fields. The
 * display rules come from model.viewDesign.body.contentList, read on each use. A slot's config
 * string is used literally when StringUtil.getConfigKey returns it unchanged; otherwise the
 * returned key is looked up in the row map. getView reuses rows through a ViewHolder, fills them
 * with initData and attaches a click listener that passes the resolved event and item id to
 * ActionUtil.setOnclick.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 自定义适配器
 */
public class ListViewItem3Adapter extends BaseAdapter {
    private Context mContext;
    /**
     * Every read goes through viewDesign.body.contentList, so those must be non-null while rows
     * are shown.
     */
    private ConfigModel model;
    /**
     * May be null, which gives no rows; once set, its data list is read directly on each call.
     */
    private FromListData fromListData;
    private ActionUtil util;//执行事件

    public ListViewItem3Adapter(Context mContext, ConfigModel model, ActionUtil util, FromListData fromListData) {
        this.model = model;
        this.util = util;
        this.mContext = mContext;
        this.fromListData = fromListData;
    }

    @Override
    public int getCount() {
        if (fromListData == null)
            return 0;
        return fromListData.data.size();
    }

    @Override
    public Object getItem(int position) {

        return fromListData.data.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * position is final so the click listener can fetch the row map when tapped.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_3, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tv_1 = (TextView) convertView.findViewById(R.id.tvfrom);
            holder.tv_2 = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tv_3 = (TextView) convertView.findViewById(R.id.tvcontent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(holder, position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is fetched again at tap time from the current fromListData, so a setData
                // between bind and tap changes which row is used.
                Map<String, String> map = fromListData.data.get(position);
                String event = "";
                String key = StringUtil.getConfigKey(model.viewDesign.body.contentList.onClick);
                if (key.equals(model.viewDesign.body.contentList.onClick))
                    event = key;
                else if (map.containsKey(key))
                    event = map.get(key);
                else
                    event = "";

                String itemId = "";
                String itemIdKey = StringUtil.getConfigKey(model.viewDesign.body.contentList.itemId);
                if (itemIdKey.equals(model.viewDesign.body.contentList.itemId))
                    itemId = itemIdKey;
                else if (map.containsKey(itemIdKey))
                    itemId = map.get(itemIdKey);
                else
                    itemId = "";
                // Called even when event is empty; itemId falls back to an empty string.
                util.setOnclick(event, itemId, null, "", "");
            }
        });
        return convertView;
    }

    private void initData(ViewHolder holder, int position) {
        Map<String, String> map = fromListData.data.get(position);
        String key;

        String value = "";
        // If icontype resolves to "1", iconurl is an image address for ImageLoader. Any other
        // non-empty value makes iconurl a drawable name resolved with
        // CommonActivitySupport.getResourceId.
        key = StringUtil.getConfigKey(model.viewDesign.body.contentList.icontype);
        if (key.equals(model.viewDesign.body.contentList.icontype))
            value = key;
        else if (map.containsKey(key))
            value = map.get(key);
        if (value != null && !"".equals(value)) {
            key = StringUtil.getConfigKey(model.viewDesign.body.contentList.iconurl);
            if ("1".equals(value)) {//(工作服务项配置)接口iconurl返回的是图片url
                if (key.equals(model.viewDesign.body.contentList.iconurl))
                    value = key;
                else if (map.containsKey(key))
                    value = map.get(key);
                if (value != null && !"".equals(value)) {
                    ImageLoader.getInstance().displayImage(value, holder.iv, MyApplication.options);
                }
            } else {//工作服务项本地 iconurl返回时本地固定名字
                if (key.equals(model.viewDesign.body.contentList.iconurl))
                    value = key;
                else if (map.containsKey(key))
                    value = map.get(key);
                if (value != null && !"".equals(value)) {
                    holder.iv.setBackgroundResource(CommonActivitySupport.getResourceId(value));
                }
            }
        }

        value = "";
        // title fills tv_3 (id tvcontent), subTitleRight fills tv_2 (id tvTime) and subTitleLeft
        // fills tv_1 (id tvfrom). Each is blanked when its value is missing or empty, so a reused
        // row shows no earlier text.
        key = StringUtil.getConfigKey(model.viewDesign.body.contentList.title);
        if (key.equals(model.viewDesign.body.contentList.title))
            value = key;
        else if (map.containsKey(key))
            value = map.get(key);
        if (value != null && !"".equals(value)) {
            holder.tv_3.setText(value);
        } else
            holder.tv_3.setText("");

        value = "";
        key = StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleRight);
        if (key.equals(model.viewDesign.body.contentList.subTitleRight))
            value = key;
        else if (map.containsKey(key))
            value = map.get(key);
        if (value != null && !"".equals(value)) {
            holder.tv_2.setText(value);
        } else
            holder.tv_2.setText("");

        value = "";
        key = StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleLeft);
        if (key.equals(model.viewDesign.body.contentList.subTitleLeft))
            value = key;
        else if (map.containsKey(key))
            value = map.get(key);
        if (value != null && !"".equals(value)) {
            holder.tv_1.setText(value);
        } else
            holder.tv_1.setText("");
    }

    /**
     * Views of one row, kept in the row's tag so lookups happen only at inflation.
     */
    private class ViewHolder {
        public ImageView iv;
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
    }

    /**
     * Only replaces the source reference; getCount and getView read the new rows the next time
     * they are called.
     */
    public void setData(FromListData fromListData) {
        this.fromListData = fromListData;
    }
}
