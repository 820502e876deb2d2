/*
 * Lists rows of FromListData as rating details: content, name, time, a star bar and a round head
 * icon. Each value comes from the map entry whose key the ConfigModel's content list design names.
 * Values are copied into the views only when their key is present (text goes through
 * setDataByKey), so a key that a row lacks leaves the recycled view as it was. setData does not
 * redraw the list on its own.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.view.CircleImageView;
import com.example.risenstapp.view.Star_Bar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class StarRatingDetailsAdapter extends BaseAdapter {
    private Context context;
    private FromListData dataList;
    private ConfigModel model;
    private ActionUtil actionUtil;

    public StarRatingDetailsAdapter(Context context, ConfigModel model, ActionUtil actionUtil) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_stardetails, null);
        }
        CircleImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
        LinearLayout ll_title = ViewHolder.get(convertView, R.id.ll_title);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        RelativeLayout rl_content = ViewHolder.get(convertView, R.id.rl_content);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        Star_Bar star_bar = ViewHolder.get(convertView, R.id.star_bar);
        star_bar.setIsMoved(true);
        final Map<String, String> map = dataList.data.get(position);
        // Null or empty values clear the text of the view.
        setDataByKey(tv_content, map, String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.content)));
        // The nameText key fills the title view, and the publicTime key fills the time view.
        setDataByKey(tv_title, map, String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.nameText)));
        setDataByKey(tv_time, map, String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.publicTime)));
        String hintKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.hintCount));
        // Stars are updated only when the hint key is present; otherwise a recycled bar keeps its
        // earlier mark.
        if (map.containsKey(hintKey)) {
            // An empty or null value shows no stars; a non-numeric value throws
            // NumberFormatException.
            String hint = map.get(hintKey);
            star_bar.setStarMark(TextUtils.isEmpty(hint) ? 0f : Float.valueOf(hint));
        }
        String iconKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.iconHead));
        // ImageLoader fetches the image asynchronously using the shared TCApplication.options. A
        // row without the icon key leaves the recycled icon in place.
        if (map.containsKey(iconKey)) {
            ImageLoader.getInstance().displayImage(map.get(iconKey), iv_icon, TCApplication.options);
        }
        return convertView;
    }

    /**
     * Sets the text when the key exists. A null or empty value clears the text; a missing key
     * leaves the view's current text.
     */
    private void setDataByKey(TextView textView, Map<String, String> map, String key) {
        // Testing containsKey first separates a missing key, which leaves the text alone, from a
        // key mapped to null, which clears it.
        if (map.containsKey(key)) {
            String s = map.get(key);
            if (!TextUtils.isEmpty(s)) {
                textView.setText(s);
            } else {
                textView.setText("");
            }
        }
    }
}
