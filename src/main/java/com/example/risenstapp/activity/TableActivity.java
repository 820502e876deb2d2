/*
 * Lists rows from the ds_Main.url data source of a ConfigModel given as the JSON extra "model",
 * using a TableListAdapter inside an XListView. setUpViewAndData parses the model and builds the
 * adapter before initView, because initView attaches that adapter to the list; setData then starts
 * the single request. Pull-to-load-more is off and onRefresh and onLoadMore do nothing, so the
 * list holds whatever one request returns. onClick routes head-bar and search clicks to
 * ActionUtil.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.TableListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class TableActivity extends CommonActivitySupport implements XListView.IXListViewListener {
    private XListView xListView;
    private ConfigModel model;
    private TextView tvTs;
    private HeadBar headBar;
    private ActionUtil actionUtil;
    private int pagestart = 1, pageend = 20;
    private TableListAdapter adapter;
    private FromListData fromListData;
    /**
     * onclickItemId comes from the intent and is passed both to the adapter and to the
     * right-button action.
     */
    private String onclickItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_zxsp);
        Intent intent = getIntent();
        String string = intent.getStringExtra("model");
        onclickItemId = intent.getStringExtra("onclickItemId");
        Gson gson = new Gson();
        model = gson.fromJson(string, ConfigModel.class);
        actionUtil = ActionUtil.newInstance(this);
        adapter = new TableListAdapter(this, model, actionUtil, onclickItemId);
        initView();
        setData();
    }

    private void initView() {
        xListView = (XListView) findViewById(R.id.lv_zxsp);
        tvTs = (TextView) findViewById(R.id.tvTs);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);
        // PauseOnScrollListener pauses ImageLoader while the list scrolls or flings.
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        //头部控件
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setVisibility(View.VISIBLE);
        headBar.setHeadBarOnclick(this);
        headBar.setTitle(model.viewDesign.top.title);
        // A missing left or right button in the config hides that side of the head bar instead of
        // showing an empty control.
        if (model.viewDesign.top.leftButton == null) {
            headBar.setBackIsHide(true);
        } else {
            headBar.setLeftText(model.viewDesign.top.leftButton.caption);
            headBar.setBackIsHide(false);
        }
        if (model.viewDesign.top.rightButton == null) {
            headBar.setRightIsHide(true);
        } else {
            headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
            headBar.setRightIsHide(false);
        }
        headBar.setTopInfo(model.viewDesign.top);
    }

    private void setData() {
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
        getFromListData(model.viewData.ds_Main.url);
    }

    private void getFromListData(final String url) {
        StringRequestUtil stringRequestUtil = new StringRequestUtil(this, getHttpUrl(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {//通过Json数据更新UI
                // A body containing {"IsSuccess":false} anywhere counts as failure: a toast, the
                // progress dialog closed, the list untouched.
                if (response.contains("{\"IsSuccess\":false}")) {
                    toast("数据读取错误");
                    if (StringRequestUtil.dialog != null) {
                        StringRequestUtil.dialog.dismiss();
                    }
                    return;
                }
                // Every empty object {} becomes an empty string before parsing, e.g. {"a":{}}
                // turns into {"a":""}, so fields that arrive as {} parse as text.
                response = response.replace("{}", "\"\"");
                InfoValueModel infoValueModel = (InfoValueModel) analyseJsonUtil.AnalyseJson(url, response, TableActivity.this, "InfoValueModel");
                //处理数据
                if (infoValueModel != null && infoValueModel.data.size() != 0) {
                    adapter.setData(infoValueModel.data);
                    adapter.notifyDataSetChanged();
                } else {
                    tvTs.setVisibility(View.VISIBLE);
                    xListView.setVisibility(View.GONE);
                    xListView.setPullLoadEnable(false);
                }
                // The dialog is a static field of StringRequestUtil and is dismissed on every
                // response path here.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
            }
        }, "正在读取,请稍候...");
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClick(View v) {
        // A fresh ActionUtil is made for each click.
        actionUtil = ActionUtil.newInstance(this);
        if (v.getId() == R.id.tvBack) {
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,
                    model.viewDesign.top.leftButton.caption,
                    model.viewDesign.menus,
                    "",
                    model.viewTemplate.id);
        } else if (v.getId() == R.id.ivRight) {
            String ivRight_onClick = model.viewDesign.top.rightButton.onClick;
            // A right-button action that splits into more than one part goes through setOnclick;
            // one part or none goes through getConfigInfo with onclickItemId.
            if (actionUtil.subTxtArray(ivRight_onClick).length > 1) {
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,
                        model.viewDesign.top.rightButton.caption,
                        model.viewDesign.menus,
                        "",
                        model.viewTemplate.id);
            } else {
                actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, onclickItemId);
            }
        } else if (v.getId() == R.id.fileSearch) {
            // The search button passes the body's search action with the template id as the second
            // argument.
            actionUtil.getConfigInfo(model.viewDesign.body.search.onClick, model.viewTemplate.id);
        }
    }
}
