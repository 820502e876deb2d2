/*
 * Builds a screen from a ConfigModel passed as JSON in the "model" intent extra: a head bar, an
 * optional row of tab headers, an optional search box and an optional paged list. Picking a tab
 * records its id and loads that tab's own config, either from the MyApplication cache or from
 * INDEXCONFIG. It then swaps in a fragment chosen by the config's template id. A search fills the
 * placeholders of a URL template and hands the result, with the current tab id, to a listener kept
 * in a static field. The list fetches ds_Main.url page by page: pagestart names the page to ask
 * for and loadedPage the last one that arrived.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.TabInforListAdapter;
import com.example.risenstapp.fragment.StarRatingListFragment;
import com.example.risenstapp.fragment.TabFragment;
import com.example.risenstapp.fragment.TabIMFragment;
import com.example.risenstapp.fragment.TabInforListFragment;
import com.example.risenstapp.fragment.TabInforStarsListFragment;
import com.example.risenstapp.fragment.TabListFragment;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Implements the search-view callbacks and the XListView refresh and load-more callbacks itself,
 * so those views call straight back into this activity.
 */
public class TabInformationActivity extends CommonActivitySupport implements GetConfigInfo.ConfigInfo, XListView.IXListViewListener, FileSearchView.changeViewHeight, FileSearchView.changeSearchType, FileSearchView.startSearch {
    private LinearLayout llHeadMenus;
    private TabInforListAdapter adapter;
    private LinearLayout llContent;
    private HeadBar headBar;
    private FileSearchView fileSearch;
    private XListView xListView;
    /**
     * Page number the next list request asks for; it starts at 1, is reset to 1 by onRefresh and
     * is set to loadedPage + 1 by onLoadMore.
     */
    private int pagestart = 1;
    /**
     * Last page whose reply parsed. It stays 0 until the first success and a failed request does
     * not advance it.
     */
    private int loadedPage = 0;
    /**
     * Full URL of the latest list request, read again inside the reply callback when parsing; a
     * newer request overwrites it.
     */
    private String urlString = "";
    private TextView tvTs;
    /**
     * Underline and title of the currently selected tab header; the click handler un-highlights
     * these before pointing them at the clicked header.
     */
    private View vBottomFgx;
    private TextView selectTvTitle;
    /**
     * Id of the selected tab, passed to TabListFragment and to the RefreshData listener with every
     * search URL.
     */
    private String tabLayoutId;
    /**
     * model is this screen's own config; flcModel is the config of the tab last loaded by
     * getConfigInfo.
     */
    private ConfigModel model;
    private ConfigModel flcModel;
    private WindowsManagerUtil windowsManagerUtil;
    /**
     * Static, so one listener is shared by every instance of the activity and stays set until
     * replaced through setRefreshDataListener.
     */
    private static RefreshData refreshData;
    /**
     * searchUrl is the fallback URL template when the config gives none; searchWhere keeps the
     * last encoded keyword so a type change can rerun it.
     */
    private String searchType = "",searchUrl="",searchWhere="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout is set before init so findViewById finds the views, and init runs before initData
     * because initData uses headBar and windowsManagerUtil.
     */
    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.tab_information_activity);
        init();
        initData();

    }

    private void init() {
        llHeadMenus = findViewById(R.id.llHeadMenus);
        headBar = findViewById(R.id.headBar);
        llContent = findViewById(R.id.ll_content);
        windowsManagerUtil = new WindowsManagerUtil(this);
    }

    /**
     * Each section is built only if its part of the config is present: tabs need formView and its
     * tabLayout, the search needs search, the list needs contentList. The extra must parse to a
     * model with viewDesign.body set, as these are read directly.
     */
    private void initData() {
        //获取信息
        Intent intent = getIntent();
        String model2Json = intent.getStringExtra("model");
        model = new Gson().fromJson(model2Json, ConfigModel.class);
        setHeadBarConfig();

        if (model.viewDesign.body.formView != null) {
            if (model.viewDesign.body.formView.tabLayout != null) {
                addHeadMenus();
            }
        }

        //初始化查询
        if (model.viewDesign.body.search != null) {
            initSearch();
        }

        if (model.viewDesign.body.contentList != null) {
            initXListView();
        }
    }

    private void setHeadBarConfig() {
        headBar.setTopInfo(model.viewDesign.top);
        // Gives the head bar this activity as its click handler, whose onClick handles the tvBack
        // and ivRight ids.
        headBar.setHeadBarOnclick(this);
    }

    /**
     * Inflates one header per tabLayout entry into llHeadMenus. The first header starts selected
     * and its config is loaded at once, so the screen opens showing the first tab's fragment.
     */
    private void addHeadMenus() {
        final List<ConfigModel.ViewDesign.Body.FormView.TabLayout> tabLayout = model.viewDesign.body.formView.tabLayout;
        for (int i = 0; i < tabLayout.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.view_tab_item, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();
            // Up to four tabs share the window width equally, e.g. 3 tabs on a 1080 px window get
            // 360 px each. With more than four, each tab gets a quarter, so 6 tabs take 270 px
            // each, 1620 px in all, wider than the window.
            if (tabLayout.size() > 4) {
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / 4;
            } else {
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();
            }
            final TextView tvTitle = view.findViewById(R.id.tvTitle);
            final View vBottom = view.findViewById(R.id.vBottom);
            if (i == 0) {
                vBottomFgx = vBottom;
                selectTvTitle = tvTitle;
                vBottom.setVisibility(View.VISIBLE);
                tabLayoutId = tabLayout.get(i).id;
                getConfigInfo(tabLayout.get(i).onClick);
                tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                vBottom.setVisibility(View.GONE);
            }

            tvTitle.setText(tabLayout.get(i).title);
            view.setLayoutParams(layoutParams);
            llHeadMenus.addView(view);
            // The index is copied into a final local so each listener reads the tab entry of its
            // own header.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the old selection's underline and colour before storing the clicked
                    // header as the selection. tabLayoutId is updated before getConfigInfo so the
                    // new fragment and later searches get the new tab's id.
                    vBottomFgx.setVisibility(View.GONE);
                    v.findViewById(R.id.vBottom).setVisibility(View.VISIBLE);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                    selectTvTitle = v.findViewById(R.id.tvTitle);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                    vBottomFgx = v.findViewById(R.id.vBottom);
                    tabLayoutId = tabLayout.get(finalI).id;
                    getConfigInfo(tabLayout.get(finalI).onClick);
                }
            });
        }
    }


    // Loads the tab's view config (cached or from the server) and shows the matching fragment
    public void getConfigInfo(String s) {
        // The first element of subTxtArray(s) is the view id, and an empty array stops here. A
        // non-empty cached string for that id is parsed directly; otherwise the config is fetched.
        // Both paths pick the fragment the same way.
        if (actionUtil.subTxtArray(s).length == 0) {
            return;
        }
        final String url;
        if (!"".equals(MyApplication.getRsViewVD(actionUtil.subTxtArray(s)[0]))) {
            final String indexModel = MyApplication.getRsViewVD(actionUtil.subTxtArray(s)[0]);
            flcModel = new Gson().fromJson(indexModel, ConfigModel.class);

            // Template ids are compared with spaces removed. FT_STR_001 and FTD_STR_001 give
            // TabFragment, and LT_STR_001 gives TabListFragment with the current tab id.
            // FT_TAB_100, FT_TAB_300 and FT_TAB_400 each give their own list fragment, and any
            // other id gives TabIMFragment. Each commit replaces whatever sits in
            // rlFragmentContent.
            if ("FT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))
                    | "FTD_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.rlFragmentContent, TabFragment.newInstance(indexModel))
                        .commit();
            } else if ("LT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.rlFragmentContent, TabListFragment.newInstance(indexModel, tabLayoutId))
                        .commit();
            } else if ("FT_TAB_100".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.rlFragmentContent, TabInforListFragment.newInstance(indexModel))
                        .commit();
            } else if ("FT_TAB_300".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.rlFragmentContent, StarRatingListFragment.newInstance(indexModel))
                        .commit();
            } else if ("FT_TAB_400".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.rlFragmentContent, TabInforStarsListFragment.newInstance(indexModel))
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.rlFragmentContent, TabIMFragment.newInstance(indexModel))
                        .commit();
            }
        } else {
            // An empty view id is checked only on the fetch path, so no request is sent with an
            // empty vduuid.
            if ("".equals(actionUtil.subTxtArray(s)[0])) {
                return;
            }
            url = MyApplication.INDEXCONFIG + "?vduuid=" + actionUtil.subTxtArray(s)[0];
            // The reply is parsed into a ConfigModel. A null result or a model without an id shows
            // a toast and leaves the current fragment in place.
            new StringRequestUtil(this, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String o) {
                    flcModel = (ConfigModel) AnalyseJsonUtil.AnalyseJson(url,
                            o.toString(), TabInformationActivity.this, "ConfigModel");
                    if (flcModel == null) {
                        showToast("数据读取失败!");
                        return;
                    }
                    if (flcModel.id == null) {
                        showToast("数据读取失败!");
                        return;
                    }
                    // The raw reply is cached under the parsed model's id before the fragment is
                    // chosen.
                    MyApplication.setIndexRsViewVD_ID(flcModel.id, o.toString());
                    if ("FT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))
                            | "FTD_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.rlFragmentContent, TabFragment.newInstance(o.toString()))
                                .commit();
                    } else if ("LT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.rlFragmentContent, TabListFragment.newInstance(o.toString(), tabLayoutId))
                                .commit();
                    } else if ("FT_TAB_100".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.rlFragmentContent, TabInforListFragment.newInstance(o.toString()))
                                .commit();
                    } else if ("FT_TAB_300".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.rlFragmentContent, StarRatingListFragment.newInstance(o.toString()))
                                .commit();
                    } else if ("FT_TAB_400".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.rlFragmentContent, TabInforStarsListFragment.newInstance(o.toString()))
                                .commit();
                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.rlFragmentContent, TabIMFragment.newInstance(o.toString()))
                                .commit();
                    }
                }
            });
        }

    }

    /**
     * The search box is hidden only when visible is exactly the string "false"; null or any other
     * value shows it. Only the start-search callback is registered here.
     */
    private void initSearch() {
        fileSearch = findViewById(R.id.fileSearch);
        if (model.viewDesign.body.search.visible != null &&
                "false".equals(model.viewDesign.body.search.visible)) {
            fileSearch.setVisibility(View.GONE);
        } else {
            fileSearch.setVisibility(View.VISIBLE);
        }
        fileSearch.setTvSearchTitleTxt("关键字搜索");
        fileSearch.setSearch(model.viewDesign.body.search);
        fileSearch.setStartSearch(this);
    }

    /**
     * Switches from llContent to the list, with load-more off until a full page arrives.
     * PauseOnScrollListener pauses image loading while the list scrolls or flings.
     */
    private void initXListView() {
        xListView = findViewById(R.id.xListView);
        tvTs = findViewById(R.id.tvTs);
        xListView.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.GONE);
        adapter = new TabInforListAdapter(this, model, actionUtil);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);
        xListView.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true));
        getFromListData(model.viewData.ds_Main.url);
    }

    /**
     * Holds every item loaded so far.
     */
    private FromListData fromListData;

    /**
     * Rejects an empty URL or one without http: or https:, forces a trailing "&", then sets the
     * page parameter to pagestart.
     */
    private void getFromListData(String url) {
        if (TextUtils.isEmpty(url)) {
            toast("数据转换错误");
            return;
        }
        if (!url.contains("http:") && !url.contains("https:")) {
            toast("url格式错误");
            return;
        }
        String urlMore = "";
        // The last character decides whether an "&" is added, so the URL always ends with one
        // before the page value is cut out.
        String lastString = url.substring(url.length() - 1, url.length());
        if ("&".equals(lastString)) {
            urlMore = "";
        } else {
            urlMore = "&";
        }
        url = url + urlMore;
        //判断是否拼接page
        String newUrl = "";
        if (url.indexOf("page=") != -1) {
            String pagestr = url.substring(url.indexOf("page="), url.length());
            String pagestr0 = pagestr.substring(0, pagestr.indexOf("&"));
            newUrl = url.replace(pagestr0, "page=" + pagestart);
        } else {
            newUrl = url + urlMore + "page=" + pagestart + "&";
        }
        // The built URL goes through getHttpUrl and is kept in urlString for the reply parser.
        urlString = getHttpUrl(newUrl);
        new StringRequestUtil(this, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String o) {
                // The shared loading dialog is closed as soon as a reply arrives.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                // A reply containing the literal {"IsSuccess":false} counts as failure. Empty
                // objects are then turned into empty strings before parsing into FromListData.
                if (o.toString().contains("{\"IsSuccess\":false}")) {
                    toast("数据读取错误");
                    return;
                }
                String json = o.toString().replace("{}", "\"\"");
                FromListData fromListDataInfo = (FromListData) AnalyseJsonUtil
                        .AnalyseJson(urlString, json,
                                TabInformationActivity.this, "FromListData");
                if (fromListDataInfo == null) {
                    toast("数据读取错误");
                    return;
                }
                // Recorded only after a reply parses, so the next load-more asks again for a page
                // whose request failed.
                loadedPage = pagestart;

                // Page 1 replaces the held list, including after a pull-to-refresh; later pages
                // append their items to it.
                if (pagestart == 1) {
                    fromListData = fromListDataInfo;
                } else {
                    if (fromListDataInfo.data != null) {
                        fromListData.data.addAll(fromListDataInfo.data);
                    }
                }
                adapter.setData(fromListData);
                // With no items at all, the hint text replaces the list. Otherwise load-more stays
                // on only while the latest page brought at least 20 items: a page of 20 keeps it
                // on, and a page of 13 ends paging.
                if (fromListData == null || fromListData.data == null || fromListData.data.size() == 0) {
                    tvTs.setVisibility(View.VISIBLE);
                    xListView.setVisibility(View.GONE);
                    xListView.setPullLoadEnable(false);
                } else {
                    tvTs.setVisibility(View.GONE);
                    xListView.setVisibility(View.VISIBLE);
                    if (fromListDataInfo.data == null || fromListDataInfo.data.size() < 20) {
                        xListView.setPullLoadEnable(false);
                    } else {
                        xListView.setPullLoadEnable(true);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }, "正在读取,请稍候...");
    }

    private void searchUrlLink(String searchWhere) {
        String searchUrlLink = model.viewDesign.body.search.url;
        if (TextUtils.isEmpty(searchUrlLink)) {
            searchUrlLink = searchUrl;
        }

        String urlLink = searchUrlLink.replace("this.searchWhere",
                searchWhere)
                .replace("this.searchType", searchType);
        if (refreshData != null) {
            refreshData.refreshData(urlLink, tabLayoutId);
        }
    }

    /**
     * Replaces the screen's model with the given config, then rebuilds the head bar and adds a
     * header for each of its tabs to llHeadMenus.
     */
    @Override
    public void configInfo(String model) {
        this.model = new Gson().fromJson(model, ConfigModel.class);
        setHeadBarConfig();
        addHeadMenus();
    }

    /**
     * A new ActionUtil is made on each click after the base handler runs. The back button runs the
     * left button's action. The right button opens a view through getConfigInfo when its action
     * contains openRSView; it passes the intent's onclickItemId if the action refers to
     * this.itemId and the caption otherwise. Other right-button actions run through setOnclick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        actionUtil = ActionUtil.newInstance(this);
        if (v.getId() == R.id.tvBack) {
            actionUtil.setOnclick(
                    model.viewDesign.top.leftButton.onClick,
                    model.viewDesign.top.leftButton.caption,
                    model.viewDesign.menus, "", model.viewTemplate.id);
        } else if (v.getId() == R.id.ivRight) {
            if (model.viewDesign.top.rightButton.onClick.contains("openRSView")) {
                if (model.viewDesign.top.rightButton.onClick.contains("this.itemId")) {
                    actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick,
                            getIntent().getStringExtra("onclickItemId"));
                } else {
                    actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick,
                            model.viewDesign.top.rightButton.caption);
                }
            } else {
                actionUtil.setOnclick(
                        model.viewDesign.top.rightButton.onClick,
                        model.viewDesign.top.rightButton.caption,
                        model.viewDesign.menus, "", model.viewTemplate.id);
            }

        }
    }

    /**
     * Pull-to-refresh starts again from page 1. stopRefresh is called right after the request is
     * issued, not when its reply comes.
     */
    @Override
    public void onRefresh() {
        pagestart = 1;
        getFromListData(model.viewData.ds_Main.url);
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // The page number is set to the one after the last loaded page before the request, because
        // getFromListData reads pagestart when it builds the URL.
        pagestart = loadedPage + 1;
        getFromListData(model.viewData.ds_Main.url);
        // The load-more indicator is likewise stopped as soon as the request is issued.
        xListView.stopLoadMore();
    }

    /**
     * The keyword is URL-encoded as UTF-8 before it goes into the template, e.g. "a b" becomes
     * "a+b"; if the encoding is refused, the raw keyword is used. The stored value lets a later
     * type change rerun the same search.
     */
    @Override
    public void startSearch(String searchWhere) {
        try {
            searchWhere = URLEncoder.encode(searchWhere, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.searchWhere = searchWhere;
        searchUrlLink(searchWhere);
    }

    /**
     * Always records the new type, and reruns the last search with it only when isSearch is true.
     */
    @Override
    public void changeSearchType(String type, boolean isSearch) {
        searchType = type;
        if (isSearch) {
            searchUrlLink(searchWhere);
        }
    }

    /**
     * Sets the search box to full width and to 80 dp high when changeHeight is true or 40 dp when
     * false, with a 5 dp margin on every side; each dp value goes through dip2px.
     */
    @Override
    public void changeViewHeight(boolean changeHeight) {
        if (changeHeight) {
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    windowsManagerUtil.dip2px(80));
            mLayoutParams.leftMargin = windowsManagerUtil.dip2px(5);
            mLayoutParams.rightMargin = windowsManagerUtil.dip2px(5);
            mLayoutParams.topMargin = windowsManagerUtil.dip2px(5);
            mLayoutParams.bottomMargin = windowsManagerUtil.dip2px(5);
            fileSearch.setLayoutParams(mLayoutParams);
        } else {
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    windowsManagerUtil.dip2px(40));
            mLayoutParams.leftMargin = windowsManagerUtil.dip2px(5);
            mLayoutParams.rightMargin = windowsManagerUtil.dip2px(5);
            mLayoutParams.topMargin = windowsManagerUtil.dip2px(5);
            mLayoutParams.bottomMargin = windowsManagerUtil.dip2px(5);
            fileSearch.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * Replaces the one shared listener, so the last registration applies to every instance.
     */
    public static void setRefreshDataListener(RefreshData refreshData) {
        TabInformationActivity.refreshData = refreshData;
    }


    /**
     * Receives each built search URL together with the id of the tab that was selected when the
     * search ran.
     */
    public interface RefreshData {
        void refreshData(String url, String tabLayoutId);
    }
}
