/*
 * Binds rows of a configuration-driven list, each a map of strings, to item views that either open
 * an action when tapped or, in edit mode, show a checkbox for selecting several rows. The
 * ConfigModel's content list names which map keys feed the title, subtitles, icons and item id,
 * and StringUtil.getConfigKey resolves each name. Selection state lives in two places: isSelected
 * maps each row position to a flag, and uuidSet keeps the item ids of checked rows so that setData
 * and addData can mark them again when pages are reloaded or appended. setData must run before
 * getView or getItemIds because it creates isSelected, and setTemp switches between list mode and
 * edit mode.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.BasicApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自定义一组Adapter
 *
 */

public class ListFromEditAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> data;
    private ConfigModel mConfigModel;
    private LayoutInflater layoutInflater;
    /**
     * Turns a local icon name taken from row data into a drawable resource id through getMapV.
     */
    private IndexDictionaries indexDictionaries;
    /**
     * The active mode: type "listView" makes rows open on tap, and any other type shows the
     * checkbox. It starts as the first switch item from the config and setTemp replaces it.
     */
    private ConfigModel.ViewDesign.Top.ModelSwitchItem modelSwitchItem;

    /*存放各位置Item的选中状态*/
    private HashMap<Integer, Boolean> isSelected;
    /**
     * Checkbox images are held by the adapter, not per row, and getView overwrites them from each
     * row it binds that supplies local edit icons.
     */
    private Drawable pressedDrawable = null;
    private Drawable unpressedDrawable = null;
    private ActionUtil mActionUtil;

    /*分页后不能改变选中状态*/
    private Set<String> uuidSet = new HashSet<>();

    public ListFromEditAdapter(Context context,ConfigModel configModel, ActionUtil util) {
        super();
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        mConfigModel = configModel;
        this.mActionUtil = util;
        indexDictionaries = new IndexDictionaries();

        // The first mode switch item is taken only when the config lists at least one; otherwise
        // modelSwitchItem stays null.
        if (mConfigModel.viewDesign.top.modelSwitchButton != null &&
                mConfigModel.viewDesign.top.modelSwitchButton.items != null &&
                    mConfigModel.viewDesign.top.modelSwitchButton.items.size() > 0) {
            modelSwitchItem = mConfigModel.viewDesign.top.modelSwitchButton.items.get(0);
        }
    }

    @Override
    public int getCount() {
        // There are zero rows until setData supplies a list.
        return (data == null) ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A row's position also serves as its id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // A recycled convertView already carries its ViewHolder in its tag, so the findViewById
        // lookups run once per inflated view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.layout_listfromedit_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // These values are captured as final so the listeners created below act on this row even
        // though the holder is reused for other positions.
        final Map<String, String> map = data.get(position);
        final ConfigModel.ViewDesign.Body.ContentList list = mConfigModel.viewDesign.body.contentList;
        final ViewHolder holder = viewHolder;

        String text = StringUtil.getConfigKey(list.title);
        displayText(holder.tv_title, map, text);

        // When the icon type field equals "1", the hot icon value is treated as a URL for
        // ImageLoader; otherwise it is a name looked up in IndexDictionaries.
        String hotIcon = StringUtil.getConfigKey(list.hoticonurl);
        if (map.containsKey(hotIcon)) {
            String iconType = StringUtil.getConfigKey(list.icontype);
            if ("1".equals(map.get(iconType))) {
                ImageLoader.getInstance().displayImage(map.get(hotIcon), holder.iv_hot, BasicApplication.options);
            } else {
                holder.iv_hot.setImageResource(indexDictionaries.getMapV(String.valueOf(map.get(hotIcon))));
            }
        }

        // Unread rows (isRead "0") get a black title and gray subtitles, and any other value greys
        // all four texts. If the row has no isRead key, the colours left by the recycled view
        // stay.
        String isRead = StringUtil.getConfigKey(list.isRead);
        if (map.containsKey(isRead)) {
            if ("0".equals(map.get(isRead))) {
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.gray3));
                holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.gray3));
                holder.tv_read.setTextColor(mContext.getResources().getColor(R.color.gray4));

            } else {
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.gray5));
                holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.gray5));
                holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.gray5));
                holder.tv_read.setTextColor(mContext.getResources().getColor(R.color.gray5));
            }
        }

        // displayImage hides each of these images when its key is missing, or when the key is
        // present but its value is empty.
        String topUrl = StringUtil.getConfigKey(list.topurl);
        displayImage(holder.iv_top, map, list.topicontype, topUrl);

        String hotUrl = StringUtil.getConfigKey(list.hoticonurl);
        displayImage(holder.iv_hot, map, list.hoticontype, hotUrl);

        String collectUrl = StringUtil.getConfigKey(list.collectcionurl);
        displayImage(holder.iv_collect, map, list.collecticontype, collectUrl);

        String textTag = StringUtil.getConfigKey(list.subTitleLeft);
        displayText(holder.tv_tag, map, textTag);

        String textTime = StringUtil.getConfigKey(list.subTitleRight);
        displayText(holder.tv_time, map, textTime);

        String textRead = StringUtil.getConfigKey(list.hintCount);
        displayText(holder.tv_read, map, textRead);

        String iconTag = StringUtil.getConfigKey(list.iconurl);
        displayImage(holder.iv_tag, map, list.icontype, iconTag);

        // Only local edit icons (type not "1") are resolved here; a network type leaves the
        // previously stored drawable in place.
        String uncheckedTag = StringUtil.getConfigKey(list.editiconurl);
        if (map.containsKey(uncheckedTag)) {
            String uncheckedType = StringUtil.getConfigKey(list.editicontype);
            if (!"1".equals(map.get(uncheckedType))) {
                unpressedDrawable = mContext.getResources().getDrawable(indexDictionaries.getMapV(String.valueOf(map.get(uncheckedTag))));
            }
        }

        String checkedTag = StringUtil.getConfigKey(list.editselectediconurl);
        if (map.containsKey(checkedTag)) {
            String checkedType = StringUtil.getConfigKey(list.editselectedicontype);
            if (!"1".equals(map.get(checkedType))) {
                pressedDrawable = mContext.getResources().getDrawable(indexDictionaries.getMapV(String.valueOf(map.get(checkedTag))));
            }
        }

        // List mode shows the static tag icon, and any other mode swaps it for a clickable
        // checkbox.
        if ("listView".equals(modelSwitchItem.type)) {
            holder.iv_tag.setVisibility(View.VISIBLE);
            holder.cb_tag.setVisibility(View.GONE);
        } else {
            holder.iv_tag.setVisibility(View.GONE);
            holder.cb_tag.setVisibility(View.VISIBLE);
            holder.cb_tag.setClickable(true);
        }

        // 监听checkBox并根据原来的状态来设置新的状态
        holder.cb_tag.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                if (!isSelected.get(position)) {
                    isSelected.put(position, true);
                    cb.setButtonDrawable(pressedDrawable);
                    uuidSet.add(map.get(StringUtil.getConfigKey(list.itemId)));
                } else {
                    isSelected.put(position, false);
                    cb.setButtonDrawable(unpressedDrawable);
                    uuidSet.remove(map.get(StringUtil.getConfigKey(list.itemId)));
                }

                // Redrawing reapplies the stored flags and images to every visible row.
                notifyDataSetChanged();
            }
        });

        // Applies the stored flag for this position; isSelected must hold an entry for every
        // position, and setData and addData create one for each.
        if (isSelected.get(position)) {
            holder.cb_tag.setButtonDrawable(pressedDrawable);
        } else {
            holder.cb_tag.setButtonDrawable(unpressedDrawable);
        }

        holder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps on the row body do nothing outside list mode, where the checkbox handles
                // input.
                if (!"listView".equals(modelSwitchItem.type)) {
                    return;
                }

                String key = mConfigModel.viewDesign.body.contentList.onClick;
                // Turns a placeholder such as "[ds.url]" into the map key "url" by removing "[ds."
                // and "]"; itemId is stripped the same way below.
                String onClick = key.replace("[ds.", "").replace("]", "");

                if (map.containsKey(onClick)) {

                    String url = map.get(onClick);
                    String itemId = mConfigModel.viewDesign.body.contentList.itemId;
                    String itemIDString = itemId.replace("[ds.", "").replace("]", "");
                    String uuid = map.get(itemIDString);

                    // Hands the row's target and its item id to ActionUtil; the other three
                    // arguments are fixed.
                    mActionUtil.setOnclick(url,uuid,null,"","");
                }
            }
        });

        return convertView;
    }

    // 当map中有对应的值时才设置到TextView
    private void displayText(TextView textView, Map<String, String> map, String textTag) {
        if (map.containsKey(textTag)) {
            textView.setText(Html.fromHtml(map.get(textTag)));
        }
    }

    // 当ImageView 的 有值的时候才显示出来
    private void displayImage(ImageView imageView, Map<String, String> map, String iconTypeConfig, String iconUrl) {
        // A present key with an empty value hides the view, but an image is still set. A non-empty
        // value shows it, loaded by ImageLoader when the type is "1" and from local resources
        // otherwise.
        if (map.containsKey(iconUrl)) {
            if (TextUtils.isEmpty(map.get(iconUrl))) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
            String iconTypeKey = StringUtil.getConfigKey(iconTypeConfig);
            if ("1".equals(map.get(iconTypeKey))) {
                ImageLoader.getInstance().displayImage(map.get(iconUrl), imageView, BasicApplication.options);
            } else {
                imageView.setImageResource(indexDictionaries.getMapV(String.valueOf(map.get(iconUrl))));
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Joins the item ids of flagged positions with commas, in the HashMap's iteration order. For
     * example, positions 0 and 2 with ids "a" and "c" give "a,c" once the trailing comma is
     * dropped, and no selection gives "". Only loaded positions are read, not uuidSet.
     */
    public String getItemIds() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Integer, Boolean> entry : isSelected.entrySet()) {
            if (entry.getValue() == true) {
                int index = entry.getKey();
                builder.append(data.get(index).get(StringUtil.getConfigKey(mConfigModel.viewDesign.body.contentList.itemId)));
                builder.append(",");
            }
        }
        if (builder.toString().endsWith(",")) {
            return builder.toString().substring(0, builder.toString().length() - 1);
        } else {
            return builder.toString();
        }
    }

    // 其他 模式切换的时候进行相应的界面间的切换
    public void setTemp(ConfigModel.ViewDesign.Top.ModelSwitchItem item) {
        modelSwitchItem = item;
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows and rebuilds isSelected from scratch. Each position starts false and
     * becomes true when its item id is in uuidSet, which restores selections made before a reload.
     * This method does not redraw the list itself.
     */
    public void setData(FromListData data) {
        this.data = data.data;
        isSelected = new HashMap<>();
        for (int i = 0; i < data.data.size(); i++) {
            isSelected.put(i, false);

            String key = StringUtil.getConfigKey(mConfigModel.viewDesign.body.contentList.itemId);
            String uuid = this.data.get(i).get(key);

            for (String uuidString : uuidSet) {
                if (uuidString.equals(uuid)) {
                    isSelected.put(i, true);
                }
            }
        }
    }

    /**
     * Appends a page, and setData must have run first because both data and isSelected are
     * extended. dataSize is read before appending, so flags are created only for new positions;
     * for example, 20 existing rows plus 10 new ones fill positions 20 to 29.
     */
    public void addData(FromListData data) {
        int dataSize = isSelected.size();

        this.data.addAll(data.data);

        for (int i = dataSize; i < this.data.size(); i++) {

            isSelected.put(i, false);

            String key = StringUtil.getConfigKey(mConfigModel.viewDesign.body.contentList.itemId);
            String uuid = this.data.get(i).get(key);

            for (String uuidString : uuidSet) {
                if (uuidString.equals(uuid)) {
                    isSelected.put(i, true);
                }
            }
        }
    }

    /**
     * Forgets remembered ids; the flags in isSelected stay as they are until the next setData or
     * addData.
     */
    public void clearUuidSet() {
        uuidSet.clear();
    }

    /**
     * Caches the child views of one inflated layout_listfromedit_item view and is stored in that
     * view's tag.
     */
    class ViewHolder {

        public ImageView iv_tag;
        public CheckBox cb_tag;
        public RelativeLayout rl_tag;
        public TextView tv_title;
        public ImageView iv_top;
        public ImageView iv_hot;
        public LinearLayout ll_image;
        public TextView tv_tag;
        public TextView tv_time;
        public ImageView iv_collect;
        public TextView tv_read;
        public RelativeLayout rl_content;

        public View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;

            this.iv_tag = (ImageView) rootView.findViewById(R.id.iv_tag);
            this.cb_tag = (CheckBox) rootView.findViewById(R.id.cb_tag);
            this.rl_tag = (RelativeLayout) rootView.findViewById(R.id.rl_tag);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.iv_top = (ImageView) rootView.findViewById(R.id.iv_top);
            this.iv_hot = (ImageView) rootView.findViewById(R.id.iv_hot);
            this.ll_image = (LinearLayout) rootView.findViewById(R.id.ll_image);
            this.tv_tag = (TextView) rootView.findViewById(R.id.tv_tag);
            this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            this.iv_collect = (ImageView) rootView.findViewById(R.id.iv_collect);
            this.tv_read = (TextView) rootView.findViewById(R.id.tv_read);
            this.rl_content = (RelativeLayout) rootView.findViewById(R.id.rl_content);
        }
    }
}
