/*
 * Binds the rows of ivModel.data, each a map of field values, to list rows laid out by the
 * contentList and slide-menu sections of a ConfigModel. Config entries such as title, icontype or
 * hintCount name a data field in a wrapped form, and getView strips "ds.", "[" and "]" to get the
 * map key, so "ds.[title]" reads map key "title". Row taps and menu-button taps are passed to the
 * ActionUtil, either to getConfigInfo or to setOnclick. The Context must be a
 * CommonActivitySupport, because error toasts and intent extras are reached through that cast.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * Adapter positions index straight into ivModel.data; getItem returns null and getItemId returns
 * 0, so callers must read rows from ivModel themselves.
 */
public class SecondFromListAdapter extends BaseAdapter {

    /**
     * Screen configuration; getView and the click handlers re-read its viewDesign sections on
     * every call instead of caching them.
     */
    ConfigModel xmlModel;
    /**
     * Row data; each entry of data is a map from field name to value, read by adapter position.
     */
    InfoValueModel ivModel;
    Context mContext;
    IndexDictionaries indexDictionaries;
    ActionUtil util;
    /**
     * Passed as the second argument to setOnclick when a slide-menu button fires.
     */
    String onClickItemId;
    /**
     * Width in pixels given to the right-hand menu area of every row, fixed at construction.
     */
    int menusChilWidth;
    WindowsManagerUtil wmu;

    public SecondFromListAdapter(Context mContext, ConfigModel xmlModel, InfoValueModel ivModel, ActionUtil util, String onClickItemId) {
        this.mContext = mContext;
        this.xmlModel = xmlModel;
        this.ivModel = ivModel;
        this.indexDictionaries = new IndexDictionaries();
        this.util = util;
        this.onClickItemId = onClickItemId;
        wmu = new WindowsManagerUtil(mContext);
        // Each menu item gets one fifth of the window width, so a 1080-pixel window with two
        // slide-menu items gives menusChilWidth 216 * 2 = 432; a missing menus, leftSlideMenu or
        // items level leaves it at 0.
        int itemWidth = wmu.getWindowsWidth() / 5;
        if (xmlModel.viewDesign.menus == null) {
            menusChilWidth = 0;
        } else {
            if (xmlModel.viewDesign.menus.leftSlideMenu == null) {
                menusChilWidth = 0;
            } else {
                if (xmlModel.viewDesign.menus.leftSlideMenu.items == null) {
                    menusChilWidth = 0;
                } else {
                    menusChilWidth = xmlModel.viewDesign.menus.leftSlideMenu.items.size() * itemWidth;
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Returns 0 until both the model and its data list exist, so the list shows empty instead
        // of failing.
        if (ivModel == null) {
            return 0;
        }
        if (ivModel.data == null) {
            return 0;
        }
        return ivModel.data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Builds one row in this order: sizes the two halves, wires the row tap, then fills the icon,
     * title, count badge, version label, the two menu buttons and the next arrow, all from the
     * position's data map. Because convertView is reused, every view whose state depends on the
     * row has to be set here.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // The row is inflated without a parent, so its layout params are set explicitly below.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_secondfromlist_item, null);
        final RelativeLayout ll_log = ViewHolder.get(convertView, R.id.rlLeft);
        // The left part takes the full window width, and the right menu part beside it gets
        // menusChilWidth.
        ll_log.setLayoutParams(new LinearLayout.LayoutParams(wmu.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT));


        LinearLayout menusCh = ViewHolder.get(convertView, R.id.llRight);
        menusCh.setLayoutParams(new LinearLayout.LayoutParams(menusChilWidth, LinearLayout.LayoutParams.MATCH_PARENT));


        TextView tvTitle = ViewHolder.get(convertView, R.id.tvTitle);
        ImageView ivIcon = ViewHolder.get(convertView, R.id.ivIcon);
        TextView tvNum = ViewHolder.get(convertView, R.id.tvNum);
        ImageView ivNext = ViewHolder.get(convertView, R.id.ivNext);
        final TextView tv_versionShow = ViewHolder.get(convertView, R.id.tv_versionShow);
        // This read comes before the contentList check, so ivModel.data must hold an entry for
        // position.
        final Map map = ivModel.data.get(position);
        final ConfigModel.ViewDesign.Body.ContentList contentList = xmlModel.viewDesign.body.contentList;
        // Without a contentList nothing can be bound, so an error toast is shown and the row is
        // returned unfilled.
        if (contentList == null) {
            ((CommonActivitySupport) mContext).toast("配置信息读取错误");
            return convertView;
        } else {
            String strTitle;
            // The tap reads the config again at click time and reads the row map by the captured
            // position.
            ll_log.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // action takes precedence; onClick is only consulted when action is null or
                    // empty.
                    if (xmlModel.viewDesign.body.contentList.action != null && !"".equals(xmlModel.viewDesign.body.contentList.action)) {
                        String keyStr = xmlModel.viewDesign.body.contentList.action;
                        keyStr = keyStr.replace("ds.", "");
                        keyStr = keyStr.replace("[", "");
                        keyStr = keyStr.replace("]", "");
                        // The field named by action holds the command string; both it and the
                        // title field must be present in the row map, since toString is called on
                        // them directly.
                        String onclickKey = ivModel.data.get(position).get(keyStr).toString();
                        String titleKey = xmlModel.viewDesign.body.contentList.title;
                        titleKey = titleKey.replace("ds.", "");
                        titleKey = titleKey.replace("[", "");
                        titleKey = titleKey.replace("]", "");
                        String titleValue = ivModel.data.get(position).get(titleKey).toString();
                        // A command containing "openRSView" goes to getConfigInfo with the row
                        // title; anything else goes to setOnclick.
                        if (onclickKey.contains("openRSView")) {
                            util.getConfigInfo(onclickKey, titleValue);
                        } else {
                            util.setOnclick(onclickKey, titleValue, null, "", "");
                        }

                    } else {
                        if (xmlModel.viewDesign.body.contentList.onClick != null && !"".equals(xmlModel.viewDesign.body.contentList.onClick)) {
                            String keyStr = xmlModel.viewDesign.body.contentList.onClick;
                            keyStr = keyStr.replace("ds.", "");
                            keyStr = keyStr.replace("[", "");
                            keyStr = keyStr.replace("]", "");
                            String onClickKey = ivModel.data.get(position).get(keyStr).toString();
                            String titleKey = xmlModel.viewDesign.body.contentList.title;
                            titleKey = titleKey.replace("ds.", "");
                            titleKey = titleKey.replace("[", "");
                            titleKey = titleKey.replace("]", "");
                            String titleValue = ivModel.data.get(position).get(titleKey).toString();
                            // For an "openRSView" command the second argument becomes the value of
                            // the field named by itemId instead of the title. If that lookup
                            // throws, for example because the field is absent, the tap falls back
                            // to setOnclick with the title.
                            if (onClickKey.contains("openRSView")) {
                                String onClickValue = "";
                                Object objKey = StringUtil.getString(xmlModel.viewDesign.body.contentList.itemId);
                                objKey = StringUtil.getConfigKey(objKey.toString());
                                try {
                                    onClickValue = ivModel.data.get(position).get((String) objKey).toString();
                                    util.getConfigInfo(onClickKey, onClickValue);
                                } catch (Exception e) {
                                    util.setOnclick(onClickKey, titleValue, null, "", "");
                                }
                            } else {
                                util.setOnclick(onClickKey, titleValue, null, "", "");

                            }
                        }
                    }
                }
            });
            // The icontype field's value decides the icon source: "0" means iconurl leads to a
            // local drawable looked up through indexDictionaries.getMapV, and any other value
            // means iconurl names a field holding an image URL for ImageLoader.
            String iconKey = contentList.icontype;
            iconKey = iconKey.replace("ds.", "");
            iconKey = iconKey.replace("[", "");
            iconKey = iconKey.replace("]", "");
            if (map.containsKey(iconKey)) {
                if ("0".equals(map.get(iconKey).toString())) {
                    String urlkey = contentList.iconurl;
                    urlkey = urlkey.replace("ds.", "");
                    urlkey = urlkey.replace("[", "");
                    urlkey = urlkey.replace("]", "");
                    // If the row map has no field under the stripped iconurl key, the raw iconurl
                    // text itself is used as the dictionary name.
                    if (map.containsKey(urlkey)) {
                        ivIcon.setImageResource(indexDictionaries.getMapV(map.get(urlkey).toString()));
                    } else {
                        ivIcon.setImageResource(indexDictionaries.getMapV(contentList.iconurl));
                    }
                } else {
                    String urlkey = contentList.iconurl;
                    urlkey = urlkey.replace("ds.", "");
                    urlkey = urlkey.replace("[", "");
                    urlkey = urlkey.replace("]", "");
                    // A remote icon is only loaded when the URL field is present; otherwise ivIcon
                    // is not touched.
                    if (map.containsKey(urlkey)) {
                        ImageLoader.getInstance().displayImage(map.get(urlkey).toString(), ivIcon,
                                MyApplication.optionsnoanimation);
                    }
                }
            } else {
                // Rows without the icontype field use iconurl as a dictionary name.
                ivIcon.setImageResource(indexDictionaries.getMapV(contentList.iconurl));
            }
            String titleKey = contentList.title;
            titleKey = titleKey.replace("ds.", "");
            titleKey = titleKey.replace("[", "");
            titleKey = titleKey.replace("]", "");
            if (map.containsKey(titleKey)) {
                strTitle = map.get(titleKey).toString();
                tvTitle.setText(strTitle);
            }
            String hintCountKey = StringUtil.getString(contentList.hintCount);
            hintCountKey = hintCountKey.replace("ds.", "");
            hintCountKey = hintCountKey.replace("[", "");
            hintCountKey = hintCountKey.replace("]", "");
            if (map.containsKey(hintCountKey)) {
                // Badge rule: "0" or empty hides it, a value over 99 shows "99+", and anything
                // else is shown as written, so "150" becomes "99+" and "7" stays "7". The value is
                // trimmed before parsing and must be an integer string.
                if ("0".equals(map.get(hintCountKey).toString()) || "".equals(map.get(hintCountKey).toString())) {
                    tvNum.setVisibility(View.GONE);
                } else {
                    tvNum.setVisibility(View.VISIBLE);
                    if (Integer.parseInt(map.get(hintCountKey).toString().trim()) > 99) {
                        tvNum.setText("99+");
                    } else {
                        tvNum.setText(map.get(hintCountKey).toString());
                    }
                }
            } else {
                // A row with no count field also hides the badge, which matters because a recycled
                // view may still show a badge from another row.
                tvNum.setVisibility(View.GONE);
            }
            String dotActionValue = null;
            // Hidden first on every bind so a recycled row does not keep the version label. It is
            // shown only when the row's doAction field equals "getVersionName", with the text "V"
            // followed by util.getCurrentVersion().
            tv_versionShow.setVisibility(View.GONE);
            if (map.containsKey("doAction")) {
                String doActionKey = map.get("doAction").toString();
                if (!StringUtil.isEmpty(doActionKey)) {
                    if ("getVersionName".equals(doActionKey)) {
                        tv_versionShow.setVisibility(View.VISIBLE);
                        tv_versionShow.setText("V" + util.getCurrentVersion());
                    }
                }
            }
            // The first slide-menu item supplies tvAction1's caption, and its handler calls
            // actionItem with that item's onClick and this row's position.
            final TextView tvAction1 = ViewHolder.get(convertView, R.id.tvAction1);
            if (xmlModel.viewDesign.menus == null) {
                tvAction1.setVisibility(View.GONE);
            } else {
                if (xmlModel.viewDesign.menus.leftSlideMenu == null) {
                    tvAction1.setVisibility(View.GONE);
                } else {
                    if (xmlModel.viewDesign.menus.leftSlideMenu.items == null) {
                        tvAction1.setVisibility(View.GONE);
                    } else {
                        if (xmlModel.viewDesign.menus.leftSlideMenu.items != null) {
                            if (xmlModel.viewDesign.menus.leftSlideMenu.items.size() > 0) {
                                tvAction1.setText(xmlModel.viewDesign.menus.leftSlideMenu.items.get(0).caption);
                                tvAction1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        actionItem(xmlModel.viewDesign.menus.leftSlideMenu.items.get(0).onClick, position);
                                    }
                                });
                            }
                        }
                    }
                }
            }
            // The second slide-menu item, if present, gives tvAction2 its caption and action.
            final TextView tvAction2 = ViewHolder.get(convertView, R.id.tvAction2);
            if (xmlModel.viewDesign.menus == null) {
                tvAction2.setVisibility(View.GONE);
            } else {
                if (xmlModel.viewDesign.menus.leftSlideMenu == null) {
                    tvAction2.setVisibility(View.GONE);
                } else {
                    if (xmlModel.viewDesign.menus.leftSlideMenu.items == null) {
                        tvAction2.setVisibility(View.GONE);
                    } else {
                        if (xmlModel.viewDesign.menus.leftSlideMenu.items != null) {
                            if (xmlModel.viewDesign.menus.leftSlideMenu.items.size() > 1) {
                                tvAction2.setText(xmlModel.viewDesign.menus.leftSlideMenu.items.get(1).caption);
                                tvAction2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        actionItem(xmlModel.viewDesign.menus.leftSlideMenu.items.get(1).onClick, position);
                                    }
                                });
                            } else {
                                // With fewer than two menu items tvAction2 is hidden.
                                tvAction2.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            // dotActionValue becomes the row's value for the onClick field if present, or else for
            // the action field; the onClick lookup runs second, so it wins when both exist.
            if (!TextUtils.isEmpty(xmlModel.viewDesign.body.contentList.action)) {
                Object onclickKey = StringUtil.getConfigKey(xmlModel.viewDesign.body.contentList.action);
                if (map.containsKey((String) onclickKey)) {
                    dotActionValue = map.get((String) onclickKey).toString();
                }
            }
            if (!TextUtils.isEmpty(xmlModel.viewDesign.body.contentList.onClick)) {
                Object onclickKey = StringUtil.getConfigKey(xmlModel.viewDesign.body.contentList.onClick);
                if (map.containsKey((String) onclickKey)) {
                    dotActionValue = map.get((String) onclickKey).toString();
                }
            }
            // INVISIBLE keeps the arrow's space in the layout when the row has no action value.
            if (TextUtils.isEmpty(dotActionValue)) {
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                ivNext.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Fills the placeholders of a slide-menu command with this row's values and hands the result
     * to setOnclick. The command is split by util.subTxtArray, and fewer than two pieces shows an
     * error toast instead.
     */
    private void actionItem(final String actionJavaScript, final int position) {
        String s = actionJavaScript;
        String[] str = util.subTxtArray(s);
        Map<String, Object> map = ivModel.data.get(position);
        if (str.length > 1) {
            String url = s;
            // Each piece of the form name=placeholder has its text after the first "=" replaced
            // everywhere in url. The replacement is the row map's value for the key from
            // StringUtil.getConfigKey, or else the activity intent's string extra under that key.
            // A placeholder found in neither place stays as written. For a piece "id=P", every "P"
            // in the command is replaced by the row's value for getConfigKey("P").
            for (int i = 0; i < str.length; i++) {
                String key = "";
                if (str[i].contains("=")) {
                    key = str[i].split("=")[1];
                    key = StringUtil.getConfigKey(key);
                    if (map.containsKey(key)) {
                        url = url.replace(str[i].split("=")[1], StringUtil.getString(map.get(key)));
                    } else if (((CommonActivitySupport) mContext).getIntent().hasExtra(key)) {
                        String names = ((CommonActivitySupport) mContext).getIntent().getStringExtra(key);
                        names = StringUtil.getString(names);
                        url = url.replace(str[i].split("=")[1], names);
                    }
                }
            }
            // The finished command goes to setOnclick together with onClickItemId.
            util.setOnclick(url, onClickItemId, null, null, null);
        } else {
            Toast.makeText(mContext, "参数传输错误", Toast.LENGTH_LONG).show();
        }

    }
}
