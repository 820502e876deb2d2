/*
 * Lists phone book entries from a config passed in the intent and routes taps on them to actions
 * chosen by each row's item type. Every data URL it loads is pushed onto urlMap under keys 0 to
 * n-1, so the back button can step to the previous list before leaving the page. Rows arrive
 * through the dataInfo callback, which also stores the model the click handler reads. The action
 * helper calls changeData to load a new list, and the action button sends the selected rows as one
 * broadcast and closes the page.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.PhoneBookListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.GetDataInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PhoneBookListActivity extends CommonActivitySupport implements GetDataInfo.DataInfo,
        ActionUtil.ChangeActivityData {
    ConfigModel model;

    HeadBar headBar;

    XListView xListView;

    PhoneBookListAdapter adapter;

    ActionUtil actionUtil;

    /**
     * Last loaded data; row clicks index into its data list.
     */
    InfoValueModel flcModel;

    Button btnAction;

    /**
     * URL history keyed by position; the current URL sits at key size()-1.
     */
    Map<Integer, String> urlMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_phonebooklist);

        urlMap = new HashMap<>();

        actionUtil = new ActionUtil(this);

        // Without the "model" extra only a toast is shown and the list is never set up.
        if (!getIntent().hasExtra("model")) {
            toast("数据传递出错了！");
            return;
        }

        model = new Gson().fromJson(getIntent().getStringExtra("model"), ConfigModel.class);

        adapter = new PhoneBookListAdapter(model, PhoneBookListActivity.this);

        initView();
    }


    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTopInfo(model.viewDesign.top);

        headBar.setHeadBarOnclick(this);

        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullLoadEnable(false);

        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into the loaded rows.
                Map<String, Object> data = flcModel.data.get(position);
                // 列表项类型
                String stringEx = StringUtil.getString(model.viewDesign.body.contentList.itemType);
                String stringItemType = StringUtil.getConfigKey(stringEx);
                // 解析，判断是否有关键字
                if (data.containsKey(stringItemType)) {
                    stringItemType = StringUtil.getString(data.get(stringItemType));
                }
                // Type "10000" first resolves a "[ds." onClick from the row, then puts the row id
                // in place of "ds.uuid" and "this.itemId".
                if ("10000".equals(stringItemType)) {
                    String clickCon = model.viewDesign.body.contentList.onClick;
                    String uuId = StringUtil.getString(data.get(StringUtil.getConfigKey(model.viewDesign.body
                            .contentList.itemId)));
                    if (clickCon.contains("[ds.")) {
                        clickCon = StringUtil.getConfigKey(clickCon);
                        if (data.containsKey(clickCon)) {
                            clickCon = StringUtil.getString(data.get(clickCon));
                        }
                    }
                    clickCon = clickCon.replace("ds.uuid", uuId).replace("this.itemId", uuId);
                    if (clickCon.contains("openRSView")) {
                        actionUtil.getConfigInfo(clickCon, uuId);
                    } else {
                        // Registering this activity lets a reload action come back through
                        // changeData.
                        actionUtil.setChangeActivityData(PhoneBookListActivity.this);
                        // 判断是否是reloadRSView
                        if (clickCon.contains("reloadRSView")) {
                            // For reloadRSView, a trailing "&" in the built string is cut, so
                            // "...?a=1&" becomes "...?a=1".
                            clickCon = getHttpUrl(clickCon);
                            String s = clickCon.substring(clickCon.length() - 1);
                            if ("&".equals(s)) {
                                clickCon = clickCon.substring(0, clickCon.length() - 1);
                            }

                        }
                        actionUtil.setOnclick(clickCon, uuId, null, "", "");
                    }
                } else if ("10001".equals(stringItemType)) {

                } else if ("U".equals(stringItemType)) {
                    // Type "10001" does nothing on tap. Type "U" uses onViceClick with each
                    // placeholder replaced by its row value and the sub-item id taken from the
                    // row; only openRSView actions run, and anything else shows an error toast.
                    String clickCon = model.viewDesign.body.contentList.onViceClick;
                    String s = StringUtil.getConfigKey(model.viewDesign.body.contentList.subItemId);
                    if (data.containsKey(s)) {
                        s = StringUtil.getString(data.get(s));
                    }
                    String[] subtxtArray = StringUtil.subTxtArray(clickCon);
                    for (String t : subtxtArray) {
                        String key = StringUtil.getConfigKey(t);
                        if (data.containsKey(key)) {
                            clickCon = clickCon.replace(t, StringUtil.getString(data.get(key)));
                        }
                    }

                    if (clickCon.contains("openRSView")) {
                        actionUtil.getConfigInfo(clickCon, s);
                    } else {
                        toast("点击事件配置错误");
                    }
                } else {
                    // Any other type follows the 10000 path without resolving "[ds." actions or
                    // trimming reload URLs.
                    String clickCon = model.viewDesign.body.contentList.onClick;
                    String uuId = StringUtil.getString(data.get(StringUtil.getConfigKey(model.viewDesign.body
                            .contentList.itemId)));
                    clickCon = clickCon.replace("ds.uuid", uuId).replace("this.itemId", uuId);
                    if (clickCon.contains("openRSView")) {
                        actionUtil.getConfigInfo(clickCon, uuId);
                    } else {
                        actionUtil.setChangeActivityData(PhoneBookListActivity.this);
                        actionUtil.setOnclick(clickCon, uuId, null, "", "");
                    }
                }

            }
        });

        btnAction = (Button) findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this);

        // 请求网络
        String url = getHttpUrl(model.viewData.ds_Main.url);

        // The first URL goes in at key 0 and starts the back-navigation history.
        urlMap.put(urlMap.size(), url);

        GetDataInfo dataInfo = new GetDataInfo(this, this);
        dataInfo.getDataInfo(url);
    }

    /**
     * Shows the action button when type is true and hides it otherwise.
     */
    public void goneBtn(boolean type) {
        if (type)
            btnAction.setVisibility(View.VISIBLE);
        else
            btnAction.setVisibility(View.GONE);
    }

    /**
     * 点击动作
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tvBack) {
            // Back pops the current URL. With {0:A, 1:B} it removes B and reloads A; with only
            // {0:A} the history empties and the top left button action runs instead.
            urlMap.remove(urlMap.size() - 1);
            if (urlMap.size() == 0) {
                // 相当于返回上级
                actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, "返回", null, "", "");
            } else {
                GetDataInfo dataInfo = new GetDataInfo(this, this);
                dataInfo.getDataInfo(urlMap.get(urlMap.size() - 1));
            }
        } else if (id == R.id.ivRight) {
            // The right button runs its action together with the configured menus.
            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, "返回", model.viewDesign.menus, "", "");
        } else if (id == R.id.btnAction) {
            String isSelectName = "";
            String isSelectId = "";
            Map selectedMap = adapter.getSelectedMap();
            // With nothing selected, a toast names the page title and the page stays open.
            if (selectedMap.size() == 0) {
                toast("请选择" + model.viewDesign.top.title);
                return;
            }
            // Selected ids and names are each joined with ";" in key set order, then combined as
            // names&&&ids. For example, {a1:X, b2:Y} gives "X;Y&&&a1;b2".
            Set<String> strings = (Set<String>) selectedMap.keySet();
            for (String s : strings) {
                isSelectId += "".equals(isSelectId) ? s : (";" + s);
                isSelectName += "".equals(isSelectName) ? (String) selectedMap.get(s) : (";" + (String) selectedMap.get(s));
            }
            isSelectId = isSelectName + "&&&" + isSelectId;
            // 发送广播
            Intent intent = new Intent();
            // The result is broadcast with action "com.jsr", tagged with the id of the item that
            // opened this page.
            intent.setAction("com.jsr");
            intent.putExtra("inputSelectedType", isSelectId);
            intent.putExtra("inputTag", getIntent().getStringExtra("onclickItemId"));
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void dataInfo(InfoValueModel model) {
        // The adapter list is replaced, and the model is kept for row clicks.
        adapter.setList(model.data);
        this.flcModel = model;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void changeData(String url) {
        // The action text is split and its second piece is the new list URL. Fewer than two pieces
        // shows an error toast and loads nothing.
        String[] strings = actionUtil.subTxtArray(url);
        if (strings.length < 2) {
            toast("数据配置错误!");
            return;
        }
        url = strings[1];
        url = getHttpUrl(url);
        // The new URL is pushed so that back returns to the list shown before it.
        urlMap.put(urlMap.size(), url);
        GetDataInfo dataInfo = new GetDataInfo(this, this);
        dataInfo.getDataInfo(url);
    }
}
