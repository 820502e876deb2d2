/*
 * Shows one configurable list page whose layout, adapter choice, data URLs and buttons all come
 * from a JSON config parsed into ConfigModel. onCreateView builds the views through initView and
 * requests page 1 through getFromListData, which rewrites the URL's page parameter, sends the
 * request and merges or replaces the rows before handing them to whichever adapter initView
 * created. The fields pagestart, loadedPage and fromrul are shared by refresh, load-more, search
 * and year navigation, and each of these paths ends in getFromListData. A broadcast receiver and
 * onResume together decide whether returning to the page reloads page 1.
 */
package com.example.risenstapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.adapter.FromListDataAdapter;
import com.example.risenstapp.adapter.FromListDataByTimeAdapter;
import com.example.risenstapp.adapter.ListViewItem3Adapter;
import com.example.risenstapp.adapter.SimpleListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lorvinia.util.TimeUtile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class TabListFragment extends Fragment implements ActionUtil.ChangeActivityData, XListView.IXListViewListener,
        FileSearchView.changeViewHeight, FileSearchView.changeSearchType, FileSearchView.startSearch,
        View.OnClickListener {

    /**
     * One-based page number written into the next request's page parameter; every path that starts
     * a new list (refresh, search, changeData) resets it to 1 first.
     */
    int pagestart = 1;
    /**
     * Page number of the last response that parsed successfully, so onLoadMore asks for loadedPage
     * + 1 and a failed request makes the next load-more retry the same page.
     */
    private int loadedPage = 0;
    int pageend = 20;
    String searchType = "";
    String searchUrl = "";
    String listUrl = "";
    String searchWhere = "";
    /**
     * Base URL reused by pull-to-refresh, load-more and onResume; it is replaced by changeData and
     * by searches that produce an absolute http or https URL.
     */
    String fromrul = "";
    View view;
    XListView xListView;
    /**
     * When true, the next onResume skips its reload and clears the flag; onCreateView sets it so
     * the first resume does not repeat the request already made there.
     */
    private boolean isRefresh = false;
    TextView tvTs;
    HeadBar headBar;
    FileSearchView fileSearch;
    FromListDataAdapter adapter;
    private FromListDataByTimeAdapter fromListDataByTimeAdapter;
    private SimpleListAdapter simpleListAdapter;
    private ListViewItem3Adapter adapter3;
    WindowsManagerUtil wmUtil;
    private String curYear;
    ActionUtil actionUtil;
    private ActionUtil.ChangeActivityData mChangeActivityData;
    private TextView tvTime;
    // 此处为根据数据动态填充 listview 用的model。
    ConfigModel model;
    // 此页面的model string格式（用作具体操作等）
    String strModel = "";
    FromListData fromListData;
    // 是否显示头部 true 显示
    boolean showHeadBar;
    private String tabLayout = "";
    /**
     * Recomputed on each request when MyApplication.CONFIGCODE matches: true while page 1 is
     * requested, false for later pages; otherwise it stays true.
     */
    private boolean isTotalRefresh = true;
    /**
     * URL of the most recent request, which the response handler passes to AnalyseJsonUtil instead
     * of a value captured with that request.
     */
    private String urlString = "";
    /**
     * Registered in onCreateView through beginReceiver and unregistered in onDestroy through
     * stopReceiver.
     */
    UpdateReceiver updateReceiver;

    // tablayout用
    public static TabListFragment newInstance(String viewString, String tabLayoutId) {
        // Every factory stores the raw JSON in strModel as well as the parsed model, so onResume
        // can parse a fresh model later; tabLayout is what the "this.id" placeholder in search
        // URLs is replaced with, and it stays empty for the other factories.
        TabListFragment fragment = new TabListFragment();
        fragment.strModel = viewString;
        Gson gson = new Gson();
        fragment.model = gson.fromJson(viewString, ConfigModel.class);
        fragment.tabLayout = tabLayoutId;
        return fragment;
    }

    /**
     * Leaves showHeadBar false and tabLayout empty.
     */
    public static TabListFragment newInstance(String viewString) {
        TabListFragment fragment = new TabListFragment();
        fragment.strModel = viewString;
        Gson gson = new Gson();
        fragment.model = gson.fromJson(viewString, ConfigModel.class);
        return fragment;
    }

    /**
     * Builds the same state as newInstance(String).
     */
    public static TabListFragment instance(String viewmodel) {
        TabListFragment fragment = new TabListFragment();
        fragment.strModel = viewmodel;
        Gson gson = new Gson();
        fragment.model = gson.fromJson(viewmodel, ConfigModel.class);
        return fragment;
    }

    // showHeadBar 为 true 时显示头部
    public static TabListFragment newInstance(String viewmodel, boolean showHeadBar) {
        // Only this factory can turn on the head bar that initView fills from viewDesign.top.
        TabListFragment fragment = new TabListFragment();
        fragment.strModel = viewmodel;
        Gson gson = new Gson();
        fragment.model = gson.fromJson(viewmodel, ConfigModel.class);
        fragment.showHeadBar = showHeadBar;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before getFromListData because the response handler writes into the
        // list view and adapter that initView creates; with a null model neither runs, but the
        // receiver is still registered.
        view = inflater.inflate(R.layout.activity_fromlist, container, false);
        wmUtil = new WindowsManagerUtil(getActivity());
        actionUtil = ActionUtil.newInstance(getActivity());
        actionUtil.setChangeActivityData(this);
        mChangeActivityData = actionUtil.changeActivityData;
        if (model != null) {
            initView();
            getFromListData(model.viewData.ds_Main.url);
            fromrul = model.viewData.ds_Main.url;
            listUrl = model.viewData.ds_Main.url;
            // The configured search URL, when present and non-empty, becomes the template that
            // doSearchWhere fills in.
            if (model.viewDesign.body.search != null) {
                if (!StringUtil.isEmpty(model.viewDesign.body.search.url)) {
                    searchUrl = model.viewDesign.body.search.url;
                }
            }
        }
        isRefresh = true;
        beginReceiver();
        return view;
    }

    private void beginReceiver() {
        // Unregisters any receiver from an earlier view creation before registering a new one, so
        // a recreated view does not leave two receivers listening.
        stopReceiver();
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh");
        intentFilter.addAction("com.closethis");
        getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Reacts to "refresh" broadcasts of type isread, listdelete or listdelete2 and to
     * "com.closethis" broadcasts with closetype sign2, but only when the extras report success; in
     * every matching case it sets isRefresh to the opposite of isTotalRefresh. With isTotalRefresh
     * true the next onResume reloads page 1; with it false (more than one page loaded under the
     * special config code) the next onResume skips the reload so the pages already loaded stay.
     */
    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("refresh".equals(action)) {
                String type = intent.getStringExtra("type");
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                // 已读状态变化后返回刷新
                if ("isread".equals(type) && isSuccess) {
                    isRefresh = true;
                    if (isTotalRefresh) {
                        isRefresh = false;
                    }
                }
                if ("listdelete".equals(type) && isSuccess) {
                    isRefresh = true;
                    if (isTotalRefresh) {
                        isRefresh = false;
                    }
                }
                if ("listdelete2".equals(type) && isSuccess) {
                    isRefresh = true;
                    if (isTotalRefresh) {
                        isRefresh = false;
                    }
                }
            } else if ("com.closethis".equals(action)) {
                String closetype = intent.getStringExtra("closetype");
                if ("sign2".equals(closetype)) {
                    isRefresh = true;
                    if (isTotalRefresh) {
                        isRefresh = false;
                    }
                }
            }

        }
    }

    private void stopReceiver() {
        // updateReceiver is not set back to null, so a second call would try to unregister the
        // same receiver again.
        if (updateReceiver != null)
            getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment again as the callback when the one held by actionUtil no longer
        // matches the callback captured in onCreateView.
        if (mChangeActivityData != actionUtil.changeActivityData) {
            actionUtil.setChangeActivityData(this);
        }
        // A resume after isRefresh was set consumes the flag without reloading; any other resume
        // reloads page 1 if isTotalRefresh is true and the page has no year bar (contentTop).
        if (isRefresh) {
            isRefresh = false;

        } else {
            if (isTotalRefresh) {
                if (model.viewDesign.body.contentTop == null) {
                    Gson gson = new Gson();
                    // Parsing strModel again resets the model, which also drops a topRightMenu
                    // that an earlier response copied into model.viewDesign.menus; the static
                    // setModel call passes the fresh model to FromListDataAdapter.
                    model = gson.fromJson(strModel, ConfigModel.class);
                    if (adapter != null) {
                        FromListDataAdapter.setModel(model);
                    }
                    pagestart = 1;
                    getFromListData(fromrul);
                    LogUtil.e("TablistFragent", "onResume==========");
                }
            }
        }
    }

    private void initView() {
        xListView = (XListView) view.findViewById(R.id.xListView);
        tvTs = (TextView) view.findViewById(R.id.tvTs);

        // Load-more starts disabled and is only turned on by a response that returns a full page
        // of rows.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        // The adapter chosen here must match the dispatch at the end of getFromListData, which
        // checks the same ids in the same order; that is what keeps the adapter it calls non-null.
        if ("SMSList_MySend".equals(model.id) || "SMDS_Record".equals(model.id)) {
            adapter3 = new ListViewItem3Adapter(getActivity(), model, actionUtil,null);
            xListView.setAdapter(adapter3);
        }else if("TAB_LT_STR".equals(model.viewTemplate.id)){
            fromListDataByTimeAdapter = new FromListDataByTimeAdapter(getActivity(), model, actionUtil);
            xListView.setAdapter(fromListDataByTimeAdapter);
        }else if ("LT_SIMPLE_001".equals(model.viewTemplate.id)){
            simpleListAdapter = new SimpleListAdapter( getActivity(),model,actionUtil);
            xListView.setAdapter(simpleListAdapter);
        } else {
            adapter = new FromListDataAdapter(getActivity(), model, actionUtil);
            xListView.setAdapter(adapter);
        }

        // Image loading pauses while the list is scrolled or flung.
        xListView.setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // When showHeadBar is true, the back and right buttons are hidden when viewDesign.top has
        // no leftButton or rightButton, and the bar's click handler is this fragment's onClick.
        if (showHeadBar) {
            headBar = (HeadBar) view.findViewById(R.id.headBar);
            headBar.setVisibility(View.VISIBLE);
            headBar.setHeadBarOnclick(this);
            headBar.setTitle(model.viewDesign.top.title);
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

        fileSearch = (FileSearchView) view.findViewById(R.id.fileSearch);
        fileSearch.setChangeSearchType(this);
        fileSearch.setChangeViewHeight(this);
        fileSearch.setStartSearch(this);
        // The search view gets this fragment as its height, type and search callback whether or
        // not it is shown; it only becomes visible when the config has a search section.
        if (model.viewDesign.body.search != null) {
            fileSearch.setSearch(model.viewDesign.body.search);
            fileSearch.setVisibility(View.VISIBLE);
        }
        RelativeLayout rlTop;
        RelativeLayout rlCentMenus;
        TextView tvLeft;
        TextView tvRight;

        rlTop = (RelativeLayout) view.findViewById(R.id.rlTop);
        rlCentMenus = (RelativeLayout) view.findViewById(R.id.rlCentMenus);
        tvLeft = (TextView) view.findViewById(R.id.tv_previous_item);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvRight = (TextView) view.findViewById(R.id.tv_next_item);

        // Each contentTop button is only clickable when its onClick is non-empty and its visible
        // value prints as "true"; curYear is only set when a middle button exists, and the left
        // and right handlers parse it as an int.
        if (model.viewDesign.body.contentTop != null) {
            rlTop.setVisibility(View.VISIBLE);
            // 左侧标题
            if (model.viewDesign.body.contentTop.leftButton != null) {

                tvLeft.setText(String.valueOf(model.viewDesign.body.contentTop.leftButton.caption));
                if (!TextUtils.isEmpty(model.viewDesign.body.contentTop.leftButton.onClick)) {
                    if ("true".equals(String.valueOf(model.viewDesign.body.contentTop.leftButton.visible))) {
                        tvLeft.setOnClickListener(this);
                    }
                }
            }
            if (model.viewDesign.body.contentTop.middleButton != null) {
                curYear = TimeUtile.getYear();
                if ("y".equals(model.viewDesign.body.contentTop.middleButton.timeType)) {
                    tvTime.setText(TimeUtile.getYear());
                }
                if (!TextUtils.isEmpty(model.viewDesign.body.contentTop.middleButton.onClick)) {
                    if ("true".equals(String.valueOf(model.viewDesign.body.contentTop.middleButton.visible))) {
                        rlCentMenus.setOnClickListener(this);
                    }
                }
            }
            if (model.viewDesign.body.contentTop.rightButton != null) {
                tvRight.setText(String.valueOf(model.viewDesign.body.contentTop.rightButton.caption));
                if (!TextUtils.isEmpty(model.viewDesign.body.contentTop.rightButton.onClick)) {
                    if ("true".equals(String.valueOf(model.viewDesign.body.contentTop.rightButton.visible))) {
                        tvRight.setOnClickListener(this);
                    }
                }
            }
        }
    }

    /**
     * 获取listview 数据
     *
     * @param url
     */
    private void getFromListData(String url) {
        String urlStr = "";
        // Anything without "http:" or "https:" is rejected with a toast before a request is made.
        if (url.contains("http:") || url.contains("https:")) {
            urlStr = url;
        } else {
            Toast.makeText(getActivity(), "url格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String end = "";
        if ("&".equals(urlStr.substring(urlStr.length() - 1, urlStr.length()))) {
            end = "";
        } else {
            end = "&";
        }
        urlStr = urlStr + end;
        String page = "";
        if (urlStr.indexOf("page=") != -1) {
            String sub = urlStr.substring(urlStr.indexOf("page="), urlStr.length());
            String subpage = sub.substring(0, sub.indexOf("&"));
            // String.replace swaps every occurrence of the old page text in the URL, not only the
            // first.
            page = urlStr.replace(subpage, "page=" + pagestart);
        } else {
            page = urlStr + end + "page=" + pagestart + "&";
        }

        // The assembled URL goes through the host activity's getHttpUrl, so the fragment must be
        // attached to a CommonActivitySupport.
        urlStr = ((CommonActivitySupport) getActivity()).getHttpUrl(page);
        // CONFIGCODE 为 10048 时，只有加载第一页才允许整体刷新
        if (MyApplication.CONFIGCODE == 10048) {
            if (pagestart > 1) {
                isTotalRefresh = false;
            } else {
                isTotalRefresh = true;
            }
        }
        urlString = urlStr;
        new StringRequestUtil(getActivity(), urlStr,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The loading dialog lives in a static field of StringRequestUtil, so it
                        // is dismissed here rather than through the request object.
                        if (StringRequestUtil.dialog != null) {
                            StringRequestUtil.dialog.dismiss();
                        }
                        // A body containing the literal failure object is treated as a read error
                        // before any parsing.
                        if (response.contains("{\"IsSuccess\":false}")) {
                            ((CommonActivitySupport) getActivity()).toast("数据读取错误");
                            return;
                        }
                        // 空对象替换为空串
                        response = response.replace("{}","\"\"");
                        FromListData pageData;
                        try {
                            pageData = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, response,getActivity(),"FromListData");
                        } catch (Exception e) {
                            ((CommonActivitySupport) getActivity()).toast("数据读取错误");
                            return;
                        }
                        if (pageData == null) {
                            ((CommonActivitySupport) getActivity()).toast("数据读取错误");
                            return;
                        }
                        // Only a parsed, non-null page advances loadedPage, so a failure returns
                        // before this line.
                        loadedPage = pagestart;
                        // 获取右上角菜单数据,更新用户配置菜单
                        if (pageData.topRightMenu != null
                                && "dataconfig".equals(pageData.topRightMenu.type)) {
                            model.viewDesign.menus.topRightMenu = pageData.topRightMenu;
                        }

                        // Page 1 replaces the accumulated list; a later page first drops rows that
                        // are equal, by Map.equals, to rows already held, then appends the rest to
                        // fromListData.
                        if (pagestart == 1) {
                            fromListData = pageData;
                        } else {
                            if (pageData.data != null) {
                                Iterator<Map<String, String>> iter = pageData.data.iterator();
                                while (iter.hasNext()) {
                                    Map<String, String> datas = iter.next();
                                    if (fromListData.data.contains(datas)) {
                                        iter.remove();
                                    }
                                }
                                fromListData.data.addAll(pageData.data);
                            }
                        }

                        // The hint text tvTs replaces the list when there is no data object, no
                        // data array or an empty array; configured tips are shown only when they
                        // print as something other than "" or "null".
                        if (fromListData == null) {
                            tvTs.setVisibility(View.VISIBLE);
                            xListView.setVisibility(View.GONE);
                            xListView.setPullLoadEnable(false);
                        } else if (fromListData.data == null) {
                            if (!"".equals(String.valueOf(fromListData.tips))
                                    & !"null".equals(String.valueOf(fromListData.tips))) {
                                tvTs.setText(String.valueOf(fromListData.tips));
                            }
                            tvTs.setVisibility(View.VISIBLE);
                            xListView.setVisibility(View.GONE);
                            xListView.setPullLoadEnable(false);
                        } else if (fromListData.data.size() == 0) {
                            if (!"".equals(String.valueOf(fromListData.tips))
                                    & !"null".equals(String.valueOf(fromListData.tips))) {
                                tvTs.setText(String.valueOf(fromListData.tips));
                            }
                            tvTs.setVisibility(View.VISIBLE);
                            xListView.setVisibility(View.GONE);
                            xListView.setPullLoadEnable(false);
                        } else {
                            tvTs.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                            // Load-more stays on only when this page returned at least 20 rows;
                            // for example, 20 rows enable it and 13 rows disable it.
                            if (pageData.data == null || pageData.data.size() < 20) {
                                xListView.setPullLoadEnable(false);
                            } else {
                                xListView.setPullLoadEnable(true);
                            }
                        }
                        // The three special adapters receive only the page just loaded, while
                        // FromListDataAdapter receives the accumulated fromListData.
                        if ("SMSList_MySend".equals(model.id) || "SMDS_Record".equals(model.id)) {
                            adapter3.setData(pageData);
                            adapter3.notifyDataSetChanged();
                        } else {
                            if("TAB_LT_STR".equals(model.viewTemplate.id)){
                                fromListDataByTimeAdapter.setData(pageData);
                                fromListDataByTimeAdapter.notifyDataSetChanged();
                            }else if ("LT_SIMPLE_001".equals(model.viewTemplate.id)){
                                simpleListAdapter.setData(pageData);
                                simpleListAdapter.notifyDataSetChanged();
                            } else {
                                adapter.setData(fromListData);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, "正在读取,请稍候...");
    }

    @Override
    public void onClick(View view) {
        // A new ActionUtil replaces the field on every click; onResume compares its callback with
        // the stored one and registers this fragment again when they differ.
        actionUtil = ActionUtil.newInstance(getActivity());
        if (view.getId() == R.id.tvBack) {
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,
                    model.viewDesign.top.leftButton.caption,
                    model.viewDesign.menus, "", model.viewTemplate.id);
            //非关闭页面
            Intent intent = new Intent("refresh");
            getActivity().sendBroadcast(intent);
        } else if (view.getId() == R.id.ivRight) {
            // Right-button actions that open a view go through getConfigInfo, passing the host
            // activity's onclickItemId extra when the action refers to this.itemId and the caption
            // otherwise; all other actions go through setOnclick.
            if (model.viewDesign.top.rightButton.onClick.contains("openRSView")) {
                if (model.viewDesign.top.rightButton.onClick.contains("this.itemId")) {
                    //打开文件的操作
                    actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, getActivity().getIntent().getStringExtra("onclickItemId"));
                } else {
                    actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption);

                }

            } else {
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,
                        model.viewDesign.top.rightButton.caption,
                        model.viewDesign.menus, "", model.viewTemplate.id);
            }
        } else if (view.getId() == R.id.fileSearch) {
            // 通过配置获取数据
            actionUtil.getConfigInfo(model.viewDesign.body.search.onClick, model.viewTemplate.id);
        } else if (view.getId() == R.id.tv_previous_item) {
            // 左标签 getDataByTime
            getLeftDataByTime();

        } else if (view.getId() == R.id.tv_next_item) {
            // 右标签
            getRightDataByTime();

        } else if (view.getId() == R.id.rlCentMenus) {
            // 中间标签
            actionUtil.setOnclick(model.viewDesign.body.contentTop.middleButton.onClick,
                    model.viewDesign.body.contentTop.middleButton.caption,
                    model.viewDesign.menus, tvTime.getText().toString(), model.viewTemplate.id);
        }
    }

    /**
     * 接口数据回退，刷新数据操作
     */
    @Override
    public void changeData(String type) {
        // Called back by ActionUtil. With a year bar, type is treated as the year to load;
        // otherwise it is split by subTxtArray into a title (parts[0]) and a URL (parts[1]), and
        // any further parts are ignored.
        if (model.viewDesign.body.contentTop != null) {
            getMiddleDataByTime(type);
        } else {
            pagestart = 1;
            String[] parts = actionUtil.subTxtArray(type);
            if(parts.length < 2){
                ((CommonActivitySupport) getActivity()).toast("数据配置错误!");
                return;
            }
            if (headBar != null) {
                headBar.setTitle(parts[0]);
            }
            searchUrl = parts[1];
            // The "this.searchWhere" placeholder is removed and the result becomes the base for
            // refresh and paging; the list then scrolls back to its first row.
            String url = searchUrl.replace("this.searchWhere", "");
            fromrul = url;
            listUrl = url;
            getFromListData(url);
            xListView.setSelection(0);
        }
    }

    // 修改某一具体值

    private void getMiddleDataByTime(String middeTime) {
        // Stores the chosen value as curYear so the left and right buttons step from it.
        curYear = middeTime;
        tvTime.setText(middeTime);
        gettDataByTime(middeTime, model.viewDesign.body.contentTop.middleButton.onClick);
    }

    // 往前一年的某一类型数据
    private void getLeftDataByTime() {
        // Integer.valueOf throws NumberFormatException when curYear is null or not a whole number,
        // so this needs a year set first.
        int cur = Integer.valueOf(curYear);
        cur -= 1;
        curYear = String.valueOf(cur);
        tvTime.setText(curYear);
        gettDataByTime(curYear, model.viewDesign.body.contentTop.leftButton.onClick);
    }

    // 往后一年的某一类型数据
    private void getRightDataByTime() {
        int cur = Integer.valueOf(curYear);
        cur += 1;
        curYear = String.valueOf(cur);
        tvTime.setText(curYear);
        gettDataByTime(curYear, model.viewDesign.body.contentTop.rightButton.onClick);
    }

    private void gettDataByTime(String time, String url) {
        // 获取数据
        String[] parts = actionUtil.subTxtArray(url);
        url = "";
        for (int i = 0; i < parts.length; i++) {
            if (i == 0) {
                url += parts[i];
            } else {
                if (url.contains("?")) {
                    if ("&".equals(url.substring(url.length() - 1, url.length()))) {
                        url += parts[i];
                    } else {
                        url += "&" + parts[i];
                    }
                } else {
                    url += "?" + parts[i];
                }
            }
        }
        url = url.replace("[this.meetingTime]", time);
        // fromrul is not changed here, so refresh and load-more keep using the earlier base URL.
        getFromListData(url);
    }


    @Override
    public void onRefresh() {
        // stopRefresh is called right after the request is started, not from onResponse.
        pagestart = 1;
        getFromListData(fromrul);
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // The page after the last loaded one is set before the request; getFromListData writes it
        // into fromrul's page parameter.
        pagestart = loadedPage + 1;
        loadMore();
        xListView.stopLoadMore();
    }

    @Override
    public void changeViewHeight(boolean isShow) {
        // The expanded search view is 80dp high and the collapsed one 40dp, both with 5dp margins
        // converted to pixels by wmUtil.
        if (isShow) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    wmUtil.dip2px(80));
            params.leftMargin = wmUtil.dip2px(5);
            params.rightMargin = wmUtil.dip2px(5);
            params.topMargin = wmUtil.dip2px(5);
            params.bottomMargin = wmUtil.dip2px(5);
            fileSearch.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    wmUtil.dip2px(40));
            params.leftMargin = wmUtil.dip2px(5);
            params.rightMargin = wmUtil.dip2px(5);
            params.topMargin = wmUtil.dip2px(5);
            params.bottomMargin = wmUtil.dip2px(5);
            fileSearch.setLayoutParams(params);
        }

    }

    @Override
    public void changeSearchType(String data, boolean changeWhere) {
        searchType = data;
        if (changeWhere) {
            pagestart = 1;
            searchUrlLink(searchWhere);
        }
    }

    @Override
    public void startSearch(String where) {
        // The search text is URL-encoded as UTF-8 before it replaces the placeholder; UTF-8 is a
        // charset every Java platform must support, and if encoding ever failed the raw text would
        // be used.
        try {
            where = URLEncoder.encode(where, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        searchWhere = where;
        pagestart = 1;
        doSearchWhere(searchWhere);
    }

    private void doSearchWhere(String where) {
        // Fills the three placeholders in searchUrl; only an absolute result becomes the new
        // fromrul, so paging and refresh follow the search results.
        String url = searchUrl.replace("this.searchWhere", where)
                .replace("this.searchType", searchType).replace("this.id", tabLayout);
        if (url.contains("http://") || url.contains("https://")) {
            fromrul = url;
        }
        getFromListData(url);
    }

    private void searchUrlLink(String where) {
        // Prefers the configured search URL and falls back to the current searchUrl when the
        // config has none or it prints as "" or "null", then saves the choice back into searchUrl.
        String linkUrl = model.viewDesign.body.search == null ? null
                : model.viewDesign.body.search.url;
        linkUrl = ("".equals(String.valueOf(linkUrl)) | "null"
                .equals(String.valueOf(linkUrl))) ? this.searchUrl
                : linkUrl;
        searchUrl = linkUrl;
        String url = linkUrl.replace("this.searchWhere", where)
                .replace("this.searchType", searchType).replace("this.id", tabLayout);
        if (url.contains("http://") || url.contains("https://")) {
            fromrul = url;
        }
        getFromListData(url);
    }

    /**
     * Requests page pagestart from the current base URL; onLoadMore sets pagestart first.
     */
    private void loadMore() {
        getFromListData(fromrul);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Results without an Intent or without a component name are ignored.
        if (result == null) {
            return;
        }
        if (result.getComponent() == null) {
            return;
        }
        String className = result.getComponent().getClassName();

        // Both branches call searchUrlLink, so any result naming a component reloads page 1 of the
        // current search (pagestart is not reset here).
        if (!className.contains("com.lorvinia.zxing.TCMipcaActivityCapture")) {
            searchUrlLink(searchWhere);
        }
        if (className.contains("com.lorvinia.zxing.TCMipcaActivityCapture")) {
            searchUrlLink(searchWhere);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the default FromListDataAdapter exposes a receiver to unregister; the fragment's
        // own receiver is unregistered afterwards.
        if (adapter != null) {
            if (adapter.br != null) {
                getActivity().unregisterReceiver(adapter.br);
            }
        }
        stopReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the callback so ActionUtil no longer calls changeData on a fragment that is no
        // longer attached.
        actionUtil.setChangeActivityData(null);
    }
}
