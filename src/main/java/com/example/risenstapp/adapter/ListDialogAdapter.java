/*
 * Lists config-driven rows in a dialog, each with an icon and a title whose data keys come from a
 * ContentList model through StringUtil.getConfigKey. Rows arrive later through setData, and until
 * then the count is zero.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;

import java.util.List;
import java.util.Map;

public class ListDialogAdapter extends BaseAdapter {
    private List<Map<String, String>> listData;
    private Context context;
    private ConfigModel.ViewDesign.Body.ContentList contentListModel;
    private IndexDictionaries dictionaries;

    public ListDialogAdapter(Context context, ConfigModel.ViewDesign.Body.ContentList contentListModel) {
        this.context = context;
        this.contentListModel = contentListModel;
        dictionaries = new IndexDictionaries();
    }

    public void setData(List<Map<String, String>> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call without using convertView, and its children are
        // found with the util ViewHolder.get.
        View view = LayoutInflater.from(context).inflate(R.layout.list_dialog_item, null);
        ImageView icon = (ImageView) ViewHolder.get(view, R.id.iv_icon);
        TextView title = (TextView) ViewHolder.get(view, R.id.tv_title);
        Map<String, String> row = listData.get(position);
        String titleKey = StringUtil.getConfigKey(contentListModel.title);
        // The title is set only when the row has the configured key.
        if (row.containsKey(titleKey)) {
            title.setText(row.get(titleKey));
        }
        String icontypeKey = StringUtil.getConfigKey(contentListModel.icontype);
        String iconType = null;
        // The icon type is the row's value when the key is present, otherwise the key text itself.
        // For example, a config key "1" that is absent from the row still selects a network load.
        if (row.containsKey(icontypeKey)) {
            iconType = row.get(icontypeKey);
        } else {
            iconType = icontypeKey;
        }

        String iconurlKey = StringUtil.getConfigKey(contentListModel.iconurl);

        // Either way, the icon loads only when the row has the URL key. "1" loads it as a network
        // URL; any other type maps it through IndexDictionaries.getMapV to a resource id that
        // Glide loads.
        if ("1".equals(iconType)) {
            if (row.containsKey(iconurlKey)) {
                Glide.with(context).load(row.get(iconurlKey)).into(icon);
            }

        } else {
            if (row.containsKey(iconurlKey)) {
                Glide.with(context).load(Integer.valueOf(dictionaries.getMapV(String.valueOf(row.get(iconurlKey)))))
                        .into(icon);
            }
        }
        return view;
    }
}
