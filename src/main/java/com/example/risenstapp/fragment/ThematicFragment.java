/*
 * Shows a paged, pull-to-refresh list whose request URL comes from a config fetched for the vdId
 * passed to newInstance. Each resume fetches the config, and its configInfo callback requests page
 * 1. Pull-to-refresh also requests page 1, while scrolling to the end calls loadMore, which
 * requests the next page. httpUrl writes pageIndex into the URL, then either replaces the
 * adapter's list (page 1) or appends to it, and sets isLoadMore. pageIndex, isLoadMore and
 * flcModel are shared by all these paths, and failures step pageIndex back through loadFailed.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.adapter.ThematicAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.example.risenstapp.recyclerview.LoadingFooter;
import com.example.risenstapp.recyclerview.RecyclerViewStateUtils;
import com.example.risenstapp.recyclerview.listener.OnRcvScrollListener;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.google.gson.Gson;

public class ThematicFragment extends Fragment implements GetConfigInfo.ConfigInfo {
    private RecyclerView lv_content;
    private ThematicAdapter mThematicAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter;
    private SwipeRefreshLayout srl_refresh;

    private String vdId;
    private ConfigModel flcModel;
    private int isLoadMore = 0;//记录是否加载更多  0 滚动加载未知   1 加载结束    2 加载出错
    private int isRefresh = 0;//记录是否刷新数据  0 下拉刷新未知   1 刷新结束    2 刷新出错
    /**
     * Page number written into the request URL; loadMore raises it before sending, and a failed or
     * empty-data response lowers it again, so it matches the last page actually shown.
     */
    private int pageIndex = 1;
    /**
     * A response with fewer rows than this marks the end of the list; it is also passed to the
     * footer helper.
     */
    private int pageSize = 10;

    private ActionUtil actionUtil;
    private String urlString;//网络请求地址

    private static final String VDID = "vdId";


    /**
     * onCreate reads vdId back from the arguments under the same key, so the fragment must be
     * created here; without arguments getArguments() returns null and onCreate would throw.
     */
    public static ThematicFragment newInstance(String vdId) {
        ThematicFragment fragment = new ThematicFragment();
        Bundle args = new Bundle();
        args.putString(VDID, vdId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vdId = getArguments().getString(VDID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_thematic, null, false);
        initView(view);
        actionUtil = new ActionUtil(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Config is fetched on every resume. Its callback, configInfo, sends the request for
        // page 1, which replaces the list.
        new GetConfigInfo(this, getActivity()).getConfigInfoData(vdId);
    }

    @Override
    public void configInfo(String json) {
        // Runs after onCreateView, because onResume triggers it, so mThematicAdapter already
        // exists; resetting pageIndex to 1 makes the response replace the list rather than append
        // to it.
        flcModel = new Gson().fromJson(json, ConfigModel.class);
        mThematicAdapter.setConfigModel(flcModel);
        pageIndex = 1;
        httpUrl(flcModel);
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        lv_content = ( RecyclerView ) view.findViewById(R.id.lv_content);
        srl_refresh = ( SwipeRefreshLayout ) view.findViewById(R.id.srl_refresh);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lv_content.setLayoutManager(mLinearLayoutManager);

        mThematicAdapter = new ThematicAdapter(getActivity());
        headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mThematicAdapter);
        lv_content.setAdapter(headerAndFooterRecyclerViewAdapter);
        lv_content.addOnScrollListener(mOnRcvScrollListener);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same as a fresh config load: page 1 replaces the current rows; until configInfo
                // has run, flcModel is null and httpUrl sends nothing.
                pageIndex = 1 ;
                isRefresh = 0 ;
                httpUrl(flcModel);
            }
        });
    }

    /**
     * 网络数据请求
     */
    private void httpUrl(ConfigModel  flcModel ) {
        // No config yet, so there is no URL to request.
        if (flcModel == null){
            return ;
        }
        String dsMainUrl = flcModel.viewData.ds_Main.url;
        // Rewrites an existing page value, e.g. with pageIndex 2, "list?page=3&size=10" cuts
        // pageStr to "page=3" and becomes "list?page=2&size=10", while "list?page=3" becomes
        // "list?page=2"; replace changes every occurrence of pageStr.
        if (dsMainUrl.indexOf("page=") != -1) {//判断page 是否存在
            String pageStr = dsMainUrl.substring(dsMainUrl.indexOf("page="), dsMainUrl.length());
            if (pageStr.indexOf("&") == -1) {//如果page后面没有“&”, 表示在地址末尾
                dsMainUrl = dsMainUrl.replace(pageStr, "page=" + pageIndex);
            } else {//如果page后面有“&”
                pageStr = pageStr.substring(0, pageStr.indexOf("&"));
                dsMainUrl = dsMainUrl.replace(pageStr, "page=" + pageIndex);
            }
        } else {
            // Appends the page with the right separator, e.g. pageIndex 1: "list" becomes
            // "list?page=1&", and both "list?a=1" and "list?a=1&" become "list?a=1&page=1&".
            String lastStr = dsMainUrl.substring(dsMainUrl.length() - 1, dsMainUrl.length());
            String lastStrA = "";
            if ("&".equals(lastStr)) {
                lastStrA = "";
            } else if (dsMainUrl.indexOf("?") != -1) {
                lastStrA = "&";
            } else {
                lastStrA = "?";
            }
            dsMainUrl += lastStrA + "page=" + pageIndex + "&";
        }
        // The host activity must be a CommonActivitySupport or this cast throws; urlString is kept
        // in a field because the response handler passes it to AnalyseJson.
        urlString = ( ( CommonActivitySupport ) getActivity() ).getHttpUrl(dsMainUrl);
        new StringRequestUtil(getActivity(), urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is a static field on StringRequestUtil and is closed
                        // here once any response arrives.
                        if (StringRequestUtil.dialog != null) {
                            StringRequestUtil.dialog.dismiss();
                        }
                        // Any exception from parsing or from updating the adapter is treated like
                        // a null model and goes to loadFailed.
                        try {
                            LogUtil.d("ThematicFragment", "ThematicFragment response:" + response);
                            InfoValueModel model = ( InfoValueModel ) AnalyseJsonUtil.AnalyseJson(
                                    urlString, response, getActivity(), "InfoValueModel");
                            if (model == null) {
                                loadFailed();
                            } else {
                                // Unlike loadFailed, this steps the page back but leaves
                                // isLoadMore unchanged; the spinner or footer is still reset
                                // below.
                                if (model.data == null) {
                                    if (pageIndex != 1) pageIndex--;
                                    ( ( CommonActivitySupport ) getActivity() ).toast("数据读取错误");
                                } else {
                                    if (pageIndex == 1) {
                                        mThematicAdapter.setDataList(model.data);
                                    } else {
                                        mThematicAdapter.addDataList(model.data);
                                    }
                                    // With pageSize 10, a page of 7 rows sets isLoadMore to 1, so
                                    // the next scroll shows the TheEnd footer without a request; a
                                    // full page of 10 keeps loading, even if the next page is
                                    // empty.
                                    if (model.data.size() < pageSize) {
                                        isLoadMore = 1;
                                    } else {
                                        isLoadMore = 0;
                                    }
                                }
                                // Stops whichever indicator started this load: the refresh spinner
                                // for pull-to-refresh, otherwise the loading footer.
                                if (srl_refresh.isRefreshing()) {
                                    srl_refresh.setRefreshing(false);
                                    isRefresh = 1 ;
                                } else {
                                    RecyclerViewStateUtils.setFooterViewState(lv_content,
                                            LoadingFooter.State.Normal);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadFailed();
                        }
                    }
                }, "正在加载数据,请稍候...");
    }

    /**
     * A load that failed. Steps back the page that loadMore advanced, so the next scroll asks for
     * the same page again (page 1 is never decremented), and stops the spinner or the footer.
     */
    private void loadFailed() {
        if (pageIndex != 1) {
            pageIndex--;
        }
        if (srl_refresh.isRefreshing()) {
            srl_refresh.setRefreshing(false);
            isRefresh = 2 ;
        } else {
            isLoadMore = 2;
            RecyclerViewStateUtils.setFooterViewState(lv_content,
                    LoadingFooter.State.Normal);
        }
        // The response may arrive after the fragment has left its activity, when getActivity()
        // returns null.
        if (getActivity() != null) {
            ( ( CommonActivitySupport ) getActivity() ).toast("数据读取错误");
        }
    }

    /**
     * 滑动加载更多
     */
    private OnRcvScrollListener mOnRcvScrollListener = new OnRcvScrollListener() {
        @Override
        public void onLoadNextPage() {
            super.onLoadNextPage();
            // Scroll callbacks keep firing while a page is in flight; returning here stops
            // pageIndex from being raised twice for one load.
            if (RecyclerViewStateUtils.getFooterViewState(lv_content) == LoadingFooter.State.Loading) {
                return;
            }
            // isLoadMore 2 (error) and 0 both fall to the else branch, so a failed page is retried
            // on the next scroll.
            if (isLoadMore == 1) {//加载结束
                RecyclerViewStateUtils.setFooterViewState(getActivity(),
                        lv_content, pageSize, LoadingFooter.State.TheEnd, null);
            } else {
                RecyclerViewStateUtils.setFooterViewState(getActivity(),
                        lv_content, pageSize, LoadingFooter.State.Loading, null);
                loadMore();
            }
        }
    };

    /**
     * 滑动到底自动获取更多
     */
    private void loadMore() {
        // Raised before the request so httpUrl writes the next page number; the response handler
        // or loadFailed lowers it again on failure.
        pageIndex++;
        httpUrl(flcModel);
    }
}
