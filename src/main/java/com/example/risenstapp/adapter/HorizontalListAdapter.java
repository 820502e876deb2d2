/*
 * Binds row maps to fixed-width RecyclerView items, each with a title, an icon and a configured
 * click action. The HorizontalListView config names row keys, which are resolved with
 * StringUtil.getConfigKey on each bind. The constructor builds the ActionUtil, IndexDictionaries
 * and WindowsManagerUtil helpers used there. Each item is sized to a quarter of the window width.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;

import java.util.List;
import java.util.Map;

public class HorizontalListAdapter extends RecyclerView.Adapter {

    private ConfigModel.ViewDesign.Body.HorizontalListView horizontalListModel;
    private List<Map<String, String>> horizontalListData;
    private Context context;
    private ActionUtil actionUtil;
    private IndexDictionaries dictionaries;
    private WindowsManagerUtil windowsManagerUtil;

    public HorizontalListAdapter(Context c, ConfigModel.ViewDesign.Body.HorizontalListView model, List<Map<String, String>> data) {
        context = c;
        horizontalListModel = model;
        horizontalListData = data;
        // Requires an Activity context; any other Context throws ClassCastException here.
        actionUtil = new ActionUtil((Activity) context);
        dictionaries = new IndexDictionaries();
        windowsManagerUtil = new WindowsManagerUtil(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // One layout serves every position, so viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.horizontal_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder holder1 = (ViewHolder)holder;
        final Map<String, String> itemData = horizontalListData.get(position);
        //设置item宽度
        RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) holder1.itemView.getLayoutParams();
        // A quarter of the window width under integer division, so four items span the window; a
        // width of 1080 gives 270 per item.
        itemLayoutParams.width = windowsManagerUtil.getWindowsWidth()/4;
        holder1.itemView.setLayoutParams(itemLayoutParams);
        //设置标题
        String title = StringUtil.getConfigKey(horizontalListModel.title);
        // The title is set only when the row has the configured key.
        if (itemData.containsKey(title)) {
            holder1.tvTitle.setText(itemData.get(title));
        }
        //设置图标
        String iconUrl = StringUtil.getConfigKey(horizontalListModel.iconUrl);
        String iconType = StringUtil.getConfigKey(horizontalListModel.iconType);

        if (itemData.containsKey(iconUrl)) {
            // "1" under the icon-type key loads the value as a URL or path; anything else is
            // looked up in IndexDictionaries and loaded as a drawable resource id. Nothing is
            // loaded when the icon key is absent.
            if ("1".equals(itemData.get(iconType))) {
                Glide.with(context).load(itemData.get(iconUrl)).into(holder1.icon);
            } else {
                Glide.with(context).load(Integer.valueOf(dictionaries.getMapV(itemData.get(iconUrl)))).into(holder1.icon);
            }
        }

        // A fresh listener on each bind keeps a recycled item tied to the row it currently shows.
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String onClick = StringUtil.getConfigKey(horizontalListModel.onClick);
                String title = StringUtil.getConfigKey(horizontalListModel.title);

                // Rows without the action key ignore clicks. Actions containing "openRSView" go to
                // getConfigInfo and the rest to setOnclick, each with the row's title value as the
                // second argument.
                if (itemData.containsKey(onClick)) {
                    if (itemData.get(onClick).contains("openRSView")) {
                        actionUtil.getConfigInfo(itemData.get(onClick), itemData.get(title));
                    } else {
                        actionUtil.setOnclick(itemData.get(onClick), itemData.get(title), null, "", "");
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return horizontalListData == null ? 0 : horizontalListData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
        }
    }
}
