/*
 * Turns a list of section maps into list rows. Each row has a title, an optional "more" link and a
 * nested MyGridView fed by GvAdapter. Keys come from the tabList section of ConfigModel through
 * StringUtil.getConfigKey. Tapping "more" rewrites the configured tabList action with values from
 * that section's map and passes it, with onclickItemId, to ActionUtil.getConfigInfo.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.MyGridView;

import java.util.List;
import java.util.Map;

public class TableListAdapter extends BaseAdapter {
    private List<Map<String, Object>> data;
    private Context mContext;
    /**
     * These view fields hold only the views of the row that getView built most recently.
     */
    private TextView tv_title;
    private TextView tv_more;
    private MyGridView gv_zxsp;
    private ConfigModel model;
    private ActionUtil actionUtil;
    private RelativeLayout  layout_2;
    private WindowsManagerUtil util;
    private String onclickItemId;

    public TableListAdapter(Context context, ConfigModel model, ActionUtil actionUtil) {
        this.model = model;
        this.mContext = context;
        this.actionUtil = actionUtil;
        util = new WindowsManagerUtil(mContext);
    }
    /**
     * Adds the item id that is passed on to getConfigInfo and GvAdapter; with the shorter
     * constructor it stays null.
     */
    public TableListAdapter(Context context, ConfigModel model, ActionUtil actionUtil,String onclickItemId) {
        this.model = model;
        this.mContext = context;
        this.actionUtil = actionUtil;
        util = new WindowsManagerUtil(mContext);
        this.onclickItemId = onclickItemId;
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so views and listeners
        // never carry over from another position.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_zxsp, null);
        Map<String, Object> map = data.get(position);
        tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        tv_more = (TextView) convertView.findViewById(R.id.tv_more);
        gv_zxsp = (MyGridView) convertView.findViewById(R.id.gv_item);

        String title = StringUtil.getConfigKey(model.viewDesign.body.tabList.title);
        if (map.containsKey(title)) {
            tv_title.setText(StringUtil.getString(map.get(title)));
        }
        if (map.containsKey(title)) {
            tv_title.setText(StringUtil.getString(map.get(title)));
        }
        final String rightTitle = StringUtil.getConfigKey(model.viewDesign.body.tabList.rightTitle);
        if (map.containsKey(rightTitle)) {
            tv_more.setText(StringUtil.getString(map.get(rightTitle)));
            tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = model.viewDesign.body.tabList.onClick;
                    String configKey = StringUtil.getConfigKey(action);
                    String[] strings = actionUtil.subTxtArray(configKey);
                    Map<String, Object> item = data.get(position);
                    // Substitute the placeholder parameters of the action with values from this item
                    for (int i = 2; i < strings.length; i++) {
                        String s = strings[i];
                        // Each entry from index 2 on is read as name=key, and the part after "="
                        // names the field looked up in item.
                        String[] split = s.split("=");
                        String id = split[1];
                        if (item.containsKey(id)) {
                            // With quotes and ")" removed, the action is split on commas and piece
                            // i is used, so strings and value must line up by index. For
                            // "f('a','b','id=X')" this gives value[2] = "id=X", and every "X" in
                            // action is then replaced by the item's field value.
                            String count = action.replaceAll("'", "").replace(")", "");
                            String[] value = count.split(",");
                            String replace = value[i];
                            replace = replace.split("=")[1];
                            action = action.replace(replace, StringUtil.getString(item.get(id)));
                        }
                    }
                    // Receives the rewritten action, or the configured action unchanged if no
                    // field matched.
                    actionUtil.getConfigInfo(action,onclickItemId);
                }
            });
        } else {
            // When a section has no right title, the link is hidden altogether.
            tv_more.setVisibility(View.GONE);
        }
        ConfigModel.ViewDesign.Body.ContentList contentList = model.viewDesign.body.tabList.contentList;
        // The nested grid receives the section's raw "goodVoice" value. The grid is hidden when
        // tabList has no contentList.
        Object goodVoice = map.get("goodVoice");
        if (contentList == null) {
            gv_zxsp.setVisibility(View.GONE);
        } else {
            gv_zxsp.setAdapter(new GvAdapter(mContext, actionUtil, goodVoice, contentList,onclickItemId));
        }

        return convertView;
    }
}
