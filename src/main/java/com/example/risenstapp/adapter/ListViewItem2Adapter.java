/*
 * Shows a list of string maps as rows with an icon, a title, a left subtitle, a count icon and a
 * right text. Each field uses the same content-list scheme: a literal config value, or a key
 * looked up in the row map. getView reuses rows through a ViewHolder kept in the view's tag and
 * calls initData to clear and refill every field. It then attaches a click listener that resolves
 * the configured event and item id and hands them to ActionUtil. With a null list, the adapter
 * shows no rows until setData is called.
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
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ListViewItem2Adapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> list;
    private ConfigModel.ViewDesign.Body.ContentList contentList;
    private ActionUtil actionUtil;//执行事件

    /**
     * Views of one inflated row, found once and kept in the row's tag.
     */
    private class ViewHolder {
        public ImageView iv;
        public ImageView iv_count;
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
    }

    public ListViewItem2Adapter(Context context, List<Map<String, String>> list, ConfigModel.ViewDesign.Body.ContentList contentList, ActionUtil actionUtil) {
        this.context = context;
        this.list = list;
        this.contentList = contentList;
        this.actionUtil = actionUtil;
    }

    /**
     * list stays null until setData, so getCount returns 0.
     */
    public ListViewItem2Adapter(Context context, ConfigModel.ViewDesign.Body.ContentList contentList, ActionUtil actionUtil) {
        this.context = context;
        this.contentList = contentList;
        this.actionUtil = actionUtil;
    }

    /**
     * Replaces the rows and triggers a redraw; getCount and getView read this list directly.
     */
    public void setData(List<Map<String, String>> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * position is final because the click listener below reads it when the row is tapped.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item2, null);

            holder.iv = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.iv_count = (ImageView) convertView.findViewById(R.id.iv_pic);

            holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_caption);
            holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(holder, position);
        // Replaced on each bind, so a tap refers to the position this view currently shows. The
        // event and item id are resolved at tap time, not during initData.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = list.get(position);
                String event = "";
                String key = StringUtil.getConfigKey(contentList.onClick);
                if (key.equals(contentList.onClick))
                    event = key;
                else if (map.containsKey(key))
                    event = map.get(key);
                else
                    event = "";
                String itemId = "";
                String itemIdKey = StringUtil.getConfigKey(contentList.itemId);
                if (itemIdKey.equals(contentList.itemId))
                    itemId = itemIdKey;
                else if (map.containsKey(itemIdKey))
                    itemId = map.get(itemIdKey);
                else
                    itemId = "";
                // Called even when event resolves to an empty string; itemId is empty when its key
                // is absent.
                actionUtil.setOnclick(event, itemId, null, "", "");
            }
        });
        return convertView;
    }

    private void initData(ViewHolder holder, int position) {
        Map<String, String> map = list.get(position);
        String key;
        // value is reset before each displayed field, so a key missing from the map leaves that
        // field empty. The recycled row's views are cleared first.
        String value = "";
        holder.tv_1.setText("");
        holder.tv_2.setText("");
        holder.tv_3.setText("");
        // Pending loads for these views are cancelled so an image requested for an earlier row is
        // not displayed on this one.
        ImageLoader.getInstance().cancelDisplayTask(holder.iv);
        ImageLoader.getInstance().cancelDisplayTask(holder.iv_count);
        holder.iv.setImageDrawable(null);
        // Both image and background are cleared, because the icon may have been set through either
        // path.
        holder.iv.setBackgroundResource(0);
        holder.iv_count.setImageDrawable(null);
        holder.iv_count.setBackgroundResource(0);
        // If icontype resolves to "1", iconurl is an image address loaded by ImageLoader. Any
        // other non-empty value makes iconurl a drawable name resolved with
        // CommonActivitySupport.getResourceId. A missing icontype key leaves value "" and no icon.
        key = StringUtil.getConfigKey(contentList.icontype);
        if (key.equals(contentList.icontype))
            value = key;
        else if (map.containsKey(key))
            value = map.get(key);

        if (value != null && !"".equals(value)) {
            key = StringUtil.getConfigKey(contentList.iconurl);
            if ("1".equals(value)) {//(工作服务项配置)接口iconurl返回的是图片url
                if (key.equals(contentList.iconurl))
                    value = key;
                else if (map.containsKey(key))
                    value = map.get(key);
                if (value != null && !"".equals(value)) {
                    ImageLoader.getInstance().displayImage(value, holder.iv, MyApplication.options);
                }
            } else {//工作服务项本地 iconurl返回时本地固定名字
                if (key.equals(contentList.iconurl))
                    value = key;
                else if (map.containsKey(key))
                    value = map.get(key);
                if (value != null && !"".equals(value)) {
                    holder.iv.setBackgroundResource(CommonActivitySupport.getResourceId(value));
                }
            }
        }
        value = "";
        key = StringUtil.getConfigKey(contentList.title);
        if (key.equals(contentList.title))
            value = key;
        else if (map.containsKey(key))
            value = map.get(key);
        // Null or empty values leave the TextView blank.
        if (value != null && !"".equals(value)) {
            holder.tv_1.setText(value);
        }
        value = "";
        key = StringUtil.getConfigKey(contentList.subTitleLeft);
        if (key.equals(contentList.subTitleLeft))
            value = key;
        else if (map.containsKey(key))
            value = map.get(key);
        if (value != null && !"".equals(value)) {
            holder.tv_2.setText(value);
        }
        value = "";
        // Same scheme for the count icon: "1" loads countIcon as an image address into iv_count,
        // and other non-empty values use it as a drawable name.
        key = StringUtil.getConfigKey(contentList.countIconType);
        if (key.equals(contentList.countIconType))
            value = key;
        else if (map.containsKey(key))
            value = map.get(key);
        if (value != null && !"".equals(value)) {
            key = StringUtil.getConfigKey(contentList.countIcon);
            if ("1".equals(value)) {
                if (key.equals(contentList.countIcon))
                    value = key;
                else if (map.containsKey(key))
                    value = map.get(key);
                if (value != null && !"".equals(value)) {
                    ImageLoader.getInstance().displayImage(value, holder.iv_count, MyApplication.options);
                }
            } else {
                if (key.equals(contentList.countIcon))
                    value = key;
                else if (map.containsKey(key))
                    value = map.get(key);
                if (value != null && !"".equals(value)) {
                    holder.iv_count.setBackgroundResource(CommonActivitySupport.getResourceId(value));
                }
            }
        }

        // subTitleRight goes into tv_3, the view with id tv_count.
        value = "";
        key = StringUtil.getConfigKey(contentList.subTitleRight);
        if (key.equals(contentList.subTitleRight))
            value = key;
        else if (map.containsKey(key))
            value = map.get(key);
        if (value != null && !"".equals(value)) {
            holder.tv_3.setText(value);
        }
    }
}
