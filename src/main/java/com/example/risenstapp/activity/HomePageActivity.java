/*
 * Builds the home screen from a JSON page configuration passed in the launching intent. The JSON
 * is parsed into the static `model`, which decides between the plain `HeadBar` and the richer
 * `HeadStrongerBar` header. The screen then either shows its content at once (web-view body) or
 * first requests index data and parses it into the static `indexDataModel`. Either path ends by
 * building the bottom navigation and swapping fragments into `layout_content`, tracking the
 * current target in `NAVBTN`. `setUpViewAndData` must call `init` before `configThisActivity`,
 * because the latter needs the views and the fragment map. The activity registers receivers for
 * download progress, a close request and BLE updates, and removes them in `onDestroy` and
 * `onStop`.
 */
package com.example.risenstapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.api.UpdateCodeUtil;
import com.example.risenstapp.fragment.ApplicationFragment;
import com.example.risenstapp.fragment.ApplicationTabFragment;
import com.example.risenstapp.fragment.ApplicationTwoFragment;
import com.example.risenstapp.fragment.ComponentApplicationFragment;
import com.example.risenstapp.fragment.ListFormFragment1;
import com.example.risenstapp.fragment.MyCenterFragment;
import com.example.risenstapp.fragment.NewsTabFragment;
import com.example.risenstapp.fragment.PersonFragment;
import com.example.risenstapp.fragment.PhoneBookFragment;
import com.example.risenstapp.fragment.TabFormFragment;
import com.example.risenstapp.fragment.ThematicFragment;
import com.example.risenstapp.fragment.UserFragment;
import com.example.risenstapp.fragment.WebViewFragment;
import com.example.risenstapp.ibeacon.IBeaconService;
import com.example.risenstapp.locationmap.AmapLocationUtil;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.service.MusicService;
import com.example.risenstapp.update.UpdataVersion;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.AssetsUtil;
import com.example.risenstapp.util.DeviceUtil;
import com.example.risenstapp.util.FontUtils;
import com.example.risenstapp.util.NotifiActionManager;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.utils.ContactsSqliteCopyService;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.HeadStrongerBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.TCComActivity;
import com.lorvinia.appchat.MessageFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class HomePageActivity extends CommonActivitySupport implements View.OnClickListener {

    /**
     * Fixed entries use names such as "messageFragment", which `init` registers. Some navigation
     * branches add entries keyed by the button's whole onClick string instead. The map is static,
     * so each new `init` replaces the map left by any earlier instance.
     */
    static Map<String, Fragment> mapFragment;
    /**
     * Each navigation branch overwrites this name of the content currently shown before it commits
     * the transaction. Because it is public static, other code can read it without holding this
     * activity.
     */
    public static String NAVBTN = "";
    /**
     * Only the Application04 branch of `viewAddFragment` assigns this. It keeps that button's
     * onClick string after the click has been handled.
     */
    public static String navButtons_onClick = "";
    /**
     * `onActivityResult` sets this to true before requesting fresh index data. It goes back to
     * false once `setMyApplicationData(String, boolean)` has parsed a non-null response.
     */
    public static boolean isApplicationRefresh;
    public static boolean isNewDialogShow;
    /**
     * Minus one is the value `onRestart` tests. While it stays at minus one, coming back to the
     * screen never starts a new version check.
     */
    public static double newVersion = -1;
    /**
     * Parsed in `configThisActivity`; almost every method dereferences it and its nested
     * `viewDesign` fields without a null check. So they all depend on that parse having succeeded
     * and the JSON containing those sections.
     */
    public static ConfigModel model;

    /**
     * Set from the index response and null when parsing yields nothing. `setMyApplicationData()`
     * and `setHomePagerNavButtons` check for null, but `setHeadbar` reads `identityType` from it
     * on the plain-header path.
     */
    public static IndexDataModel indexDataModel;
    public static HeadStrongerBar layout_head;

    public static int count;

    /**
     * The list is wrapped as synchronized, so threads other than the UI thread can add and read
     * entries without extra locking.
     */
    public final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    public static HeadBar headBar;
    /**
     * Assigned in `setUpViewAndData` so the static `setHeadbar` can check for a font asset without
     * an activity parameter.
     */
    private static Context mContext;
    private static Resources mResources;
    private FrameLayout layout_content;
    private RelativeLayout layout_message, layout_application, layout_phoneBook, layout_user;
    private RelativeLayout rlContent;
    /**
     * The personal-center and phone-book branches store the transaction they pass on to their
     * helper here, together with `currentNavButtons`.
     */
    private FragmentTransaction entireFragmentTransaction; // 全局事务
    private ConfigModel.ViewDesign.BottomMenus.NavButtons currentNavButtons;
    private MessageFragment messageFragment;
    private ApplicationFragment applicationFragment;
    private ComponentApplicationFragment componentApplicationFragment;

    private ApplicationTwoFragment applicationTwoFragment;
    private ApplicationTabFragment applicationTabFragment;
    private NewsTabFragment newsTabFragment;
    private PhoneBookFragment phoneBookFragment;
    private WebViewFragment webViewFragment;
    private PersonFragment personFragment;
    private ListFormFragment1 listFromFragment1;
    private ThematicFragment thematicFragment;// 专题栏目
    private TabFormFragment tabFormFragment;
    private UserFragment userFragment;
    private MyCenterFragment myCenterFragment;
    private LinearLayout llFootView;
    /**
     * The index into `tabIcons` of the fixed tab that is highlighted now. `setItemChange` reads it
     * to restore the old tab's unselected icon before it moves the highlight.
     */
    private int selectedTab = 0;
    /**
     * Each row holds the selected icon at index 0 and the unselected icon at index 1. Rows 0 to 3
     * match the indices `onClick` passes to `setItemChange`: messages, applications, phone book,
     * user.
     */
    private int[][] tabIcons = new int[4][2]; // 图片数组
    private static FragmentManager fragmentManager;
    ActionUtil actionUtil;
    ProgressDialog pdialog;
    private static final String TAG = "HomePageActivity";

    private String urlString = "";

    private AmapLocationUtil mAmapLocationUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The location helper is created and initialised before `super.onCreate`, so it already
        // exists when the base class starts its own setup.
        mAmapLocationUtil = new AmapLocationUtil();
        mAmapLocationUtil.initAMapLocation(this);

        super.onCreate(savedInstanceState);
    }

    /**
     * Setup order: the layout is set before `init` looks up views. `windowsManagerUtil` and
     * `actionUtil` are created before `configThisActivity`, whose data path builds the footer with
     * them. `notRefresh` is cleared so the first `onActivityResult` triggers a refresh.
     */
    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);

        setContentView(R.layout.layout_homepage);
        mResources = getResources();
        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil = new ActionUtil(this);
        // Starts the contacts copy service every time the activity is set up. Calling
        // `startService` again on a running service only delivers another start command.
        startService(new Intent(this, ContactsSqliteCopyService.class));
        ids = new HashMap<>();
        mContext = this;
        // The version check needs only this activity as a context, so it can run before any view
        // is looked up.
        appUpdate();

        initArray();
        init();
        configThisActivity();
        broadcast = new CloseActivityBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close");
        // A broadcast with action "close" finishes this activity through `CloseActivityBroadCast`.
        // `onDestroy` unregisters it.
        registerReceiver(broadcast, intentFilter);// 注册关闭广播
        notRefresh = false;
    }

    /**
     * 检查版本更新
     */
    private void appUpdate() {

        UpdataVersion updataVersion = new UpdataVersion();
        int updateCode = UpdateCodeUtil.getUpdateCode(MyApplication.CONFIGCODE);
        updataVersion.getVerCode(HomePageActivity.this, String.valueOf(updateCode));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // `pos` starts at 0 and takes the last progress value broadcast. Rechecking only at 0 or
        // 100 keeps a second check from starting while a download reports values from 1 to 99.
        if (newVersion != -1) {
            if (pos == 0 || pos == 100) {// 在更新对话框显示和隐藏的时候进行
                appUpdate();// 开始进行版本更新
            }
        }

        if ("我的应用".equals(headBar.getTitle())) {
        }

    }

    /**
     * <替换图片,每一个数组里面,第一个为选中的图片,第二个为未选中的图片>
     *
     */
    private void initArray() {

        tabIcons[0] = new int[]{R.mipmap.icon_selectedmessage, R.mipmap.icon_unmessage};
        tabIcons[1] = new int[]{R.mipmap.icon_selectedmyappclicion, R.mipmap.icon_unmyappclicion};
        tabIcons[2] = new int[]{R.mipmap.icon_selectedtxl, R.mipmap.icon_untxl};
        tabIcons[3] = new int[]{R.mipmap.icon_selectedmy, R.mipmap.icon_unmy};

    }

    /**
     * Looks up the views, prepares the download dialog and the update receiver, and picks which
     * fixed tab starts highlighted. It also creates the fixed fragments and registers them in
     * `mapFragment`. Nothing is shown here: content appears only when a later method commits a
     * transaction.
     */
    private void init() {

        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        layout_content = (FrameLayout) findViewById(R.id.layout_content);
        layout_message = (RelativeLayout) findViewById(R.id.layout_message);
        layout_application = (RelativeLayout) findViewById(R.id.layout_application);
        layout_phoneBook = (RelativeLayout) findViewById(R.id.layout_phonebook);
        layout_user = (RelativeLayout) findViewById(R.id.layout_user);
        llFootView = (LinearLayout) findViewById(R.id.llFootView);
        headBar = (HeadBar) findViewById(R.id.headBar);
        layout_head = (HeadStrongerBar) findViewById(R.id.head);

        //下载监听
        pdialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by back or an outside touch. It closes only when
        // `MyUpdateReceiver` sees progress of 100 or more without the "exists" extra.
        pdialog.setCancelable(false);// 必须要写
        pdialog.setCanceledOnTouchOutside(false); // 注意此处
        pdialog.setMax(100);
        pdialog.setMessage("正在下载...");
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // `MyUpdateReceiver` expects the progress percentage as a string in the "msg" extra of
        // each "Update" broadcast.
        myUpdateReceiver = new MyUpdateReceiver();
        IntentFilter intentFil = new IntentFilter();
        intentFil.addAction("Update");
        registerReceiver(myUpdateReceiver, intentFil);

        headBar.setTitle("我的应用");

        // With CONFIGZWTCODE 10000 the message tab starts highlighted and `selectedTab` stays 0.
        // Any other value highlights the application tab and sets `selectedTab` to 1, so the first
        // `setItemChange` restores the right unselected icon.
        if (MyApplication.CONFIGZWTCODE == 10000) {// 展示消息栏，其他项目展示我的应用栏
            tvHistSelected = (TextView) findViewById(R.id.tv_message);
            ivHistSelected = (ImageView) findViewById(R.id.iv_message);
        } else {

            tvHistSelected = (TextView) findViewById(R.id.tv_application);
            ivHistSelected = (ImageView) findViewById(R.id.iv_application);
            selectedTab = 1;

        }

        layout_message.setOnClickListener(this);
        layout_application.setOnClickListener(this);
        layout_phoneBook.setOnClickListener(this);
        layout_user.setOnClickListener(this);
        mapFragment = new HashMap<String, Fragment>();
        messageFragment = new MessageFragment();
        Bundle bundle = new Bundle();
        // The message fragment receives the user name under the "name" argument.
        bundle.putString("name", MyApplication.getName());
        messageFragment.setArguments(bundle);
        applicationFragment = new ApplicationFragment();
        applicationTwoFragment = new ApplicationTwoFragment();
        phoneBookFragment = new PhoneBookFragment();
        userFragment = new UserFragment();
        tabFormFragment = new TabFormFragment();
        listFromFragment1 = new ListFormFragment1();
        webViewFragment = new WebViewFragment();


        componentApplicationFragment = new ComponentApplicationFragment();

        mapFragment.put("messageFragment", messageFragment);
        mapFragment.put("applicationFragment", applicationFragment);
        mapFragment.put("applicationTwoFragment", applicationTwoFragment);
        mapFragment.put("phoneBookFragment", phoneBookFragment);
        mapFragment.put("userFragment", userFragment);
        mapFragment.put("tabFormFragment", tabFormFragment);
        mapFragment.put("listFromFragment1", listFromFragment1);
        mapFragment.put("webViewFragment", webViewFragment);
        mapFragment.put("componentApplicationFragment", componentApplicationFragment);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();

        // The message tab is hidden for every configuration except CONFIGZWTCODE 10000, which
        // matches the tab highlighted above.
        if (MyApplication.CONFIGZWTCODE != 10000) {
            layout_message.setVisibility(View.GONE);

        }

    }

    /**
     * Handles clicks on the four fixed tabs and on the header's back and right buttons;
     * `setHeadbar` registers this activity as the header listener. Each tab branch sets `NAVBTN`,
     * swaps the fragment, moves the highlight and sets the title. It commits with
     * `commitAllowingStateLoss`, so a click after the state is saved does not throw.
     */
    @Override
    public void onClick(View v) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (v.getId() == R.id.layout_message) {

            NAVBTN = "messageFragment";
            transaction.replace(R.id.layout_content, mapFragment.get("messageFragment"));
            setItemChange(0, v);
            headBar.setTitle("消息");
            transaction.commitAllowingStateLoss();

        } else if (v.getId() == R.id.layout_application) {

            // These four template ids show `ApplicationFragment`, and any other id shows
            // `ApplicationTwoFragment`. `setMyApplicationData()` uses the same list.
            if ("NT_APP_001".equals(model.viewTemplate.id) || "WEB_APP_001".equals(model.viewTemplate.id)
                    || "APPLISTVIEWCONTROLLER".equals(model.viewTemplate.id)
                    || "APPLISTVIEWCONTROLLER_001".equals(model.viewTemplate.id)) {

                NAVBTN = "applicationFragment";
                ApplicationFragment.newInstance(model);
                transaction.replace(R.id.layout_content, mapFragment.get("applicationFragment"));

            } else {

                NAVBTN = "applicationTwoFragment";
                transaction.replace(R.id.layout_content, mapFragment.get("applicationTwoFragment"));
            }
            setItemChange(1, v);
            headBar.setTitle("我的应用");
            transaction.commitAllowingStateLoss();

        } else if (v.getId() == R.id.layout_phonebook) {

            NAVBTN = "phoneBookFragment";

            setItemChange(2, v);
            headBar.setTitle("通讯录");
            headBar.setTitleDrawableNULL();
            // CONFIGCODE 10047 also clears the header's left drawable, here and on the user tab.
            if (MyApplication.CONFIGCODE == 10047) {

                headBar.setLeftDrawableNULL();

            }
            headBar.setRightIsHide(true);
            // 修改通讯录单独设置Fragment实例
            String openRSView = StringUtil.getString(model.viewDesign.bottom.navButtons.item3);
            if (openRSView.contains("openRsView")) {
                if (!mapFragment.get("phoneBookFragment").isAdded()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item3", openRSView);
                    mapFragment.get("phoneBookFragment").setArguments(bundle);
                    transaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
                    transaction.commitAllowingStateLoss();
                }
            } else {

                transaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
                transaction.commitAllowingStateLoss();
            }

        } else if (v.getId() == R.id.layout_user) {

            NAVBTN = "userFragment";
            transaction.replace(R.id.layout_content, mapFragment.get("userFragment"));
            setItemChange(3, v);
            headBar.setTitle("个人中心");
            headBar.setTitleDrawableNULL();
            if (MyApplication.CONFIGCODE == 10047) {

                headBar.setLeftDrawableNULL();

            }
            headBar.setRightIsHide(true);
            transaction.commitAllowingStateLoss();

        } else if (v.getId() == R.id.tvBack) {
            // A back-button action that contains "openRSView" goes to `getConfigInfo` with its
            // caption. Any other action goes to `setOnclick`, together with the configured menus
            // and the template id.
            if (model.viewDesign.top.leftButton.onClick.contains("openRSView")) {
                actionUtil.getConfigInfo(model.viewDesign.top.leftButton.onClick,
                        model.viewDesign.top.leftButton.caption);
            } else {
                actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,
                        model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
            }
        } else if (v.getId() == R.id.ivRight) {
            if (model.viewDesign.top.rightButton.onClick.contains("openRSView")) {
                actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick,
                        model.viewDesign.top.rightButton.caption);
            } else {
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,
                        model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
            }
        }

    }

    /**
     * 设置点击时的图片改变
     *
     * @param s <选中项>
     * @param v <控件>
     */
    private void setItemChange(int s, View v) {

        RelativeLayout r = (RelativeLayout) v;

        // 设置字体颜色恢复
        if (tvHistSelected != null) {

            tvHistSelected.setTextColor(getResources().getColor(R.color.txtunselectedcolor));

        }
        // 替换TextView颜色
        tvHistSelected = (TextView) r.getChildAt(1);
        ((TextView) r.getChildAt(1)).setTextColor(getResources().getColor(R.color.txtheadcolor));

        // With no recorded icon there is nothing to restore, so only the new icon is highlighted.
        if (ivHistSelected == null) {

            ivHistSelected = (ImageView) r.getChildAt(0);
            ivHistSelected.setImageResource(tabIcons[s][0]);

        } else {

            ivHistSelected.setImageResource(tabIcons[selectedTab][1]);
            ivHistSelected = (ImageView) r.getChildAt(0);
            ivHistSelected.setImageResource(tabIcons[s][0]);

        }
        selectedTab = s;
    }

    /**
     * Reads the "RSUIViewVD_ID" extra, URL-decodes it as UTF-8 and parses it with Gson into
     * `model`. If the extra is missing, it shows a toast and returns, leaving `model` as it was.
     * It then chooses the header and either shows the content or starts the index request.
     */
    private void configThisActivity() {

        Intent intent = getIntent();
        if (!intent.hasExtra("RSUIViewVD_ID")) {
            Toast.makeText(HomePageActivity.this, "配置信息读取错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String config = "";
        if (intent.hasExtra("RSUIViewVD_ID")) {
            config = intent.getStringExtra("RSUIViewVD_ID");
        } else {
            config = getRsViewVD("RSUIViewVD_ID");
        }
        try {
            // Every Java platform supports UTF-8, so the catch is not expected to run; if it did,
            // the string would stay undecoded.
            config = URLDecoder.decode(config, "UTF-8");
            LogUtil.d(TAG, "首页配置:" + config);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Gson g = new Gson();
        // Gson leaves fields absent from the JSON as null. The dereferences of `viewDesign.top`
        // and `viewDesign.body` that follow need the config to include those sections.
        model = g.fromJson(config, ConfigModel.class);

        // If none of the left, middle and right contents is configured, the simple `HeadBar` is
        // used; otherwise `HeadStrongerBar` is used. `setHeadbar` applies the same rule.
        if (model.viewDesign.top.leftContent == null && model.viewDesign.top.rightContent == null
                && model.viewDesign.top.middleContent == null) {
            headBar.setVisibility(View.VISIBLE);
            layout_head.setVisibility(View.GONE);
        } else {
            headBar.setVisibility(View.GONE);
            layout_head.setVisibility(View.VISIBLE);
        }

        // A web-view body builds navigation at once, without any index request. Otherwise the
        // index data is fetched from `ds_Main.url`, and navigation is built when the response
        // arrives (`isUpdate` false).
        if (model.viewDesign.body.webView != null) {

            rlContent.setVisibility(View.VISIBLE);

            setMyApplicationData();

        } else {

            getMyApplicationData(model.viewData.ds_Main.url, false);
        }
    }

    /**
     * 配置底部菜单
     */
    private void configFootMenus() {
        // A missing `bottom` section hides the footer only when `selectedTab` is not 0. The method
        // still goes on to `bottomMenus`.
        if (model.viewDesign.bottom == null) {
            if (selectedTab != 0) {
                llFootView.setVisibility(View.GONE);
            }
        }
        if (model.viewDesign.bottomMenus == null) {
            return;
        }
        if (model.viewDesign.bottomMenus.navButtons == null) {
            return;
        }
        llFootView.setVisibility(View.VISIBLE);
        // Old items are removed first, so rebuilding after a refresh does not duplicate buttons.
        llFootView.removeAllViews();
        final List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtons = model.viewDesign.bottomMenus.navButtons;
        View view = null;
        for (int i = 0; i < navButtons.size(); i++) {
            ConfigModel.ViewDesign.BottomMenus.NavButtons footMenusModel = navButtons.get(i);
            if ("0".equals(footMenusModel.menusType)) {// type:0-带标题，1-不带标题的图标

                view = getLayoutInflater().inflate(R.layout.view_footview_item, null);
                RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(
                        windowsManagerUtil.getWindowsWidth() / navButtons.size(), RelativeLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layouts);
                TextView tvHomeFoot = (TextView) view.findViewById(R.id.tv_message);
                tvHomeFoot.setText(footMenusModel.title);

                llFootView.addView(view);

                // Registers the click handler and re-applies the index-0 highlight over the items
                // added so far.
                viewFootConfig(view, i, navButtons);
            } else {// 1(只有图标)

                view = getLayoutInflater().inflate(R.layout.view_footviewnotitle_item, null);
                RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(
                        windowsManagerUtil.getWindowsWidth() / navButtons.size(), RelativeLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layouts);
                llFootView.addView(view);

                viewFootConfig(view, i, navButtons);
            }

            // Only the first button's content is shown while the footer is built, so building the
            // footer also fills the content area.
            if (i == 0) {

                viewAddFragment(footMenusModel);
                TextView tvFoot = (TextView) view.findViewById(R.id.tv_message);
                if (tvFoot != null) {
                    tvFoot.setTextColor(getResources().getColor(R.color.txtheadcolor));
                }

            } else {
                TextView tvFoot = (TextView) view.findViewById(R.id.tv_message);
                if (tvFoot != null) {

                    tvFoot.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));

                }

            }

        }

    }

    /**
     * 设置底部按钮的点击事件
     */

    private void viewFootConfig(View v, final int i, List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtons) {

        if (i < navButtons.size()) {

            viewFootOnclick(0, navButtons);
        }

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The highlight moves only when `subTxtArray` yields a non-empty second part.
                // `viewAddFragment` still runs when it does not.
                String[] split = actionUtil.subTxtArray(navButtons.get(i).onClick);
                if (split.length > 1 && !"".equals(split[1])) {
                    // Buttons whose onClick contains "PhoneBook" or "PERSON_CENTER_001" need a
                    // non-empty uuid. Without one, the login screen opens and the click ends
                    // before any fragment change.
                    if (!navButtons.get(i).onClick.contains("PhoneBook")
                            && !navButtons.get(i).onClick.contains("PERSON_CENTER_001")) {

                        viewFootOnclick(i, navButtons);
                    } else {

                        if (StringUtil.isEmpty(MyApplication.getUuid())) {

                            doLogin();
                            return;
                        } else {

                            viewFootOnclick(i, navButtons);
                        }

                    }
                }

                viewAddFragment(navButtons.get(i));
            }

        });

    }

    /**
     * Chooses the content for a nav button by testing substrings of its onClick, so the order of
     * the tests matters. The "MyCenter" test excludes "MyCenterLocation", and the first
     * "PhoneBook" test excludes "PhoneBook2" and "PhoneBookLocation". The short "IM" key comes
     * after the more specific keys. Only actions containing "addRsView" or "openWebView" enter the
     * chain; any other action shows a toast and returns.
     */
    private void viewAddFragment(final ConfigModel.ViewDesign.BottomMenus.NavButtons navButtons) {

        String onClick = navButtons.onClick;
        String[] subTxtArray = actionUtil.subTxtArray(onClick);

        // When the second part is "mobileAppLogin" and no user name is stored, `LoginActivity2`
        // opens for result with request code 1. Navigation continues below without waiting for the
        // login.
        if (subTxtArray.length > 2 && "mobileAppLogin".equals(subTxtArray[1])
                && "".equals(getUserInfo("userName"))) {
            startActivityForResult(new Intent(HomePageActivity.this, LoginActivity2.class), 1);
        }
        // The analytics event is sent with the raw onClick before any branch, so it fires even for
        // the QR and error paths.
        actionUtil.sendCustomKVEvent(onClick);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // MyCenter buttons set `notRefresh`, so the next `onActivityResult` skips reloading data
        // while that tab is chosen.
        if (navButtons.onClick.contains("MyCenter")) {
            notRefresh = true;
        } else {
            notRefresh = false;
        }

        // 扫一扫
        if (onClick.contains("openQRCodeView")) {
            actionUtil.setOnclick(onClick, "", null, "", "");
            return;
        }

        if (onClick.contains("addRsView") || onClick.contains("openWebView")) {

            if (onClick.contains("Application01") || onClick.contains("APPLISTVIEWCONTROLLER")) {

                NAVBTN = "Application01";
                if (headBar.getVisibility() == View.GONE) {

                    layout_head.setVisibility(View.VISIBLE);

                }

                // A new `ApplicationFragment` is built on every click and stored under the whole
                // onClick string, replacing any earlier one for that key.
                mapFragment.put(onClick, ApplicationFragment.newInstance(onClick));

                transaction.replace(R.id.layout_content, mapFragment.get(onClick));
                transaction.commitAllowingStateLoss();

            } else if (onClick.contains("APPLICATIONTAP")) {// 应用栏目-菜单栏

                NAVBTN = "applicationTabFragment";
                // Created once per activity and cached under the onClick of the button that
                // created it.
                if (applicationTabFragment == null) {

                    applicationTabFragment = ApplicationTabFragment.newInstance(onClick);
                    mapFragment.put(onClick, applicationTabFragment);
                }
                transaction.replace(R.id.layout_content, mapFragment.get(onClick));
                headBar.setTitle(navButtons.title);
                transaction.commitAllowingStateLoss();

                // 应用栏目-列表
            } else if (onClick.contains("Application02")) {

                NAVBTN = "applicationTwoFragment";

                transaction.replace(R.id.layout_content, mapFragment.get("applicationTwoFragment"));
                headBar.setTitle(navButtons.title);
                transaction.commitAllowingStateLoss();

            } else if (onClick.contains("Application03")) {

                NAVBTN = "newsTabFragment";

                // Created once, so a later click keeps the instance built from the first
                // Application03 onClick.
                if (newsTabFragment == null) {

                    newsTabFragment = NewsTabFragment.newInstance(onClick);
                    mapFragment.put("newsTabFragment", newsTabFragment);
                }

                transaction.replace(R.id.layout_content, mapFragment.get("newsTabFragment"));
                headBar.setTitle(navButtons.title);
                if (MyApplication.CONFIGCODE == 10036) {
                    headBar.setRightIsHide(true);
                }
                transaction.commitAllowingStateLoss();

            } else if (onClick.contains("Application04")) {

                NAVBTN = "tabFormFragment";
                navButtons_onClick = onClick;
                if (headBar.getVisibility() == View.GONE) {

                    layout_head.setVisibility(View.VISIBLE);

                } else {
                    headBar.setTitle(navButtons.title);
                }
                transaction.replace(R.id.layout_content, mapFragment.get("tabFormFragment"));
                if (headBar != null && headBar.getVisibility() == View.VISIBLE) {
                    headBar.setTitle(navButtons.title);
                }
                transaction.commitAllowingStateLoss();

            } else if (onClick.contains("MyCenter") && !onClick.contains("MyCenterLocation")) {
                NAVBTN = "myCenterFragment";

                if (myCenterFragment == null) {
                    // `MyCenterFragment` takes the onClick in its constructor and is created only
                    // on the first MyCenter click.
                    myCenterFragment = new MyCenterFragment(onClick);
                    mapFragment.put("myCenterFragment", myCenterFragment);
                }

                transaction.replace(R.id.layout_content, mapFragment.get("myCenterFragment"));
                headBar.setTitle(navButtons.title);
                transaction.commitAllowingStateLoss();
            } else if (onClick.contains("PERSON_CENTER_001") || onClick.contains("PERSON_CENTER _001")) {// 个人中心

                NAVBTN = "personFragment";
                entireFragmentTransaction = transaction;
                currentNavButtons = navButtons;
                addPersonFragment(navButtons, transaction);
            } else if (onClick.contains("THEMATIC_001")) {// 专题
                addThematicFragment(transaction, navButtons);

            } else if (onClick.contains("IM")) {

                NAVBTN = "messageFragment";
                transaction.replace(R.id.layout_content, mapFragment.get("messageFragment"));
                headBar.setTitle(navButtons.title);
                transaction.commitAllowingStateLoss();
            } else if (onClick.contains("PhoneBook") && !onClick.contains("PhoneBook2") && !onClick.contains("PhoneBookLocation")) {

                NAVBTN = "phoneBookFragment";
                entireFragmentTransaction = transaction;
                currentNavButtons = navButtons;
                addPhoneBookFragment(navButtons, transaction);

            } else if (onClick.contains("PhoneBook2")) {

                NAVBTN = "phoneBookFragment";

                String onclick = navButtons.onClick;
                String[] subtxt = StringUtil.subTxtArray(onclick);
                // `subTxtArray` must return exactly two parts. The first is passed as the "item3"
                // argument; any other length leaves the content unchanged.
                if (subtxt != null && subtxt.length == 2) {

                    String phoneBookUrl = subtxt[0];

                    if (!mapFragment.get("phoneBookFragment").isAdded()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item3", phoneBookUrl);
                        mapFragment.get("phoneBookFragment").setArguments(bundle);
                        transaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
                        transaction.commitAllowingStateLoss();
                    }
                }

            } else if (onClick.contains("Application05")) {// 列表

                NAVBTN = "listFromFragment1";

                if (headBar.getVisibility() == View.GONE) {

                    layout_head.setVisibility(View.VISIBLE);

                } else {

                    headBar.setTitleDrawableNULL();
                    headBar.setTitle(navButtons.title);
                }

                // The shared `ListFormFragment1` instance receives the current button's onClick
                // under the "onClick" argument before it is swapped in.
                Bundle bundle = new Bundle();
                bundle.putString("onClick", navButtons.onClick);
                listFromFragment1.setArguments(bundle);
                transaction.replace(R.id.layout_content, mapFragment.get("listFromFragment1"));
                transaction.commitAllowingStateLoss();

            } else if (onClick.contains("PhoneBookLocation")) {

                NAVBTN = "phoneBookFragment";
                if (headBar.getVisibility() == View.GONE) {

                    layout_head.setVisibility(View.VISIBLE);

                } else {
                    headBar.setTitleDrawableNULL();
                    headBar.setTitle(navButtons.title);
                }

                // 修改通讯录单独设置Fragment实例
                Fragment phoneBookLocationFragment = new PhoneBookFragment();
                String openRSView = StringUtil.getString(model.viewDesign.bottom.navButtons.item3);
                if (openRSView.contains("openRSView")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item3", openRSView);
                    phoneBookLocationFragment.setArguments(bundle);
                }

                transaction.replace(R.id.layout_content, phoneBookLocationFragment);
                transaction.commitAllowingStateLoss();

            } else if (onClick.contains("MyCenterLocation") || onClick.contains("MINELISTVIEWCONTROLLER")) {

                // "MyCenterLocation" and "MINELISTVIEWCONTROLLER" both show the shared
                // `userFragment` from `init`.
                NAVBTN = "userFragment";
                transaction.replace(R.id.layout_content, mapFragment.get("userFragment"));
                if (headBar.getVisibility() == View.GONE) {

                    layout_head.setVisibility(View.VISIBLE);

                } else {

                    headBar.setTitle(navButtons.title);
                    headBar.setTitleDrawableNULL();
                }

                if (MyApplication.CONFIGCODE == 10036) {
                    headBar.setRightIsHide(true);
                }
                transaction.commitAllowingStateLoss();

            } else if (onClick.contains("openWebView")) {

                // Reached only when no earlier key matched. The new `WebViewFragment` replaces the
                // map entry, which `onActivityResult` later reloads.
                NAVBTN = "webViewFragment";
                mapFragment.put("webViewFragment", WebViewFragment.newInstance(onClick));
                transaction.replace(R.id.layout_content, mapFragment.get("webViewFragment"));
                transaction.commitAllowingStateLoss();

            }
        } else {

            toast("onclick配置错误");
            return;

        }

        // This check runs after the chain for any addRsView/openWebView action. It swaps in a new
        // `ComponentApplicationFragment` built from the onClick.
        if (onClick.contains("COMPONENT_APP")) {
            NAVBTN = "componentApplicationFragment";
            mapFragment.put("componentApplicationFragment", ComponentApplicationFragment.newInstance(onClick));
            transaction.replace(R.id.layout_content, mapFragment.get("componentApplicationFragment"));
            transaction.commitAllowingStateLoss();

        }

    }

    /**
     * <添加通讯录>
     *
     */
    private void addPhoneBookFragment(final ConfigModel.ViewDesign.BottomMenus.NavButtons navButtons,
                                      FragmentTransaction transaction) {

        if (!mapFragment.get("phoneBookFragment").isAdded()) {
            transaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
            if (MyApplication.CONFIGCODE == 10036) {

                headBar.setRightIsHide(true);

            }
            headBar.setTitleDrawableNULL();
            headBar.setTitle(navButtons.title);
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * 进入登录
     */
    private void doLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 添加个人中心
     */
    private void addPersonFragment(final ConfigModel.ViewDesign.BottomMenus.NavButtons navButtons,
                                   FragmentTransaction transaction) {

        if (personFragment == null) {

            personFragment = PersonFragment.newInstance(navButtons.onClick);
            mapFragment.put("personFragment", personFragment);
        }
        if (!mapFragment.get("personFragment").isAdded()) {
            transaction.replace(R.id.layout_content, mapFragment.get("personFragment"));
            headBar.setTitle(navButtons.title);
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * 添加专题栏目
     */
    private void addThematicFragment(FragmentTransaction transaction, ConfigModel.ViewDesign.BottomMenus.NavButtons navButtons) {

        NAVBTN = "thematicFragment";
        if (thematicFragment == null) {

            thematicFragment = ThematicFragment.newInstance(navButtons.onClick);
            mapFragment.put("thematicFragment", thematicFragment);
        }
        if (!mapFragment.get("thematicFragment").isAdded()) {
            transaction.replace(R.id.layout_content, mapFragment.get("thematicFragment"));
            headBar.setTitle(navButtons.title);
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * The index last passed to `viewFootOnclick`; `initFootetTab` reads it to find the current
     * button.
     */
    private int curTabIndex;

    /**
     * 设置Foot按钮点击
     *
     */
    private void viewFootOnclick(int i, List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtons) {
        curTabIndex = i;
        for (int j = 0; j < llFootView.getChildCount(); j++) {
            ConfigModel.ViewDesign.BottomMenus.NavButtons footMenusModel = navButtons.get(j);
            if (j != i) {
                // 替换TextView颜色
                TextView tv = (TextView) llFootView.getChildAt(j).findViewById(R.id.tv_message);
                if (tv != null) {

                    // An empty string and the literal "null" both count as unset and fall back to
                    // the resource colour. A set value goes to `Color.parseColor`, which accepts
                    // forms such as "#333333" and throws on malformed text.
                    if (!"".equals(StringUtil.getString(footMenusModel.fontColor).trim())
                            & !"null".equals(StringUtil.getString(footMenusModel.fontColor).trim())) {

                        tv.setTextColor(Color.parseColor(StringUtil.getString(footMenusModel.fontColor)));

                    } else {
                        tv.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                    }

                    if ("1".equals(StringUtil.getString(footMenusModel.iconType))) {
                        if (!"".equals(footMenusModel.iconUrl) & !"null".equals(footMenusModel.iconUrl)) {

                            ImageLoader.getInstance().displayImage(StringUtil.getString(footMenusModel.iconUrl),
                                    (ImageView) llFootView.getChildAt(j).findViewById(R.id.iv_message),
                                    BasicApplication.options);
                        } else {
                            toast("图片路径配置错误");
                        }

                    } else {
                        // 默认值
                        ((ImageView) llFootView.getChildAt(j).findViewById(R.id.iv_message))
                                .setImageResource(new IndexDictionaries().getMapV(StringUtil.getString(footMenusModel.iconUrl)));

                    }

                }

            } else {

                TextView tv = (TextView) llFootView.getChildAt(j).findViewById(R.id.tv_message);
                if (tv != null) {

                    if (!"".equals(StringUtil.getString(footMenusModel.fontSelectedColor).trim())
                            & !"null".equals(StringUtil.getString(footMenusModel.fontSelectedColor).trim())) {

                        tv.setTextColor(Color.parseColor(StringUtil.getString(footMenusModel.fontSelectedColor)));

                    } else {
                        tv.setTextColor(getResources().getColor(R.color.txtheadcolor));
                    }

                    if ("1".equals(StringUtil.getString(footMenusModel.iconType))) {
                        if (!"".equals(StringUtil.getString(footMenusModel.iconSelectedUrl))
                                & !"null".equals(StringUtil.getString(footMenusModel.iconSelectedUrl))) {

                            ImageLoader.getInstance().displayImage(StringUtil.getString(footMenusModel.iconSelectedUrl),
                                    (ImageView) llFootView.getChildAt(j).findViewById(R.id.iv_message),
                                    BasicApplication.options);

                        } else {
                            toast("图片路径配置错误");
                        }

                    } else {
                        ((ImageView) llFootView.getChildAt(j).findViewById(R.id.iv_message))
                                .setImageResource(new IndexDictionaries().getMapV(footMenusModel.iconSelectedUrl));

                    }
                }
            }

        }
    }

    /**
     * 请求首页数据
     */
    private void getMyApplicationData(String url, final boolean isUpdate) {
        urlString = getHttpUrl(url);
        if (MyApplication.CONFIGCODE == 10033) {

            showMsgDialog("正在加载数据,请稍候...");
            LogUtil.d(TAG, urlString);
            new StringRequestUtil(HomePageActivity.this, urlString, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                    setMyApplicationData(s, isUpdate);

                }
            });

        } else {

            // Reads the last character so that "&" is not doubled. An empty URL would make
            // `substring` throw, so this path needs a non-empty URL.
            String lastChar = urlString.substring(urlString.length() - 1, urlString.length());
            if (!"&".equals(lastChar)) {
                urlString = urlString + "&";
            }
            boolean pad = DeviceUtil.isPad(this);
            if (pad) {
                urlString = urlString + "deviceType=pad&";
            } else {
                urlString = urlString + "deviceType=phone&";
            }
            LogUtil.d(TAG,urlString);
            new StringRequestUtil(HomePageActivity.this, urlString,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String str) {

                            LogUtil.d(TAG,"=====getMyApplicationData:"+str);

                            setMyApplicationData(str, isUpdate);

                        }
                    }, "正在加载数据,请稍候...");
        }

    }

    /**
     * 解析首页数据
     */
    private void setMyApplicationData(String s, boolean isUpdate) {
        rlContent.setVisibility(View.VISIBLE);
        try {

            indexDataModel = (IndexDataModel) AnalyseJsonUtil.AnalyseJson(urlString, s, HomePageActivity.this, "IndexDataModel");

            if (indexDataModel == null) {

                // A null parse result returns at once, before the refresh callback and the dialog
                // dismissal below.
                return;
            }
            if (indexDataModel.uploadFileUrl != null && !"".equals(indexDataModel.uploadFileUrl)) {

                MyApplication.UPLOADFILE = indexDataModel.uploadFileUrl;
            }
            if (!isUpdate) {
                // 获取外链请求结果
                if (model.viewDesign.outerurl != null) {
                    requestOuterUrl(indexDataModel);
                }
                if (model.viewDesign.top.rightContent != null) {
                    if (indexDataModel.top != null && model.viewDesign.top.rightContent.RightButtons.size() > 0) {
                        for (ConfigModel.ViewDesign.Top.ButtonModel btn : model.viewDesign.top.rightContent.RightButtons) {
                            // `hintCount` holds a configuration key at first. When
                            // `indexDataModel.top` has that key, the count is replaced by the
                            // value as a string, and the header is redrawn afterwards.
                            String key = StringUtil.getConfigKey(btn.hintCount);
                            if (indexDataModel.top.containsKey(key)) {
                                btn.hintCount = String.valueOf(indexDataModel.top.get(key));
                            }
                        }
                        setHeadbar(model, this);
                    }
                }

                setMyApplicationData();
            }

            isApplicationRefresh = false;
            // The static listener registered through `setChangeRefreshData` is called after every
            // non-null parse, first loads and refreshes alike.
            if (mChangeRefreshData != null) {
                mChangeRefreshData.refreshData();
            }
            // Closes the shared loading dialog that `StringRequestUtil` keeps in a static field.
            if (StringRequestUtil.dialog != null) {
                StringRequestUtil.dialog.dismiss();
            }
        } catch (Exception e) {

            e.printStackTrace();
            toast("数据转换错误");
        }
    }

    /**
     * Resolves the BLE settings and then builds navigation. The configured `devicelisturl` and
     * `scanurl` are keys, replaced by the real URLs from `indexDataModel.ble` when present. When
     * the device list URL resolves, `getDeviceJson` is started, and the scan URL is copied to
     * `MyApplication.scanUrl`.
     */
    private void setMyApplicationData() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 获取ble相关信息
        if (model.viewDesign.body.ble != null && indexDataModel != null && indexDataModel.ble != null) {
            ConfigModel.ViewDesign.Body.BLE ble = model.viewDesign.body.ble;
            Map<String, String> bleMap = indexDataModel.ble;

            final String devicelisturl = StringUtil.getConfigKey(String.valueOf(ble.devicelisturl));
            if (bleMap.containsKey(devicelisturl)) {

                ble.devicelisturl = bleMap.get(devicelisturl);
                getDeviceJson(ble);
            }

            final String scanurl = StringUtil.getConfigKey(String.valueOf(ble.scanurl));
            if (bleMap.containsKey(scanurl)) {
                ble.scanurl = bleMap.get(scanurl);
                MyApplication.scanUrl = ble.scanurl;
            }
        }

        // 判断是否是新的配置页面
        if (model.viewDesign.bottomMenus != null) {

            setHomePagerNavButtons();

        } else {
            if (MyApplication.CONFIGZWTCODE == 10000) {
                transaction.replace(R.id.layout_content, messageFragment);
                headBar.setTitle("消息");
            } else { // 应用列表页面
                layout_message.setVisibility(View.GONE);
                // In this branch CONFIGZWTCODE is not 10000, so `init` pointed `tvHistSelected`
                // and `ivHistSelected` at the application tab.
                tvHistSelected.setTextColor(getResources().getColor(R.color.txtheadcolor));
                ivHistSelected.setImageResource(R.mipmap.icon_selectedmyappclicion);
                if ("NT_APP_001".equals(model.viewTemplate.id) || "WEB_APP_001".equals(model.viewTemplate.id)
                        || "APPLISTVIEWCONTROLLER".equals(model.viewTemplate.id)
                        || "APPLISTVIEWCONTROLLER_001".equals(model.viewTemplate.id)) {
                    // A new `ApplicationFragment` built from `model` replaces the field. The map's
                    // "applicationFragment" entry still holds the instance created in `init`.
                    applicationFragment = (ApplicationFragment) ApplicationFragment.newInstance(model);
                    transaction.replace(R.id.layout_content, applicationFragment);
                } else {
                    transaction.replace(R.id.layout_content, applicationTwoFragment);
                }

            }
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * 获取ble的JSON字符串
     *
     *
     */
    private void getDeviceJson(final ConfigModel.ViewDesign.Body.BLE bleConfig) {

        // 获取参数配置请求
        new StringRequestUtil(this, bleConfig.devicelisturl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtil.e(TAG, "==========" + s + "," + bleConfig.devicelisturl);
                if (TextUtils.isEmpty(MyApplication.getBleJson())) {
                    MyApplication.setBleJson(s);
                } else {
                    if (!s.equals(MyApplication.getBleJson())) {
                        MyApplication.setBleJson(s);
                    }
                }
                // 启动service
                Intent intent = new Intent(HomePageActivity.this, IBeaconService.class);
                startService(intent);
            }
        });
    }

    /**
     * 配置底部按钮
     */
    public void setHomePagerNavButtons() {
        if (indexDataModel != null && indexDataModel.navButtons != null) {
            model.viewDesign.bottomMenus.navButtons.clear();
            for (ConfigModel.ViewDesign.BottomMenus.NavButtons btn : indexDataModel.navButtons) {
                model.viewDesign.bottomMenus.navButtons.add(btn);
            }
        }
        configFootMenus();
    }

    @Override
    public void onBackPressed() {

        exitBy2Click();
    }

    /**
     * The first back press sets `isExit` and schedules a timer to clear it after 2000 ms. A second
     * press inside that window finishes the activity and ends the whole process with
     * `System.exit(0)`.
     */
    @Override
    public void exitBy2Click() {

        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {

                @Override
                public void run() {

                    isExit = false;
                }
            }, 2000);

        } else {
            int code = MyApplication.CONFIGCODE;
            finish();
            System.exit(0);

        }
    }

    boolean isExit;

    /**
     * Runs for every returned result, including the login started with request code 1. The refresh
     * is skipped when `notRefresh` is set (MyCenter chosen) or the body is a web view. CONFIGCODE
     * 10033 and 10065 skip the data request but still reload the web view entry in the map.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (!notRefresh) {
            if (model.viewDesign.body.webView != null) {

                return;
            }
            isApplicationRefresh = true;

            initFootetTab();

            if (MyApplication.CONFIGCODE != 10033 && MyApplication.CONFIGCODE != 10065) {
                getMyApplicationData(model.viewData.ds_Main.url, true);
            }

            webViewFragment = (WebViewFragment) mapFragment.get("webViewFragment");
            webViewFragment.reload();
        }

    }

    /**
     * <初始化TabOnClick>
     */
    private void initFootetTab() {

        if (MyApplication.CONFIGCODE == 10033) {

            ConfigModel.ViewDesign.BottomMenus.NavButtons navButtons = model.viewDesign.bottomMenus.navButtons
                    .get(curTabIndex);
            if (navButtons.onClick.contains("PhoneBook") || navButtons.onClick.contains("PERSON_CENTER_001")) {
                if (StringUtil.isEmpty(MyApplication.getUuid())) {

                    viewFootOnclick(0, model.viewDesign.bottomMenus.navButtons);
                    viewAddFragment(model.viewDesign.bottomMenus.navButtons.get(0));
                }
            }
        }
    }

    /**
     * Created empty in `setUpViewAndData`; it is public static, so entries can be added from
     * outside this activity.
     */
    public static Map<String, Integer> ids;

    /**
     * 屏幕宽度
     *
     * @return
     */
    @Override
    public int getWinWidth() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 设置标题栏
     */
    public static void setHeadbar(ConfigModel model, Activity activity) {

        if (model.viewDesign.top == null) {

            return;
        }
        if (model.viewDesign.top.leftContent == null && model.viewDesign.top.middleContent == null
                && model.viewDesign.top.rightContent == null) {

            // CONFIGCODE 10022 switches the title font only when the font file exists in the
            // assets.
            if (10022 == MyApplication.CONFIGCODE && AssetsUtil.isFileExists(mContext, "fzxkjt.ttf")) {
                FontUtils.getInstance().replaceFontFromAsset(headBar.getTitleView(), "font/fzxkjt.ttf");

            }

            layout_head.setVisibility(View.GONE);
            headBar.setVisibility(View.VISIBLE);
            headBar.setTopInfo(model.viewDesign.top);
            headBar.setHeadBarOnclick((View.OnClickListener) activity);
            if (indexDataModel.identityType != null) {

                // An identity type of "partyOrganization" hides the header's right button.
                if ("partyOrganization".equals(indexDataModel.identityType)) {

                    headBar.setRightIsHide(true);
                }

            }

        } else {

            headBar.setVisibility(View.GONE);
            layout_head.setVisibility(View.VISIBLE);
            layout_head.setHeadbar(model, activity);
        }

    }

    /**
     * 进入通讯录
     */
    public void getIntoPhoneBook() {

        viewFootOnclick(2, model.viewDesign.bottomMenus.navButtons);

        NAVBTN = "phoneBookFragment";
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
        if (MyApplication.CONFIGCODE == 10036) {
            headBar.setRightIsHide(true);
        }
        headBar.setTitle(model.viewDesign.bottomMenus.navButtons.get(2).title);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // `unregisterReceiver` throws `IllegalArgumentException` for a receiver that is not
        // registered. Catching it lets destroy finish even when setup stopped before registration.
        try {
            unregisterReceiver(broadcast);// 关闭广播
        } catch (IllegalArgumentException e) {
        }

        try {
            unregisterReceiver(myUpdateReceiver);
        } catch (IllegalArgumentException e) {
        }

        if (mAmapLocationUtil != null) {

            mAmapLocationUtil.destoryAmapLocation();

        }
    }

    /**
     * Only stores the full outer URL in `MyApplication.reqOuterUrl`; this method sends no request.
     */
    private void requestOuterUrl(IndexDataModel model) {
        if (!TextUtils.isEmpty(model.outerurl)) {
            MyApplication.reqOuterUrl = getHttpUrl(model.outerurl);
            LogUtil.i("requestOuterUrl---TEST", "外部请求链接,请求中");
        }
    }

    WindowsManagerUtil windowsManagerUtil;
    /******************************************
     * 监听应用更新状态
     *********************************************/
    private int pos;

    MyUpdateReceiver myUpdateReceiver;// 广播更新进度

    /**
     * "msg" must hold an integer string, because `Integer.valueOf` throws on null or non-numeric
     * text. Example: "0" shows the dialog at 0, "45" moves it to 45, and "100" cancels it unless
     * an "exists" extra is present.
     */
    public class MyUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            pos = Integer.valueOf(msg);
            if (pos < 100) {
                if (pos == 0) {
                    pdialog.show();
                }
                pdialog.setProgress(pos);
            } else {
                if ((intent.getStringExtra("exists")) == null) {

                    pdialog.cancel();// 关闭下载对话框
                }
            }
        }

    }

    // 退出广播activity处理
    class CloseActivityBroadCast extends TCComActivity.Broadcast {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if ("close".equals(intent.getAction())) {
                HomePageActivity.this.finish();
            }

        }

    }

    private CloseActivityBroadCast broadcast;

    boolean notRefresh;

    /**
     * Keeps one listener in a static field; each call replaces the previous one.
     */
    public static void setChangeRefreshData(ChangeRefreshData ChangeRefreshData) {
        mChangeRefreshData = ChangeRefreshData;
    }

    /**
     * 在fragment中界面刷新
     */
    public static ChangeRefreshData mChangeRefreshData;

    public interface ChangeRefreshData {
        public void refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 当应用被系统回收,通过此方法重新跳转进行流程的重走(应用保护使用)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int tag = intent.getIntExtra("key_home_action", 6);
        if (tag != 6) {
            switch (tag) {
                case 9:
                    protectApp();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * CONFIGCODE 10044 restarts from `WelcomActivity` and every other code from `IndexActivity`;
     * this activity then finishes.
     */
    @Override
    public void protectApp() {

        Toast.makeText(this, "应用被回收重走流程", Toast.LENGTH_SHORT).show();

        if (10044 == MyApplication.CONFIGCODE) {

            startActivity(new Intent(HomePageActivity.this, WelcomActivity.class));
        } else {
            startActivity(new Intent(HomePageActivity.this, IndexActivity.class));
        }
        finish();// 销毁Activity
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only for configs with a BLE body. `onStop` tests the same condition, so
        // registration and removal stay paired while `model` is unchanged.
        if (model != null && model.viewDesign.body.ble != null) {
            IntentFilter filter = new IntentFilter("update");
            registerReceiver(myReceiver, filter);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (model != null && model.viewDesign.body.ble != null) {
            unregisterReceiver(myReceiver);
        }
    }

    /**
     * 接收广播
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("update".equals(intent.getAction())) {

                try {

                    for (ConfigModel.ViewDesign.Top.ButtonModel btn : model.viewDesign.top.rightContent.RightButtons) {
                        if ("icon_remind.png".equals(btn.iconUrl)) {
                            btn.iconUrl = "icon_remind2.png";
                        }
                    }
                    setHeadbar(model, HomePageActivity.this);
                    new NotifiActionManager(HomePageActivity.this.getApplicationContext()).notifiActionManager2();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Holds the `MusicService` from its binder while connected and clears it on disconnect.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.MusicBinder) service).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            musicService = null;

        }

    };
    private MusicService musicService;

    /**
     * The text and icon of the fixed tab highlighted now. `setItemChange` resets them to the
     * unselected look before moving the highlight.
     */
    TextView tvHistSelected;
    ImageView ivHistSelected;

}
