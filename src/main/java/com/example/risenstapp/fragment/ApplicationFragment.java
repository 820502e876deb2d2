/*
 * Renders a configurable home page: a ConfigModel decides which blocks appear (banners, icon
 * grids, a rotating notice bar, user-info panels, a news ticker, lists, custom labels or a
 * WebView), and a server-fetched IndexDataModel fills them. onResume or refreshData calls getData.
 * getData either loads a web page or obtains page data (reused from HomePageActivity or requested
 * as JSON) and then calls init to bind every block. The static fields model, action, fragment and
 * activity are shared by all instances. onAttach must precede getWinWidth, and onCreateView must
 * precede init. onDestroy stops the notice Handler loop and the news Timer and unregisters the
 * partial-refresh receiver.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.IndexGridAdapter;
import com.example.risenstapp.adapter.ListViewItem1Adapter;
import com.example.risenstapp.adapter.ListViewItem2Adapter;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.AssetsUtil;
import com.example.risenstapp.util.FontUtils;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.MyGridView;
import com.example.risenstapp.view.MyScrollView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lint suppression covers the extra non-default constructors. When the platform recreates the
 * fragment it uses the no-argument one, which leaves the static model and action as they were last
 * set.
 */
@SuppressLint("ValidFragment")
 public class ApplicationFragment extends Fragment implements GetConfigInfo.ConfigInfo, HomePageActivity.ChangeRefreshData {
    private GridView gridView;
    /**
     * Adapters for the main grid and the scrolling top grid; doGridView and doScrollGridView
     * rebuild them on each init.
     */
    private IndexGridAdapter gridAdapter, scrollGridAdapter;
    /**
     * Static, so every instance shares it. A non-empty value makes onResume fetch the config by
     * this action instead of using model. The String constructor writes it through this.action,
     * which still sets the shared static field.
     */
    private static String action = "";
    private List<Bitmap> bitmaps;
    private LayoutInflater inflater;
    private LinearLayout scroll_item;
    private LinearLayout layoutContext;
    private RelativeLayout rlUserInfo, rlNews;
    private LinearLayout rlUserInfoCustom;
    private LinearLayout llUserName, llUserType, llOther;
    private LinearLayout lluserInfoList;
    private ImageView iv_left, iv_right1, iv_right2, iv_right3, iv_right4;
    private TextView tvLoginUser, tvUserType, tvNewsTime, tvNewsTitle;
    private TextView tvLoginUserTitle, tvUserTypeTitle, tvOtherTitle, tvOther;
    private ImageView ivNews;
    private RelativeLayout layout_caption;
    /**
     * Cached instance returned by both newInstance overloads; it is replaced only when the
     * requested action or model differs from the static one.
     */
    static ApplicationFragment fragment;
    /**
     * Static page configuration. The ConfigModel constructor sets it, the String constructor
     * clears it, and configInfo replaces it with parsed JSON. init and its helpers dereference
     * model.viewDesign.body without checking, so they rely on it being set.
     */
    private static ConfigModel model;
    /**
     * Static host activity captured in onAttach. getData, getDataPart and the WebChromeClient cast
     * it to CommonActivitySupport, and getWinWidth reads the display from it.
     */
    public static Activity activity;
    private MyScrollView scrollview_gridview;
    private MZBannerView mMzBannerView, mMzBannerView_common;

    private RelativeLayout layout_info;    // 通知
    private BaseAdapter listViewAdapter;
    private TextView tv_infoTitle,tv_infoTip,tvLabTitle,tv_infoTitle1;
    private ListView listView;
    private LinearLayout layout_info1;    // 通知
    private  View line01;
    private LinearLayout layout_gridHead,labTitleView;
    private  View ivLab;

    private  LinearLayout  llCustomView;
    private  ImageView  iv_info_tag,iv_info_tag1 ;

    /**
     * Parallel slot lists that initCustomView fills in slot order, so index i in each list refers
     * to the same custom label. setCustomLab indexes them directly, which means customViewList can
     * hold at most four entries.
     */
    private List<ImageView> iv_customs = new ArrayList<ImageView>();
    private List<TextView> tv_customs = new ArrayList<TextView>();
    private List<LinearLayout> ll_customs = new ArrayList<LinearLayout>();

    /**
     * Index of the centerList item shown in the notice bar. init resets it to 0 and the mHandler
     * loop advances it.
     */
    private int infoIndex = 0;

    /**
     * Actions split from userInfo.onClick on ';' when CONFIGCODE is 10035; the three user-info tap
     * targets use elements 0 to 2.
     */
    private  String[] onclicks= null;

    /**
     * Listens for the "RSUIViewVD_ID" broadcast registered in onCreateView and triggers
     * getDataPart, which re-fetches only the list data.
     */
    public class BroadCast_ApplicationFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("RSUIViewVD_ID".equals(intent.getAction())) {
                // Only CONFIGCODE 10035 reacts; for any other code the broadcast is received and
                // ignored.
                if (MyApplication.CONFIGCODE == 10035){
                    getDataPart(model.viewData.ds_Main.url);
                }

            }
        }

    }

    /**
     * Used when the platform recreates the fragment; the static model and action keep their last
     * values.
     */
    public ApplicationFragment() {
    }

    /**
     * Action mode: clearing the static model makes onResume take the action branch and fetch the
     * configuration first.
     */
    public ApplicationFragment(String action) {
        model = null;
        this.action = action;
    }

    /**
     * Model mode: setting action to "" makes onResume skip the config fetch and go straight to
     * getData with this model.
     */
    public ApplicationFragment(ConfigModel model) {
        action = "";
        this.model = model;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ActionUtil is built here, before any click listener created by init can call it.
        actionUtil = new ActionUtil(getActivity());
        // Registers through a static setter on HomePageActivity, so that activity's refresh
        // requests reach refreshData on this instance.
        HomePageActivity.setChangeRefreshData(this);
        // Created once per instance. onDestroy cancels it without a null check, so it must exist
        // by then.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Writes the static field, so every instance uses the activity of the most recently
        // attached instance.
        this.activity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, as a Fragment view must; the container adds the view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_application, container, false);
        this.inflater = inflater;
        gridView = (GridView) view.findViewById(R.id.gv_app);
        mainScrollView = (MyScrollView) view.findViewById(R.id.mysv);
        scrollview_gridview = (MyScrollView) view.findViewById(R.id.myscrollview_gridview);
        scroll_item = (LinearLayout) view.findViewById(R.id.layout_gridview);

        layoutContext=(LinearLayout) view.findViewById(R.id.layout_appcontent);
        llUserName = (LinearLayout) view.findViewById(R.id.llUserName);
        llUserType = (LinearLayout) view.findViewById(R.id.llUserType);
        llOther = (LinearLayout) view.findViewById(R.id.llOther);

        tvLoginUser = (TextView) view.findViewById(R.id.tvLoginUser);
        tvUserType = (TextView) view.findViewById(R.id.tvUserType);
        tvNewsTime = (TextView) view.findViewById(R.id.tvNewsTime);
        tvNewsTitle = (TextView) view.findViewById(R.id.tvNewsTitle);
        ivNews = (ImageView) view.findViewById(R.id.ivNews);

        tvLoginUserTitle = (TextView) view.findViewById(R.id.tvLoginUserTitle);
        tvUserTypeTitle = (TextView) view.findViewById(R.id.tvUserTypeTitle);
        tvOtherTitle = (TextView) view.findViewById(R.id.tvOtherTitle);
        tvOther = (TextView) view.findViewById(R.id.tvOther);

        rlUserInfo = (RelativeLayout) view.findViewById(R.id.rlUserInfo);
        rlNews = (RelativeLayout) view.findViewById(R.id.rlNews);

        rlUserInfoCustom = (LinearLayout) view.findViewById(R.id.rlUserInfoCustom);
        line01 = view.findViewById(R.id.line01);

        mMzBannerView = (MZBannerView) view.findViewById(R.id.banner);
        mMzBannerView_common = (MZBannerView) view.findViewById(R.id.banner_common);

        layout_gridHead = (LinearLayout) view.findViewById(R.id.layout_gridHead);
        labTitleView = (LinearLayout) view.findViewById(R.id.lab_title_view);
        ivLab = view.findViewById(R.id.lab_view);
        tvLabTitle = (TextView) view.findViewById(R.id.lab_title);

        // Fills the three custom slot lists; this must happen before init can call setCustomLab.
        initCustomView(view);

        lluserInfoList = (LinearLayout) view.findViewById(R.id.layout_userInfolist);
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_right1 = (ImageView) view.findViewById(R.id.iv_right1);
        iv_right2 = (ImageView) view.findViewById(R.id.iv_right2);
        iv_right3 = (ImageView) view.findViewById(R.id.iv_right3);
        iv_right4 = (ImageView) view.findViewById(R.id.iv_right4);

        listView = (ListView) view.findViewById(R.id.listView);
        layout_caption = (RelativeLayout) view.findViewById(R.id.caption);

        listView.setFocusable(false);

        // Both banners get the full screen width and a 6:11 height. On a 1080 px wide screen the
        // height is 1080*6/11 = 589 with integer division.
        LinearLayout.LayoutParams mMzBannerView_commonParams = (LinearLayout.LayoutParams) mMzBannerView_common.getLayoutParams();
        mMzBannerView_commonParams.width = getWinWidth();
        mMzBannerView_commonParams.height =getWinWidth()*6/11;
        mMzBannerView_common.setLayoutParams(mMzBannerView_commonParams);

        LinearLayout.LayoutParams mMzBannerViewParams = (LinearLayout.LayoutParams) mMzBannerView.getLayoutParams();
        mMzBannerViewParams.width = getWinWidth();
        mMzBannerViewParams.height = getWinWidth()*6/11;
        mMzBannerView.setLayoutParams(mMzBannerViewParams);

        // Only CONFIGCODE 10058 gets the asset font applied to the whole inflated tree (when the
        // asset is found) and a restyled caption with dp-based padding and margins and one shared
        // background color.
        if(MyApplication.CONFIGCODE == 10058){
            // 自定义字体
            if(AssetsUtil.isFileExists(getActivity(),"fzkatjw.ttf")){
                FontUtils.getInstance().replaceFontFromAsset(view, "font/fzkatjw.ttf");
            }

            WindowsManagerUtil windowsManagerUtil = new WindowsManagerUtil(getActivity());
            TextView tv =      (TextView)layout_caption.findViewById(R.id.tv);
            View  view1  =   layout_caption.findViewById(R.id.view1);
            View  view2  =   layout_caption.findViewById(R.id.view2);

            tv.setPadding(windowsManagerUtil.dip2px(20),windowsManagerUtil.dip2px(5),windowsManagerUtil.dip2px(20),windowsManagerUtil.dip2px(5));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            layoutParams.setMargins(windowsManagerUtil.dip2px(10), 0, windowsManagerUtil.dip2px(10), 0);
            tv.setLayoutParams(layoutParams);
            int captionColor =  Color.parseColor("#e8d4f4");
            tv.setBackgroundColor(captionColor);
            view1.setBackgroundColor(captionColor);
            view2.setBackgroundColor(captionColor);
        }

        // 广播更新部分数据
        broadCast_ApplicationFragment = new BroadCast_ApplicationFragment();
        // Registered on every view creation; getDataPart unregisters it after its first response.
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("RSUIViewVD_ID");
        getActivity().registerReceiver(broadCast_ApplicationFragment, intentFilter2);

        webView = (WebView)view.findViewById(R.id.web_content);
        // The WebView settings and clients must be in place before getData can call loadUrl.
        setWebviewProperty();
        scrollView1 = (ScrollView) view.findViewById(R.id.scrollView1);
        dictionaries = new IndexDictionaries();
        // Finds layout_info and layout_info1, which init and initBackground use, so it must run
        // before any data is bound.
        initInfoView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Action mode takes priority: the config is fetched, and configInfo later calls getData.
        // Comparing with "" means a null action would also land here.
        if (!"".equals(action)) {
            new GetConfigInfo(ApplicationFragment.this, getActivity()).getConfigInfoData(action);
        } else if (model != null) {
            // When HomePageActivity reports its refresh flag, resuming does not reload; otherwise
            // every resume re-runs getData.
            if (!HomePageActivity.isApplicationRefresh) {
                getData(model.viewData.ds_Main.url);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the cached instance unless none exists or the action differs. The check compares
     * string references, so an equal but separate string object still creates a new fragment, and
     * the non-short-circuit | evaluates both sides.
     */
    public static ApplicationFragment newInstance(String url) {
        if (fragment == null | ApplicationFragment.action != url) {
            fragment = new ApplicationFragment(url);
        }
        return fragment;
    }

    /**
     * Same caching rule, keyed on the model reference. Each new instance sets the static model and
     * clears action.
     */
    public static Fragment newInstance(ConfigModel model) {
        if (fragment == null | ApplicationFragment.model != model) {
            fragment = new ApplicationFragment(model);
        }
        return fragment;
    }
    /**
     * URL of the latest request. getData and getDataPart share it, and their response callbacks
     * read it when parsing.
     */
    private  String urlString="";

    /**
     * Last tapped grid item, written by both grid click listeners.
     */
    IndexDataModel.Data  data;
    Timer timer1;
    Timer timer;
    private MyScrollView mainScrollView;

    /**
     * News rows from the last newsSw call and the position shown. The Timer task advances index,
     * and the click listeners read both when tapped.
     */
    List<Map<String, String>> list;
    int index = 0;

    /**
     * Parsed page data. init and every bind method read it, so it must be non-null before init
     * runs.
     */
    private  IndexDataModel indexDataModel = null;

    ActionUtil  actionUtil;
    /**
     * Picks one of three sources. A configured webView shows the web page instead of the native
     * layout and opens a loading dialog that CommonWebChromeClient closes at 100 percent. If model
     * equals HomePageActivity.model, that activity's parsed data is reused with no request.
     * Otherwise the data is requested from the resolved URL and init runs on the response; a null
     * url does nothing.
     */
    private void getData(String url) {
        if (model.viewDesign.body.webView != null) {
            ((CommonActivitySupport) activity).showMsgDialog("正在加载数据,请稍候...");
            webView.setVisibility(View.VISIBLE);
            scrollView1.setVisibility(View.GONE);
            HomePageActivity.setHeadbar(model, getActivity());
            if (!TextUtils.isEmpty(model.viewDesign.body.webView.url)) {
                webView.loadUrl(((CommonActivitySupport) activity).getHttpUrl(model.viewDesign.body.webView.url));
            }
        } else if (model.equals(HomePageActivity.model)) {
            indexDataModel = HomePageActivity.indexDataModel;
            if (getActivity() != null) {
                init();
            }
        } else {
            if (url == null) {
                return;
            }
            urlString = ((CommonActivitySupport) activity).getHttpUrl(url);
            new StringRequestUtil(getActivity(),
                    urlString,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogUtil.i("dd", response);
                            // A null result stops here and leaves the current views as they are.
                            indexDataModel = (IndexDataModel) AnalyseJsonUtil.AnalyseJson(urlString, response, getActivity(), "IndexDataModel");

                            if (indexDataModel == null) {
                                return;
                            }
                            // Copies counts into the configured right-hand top buttons. Each
                            // button's hintCount names a key, and when indexDataModel.top has that
                            // key the field is replaced by its value; a key mapping to 3 turns
                            // hintCount into "3".
                            if (model.viewDesign.top.rightContent != null && indexDataModel.top != null) {
                                if (model.viewDesign.top.rightContent.RightButtons.size() > 0) {
                                    for (ConfigModel.ViewDesign.Top.ButtonModel buttonModel : model.viewDesign.top.rightContent.RightButtons) {
                                        String key = StringUtil.getConfigKey(buttonModel.hintCount);
                                        if (indexDataModel.top.containsKey(key)) {
                                            buttonModel.hintCount = String.valueOf(indexDataModel.top.get(key));
                                        }
                                    }
                                }
                            }
                            // The response can arrive after the fragment is detached, and init
                            // needs an activity for adapters, animations and images.
                            if (getActivity() != null) {
                                init();
                            }
                        }
                    });
        }
    }

    /**
     * Maps icon names to drawable ids for the user-info custom items; created in onCreateView.
     */
    private IndexDictionaries dictionaries;
    private WebView webView;
    private ScrollView scrollView1;

    /**
     * Enables JavaScript, DOM storage, file access and wide-viewport overview scaling. It then
     * installs the clients that route "onclick" URLs to ActionUtil and close the loading dialog.
     */
    private void setWebviewProperty() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new CommonWebChromeClient());
        webView.setWebViewClient(new CommonWebViewClient());
    }

    /**
     * Binds every native block from model and indexDataModel; both must be set and onCreateView
     * must have run. CONFIGCODE 10035, 10054 and 10058 share one fixed layout: banner from data,
     * visible caption, scrolling grid and list, an emList adapter, and buttonList and topList
     * grids. Every other code derives visibility and grid sources from the config. init can run
     * again on refresh, so the blocks that add views clear them first.
     */
    public void init() {
        if(MyApplication.CONFIGCODE== 10035||MyApplication.CONFIGCODE==10054||MyApplication.CONFIGCODE==10058){
            mainScrollView.setVisibility(View.VISIBLE);
            doViewPager(indexDataModel.data);
            gridView.setVisibility(View.VISIBLE);
            scrollview_gridview.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            layout_caption.setVisibility(View.VISIBLE);
            layout_info.setVisibility(View.VISIBLE);
        }else {
            // A centerList viewType of "1" shows the alternate notice bar layout_info1, and an
            // empty viewType shows layout_info. Any other non-empty value shows neither here.
            if (model.viewDesign.body.centerList !=null){
                if (!TextUtils.isEmpty(model.viewDesign.body.centerList.viewType)){
                    if ("1".equals(model.viewDesign.body.centerList.viewType)){
                        layout_info1.setVisibility(View.VISIBLE);
                    }
                }else {
                    layout_info.setVisibility(View.VISIBLE);
                }
            }else {
                layout_info.setVisibility(View.GONE);
            }
            // 上半部分
            mainScrollView.setVisibility(View.VISIBLE);
            // Layouts outside the fixed group take banner data from listData rather than data.
            doViewPager(indexDataModel.listData);
            if (MyApplication.CONFIGCODE==10047){ gridView.setBackgroundResource(R.mipmap.icon_grid_backgroud); }
            gridView.setVisibility(View.VISIBLE);
            scrollview_gridview.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            layout_caption.setVisibility(View.GONE);
            // A configured gridList column count turns on the scrolling top grid and its divider.
            if (model.viewDesign.body.gridList!= null &&model.viewDesign.body.gridList.numColumn != null){
                scrollview_gridview.setVisibility(View.VISIBLE);
                line01.setVisibility(View.VISIBLE);
            }
        }
        bitmaps = new ArrayList<>();

        // A gridList numColumn is used only if StringUtil.getConfigKey returns it unchanged; it is
        // then parsed as an int, for example "4". Without it, appButtonList.numColumn follows the
        // same rule and otherwise falls back to the first data item's numColumn. With neither
        // configured, the GridView keeps its layout default.
        if (model.viewDesign.body.gridList != null &&model.viewDesign.body.gridList.numColumn != null){
            String key = StringUtil.getConfigKey(model.viewDesign.body.gridList.numColumn);
            if (key.equals(model.viewDesign.body.gridList.numColumn)) {
                gridView.setNumColumns(Integer.parseInt(key));
            }
        }else {
            if (model.viewDesign.body.appButtonList != null && model.viewDesign.body.appButtonList.numColumn != null){
                String key = StringUtil.getConfigKey(model.viewDesign.body.appButtonList.numColumn);
                if (key.equals(model.viewDesign.body.appButtonList.numColumn)) {
                    gridView.setNumColumns(Integer.parseInt(key));
                } else {
                    gridView.setNumColumns(Integer.parseInt(indexDataModel.data.get(0).numColumn));
                }
            }
        }

        /** 渲染顶部功能菜单 */
        HomePageActivity.setHeadbar(model,getActivity());
        // Config-driven banners are drawn only when initBannerResources chose no local images.
        bindView();

            /** 设置应用通知信息 */
        if (indexDataModel.centerList != null&&indexDataModel.centerList.size() > 0) {
            // Every init starts the notice bar from the first item.
            infoIndex = 0;
            bindInfo();
            /** 通知中心信息循环 */
            if (indexDataModel.centerList.size() >1) {
                // Removing pending messages first keeps a repeated init from running two loops at
                // once. The delayed message starts the loop only when there are two or more items.
                mHandler.removeMessages(2);
                mHandler.sendEmptyMessageDelayed(2, 3000);
            }
        } else {
            layout_info.setVisibility(View.GONE);
        }
        userInfoSw();
        newsSw();

        // Five fixed image buttons map to userInfoList entries 0 to 4 by position. The entry is
        // read when the button is tapped, so the list needs an entry for every button that is
        // tapped.
        if (indexDataModel.userInfoList != null){
            lluserInfoList.setVisibility(View.VISIBLE);
            iv_left.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    actionUtil.getConfigInfo(indexDataModel.userInfoList.get(0).onClick,indexDataModel.userInfoList.get(0).title);
                }
            });
            iv_right1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    actionUtil.getConfigInfo(indexDataModel.userInfoList.get(1).onClick,indexDataModel.userInfoList.get(1).title);
                }
            });
            iv_right2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    actionUtil.getConfigInfo(indexDataModel.userInfoList.get(2).onClick,indexDataModel.userInfoList.get(2).title);
                }
            });
            iv_right3.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    actionUtil.getConfigInfo(indexDataModel.userInfoList.get(3).onClick,indexDataModel.userInfoList.get(3).title);
                }
            });
            iv_right4.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    actionUtil.getConfigInfo(indexDataModel.userInfoList.get(4).onClick,indexDataModel.userInfoList.get(4).title);
                }
            });

        }else {
            lluserInfoList.setVisibility(View.GONE);
        }

        addUserInfoCustom();

        // Only the fixed layouts and CONFIGCODE 10036 get a list adapter. 10036 also makes the
        // list visible, because the branch above hid it.
        if(MyApplication.CONFIGCODE== 10035||MyApplication.CONFIGCODE==10054||MyApplication.CONFIGCODE==10058){
            listViewAdapter=new ListViewItem1Adapter(getActivity(),indexDataModel.emList,model.viewDesign.body.emList,actionUtil);
            listView.setAdapter(listViewAdapter);

        }else if (MyApplication.CONFIGCODE==10036) {
            listView.setVisibility(View.VISIBLE);
            listViewAdapter=new ListViewItem2Adapter(getActivity(),indexDataModel.contentList,model.viewDesign.body.contentList,actionUtil);
            listView.setAdapter(listViewAdapter);
        }

        // In the fixed layouts, buttonList feeds the main grid and topList the scrolling grid.
        // Otherwise, with a gridList column count, data feeds the scrolling grid and gridData the
        // main grid; without one, data feeds the main grid.
        if(MyApplication.CONFIGCODE== 10035||MyApplication.CONFIGCODE==10054||MyApplication.CONFIGCODE==10058){
            // 渲染底部功能及功能快捷
            if (indexDataModel.buttonList != null) {
                doGridView(indexDataModel.buttonList);
            }
            doScrollGridView(indexDataModel.topList);
        }else {
            // 渲染底部功能及功能快捷
            if (model.viewDesign.body.gridList != null &&model.viewDesign.body.gridList.numColumn != null) {
                doScrollGridView(indexDataModel.data);
                layout_gridHead.setVisibility(View.VISIBLE);
                doGridView(indexDataModel.gridData);
            } else {
                doGridView(indexDataModel.data);
            }
        }

        if (model.viewDesign.body.labTitleView != null) {
            setLabTitleView();
        }
        // Custom labels need both the config section and the data; setCustomLab fills the slots in
        // order.
        if (model.viewDesign.body.customView != null) {
            if (indexDataModel.customViewList != null) {
                setCustomView();
            }
        }
    }

    /**
     * Collects the four label slots into the parallel lists. Clearing first keeps each list at
     * four entries when the view is recreated.
     */
    private void initCustomView(View view){
        llCustomView = (LinearLayout)view.findViewById(R.id.ll_custom_view);

        ImageView  ivCustom1 = (ImageView) view.findViewById(R.id.iv_custom1);
        TextView  tvCustom1 = (TextView) view.findViewById(R.id.tv_custom1);

        ImageView  ivCustom2 = (ImageView) view.findViewById(R.id.iv_custom2);
        TextView  tvCustom2 = (TextView) view.findViewById(R.id.tv_custom2);

        ImageView  ivCustom3 = (ImageView) view.findViewById(R.id.iv_custom3);
        TextView  tvCustom3 = (TextView) view.findViewById(R.id.tv_custom3);

        ImageView  ivCustom4 = (ImageView) view.findViewById(R.id.iv_custom4);
        TextView  tvCustom4 = (TextView) view.findViewById(R.id.tv_custom4);

        LinearLayout ll_custom1 = (LinearLayout) view.findViewById(R.id.ll_custom1);
        LinearLayout ll_custom2 = (LinearLayout) view.findViewById(R.id.ll_custom2);
        LinearLayout ll_custom3 = (LinearLayout) view.findViewById(R.id.ll_custom3);
        LinearLayout ll_custom4 = (LinearLayout)view.findViewById(R.id.ll_custom4);

        iv_customs.clear();
        iv_customs.add(ivCustom1);
        iv_customs.add(ivCustom2);
        iv_customs.add(ivCustom3);
        iv_customs.add(ivCustom4);

        tv_customs.clear();
        tv_customs.add(tvCustom1);
        tv_customs.add(tvCustom2);
        tv_customs.add(tvCustom3);
        tv_customs.add(tvCustom4);

        ll_customs.clear();
        ll_customs.add(ll_custom1);
        ll_customs.add(ll_custom2);
        ll_customs.add(ll_custom3);
        ll_customs.add(ll_custom4);
    }

    /**
     * Looks up both notice-bar variants; bindInfo chooses between them by centerList.viewType.
     */
    private void initInfoView(View view){
        iv_info_tag = (ImageView)view.findViewById(R.id.iv_info_tag);
        tv_infoTitle = (TextView)view.findViewById(R.id.tv_infoTitle);
        tv_infoTip = (TextView)view.findViewById(R.id.tv_infoTip);
        layout_info = (RelativeLayout)view.findViewById(R.id.info);

        layout_info1 = (LinearLayout)view.findViewById(R.id.info1);
        tv_infoTitle1= (TextView)view.findViewById(R.id.tv_infoTitle1);
        iv_info_tag1=(ImageView)view.findViewById(R.id.iv_info_tag1);
    }

    /**
     * Shows the section title bar. The title and left-shape color are applied only when
     * configured, and the color must be a string Color.parseColor accepts, such as "#ff0000", or
     * it throws.
     */
    private  void setLabTitleView(){
        labTitleView.setVisibility(View.VISIBLE);
       if (!TextUtils.isEmpty(model.viewDesign.body.labTitleView.title)){
           tvLabTitle.setText(model.viewDesign.body.labTitleView.title);
       }
        if (!TextUtils.isEmpty(model.viewDesign.body.labTitleView.leftShape)){
            ivLab.setBackgroundColor(Color.parseColor(model.viewDesign.body.labTitleView.leftShape));
        }
    }

    private  void setCustomView(){
        llCustomView.setVisibility(View.VISIBLE);
        for (int i = 0; i < indexDataModel.customViewList.size(); i++) {
            setCustomLab(i,indexDataModel.customViewList.get(i));
        }
    }

    /**
     * Fills slot index with the item's icon (via Glide), title and text color; each is set only
     * when non-empty. A tap with an "openRSView" action opens it through getConfigInfo, and any
     * other non-empty action goes to setOnclick.
     */
    private  void setCustomLab(int index, final IndexDataModel.Data  data){
        ImageView  ivCustom = iv_customs.get(index);
        TextView  tvCustom = tv_customs.get(index);
        LinearLayout  llCustom = ll_customs.get(index);

        if (!TextUtils.isEmpty(data.iconUrl)) {
            Glide.with(getActivity()).load(data.iconUrl).into(ivCustom);
        }
        if (!TextUtils.isEmpty(data.title)) {
            tvCustom.setText(data.title);
        }
        if (!TextUtils.isEmpty(data.fontColor)) {
            tvCustom.setTextColor(Color.parseColor(data.fontColor));
        }

        llCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(data.onClick)) {
                    if (data.onClick.contains("openRSView")) {
                        actionUtil.getConfigInfo(data.onClick, data.title);
                    } else {
                        actionUtil.setOnclick(data.onClick, data.title, null, "","");
                    }
                }
            }
        });
    }

    /**
     * Loads the notice item's background image asynchronously and applies it to the notice bar
     * and, except for CONFIGCODE 10058, to the caption. On failure or cancellation the old
     * backgrounds stay.
     */
    private void initBackground(String background) {
        ImageLoader.getInstance().loadImage(background, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                layout_info.setBackground(new BitmapDrawable(loadedImage));
                if(MyApplication.CONFIGCODE !=10058){
                    layout_caption.setBackground(new BitmapDrawable(loadedImage));
                }
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Same asynchronous load, applied only to the given view; used for the scrolling grid
     * background.
     */
    private void initBackground(String background,  final View displayView) {
        ImageLoader.getInstance().loadImage(background, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                displayView.setBackground(new BitmapDrawable(loadedImage));
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Draws centerList[infoIndex] into the active notice variant with a push-up animation. The
     * listeners read infoIndex when tapped, so a tap opens whichever item is on screen. It reads
     * model.viewDesign.body.centerList directly, so the config must define it whenever the data
     * has notice items.
     */
    private void bindInfo() {
        if (!TextUtils.isEmpty( indexDataModel.centerList.get(infoIndex).background)){
            String background = indexDataModel.centerList.get(infoIndex).background;
            if (!TextUtils.isEmpty(background)) {
                initBackground(background);
            }
        }

        if (model.viewDesign.body.centerList.viewType != null && "1".equals(model.viewDesign.body.centerList.viewType)){
            tv_infoTitle1.setText(indexDataModel.centerList.get(infoIndex).title);
            if (getActivity() != null) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
                tv_infoTitle1.startAnimation(anim);
                Glide.with(getActivity()).load(indexDataModel.centerList.get(infoIndex).iconUrl).into(iv_info_tag1);
            }
            layout_info1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = indexDataModel.centerList.get(infoIndex).onClick;
                    String title = indexDataModel.centerList.get(infoIndex).title;
                    if (!TextUtils.isEmpty(url)) {
                        if (url.contains("openRSView")) {
                            actionUtil.getConfigInfo(url, title);
                        } else {
                            actionUtil.setOnclick(url, title, null, "","");
                        }
                    }
                }
            });
        }else{
            tv_infoTitle.setText(indexDataModel.centerList.get(infoIndex).title);
            // The hint badge is shown only when a count is present; otherwise it is hidden so an
            // earlier item's count does not stay on screen.
            if (!TextUtils.isEmpty(indexDataModel.centerList.get(infoIndex).hintCount)) {
                tv_infoTip.setText(indexDataModel.centerList.get(infoIndex).hintCount);
                tv_infoTip.setVisibility(View.VISIBLE);
            } else {
                tv_infoTip.setVisibility(View.GONE);
            }

            if (getActivity() != null) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
                tv_infoTitle.startAnimation(anim);
                tv_infoTip.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
                ImageLoader.getInstance().displayImage(indexDataModel.centerList.get(infoIndex).iconUrl,iv_info_tag, BasicApplication.options);
            }
            layout_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = indexDataModel.centerList.get(infoIndex).onClick;
                    String title = indexDataModel.centerList.get(infoIndex).title;
                    if (!TextUtils.isEmpty(url)) {
                        if (url.contains("openRSView")) {
                            actionUtil.getConfigInfo(url, title);
                        } else {
                            actionUtil.setOnclick(url, title, null, "","");
                        }
                    }
                }
            });

        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, where bindInfo may touch
     * views. Message 2 advances infoIndex and wraps it: with three items it goes 0, 1, 2, then 3
     * equals the size and resets to 0. It re-posts itself every 3000 ms only while more than one
     * item exists.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 2) {
                infoIndex ++;
                if (indexDataModel.centerList.size() > 1) {
                    /** 通知中心信息循环 */
                    if (infoIndex == indexDataModel.centerList.size()) {
                        infoIndex = 0;
                    }
                    bindInfo();
                    mHandler.sendEmptyMessageDelayed(2, 3000);
                }
            }
        }
    };

    /**
     * Main grid. A tap logs the item's appid when present, then routes action if it is non-empty,
     * else onClick. Strings containing "openRSView" or "openAlertView" go through getConfigInfo;
     * others go through setOnclick.
     */
    private void doGridView(final List<IndexDataModel.Data> listData) {
        gridAdapter = new IndexGridAdapter(getActivity(), listData, gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long pos) {
                // The item comes from the list captured when the grid was built, not from the
                // adapter.
                data = listData.get(position);

                if (!TextUtils.isEmpty(data.appid)) {
                    actionUtil.saveLogInfo(data.appid);
                }
                if (!TextUtils.isEmpty(data.action)) {
                    if (data.action.contains("openRSView") || data.action.contains("openAlertView")) {
                        actionUtil.getConfigInfo(data.action, data.title);
                    } else {
                        actionUtil.setOnclick(data.action, data.title, null, "","");
                    }
                } else if (!TextUtils.isEmpty(data.onClick)) {
                    if (data.onClick.contains("openRSView") || data.onClick.contains("openAlertView")) {
                        actionUtil.getConfigInfo(data.onClick, data.title);
                    } else {
                        actionUtil.setOnclick(data.onClick, data.title, null, "","");
                    }
                }
            }
        });
    }

    /**
     * Builds a new screen-wide MyGridView for the scrolling area. It defaults to 4 columns,
     * overridden only when both gridList and appButtonList declare numColumn. Removing the old
     * views first stops repeated init calls from stacking grids. Taps route like the main grid but
     * log no appid.
     */
    private void doScrollGridView(final  List<IndexDataModel.Data> topList){
        scroll_item.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWinWidth(), ViewGroup.LayoutParams.MATCH_PARENT);

        MyGridView gridView = new MyGridView(getActivity());
        gridView.setNumColumns(4);
        if (model.viewDesign.body.gridList != null &&model.viewDesign.body.gridList.numColumn != null&&
                model.viewDesign.body.appButtonList != null && model.viewDesign.body.appButtonList.numColumn != null) {
            String key = StringUtil.getConfigKey(model.viewDesign.body.appButtonList.numColumn);
            if (key.equals(model.viewDesign.body.appButtonList.numColumn)) {
                gridView.setNumColumns(Integer.parseInt(key));
            } else {
                gridView.setNumColumns(Integer.parseInt(indexDataModel.data.get(0).numColumn));
            }
        }

        gridView.setBackgroundColor(Color.WHITE);
        gridView.setLayoutParams(params);

        // The background image loads asynchronously over the white background set above.
        if (model.viewDesign.body.topList != null && model.viewDesign.body.topList.entireBackground != null) {
            initBackground(model.viewDesign.body.topList.entireBackground, gridView);
        }
        scrollGridAdapter = new IndexGridAdapter(getActivity(), topList, gridView);
        gridView.setAdapter(scrollGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long pos) {

                data = topList.get(position);

                if (!TextUtils.isEmpty(data.action)) {
                    if (data.action.contains("openRSView") || data.action.contains("openAlertView")) {
                        actionUtil.getConfigInfo(data.action, data.title);
                    } else {
                        actionUtil.setOnclick(data.action, data.title, null, "","");
                    }
                } else if (!TextUtils.isEmpty(data.onClick)) {
                    if (data.onClick.contains("openRSView") || data.onClick.contains("openAlertView")) {
                        actionUtil.getConfigInfo(data.onClick, data.title);
                    } else {
                        actionUtil.setOnclick(data.onClick, data.title, null, "","");
                    }
                }
            }
        });

        scroll_item.addView(gridView);

    }

    /**
     * Receiver registered in onCreateView, unregistered by getDataPart and again, guarded, in
     * onDestroy.
     */
    private BroadCast_ApplicationFragment broadCast_ApplicationFragment;

    /**
     * initBannerResources picks the source: local drawables when it chose a list, otherwise the
     * config-driven network carousel using listData. When bannerResIds stays null, bindView later
     * runs bindCommonBanner, and its setPages on the same common banner replaces the pages set
     * here.
     */
    private   <T>  void doViewPager(List<T> listData) {
        initBannerResources();
        if(bannerResIds!=null){
            doViewPager_common_local();
        }else{
            doViewPager_common_network(listData);
        }
    }

    private void layoutFuYangOld() {
        mainScrollView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        scrollview_gridview.setVisibility(View.VISIBLE);
        layout_caption.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one weighted item per row of userInfoCustomList, which must be non-null whenever the
     * config section exists. Config fields name the keys, resolved with StringUtil.getConfigKey,
     * and each value is applied only when the row holds that key. The first item has no left
     * margin and later ones get 10 px. The background color is applied after the icon resource, so
     * a row with both ends up with the color.
     */
    private  void addUserInfoCustom(){
        if (model.viewDesign.body.userInfoCustomList != null){
            rlUserInfoCustom.setVisibility(View.VISIBLE);
            line01.setVisibility(View.VISIBLE);
            rlUserInfoCustom.removeAllViews();
            int i =0;

            for (final Map<String, String > userInfoMap :indexDataModel.userInfoCustomList){
                View  userInfoCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.view_user_info_custom_list_item,null);
                LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1);
                if (i != 0) {
                    layoutParams.setMargins(10,0,0,0);
                }

                TextView tv_title = (TextView)userInfoCustomView.findViewById(R.id.tv_title);
                TextView tv_content = (TextView)userInfoCustomView.findViewById(R.id.tv_content);

                final String titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.title));
                if (userInfoMap.containsKey(titleKey)){
                    tv_title.setText(userInfoMap.get(titleKey));
                }

                String contentKey =String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.content));
                if (userInfoMap.containsKey(contentKey)){
                    tv_content.setText(userInfoMap.get(contentKey));
                }
                String titleFontColorKey =String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.titleFontColor));
                if (userInfoMap.containsKey(titleFontColorKey)){
                    tv_title.setTextColor(Color.parseColor(userInfoMap.get(titleFontColorKey)));
                }
                String  contentFontColorKey =String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.contentFontColor));
                if (userInfoMap.containsKey(contentFontColorKey)){
                    tv_content.setTextColor(Color.parseColor(userInfoMap.get(contentFontColorKey)));
                }
                 String iconUrlKey =String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.iconUrl));

                if (userInfoMap.containsKey(iconUrlKey)){
                    String iconTypeKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.iconType));
                    if (userInfoMap.containsKey(iconTypeKey)){
                        // Icon type "1" skips the background; any other type maps the icon name to
                        // a drawable through dictionaries.getMapV.
                        if (!"1".equals(String.valueOf(userInfoMap.get(iconTypeKey)))){
                            int resid =dictionaries.getMapV(String.valueOf(userInfoMap.get(iconUrlKey)));
                            userInfoCustomView.setBackgroundResource(resid);
                        }
                    }
                }

                String backgroundColorKey =String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.backgroundColor));
                if (userInfoMap.containsKey(backgroundColorKey)){
                    userInfoCustomView.setBackgroundColor(Color.parseColor(userInfoMap.get(backgroundColorKey)));
                }

                userInfoCustomView.setLayoutParams(layoutParams);
                rlUserInfoCustom.addView(userInfoCustomView);
                i++;
                // The onClick key is resolved at tap time. "openRSView" actions go through
                // getConfigInfo and others through setOnclick, with the row's title as the label.
                userInfoCustomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String onClick = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.onClick));
                        if (userInfoMap.containsKey(onClick)){
                            if (userInfoMap.get(onClick).contains("openRSView")){
                                actionUtil.getConfigInfo(userInfoMap.get(onClick), userInfoMap.get(titleKey));
                            }else{
                                actionUtil.setOnclick(userInfoMap.get(onClick),userInfoMap.get(titleKey), null, "","");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills the three-part user banner (name, type, other). Each part's key comes from the config
     * with "ds." and brackets removed, so "ds.[userName]" becomes "userName". A missing key hides
     * its text, a missing title hides the title, and a part with both hidden is removed.
     * CONFIGCODE 10035 uses image backgrounds and leaves the texts unset, while other codes give
     * each part weight 3.
     */
    private void userInfoSw() {
        if (model == null) {
            rlUserInfo.setVisibility(View.GONE);
            return;
        }
        if (model.viewDesign.body.userInfo == null) {
            rlUserInfo.setVisibility(View.GONE);
            return;
        } else {

            if(MyApplication.CONFIGCODE== 10035){
                llUserName.setBackgroundResource(R.mipmap.icon_username);
                llOther.setBackgroundResource(R.mipmap.icon_userother);
                llUserType.setBackgroundResource(R.mipmap.icon_usertype);

                String onclick = StringUtil.getString(model.viewDesign.body.userInfo.onClick);
                if (onclick.contains(";")){
                    onclicks = onclick.split(";");
                }else {
                    onclicks = new String[]{onclick};
                }
            }else {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) llUserName.getLayoutParams();//取控件layout对象
                param.weight = 3;
                LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) llOther.getLayoutParams();//取控件layout对象
                param2.weight = 3;
                LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) llUserType.getLayoutParams();//取控件layout对象
                param3.weight = 3;
            }
            rlUserInfo.setVisibility(View.VISIBLE);
            // The three targets get listeners only when the split produced exactly three actions,
            // as "a;b;c" does. A string with no ';' becomes a one-element array and sets none.
            if(onclicks != null && onclicks.length==3){
                llUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionUtil.getConfigInfo(onclicks[0],tvLoginUser.getText()+"");
                    }
                });
                llUserType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionUtil.getConfigInfo(onclicks[1],tvOther.getText()+"");
                    }
                });
                llOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionUtil.getConfigInfo(onclicks[2],tvLoginUser.getText()+"");
                    }
                });
            }
            if (model.viewDesign.body.userInfo.userName != null) {
                String key = StringUtil.getString(model.viewDesign.body.userInfo.userName).replace("ds.", "").replace("[", "").replace("]", "");
                if (indexDataModel.userInfo.containsKey(key)) {
                    if(MyApplication.CONFIGCODE!= 10035)
                      tvLoginUser.setText(indexDataModel.userInfo.get(key));
                } else {
                    tvLoginUser.setVisibility(View.GONE);
                }
            } else {
                tvLoginUser.setVisibility(View.GONE);
            }
            if (model.viewDesign.body.userInfo.userNameTitle != null) {
                String title = StringUtil.getString(model.viewDesign.body.userInfo.userNameTitle);
                if(MyApplication.CONFIGCODE!= 10035)
                  tvLoginUserTitle.setText(title);
            } else {
                tvLoginUserTitle.setVisibility(View.GONE);
            }
            if (tvLoginUser.getVisibility() == View.GONE && tvLoginUserTitle.getVisibility() == View.GONE) {
                llUserName.setVisibility(View.GONE);
            }
            if (model.viewDesign.body.userInfo.userType != null) {
                String key = StringUtil.getString(model.viewDesign.body.userInfo.userType).replace("ds.", "").replace("[", "").replace("]", "");
                if (indexDataModel.userInfo.containsKey(key)) {
                    if(MyApplication.CONFIGCODE!= 10035)
                      tvUserType.setText(indexDataModel.userInfo.get(key));
                } else {
                    tvUserType.setVisibility(View.GONE);
                }
            } else {
                tvUserType.setVisibility(View.GONE);
            }
            if (model.viewDesign.body.userInfo.userTypeTitle != null) {
                String title = StringUtil.getString(model.viewDesign.body.userInfo.userTypeTitle);
                if(MyApplication.CONFIGCODE!= 10035)
                  tvUserTypeTitle.setText(title);
            } else {
                tvUserTypeTitle.setVisibility(View.GONE);
            }
            if (tvUserType.getVisibility() == View.GONE && tvUserTypeTitle.getVisibility() == View.GONE) {
                llUserType.setVisibility(View.GONE);
            }

            if (model.viewDesign.body.userInfo.userOther != null) {
                String key = StringUtil.getString(model.viewDesign.body.userInfo.userOther).replace("ds.", "").replace("[", "").replace("]", "");
                if (indexDataModel.userInfo.containsKey(key)) {
                    if(MyApplication.CONFIGCODE!= 10035)
                      tvOther.setText(indexDataModel.userInfo.get(key));
                    // Replaces any listener set on llOther above, because a View holds one click
                    // listener. This one resolves userInfo.onClick to a value in userInfo at tap
                    // time.
                    llOther.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String key = StringUtil.getString(model.viewDesign.body.userInfo.onClick).replace("ds.", "").replace("[", "").replace("]", "");
                            if (indexDataModel.userInfo.containsKey(key)) {
                                actionUtil.getConfigInfo(indexDataModel.userInfo.get(key), tvOther.getText()+"");
                            }
                        }
                    });
                } else {
                    tvOther.setVisibility(View.GONE);
                }
            } else {
                tvOther.setVisibility(View.GONE);
            }
            if (model.viewDesign.body.userInfo.userOtherTitle != null) {
                String title = StringUtil.getString(model.viewDesign.body.userInfo.userOtherTitle);
                if(MyApplication.CONFIGCODE!= 10035)
                  tvOtherTitle.setText(title);
            } else {
                tvOtherTitle.setVisibility(View.GONE);
            }
            if (tvOther.getVisibility() == View.GONE && tvOtherTitle.getVisibility() == View.GONE) {
                llOther.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows newsList[index] in the news row, then restarts a Timer that moves to the next row
     * every 4 seconds. index survives across calls, so if the list has shrunk to index rows or
     * fewer the method returns before showing text or starting the timer.
     */
    private void newsSw() {
        if (model == null) {
            rlNews.setVisibility(View.GONE);
            return;
        }
        if (model.viewDesign.body.newsView == null) {
            rlNews.setVisibility(View.GONE);
            return;
        } else {
            rlNews.setVisibility(View.VISIBLE);
            if (model.viewDesign.body.newsView.iconUrl != null && !"".equals(model.viewDesign.body.newsView.iconUrl)) {
                ImageLoader.getInstance().displayImage(model.viewDesign.body.newsView.iconUrl, ivNews, MyApplication.options);
            }

            list = indexDataModel.newsList;
            if (list != null && list.size() != 0) {
                if (index >= list.size()) {
                    return;
                }
                // newsView.title and footInfo are read without a null check, so the config must
                // define both; itemId is likewise required whenever onClick is set.
                String title = model.viewDesign.body.newsView.title.replace("ds.", "").replace("[", "").replace("]", "");
                tvNewsTitle.setText(list.get(index).get(title));
                String footInfo = model.viewDesign.body.newsView.footInfo.replace("ds.", "").replace("[", "").replace("]", "");
                tvNewsTime.setText(list.get(index).get(footInfo));
                if (model.viewDesign.body.newsView.onClick != null) {
                    final String key = model.viewDesign.body.newsView.onClick.replace("ds.", "").replace("[", "").replace("]", "");
                    final String itemIdKey = model.viewDesign.body.newsView.itemId.replace("ds.", "").replace("[", "").replace("]", "");
                    tvNewsTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the row at index when tapped, so the tap follows the rotation;
                            // the row's itemId value is passed as the second argument.
                            actionUtil.getConfigInfo(list.get(index).get(key), list.get(index).get(itemIdKey));
                        }
                    });
                    tvNewsTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionUtil.getConfigInfo(list.get(index).get(key), list.get(index).get(itemIdKey));
                        }
                    });
                }
                // A cancelled java.util.Timer cannot take new tasks, so the old timer is cancelled
                // and a fresh one created; this also stops any earlier rotation.
                if (timer1 == null) {
                    timer1 = new Timer();
                } else {
                    timer1.cancel();
                    timer1 = new Timer();
                }

                // Runs on the timer thread, so it only advances index and hands the row to handler
                // for the view update. Reading list once into current keeps the size check and get
                // on the same list. With three rows, index goes 0, 1, 2, then 3 is out of range
                // and wraps to 0.
                timer1.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        List<Map<String, String>> current = list;
                        if (current == null || current.isEmpty()) {
                            return;
                        }
                        int next = index + 1;
                        if (next >= current.size() || next < 0) {
                            next = 0;
                        }
                        index = next;
                        Message message = handler.obtainMessage();
                        message.obj = current.get(next);
                        handler.sendMessage(message);
                    }
                }, 4000, 4000);
            } else {
                rlNews.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Receives rows from the timer thread on the constructing thread's looper. It writes title and
     * foot info using keys recomputed from the current model.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (model == null) return; // 新的首页片段还在加载配置时(静态的 model 已置空), 旧片段的新闻滚动计时器仍会发来消息
            Map<String, String> news = (Map<String, String>) msg.obj;
            String  title = model.viewDesign.body.newsView.title.replace("ds.", "").replace("[", "").replace("]", "");
            tvNewsTitle.setText(news.get(title));

            String footInfo = model.viewDesign.body.newsView.footInfo.replace("ds.", "").replace("[", "").replace("]", "");
            tvNewsTime.setText(news.get(footInfo));
        }
    };

    /**
     * Local banner drawables chosen by initBannerResources; null means the banner uses config
     * data.
     */
    private int[] bannerResIds;

    // 未配置轮播图时，按配置编号选择本地轮播图片
    private  void initBannerResources(){
        // Acts only when a config is loaded and no CarouselList is configured. Each listed
        // CONFIGCODE group gets a fixed set of one to five drawables: 10000 gets two, while 10035,
        // 10054 and 10058 get none. The method only ever assigns, so a value set by an earlier
        // call stays.
        if(model==null) return;
        if(model.viewDesign==null) return;
        if(model.viewDesign.body.CarouselList==null){
            if(MyApplication.CONFIGCODE==10002 || MyApplication.CONFIGCODE==10008 ||MyApplication.CONFIGCODE==10016 || MyApplication.CONFIGCODE==10036
                  || MyApplication.CONFIGCODE==10010 ||MyApplication.CONFIGCODE==10052) {
                bannerResIds = new int[]{R.mipmap.workbg, R.mipmap.workbg1, R.mipmap.workbg2};
            } else if(MyApplication.CONFIGCODE==10007 || MyApplication.CONFIGCODE==10004 || MyApplication.CONFIGCODE == 10005 ||
                   MyApplication.CONFIGCODE==10015 || MyApplication.CONFIGCODE == 10025 || MyApplication.CONFIGCODE==10026 || MyApplication.CONFIGCODE==10053) {
                bannerResIds = new int[]{R.mipmap.workbg, R.mipmap.workbg1, R.mipmap.workbg2,R.mipmap.workbg3};
            } else if (MyApplication.CONFIGCODE ==10012 ||MyApplication.CONFIGCODE ==10014 || MyApplication.CONFIGCODE ==10017 || MyApplication.CONFIGCODE ==10019 ||MyApplication.CONFIGCODE==10021 || MyApplication.CONFIGCODE==10027){
                bannerResIds = new int[]{R.mipmap.workbg};
            } else if (MyApplication.CONFIGCODE ==10000 ||MyApplication.CONFIGCODE ==10018 || MyApplication.CONFIGCODE ==10020 ){
                bannerResIds = new int[]{R.mipmap.workbg,R.mipmap.workbg1};
            } else if(MyApplication.CONFIGCODE==1000000){
                bannerResIds = new int[]{R.mipmap.bg_index_yhlb};
            } else if(MyApplication.CONFIGCODE != 10035 && MyApplication.CONFIGCODE != 10054 && MyApplication.CONFIGCODE != 10058){
                bannerResIds = new int[]{R.mipmap.workbg, R.mipmap.workbg1,R.mipmap.workbg2,R.mipmap.workbg3,R.mipmap.workbg4};
            }
        }
    }

    /**
     * Screen width in pixels from the static activity's default display; it throws when activity
     * is still null.
     */
    private  int getWinWidth(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * bindCommonBanner and bindMZBanner each check the banner type, so at most one of them shows.
     */
    private void bindView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWinWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        // 渲染轮播图片
        if(bannerResIds==null){
            bindCommonBanner(indexDataModel.data);
            bindMZBanner();
        }

    }


    /** MZ 样式轮播图 */
    private  void bindMZBanner() {
        // The MZ style applies when body.data.type is "1", and bindCommonBanner covers every other
        // type; both return when body.data is missing. A tap on a page opens that data item's
        // onClick.
        if (model == null || model.viewDesign.body.data == null) {
            return;
        }
        if ("1".equals(model.viewDesign.body.data.type)) {
            mMzBannerView.setVisibility(View.VISIBLE);
            mMzBannerView.setIndicatorVisible(false);
            mMzBannerView_common.setVisibility(View.GONE);
            mainScrollView.setVisibility(View.GONE);

            // 设置监听
            mMzBannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                @Override
                public void onPageClick(View view, int position) {
                    IndexDataModel.Data data = indexDataModel.data.get(position);
                    if(!StringUtil.isEmpty(data.onClick)){
                        if (data.onClick.contains("openRSView")) {
                            actionUtil.getConfigInfo(data.onClick, data.title);
                        } else {
                            actionUtil.setOnclick(data.onClick, data.title,null, "", "");
                        }
                    }

               }
            });
            // Pages come from indexDataModel.data; the holder's no-argument constructor gives type
            // 0 with side margins.
            mMzBannerView.setPages(indexDataModel.data, new MZHolderCreator<BannerViewHolder>() {
                @Override
                public BannerViewHolder createViewHolder() {
                    return new BannerViewHolder<IndexDataModel.Data>();
                }
            });

            // Autoplay starts only with two or more pages; a single page stays still.
            if (indexDataModel.data.size() > 1) {
                mMzBannerView.start();
            }
        }
    }

     /** 普通轮播图 */
    private  <T>  void bindCommonBanner(final List<T> listData) {
        if (model == null || model.viewDesign.body.data == null) {
            return;
        }
        if (!"1".equals(model.viewDesign.body.data.type)) {
            mMzBannerView_common.setVisibility(View.VISIBLE);
            mMzBannerView_common.setIndicatorVisible(true);
            mainScrollView.setVisibility(View.GONE);
            mMzBannerView.setVisibility(View.GONE);
            // 设置监听
            mMzBannerView_common.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                @Override
                public void onPageClick(View view, int position) {
                    listData.get(position);
                }
            });
            mMzBannerView_common.setPages(listData, new MZHolderCreator<BannerViewHolder>() {
                @Override
                public BannerViewHolder createViewHolder() {
                    return new BannerViewHolder<T>(1);
                }
            });

            if (listData.size() > 1) {
                mMzBannerView_common.start();
            }
        }
    }

    /**
     * Shows the local drawables in the common banner. Each resource id is wrapped in resList so
     * BannerViewHolder.onBind decodes it. Taps open an external page in a browser only when
     * CONFIGCODE is 10000: page 0 opens one address and every other page another.
     */
    private  void doViewPager_common_local(){
        mMzBannerView_common.setVisibility(View.VISIBLE);
        mMzBannerView_common.setIndicatorVisible(true);
        mainScrollView.setVisibility(View.GONE);
        mMzBannerView.setVisibility(View.GONE);
        if (bannerResIds != null){
            resList = new ArrayList<>();
            for (int i = 0;i<bannerResIds.length;i++){
                resList.add(bannerResIds[i]);
            }
        }
        // 设置监听
        mMzBannerView_common.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                resList.get(position);
                if (MyApplication.CONFIGCODE == 10000) {
                    if (position ==0){
                        Uri uri = Uri.parse("http://www.g20.org/index.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }else {
                        Uri uri = Uri.parse("http://www.yuhang.gov.cn/zjyh/jryh/hotnews/wsgz/index.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                }
            }
        });

        mMzBannerView_common.setPages(resList, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder<Object>(1);
            }
        });

        if (resList.size() > 1) {
            mMzBannerView_common.start();
        }
    }

    /**
     * "0" aligns the indicator left, "1" centers it, and any other value, including null, aligns
     * it right.
     */
    private void setBannerIndicatorAlign(String key){
        if ("0".equals(key)){
            mMzBannerView_common.setIndicatorAlign(MZBannerView.IndicatorAlign.LEFT);
        }else if ("1".equals(key)){
            mMzBannerView_common.setIndicatorAlign(MZBannerView.IndicatorAlign.CENTER);
        }else {
            mMzBannerView_common.setIndicatorAlign(MZBannerView.IndicatorAlign.RIGHT);
        }
    }


    /**
     * Config-driven network carousel; it returns when there is no model or no CarouselList. Each
     * page is read as a Map of string keys. On tap, keys from CarouselList.onClick and title (with
     * "ds." and brackets removed) select the action and label. Only a present action is routed:
     * through getConfigInfo for "openRSView", through setOnclick otherwise.
     */
    private  <T>  void doViewPager_common_network(final List<T> listData) {
        if (model == null || model.viewDesign.body.CarouselList == null) {
            return;
        }
        mMzBannerView_common.setVisibility(View.VISIBLE);
        mMzBannerView_common.setIndicatorVisible(true);
        if (!TextUtils.isEmpty(model.viewDesign.body.CarouselList.indicatorAlign)) {
            setBannerIndicatorAlign(model.viewDesign.body.CarouselList.indicatorAlign);
        }
        mainScrollView.setVisibility(View.GONE);
        mMzBannerView.setVisibility(View.GONE);

        // 设置监听
        mMzBannerView_common.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                Map<String, String> map = (Map<String, String>) listData.get(position);
                String onClickKey = model.viewDesign.body.CarouselList.onClick.replace("ds.", "").replace("[", "").replace("]", "");
                String titleKey = model.viewDesign.body.CarouselList.title.replace("ds.", "").replace("[", "").replace("]", "");

                String title = null;
                if (map.containsKey(titleKey)) {
                    title = map.get(titleKey);
                }
                if (map.containsKey(onClickKey)) {
                    String action = map.get(onClickKey);
                    if (action.contains("openRSView")){
                        actionUtil.getConfigInfo(map.get(onClickKey), title);
                    }else {
                        actionUtil.setOnclick(map.get(onClickKey),title, null, "","");
                    }
                 }
            }

        });

        mMzBannerView_common.setPages(listData, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder<T>(1);
            }
        });

        if (listData.size() > 1) {
            mMzBannerView_common.start();
        }
    }

    private void bindPagerViewFuYang(LinearLayout.LayoutParams params) {
        if (model != null && model.viewDesign.body.data != null) {
            "1".equals(model.viewDesign.body.data.type);
        }
        if(MyApplication.CONFIGCODE==10035) {
            for (int i = 0; i < indexDataModel.data.size(); i++) {
                if (!TextUtils.isEmpty(indexDataModel.data.get(i).image)) {
                    View  contentView= LayoutInflater.from(getActivity()).inflate(R.layout.item_viewpager,null);
                    contentView.setLayoutParams(params);
                    RelativeLayout  layout_content = (RelativeLayout)contentView.findViewById(R.id.layout_content);
                    ImageView  iv_content = (ImageView)contentView.findViewById(R.id.iv_content);

                    ImageLoader.getInstance().displayImage(indexDataModel.data.get(i).image,iv_content,BasicApplication.options);

                    layoutContext.addView(layout_content);
                }
            }
        }
    }

    /**
     * Decodes a drawable resource as RGB_565, which uses 2 bytes per pixel and no alpha, half the
     * default 4-byte format. The stream is closed in finally, and a close failure is ignored.
     */
    public Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Page holder for both banners. Type 0, used by the MZ banner through the no-argument
     * constructor, adds 10 px side margins; type 1, used by the common banner, fills the width.
     * The image height follows the same 6:11 ratio as the banner views.
     */
    class BannerViewHolder<T> implements MZViewHolder<T> {
        private ImageView imageView;
        private int type;

        public BannerViewHolder() {
           this(0);
        }

        public BannerViewHolder(int type) {
            this.type = type;
        }

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager, null);
            imageView = (ImageView) view.findViewById(R.id.iv_content);
            ImageView  iv_cover = (ImageView)view.findViewById(R.id.iv_cover);
            iv_cover.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = getWinWidth();
            layoutParams.height = getWinWidth()*6/11;
            if (type == 0) {
                layoutParams.setMargins(10,0,10,0);
            }
            imageView.setLayoutParams(layoutParams);
            return view;
        }

        /**
         * Chooses by the page's runtime type. A data item loads its image URL, and an Integer is a
         * drawable id decoded locally. A Map gives its URL under the key from
         * CarouselList.iconUrl, and the page is skipped when that key is absent or empty.
         */
        @Override
        public void onBind(Context context, int position, T data) {
            if (data instanceof IndexDataModel.Data){
                ImageLoader.getInstance().displayImage(((IndexDataModel.Data)data).image,imageView, BasicApplication.options);
            }else if (data instanceof Integer){
                    Bitmap bitmap = readBitMap(getActivity(), (Integer) data);
                    imageView.setImageBitmap(bitmap);

            }else if (data instanceof Map){
                String key  = model.viewDesign.body.CarouselList.iconUrl.replace("ds.", "").replace("[", "").replace("]", "");
                Map<String, String> map = (Map<String, String>) data;
                if (map.containsKey(key) && !"".equals(map.get(key).toString())) {
                    String bannerPicUrl = map.get(key).toString();
                    ImageLoader.getInstance().displayImage(bannerPicUrl, imageView, BasicApplication.options);
                }
            }
        }
    }

    /**
     * Stops the notice loop, both timers and the receiver so that no callback touches views after
     * the fragment is gone. Any bitmaps still held in the list are recycled first, unless already
     * recycled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(2);
        // timer is created in onCreate, so it exists here; timer1 exists only once newsSw has
        // started a rotation.
        timer.cancel();
        if (timer1 != null) {
            timer1.cancel();
        }
        if (bitmaps != null ) {
            for (int i = 0; i < bitmaps.size(); i++) {
                if (!bitmaps.get(i).isRecycled()) {
                    bitmaps.get(i).recycle();
                }
            }
            bitmaps = null;
        }

        // Wrapped in try because getDataPart may already have unregistered it, and unregistering a
        // receiver that is not registered throws.
        if (broadCast_ApplicationFragment != null) {
            try {
                getActivity().unregisterReceiver(broadCast_ApplicationFragment);
            }catch (Exception e){}
        }
    }

    /**
     * Callback from GetConfigInfo in action mode: the fetched JSON replaces the static model, and
     * loading continues as in model mode.
     */
    @Override
    public void configInfo(String configJson) {
        model = new Gson().fromJson(configJson, ConfigModel.class);
        getData(model.viewData.ds_Main.url);
    }

    /**
     * Partial refresh triggered by the broadcast. It re-requests the main data URL and updates
     * only the emList adapter, reusing an existing adapter through setData. For CONFIGCODE 10035,
     * init creates a ListViewItem1Adapter, which is the type the cast expects. Nothing happens
     * without a url or a host activity.
     */
    private void getDataPart(String url) {
        if (url == null) {
            return;
        }
        if ((CommonActivitySupport) activity == null) {
            return;
        }
        urlString = ((CommonActivitySupport) activity).getHttpUrl(url);
        new StringRequestUtil(getActivity(),
                urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response that arrives after detach does nothing, not even
                        // unregistering.
                        if (getActivity() != null) {
                            // The receiver is unregistered on the first response, so later
                            // broadcasts are not received until onCreateView registers it again.
                            getActivity().unregisterReceiver(broadCast_ApplicationFragment);
                            /** 部分刷新数据时,顶部栏也要刷新 */
                            HomePageActivity.setHeadbar(model, getActivity());
                            LogUtil.d("ApplicationFragment","示例项目部分刷新:" + response);
                            indexDataModel = (IndexDataModel) AnalyseJsonUtil.AnalyseJson(urlString, response, getActivity(), "IndexDataModel");

                            if (indexDataModel == null) {
                                return;
                            }
                            if (indexDataModel.emList != null) {
                                if (listViewAdapter == null) {
                                    listViewAdapter = new ListViewItem1Adapter(getActivity(), indexDataModel.emList,model.viewDesign.body.emList,actionUtil);
                                    listView.setAdapter(listViewAdapter);
                                } else {
                                    ((ListViewItem1Adapter) listViewAdapter).setData(indexDataModel.emList);
                                }
                            }

                        }
                    }
                });
    }

    /**
     * Called by HomePageActivity through the listener set in onCreate; reloads only when a model
     * exists.
     */
    @Override
    public void refreshData() {
        if (model != null) {
            getData(model.viewData.ds_Main.url);
        }
    }

    private class CommonWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * URLs containing "onclick" are decoded from percent-encoding (%3B becomes ';') and handed
         * to ActionUtil. Returning true keeps the WebView from loading them, and if decoding fails
         * the raw URL is used. All other URLs get the default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("onclick")) {
                String decodeUrl = url;
                try {
                    decodeUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                actionUtil.setOnclick(decodeUrl);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Closes the loading dialog that getData opened, once the page reports 100 percent progress.
     */
    private class CommonWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                ((CommonActivitySupport) activity).dismissDialog();
            }
        }
    }

    /**
     * Resource ids for the local banner, built in doViewPager_common_local and read by its click
     * listener.
     */
    List<Integer>  resList;
}
