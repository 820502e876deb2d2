/*
 * Shows a paged, selectable list described by a JSON ConfigModel taken from the "model" extra. The
 * screen has a header tab bar, a bottom bar of configured action buttons and an XListView backed
 * by ListFromEditAdapter. getFromListData builds the page URL from the config's main data source,
 * then replaces or appends the adapter's data when the response arrives. A title-tab click fetches
 * a new config through GetConfigInfo, which calls configInfo to rebuild the bottom bar and reload
 * from page 1. Pull-to-refresh, load-more, the "com.refreshdata" broadcast and onRestart all drive
 * the shared pagestart and fromListData state.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.ListFromEditAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.view.HeadTabBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class FromListEditActivity extends CommonActivitySupport implements GetConfigInfo.ConfigInfo,XListView.IXListViewListener {
    private HeadTabBar head_tab_bar;
    private LinearLayout ll_edit;
    private RelativeLayout rl_content;
    private XListView xlv_show;
    /**
     * Holds the list rows and the set of selected item ids, which the bottom buttons read and
     * clearUuidSet empties.
     */
    private ListFromEditAdapter mListFromEditAdapter;
    /**
     * Accumulates every page loaded since the last reset to page 1; it is null until the first
     * successful response after a reset.
     */
    private FromListData fromListData;
    private ActionUtil actionUtil;
    private ConfigModel configModel;
    /**
     * One-based page number. onLoadMore raises it, and refresh or a new config resets it to 1. A
     * failed response lowers it again, so the next load-more asks for the same page.
     */
    private int pagestart = 1;
    /**
     * URL of the latest request, also given to AnalyseJsonUtil when the response is parsed.
     */
    private String urlString;
    private TextView tv_empty;
    private MyReceiver myReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        String model = getIntent().getStringExtra("model");
        // configModel must be parsed before initView, because the adapter is built from it there.
        configModel = new Gson().fromJson(model, ConfigModel.class);
        actionUtil=new ActionUtil(this);
        setContentView(R.layout.activity_fromlistedit);
        // Views are looked up before setConfigToView and initData, since both write into
        // head_tab_bar, ll_edit and the adapter.
        initView();
        setConfigToView();
        initData(configModel);

        // Registered for the whole activity lifetime; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.refreshdata");
        myReceiver = new MyReceiver();
        registerReceiver(myReceiver, filter);

    }

    private void setConfigToView() {
        head_tab_bar.setTopInfo(configModel.viewDesign.top);
        addBottom(configModel.viewDesign.bottom);
    }

    private void initData(ConfigModel configModel) {
        getFromListData(configModel.viewData.ds_Main.url);
    }

    private void initView() {
        head_tab_bar=(HeadTabBar) findViewById(R.id.head_tab_bar);
        ll_edit=(LinearLayout) findViewById(R.id.ll_edit);
        xlv_show=(XListView) findViewById(R.id.xlv_show);
        tv_empty=(TextView) findViewById(R.id.tv_empty);
        rl_content=(RelativeLayout) findViewById(R.id.rl_content);

        head_tab_bar.setLeftClickListener(this);
        head_tab_bar.setTitleTabClickListener(new HeadTabBar.TitleTabClickListener() {

            @Override
            public void onClick(ConfigModel.ViewDesign.Top.TitleTab titleTab) {
                // When the config defines mode-switch items, a tab change resets the view to the
                // first item. A "listView" item hides the edit bar and any other type shows it,
                // and clearing the uuid set drops earlier selections.
                if(null!=configModel.viewDesign.top.modelSwitchButton&&null!=configModel.viewDesign.top.modelSwitchButton.items&&configModel.viewDesign.top.modelSwitchButton.items.size()>0){
                    ConfigModel.ViewDesign.Top.ModelSwitchItem modelSwitchItem=configModel.viewDesign.top.modelSwitchButton.items.get(0);
                    if("listView".equals(modelSwitchItem.type)){
                        ll_edit.setVisibility(View.GONE);
                    }else{
                        ll_edit.setVisibility(View.VISIBLE);
                    }
                    mListFromEditAdapter.setTemp(modelSwitchItem);
                    head_tab_bar.switchItem(modelSwitchItem);
                    mListFromEditAdapter.clearUuidSet();
                }
                // The new tab's config arrives asynchronously through the configInfo callback
                // below.
                GetConfigInfo getConfigInfo=new GetConfigInfo(FromListEditActivity.this, FromListEditActivity.this);
                getConfigInfo.getConfigInfoData(titleTab.onClick);
            }
        });
        head_tab_bar.setRightClickListener(new HeadTabBar.RightClickListener() {

            @Override
            public void onClick(ConfigModel.ViewDesign.Top.ModelSwitchItem modelSwitchItem) {
                // Switching mode only changes the edit bar and the adapter template; the data is
                // not reloaded.
                if ("listView".equals(modelSwitchItem.type)) {
                    ll_edit.setVisibility(View.GONE);
                } else {
                    ll_edit.setVisibility(View.VISIBLE);
                }
                mListFromEditAdapter.setTemp(modelSwitchItem);
            }
        });

        mListFromEditAdapter=new ListFromEditAdapter(this, configModel, actionUtil);
        xlv_show.setAdapter(mListFromEditAdapter);
        // Load-more stays off until a response brings a full page.
        xlv_show.setPullLoadEnable(false);
        // Image loading is paused both while the list is being dragged and while it flings.
        xlv_show.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, true));
        xlv_show.setXListViewListener(this);

    }

    private void addBottom(ConfigModel.ViewDesign.Bottom bottom) {
        // With no bottom section the method returns before removeAllViews, so buttons from the
        // previous config stay on screen.
        if(null==bottom){
            return;
        }
        // Cleared first so that rebuilding after a config change does not duplicate buttons.
        ll_edit.removeAllViews();
        List<ConfigModel.ViewDesign.Bottom.ToolsBar> toolsBars = bottom.toolsBar;
        WindowsManagerUtil wmUtil = new WindowsManagerUtil(FromListEditActivity.this);
        for (int i = 0; i < toolsBars.size(); i++) {
            final ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar = toolsBars.get(i);
            Button btn = new Button(this);
            btn.setTag(i);
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            params.setMargins(0, 0, 10, 0);
            btn.setLayoutParams(params);
            btn.setGravity(Gravity.CENTER);
            // The literal text "null" counts as unset. Color.parseColor throws
            // IllegalArgumentException on an unrecognised colour, and Integer.parseInt throws
            // NumberFormatException on a non-integer font size.
            if (!TextUtils.isEmpty(toolsBar.fontColor)&&!"null".equals(toolsBar.fontColor)) {
                btn.setTextColor(Color.parseColor(toolsBar.fontColor));
            }
            if (!TextUtils.isEmpty(toolsBar.backgroundColor)&&!"null".equals(toolsBar.backgroundColor)) {
                btn.setBackgroundColor(Color.parseColor(toolsBar.backgroundColor));
            }
            if (!TextUtils.isEmpty(toolsBar.fontsize)&&!"null".equals(toolsBar.fontsize)) {
                // The int is widened to float and applied in scaled-pixel units.
                btn.setTextSize(Integer.parseInt(toolsBar.fontsize));
            }

            btn.setText(toolsBar.caption);
            ll_edit.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A button whose config has no action does nothing when tapped.
                    if (TextUtils.isEmpty(toolsBar.onClick)) {
                        return;
                    }
                    String onClick = toolsBar.onClick;
                    // Entries from index 2 onward are treated as key=value pairs. An entry without
                    // "=" aborts with a toast, and one that splits into fewer than two parts, such
                    // as "id=", aborts silently.
                    String[] split = actionUtil.subTxtArray(onClick);
                    String key = "";
                    for (int j = 2; j < split.length; j++) {
                        if (split[j].indexOf("=") == -1) {
                            toast("按钮的键值对格式错误,缺少\"=\"符号");
                            return;
                        }
                        String[] split2 = split[j].split("=");
                        if (split2.length < 2) {
                            return;
                        }
						// For a value of "[this.itemId]", stripping "[this." and "]" leaves
						// "itemId", so key becomes the adapter's selected item ids; otherwise key
						// stays "".
						if("itemId".equals(split2[1].replace("[this.", "").replace("]", ""))){
							key = mListFromEditAdapter.getItemIds();
						}
                    }
                    // Runs the configured action, passing the collected item ids (or "") as the
                    // key argument.
                    actionUtil.setOnclick(onClick, key, null,"",configModel.viewTemplate.id);
                }
            });
        }
    }

    private void getFromListData(String listUrl) {
        if (TextUtils.isEmpty(listUrl)) {
            toast("数据转换错误");
            return;
        }
        if (!listUrl.contains("http:") && !listUrl.contains("https:")) {
            toast("url格式错误");
            return;
        }
        String flag = listUrl.substring(listUrl.length() - 1, listUrl.length());
        String url = listUrl + ("&".equals(flag) ? "" : "&");
        // 判断是否包含page
        if (url.indexOf("page=") != -1) {
            String childUrl = url.substring(url.indexOf("page="), url.length());
            childUrl = childUrl.substring(0, childUrl.indexOf("&"));
            url = url.replace(childUrl, "page=" + pagestart);
        } else {
            url += ("&".equals(flag) ? "" : "&") + "page=" + pagestart + "&";
        }
        urlString = getHttpUrl(url);
        StringRequestUtil stringRequestUtil = new StringRequestUtil(FromListEditActivity.this, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        LogUtil.e("FromListEditActivity", "====首次请求:" + arg0);
                        // The loading dialog is held statically on StringRequestUtil, so the
                        // listener closes it itself.
                        if (StringRequestUtil.dialog != null) {
                            StringRequestUtil.dialog.dismiss();
                        }
                        // A body containing this exact failure object is treated as an error, and
                        // the page counter is rolled back.
                        if(arg0.contains("{\"IsSuccess\":false}")){
                            toast("数据读取错误");
                            if(pagestart>1) pagestart--;
                            return;
                        }
                        // Every "{}" becomes an empty string literal, so empty objects are parsed
                        // as empty strings.
                        arg0 = arg0.replace("{}", "\"\"");
                        FromListData pageData = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, arg0, FromListEditActivity.this,
                                "FromListData");
                        if(null==pageData){
                            toast("数据读取错误");
                            if(pagestart>1) pagestart--;
                            return;
                        }
                        // Page 1 replaces both the held data and the adapter's data. Later pages
                        // append to both, and a page with null data changes nothing.
                        if (pagestart == 1) {
                            fromListData = pageData;
                            mListFromEditAdapter.setData(fromListData);
                        } else {
                            if (null != pageData.data) {
                                fromListData.data.addAll(pageData.data);
                                mListFromEditAdapter.addData(pageData);
                            }
                        }
                        // With no rows the list is hidden, the empty text is shown and load-more
                        // is disabled.
                        if(null==fromListData||fromListData.data.size()==0){
                            tv_empty.setVisibility(View.VISIBLE);
                            xlv_show.setVisibility(View.GONE);
                            xlv_show.setPullLoadEnable(false);
                        }else{
                            tv_empty.setVisibility(View.GONE);
                            xlv_show.setVisibility(View.VISIBLE);
                            // A page of fewer than 20 rows is taken as the last one. For example,
                            // 20 rows leave load-more on, while 13 rows or null data turn it off.
                            if(null==pageData.data||pageData.data.size()<20){
                                xlv_show.setPullLoadEnable(false);
                            }else{
                                xlv_show.setPullLoadEnable(true);
                            }
                        }
                        mListFromEditAdapter.notifyDataSetChanged();
                    }
                }, "正在读取,请稍后...");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvBack:
                // The back button runs the configured left-button action, passing its caption and
                // the config's menus.
                actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick, configModel.viewDesign.top.leftButton.caption,configModel.viewDesign.menus,"",configModel.viewTemplate.id);
                break;
            default:
                break;
        }
    }

    @Override
    public void configInfo(String json) {
        // Called by GetConfigInfo after a title-tab click. The new config replaces the old one for
        // the tabs, the bottom bar and the data URL, and paging restarts from page 1.
        configModel = new Gson().fromJson(json, ConfigModel.class);
        head_tab_bar.setTabChange(configModel.viewDesign.top);
        addBottom(configModel.viewDesign.bottom);
        pagestart = 1;
        fromListData=null;
        getFromListData(configModel.viewData.ds_Main.url);
    }

    @Override
    public void onRefresh() {
        // Clearing fromListData makes the next response replace the list rather than append to it.
        pagestart = 1;
        fromListData = null;
        getFromListData(configModel.viewData.ds_Main.url);
        // The refresh indicator is stopped right after the request is started, not in the response
        // listener.
        xlv_show.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; the response listener moves it back if the load
        // fails.
        pagestart++;
        getFromListData(configModel.viewData.ds_Main.url);
        xlv_show.stopLoadMore();
    }

    class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if("com.refreshdata".equals(action)){
                // Selections are cleared before the reload so no ids from the old rows remain
                // selected.
                mListFromEditAdapter.clearUuidSet();
                onRefresh();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver here pairs with the registerReceiver call in setUpViewAndData.
        if(null!=myReceiver){
            unregisterReceiver(myReceiver);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every return to this activity reloads the list from page 1.
        onRefresh();
    }
}
