/*
 * Renders a phone book list in which each row is a map whose fields are found through keys that
 * StringUtil.getConfigKey derives from the config's contentList entries. The row's item type picks
 * its look. "10000" and "10001" rows show a next arrow, visible or only holding space. "U" rows
 * get a person icon, subtitle and clickable menu icons, and all other rows a plain icon. Each row
 * also tells the hosting PhoneBookListActivity through goneBtn whether to hide its button.
 * Checking a row records its id and title in selectedMap, which the host reads through
 * getSelectedMap. setList must supply data before rows appear.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneBookListAdapter extends BaseAdapter {

    private List<Map<String, Object>> bean;
    Context mContext;
    WindowsManagerUtil windowsManagerUtil;
    ActionUtil actionUtil;
    /**
     * Maps a selected row's item id to its title; it lives as long as the adapter and is kept
     * across setList calls.
     */
    private Map<String, String> selectedMap;
    /**
     * One 25dp square params object with a 15-pixel right margin, reused for every menu icon.
     */
    LinearLayout.LayoutParams layoutParams;
    ConfigModel configBean;

    public PhoneBookListAdapter(ConfigModel cngBean, Context context) {
        this.configBean = cngBean;
        mContext = context;
        selectedMap = new HashMap<>();
        windowsManagerUtil = new WindowsManagerUtil(context);
        // The context is cast to Activity here and to PhoneBookListActivity in getView, so the
        // adapter only works hosted by that activity.
        actionUtil = new ActionUtil((Activity) context);
        layoutParams = new LinearLayout.LayoutParams(windowsManagerUtil.dip2px(25),
                windowsManagerUtil.dip2px(25));
        layoutParams.rightMargin = 15;
    }

    public void setList(List<Map<String, Object>> beanS) {
        this.bean = beanS;
    }

    @Override
    public int getCount() {
        if (bean == null) {
            return 0;
        } else {
            return bean.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call, so llRightMenu starts empty and icons added below
        // never pile up from an earlier row. The checkbox also has no listener yet when its state
        // is set.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_phonebooklist_item, null);
        final TextView tvHeadA = ViewHolder.get(view, R.id.tvHeadA);
        final TextView tvTitle = ViewHolder.get(view, R.id.tvTitle);
        final TextView tvST = ViewHolder.get(view, R.id.tvSTitle);
        TextView tvGo = ViewHolder.get(view, R.id.tvNext);
        final CheckBox ck = ViewHolder.get(view,
                R.id.cbx);
        final LinearLayout llRighMenu = ViewHolder.get(view, R.id.llRightMenu);
        final Map<String, Object> map = bean.get(position);
        String PPtag = StringUtil.getConfigKey(configBean.viewDesign.body.contentList.itemId);
        String itemId = PPtag;
        // When the row lacks the id field, itemId stays as the key string itself, and that string
        // is then used for selection and clicks.
        if (map.containsKey(PPtag)) {
            itemId = StringUtil.getString(map.get(PPtag));
        }
        final String finalItemId = itemId;

        String PPtype = StringUtil.getString(map.get(StringUtil
                .getConfigKey(configBean.viewDesign.body.contentList.itemType)));
        String PPTag;
        PPTag = StringUtil.getConfigKey(configBean.viewDesign.body.contentList.title);
        String title = PPTag;
        // A missing title leaves tvTitle as inflated, while finalTitle, which goes into
        // selectedMap, falls back to the key string.
        if (map.containsKey(PPTag)) {
            title = StringUtil.getString(map.get(PPTag));
            tvTitle.setText(title);
        }
        final String finalTitle = title;
        // The state is set before the listener is attached below, so this restore does not fire
        // onCheckedChanged and alter selectedMap.
        if (this.selectedMap.containsKey(itemId)) {
            ck.setChecked(true);
        } else {
            ck.setChecked(false);
        }

        PPTag = StringUtil.getConfigKey(configBean.viewDesign.body.contentList.isRead);
        String isRead = PPTag;
        if (map.containsKey(PPTag)) {
            isRead = StringUtil.getString(map.get(PPTag));
        }
        final String finalIsRead = isRead;
        // Each bound row calls goneBtn, so the type of the row bound last decides the host's
        // button state.
        if ("10000".equals(PPtype)) {
            tvHeadA.setVisibility(View.GONE);
            tvGo.setVisibility(View.VISIBLE);
            ((PhoneBookListActivity) mContext).goneBtn(true);
        } else if ("10001".equals(PPtype)) {
            tvHeadA.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, hides the arrow but keeps its space in the layout.
            tvGo.setVisibility(View.INVISIBLE);
            ((PhoneBookListActivity) mContext).goneBtn(true);
        } else if ("U".equals(PPtype)) {
            tvHeadA.setBackgroundResource(R.mipmap.icon5);
            tvHeadA.setVisibility(View.VISIBLE);
            ck.setVisibility(View.GONE);
            tvGo.setVisibility(View.GONE);
            ((PhoneBookListActivity) mContext).goneBtn(false);
            String subTitle = configBean.viewDesign.body.contentList.subTitle;
            String subTitlePPTag = StringUtil.getConfigKey(StringUtil.getString(subTitle));
            if (map.containsKey(subTitlePPTag)) {
                subTitle = StringUtil.getString(map.get(subTitlePPTag));
                // The subtitle replaces the text in tvTitle, yet finalTitle, saved on selection,
                // still holds the title.
                tvTitle.setText(subTitle);
            }
            String subTitleRight = StringUtil.getString(configBean.viewDesign.body.contentList.subTitleRight);
            // The right-hand text shows unless the looked-up value's string form is "null";
            // otherwise the view is removed from the layout.
            if (!"null".equals(StringUtil.getString(map.get(StringUtil.getConfigKey(subTitleRight))))) {
                tvST.setText((StringUtil.getString(map.get(StringUtil
                        .getConfigKey(subTitleRight)))));
                tvST.setVisibility(View.VISIBLE);
            } else {
                tvST.setVisibility(View.GONE);
            }
            List<ConfigModel.ViewDesign.Body.AppButtonList> setList = new ArrayList<>();
            setList.clear();
            // Every configured menu is copied into a new AppButtonList per row, because the click
            // handler below rewrites onClick in place. Rewriting a shared config entry would carry
            // one row's values into another row's action. The nested inner classes need their
            // outer instances, hence the ConfigModel, ViewDesign, Body chain.
            for (ConfigModel.ViewDesign.Body.AppButtonList menus : configBean.viewDesign.body.contentList.menus) {
                ConfigModel configModel = new ConfigModel();
                ConfigModel.ViewDesign viewDesign = configModel.new ViewDesign();
                ConfigModel.ViewDesign.Body body = viewDesign.new Body();
                ConfigModel.ViewDesign.Body.AppButtonList appButtonList = body.new AppButtonList();
                appButtonList.onClick = menus.onClick;
                appButtonList.iconUrl = menus.iconUrl;
                appButtonList.iconType = menus.iconType;
                appButtonList.title = menus.title;
                setList.add(appButtonList);
            }

            for (final ConfigModel.ViewDesign.Body.AppButtonList buttonList : setList) {
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(layoutParams);
                iv.setPadding(10, 10, 10, 10);
                llRighMenu.addView(iv);
                String iconUrl = buttonList.iconUrl;
                String PPTagIconUrl = StringUtil.getConfigKey(iconUrl);
                // If the row has the icon field, iconType names the row field that says how to
                // load it: "[ds.iconType]" becomes the key "iconType". A value of "1" loads the
                // row's icon value as an image URL, and anything else maps it to a local drawable.
                // A null iconType leaves the icon blank.
                if (map.containsKey(PPTagIconUrl)) {
                    if (buttonList.iconType != null) {
                        String iconType = buttonList.iconType;
                        iconType = iconType.replace("[ds.", "").replace("]", "");
                        if ("1".equals(String.valueOf(map.get(iconType)))) {
                            ImageLoader.getInstance().displayImage(String.valueOf(map.get(PPTagIconUrl)), iv, MyApplication.options);
                        } else {
                            iv.setImageResource(new IndexDictionaries().getMapV(String.valueOf(map.get(PPTagIconUrl))));
                        }
                    }
                } else {
                    // Without the field, the key string itself is looked up as a local drawable
                    // name.
                    iv.setImageResource(new IndexDictionaries().getMapV(PPTagIconUrl));
                }
                final String functionOnClick = buttonList.onClick;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restores the template first, since a previous click replaced its
                        // placeholders with row values; each placeholder from subTxtArray is then
                        // swapped for the row value under its key.
                        buttonList.onClick = functionOnClick;
                        for (String onClickKey : StringUtil.subTxtArray(buttonList.onClick)) {
                            String mapKey = StringUtil.getConfigKey(onClickKey);
                            String factedData = StringUtil.getString(map.get(mapKey));
                            buttonList.onClick = buttonList.onClick.replace(onClickKey, factedData);
                        }
                        // Actions containing "openRSView" go to getConfigInfo; all others go to
                        // setOnclick with the row id.
                        if (buttonList.onClick.contains("openRSView")) {
                            actionUtil.getConfigInfo(buttonList.onClick, finalItemId);
                        }else {
                            actionUtil.setOnclick(buttonList.onClick, finalItemId, null,"","");
                        }

                    }
                });
            }
        } else {
            tvHeadA.setBackgroundResource(R.mipmap.icon);
            tvHeadA.setVisibility(View.VISIBLE);
            ck.setVisibility(View.GONE);
            ((PhoneBookListActivity) mContext).goneBtn(false);
        }

        String isEdited = StringUtil.getString(configBean.viewDesign.body.contentList.isEdited);
        String PPTagEdit = StringUtil.getConfigKey(isEdited);
        // Only a row carrying the edit field changes the checkbox here, and this overrides the
        // hiding done above, so a "U" row with any value other than "false" shows its checkbox.
        if (map.containsKey(PPTagEdit)) {
            if ("false".equals(StringUtil.getString(map.get(PPTagEdit)))) {
                ck.setVisibility(View.GONE);
            } else {
                ck.setVisibility(View.VISIBLE);
            }
        }


        ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // single selection: drop any previous choice
                if ("0".equals(finalIsRead)) {
                    PhoneBookListAdapter.this.selectedMap.clear();
                }
                // When isRead is not "0", nothing is cleared, so several rows can stay selected
                // together.
                if (isChecked) {
                    PhoneBookListAdapter.this.selectedMap
                            .put(finalItemId, finalTitle);
                } else {
                    PhoneBookListAdapter.this.selectedMap.remove(finalItemId);
                }
                // Rebinding every row makes the other checkboxes drop entries removed by the clear
                // above.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Returns the live map, so changes the caller makes reach the adapter's selection.
     */
    public Map<String, String> getSelectedMap() {
        return selectedMap;
    }
}
