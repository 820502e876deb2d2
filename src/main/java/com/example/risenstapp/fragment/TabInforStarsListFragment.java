/*
 * Shows a paged list from a JSON config string parsed into ConfigModel, reloading it on
 * pull-to-refresh, on a "com.refreshdata" broadcast or when TabInformationActivity calls
 * refreshData, and appending pages on load-more. Every path goes through getFromListData, which
 * writes the shared pagestart value into the URL's page parameter and sends the request. The reply
 * handler replaces the list when pagestart is 1 and appends to it otherwise. The broadcast
 * receiver is registered in onAttach and unregistered in onDestroy.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.TabInformationActivity;
import com.example.risenstapp.adapter.ListViewItem1Adapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 公共控件组合(列表页)
 *
 */
@SuppressLint("ValidFragment")
public class TabInforStarsListFragment extends Fragment implements XListView.IXListViewListener,TabInformationActivity.RefreshData{
	
	private View view;
	private ActionUtil actionUtil;
	private XListView xListView;
	private ListViewItem1Adapter adapter;
	/**
	 * Page number written into the next request; 1 means the reply replaces the list, anything
	 * higher means it is appended.
	 */
	private int pagestart = 1;
	private FromListData fromListData;
	private ConfigModel model;
	private TextView tvTs;
	/**
	 * Base URL that refresh, load-more and the broadcast reuse; taken from the config in
	 * onCreateView and replaced by refreshData.
	 */
	private String searchUrl;
	/**
	 * Text put in place of "this.id" in request URLs; only refreshData sets it.
	 */
	private String tabLayoutId;
	/**
	 * Last URL actually requested, handed to AnalyseJsonUtil along with the reply.
	 */
	private String urlString;
	//公共控件组合列表页
	public TabInforStarsListFragment() {
	}

	public TabInforStarsListFragment(String objMode) {
		model = new Gson().fromJson(objMode, ConfigModel.class);
		// Kept as an argument, so a fragment the system rebuilds gets its config back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putString("model", objMode);
		setArguments(arguments);
	}
	
	public static TabInforStarsListFragment newInstance(String objMode){
		return new TabInforStarsListFragment(objMode);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The model is null here when the system rebuilt the fragment through the no-argument
		// constructor, so it is parsed again from the saved argument.
		if (model == null) {
			model = new Gson().fromJson(getArguments().getString("model"), ConfigModel.class);
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		fbr = new RefreshDataBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.refreshdata");
		// Registered on the activity, so onDestroy must unregister it through the activity as
		// well.
		getActivity().registerReceiver(fbr, intentFilter);
	}
	
    /**
     * 接收刷新数据广播并重新加载列表
     * 
     */
    class RefreshDataBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This reloads the current search URL from page 1, so the reply replaces the list.
			pagestart = 1;
			getFromListData(searchUrl);
		}

    }
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_fromlist, container,false);
		actionUtil = ActionUtil.newInstance(getActivity());
		// The adapter must exist before initView, which attaches it to the list.
		adapter = new ListViewItem1Adapter(getActivity(), model.viewDesign.body.contentList, actionUtil);
		initView();
		//获取列表页面初始url
		searchUrl = model.viewData.ds_Main.url;
		getFromListData(model.viewData.ds_Main.url);
		return view;
	}


	/**
	 * 初始化页面控件
	 */
	private void initView() {
		xListView = (XListView) view.findViewById(R.id.xListView);
		tvTs = (TextView) view.findViewById(R.id.tvTs);
		// Load-more stays off until a reply brings a full page.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(adapter);
		// 滑动时暂停加载图片
		xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// Makes this fragment the activity's listener, so a tab or search change arrives through
		// refreshData.
		TabInformationActivity.setRefreshDataListener(this);
	}

	/**
	 * 获取列表页url数据
	 * @param url
	 */
	private void getFromListData(String url) {
		if(TextUtils.isEmpty(url)){
			((CommonActivitySupport)getActivity()).toast("数据转换错误");
			return;
		}
		if (!url.contains("http:") && !url.contains("https:")) {
			((CommonActivitySupport)getActivity()).toast("url格式错误");
			return;
		}
    	String charString = url.substring(url.length()-1, url.length());
    	String markString;
    	if("&".equals(charString)){
    		markString = "";
    	}else{
    		markString = "&";
    	}
    	url = url + markString;
    	//替换url中page值为指定页码值
    	String nString; //新url
    	if(url.indexOf("page=")!=-1){
    		String pageString = url.substring(url.indexOf("page="), url.length());
        	String oldPage = pageString.substring(0, pageString.indexOf("&"));
        	// String.replace changes every occurrence of the old "page=N" text, not just the first
        	// one.
        	nString = url.replace(oldPage, "page="+pagestart);
    	}else{
    		nString = url + markString + "page=" + pagestart + "&";
    	}
    	// The activity's getHttpUrl gets the final say on the URL before it is sent.
    	nString = ((CommonActivitySupport)getActivity()).getHttpUrl(nString);
		if(nString.contains("this.id")){
			nString = nString.replace("this.id", tabLayoutId);
		}
		this.urlString = nString;
		//请求网络加载列表数据
		new StringRequestUtil(getActivity(), nString, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A reply carrying this failure object is reported to the user and leaves the
				// current list unchanged.
				if(response.contains("{\"IsSuccess\":false}")){
					((CommonActivitySupport)getActivity()).toast("数据读取错误");
					return;
				}
				//替换掉空数据{};为\"\"后，再进行json对象转换
				String resultString = response.replace("{}", "\"\"");
				FromListData data = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString,resultString, getActivity(), "FromListData");
				if (data == null) {
					((CommonActivitySupport)getActivity()).toast("数据读取错误");
					return;
				}
				// Example: on load-more pagestart is 2, so the new items are added after those
				// already shown.
				if (pagestart == 1) {
					fromListData = data;
				}else{
					if(data.data!=null){
						fromListData.data.addAll(data.data);
					}
				}
				//取消加载提示框
				if(StringRequestUtil.dialog!=null){
					StringRequestUtil.dialog.dismiss();
				}
				if(fromListData==null||fromListData.data==null||fromListData.data.size()==0){
					tvTs.setVisibility(View.VISIBLE);
					xListView.setVisibility(View.GONE);
					xListView.setPullLoadEnable(false);
				}else{
					tvTs.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					// A page with fewer than 20 items counts as the last one. Example: 20 items
					// keep load-more on, 12 items turn it off.
					if (data.data == null || data.data.size() < 20) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}
				}
				// The adapter always receives the combined list, not just the latest page.
				adapter.setData(fromListData.data);
			}
		}, "正在读取,请稍候...");
	}

	@Override
	public void onRefresh() {
		pagestart = 1;
		getFromListData(searchUrl);
		// This stops the refresh indicator as soon as the request is sent, not when the reply
		// arrives.
		xListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// The increment is not undone if the request fails, so the next load-more asks for the
		// page after this one.
		pagestart += 1;
		getFromListData(searchUrl);
		xListView.stopLoadMore();
	}

	@Override
	public void refreshData(String currentPage,String dependId) {
		tabLayoutId = dependId;
		// A new search starts at page 1, so its reply replaces the list.
		pagestart = 1;
		getFromListData(currentPage);
		// Saved so that later refresh and load-more calls page through the new URL.
		this.searchUrl = currentPage;
	}
	
    private RefreshDataBroadcastReceiver fbr;
    
	/**
	 * 销毁时注销广播接收器
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	    // fbr is null if onAttach never ran, and then there is nothing to unregister.
	    if (fbr != null) {
	    	getActivity().unregisterReceiver(fbr);
	    }
	}
}
