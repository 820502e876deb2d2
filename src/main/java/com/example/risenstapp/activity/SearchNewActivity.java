/*
 * Search screen built from a ConfigModel passed as JSON in the "model" intent extra, which must
 * parse before any view or list is set up. Typing asks the server for suggestions and shows them
 * in the search bar's list. An empty box shows the saved history instead, and both share one list.
 * Submitting fetches results into the RecyclerView and moves the term to the front of historyList.
 * That history is read from SPUtil under "search_history_key" and written back in onPause. Both
 * requests build their URL by putting the text in place of "this.searchWhere" in searchUrl.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FromNewListAdapter;
import com.example.risenstapp.adapter.HistoryAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.recyclerview.listener.OnItemClickLitener;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.ChangeDataUtil;
import com.example.risenstapp.util.GsonUtil;
import com.example.risenstapp.util.SPUtil;
import com.example.risenstapp.view.SearchView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchNewActivity extends CommonActivitySupport implements SearchView.SearchViewListener, OnItemClickLitener {

    private FromNewListAdapter fromNewListAdapter;
    private HistoryAdapter historyAdapter;
    private SearchView mSvSearch;
    /**
     * historyList holds the saved search terms, newest first. mRecommendList is the list the
     * history adapter draws, refilled in place from either the history or the suggestions.
     */
    private List<String> historyList;
    private List<String> mRecommendList;
    private RecyclerView recyclerView;
    /**
     * URL template from the config, containing the "this.searchWhere" placeholder. While it is
     * null or empty, both request methods return without sending anything.
     */
    private String searchUrl;
    private ConfigModel model;
    /**
     * Last text typed or searched. onActivityResult reruns the search with it, and the suggestion
     * callback checks it to drop replies that arrive after the box was cleared.
     */
    private String mKeyWord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.search_new_activity);
        initData();
    }

    private void initView() {
        initSearchView();
        initRecyclerView();
    }

    private void initData() {
        String modelTxt = getIntent().getStringExtra("model");
        // Without a model extra the method returns before any view, adapter or history is set up.
        if (TextUtils.isEmpty(modelTxt)) {
            return;
        }
        Gson gson = new Gson();
        model = gson.fromJson(modelTxt, ConfigModel.class);
        // The order matters: initHistoryAdapter needs mSvSearch from initView, and it copies
        // historyList, so readHistory must run first.
        initView();
        readHistory();
        initHistoryAdapter();
    }

    /**
     * 初始化搜索栏
     */
    private void initSearchView() {

        mSvSearch = (SearchView) findViewById(R.id.sv_search);

        // Each config part is optional. A missing colour keeps the bar's default, and a missing
        // url leaves searchUrl null, which turns off both requests.
        if(model.viewDesign.top != null){

            if(!TextUtils.isEmpty(model.viewDesign.top.backgroundCcolor)){
                // The colour string must be in a form Color.parseColor accepts, such as "#RRGGBB".
                mSvSearch.setHeadBarColor(Color.parseColor(model.viewDesign.top.backgroundCcolor));
            }

            if(model.viewDesign.top.searchView != null){

                if(!TextUtils.isEmpty(model.viewDesign.top.searchView.url)){
                    searchUrl = model.viewDesign.top.searchView.url;
                }

                if(!TextUtils.isEmpty(model.viewDesign.top.searchView.defaultValue)){
                    mSvSearch.setSearchHint(model.viewDesign.top.searchView.defaultValue);
                }
            }
        }

        mSvSearch.setSearchViewListener(this);
        mSvSearch.setBackmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The results list starts with the config body's contentList, and each search reply
        // replaces its data.
        fromNewListAdapter = new FromNewListAdapter(this,model.viewDesign.body.contentList);
        recyclerView.setAdapter(fromNewListAdapter);
    }

    /**
     * 初始化搜索记录adapter
     */
    private void initHistoryAdapter() {

        // The adapter keeps a reference to mRecommendList, so later code clears and refills this
        // same list and calls notifyDataSetChanged rather than calling setData again.
        mRecommendList = new ArrayList<>();
        historyAdapter = new HistoryAdapter(this);
        mSvSearch.setHistoryAdapter(historyAdapter);
        historyAdapter.setData(mRecommendList);
        historyAdapter.setOnItemClickListener(this);
        if (historyList!=null) {
            mRecommendList.addAll(historyList);
            historyAdapter.setIsHistory(true);
            historyAdapter.notifyDataSetChanged();
        }

    }

    private void readHistory() {

        String json = (String) SPUtil.get(this ,"search_history_key", "");
        historyList = GsonUtil.fromJson(json, new TypeToken<List<String>>(){}.getType());
        // A null result from GsonUtil becomes an empty list, so later size(), add and remove calls
        // always have a list to work on.
        historyList = historyList == null ? new ArrayList<String>() : historyList;
    }

    @Override
    protected void onPause() {

        // Saving on every pause keeps additions and removals made on this screen.
        String data = GsonUtil.toJson(historyList);
        SPUtil.put(this,"search_history_key", data);
        super.onPause();
    }

    @Override
    public void onRefreshAutoComplete(String text) {

        // The results list is hidden while typing so the history or suggestion list is what shows.
        recyclerView.setVisibility(View.GONE);
        mKeyWord = text;
        // Empty input brings the stored history back. Any other text starts a suggestion request,
        // whose reply fills the list later.
        if (TextUtils.isEmpty(text)) {

            mSvSearch.enabledListView(true);
            mRecommendList.clear();
            mRecommendList.addAll(historyList);
            historyAdapter.setIsHistory(true);
            historyAdapter.notifyDataSetChanged();
        } else {

            mSvSearch.enabledListView(true);
            getKeyWordData(text);
        }
    }

    @Override
    public void onSearch(String text) {

        if (TextUtils.isEmpty(text)) {
            toast("请输入关键字");
            return;
        }
        mSvSearch.enabledListView(false);
        mKeyWord = text;
        mSvSearch.setFoucsEtInput(false);

        showMsgDialog(getString(R.string.dialog_search_msg));
        getSearchResultData(text);

        // A term already stored moves to the front. A new term goes in front, and when exactly
        // three are stored the last one is dropped first. Example: [a,b,c] with "b" gives [b,a,c];
        // [a,b,c] with "d" gives [d,a,b].
        if(historyList.size()!=0){
            boolean hasSameData = false;
            for(int i=0; i<historyList.size(); i++){
                if(text.equals(historyList.get(i))){
                    hasSameData = true;
                    historyList.remove(i);
                    historyList.add(0,text);
                    break;
                }
            }
            if(!hasSameData){//没有重复的，且集合已经存了3条数据
                if(historyList.size()==3){
                    historyList.remove(2);//删除最后一个
                    historyList.add(0,text);
                }else{
                    historyList.add(0,text);
                }
            }
        }else{
            historyList.add(text);
        }

        // The shown list is rebuilt from the updated history so it matches what will be saved.
        mRecommendList.clear();
        mRecommendList.addAll(historyList);
        historyAdapter.setIsHistory(true);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 获取搜索结果数据
     */
    private void getSearchResultData(final String text) {

        if(TextUtils.isEmpty(searchUrl)){
            return;
        }

        // The search text goes in as typed. Example: "...?where=this.searchWhere" with "tea"
        // becomes "...?where=tea" before getHttpUrl is applied.
        final String finalUrl = getHttpUrl(searchUrl.replace("this.searchWhere",text));

        new StringRequestUtil(this, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(TextUtils.isEmpty(response)){
                    dismissDialog();
                    toast("获取数据出错");
                    return;
                }
                // The reply is parsed into FromListData, with the type chosen by the name string.
                FromListData data = (FromListData) AnalyseJsonUtil.AnalyseJson(finalUrl,response,SearchNewActivity.this,"FromListData");

                // The list is replaced only when the parsed reply has data. The dialog is
                // dismissed either way.
                dismissDialog();
                if(data != null && data.data !=null){
                    recyclerView.setVisibility(View.VISIBLE);
                    fromNewListAdapter.setData(data.data);
                    fromNewListAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 获取关键字联想数据
     */
    public void getKeyWordData(final String text) {

        if(TextUtils.isEmpty(searchUrl)){
            return;
        }

        final String finalUrl = getHttpUrl(searchUrl.replace("this.searchWhere",text));

        new StringRequestUtil(this, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(TextUtils.isEmpty(response)){
                    toast("获取数据出错");
                    return;
                }

                FromListData data = (FromListData) AnalyseJsonUtil.AnalyseJson(finalUrl,response,SearchNewActivity.this,"FromListData");

                // If the box was emptied while the request was in flight, the reply is ignored, so
                // it cannot replace the history that the empty box brought back.
                if(!TextUtils.isEmpty(mKeyWord)){

                    if(data != null && data.data !=null){

                        mRecommendList.clear();
                        // Raw rows are converted through ChangeDataUtil using the config's
                        // contentList before they are shown as suggestions.
                        mRecommendList.addAll(ChangeDataUtil.fromObject(model.viewDesign.body.contentList,data.data));
                        historyAdapter.setIsHistory(false);
                        historyAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

    }


    @Override
    public void onItemClick(View view, int position) {

        // Only clicks on the close icon are handled. The position is used as an index into
        // historyList, which matches the drawn rows while the adapter shows history.
        if(view.getId() == R.id.iv_close){

            historyList.remove(position);

            mRecommendList.clear();
            mRecommendList.addAll(historyList);
            historyAdapter.setIsHistory(true);
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returnRefresh of "false" skips the refresh. An empty value or any other value reruns
        // the last search with mKeyWord.
        if(!TextUtils.isEmpty(model.viewTemplate.returnRefresh)){

            if("false".equals(model.viewTemplate.returnRefresh)){
                return;
            }
        }

        showMsgDialog(getString(R.string.dialog_search_msg));
        getSearchResultData(mKeyWord);

    }

    /**
     * Long clicks are left without effect.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }
}
