/*
 * Feeds a RecyclerView grid of module tiles, each a string map. The title, subtitle, colours, icon
 * and click action of a tile are located through names in a ModuleGridContent config.
 * onBindViewHolder fills the tile and stores its position in the item view's tag. The adapter
 * itself is the single click listener: onClick reads that position back, picks the row and routes
 * its action through the supplied ActionUtil.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class ModuleGridAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private Context context;
    private List<Map<String, String>> data;
    private IndexDictionaries indexDictionaries;
    private ActionUtil actionUtil;
    private ConfigModel.ViewDesign.Body.ModuleGridContent moduleGridContent;


    public ModuleGridAdapter(Context context, List<Map<String, String>> data, ConfigModel.ViewDesign.Body.ModuleGridContent moduleGridContent, ActionUtil actionUtil) {
        this.context = context;
        this.data = data;
        this.moduleGridContent = moduleGridContent;
        this.actionUtil = actionUtil;
        indexDictionaries = new IndexDictionaries();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the layout params come from parent
        // while RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.learn_news_item,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewholder = (ViewHolder) holder;

        final Map<String, String> map = data.get(position);

        String title = StringUtil.getConfigKey(moduleGridContent.title);
        if (map.containsKey(title))
            viewholder.tvTitle.setText(map.get(title));
        else
            viewholder.tvTitle.setText("");

        String fontColor = StringUtil.getConfigKey(moduleGridContent.fontColor);

        if (map.containsKey(fontColor)) {
            viewholder.tvTitle.setTextColor(Color.parseColor(map.get(fontColor)));
        } else {
            // The default colours kept in the holder reset recycled tiles whose row gives no
            // colour; a colour that is present but malformed makes Color.parseColor throw
            // IllegalArgumentException.
            viewholder.tvTitle.setTextColor(viewholder.titleColors);
        }

        String subTitle = StringUtil.getConfigKey(moduleGridContent.subTitle);
        if (map.containsKey(subTitle)) {
            viewholder.tvSunTitle.setText(map.get(subTitle));
        } else {
            viewholder.tvSunTitle.setText("");
        }

        String subTitleFontColor = StringUtil.getConfigKey(moduleGridContent.subTitleFontColor);
        if (map.containsKey(subTitleFontColor)) {
            viewholder.tvSunTitle.setTextColor(Color.parseColor(map.get(subTitleFontColor)));
        } else {
            viewholder.tvSunTitle.setTextColor(viewholder.subTitleColors);
        }

        String iconType = StringUtil.getConfigKey(moduleGridContent.iconType);
        // For iconType and iconUrl, the row value is used when the row has the key; otherwise the
        // resolved key text is used as it is.
        if (map.containsKey(iconType)) {
            iconType = map.get(iconType);
        }
        String iconUrl = StringUtil.getConfigKey(moduleGridContent.iconUrl);
        if (map.containsKey(iconUrl)) {
            iconUrl = map.get(iconUrl);
        }
        // Type "1" loads iconUrl as a remote image; anything else looks it up in the built-in
        // dictionary and sets it as a background resource.
        if ("1".equals(iconType)) {
            ImageLoader.getInstance().displayImage(iconUrl, viewholder.icon, MyApplication.options);
        } else {
            viewholder.icon.setBackgroundResource(indexDictionaries.getMapV(iconUrl));
        }

        //点击事件
        viewholder.itemView.setTag( position);
        // The tag holds the bound position, so the one shared onClick can find the row.
        viewholder.itemView.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();


    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();

        Map<String,String> map = data.get(position);
        String onClick = StringUtil.getConfigKey(moduleGridContent.onClick);
        String action = onClick;
        if (map.containsKey(onClick)) {
            action = map.get(onClick);
        }

        // Only an action exactly equal to "openRSView" loads a config view with the row's item id;
        // any other action goes to setOnclick with the title value, or "" when the row has no
        // title.
        if (("openRSView").equals(action)) {
            String itemId = StringUtil.getConfigKey(moduleGridContent.itemId);
            actionUtil.getConfigInfo(action, map.get(itemId));
        } else {
            String title = StringUtil.getConfigKey(moduleGridContent.title);
            String titleValue = map.containsKey(title) ? map.get(title) : null;
            actionUtil.setOnclick(action,titleValue == null ? "" : titleValue,null,"","");
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView tvTitle, tvSunTitle;
        /**
         * The layout's own colours, read once when the holder is made, are the fallback for rows
         * without colour fields.
         */
        private ColorStateList titleColors, subTitleColors;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvSunTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            titleColors = tvTitle.getTextColors();
            subTitleColors = tvSunTitle.getTextColors();
        }
    }
}
