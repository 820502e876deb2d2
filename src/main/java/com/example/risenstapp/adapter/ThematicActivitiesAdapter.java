/*
 * Fills item_thematicactivities rows from maps of strings. ConfigModel's body contentList decides
 * which keys feed the title, department, time, the two icons and the click action. getView
 * recycles rows through a ViewHolder stored as the view's tag and hands the filling to bindView.
 * setData replaces the list and refreshes the view. bindView rewrites the shared key field on each
 * lookup and finishes on the onClick key, which the click listener reads when it fires.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 主题活动适配器
 */
public class ThematicActivitiesAdapter extends CommonAdapter {

    private Context context;
    /**
     * Null until setData is called; getCount then reports zero and getItem returns null.
     */
    private List<Map<String, String>> listData;

    private LayoutInflater layoutInflater;
    private IndexDictionaries dictionaries;
    private ActionUtil actionUtil;
    /**
     * Holds the map key of the latest lookup in bindView. Click listeners read it later and rely
     * on bindView assigning the onClick key last.
     */
    private String key;
    private ConfigModel configModel;


    public ThematicActivitiesAdapter(Context context, ConfigModel configModel) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        dictionaries = new IndexDictionaries();
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException.
        actionUtil = new ActionUtil((Activity) context);
        this.configModel = configModel;
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int i) {
        if (listData == null) {
            return null;
        } else {
            return listData.get(i);
        }
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // 获取视图
            view = layoutInflater.inflate(R.layout.item_thematicactivities, null, false);
            // 获取ViewHolder
            viewHolder = new ViewHolder(view);
            // Storing the holder as the tag lets a recycled view skip the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        bindView(i, viewHolder);
        return view;
    }

    @Override
    public void setData(List<Map<String, String>> data) {
        this.listData = data;
        notifyDataSetChanged();
    }

    /**
     * 按配置将数据绑定到视图
     */
    private void bindView(int i, ViewHolder viewHolder) {
        final Map<String, String> data = listData.get(i);
        final ConfigModel.ViewDesign.Body.ContentList contentList = configModel.viewDesign.body.contentList;
        if (contentList == null) {
            return;
        }
        key = StringUtil.getConfigKey(contentList.title);
        viewHolder.tvTitle.setText(data.get(key));

        key = StringUtil.getConfigKey(contentList.subTitleLeft);
        viewHolder.tvdepar.setText(data.get(key));

        key = StringUtil.getConfigKey(contentList.subTitleRight);
        viewHolder.tvTime.setText(data.get(key));

        // Pending image loads are cancelled, and images and backgrounds are cleared first. This
        // stops a recycled row from showing, or later receiving, the previous row's icon.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivIcon);
        viewHolder.ivIcon.setImageDrawable(null);
        viewHolder.ivIcon.setBackgroundResource(0);
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivRight);
        viewHolder.ivRight.setImageDrawable(null);
        viewHolder.ivRight.setBackgroundResource(0);

        key = StringUtil.getConfigKey(contentList.iconurl);
        if (!StringUtil.isEmpty(String.valueOf(data.get(key)))) {
            // The icon type key must resolve to a non-empty key. A value of "1" loads the iconurl
            // value as a URL; any other value uses it as a key into IndexDictionaries to get a
            // background resource.
            key = StringUtil.getConfigKey(contentList.icontype);
            if (!StringUtil.isEmpty(key)) {
                if ("1".equals(String.valueOf(data.get(key)))) {
                    key = StringUtil.getConfigKey(contentList.iconurl);
                    ImageLoader.getInstance().displayImage(String.valueOf(data.get(key)), viewHolder.ivIcon,MyApplication.options);
                } else {
                    key = StringUtil.getConfigKey(contentList.iconurl);
                    viewHolder.ivIcon.setBackgroundResource(dictionaries.getMapV(String.valueOf(data.get(key))));
                }
            }
        }
        // The right icon follows the same rules, using rightIcon and rightIconType.
        key = StringUtil.getConfigKey(contentList.rightIcon);
        if (!StringUtil.isEmpty(String.valueOf(data.get(key)))) {
            key = StringUtil.getConfigKey(contentList.rightIconType);
            if (!StringUtil.isEmpty(key)) {
                if ("1".equals(String.valueOf(data.get(key)))) {
                    key = StringUtil.getConfigKey(contentList.rightIcon);
                    ImageLoader.getInstance().displayImage(String.valueOf(data.get(key)), viewHolder.ivRight,MyApplication.options);
                } else {
                    key = StringUtil.getConfigKey(contentList.rightIcon);
                    viewHolder.ivRight.setBackgroundResource(dictionaries.getMapV(String.valueOf(data.get(key))));
                }
            }
        }
        key = StringUtil.getConfigKey(contentList.onClick);
        // The listener is set only when both the onClick key and its row value are non-empty.
        // Otherwise it is removed, so a recycled row cannot fire a previous row's action.
        if (!StringUtil.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(data.get(key)))) {
            viewHolder.rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads key from the adapter at click time; it holds the onClick key because
                    // that is the last key bindView assigns.
                    String actionCode = String.valueOf(data.get(ThematicActivitiesAdapter.this.key));
                    String configKey = StringUtil.getConfigKey(contentList.itemId);
                    String itemId = String.valueOf(data.get(configKey));
                    // Actions containing "openRSView" go to getConfigInfo with the row's item id.
                    // All others go to setOnclick, with the item id as the second argument.
                    if (actionCode.contains("openRSView")) {
                        actionUtil.getConfigInfo(actionCode, itemId);
                    } else {
                        actionUtil.setOnclick(actionCode, itemId, null, "", "");
                    }
                }
            });
        } else {
            viewHolder.rl_root.setOnClickListener(null);
        }
    }


    /**
     * Caches a row's child views once for each inflated layout.
     */
    public static class ViewHolder {

        private RelativeLayout rl_root;
        public View rootView;
        public ImageView ivIcon;
        public ImageView ivRight;
        public LinearLayout rl_content;
        public TextView tvTitle;
        public TextView tvdepar;
        public TextView tvTime;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivIcon = (ImageView) rootView.findViewById(R.id.ivIcon);
            this.ivRight = (ImageView) rootView.findViewById(R.id.ivRight);
            this.tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            this.tvdepar = (TextView) rootView.findViewById(R.id.tvdepar);
            this.tvTime = (TextView) rootView.findViewById(R.id.tvTime);
            this.rl_content = (LinearLayout) rootView.findViewById(R.id.rl_content);
            this.rl_root = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        }

    }
}
