/*
 * Binds the rows of a FromListData to list items laid out from the contentList section of a
 * ConfigModel. Each configured value is an expression that names a key in the row map. getView
 * resolves these keys, fills the title, content, number and two icons from the row, and attaches a
 * click that passes the row's action string and title to ActionUtil. setData must be called before
 * any rows appear.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class TabInforListAdapter extends BaseAdapter {

    private Context context;
    private ConfigModel model;
    private ActionUtil actionUtil;
    /**
     * Turns a count icon value into a drawable resource id when the count icon is not loaded from
     * a URL.
     */
    private IndexDictionaries dictionaries;
    private FromListData dataList;


    public TabInforListAdapter(Context context, ConfigModel model, ActionUtil actionUtil) {
        this.context = context;
        this.model = model;
        this.actionUtil = actionUtil;
        this.dictionaries = new IndexDictionaries();
    }

    public void setData(FromListData dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // Reports zero rows until setData supplies data, so the list has no positions to ask for
        // while dataList or its data list is null.
        return dataList == null || dataList.data == null ? 0 : dataList.data.size();
    }

    @Override
    public Object getItem(int position) {
        // Relies on setData having supplied data; the list only asks for positions below getCount.
        return dataList.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused when one is given; a new one is inflated only when none
        // is.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_tabinfor_listdata, null);
        }
        final RelativeLayout relativeLayout = ViewHolder.get(convertView, R.id.relativeLayout);
        ImageView iv_icon = ViewHolder.get(convertView, R.id.ivIcon);
        ImageView count_icon = ViewHolder.get(convertView, R.id.count_icon);
        TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
        TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
        TextView tvNum = ViewHolder.get(convertView, R.id.tv_number);

        // The map is final so the click listener below reads this row's values when it fires
        // later.
        final Map<String, String> map = dataList.data.get(position);

        String title = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
        if (map.containsKey(title)) {
            // Values are rendered as HTML, so markup in the data shows as styled text.
            tvTitle.setText(Html.fromHtml(map.get(title)));
        }
        String content = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.content));
        if (map.containsKey(content)) {
            tvContent.setText(Html.fromHtml(map.get(content)));
        }

        final String iconurl = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.iconurl));
        if (map.containsKey(iconurl)) {
            // The type key comes straight from the configured expression by stripping "[ds." and
            // "]", so "[ds.icontype]" becomes "icontype".
            String type = model.viewDesign.body.contentList.icontype.replace("[ds.", "").replace("]", "");
            // Only the value "1" loads iconurl through ImageLoader. Any other value, including a
            // missing type key read as "null", clears the icon.
            if ("1".equals(String.valueOf(map.get(type)))) {
                ImageLoader.getInstance().displayImage(String.valueOf(map.get(iconurl)), iv_icon, MyApplication.options);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(iv_icon);
                iv_icon.setImageDrawable(null);
            }
        }

        String subTitleRight = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleRight));
        if (map.containsKey(subTitleRight)) {
            tvNum.setText(map.get(subTitleRight));
        }

        // The count icon is set only when countIconType is configured. A type value of "1" loads
        // the value as a URL; any other value uses it as a key into IndexDictionaries.
        String countIcon = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.countIcon));
        if (map.containsKey(countIcon)) {
            if (model.viewDesign.body.contentList.countIconType != null) {
                String type = model.viewDesign.body.contentList.countIconType.replace("[ds.", "").replace("]", "");
                if ("1".equals(String.valueOf(map.get(type)))) {
                    ImageLoader.getInstance().displayImage(String.valueOf(map.get(countIcon)), count_icon, MyApplication.options);
                } else {
                    count_icon.setImageResource(dictionaries.getMapV(String.valueOf(map.get(countIcon))));
                }
            }
        }

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are resolved at click time with the same stripping, so "[ds.onClick]" gives
                // "onClick". Nothing happens if the row has no such key.
                String onClickKey = model.viewDesign.body.contentList.onClick.replace("[ds.", "").replace("]", "");
                if (map.containsKey(onClickKey)) {
                    String action = map.get(onClickKey);
                    String titleKey = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
                    String rowTitle = map.get(titleKey);
                    // The row title goes with the action as the second argument; the other
                    // arguments are fixed as null and empty strings.
                    actionUtil.setOnclick(action, rowTitle, null, "", "");
                }
            }
        });

        return convertView;
    }

}
