/*
 * Shows a page with an image carousel above a tabbed pager, both built from a config model and
 * from data fetched from a URL in that model. When the fragment has an action string, getConfig
 * asks GetConfigInfo for the config. The configInfo callback parses it with Gson, updates the head
 * bar and calls getData; when the fragment has only a model, getConfig goes straight to getData.
 * getData requests the URL, parses the reply into IndexDataModel and passes it to initData, which
 * builds the carousel and the tabs only for the sections the config body defines. A banner click
 * looks up the stored item map for that page and routes its action through ActionUtil.
 */
package com.example.risenstapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnBannerClickListener;
import com.bigkoo.convenientbanner.utils.SizeUtils;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.ComTabViewPagerAdapter;
import com.example.risenstapp.adapter.NetworkImageHolderView;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplicationTabFragment extends Fragment implements GetConfigInfo.ConfigInfo, OnBannerClickListener {
    private ConvenientBanner banner;
    private ViewPager viewPager;
    /**
     * Public and static, so other classes can reach the tab strip of the most recently inflated
     * view without an instance.
     */
    public static TabLayout tabLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Set only by the String constructor; when it is non-empty, getConfig fetches the config by
     * this action instead of using model.
     */
    private String action;
    private Activity activity;
    /**
     * Static, so a value set by the model constructor or by configInfo replaces it for every
     * instance; initData, initTabLayout, getData and doBannerClick all read it.
     */
    private static ConfigModel model;

    /**
     * Holds only the item maps that had an image key, in banner page order, so a page position
     * indexes this list directly.
     */
    private List<Map<String, String>> bannerDataList;

    private ActionUtil actionUtil;

    public ApplicationTabFragment() {
    }

    public ApplicationTabFragment(ConfigModel model) {
        ApplicationTabFragment.model = model;
    }

    public ApplicationTabFragment(String action) {
        this.action = action;
    }

    // Each call creates a new instance.
    public static ApplicationTabFragment newInstance(ConfigModel model) {
        return new ApplicationTabFragment(model);
    }

    public static ApplicationTabFragment newInstance(String action) {
        return new ApplicationTabFragment(action);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for ActionUtil and the CommonActivitySupport casts in getData, so the host must be
        // an Activity here and a CommonActivitySupport once data loads.
        activity = (Activity) context;

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater infalter, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.application_tab_fragment,
                container, false);
        initView(view);
        setupCollapsingToolbar();
        // Runs last, after initView has found the views that the asynchronous callbacks fill.
        getConfig();
        return view;
    }

    private void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        banner = (ConvenientBanner) view.findViewById(R.id.banner);
        collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapse_toolbar);
        // Uses the activity stored in onAttach, which runs before onCreateView.
        actionUtil = new ActionUtil(activity);
    }

    private void setupCollapsingToolbar() {
        collapsingToolbarLayout.setTitleEnabled(false);//标题显示
    }

    public void getConfig(){
        /** 当有动作的时候，先去请求配置信息，刷新数据的时候再去请求数据 */
        if(!TextUtils.isEmpty(action)){
            // The config arrives later through the configInfo callback; if action is empty and
            // model is null, nothing loads.
            new GetConfigInfo(this,getActivity()).getConfigInfoData(action);
        }else if(model!=null){ //没有配置信息的时候，直接去请求数据即可
            getData(model.viewData.ds_Main.url);
        }
    }

    /**
     * 初始化数据
     */
    private void initData(IndexDataModel indexDataModel) {
        // 初始化banner
        if (model.viewDesign.body.CarouselList != null) {
            // Pairs the response's listData with the carousel design from the config.
            this.initBanner(indexDataModel.listData, model.viewDesign.body.CarouselList);
        }

        // 初始化tablayout
        if (model.viewDesign.body.formView != null && model.viewDesign.body.formView.tabLayout != null) {
            initTabLayout();
        }
    }

    /**
     * @param dataList banner广告数据
     * @param carouselList banner的样式以及获取图片的key
     */
	private void initBanner(List<Map<String, String>> dataList, ConfigModel.ViewDesign.Body.CarouselList carouselList) {

		// With no data the banner is left unconfigured and bannerDataList keeps its previous
		// contents.
		if(dataList == null || dataList.size() == 0){
			return;
		}
		// A fresh list for each call, so page positions match only the pages built here.
		bannerDataList = new ArrayList<Map<String, String>>();
        // 图片链接地址
        List<String> localImages = new ArrayList<String>();
        // 显示在图片切换的根部的文字标题
        List<String> localTitle = new ArrayList<String>();

        // Both results are used as keys into each item map.
        String iconUrl = StringUtil.getConfigKey(carouselList.iconUrl);

        String title = StringUtil.getConfigKey(carouselList.title);

        // Images and titles are gathered independently: for items A (image and title) and B (title
        // only), localImages has 1 entry, localTitle has 2, and bannerDataList holds only A.
        for (Map<String, String> map : dataList) {
            // 添加图片链接地址
            if (map.containsKey(iconUrl)) {
                localImages.add(map.get(iconUrl));
                bannerDataList.add(map);
            }
            // 添加文字标题
            if (map.containsKey(title)) {
                localTitle.add(map.get(title));
            }
        }
        banner.setCanLoop(true);
        banner.setRlBottom(R.mipmap.banner_title_bac);
        banner.setBannerTitleViewVisible(true);
        banner.setPointViewVisible(localImages.size() == 1 ? false : true);//只有当多图的时候显示圆点
        //自定义底部样式
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT, 0, 0, SizeUtils.dp2px(getActivity(), 15), SizeUtils.dp2px(getActivity(), 15));
        // Pages advance automatically every 3000 ms.
        banner.startTurning(3000);
        banner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, localImages)
                //设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的ViewPagerIndicator控件
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused}, localTitle);
        // Looping was switched on before the pages were set; this turns it off again when there is
        // exactly one image.
        banner.setCanLoop(localImages.size() == 1 ? false : true);//如果只有一张，则不循环播放
        banner.setOnBannerClickListener(this);
    }

    /**
     * 初始化tablayout
     */
    private void initTabLayout() {
        // Reached only when initData found a non-null formView.tabLayout.
        List<ConfigModel.ViewDesign.Body.FormView.TabLayout> tabLayoutList = model.viewDesign.body.formView.tabLayout;

        // tab的标题
        List<String> titles = new ArrayList<String>();
        // 定义fragment组，用于存储tablayout所有fragment
        List<Fragment> fragments = new ArrayList<Fragment>();

        // FT_TAB_300 maps to NewsNestedScrollFragment, and FT_TAB_200 and FT_TAB_400 map to
        // HotNewsFragment with types 1 and 2. Any other id adds neither a title nor a fragment.
        for (int i = 0; i < tabLayoutList.size(); i++) {
            ConfigModel.ViewDesign.Body.FormView.TabLayout layout = tabLayoutList.get(i);
            if ("FT_TAB_300".equals(layout.id)) {
                titles.add(layout.title);
                fragments.add(NewsNestedScrollFragment.newInstance(layout, activity));
            } else if ("FT_TAB_200".equals(layout.id)) {
                titles.add(layout.title);
                fragments.add(HotNewsFragment.newInstance(layout, 1, activity));
            } else if ("FT_TAB_400".equals(layout.id)) {
                titles.add(layout.title);
                fragments.add(HotNewsFragment.newInstance(layout, 2, activity));
            }
        }
        // Titles and fragments were appended together, so index i of one list matches index i of
        // the other.
        initViewPager(titles, fragments);
    }

    /**
     * @param titles   tab的title
     * @param fragments tab所显示的fragment
     */
    private void initViewPager(List<String> titles, List<Fragment> fragments) {
        // The child fragment manager makes this fragment the owner of the tab fragments.
        ComTabViewPagerAdapter adapter = new ComTabViewPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Keeps up to three pages on each side alive, so with four tabs, moving away from the
        // first tab recreates none of them.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * 获取数据
     */
    private void getData(String ds_Main) {
		// 获取json数据解析
		if (TextUtils.isEmpty(ds_Main)) {
			// An empty URL returns before the loading dialog is shown.
			return;
		}
		// 显示对话框
		((CommonActivitySupport)activity).showMsgDialog("正在加载数据,请稍候...");

		final String httpUrl = ((CommonActivitySupport)activity).getHttpUrl(model.viewData.ds_Main.url);
		new StringRequestUtil(getActivity(), httpUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				IndexDataModel mainDataModel = (IndexDataModel) AnalyseJsonUtil.
						AnalyseJson(httpUrl, response, getActivity(), "IndexDataModel");
				// A null parse result leaves the banner and the tabs unbuilt.
				if (mainDataModel == null) {
					return;
				}
				// 解析数据并初始化
                initData(mainDataModel);
			}
		});
	}

	@Override
	public void configInfo(String configInfo) {
        // Replaces the static model for every instance, then loads data from the new config's URL.
        model = new Gson().fromJson(configInfo, ConfigModel.class);

		// The head bar is set from the new config before any data arrives.
		HomePageActivity.setHeadbar(model, getActivity());

		getData(model.viewData.ds_Main.url);
    }

    @Override
    public void onBannerClick(int position) {
        doBannerClick(position);
    }

    private void doBannerClick(int position) {

	    // position indexes bannerDataList, which holds the items with an image from the last initBanner call.
	    Map<String, String> map = bannerDataList.get(position);
	    
	    // The carousel's onClick config names the item key that holds the action; if the item
	    // lacks that key, value falls back to the key itself and no action runs.
	    String key = StringUtil.getConfigKey(model.viewDesign.body.CarouselList.onClick);
	    String value;
	    if(map.containsKey(key)){
	    	value = map.get(key);
	    }else{
	    	value = key;
	    }
	    if(value != key){
	    	/** 判断是跳转还是动作 */
	    	if("openRSView".equals(value)){
	    		// An openRSView action loads another config through ActionUtil, with an empty
	    		// title.
	    		actionUtil.getConfigInfo(value, "");
	    	}else{
	    		// The title is read from the item under the carousel's title key; if that key is
	    		// missing, the key text itself is passed.
	    		String title = StringUtil.getConfigKey(model.viewDesign.body.CarouselList.title);
	    		if(map.containsKey(title)){
	    			title = map.get(title);
	    		}
	    		actionUtil.setOnclick(value, title, null, "", "");
	    	}
	    }
    }

}
