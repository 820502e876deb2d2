/*
 * Shows a list with a search box and refresh/load-more callbacks, configured by the JSON in the
 * intent extra "model". setUpViewAndData builds the views, parses the configuration, wires the
 * search box and loads the main data source URL if one is set. getFromListData rewrites the page
 * parameter and sends the request. On response it replaces fromListData (page 1) or extends it
 * (later pages), then hands its rows to the adapter. pagestart is shared paging state: refresh and
 * search reset it to 1, load-more advances it, failed responses step it back, and listUrl lets
 * load-more continue whichever list was requested last.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.ScrollPicListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromList2Data;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 有搜索框的列表模板
 */
public class FromPicList2Activity extends CommonActivitySupport implements XListView.IXListViewListener, FileSearchView.changeViewHeight, FileSearchView.startSearch {
    private HeadBar headBar;
    private XListView xListView;
    private TextView tvTs;
    private ScrollPicListAdapter adapter;
    private int pagestart = 1;
    /**
     * Holds all rows accumulated so far; page 1 replaces the whole object and later pages append
     * to its data list.
     */
    private FromList2Data fromListData;
    private ConfigModel model;
    private ActionUtil actionUtil;
    private FileSearchView fileSearch;
    private LinearLayout llContent;
    private WindowsManagerUtil wmUtil;
    /**
     * Full request URL of the latest call, also passed to AnalyseJsonUtil when parsing its
     * response.
     */
    private String urlString = "";
    /**
     * URL of the list currently shown, before the page rewrite. Load-more requests it again.
     */
    private String listUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_fromlist);
        initView();
        initData();
        setHeadBarConfig();
        if (!TextUtils.isEmpty(model.viewData.ds_Main.url)) {
            getFromListData(model.viewData.ds_Main.url);
        }
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        xListView = (XListView) findViewById(R.id.xListView);
        tvTs = (TextView) findViewById(R.id.tvTs);
        fileSearch = (FileSearchView) findViewById(R.id.fileSearch);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        // Load-more stays off until a response brings a full page of 20 rows.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initData() {
        String param = getIntent().getStringExtra("model");
        model = new Gson().fromJson(param, ConfigModel.class);
        actionUtil = new ActionUtil(this);
        wmUtil = new WindowsManagerUtil(this);
        fileSearch.setChangeViewHeight(this);
        fileSearch.setStartSearch(this);
        if(model.viewDesign.body.search != null){
            fileSearch.setSearch(model.viewDesign.body.search);
            fileSearch.setVisibility(View.VISIBLE);
        }
        // The adapter is created only when the intent's "vTempId" extra equals "LT_STR_008".
        if ("LT_STR_008".equals(getIntent().getStringExtra("vTempId"))) {
            adapter = new ScrollPicListAdapter(this, model);
        }
        xListView.setAdapter(adapter);
    }

    private void setHeadBarConfig() {
        headBar.setVisibility(View.VISIBLE);
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }


    private void getFromListData(String url) {
        // URLs containing neither "http:" nor "https:" are rejected with a toast and no request is
        // sent.
        if (!url.contains("http:") && !url.contains("https:")) {
            showToast("url格式错误");
            return;
        }
        // Stored before the page rewrite, so load-more can apply its own page number to the same
        // base URL.
        listUrl = url;
        url = url + ("&".equals(url.substring(url.length() - 1, url.length())) ? "" : "&");
        String pageSearch = "";
        if (url.indexOf("page=") != -1) {
            pageSearch = url.substring(url.indexOf("page="), url.length());
            url = url.replace(pageSearch.substring(0, pageSearch.indexOf("&")), "page=" + pagestart );
        } else {
            url = url + "page=" + pagestart + "&";
        }
        urlString = getHttpUrl(url);
        new StringRequestUtil(this, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (StringRequestUtil.dialog != null)
                    StringRequestUtil.dialog.dismiss();
                // A response containing this exact failure object counts as an error; the page is
                // stepped back so the next load-more requests the same page.
                if (response.contains("{\"IsSuccess\":false}")) {
                    toast("数据读取错误");
                    if (pagestart > 1) pagestart--;
                    return;
                }
                FromList2Data pageData = (FromList2Data) AnalyseJsonUtil.AnalyseJson(urlString, response, FromPicList2Activity.this, "FromList2Data");
                if (pageData == null) {
                    toast("数据读取错误");
                    if (pagestart > 1) pagestart--;
                    return;
                }
                if (pagestart == 1) {
                    fromListData = pageData;
                } else if (pageData.data != null) {
                    fromListData.data.addAll(pageData.data);
                }

                if (fromListData == null) {
                    tvTs.setVisibility(View.VISIBLE);
                    xListView.setVisibility(View.GONE);
                    xListView.setPullLoadEnable(false);
                } else {
                    if (fromListData.data == null || fromListData.data.size() == 0) {
                        // The tips text replaces the hint only when it is neither empty nor the
                        // text "null", which is what String.valueOf gives for a null field.
                        if (!"".equals(String.valueOf(fromListData.tips)) & !"null".equals(String.valueOf(fromListData.tips))) {
                            tvTs.setText(String.valueOf(fromListData.tips));
                        }
                        tvTs.setVisibility(View.VISIBLE);
                        xListView.setVisibility(View.GONE);
                        xListView.setPullLoadEnable(false);
                    } else {
                        tvTs.setVisibility(View.GONE);
                        xListView.setVisibility(View.VISIBLE);
                        // Load-more is judged on this page alone: fewer than 20 new rows, e.g. 7,
                        // turns it off even if the total list is longer.
                        if (pageData.data == null || pageData.data.size() < 20) {
                            xListView.setPullLoadEnable(false);
                        } else
                            xListView.setPullLoadEnable(true);
                    }
                }

                adapter.setData(fromListData.data);
            }
        }, "正在读取,请稍候...");
    }

    @Override
    public void onRefresh() {
        // Page 1 is requested again and replaces the list.
        pagestart = 1;
        // Uses the main data source URL, so a refresh also leaves any search results and resets
        // listUrl to that URL.
        getFromListData(model.viewData.ds_Main.url);
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        pagestart++;
        // listUrl may be a search URL, so load-more pages through search results after a search.
        getFromListData(listUrl);
        xListView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        actionUtil = new ActionUtil(this);
        if (v.getId() == R.id.tvBack) {
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        }
    }

    @Override
    public void changeViewHeight(boolean isBig) {
        LinearLayout.LayoutParams params;
        // The search box is laid out 80dp tall when expanded and 40dp otherwise, with 5dp margins
        // on every side in both cases.
        if (isBig){
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wmUtil.dip2px(80.0F));
            params.leftMargin = wmUtil.dip2px(5.0F);
            params.rightMargin = wmUtil.dip2px(5.0F);
            params.topMargin = wmUtil.dip2px(5.0F);
            params.bottomMargin = wmUtil.dip2px(5.0F);
            fileSearch.setLayoutParams(params);
        }else{
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wmUtil.dip2px(40.0F));
            params.leftMargin = wmUtil.dip2px(5.0F);
            params.rightMargin = wmUtil.dip2px(5.0F);
            params.topMargin = wmUtil.dip2px(5.0F);
            params.bottomMargin = wmUtil.dip2px(5.0F);
            fileSearch.setLayoutParams(params);
        }
    }

    @Override
    public void startSearch(String where) {
        // If encoding fails, the exception is only printed and the unencoded text is used.
        try {
            where = URLEncoder.encode(where,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The encoded text replaces the placeholder "this.searchWhere" in the configured search
        // URL, and the results start again from page 1.
        String newUrl = model.viewDesign.body.search.url.replace("this.searchWhere",where);
        pagestart = 1;
        getFromListData(newUrl);
    }
}
