/*
 * Shows the detail page for one entry. The config JSON passed in the intent describes the header,
 * tabs, form components and bottom toolbar, and one network request fetches the entry's record.
 * When the response arrives, the record's values are written into the config's placeholders in
 * place, tabs are built from the record, and the list view is filled from the updated config
 * together with the record. The config object is shared state: the response handler rewrites its
 * component fields and toolbar, so the list adapter sees resolved values rather than placeholders.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * 通讯录明细页面
 */
public class PhoneBookDetailActivity extends CommonActivitySupport implements View.OnClickListener{

    /**
     * Gives the screen width that the tabs share equally.
     */
    WindowsManagerUtil util;

    /**
     * Runs tab actions, either opening another configured view or passing the action string on.
     */
    ActionUtil actionUtil;

    /**
     * Parsed from the "model" extra; it holds placeholders before the load and record values after
     * the response handler rewrites its components.
     */
    ConfigModel bean;

    TextView tvUserName;

    /**
     * Stays empty when the intent has no "onclickItemId", and then "ds.uuid" in the data URL
     * becomes an empty string.
     */
    String itemId = "";

    CustomXmlListView cxlv;

    HeadBar headBar;

    LinearLayout llTabLayout;

    /**
     * Kept as a field so the response handler can pass the same URL to the JSON parser.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);

        setContentView(R.layout.fragment_phone_book_detail);

        // Everything below reads bean.viewDesign directly, so the "model" extra must hold a config
        // with top and body sections.
        bean = new Gson().fromJson(getIntent().getStringExtra("model"), ConfigModel.class);
        if (getIntent().hasExtra("onclickItemId"))
            itemId = getIntent().getStringExtra("onclickItemId");
        util = new WindowsManagerUtil(this);
        actionUtil = new ActionUtil(this);

        tvUserName = (TextView) findViewById(R.id.tvUserName);
        cxlv = (CustomXmlListView) findViewById(R.id.customXList);

        // The head bar sends its button clicks to onClick, where only tvBack is handled.
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle(bean.viewDesign.top.title);
        headBar.setTopInfo(bean.viewDesign.top);
        headBar.setHeadBarOnclick(this);

        llTabLayout = (LinearLayout) findViewById(R.id.llTabLayout);

        getFromData();
    }

    // 设置动态tabLayout布局
    private void tabLayout(final Map<String, Object> map) {
        // Without tab config the strip is hidden and no tab views are made.
        if (bean.viewDesign.body.tabLayout == null) {
            llTabLayout.setVisibility(View.GONE);
            return;
        }
        for (final ConfigModel.ViewDesign.Body.TabLayout tabLayout : bean.viewDesign.body.tabLayout) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_tab_item, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, ViewGroup.LayoutParams
                    .MATCH_PARENT);
            // The width given to the constructor is overwritten here: e.g. a 1080 px screen with 3
            // tabs gives each tab 360 px.
            params.width = util.getWindowsWidth() / bean.viewDesign.body.tabLayout.size();
            ((TextView) view.findViewById(R.id.tvTitle)).setText(tabLayout.title);
            view.setLayoutParams(params);
            llTabLayout.addView(view);
            // Each handler captures the record map from the response, so its values come from the
            // entry this page loaded.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 解析配置,用数据中的值替换关键字
                    String[] txtArray = StringUtil.subTxtArray(tabLayout.onClick);
                    // Only "key=value" pieces are used: the text after "=" becomes a config key,
                    // and when the record has that key, that text is replaced by the record value.
                    for (String txtStr : txtArray) {
                        boolean flag = txtStr.contains("=");
                        String configKey = StringUtil.getConfigKey(txtStr.contains("=") ? txtStr.split("=")[1] : "");
                        if (flag & map.containsKey(configKey)) {
                            String str = StringUtil.getString(map.get(configKey));
                            // The result is written back into tabLayout.onClick, so later clicks
                            // on the same tab start from the already substituted string.
                            tabLayout.onClick = tabLayout.onClick.replace(txtStr.split("=")[1], str);
                        }
                    }
                    // Actions naming openRSView go through getConfigInfo; any other action goes to
                    // setOnclick. Both receive the entry id.
                    if (tabLayout.onClick.contains("openRSView")) {
                        actionUtil.getConfigInfo(tabLayout.onClick, itemId);
                    } else {
                        actionUtil.setOnclick(tabLayout.onClick, itemId, null, "", "");
                    }
                }
            });
        }
        llTabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 拿数据
     */
    private void getFromData() {
        url = bean.viewData.ds_Main.url;
        // The "ds.uuid" placeholder is replaced by the entry id before getHttpUrl builds the
        // request address.
        url = url.replace("ds.uuid", itemId);
        url = getHttpUrl(url);
        // The request shows a loading dialog with the given message. The listener dismisses that
        // shared static dialog first, so it closes even when parsing fails or the handler returns
        // early.
        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    LogUtil.d("response", s);
                    // A null parse result, or a body with neither data nor records, ends the
                    // handler with nothing filled in.
                    InfoValueModel freModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url, s,
                            PhoneBookDetailActivity
                                    .this, "InfoValueModel");
                    if (freModel == null)
                        return;
                    if (freModel.data == null & freModel.records == null)
                        return;
                    // The first row of data is used; records is used only when data is null.
                    Map<String, Object> dataMap = freModel.data != null ? freModel.data.get(0) : freModel.records !=
                            null ? freModel.records : null;
                    // 获取标题
                    String nameId = StringUtil.getConfigKey(bean.viewDesign.body.formView.name);
                    if (dataMap.containsKey(nameId)) {
                        String title = StringUtil.getString(dataMap.get(nameId));
                        tvUserName.setText(title);
                    }
                    // 动态设置页面TabLayout布局
                    tabLayout(dataMap);
                    // 拿到value中配置的值，在此循环配置为要显示
                    for (int i = 0; i < bean.viewDesign.body.formView.components.size(); i++) {
                        // Each component's placeholder fields are replaced in place by record
                        // values. A field whose key is not in the record keeps its text.
                        ConfigModel.ViewDesign.Body.FormView.Components bean1 = bean.viewDesign.body.formView
                                .components.get
                                        (i);
                        // 判断文本控件，有&&&符为合并
                        if (bean1.value != null) {
                            String key = "";
                            // A value holding "&&&" merges two fields. For
                            // "[ds.name]&&&[ds.phone]", the first key is the text between the
                            // first "." and "&&&" with the brackets removed, which gives "name".
                            // Without "&&&", "[ds.name]" loses its last character and gives
                            // "name".
                            int i1 = bean1.value.indexOf("&&&");
                            if (i1 != -1) {
                                key = bean1.value.substring(bean1.value.indexOf(".") + 1, i1).replace("[", "")
                                        .replace("]", "");
                            } else {
                                // An empty value or the text "null" gives an empty key and is not
                                // cut.
                                if ("".equals(String.valueOf(bean1.value)) | "null".equals(String.valueOf(bean1
                                        .value)))
                                    key = "";
                                else
                                    key = bean1.value.substring(bean1.value.indexOf(".") + 1, bean1.value.length() -
                                            1).replace("[", "").replace("]", "");
                            }
                            if (dataMap.containsKey(key)) {
                                if (i1 != -1) {
                                    // The second key is everything after "&&&" without brackets
                                    // and "ds.", e.g. "phone". The value becomes first&&&second
                                    // only when both keys exist.
                                    String s1 = bean1.value.substring(i1 + 3, bean1.value.length()).replace("[", "")
                                            .replace("]", "").replace("ds.", "");
                                    if (dataMap.containsKey(s1)) {
                                        bean1.value = dataMap.get(key) + "&&&" + dataMap.get(s1);
                                    }
                                } else {
                                    // A null record value becomes empty text rather than "null".
                                    bean1.value = "null".equals(String.valueOf(dataMap.get(key))) ? ""
                                            : String.valueOf(dataMap.get
                                            (key));
                                }
                            }
                        }
                        // 图片路径
                        if (bean1.pictureURL != null && !"".equals(bean1.pictureURL)) {
                            // The picture URL uses the same bracket form as a plain value, so its
                            // last character is dropped before the lookup.
                            String key1 = bean1.pictureURL.substring(bean1.pictureURL.indexOf(".") + 1, bean1
                                    .pictureURL.length() - 1).replace("[", "").replace("]", "");
                            if (dataMap.containsKey(key1)) {
                                bean1.pictureURL = String.valueOf(dataMap.get(key1));
                            }
                        }
                        // 默认动作
                        if (bean1.defaultAction != null) {
                            // An action containing "ds." is resolved from the named record field.
                            // Any other non-null action is replaced by the record's own
                            // "defaultAction" entry when it has one.
                            if (bean1.defaultAction.contains("ds.")) {
                                String key1 = bean1.defaultAction.substring(bean1.defaultAction.indexOf(".") + 1,
                                        bean1.defaultAction.length() - 1).replace("[", "").replace("]", "");
                                if (dataMap.containsKey(key1)) {
                                    bean1.defaultAction = String.valueOf(dataMap.get(key1));
                                }
                            } else {
                                if (dataMap.containsKey("defaultAction")) {
                                    bean1.defaultAction = String.valueOf(dataMap.get("defaultAction"));
                                }
                            }
                        }

                        // 点击动作参数
                        String key1 = String.valueOf(bean1.parameter).replace("ds.", "").replace("[", "").replace
                                ("]", "");
                        // For parameter, items and isShow, the key is the whole field without
                        // "ds." and brackets. String.valueOf turns a null field into "null", which
                        // matches only if the record has such a key.
                        if (dataMap.containsKey(key1)) {
                            bean1.parameter = String.valueOf(dataMap.get(key1));
                        }
                        key1 = String.valueOf(bean1.items).replace("ds.", "").replace("[", "").replace("]", "");
                        if (dataMap.containsKey(key1)) {
                            bean1.items = String.valueOf(dataMap.get(key1));
                        }

                        // 是否显示
                        key1 = String.valueOf(bean1.isShow).replace("ds.", "").replace("[", "").replace("]", "");
                        if (dataMap.containsKey(key1)) {
                            // isShow is stored lowercased, so "TRUE" becomes "true".
                            bean1.isShow = String.valueOf(dataMap.get(key1)).toLowerCase();
                        }

                        key1 = String.valueOf(bean1.isSign).replace("ds.", "").replace("[", "").replace("]", "");
                        if (dataMap.containsKey(key1)) {
                            String isSignStr = dataMap.get(key1).toString().toLowerCase();
                            // A record isSign of "false", in any letter case, removes the bottom
                            // toolbar, which also stops the record's toolbar entries below from
                            // being added.
                            if ("false".equals(isSignStr)) {
                                bean.viewDesign.bottom.toolsBar = null;
                            }
                        }
                    }

                    // 底部菜单，都是直接取值付给实体类,给底部菜单赋值
                    if (dataMap.containsKey("toolsBar") && bean.viewDesign.bottom.toolsBar != null) {
                        // The record's toolsBar is a list of maps whose entries are cast to
                        // String. Each map becomes a new toolbar item appended after the
                        // configured ones.
                        List list = (List) dataMap.get("toolsBar");
                        for (int i = 0; i < list.size(); i++) {
                            ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar = new ConfigModel().new
                                    ViewDesign().new Bottom().new ToolsBar();
                            Map<String, Object> mapTemp = (Map<String, Object>) list.get(i);
                            toolsBar.caption = (String) mapTemp.get("caption");
                            toolsBar.iconType = (String) mapTemp.get("iconType");
                            toolsBar.iconUrl = (String) mapTemp.get("iconUrl");
                            toolsBar.onClick = (String) mapTemp.get("onClick");
                            toolsBar.requireField = (String) mapTemp.get("requireField");
                            bean.viewDesign.bottom.toolsBar.add(toolsBar);
                        }
                    }
                    // 填充ListView
                    cxlv.clearContentView();
                    // The list is cleared first, so it holds only this response's header, which
                    // shows the record's "cractName".
                    View view = LayoutInflater.from(PhoneBookDetailActivity.this).inflate(R.layout
                            .view_phonebookdetail_head, null, false);
                    ((TextView) view.findViewById(R.id.who)).setText(StringUtil.getString(dataMap.get("cractName")));
                    cxlv.addContentView(view);
                    // The adapter gets the updated config plus the record, so components show the
                    // substituted values.
                    cxlv.setAdapter(bean, false, dataMap);
                } catch (Exception e) {
                    // A failure while building the page is only printed, and the page keeps
                    // whatever was already set.
                    e.printStackTrace();
                }
            }
        }, "正在加载,请稍候...");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvBack) {
            finish();
        }
    }
}
