/*
 * Binds a list of string maps to alert rows that show an icon, a title, a subtitle and a time,
 * each named by a field of the ContentList config. Every field is resolved the same way: when
 * StringUtil.getConfigKey returns the field unchanged, the field itself is the value; otherwise
 * the returned key is read from the row map. getView recycles views through ViewHolder and passes
 * binding to initData. Its click listener sends targets containing "openRSView", together with the
 * row's item id, to ActionUtil.getConfigInfo, and sends any other target to ActionUtil.setOnclick.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 会议预告的提醒信息
 *
 */

public class ListMessageAdapter extends CommonAdapter {

    private Context context;
    private List<Map<String, String>> list;
    private ConfigModel.ViewDesign.Body.ContentList contentList;
    private ActionUtil actionUtil;

    public ListMessageAdapter(Context context, List<Map<String, String>> list, ConfigModel.ViewDesign.Body.ContentList contentList, ActionUtil actionUtil) {
        this.context = context;

        this.list = list;
        this.contentList = contentList;
        this.actionUtil = actionUtil;
    }

    /**
     * Leaves the list null, so getCount returns 0 until setData supplies rows.
     */
    public ListMessageAdapter(Context context, ConfigModel.ViewDesign.Body.ContentList contentList, ActionUtil actionUtil) {
        this.context = context;

        this.contentList = contentList;
        this.actionUtil = actionUtil;
    }

    /**
     * 刷新界面展示的数据
     *
     * @param data
     */
    @Override
    public void setData(List<Map<String, String>> data) {
        // Keeps the caller's list itself rather than a copy of its entries, and redraws at once.
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holdView;

        // Inflation and the view lookups happen only for new views; recycled ones reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_messagealert, null);
            holdView = new ViewHolder(convertView);
            convertView.setTag(holdView);

        } else {
            holdView = (ViewHolder) convertView.getTag();
        }

        initData(holdView, position);

        return convertView;
    }

    private void initData(ViewHolder holdView, final int position) {

        final Map<String, String> map = list.get(position);

        // The divider is hidden only on the last row; with 5 rows, position 4 hides it. Both
        // states are set because a recycled view may carry the other one.
        if (position == list.size() - 1) {

            holdView.line_bottom.setVisibility(View.INVISIBLE);
        } else {
            holdView.line_bottom.setVisibility(View.VISIBLE);
        }



        String value = "";

        if (contentList != null) {
            LogUtil.e("aa", contentList.toString());
        }
        /**
         * 图标类型：1为网络图片，否则为本地资源
         */
        String key = StringUtil.getConfigKey(contentList.icontype);
        // If getConfigKey returned the field unchanged, the field text itself is the value.
        // Otherwise the value is read from the row, and it stays "" when the row lacks that key.
        if (key.equals(contentList.icontype)) {

            value = key;
        } else {
            if (map.containsKey(key)) {
                value = map.get(key);
            }
        }
        // An empty or missing icon type skips the icon entirely, so the recycled view keeps its
        // previous image.
        if (value != null && !"".equals(value)) {

            String key2 = StringUtil.getConfigKey(contentList.iconurl);
            if ("1".equals(value)) {
                // The URL or resource name is resolved by the same literal-or-lookup rule and
                // reuses the variable value.
                if (key2.equals(contentList.iconurl)) {

                    value = key2;
                } else {
                    if (map.containsKey(key2)) {
                        value = map.get(key2);
                    }
                }
                if (value != null && !"".equals(value)) {

                    ImageLoader.getInstance().displayImage(value, holdView.iv_left, MyApplication.options);
                }
            } else {

                if (key2.equals(contentList.iconurl)) {

                    value = key2;
                } else {
                    if (map.containsKey(key2)) {
                        value = map.get(key2);
                    }
                }
                if (value != null && !"".equals(value)) {
                    holdView.iv_left.setImageResource(CommonActivitySupport.getResourceId(value));
                }
            }
        }
        /**
         * 主标题
         */
        key = StringUtil.getConfigKey(contentList.meetingTitle);
        value = "";
        if (key.equals(contentList.meetingTitle)) {

            value = key;
        } else {
            if (map.containsKey(key)) {
                value = map.get(key);
            }
        }
        // Only non-empty title and time values are written; the subtitle is always written.
        if (value != null && !"".equals(value)) {

            holdView.tv_top.setText("" + value);
        }

        /**
         * 副标题
         */
        key = StringUtil.getConfigKey(contentList.subTitle);
        value = "";
        if (key.equals(contentList.subTitle)) {

            value = key;
        } else {
            if (map.containsKey(key)) {
                value = map.get(key);
            }
        }
        // A null map value becomes "", so the subtitle is written on every bind.
        holdView.tv_bottom.setText(value == null ? "" : value);

        /**
         * 时间
         */
        key = StringUtil.getConfigKey(contentList.meetingTime);
        value = "";
        if (key.equals(contentList.meetingTime)) {

            value = key;
        } else {
            if (map.containsKey(key)) {
                value = map.get(key);
            }
        }
        if (value != null && !"".equals(value)) {

            holdView.tv_right.setText("" + value);
        }

        // The target is resolved at click time from the captured map of this row.
        holdView.layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String view = "";
                String key1 = StringUtil.getConfigKey(contentList.onClick);
                if (key1.equals(contentList.onClick)) {

                    view = key1;
                } else {
                    if (map.containsKey(key1)) {
                        view = map.get(key1);
                    }
                }
                // Only a non-empty target containing "openRSView" goes to getConfigInfo with the
                // resolved item id. Everything else, including an empty target, goes to
                // setOnclick.
                if (view != null && !"".equals(view) && view.contains("openRSView")) {
                    String key2 = StringUtil.getConfigKey(contentList.itemId);
                    String itemId = "";
                    if (key2.equals(contentList.itemId)) {

                        itemId = key2;
                    } else {
                        if (map.containsKey(key2)) {
                            itemId = map.get(key2);
                        }
                    }

                    actionUtil.getConfigInfo(view, itemId);
                } else {
                    actionUtil.setOnclick(view);
                }
            }
        });
    }

    /**
     * Caches the children of one inflated item_messagealert view and is kept in that view's tag.
     */
    public static class ViewHolder {


        public ImageView iv_left;
        public ImageView iv_tag;

        public TextView tv_top;
        public TextView tv_bottom;
        public TextView tv_right;
        public View line_bottom;

        public RelativeLayout layout_left;
        public RelativeLayout layout_content;
        /**
         * 该控件所在的view
         */
        public View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;

            this.iv_left = (ImageView) rootView.findViewById(R.id.iv_left);
            this.iv_tag = (ImageView) rootView.findViewById(R.id.iv_tag);
            this.layout_left = (RelativeLayout) rootView.findViewById(R.id.layout_left);
            this.tv_right = (TextView) rootView.findViewById(R.id.tv_right);
            this.tv_top = (TextView) rootView.findViewById(R.id.tv_top);
            this.tv_bottom = (TextView) rootView.findViewById(R.id.tv_bottom);
            this.line_bottom = rootView.findViewById(R.id.line_bottom);
            this.layout_content = (RelativeLayout) rootView.findViewById(R.id.layout_content);
        }


    }


}
