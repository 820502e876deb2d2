/*
 * Shows a paged list in a RecyclerView whose row layout and data address come from a remotely
 * fetched page configuration. The first lazy load reads the arguments, builds the adapter inside a
 * header/footer wrapper, shows a progress dialog and asks GetConfigInfo for the configuration,
 * passing this fragment as the callback. configInfo then gives the content layout to the adapter
 * and requests page one. Scrolling to the end raises pagestart and requests the next page. Each
 * response appends rows to the listData that the adapter reads, and the footer state guards
 * against overlapping page requests.
 */
package com.example.risenstapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.adapter.HotNewsAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.example.risenstapp.recyclerview.LoadingFooter;
import com.example.risenstapp.recyclerview.RecyclerViewStateUtils;
import com.example.risenstapp.recyclerview.listener.OnRcvScrollListener;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotNewsFragment extends BaseLazyFragment implements GetConfigInfo.ConfigInfo {
    /**
     * Page number, starting at 1, written into the page= query parameter. It is raised before each
     * next-page request and lowered again when that request fails, so a retry asks for the same
     * page.
     */
    private int pagestart = 1;
    /**
     * A response with fewer rows than this is taken as the last page.
     */
    private int pageSize = 20;
    private ActionUtil actionUtil;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * Cleared when a page comes back short, which makes the scroll listener show the end footer
     * instead of loading.
     */
    private boolean isCanLoadMore = true;
    /**
     * Passed by reference to the adapter, so appending rows here and calling notifyDataSetChanged
     * is how new data reaches the screen.
     */
    private List<Map<String, String>> listData;
    private HotNewsAdapter hotNewsAdapter;
    private ConfigModel configModel;
    private Activity mActivity;
    private boolean isRefresh;
    private int type;

    public static HotNewsFragment newInstance(String pageUrl) {
        HotNewsFragment fragment = new HotNewsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("action", pageUrl);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * This overload keeps the host activity in a field rather than in the arguments, so the field
     * is empty again if the system recreates the fragment; initData falls back to getActivity()
     * for that case.
     */
    public static HotNewsFragment newInstance(ConfigModel.ViewDesign.Body.FormView.TabLayout tabLayout, int type, Activity activity) {
        HotNewsFragment fragment = new HotNewsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("tabLayout", tabLayout);
        arguments.putInt("fragment_type", type);
        fragment.setArguments(arguments);
        fragment.mActivity = activity;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list_rv);
        progressDialog = new ProgressDialog(getActivity());
        listData = new ArrayList<>();
        progressDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Needs initView to have run first, because initRecyclerView uses recyclerView and listData.
     * The tab layout's onClick is used when a tabLayout argument exists; otherwise the action
     * string from the other overload is used.
     */
    private void initData() {
        Bundle arguments = getArguments();
        ConfigModel.ViewDesign.Body.FormView.TabLayout layout = (ConfigModel.ViewDesign.Body.FormView.TabLayout)
                arguments.getSerializable("tabLayout");
        if (mActivity == null) {
            mActivity = getActivity();
        }
        type = arguments.getInt("fragment_type");
        actionUtil = new ActionUtil(getActivity());
        initRecyclerView();
        getModel(layout != null ? layout.onClick : arguments.getString("action"));
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        hotNewsAdapter = new HotNewsAdapter(getActivity(), listData, actionUtil, type);
        HeaderAndFooterRecyclerViewAdapter footerAdapter = new HeaderAndFooterRecyclerViewAdapter(hotNewsAdapter);
        recyclerView.setAdapter(footerAdapter);
        recyclerView.setFocusable(false);
        recyclerView.addOnScrollListener(mOnScrollListener);
    }

    private void getModel(String pageUrl) {
        showProgressDialog();
        new GetConfigInfo(this, getActivity()).getConfigInfoData(pageUrl);
    }

    /**
     * Rewrites the page parameter of the data URL to the current pagestart. With pagestart 2,
     * "list?id=3&page=1&x=2" takes the first branch: the tail from page= is "page=1&x=2", which is
     * cut at & to "page=1" and replaced to give "list?id=3&page=2&x=2".
     */
    private void getData(String modelUrl) {
        String pageUrl = "";
        if (modelUrl.indexOf("page=") != -1) {
            String substring = modelUrl.substring(modelUrl.indexOf("page="), modelUrl.length());
            int end = substring.indexOf("&");
            pageUrl = modelUrl.replace(end == -1 ? substring : substring.substring(0, end), "page=" + pagestart);
        } else {
            // Adds & or ? only when the URL does not already end in one, and chooses ? when there
            // is no query string yet. So "list?id=3" becomes "list?id=3&page=2&" and "list"
            // becomes "list?page=2&".
            pageUrl = modelUrl + ((modelUrl.endsWith("&") || modelUrl.endsWith("?")) ? "" : (modelUrl.contains("?") ? "&" : "?")) + "page=" + pagestart + "&";
        }
        // The host activity must be a CommonActivitySupport; it turns the page address into the
        // full request URL.
        final String finalUrl = ((CommonActivitySupport) mActivity).getHttpUrl(pageUrl);
        new StringRequestUtil(this.getActivity(), finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server's failure marker. The page counter is rolled back (page 1 is never
                // rolled back), the dialog is hidden and the footer is reset so that scrolling can
                // retry.
                if (response.contains("{\"IsSuccess\":false}")) {
                    ((CommonActivitySupport) mActivity).toast("数据读取错误");
                    if (pagestart > 1) pagestart--;
                    hideProgressDialog();
                    RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                    return;
                }
                // Empty JSON objects become empty strings so that those fields fit the
                // String-valued row maps.
                response = response.replace("{}", "\"\"");
                FromListData formListData = (FromListData) AnalyseJsonUtil.AnalyseJson(finalUrl, response, getActivity(), "FromListData");
                if (formListData == null) {
                    ((CommonActivitySupport) mActivity).toast("数据读取错误");
                    if (pagestart > 1) pagestart--;
                    hideProgressDialog();
                    RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                    return;
                }
                // A missing data list leaves isCanLoadMore as it was.
                if (formListData.data != null) {
                    listData.addAll(formListData.data);
                    if (formListData.data.size() < pageSize) {
                        isCanLoadMore = false;
                    } else {
                        isCanLoadMore = true;
                    }
                }
                hideProgressDialog();
                RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                hotNewsAdapter.notifyDataSetChanged();
            }
        });
    }

    private OnRcvScrollListener mOnScrollListener = new OnRcvScrollListener() {

        @Override
        public void onLoadNextPage() {
            super.onLoadNextPage();
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
            // A request is still in flight. Returning here keeps repeated scroll events from
            // raising pagestart more than once per response.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }
            if (isCanLoadMore) {
                RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, pageSize, LoadingFooter.State.Loading, null);
                loadMoreData();
            } else {
                RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, pageSize, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * Requires configModel, which configInfo sets.
     */
    private void loadMoreData() {
        isRefresh = false;
        pagestart++;
        getData(configModel.viewData.ds_Main.url);
    }

    @Override
    public void configInfo(String jsonStr) {
        // The parsed model is kept because loadMoreData rereads its data URL for every later page.
        configModel = new Gson().fromJson(jsonStr, ConfigModel.class);
        hotNewsAdapter.setModel(configModel.viewDesign.body.contentList);
        if (!TextUtils.isEmpty(configModel.viewData.ds_Main.url)) {
            getData(configModel.viewData.ds_Main.url);
        }
    }

    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.setMessage("正在加载数据,请稍候...");
            progressDialog.show();
        }
    }


    private void hideProgressDialog() {
        // hide keeps the dialog for reuse by the next request; onDestroy dismisses it for good.
        if (progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * All setup and loading start here rather than in onCreateView.
     */
    @Override
    void onLazyLoad() {
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The receiver belongs to the adapter and is unregistered from the host activity.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that exception is ignored here.
        try {
            if (hotNewsAdapter != null) {
                mActivity.unregisterReceiver(hotNewsAdapter.receiveBroadCast);
            }
        }catch (IllegalArgumentException i){

        }
    }
}
