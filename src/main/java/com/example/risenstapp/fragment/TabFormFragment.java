/*
 * Shows a tabbed list screen driven by two levels of JSON config fetched through GetConfigInfo.
 * The first configInfo callback, while model is still null, parses the page config, sets the
 * header bar and search box, and builds one tab per tabLayout entry. Building the tabs requests
 * the first tab's config. Every later callback, whether from that request or from a tab click,
 * replaces model with the tab config, rebuilds the list adapter and loads page 1 of that tab's
 * ds_Main url. Paging, refresh and search all rebuild the request url from pagestart, searchWhere
 * and the static tabLayoutId.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.ListViewItem1Adapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.XHeaderListView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TabFormFragment extends Fragment implements GetConfigInfo.ConfigInfo,
		XHeaderListView.IXListViewListener, FileSearchView.startSearch {
	private WindowsManagerUtil windowsManagerUtil;
	private HorizontalScrollView headhs;
	private XHeaderListView lvData;
	private TextView tvTs;
	private LinearLayout llHeadMenus;
	private View vBottomFgx;// 标签选中状态时语义条
	private View view;// 主view
	private GetConfigInfo getConfigInfo;
	private ConfigModel model = null;// 配置文件模型
	private String url = "";// 配置文件地址
	private ListViewItem1Adapter listViewAdapter = null;// 数据显示适配器
	private TextView selectTvTitle;// 标签选中状态时文本
	/**
	 * Static, so its value is shared by every instance of this fragment; getData puts it in place
	 * of "this.id" in request urls.
	 */
	public static String tabLayoutId;// 选择的tab的id
	private IndexDataModel indexDataModel;// 数据模型
	private FileSearchView fileSearchView;// 搜索menu
	private String searchWhere = "";// 搜索的内容
	private String searchType = "";// 搜索的类型
	private String searchUrl = "";// 搜索的url地址
	/**
	 * Page number written into the request url; 1 means the response replaces the list, and higher
	 * values append to it.
	 */
	private int pagestart = 1;// 当前页
	private ActionUtil actionUtil;
	/**
	 * The final url of the last request, handed to AnalyseJsonUtil when its response is parsed.
	 */
	private String urlString = "";// 网址源

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		com.example.basiclibery.util.LogUtil.e("TAG", "========+onCreateView");
		view = inflater.inflate(R.layout.tabformfragment_layout, null);
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	private void initView(View view) {
		headhs = (HorizontalScrollView) view.findViewById(R.id.headhs);
		llHeadMenus = (LinearLayout) view.findViewById(R.id.llHeadMenus);
		lvData = (XHeaderListView) view.findViewById(R.id.lv_data);
		tvTs = (TextView) view.findViewById(R.id.tvTs);
		fileSearchView = (FileSearchView) view
				.findViewById(R.id.fileSearchView1);

	}

	/**
	 * Called for each tab config that arrives, so every tab switch gets a fresh adapter built from
	 * that config's contentList.
	 */
	private void initXListView() {
		listViewAdapter = null;
		listViewAdapter = new ListViewItem1Adapter(getActivity(),
				model.viewDesign.body.contentList, actionUtil);
		lvData.setXListViewListener(this);
		lvData.setPullLoadEnable(true);
		lvData.setPullRefreshEnable(true);
		lvData.setAdapter(listViewAdapter);
	}

	private void initData() {
		windowsManagerUtil = new WindowsManagerUtil(getActivity());
		actionUtil = new ActionUtil(getActivity());
		indexDataModel = new IndexDataModel();
		getConfigInfo = new GetConfigInfo(this, getActivity());
		// model is reset so that the first configInfo callback is handled as the page config
		// rather than a tab config.
		model = null;// 定义配置文件模型
		// Requests the page config named by the home screen's navigation button; the answer
		// arrives in configInfo.
		getConfigInfo.getConfigInfoData(HomePageActivity.navButtons_onClick);
	}

	@Override
	public void configInfo(String data) {
		// A null model marks the page-level config; addHeadMenus then requests the first tab's
		// config, which comes back through the else branch.
		if (model == null) {
			model = new Gson().fromJson(data, ConfigModel.class);
			HomePageActivity.setHeadbar(model, getActivity());
			if (model.viewDesign.body.search != null) {
				fileSearchView.setVisibility(View.VISIBLE);
				fileSearchView.setTvSearchTitleTxt("关键字搜索");
				fileSearchView.setSearch(model.viewDesign.body.search);
				fileSearchView.setStartSearch(this);
			}
			addHeadMenus();
		} else {
			// Tab-level config: it replaces the page config and restarts paging at page 1.
			model = new Gson().fromJson(data, ConfigModel.class);
			initXListView();
			pagestart = 1;
			getData(model.viewData.ds_Main.url);
		}
	}

	/**
	 *
	 * @ Description : 获取活动数据
	 *
	 * @param url
	 */
	private void getData(final String url) {

		// Only urls that contain an http: or https: scheme are requested; anything else shows a
		// toast and loads nothing.
		if (!url.contains("http:") && !url.contains("https:")) {
			((CommonActivitySupport) getActivity()).toast("url格式错误");
			return;
		}
		String connector = "&";
		if (connector.equals(url.substring(url.length() - 1, url.length()))) {
			connector = "";
		}

		String url1 = url + connector;// 处理url
		if (url1.indexOf("page=") != -1) {
			String pageurl = url1.substring(url1.indexOf("page="),
					url1.length());
			pageurl = pageurl.substring(0, pageurl.indexOf("&"));
			url1 = url1.replace(pageurl, "page=" + pagestart);
		} else {
			url1 = url1 + connector + "page=" + pagestart + "&";
		}
		url1 = ((CommonActivitySupport) getActivity()).getHttpUrl(url1); // 获取数据之前先处理url
		// "this.id" is a placeholder for the selected tab's id.
		if (url1.contains("this.id")) {
			url1 = url1.replace("this.id",
					tabLayoutId);
		}
		urlString = url1;
		LogUtil.e("TabFormFragment", "0.pagestart=" + pagestart + ",url="
				+ url1);
		StringRequestUtil stringGetUtil = new StringRequestUtil(getActivity(),
				url1, new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						// A response that arrives after the fragment has left its activity is
						// dropped.
						if (getActivity() != null) {
							final IndexDataModel model = (IndexDataModel) AnalyseJsonUtil
									.AnalyseJson(
											urlString,
											response,
											getActivity(),
											"IndexDataModel");
							if (model == null) {
								((CommonActivitySupport) getActivity())
										.toast("数据读取错误");
								if (StringRequestUtil.dialog != null) {
									StringRequestUtil.dialog.dismiss();
								}
								return;
							}
							// Page 1 replaces the held data; later pages append only their
							// listData.
							if (pagestart == 1) {
								indexDataModel = model;
							} else {
								if (model.listData != null) {
									indexDataModel.listData
											.addAll(model.listData);
								}
							}
							if (StringRequestUtil.dialog != null) {
								StringRequestUtil.dialog.dismiss();// 加载成功 关闭dailog
							}
							listViewAdapter.setData(indexDataModel.listData);
							if (indexDataModel == null
									|| indexDataModel.listData == null
									|| indexDataModel.listData.size() == 0) {// 没有数据显示提示
								tvTs.setVisibility(View.VISIBLE);
								lvData.setVisibility(View.GONE);
								lvData.setPullLoadEnable(false); // 是否可以上拉刷新
							} else {
								tvTs.setVisibility(View.GONE);
								lvData.setVisibility(View.VISIBLE);
								// The check uses the accumulated list size: a first page of 12
								// rows turns load-more off, and once 20 or more rows are held it
								// stays on.
								if (indexDataModel.listData.size() < 20) { // false表示到底了
									lvData.setPullLoadEnable(false); // 是否可以上拉刷新
								} else {
									lvData.setPullLoadEnable(true); // 是否可以上拉刷新
								}
							}
						}
					}
				}, "正在加载,请稍候...");
	}

	/**
	 * 添加菜单数据
	 */
	private void addHeadMenus() {
		final List<ConfigModel.ViewDesign.Body.FormView.TabLayout> listHead = model.viewDesign.body.formView.tabLayout;
		for (int i = 0; i < listHead.size(); i++) {
			final int index = i;
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.view_tab_item, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					10, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The 10 passed above is replaced: each tab gets an equal share of the window width,
			// e.g. 1080 px over 4 tabs gives 270 px.
			params.width = windowsManagerUtil.getWindowsWidth()
					/ listHead.size();
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			View vBottom = view.findViewById(R.id.vBottom);
			// The first tab starts selected and its config is requested right away, which fills
			// the list.
			if (i == 0) {
				vBottomFgx = vBottom;
				selectTvTitle = tvTitle;
				vBottom.setVisibility(View.VISIBLE);
				tabLayoutId = listHead.get(i).id;
				getConfigInfo.getConfigInfoData(listHead.get(i).onClick);// 第一项配置文件地址
				tvTitle.setTextColor(getResources().getColor(
						R.color.colorPrimary));
			} else {
				vBottom.setVisibility(View.GONE);
			}
			tvTitle.setText(listHead.get(i).title);
			view.setLayoutParams(params);
			llHeadMenus.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// vBottomFgx and selectTvTitle point at the selected tab's views, so the click
					// clears the old selection before marking this one.
					vBottomFgx.setVisibility(View.GONE);
					v.findViewById(R.id.vBottom).setVisibility(View.VISIBLE);
					selectTvTitle.setTextColor(getResources().getColor(
							R.color.black));
					selectTvTitle = (TextView) v.findViewById(R.id.tvTitle);
					selectTvTitle.setTextColor(getResources().getColor(
							R.color.colorPrimary));
					vBottomFgx = v.findViewById(R.id.vBottom);
					tabLayoutId = listHead.get(index).id;
					// The tab's config comes back through configInfo's else branch and reloads the
					// list.
					getConfigInfo.getConfigInfoData(listHead.get(index).onClick);
				}
			});
		}
	}

	/**
	 * Builds the request url for the current search. Without search config it falls back to the
	 * tab's main url. Otherwise it takes the configured search url, or searchUrl if that is empty,
	 * and fills the "this.searchWhere" and "this.searchType" placeholders.
	 */
	private void searchUrlLink(String searchContent) {
		String urlLink = searchUrl;
		if (model.viewDesign.body.search == null) {
			getData(model.viewData.ds_Main.url);
			return;
		}
		if (!TextUtils.isEmpty(model.viewDesign.body.search.url)) {
			urlLink = model.viewDesign.body.search.url;
		}
		urlLink = urlLink.replace("this.searchWhere", searchContent).replace(
				"this.searchType", searchType);
		getData(urlLink);
	}

	/**
	 * Refresh and load-more pass the stored searchWhere, so an active search stays applied while
	 * paging.
	 */
	@Override
	public void onRefresh() {
		pagestart = 1;
		searchUrlLink(searchWhere);
		lvData.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and getData writes it into the url.
		pagestart = pagestart + 1;
		searchUrlLink(searchWhere);
		lvData.stopLoadMore();
	}

	@Override
	public void startSearch(String search) {
		try {
			// The term is URL-encoded as UTF-8 before it replaces the placeholder in the url; if
			// encoding fails, the raw term is used.
			search = URLEncoder.encode(search, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		searchWhere = search;
		pagestart = 1;
		searchUrlLink(searchWhere);
	}
}
