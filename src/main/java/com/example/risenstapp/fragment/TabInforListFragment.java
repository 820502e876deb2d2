/*
 * Shows a pull-to-refresh list whose source url and row layout come from a JSON config. The config
 * is parsed in the constructor or, after the system recreates the fragment, from its arguments in
 * onCreate. onCreateView then builds the adapter and requests the first page. Each response is
 * cleaned, parsed into FromListData, merged according to pagestart and passed to the adapter, and
 * the callback decides from the page size whether load-more stays enabled.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.adapter.TabInforListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

@SuppressLint("ValidFragment")
public class TabInforListFragment extends Fragment implements ActionUtil.ChangeActivityData, XListView.IXListViewListener{
	private View view;
	/**
	 * Final url of the last request, passed to AnalyseJsonUtil together with its response.
	 */
	private String urlString;
	private int pagestart = 1;// 当前页
	private ConfigModel model;
	private XListView xListView;
	private TabInforListAdapter adapter;
	private TextView tvTs;
	private ActionUtil actionUtil;
	/**
	 * All rows loaded so far; page 1 replaces it and later pages append to it.
	 */
	private FromListData fromListData;
	public TabInforListFragment() {
	}

	public TabInforListFragment(String data) {
		model = new Gson().fromJson(data, ConfigModel.class);
		// Kept as an argument, so a fragment the system rebuilds gets its config back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putString("model", data);
		setArguments(arguments);
	}
	@SuppressLint("ValidFragment")
	public static TabInforListFragment newInstance(String data) {
		return new TabInforListFragment(data);
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the no-argument constructor, model is rebuilt here from the "model" argument.
		if (model == null) {
			model = new Gson().fromJson(getArguments().getString("model"), ConfigModel.class);
		}
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fromlist, container, false);
		this.view = view;
		// The adapter takes this ActionUtil, so it has to exist before the adapter is built.
		actionUtil = ActionUtil.newInstance(getActivity());
		actionUtil.setChangeActivityData(this);
		adapter = new TabInforListAdapter(getActivity(), model,actionUtil);
		initView();
		getFromListData(model.viewData.ds_Main.url);
		return view;
	}
	private void initView() {
		xListView = (XListView) view.findViewById(R.id.xListView);
		tvTs = (TextView) view.findViewById(R.id.tvTs);
		// Load-more stays off until a full page has arrived.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(adapter);
		// Image loading pauses while the list scrolls or flings.
		xListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
	}

	private void getFromListData(String url) {
		// Urls without an http: or https: scheme are rejected with a toast before any request.
		if (!url.contains("http:") && !url.contains("https:")) {
			Toast.makeText(getActivity(), "url格式错误", Toast.LENGTH_SHORT).show();
			return;
		}
		url = ((CommonActivitySupport) getActivity()).getHttpUrl(url); // 获取数据之前先处理url
		urlString = url;
		StringRequestUtil stringRequestUtil = new StringRequestUtil(
				getActivity(), url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A failure body is detected in the raw text before any parsing.
				if (response.contains("{\"IsSuccess\":false}")) {
					((CommonActivitySupport)getActivity())
							.toast("数据读取错误");
					return;
				}
				// Every "{}" becomes an empty string, so "att":{} turns into "att":"" before
				// parsing.
				response = response.replace("{}", "\"\"");

				final FromListData pageData = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString,response, getActivity(), "FromListData");
				if (pageData == null) {
					((CommonActivitySupport) getActivity()).toast("数据读取错误");
					return;
				}
				if (pagestart == 1) {
					fromListData = pageData;
				} else {
					if (pageData.data != null) {
						fromListData.data.addAll(pageData.data);
					}
				}
				if (StringRequestUtil.dialog != null) {
					StringRequestUtil.dialog.dismiss();// 加载成功
					// 关闭dailog
				}
				adapter.setData(fromListData);
				if (fromListData == null||fromListData.data == null||fromListData.data.size() == 0) {// 没有数据显示提示
					tvTs.setVisibility(View.VISIBLE);
					xListView.setVisibility(View.GONE);
					xListView.setPullLoadEnable(false); // 是否可以上拉刷新
				} else {
					tvTs.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					// Here the size of this page, not the total, decides: a page with fewer than
					// 20 rows is taken as the last.
					if (pageData.data == null || pageData.data.size() < 20) { // false表示到底了
						xListView.setPullLoadEnable(false); // 是否可以上拉刷新
					} else {
						xListView.setPullLoadEnable(true); // 是否可以上拉刷新
					}
				}
				adapter.notifyDataSetChanged();
			}
		}, "正在读取,请稍候...");
	}

	@Override
	public void onRefresh() {
		// Refresh loads page 1 again, load-more asks for the next page.
		pagestart = 1;
		getFromListData(model.viewData.ds_Main.url);
		xListView.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		pagestart = pagestart + 1;
		// The page number is appended to the config url, e.g. page 2 adds "&page=2", while refresh
		// uses the url as configured.
		getFromListData(model.viewData.ds_Main.url + "&page=" + pagestart);
		xListView.stopLoadMore();
	}
	@Override
	public void changeData(String data) {

	}

}
