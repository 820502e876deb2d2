/*
 * Lists rows of FromListData with a title, optional content and a star bar, and turns a tap on a
 * row into an action through ActionUtil. The map entries that supply the title, content, star
 * count, action and item id are named by the ConfigModel's content list design, which is read on
 * every getView. That config must therefore be complete before rows are drawn. setData does not
 * redraw the list by itself.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.view.Star_Bar;

import java.util.Map;

public class StarRatingAdapter extends BaseAdapter {
    private Context context;
    private FromListData dataList;
    private ConfigModel model;
    private ActionUtil actionUtil;

    public StarRatingAdapter(Context context, ConfigModel model, ActionUtil actionUtil) {
        this.context = context;
        this.model = model;
        this.actionUtil = actionUtil;
    }

    public void setData(FromListData dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null dataList gives zero rows; otherwise its data list is counted and must not be
        // null.
        return dataList == null ? 0 : dataList.data.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated only when no view can be recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.star_rating_list_item, null);
        }
        final LinearLayout layout_content = ViewHolder.get(convertView, R.id.layout_content);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        Star_Bar star_bar = ViewHolder.get(convertView, R.id.star_bar);
        star_bar.setIsMoved(true);
        final Map<String, String> map = dataList.data.get(position);
        String content = null;
        String contentKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.content));
        if (map.containsKey(contentKey)) {
            content = map.get(contentKey);
        }
        String titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
        // A non-empty content is joined to the title with two spaces; for example, title "Service"
        // and content "Fast" give "Service  Fast". When the title key is missing, the recycled
        // title text stays as it was.
        if (map.containsKey(titleKey)) {
            if (TextUtils.isEmpty(content)) {
                tv_title.setText(map.get(titleKey));
            } else {
                tv_title.setText(map.get(titleKey) + "  " + content);
            }
        }
        String hintKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.hintCount));
        // Stars are updated only when the key is present; otherwise a recycled bar keeps its
        // earlier mark.
        if (map.containsKey(hintKey)) {
            // An empty or null value shows no stars; a non-numeric value throws
            // NumberFormatException.
            String hint = map.get(hintKey);
            star_bar.setStarMark(TextUtils.isEmpty(hint) ? 0f : Float.valueOf(hint));
        }

        // A new listener per call captures this row's map, so a tap on a recycled row acts on the
        // row's current data.
        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action;
                String itemId;
                // The onClick setting names a map key wrapped as "[ds.key]"; stripping "[ds." and
                // "]" turns "[ds.action]" into "action". A row without that key ignores the tap.
                String key = StarRatingAdapter.this.model.viewDesign.body.contentList.onClick;
                key = key.replace("[ds.", "");
                key = key.replace("]", "");
                if (map.containsKey(key)) {
                    action = map.get(key);
                    String itemIdKey;
                    //获得跳转传递的参数
                    itemIdKey = StarRatingAdapter.this.model.viewDesign.body.contentList.itemId;
                    itemIdKey = itemIdKey.replace("[ds.", "").replace("]", "");
                    // The item id is null when the row lacks the itemId key.
                    itemId = map.get(itemIdKey);
                    LogUtil.e("TAG", "StarRatingAdapter的action=" + action + ",title=" + itemId);

                    // Actions containing "openRSView" load configuration through getConfigInfo;
                    // every other action goes to setOnclick together with the item id.
                    if (action.contains("openRSView")) {
                        actionUtil.getConfigInfo(action, itemId);
                    } else {
                        actionUtil.setOnclick(action, itemId, null, "", "");
                    }
                }
            }
        });
        return convertView;
    }
}
