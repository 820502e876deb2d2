/*
 * Shows a row of tab headers built from the tabLayout list of a ConfigModel passed as the JSON
 * extra "model", and swaps a fragment into rlContent for the selected tab. setUpViewAndData parses
 * the model, then init binds the views and head bar, then addHeadMenus builds the headers; that
 * order matters because addHeadMenus uses the hsv and llHeadMenus that init binds. Each header's
 * onClick string goes to getConfigInfo, which takes the view config from the MyApplication cache
 * or fetches it, then picks the fragment type from viewTemplate.id. vBottomFgx and selectTvTitle
 * track the selected header between clicks.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.fragment.MeetingFragment;
import com.example.risenstapp.fragment.TabFragment;
import com.example.risenstapp.fragment.TabIMFragment;
import com.example.risenstapp.fragment.TabListFragment;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.List;

/**
 * 顶部标签页，按所选标签加载对应视图
 */
public class TabLayoutActivity extends CommonActivitySupport {
    HeadBar headBar;
    LinearLayout llHeadMenus;
    RelativeLayout rlContent;
    HorizontalScrollView hsv;
    /**
     * selectTvTitle and vBottomFgx hold the title and underline of the selected header; the click
     * listener recolors or hides them before pointing them at the clicked header.
     */
    View vBottomFgx;
    TextView selectTvTitle;
    WindowsManagerUtil windowsManagerUtil;
    ActionUtil actionUtil;
    Intent intent;
    /**
     * configModel is this page's own config from the intent; flcModel is overwritten with the
     * config of the most recently loaded tab.
     */
    ConfigModel configModel,flcModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_tablayout);
        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil = new ActionUtil(this);
        intent = getIntent();
        String model = intent.getStringExtra("model");
        Gson gson = new Gson();
        // A missing extra makes Gson return null, and init then fails on configModel.viewDesign.
        configModel = gson.fromJson(model, ConfigModel.class);
        init();
        addHeadMenus();
    }

    private void init() {
        headBar = findViewById(R.id.headBar);
        llHeadMenus = findViewById(R.id.llHeadMenus);
        rlContent = findViewById(R.id.rlContent);
        hsv = findViewById(R.id.hsv);
        headBar.setTopInfo(configModel.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    private void addHeadMenus() {
        // The list is read once; each listener captures it together with its index, so a click
        // maps back to its own entry.
        final List<ConfigModel.ViewDesign.Body.FormView.TabLayout> tabLayout = configModel.viewDesign.body.formView.tabLayout;
        for (int i = 0; i < tabLayout.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.view_tab_item, null);
            // Width 10 is only a start value; each branch below replaces it except the single-tab
            // case, where the whole header strip is hidden instead.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, RelativeLayout.LayoutParams.MATCH_PARENT);
            //如果项目多于4项，项目宽度为4个的，横向滚动，否则，评分均分
            if (tabLayout.size() > 4) {
                // With more than four tabs each header gets a quarter of the window, e.g. 6 tabs
                // on a 1080 px window give 270 px each, so the row overflows and hsv scrolls.
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / 4;
            } else if (tabLayout.size() == 1) {
                //如果项目只有一个，头部项目不显示
                hsv.setVisibility(View.GONE);
            } else {
                // Two to four tabs share the width evenly, e.g. 3 tabs on 1080 px give 360 px
                // each.
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();
            }

            final TextView tvTitle = view.findViewById(R.id.tvTitle);
            final View vBottom = view.findViewById(R.id.vBottom);
            //默认第一项，选中
            if (i == 0) {
                vBottomFgx = vBottom;
                selectTvTitle = tvTitle;
                vBottom.setVisibility(View.VISIBLE);
                // The first tab's content loads while the headers are still being built, so the
                // page opens showing it without a click.
                getConfigInfo(tabLayout.get(i).onClick);
                tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                vBottom.setVisibility(View.GONE);
            }

            tvTitle.setText(tabLayout.get(i).title);
            view.setLayoutParams(layoutParams);
            llHeadMenus.addView(view);
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old selection is cleared before the references move; otherwise the
                    // previous underline and title color would stay set.
                    vBottomFgx.setVisibility(View.GONE);
                    v.findViewById(R.id.vBottom).setVisibility(View.VISIBLE);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                    selectTvTitle = v.findViewById(R.id.tvTitle);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                    vBottomFgx = v.findViewById(R.id.vBottom);

                    // Clicking the tab that is already selected reloads its fragment.
                    getConfigInfo(tabLayout.get(finalI).onClick);
                }
            });
        }
    }

    /**
     * Takes the view id from the first element of subTxtArray(onclick) and shows the matching
     * fragment in rlContent. A cached config JSON is used directly; otherwise it is fetched by id.
     * Both paths choose the fragment the same way from viewTemplate.id with spaces removed:
     * FT_STR_001 or FTD_STR_001 gives TabFragment, LT_STR_001 or LT_SIMPLE_001 gives
     * TabListFragment, LT_MTR_001 gives MeetingFragment, any other id TabIMFragment. For example
     * "LT_STR_001 " still matches LT_STR_001 once the space is removed.
     */
    public void getConfigInfo(String onclick) {
        // An onclick that yields no parts does nothing.
        if (actionUtil.subTxtArray(onclick).length == 0) return;
        if (!"".equals(MyApplication.getRsViewVD(actionUtil.subTxtArray(onclick)[0]))) {
            String vtjson = MyApplication.getRsViewVD(actionUtil.subTxtArray(onclick)[0]);
            flcModel = new Gson().fromJson(vtjson, ConfigModel.class);

            if ("FT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))
                    | "FTD_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                getSupportFragmentManager().beginTransaction().replace(R.id.rlContent,
                        TabFragment.newInstance(vtjson)).commit();
            } else if ("LT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))
                    || "LT_SIMPLE_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                getSupportFragmentManager().beginTransaction().replace(R.id.rlContent,
                        TabListFragment.newInstance(vtjson, false)).commit();
            } else if ("LT_MTR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                getSupportFragmentManager().beginTransaction().replace(R.id.rlContent,
                        MeetingFragment.newInstance(vtjson)).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.rlContent,
                        TabIMFragment.newInstance(vtjson)).commit();
            }
        } else {
            // With no cache entry and an empty id there is nothing to fetch.
            if ("".equals(actionUtil.subTxtArray(onclick)[0])) return;
            final String url = MyApplication.INDEXCONFIG + "?vduuid=" + actionUtil.subTxtArray(onclick)[0];
            StringRequestUtil stringRequestUtil = new StringRequestUtil(this, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String configmodel) {//通过Json数据更新UI
                    LogUtil.e("TabLayoutActivity", "=======configmodel response:" + configmodel);
                    // A null result or a config without an id shows a toast and leaves the current
                    // fragment in place.
                    flcModel = (ConfigModel) analyseJsonUtil.AnalyseJson(url, configmodel, TabLayoutActivity.this, "ConfigModel");
                    if (flcModel == null) {
                        Toast.makeText(TabLayoutActivity.this, "数据读取失败!", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (flcModel.id == null) {
                        Toast.makeText(TabLayoutActivity.this, "数据读取失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The raw response is stored through MyApplication under flcModel.id before
                    // the fragment is chosen.
                    MyApplication.setIndexRsViewVD_ID(flcModel.id, configmodel);

                    if ("FT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))
                            | "FTD_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.rlContent,
                                TabFragment.newInstance(configmodel)).commit();
                    } else if ("LT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))
                            || "LT_SIMPLE_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.rlContent,
                                TabListFragment.newInstance(configmodel, false)).commit();
                    } else if ("LT_MTR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.rlContent,
                                MeetingFragment.newInstance(configmodel)).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().replace(R.id.rlContent,
                                TabIMFragment.newInstance(configmodel)).commit();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvBack) {
            // The back button hands the left button's action, caption and menus, plus the template
            // id, to ActionUtil.
            actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick,
                    configModel.viewDesign.top.leftButton.caption,
                    configModel.viewDesign.menus,"",
                    configModel.viewTemplate.id);

        } else if (v.getId() == R.id.ivRight) {
            // A right-button action containing openRSView( goes through ActionUtil.getConfigInfo
            // with the onclickItemId extra; any other action goes through setOnclick with that
            // extra where the caption would be.
            if (configModel.viewDesign.top.rightButton.onClick.contains("openRSView(")){
                actionUtil.getConfigInfo(configModel.viewDesign.top.rightButton.onClick, intent.getStringExtra("onclickItemId"));
            } else {
                actionUtil.setOnclick(configModel.viewDesign.top.rightButton.onClick,
                        intent.getStringExtra("onclickItemId"),
                        configModel.viewDesign.menus,"",
                        configModel.viewTemplate.id);
            }
        }
    }
}
