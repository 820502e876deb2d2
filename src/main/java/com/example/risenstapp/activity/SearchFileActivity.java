/*
 * Runs a paged file search whose settings come from a ConfigModel parsed from the "model" intent
 * extra. FileSearchView reports the search text, the search type and a height toggle through its
 * callbacks. Text and type are kept in fields so that refresh, load-more and type changes can
 * rebuild the same query. searchUrlLink fills the placeholders "this.searchWhere" and
 * "this.searchType" into the config url, and getData appends the page number, sends the request,
 * and either replaces or extends fromListData, which the adapter shows. Pull-to-load is enabled
 * only after the kept result holds at least 20 rows.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FromListDataAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;

public class SearchFileActivity extends CommonActivitySupport implements FileSearchView.changeViewHeight,
        FileSearchView.changeSearchType, FileSearchView.startSearch, XListView.IXListViewListener {

    HeadBar headBar;
    Timer timer;
    WindowsManagerUtil wmUtil;
    String oldText = "";
    /**
     * One-based page number. It is reset to 1 by every new search and refresh, raised by
     * load-more, and lowered again when a later page fails.
     */
    int pagestart = 1;
    Intent intent;
    private String urlString = "";
    XListView xListView;
    FileSearchView fileSearch;

    String searchType = "";
    String searchUrl = "";
    /**
     * Search text already URL-encoded by startSearch, reused by refresh, load-more and type
     * changes.
     */
    String searchWhere = "";

    ConfigModel model;
    /**
     * Accumulated result: page 1 replaces it and later pages append their rows to it.
     */
    FromListData fromListData;
    FromListDataAdapter adapter;

    String onClick;
    TextView tv;
    ActionUtil actionUtil;
    Long time;
    SearchView mSearchView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void setUpViewAndData(Bundle bundle) {
        super.setUpViewAndData(bundle);
        setContentView(R.layout.activity_searchfile);
        String modelString = getIntent().getStringExtra("model");
        // The "model" extra must hold ConfigModel JSON with viewData.ds_Main.url, because that
        // path is dereferenced immediately.
        model = new Gson().fromJson(modelString, ConfigModel.class);
        searchUrl = model.viewData.ds_Main.url;
        actionUtil = new ActionUtil(this);
        adapter = new FromListDataAdapter(this, model, actionUtil);
        timer = new Timer();
        wmUtil = new WindowsManagerUtil(SearchFileActivity.this);
        intent = getIntent();
        onClick = intent.getStringExtra("onClick");
        initView();

    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setHeadBarOnclick(this);
        headBar.setBackIsHide(false);
        headBar.setTitle("文件查询");
        xListView = (XListView) findViewById(R.id.xList);
        // Both pull gestures start disabled; getData enables pull-load once the kept result holds
        // enough rows.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);
        fileSearch = (FileSearchView) findViewById(R.id.fileSearch);
        fileSearch.setChangeSearchType(this);
        fileSearch.setChangeViewHeight(this);
        fileSearch.setStartSearch(this);
        // The search bar is shown only when the config defines a search section, and it receives
        // that section's settings.
        if(model.viewDesign.body.search != null){
            fileSearch.setSearch(model.viewDesign.body.search);
            fileSearch.setVisibility(View.VISIBLE);
        }

    }

    private void getData(String url) {
        // The page and a trailing "&" are added before getHttpUrl, so page 2 gives url +
        // "&page=2&".
        urlString = getHttpUrl(url + "&page=" + pagestart + "&");
        StringRequestUtil stringRequestUtil = new StringRequestUtil(SearchFileActivity.this,
                urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtil.d("Timestamp", s);
                // The failure marker clears the adapter. On a later page, pagestart is rolled back
                // so the next load-more asks for the same page again; a failed page 3 leaves
                // pagestart at 2.
                if (s.contains("{\"IsSuccess\":false}")) {
                    adapter.setData(null);
                    if (pagestart > 1) pagestart--;
                } else {
                    FromListData json = (FromListData) analyseJsonUtil.AnalyseJson(urlString, s, SearchFileActivity.this, "FromListData");
                    if (json ==null ) {
                        if (pagestart > 1) pagestart--;
                        return;
                    }
                    // Page 1 replaces the kept result, and later pages append their rows to the
                    // result kept from page 1.
                    if (pagestart ==1) {
                        fromListData = json;
                    } else {
                        if (json.data != null)
                            fromListData.data.addAll(json.data);
                    }
                    adapter.setData(fromListData);
                }
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                    adapter.notifyDataSetChanged();
                // a full page of 20 rows means more may follow
                if (fromListData == null) {
                    xListView.setPullLoadEnable(false);
                } else if (fromListData.data == null)
                    xListView.setPullLoadEnable(false);
                else if (fromListData.data.size() < 20)
                    xListView.setPullLoadEnable(false);
                else
                    xListView.setPullLoadEnable(true);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tvBack) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // The indicator is stopped as soon as the request is sent; the rows arrive later in
        // getData's listener.
        pagestart = 1;
        searchUrlLink(searchWhere);
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        pagestart++;
        searchUrlLink(searchWhere);
        xListView.stopLoadMore();
    }

    @Override
    public void changeSearchType(String searchType,boolean issearch) {
        this.searchType = searchType;
        if(issearch) {
            pagestart = 1;
            searchUrlLink(searchWhere);
        }
    }

    @Override
    public void changeViewHeight(boolean type) {
        // true gives the search bar 80dp of height and false gives it 40dp, both with 5dp margins
        // on every side.
        if(type){
            LinearLayout.LayoutParams ll= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,wmUtil.dip2px(80));
            ll.leftMargin =wmUtil.dip2px(5) ;
            ll.rightMargin = wmUtil.dip2px(5);
            ll.topMargin =wmUtil.dip2px(5) ;
            ll.bottomMargin = wmUtil.dip2px(5);
            fileSearch.setLayoutParams(ll);
        }else {
            LinearLayout.LayoutParams ll= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,wmUtil.dip2px(40));
            ll.leftMargin =wmUtil.dip2px(5) ;
            ll.rightMargin = wmUtil.dip2px(5);
            ll.topMargin =wmUtil.dip2px(5) ;
            ll.bottomMargin = wmUtil.dip2px(5);
            fileSearch.setLayoutParams(ll);

        }

    }

    @Override
    public void startSearch(String searchWhere) {
        try {
            // Encoded with UTF-8 before it is stored, so "a b" becomes "a+b". If encoding throws,
            // the raw text is kept.
            searchWhere = URLEncoder.encode(searchWhere,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.searchWhere = searchWhere;
        pagestart = 1;
        searchUrlLink(searchWhere);
    }

    private void searchUrlLink(String searchWhere) {
        String url =null;
        // the search config's own url wins; otherwise fall back to the main data source url
        url =
                model.viewDesign.body.search == null ? null : model.viewDesign.body.search.url;
        // Concatenating with "" turns a null url into "null", so both a missing and an empty
        // config url fall back to searchUrl.
        url = "".equals(url + "") | "null".equals(url + "") ? searchUrl : url;
        // Placeholders are replaced as literal text. With searchWhere "a%2Cb" and type "t",
        // "...where=this.searchWhere&type=this.searchType" becomes "...where=a%2Cb&type=t".
        url = url.replace("this.searchWhere", searchWhere);
        url = url.replace("this.searchType", searchType);
        getData(url);
    }

}
