/*
 * Binds rows of string maps to a layout with a left image, a title, two sub-lines and a
 * description. Each field is read under a key that StringUtil.getConfigKey derives from the
 * config's contentList. getView recycles rows through a ViewHolder in the view tag and hands each
 * to bindView, while setData replaces the list and refreshes. The key field is reused for every
 * lookup, and the row click handler reads it later, when it holds the onClick key.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * 图片、多行列表样式adapter
 */

public class PicMultilineAdapter extends CommonAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Map<String, String>> listData;
    /**
     * Maps icon names to local drawable resources, for icons that are not loaded from a URL.
     */
    private IndexDictionaries dictionaries;
    private ActionUtil actionUtil;
    private ConfigModel configModel;
    /**
     * Scratch field reused by every lookup in bindView; after each bind it holds the onClick key,
     * which the click handler relies on.
     */
    private String key;

    public PicMultilineAdapter(Context context, ConfigModel configModel) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.dictionaries = new IndexDictionaries();
        this.actionUtil = new ActionUtil((Activity) context);
        this.configModel = configModel;
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData == null ? null : listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_pic_multiline, null, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindView(i, holder);
        return view;
    }

    @Override
    public void setData(List<Map<String, String>> items) {
        this.listData = items;
        notifyDataSetChanged();
    }

    private void bindView(int i, ViewHolder viewHolder) {
        final Map<String, String> data = listData.get(i);
        final ConfigModel.ViewDesign.Body.ContentList contentList = configModel.viewDesign.body.contentList;
        // Without a contentList the row is returned without binding.
        if (contentList == null) {
            return;
        }
        key = StringUtil.getConfigKey(contentList.meetingTitle);
        // String.valueOf turns a missing value into the text "null" rather than an empty label.
        viewHolder.tv_title.setText(String.valueOf(data.get(key)));
        key = StringUtil.getConfigKey(contentList.subTitle);
        viewHolder.tv_sub_left.setText(String.valueOf(data.get(key)));
        key = StringUtil.getConfigKey(contentList.meetingTime);
        viewHolder.tv_sub_right.setText(String.valueOf(data.get(key)));
        key = StringUtil.getConfigKey(contentList.description);
        viewHolder.tv_description.setText(String.valueOf(data.get(key)));
        key = StringUtil.getConfigKey(contentList.iconurl);
        // Cancelling any pending load and clearing both the drawable and the background keeps a
        // recycled row from showing the earlier row's picture. It also stops that picture from
        // arriving after the new one is set.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_left);
        viewHolder.iv_left.setImageDrawable(null);
        viewHolder.iv_left.setBackgroundResource(0);
        if (!StringUtil.isEmpty(data.get(key))) {
            key = StringUtil.getConfigKey(contentList.icontype);
            if (!StringUtil.isEmpty(key)) {
                // A type value of "1" loads the icon field as a URL through ImageLoader. Any other
                // value treats it as a name resolved by the dictionary and set as the background,
                // which is why both slots are cleared above.
                if ("1".equals(String.valueOf(data.get(key)))) {
                    key = StringUtil.getConfigKey(contentList.iconurl);
                    ImageLoader.getInstance().displayImage(String.valueOf(data.get(key)), viewHolder.iv_left, MyApplication.options);
                } else {
                    key = StringUtil.getConfigKey(contentList.iconurl);
                    viewHolder.iv_left.setBackgroundResource(dictionaries.getMapV(String.valueOf(data.get(key))));
                }
            }
        }


        key = StringUtil.getConfigKey(contentList.onClick);
        // A listener is set only when the row has a non-empty action; otherwise it is removed, so
        // a recycled row does not keep an old one.
        if (!StringUtil.isEmpty(key) && !TextUtils.isEmpty(data.get(key))) {
            viewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // data is this row's map, captured as final, while key is read at click time.
                    // It still names the onClick field then, because every bindView ends with that
                    // assignment.
                    String onClick = String.valueOf(data.get(key));
                    String mapKey = StringUtil.getConfigKey(contentList.itemId);
                    String itemId = String.valueOf(data.get(mapKey));
                    // Actions containing "openRSView" go to getConfigInfo; all others go to
                    // setOnclick with the row's item id.
                    if (onClick.contains("openRSView")) {
                        actionUtil.getConfigInfo(onClick, itemId);
                    } else {
                        actionUtil.setOnclick(onClick, itemId, null, "", "");
                    }
                    return;
                }
            });
        } else {
            viewHolder.rl_content.setOnClickListener(null);
        }

    }

    public static class ViewHolder {
        public View rootView;
        public ImageView iv_left;
        public TextView tv_title;
        public TextView tv_sub_left;
        public TextView tv_sub_right;
        public TextView tv_description;
        public RelativeLayout rl_content;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.iv_left = (ImageView) rootView.findViewById(R.id.iv_left);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.tv_sub_left = (TextView) rootView.findViewById(R.id.tv_sub_left);
            this.tv_sub_right = (TextView) rootView.findViewById(R.id.tv_sub_right);
            this.tv_description = (TextView) rootView.findViewById(R.id.tv_description);
            this.rl_content = (RelativeLayout) rootView.findViewById(R.id.rl_content);

        }

    }
}
