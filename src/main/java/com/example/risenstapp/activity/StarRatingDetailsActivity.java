/*
 * Shows a paged list built from a JSON screen configuration passed in the intent's model extra.
 * That configuration supplies the head bar, the list adapter's layout and the data URL.
 * getFromListData sends the request, and its response either replaces the list when pagestart is 1
 * or appends to it. The response then switches between the list and the empty hint tvTs and
 * decides whether pull-to-load-more stays on. onRefresh and onLoadMore drive paging through the
 * shared pagestart counter, which the response handler steps back when a page fails. The back
 * button runs through ActionUtil using the head bar's left button settings.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.StarRatingDetailsAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class StarRatingDetailsActivity extends CommonActivitySupport implements XListView.IXListViewListener {
    private HeadBar headBar;
    private FileSearchView fileSearch;
    private ConfigModel model;
    private LinearLayout llContent;
    private XListView xListView;
    private TextView tvTs;
    private StarRatingDetailsAdapter adapter;
    private String urlString;
    private FromListData fromListData;

    /**
     * One-based number of the last page requested; at 1 the list is rebuilt rather than extended.
     */
    private int pagestart = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_starratingdetails);
        String modelJson = getIntent().getStringExtra("model");
        // model must be parsed before initView, because the adapter there is built from it.
        model = new Gson().fromJson(modelJson, ConfigModel.class);
        initView();
        initData();
    }

    private void initData() {
        setHeadBarConfig();
        getFromListData(model.viewData.ds_Main.url);
    }

    private void setHeadBarConfig() {
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    private void initView() {
        headBar = ((HeadBar) findViewById(R.id.headBar));
        fileSearch = ((FileSearchView) findViewById(R.id.fileSearch));
        xListView = ((XListView) findViewById(R.id.xListView));
        tvTs = ((TextView) findViewById(R.id.tvTs));
        llContent = (LinearLayout) findViewById(R.id.llContent);
        // actionUtil is inherited from the base class, since this class does not declare it.
        adapter = new StarRatingDetailsAdapter(this, model, actionUtil);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);
        // The two true flags pause image loading while the list scrolls and while it flings.
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A new ActionUtil is created on each click and replaces the field value that was handed
        // to the adapter in initView.
        actionUtil = ActionUtil.newInstance(this);
        switch (v.getId()) {
            case R.id.tvBack:
                actionUtil.setOnclick(
                        model.viewDesign.top.leftButton.onClick,
                        model.viewDesign.top.leftButton.caption,
                        model.viewDesign.menus, "", model.viewTemplate.id);
                break;

            default:
                break;
        }
    }

    /*********
     * 请求列表数据
     **********/
    private void getFromListData(final String url) {

        // The URL is accepted if it contains http: or https: anywhere. Otherwise a format toast is
        // shown, no request is sent, and pagestart keeps whatever value the caller gave it.
        if (!url.contains("http:") && !url.contains("https:")) {
            Toast.makeText(this, "url格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The resolved address is kept in urlString because the JSON parser below also receives
        // it.
        urlString = getHttpUrl(url);

        new StringRequestUtil(this, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("TAG", "星级排行:" + s);
                        // A body containing the literal {"success":false} counts as a failure
                        // before any parsing is tried.
                        if (s.contains("{\"success\":false}")) {
                            toast("数据读取错误");
                            if (StringRequestUtil.dialog != null)
                                StringRequestUtil.dialog.dismiss();
                            // Stepping back keeps retries on the same page. If page 3 fails,
                            // pagestart goes from 3 to 2 and the next load-more asks for page 3
                            // again.
                            if (pagestart > 1)
                                pagestart--;
                            return;
                        }
                        FromListData formList = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, s, StarRatingDetailsActivity.this, "FromListData");

                        if (formList == null) {
                            toast("数据读取错误");
                            if (StringRequestUtil.dialog != null)
                                StringRequestUtil.dialog.dismiss();
                            if (pagestart > 1)
                                pagestart--;
                            return;
                        }
                        if (pagestart == 1) {
                            fromListData = formList;
                        } else {
                            // Later pages are appended to the list already held, and a page
                            // without a data array adds nothing.
                            if (formList.data != null)
                                fromListData.data.addAll(formList.data);
                        }
                        if (StringRequestUtil.dialog != null)
                            StringRequestUtil.dialog.dismiss();

                        adapter.setData(fromListData);
                        // Emptiness is judged on the whole accumulated list, but the load-more
                        // decision below looks only at the page just received.
                        if (fromListData == null || fromListData.data == null || fromListData.data.size() == 0) {
                            tvTs.setVisibility(View.VISIBLE);
                            xListView.setVisibility(View.GONE);
                            xListView.setPullLoadEnable(false);
                        } else {
                            tvTs.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                            // a page shorter than 20 items means there is nothing more to load
                            if (formList.data == null || formList.data.size() < 20) {
                                xListView.setPullLoadEnable(false);
                            } else {
                                xListView.setPullLoadEnable(true);
                            }

                        }
                        // Runs on both branches, so the adapter is refreshed even when the empty
                        // hint is shown.
                        adapter.notifyDataSetChanged();
                    }
                }, "正在读取,请稍候...");
    }

    @Override
    public void onRefresh() {
        pagestart = 1;
        getFromListData(model.viewData.ds_Main.url);
        // Volley delivers the response later through the listener, so the refresh header is
        // stopped as soon as the request is sent, not when data arrives.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        pagestart++;
        // Later pages add &page=N to the configured URL, so the first load-more asks for &page=2.
        // Page 1 is fetched from the plain URL.
        getFromListData(model.viewData.ds_Main.url + "&page=" + pagestart);
        xListView.stopLoadMore();
    }


}
