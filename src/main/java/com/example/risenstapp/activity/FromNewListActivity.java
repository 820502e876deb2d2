/*
 * Shows a paged list whose layout and data source come from the JSON configuration in the intent
 * extra "model". setUpViewAndData parses that configuration, builds the head bar and a
 * RecyclerView wrapped in a header/footer adapter, then requests page 1. Each response appends
 * rows to contentListData and returns the loading footer to Normal. The scroll listener asks for
 * the next page only when the footer is not already loading and the last page was full. pagestart
 * and isCanLoadMore are the shared paging state: loadMoreData advances the page, refreshData
 * resets both and clears the rows, and failed loads step pagestart back.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FromNewListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.example.risenstapp.recyclerview.LoadingFooter;
import com.example.risenstapp.recyclerview.RecyclerViewStateUtils;
import com.example.risenstapp.recyclerview.listener.OnRcvScrollListener;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FromNewListActivity extends CommonActivitySupport {

    private FromNewListAdapter fromNewListAdapter;
    private HeadBar headBar;
    private ConfigModel model;
    private ActionUtil actionUtil;
    private String param;
    private int pagestart = 1;
    /**
     * Also the end-of-list threshold: a page with fewer rows than this turns isCanLoadMore off.
     */
    private int pageSize = 20; //每页20条
    private RecyclerView recyclerView;
    private boolean isCanLoadMore = true;
    /**
     * Rows of every loaded page in arrival order; this list is handed to the adapter, which is
     * notified after each append.
     */
    private List<Map<String,String>> contentListData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.from_new_list_activity);
        initData();
    }

    private void initData() {
        contentListData = new ArrayList<>();
        actionUtil = new ActionUtil(this);
        param = getIntent().getStringExtra("model");
        // Without the extra, nothing is parsed and no views or requests are set up, so model stays
        // null.
        if(TextUtils.isEmpty(param))
            return;
        model = new Gson().fromJson(param,ConfigModel.class);
        initView();
        getData(model.viewData.ds_Main.url);
    }

    private void initView() {
        initHeadBar();
        initRecyclerView();
    }

    private void initHeadBar() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        fromNewListAdapter = new FromNewListAdapter(this,model.viewDesign.body.contentList,contentListData);
        // The wrapper supplies the footer whose Loading/Normal/TheEnd state RecyclerViewStateUtils
        // reads and sets.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(fromNewListAdapter);
        recyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        recyclerView.setFocusable(false);
        recyclerView.addOnScrollListener(mOnScrollListener);
    }

    private void getData(String url) {
        if(TextUtils.isEmpty(url))
            return;
        url = url + ("&".equals(url.substring(url.length()-1, url.length())) ? "" : "&");
        String pageSearch = "";
        if (url.indexOf("page=") != -1) {
            pageSearch = url.substring(url.indexOf("page="), url.length());
            url = url.replace(pageSearch.substring(0, pageSearch.indexOf("&")), "page=" + pagestart );
        } else {
            url = url + "page=" + pagestart + "&";
        }
        final String finalUrl = getHttpUrl(url);
        new StringRequestUtil(this, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(TextUtils.isEmpty(response)){
                    Toast.makeText(FromNewListActivity.this,"获取数据出错",Toast.LENGTH_SHORT).show();
                    // Stepping back lets the next scroll request the same page again; the footer
                    // must return to Normal, or onLoadNextPage would keep waiting on Loading.
                    if (pagestart > 1) pagestart--;
                    RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                    if (StringRequestUtil.dialog != null)
                        StringRequestUtil.dialog.dismiss();
                    return;
                }
                FromListData fromListData = (FromListData) AnalyseJsonUtil.AnalyseJson(finalUrl,response,FromNewListActivity.this,"FromListData");
                if(fromListData != null && fromListData.data != null){
                    contentListData.addAll(fromListData.data);
                    // A short page ends paging, e.g. 13 rows with pageSize 20 sets isCanLoadMore
                    // false; exactly 20 keeps it true.
                    if(fromListData.data.size() < pageSize){
                        isCanLoadMore = false;
                    }else{
                        isCanLoadMore = true;
                    }

                } else if (fromListData == null && pagestart > 1) {
                    // Only a failed parse of a later page rolls the page back; a parsed result
                    // with null data keeps the advanced page number.
                    pagestart--;
                }
                RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                fromNewListAdapter.notifyDataSetChanged();
                if (StringRequestUtil.dialog != null)
                    StringRequestUtil.dialog.dismiss();
            }
        },"正在加载,请稍候...");
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        // The page is advanced before the request, so getData writes the new value into the URL.
        pagestart++;
        getData(model.viewData.ds_Main.url);
    }

    /**
     * 刷新数据
     */
    private void refreshData(){
        // Clearing the rows before the request keeps old rows from mixing with the reloaded page
        // 1.
        pagestart = 1;
        isCanLoadMore = true;
        contentListData.clear();
        getData(model.viewData.ds_Main.url);
    }


    private OnRcvScrollListener mOnScrollListener = new OnRcvScrollListener() {

        // Called by the scroll listener when the end of the list is reached; the Loading check
        // blocks a second request while one is still pending.
        @Override
        public void onLoadNextPage() {
            super.onLoadNextPage();

            //底部Loading状态判断
            if (RecyclerViewStateUtils.getFooterViewState(recyclerView) == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }
            if (isCanLoadMore) {
                RecyclerViewStateUtils.setFooterViewState(FromNewListActivity.this, recyclerView, pageSize, LoadingFooter.State.Loading, null);
                loadMoreData();
            } else {
                // Shows the TheEnd footer instead of requesting, once a short page has been
                // received.
                RecyclerViewStateUtils.setFooterViewState(FromNewListActivity.this, recyclerView, pageSize, LoadingFooter.State.TheEnd, null);
            }
        }
    };




    /**************************公用*****************************************/
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.tvBack){
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,model.viewDesign.top.leftButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
        }else if(v.getId() == R.id.ivRight){
            // A right-button action containing "openRSView" fetches configuration through
            // getConfigInfo; other actions receive this screen's raw configuration JSON as their
            // parameter.
            if(model.viewDesign.top.rightButton.onClick.contains("openRSView")){
                actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick,model.viewDesign.top.rightButton.caption);
            }else{
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,model.viewDesign.top.rightButton.caption,model.viewDesign.menus,param,model.viewTemplate.id);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from another screen reloads from page 1 unless the template sets returnRefresh
        // to "false".
        if(!TextUtils.isEmpty(model.viewTemplate.returnRefresh) && "false".equals(model.viewTemplate.returnRefresh))
            return;
        refreshData();
    }

}
