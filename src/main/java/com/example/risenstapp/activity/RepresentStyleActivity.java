/*
 * Shows a paged list whose source URL, header and optional search box come from a ConfigModel
 * passed as JSON in the "model" intent extra. Setup parses the model, attaches a
 * RepresentStyleAdapter to the XListView and loads page 1 of the main data URL through
 * getFromListData. Refresh, load-more and search all go through searchUrlLink, which fills the
 * search placeholders into a URL and calls getFromListData again. The pagestart counter and the
 * accumulated fromListData are shared between these callers and the asynchronous response handler,
 * which appends later pages and rolls pagestart back when a page fails.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.RepresentStyleAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Description: 代表样式1数据列表
 */
public class RepresentStyleActivity extends CommonActivitySupport implements XListView.IXListViewListener,
		FileSearchView.startSearch {

	private HeadBar headBar;

	private XListView xListView;

	private RepresentStyleAdapter adapter;

	private ActionUtil actionUtil;

	private ConfigModel model;

	/**
	 * 1-based page number written into the "page=" query parameter; callers set it before each
	 * request, and the response handler lowers it again when a page beyond 1 fails.
	 */
	private int pagestart = 1;

	/**
	 * Rows shown so far: replaced by the page-1 result and extended with each later page's rows.
	 */
	private FromListData fromListData;

	private String urlString = "";

	/**
	 * searchWhere keeps the URL-encoded term of the last search, so refresh and load-more repeat
	 * that search.
	 */
	private String searchWhere = "", searchType = "", searchUrl = "";

	private FileSearchView fileSearch;

	private TextView tvTs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.activity_fromlist);

		initData();
		initView();
		setHeadBarConfig();
		// The search bar is set up only when the config defines a search block.
		if (model.viewDesign.body.search != null) {
			initSearch();
		}
		getFromListData(model.viewData.ds_Main.url);
	}

	/**
	 * Must run before initView, because the adapter built here from the parsed model is attached
	 * to the list there.
	 */
	private void initData() {
		model = new Gson().fromJson(getIntent().getStringExtra("model"), ConfigModel.class);
		searchUrl = model.viewData.ds_Main.url;
		actionUtil = new ActionUtil(this);

		adapter = new RepresentStyleAdapter(this, model, actionUtil);
	}

	private void initView() {
		headBar = findViewById(R.id.headBar);
		xListView = findViewById(R.id.xListView);
		tvTs = findViewById(R.id.tvTs);

		// Load-more stays off until a response brings a full page.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);

		xListView.setAdapter(adapter);
	}

	private void setHeadBarConfig() {
		headBar.setVisibility(View.VISIBLE);
		headBar.setTopInfo(model.viewDesign.top);
		headBar.setHeadBarOnclick(this);
	}

	private void initSearch() {
		fileSearch = findViewById(R.id.fileSearch);
		fileSearch.setVisibility(View.VISIBLE);

		fileSearch.setTvSearchTitleTxt("关键字搜索");
		fileSearch.setSearch(model.viewDesign.body.search);
		fileSearch.setStartSearch(this);
	}

	private void getFromListData(String url) {
		if (!url.contains("http:") && !url.contains("https:")) {
			showToast("url格式错误");
			return;
		}

		// A trailing "&" is ensured so that an existing "page=" value always has an ampersand
		// after it to cut at.
		String lastStr = url.substring(url.length() - 1, url.length());
		String difference = "&";
		if ("&".equals(lastStr)) {
			difference = "";
		}

		url = url + difference;

		if (url.indexOf("page=") != -1) {
			String str = url.substring(url.indexOf("page="), url.length());
			String deteleStr = str.substring(0, str.indexOf("&"));
			url = url.replace(deteleStr, "page=" + pagestart);
		} else {
			url = url + difference + "page=" + pagestart + "&";
		}

		urlString = getHttpUrl(url);

		new StringRequestUtil(this, urlString, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (StringRequestUtil.dialog != null) {
					StringRequestUtil.dialog.dismiss();
				}
				// A failed page is undone by stepping pagestart back, so the next load-more asks
				// for the same page again.
				if (response.contains("{\"IsSuccess\":false}")) {
					toast("数据读取错误");
					if (pagestart > 1) pagestart--;
					return;
				}

				FromListData fromListData2 = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, response,
						RepresentStyleActivity.this, "FromListData");
				if (fromListData2 == null) {
					toast("数据读取错误");
					if (pagestart > 1) pagestart--;
					return;
				}

				if (pagestart == 1) {
					fromListData = fromListData2;
				} else {
					if (fromListData2.data != null) {
						fromListData.data.addAll(fromListData2.data);
					}
				}

				if (fromListData != null && fromListData.data != null && fromListData.data.size() != 0) {
					tvTs.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					// A page of fewer than 20 rows is taken as the last one and load-more is
					// switched off; 20 or more rows leave it on.
					if (fromListData2.data == null || fromListData2.data.size() < 20) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}

				} else {

					// With no rows at all, the server's tips text, when present, is shown in place
					// of the list.
					if (!TextUtils.isEmpty(fromListData.tips)) {
						tvTs.setText(fromListData.tips + "");
					}

					tvTs.setVisibility(View.VISIBLE);
					xListView.setVisibility(View.GONE);
					xListView.setPullLoadEnable(false);
				}
				adapter.setData(fromListData.data);
			}
		}, "正在读取,请稍候...");
	}

	/**
	 * Uses the search block's own URL when one is configured, else the main data URL, and fills
	 * the "this.searchWhere" and "this.searchType" placeholders before loading it at the current
	 * pagestart.
	 */
	private void searchUrlLink(String search) {
		String searchWhereUrl = searchUrl;
		if (model.viewDesign.body.search != null && !TextUtils.isEmpty(model.viewDesign.body.search.url)) {
			searchWhereUrl = model.viewDesign.body.search.url;
		}
		searchWhereUrl = searchWhereUrl.replace("this.searchWhere", search);
		searchWhereUrl = searchWhereUrl.replace("this.searchType", searchType);

		getFromListData(searchWhereUrl);
	}

	@Override
	public void onRefresh() {
		// Page 1 is fetched again, with the search in force.
		pagestart = 1;
		searchUrlLink(searchWhere);
		// stopRefresh runs as soon as the request is issued, not when its response arrives.
		xListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// pagestart is raised before the request; a failed response lowers it again.
		pagestart++;
		searchUrlLink(searchWhere);
		xListView.stopLoadMore();
	}

	@Override
	public void startSearch(String search) {
		try {
			// Encoding lets the term be spliced into the query string; if encoding throws, the raw
			// term is used.
			search = URLEncoder.encode(search, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		searchWhere = search;
		pagestart = 1;
		searchUrlLink(search);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The back button runs the top bar's configured left-button action, together with the
		// menus and template id.
		actionUtil = ActionUtil.newInstance(this);
		switch (v.getId()) {
		case R.id.tvBack:
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,
					model.viewDesign.menus, "", model.viewTemplate.id);
			break;
		}
	}
}
