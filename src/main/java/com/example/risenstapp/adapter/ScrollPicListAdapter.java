/*
 * Builds rows for a swipeable list from maps whose keys are named by the config model's
 * contentList. getView inflates or recycles an item view and keeps a ViewHolder in its tag. It
 * then sets up as many as two swipe action buttons from the row's "items" list and calls bindView
 * to fill the title, tag, description, number, icon and row click. The action buttons and the row
 * tap both dispatch through one ActionUtil: openRSView actions go to getConfigInfo with the row's
 * itemId, and all other actions go to setOnclick. setData replaces the list and refreshes it;
 * until it is called the count is zero.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.google.gson.Gson;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScrollPicListAdapter extends BaseAdapter {
    /**
     * Rows of the list, null until setData is called. Values are Objects because a row may carry a
     * nested "items" list beside its text fields.
     */
    private List<Map<String, Object>> listData;
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Maps a built-in icon name from the row data to the image resource shown when the icon is not
     * remote.
     */
    private IndexDictionaries dictionaries;
    private WindowsManagerUtil wmu;
    /**
     * Holder of the row last handled by getView, overwritten on every call.
     */
    ViewHolder viewHolder = null;
    private ConfigModel configModel;
    private ActionUtil util;
    /**
     * Config key last looked up by bindView. The row click listener reads this field when tapped,
     * not when bound, so it relies on the onClick key being the last value bindView assigns.
     */
    private String key;
    private ActionUtil actionUtil;

    public ScrollPicListAdapter(Activity context, ConfigModel configModel) {
        this.context = context;
        this.configModel = configModel;
        this.util = util;
        this.wmu = new WindowsManagerUtil(context);
        dictionaries = new IndexDictionaries();
        this.inflater = LayoutInflater.from(context);
        // Built from the activity; every action button and row tap in this adapter dispatches
        // through it.
        actionUtil = new ActionUtil(context);
    }

    @Override
    public Object getItem(int position) {
        return listData == null ? null : listData.get(position);
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params. The new holder goes into the tag so that later reuse of this view skips the
            // lookups.
            convertView = inflater.inflate(R.layout.item_scrollpiclist, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A final local copy lets the action listeners close over this row's holder, since the
        // viewHolder field changes on the next getView call.
        final ViewHolder holder = viewHolder;
        final Map<String, Object> dataMap = listData.get(position);

        // Both action buttons start hidden so a recycled view shows no actions from an earlier
        // row; they are shown again only when both the config and the row provide them.
        viewHolder.tvAction1.setVisibility(View.GONE);
        viewHolder.tvAction2.setVisibility(View.GONE);
        // The row data supplies swipe actions only when the left slide menu type is "dataconfig";
        // for any other type the buttons stay hidden.
        if ("dataconfig".equals(configModel.viewDesign.menus.leftSlideMenu.type)) {
            if (dataMap.containsKey("items")) {
                Gson gson = new Gson();
                // The cast expects "items" to hold a list of maps with "caption" and "onClick"
                // entries; a value that is not an ArrayList makes it throw.
                final ArrayList<Map<String, Object>> itemList = (ArrayList<Map<String, Object>>) dataMap.get("items");
                if (itemList != null && itemList.size() != 0) {
                    if (itemList.size() > 0) {
                        viewHolder.tvAction1.setVisibility(View.VISIBLE);
                        // The first item labels the first button. With two or more items the
                        // second item fills the second button, and any further items get no
                        // button.
                        viewHolder.tvAction1.setText((CharSequence) itemList.get(0).get("caption"));
                        viewHolder.tvAction1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The action string and the row's itemId are read when tapped.
                                // openRSView actions hand both to getConfigInfo, and others go to
                                // setOnclick with the id as the second argument.
                                String onClick = String.valueOf(itemList.get(0).get("onClick"));
                                //从data中的itemId取值
                                String itemIdKey = StringUtil.getConfigKey(configModel.viewDesign.body.contentList.itemId);
                                String itemId = String.valueOf(dataMap.get(itemIdKey));
                                if (onClick.contains("openRSView")) {
                                    actionUtil.getConfigInfo(onClick, itemId);
                                } else {
                                    actionUtil.setOnclick(onClick, itemId, null, "", "");
                                }
                                // Closes the row's swipe menu once the action has been dispatched.
                                holder.layout_root.quickClose();
                            }
                        });
                        if (itemList.size() > 1) {
                            viewHolder.tvAction2.setVisibility(View.VISIBLE);
                            viewHolder.tvAction2.setText((CharSequence) itemList.get(1).get("caption"));
                            viewHolder.tvAction2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same dispatch as the first button, using the second item's
                                    // action.
                                    String onClick = String.valueOf(itemList.get(1).get("onClick"));
                                //从data中的itemId取值
                                String itemIdKey = StringUtil.getConfigKey(configModel.viewDesign.body.contentList.itemId);
                                String itemId = String.valueOf(dataMap.get(itemIdKey));
                                if (onClick.contains("openRSView")) {
                                    actionUtil.getConfigInfo(onClick, itemId);
                                } else {
                                    actionUtil.setOnclick(onClick, itemId, null, "", "");
                                }
                                    holder.layout_root.quickClose();
                                }
                            });
                        } else {
                            viewHolder.tvAction2.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An "items" key holding a null or empty list leaves both buttons hidden.
                    viewHolder.tvAction1.setVisibility(View.GONE);
                    viewHolder.tvAction2.setVisibility(View.GONE);
                }
            }
        }
        // Text, icon and row click are bound for every row, whatever the menu config says.
        bindView(position, viewHolder);
        return convertView;
    }

    private void bindView(final int i, ViewHolder viewHolder) {
        final Map<String, Object> data = listData.get(i);
        final ConfigModel.ViewDesign.Body.ContentList contentList = configModel.viewDesign.body.contentList;
        // With no contentList, the texts, icon and row click are left as they already are on the
        // view.
        if (contentList == null) {
            return;
        }
        //标题
        key = StringUtil.getConfigKey(contentList.title);
        // String.valueOf turns a missing value into the text "null", and that text is shown as it
        // is.
        String title = String.valueOf(data.get(key));
        viewHolder.tvTitle.setText(title);
        //标签
        key = StringUtil.getConfigKey(contentList.content);
        String tag = String.valueOf(data.get(key));
        // Splits at the first colon and keeps the colon in the tag: "Type:Meeting" gives tag
        // "Type:" and description "Meeting". The ASCII colon is checked before the full-width "：".
        // Without either, both views are cleared.
        if (tag.contains(":")){
            viewHolder.tv_tag.setText(tag.substring(0, tag.indexOf(":") + 1));
            viewHolder.tv_description.setText(tag.substring( tag.indexOf(":") + 1));
        }else if (tag.contains("：")){
            viewHolder.tv_tag.setText(tag.substring(0, tag.indexOf("：") + 1));
            viewHolder.tv_description.setText(tag.substring(tag.indexOf("：") + 1));
        }else {
            viewHolder.tv_tag.setText("");
            viewHolder.tv_description.setText("");
        }
        //右侧副标题
        key = StringUtil.getConfigKey(contentList.subTitleRight);
        String num = String.valueOf(data.get(key));
        viewHolder.tv_num.setText(num);

        //icon
        key = StringUtil.getConfigKey(contentList.iconurl);
        // Icon work starts only when the iconurl column has a value and the config names an
        // icontype column; otherwise ivIcon keeps what it already shows.
        if (!StringUtil.isEmpty(String.valueOf(data.get(key)))) {
            //判断是否需要加载网络图片
            key = StringUtil.getConfigKey(contentList.icontype);
            if (!StringUtil.isEmpty(key)) {
                //图片类型为远程图片，需要加载网络图片
                if ("1".equals(String.valueOf(data.get(key)))) {
                    key = StringUtil.getConfigKey(contentList.iconurl);
                    //加载.网络图片
                    ImageLoader.getInstance().displayImage(String.valueOf(data.get(key)), viewHolder.ivIcon, MyApplication.options);
                } else {
                    key = StringUtil.getConfigKey(contentList.iconurl);
                    //加载本地默认内置图标
                    viewHolder.ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(data.get(key))));
                }
            }
        }
        //onclick
        key = StringUtil.getConfigKey(contentList.onClick);
        // The listener is attached only when the config names an onClick column and the row has a
        // value there. Otherwise it is removed, so a recycled view does not fire an earlier row's
        // action.
        if (!StringUtil.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(data.get(key)))) {
            viewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // key is read here at tap time; see the key field for why this still gives the
                    // onClick column.
                    String onClick = String.valueOf(data.get(key));
                    String itemIdKey = StringUtil.getConfigKey(contentList.itemId);
                    String itemId = String.valueOf(data.get( itemIdKey));
                    if (onClick.contains("openRSView")) {
                        actionUtil.getConfigInfo(onClick, itemId);
                    } else {
                        actionUtil.setOnclick(onClick, itemId, null, "", "");
                    }
                }
            });
        } else {
            viewHolder.rl_content.setOnClickListener(null);
        }
    }

    /**
     * Replaces the list and refreshes the view; passing null makes the list empty.
     */
    public void setData(List<Map<String, Object>> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    /**
     * Caches one row's views so each inflated item looks them up only once.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tv_description;
        public TextView tv_num;
        public TextView tv_tag;
        public LinearLayout rl_content;
        public RelativeLayout rlLeft;
        public TextView tvAction1;
        public TextView tvAction2;
        /**
         * Swipe layout of the row, closed after either action button is tapped.
         */
        public SwipeMenuLayout layout_root;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivIcon = (ImageView) rootView.findViewById(R.id.ivIcon);
            this.tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            this.tv_num = (TextView) rootView.findViewById(R.id.tv_num);
            this.tv_tag = (TextView) rootView.findViewById(R.id.tv_tag);
            this.tv_description = (TextView) rootView.findViewById(R.id.tv_description);
            this.rl_content = (LinearLayout) rootView.findViewById(R.id.rl_content);

            this.rlLeft = (RelativeLayout) rootView.findViewById(R.id.rlLeft);
            this.tvAction1 = (TextView) rootView.findViewById(R.id.tvAction1);
            this.tvAction2 = (TextView) rootView.findViewById(R.id.tvAction2);
            this.layout_root = (SwipeMenuLayout) rootView.findViewById(R.id.layout_root);
        }
    }
}
