/*
 * Shows rows of FromListData as a title line and a content line, picking the map entries to show
 * through keys named in the ConfigModel's content list design. setData only swaps the rows, so the
 * caller has to call notifyDataSetChanged afterwards for the list to redraw.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;

import java.util.Map;

public class SimpleListAdapter extends BaseAdapter{
    private Context mContext;
    private FromListData data;
    private ConfigModel model;
    private IndexDictionaries dictionaries;

    private WindowsManagerUtil wmu;
    private ActionUtil util;

    public SimpleListAdapter(Context context, ConfigModel model, ActionUtil actionUtil){
        this.util = actionUtil;
        this.dictionaries = new IndexDictionaries();
        this.mContext = context;
        this.model = model;
        this.wmu = new WindowsManagerUtil(context);
    }

    /**
     * Does not notify the list; both a null data and a null data.data give zero rows.
     */
    public void setData(FromListData data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if(null == data){
            return 0;
        }
        if(null != data.data){
            return data.data.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(null == data){
            return null;
        }
        if(null != data.data){
            return data.data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(null == convertView){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple_list,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Each row is a map from field key to display text. getCount is non-zero only when data
        // and data.data are both non-null, so neither is null when this runs.
        final Map<String,String> map = data.data.get(position);

        // 设置标题
        String titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
        // The configured title expression is reduced to a map key by StringUtil.getConfigKey and
        // then turned into a string. A missing key sets empty text so that a recycled row does not
        // keep the previous row's title.
        if (map.containsKey(titleKey)){
            holder.tv_title.setText(map.get(titleKey));
        }else{
            holder.tv_title.setText("");
        }

        // 设置内容
        String contentKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.content));
        // The content line follows the same rule, with its own configured key.
        if (map.containsKey(contentKey)){
            holder.tv_content.setText(map.get(contentKey));
        }else{
            holder.tv_content.setText("");
        }

        return convertView;
    }

    /**
     * Built once per inflated row and kept in the row's tag, so recycled rows reuse the views
     * already looked up.
     */
    public static class ViewHolder{
        public TextView tv_title;
        public TextView tv_content;
        public LinearLayout layout_root;

        public View rootView;

        public ViewHolder(View rootView){
            this.rootView = rootView;
            this.tv_title = (TextView)rootView.findViewById(R.id.tv_title);
            this.tv_content = (TextView)rootView.findViewById(R.id.tv_content);
            this.layout_root = (LinearLayout)rootView.findViewById(R.id.layout_root);
        }
    }
}
