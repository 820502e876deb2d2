/*
 * Shows a form built from a ConfigModel passed as JSON in the "model" extra, then fills it with
 * one record fetched from the URL in the "dataUrl" extra. setUpViewAndData parses the config, sets
 * up the head bar, starts the request, and registers a receiver that finishes the activity on
 * "com.closethis". The response handler copies record fields into each component's value,
 * parameter, items and isShow placeholders. It also appends any toolbar buttons from the record,
 * binds the list, and shows a workflow chart when the record has one. Picked image and photo
 * results are forwarded to the list view through PhotoPath, and onDestroy clears
 * SelectMuchActivity's static maps and unregisters both receivers.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.lorvinia.util.CrameUtils;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FlowChartAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.MyScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushFromActivity extends CommonActivitySupport {
    ConfigModel model;
    CustomXmlListView xmlListView;
    /**
     * Holds the same object as xmlListView, assigned at the end of setUpViewAndData;
     * onActivityResult hands picked paths to it.
     */
    PhotoPath photopath;
    ReceiveBroadCast receiveBroadCast;
    MyScrollView myScrollView;
    WindowsManagerUtil windowsManagerUtil;
    private String url;
    HeadBar headBar;
    ActionUtil actionUtil;
    /**
     * Static, so it is shared across instances and keeps the previous value when an intent arrives
     * without an "orgUuid" extra.
     */
    public static String orgUuid = "";
    ListView listView;
    CrameUtils crameUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_from);
        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil = ActionUtil.newInstance(this);
        xmlListView = (CustomXmlListView) findViewById(R.id.xmlListView);
        myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
        // Width is the full window width and height matches the parent; the same params object is
        // applied to both list views.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowsManagerUtil.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
        xmlListView.setLayoutParams(params);
        headBar = (HeadBar) findViewById(R.id.headBar);
        listView = (ListView) findViewById(R.id.listview);
        listView.setLayoutParams(params);

        String Configmodel = getIntent().getStringExtra("model");
        if (getIntent().hasExtra("orgUuid")) {
            orgUuid = getIntent().getStringExtra("orgUuid");
        }
        // Gson returns null for a null string, so a missing "model" extra leaves model null and
        // getFromData only shows a toast.
        model = new Gson().fromJson(Configmodel, ConfigModel.class);
        if (model != null) {
            setHeadBarConfig(model);
        }
        // The request runs asynchronously, so its response arrives after the receiver and
        // photopath below are set.
        getFromData();
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.closethis");
        registerReceiver(receiveBroadCast, intentFilter);
        crameUtils = new CrameUtils();
        photopath = xmlListView;
    }

    private void getFromData() {
        if (model == null) {
            toast("数据加载失败,请稍候再试!");
            return;
        }
        if (!getIntent().hasExtra("dataUrl")) {
            toast("推送消息的接口Url拼接错误");
            return;
        }
        url = getIntent().getStringExtra("dataUrl");
        // The converted URL is kept in the url field because the response handler passes it to
        // AnalyseJson.
        url = getHttpUrl(url);
        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    LogUtil.d("response", response);
                    InfoValueModel infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url, response, PushFromActivity.this
                            , "InfoValueModel");
                    // A record must come from either data or records; if both are null the form is
                    // left unbound.
                    if (infoValueModel == null || (infoValueModel.data == null && infoValueModel.records == null)) {
                        toast("数据读取错误");
                        return;
                    }
                    Map<String, Object> map = new HashMap<>();
                    // data takes precedence and only its first element is used; records is already
                    // a single map.
                    if (infoValueModel.data != null) {
                        map = infoValueModel.data.get(0);
                    } else if (infoValueModel.records != null) {
                        map = infoValueModel.records;
                    }
                    // 工具栏动作里的 [this.itemId] 是这条记录的 id
                    getIntent().putExtra("onclickItemId", String.valueOf(map.get("id")));

                    // Each component's placeholders are replaced in place, so model itself is
                    // mutated before it is bound to the list.
                    for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
                        ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components.get(i);
                        String key = "";
                        // A value holding "&&&" names two fields. For "ds.[name]&&&ds.[code]",
                        // first points at "&&&", key becomes "name", and key1 below becomes
                        // "code".
                        int first = components.value == null ? -1 : components.value.indexOf("&&&");
                        if (first != -1) {
                            key = components.value.substring(components.value.indexOf(".") + 1, first);
                            key = key.replace("[", "").replace("]", "");
                        } else if ("".equals(String.valueOf(components.value)) | "null".equals(String.valueOf(components.value))) {
                            // empty value: key stays ""
                        } else {
                            // The last character is cut off along with everything up to the first
                            // dot, so "ds.[title]" gives "[title" and then "title". With no dot,
                            // indexOf gives -1 and the substring starts at 0.
                            key = components.value.substring(components.value.indexOf(".") + 1, components.value.length() - 1);
                            key = key.replace("[", "").replace("]", "");
                        }
                        if (map.containsKey(key)) {

                            if (first != -1) {
                                String key1 = components.value.substring(first + 3, components.value.length());
                                key1 = key1.replace("[", "").replace("]", "").replace("ds.", "");
                                if (map.containsKey(key1)) {
                                    // The pair is written only when both fields exist; otherwise
                                    // the placeholder text stays as it was.
                                    components.value = map.get(key) + "&&&" + map.get(key1);
                                }
                            } else {
                                // A null or literal "null" record value becomes an empty string
                                // instead of the text "null".
                                components.value = "null".equals(String.valueOf(map.get(key))) ? "" : String.valueOf(map.get(key));
                            }

                        }
                        // String.valueOf turns a null parameter into "null", which matches only if
                        // the record has a key named "null".
                        key = String.valueOf(components.parameter).replace("ds.", "");
                        key = key.replace("[", "").replace("]", "");
                        if (map.containsKey(key)) {
                            components.parameter = String.valueOf(map.get(key));
                        }
                        key = String.valueOf(components.items).replace("ds.", "");
                        key = key.replace("[", "").replace("]", "");
                        if (map.containsKey(key)) {
                            components.items = String.valueOf(map.get(key));
                        }
                        key = String.valueOf(components.isShow).replace("ds.", "");
                        key = key.replace("[", "").replace("]", "");
                        if (map.containsKey(key)) {
                            // Lowercased so that values such as "TRUE" become "true".
                            components.isShow = String.valueOf(map.get(key)).toLowerCase();
                        }
                        key = String.valueOf(components.isSign).replace("ds.", "").replace("[", "").replace("]", "");
                        if (map.containsKey(key)) {
                            if ("false".equals(String.valueOf(map.get(key)).toLowerCase())) {
                                // A false isSign field drops the configured toolbar; toolbar
                                // buttons from the record below then start a new list.
                                model.viewDesign.bottom.toolsBar = null;
                            }
                        }

                    }
                    // 动态添加底部按钮
                    if (map.containsKey("toolsBar")) {
                        // The unchecked cast and the String casts below throw ClassCastException
                        // on unexpected shapes, which the catch turns into a toast.
                        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("toolsBar");
                        if (model.viewDesign.bottom.toolsBar == null) {
                            model.viewDesign.bottom.toolsBar = new ArrayList<>();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // Each inner class needs an enclosing instance, so a throwaway
                            // ConfigModel, ViewDesign and Bottom are created just to build one
                            // ToolsBar.
                            ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar = (new ConfigModel()).new ViewDesign().new Bottom().new ToolsBar();
                            Map<String, Object> buttonMap = list.get(i);
                            toolsBar.caption = (String) buttonMap.get("caption");
                            toolsBar.iconType = (String) buttonMap.get("iconType");
                            toolsBar.iconUrl = (String) buttonMap.get("iconUrl");
                            toolsBar.onClick = (String) buttonMap.get("onClick");
                            toolsBar.requireField = (String) buttonMap.get("requireField");
                            model.viewDesign.bottom.toolsBar.add(toolsBar);
                        }
                    }
                    // Binds only after all placeholders and buttons are filled, since the adapter
                    // renders from model.
                    xmlListView.setAdapter(model);
                    flowChart(infoValueModel);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("数据转换错误");
                }

            }
        }, "正在加载,请稍候...");
    }

    /**
     * Picks the record the same way as the response handler; the chart list is visible only when
     * the record has a "workflowchart" key, and the scroll view is stepped back a page if it is
     * past the first.
     */
    private void flowChart(InfoValueModel infoValueModel1) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (infoValueModel1.data != null) {
            map = infoValueModel1.data.get(0);
        } else if (infoValueModel1.records != null) {
            map = infoValueModel1.records;
        }
        if (!map.containsKey("workflowchart")) {
            listView.setVisibility(View.GONE);
            return;
        }
        listView.setVisibility(View.VISIBLE);
        FlowChartAdapter flowChartAdapter = new FlowChartAdapter(PushFromActivity.this);
        flowChartAdapter.setInfoValueModel(infoValueModel1);
        listView.setAdapter(flowChartAdapter);
        if (myScrollView.currentPage > 0) {
            myScrollView.prePage();
        }
    }

    /**
     * Requires a non-null model; head bar clicks are routed to this activity's onClick.
     */
    private void setHeadBarConfig(ConfigModel configModel) {
        headBar.setTopInfo(configModel.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    @Override
    protected void onDestroy() {
        // These static maps belong to SelectMuchActivity and are emptied so their selections do
        // not carry over.
        if (SelectMuchActivity.orgMapAct != null) {
            SelectMuchActivity.orgMapAct.clear();
        }
        if (SelectMuchActivity.allmaps != null) {
            SelectMuchActivity.allmaps.clear();
        }
        // Assumes setUpViewAndData ran and registered this receiver.
        unregisterReceiver(receiveBroadCast);
        // The list view's upload receiver is registered only once a file was picked, so its
        // unregister is guarded as in FromActivity.
        try {
            unregisterReceiver(xmlListView.uploadFileBroadCast);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * 结束本界面与其他界面传递的数据
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any component can close this screen by broadcasting the "com.closethis" action.
            if ("com.closethis".equals(intent.getAction())) {
                finish();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 666 steps the scroll view back one page whatever the result code.
        if (requestCode == 666) {
            myScrollView.prePage();
        }
        // Request 4 needs RESULT_OK and a data intent; its URI is resolved to a file path by
        // crameUtils. Request 2 needs only RESULT_OK and calls getPhotopath with no argument.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String imagepath = crameUtils.getPath(PushFromActivity.this, uri);
            photopath.getImagepath(imagepath);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            photopath.getPhotopath();
        }

    }

    /**
     * Callback implemented by the list view so the activity can pass activity results to it.
     */
    public interface PhotoPath {
        void getImagepath(String path);

        void getPhotopath();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A fresh ActionUtil is obtained on every click, replacing the one from setUpViewAndData.
        actionUtil = ActionUtil.newInstance(PushFromActivity.this);
        switch (v.getId()) {
            case R.id.tvBack:
                // Opens HomePageActivity without finishing this activity.
                startActivity(new Intent(PushFromActivity.this, HomePageActivity.class));

                break;
            case R.id.ivRight:// 右上角按钮
                // Needs model and its top.rightButton to be non-null; the button's action,
                // caption, the menus and the template id are handed to ActionUtil, with an empty
                // string as the fourth argument.
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);

                break;
        }

    }

}
