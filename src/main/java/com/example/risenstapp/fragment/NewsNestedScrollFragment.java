/*
 * Builds a scrolling news page from two server responses: the tab layout passed to newInstance
 * names a configuration, and that configuration names the data source. onLazyLoad starts the chain
 * through intData and getModel; GetConfigInfo calls back configInfo, which parses the
 * configuration into configModel and calls getData. getData's response is passed to
 * setScrollViewContent, which adds up to three sections in a fixed order: a module grid, a news
 * introduction row and a rolling notice bar. The rolling bar shares rollList, noticeIndex and
 * index between a Timer, noticeHandler and a click listener, and onDestroyView stops the timer and
 * drops queued ticks.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.adapter.ModuleGridAdapter;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.AutoTextView;
import com.example.risenstapp.view.SubAutoTextView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewsNestedScrollFragment extends BaseLazyFragment implements GetConfigInfo.ConfigInfo {
	private LayoutInflater mInflater;
	private LinearLayout contentLayout;
	private ActionUtil actionUtil;
	private IndexDictionaries indexDictionaries;
	/**
	 * Set by newInstance and refreshed in onCreate with the attached activity. getData
	 * casts it to CommonActivitySupport.
	 */
	private Activity mActivity;
	/**
	 * Created only by runNotice and cancelled and nulled in onDestroyView; while it is non-null, a
	 * repeated setRollView reuses the running timer instead of starting another.
	 */
	private Timer noticeTime;
	/**
	 * Position the next tick will show. index, below, is the position currently on screen, and the
	 * roll click listener reads it.
	 */
	private int noticeIndex = 0;
	private AutoTextView autoTextView;
	private SubAutoTextView subAutoTextView;
	private List<IndexDataModel.Data> rollList;
	private int index;
	/**
	 * Set in configInfo before getData is called; setScrollViewContent returns early while it or
	 * its design nodes are null.
	 */
	private ConfigModel configModel;
	
	/**
	 * The tab layout goes into the arguments as a Serializable. The activity goes into the instance
	 * field.
	 */
	public static NewsNestedScrollFragment newInstance(ConfigModel.ViewDesign.Body.FormView.TabLayout tabLayout,Activity activity) {
		NewsNestedScrollFragment fragment = new NewsNestedScrollFragment();
		Bundle args = new Bundle();
		args.putSerializable("tabLayout", tabLayout);
		fragment.setArguments(args);
		fragment.mActivity=activity;
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every inflate in this fragment uses this activity-context inflater, so it must be set
		// before onCreateView runs, which the fragment lifecycle ensures.
		mInflater = LayoutInflater.from(getActivity());
		mActivity = getActivity();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (noticeTime != null) {
			noticeTime.cancel();
			noticeTime = null;
		}
		// Passing null removes every pending message, so a tick the timer queued just before
		// cancel cannot update views after they are destroyed.
		noticeHandler.removeCallbacksAndMessages(null);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = mInflater.inflate(R.layout.news_nestedscroll_layout, container, false);
		view.setBackgroundColor(Color.parseColor("#fef4ef"));
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		contentLayout = view.findViewById(R.id.ll_sc_content);
	}
	
	private void intData() {
		// Depends on newInstance having stored the tab layout; a fragment created without those
		// arguments gets null from getArguments().
		ConfigModel.ViewDesign.Body.FormView.TabLayout tabLayout=(ConfigModel.ViewDesign.Body.FormView.TabLayout) getArguments().getSerializable("tabLayout");
		actionUtil=new ActionUtil(getActivity());
		indexDictionaries=new IndexDictionaries();
		// The page builds only after the configuration arrives through configInfo.
		getModel(tabLayout.onClick);
	}
	
	/**
	 * 设置ScrollView内容
	 * @param model 首页ds_Main接口拿到的值
	 */
	public void setScrollViewContent(IndexDataModel model){
		// Clearing first makes each response replace the page rather than append a second copy of
		// the sections.
		contentLayout.removeAllViews();
		if(configModel==null ||configModel.viewDesign==null||configModel.viewDesign.body==null){
			return;
		}
		// A section is added only when both its configuration node and its matching data are
		// present, so a missing side skips that section without an error.
		if(configModel.viewDesign.body.moduleGridContent!=null&&model.listData!=null){
			setModuleGrid(model.listData,configModel.viewDesign.body.moduleGridContent);
		}
		if(configModel.viewDesign.body.newsIntroduceView!=null&&model.newsIntroduceView!=null){
			setNewsView(model.newsIntroduceView, configModel.viewDesign.body.newsIntroduceView);
		}
		if(configModel.viewDesign.body.centerList!=null&&model.centerList!=null){
			setRollView(model.centerList, configModel.viewDesign.body.centerList);
		}
	}


	/**
	 * 设置菜单网格，采用 RecyclerView
	 * @param list 从首页ds_Main接口拿到的值
	 * @param moduleGridContent  config 节点
	 */
	private void setModuleGrid(List<Map<String,String>> list,ConfigModel.ViewDesign.Body.ModuleGridContent moduleGridContent){
		View view = mInflater.inflate(R.layout.recyclerview_layout, null);
		contentLayout.addView(view);
		RecyclerView recyclerView=view.findViewById(R.id.list_rv);
		// Fixed at two columns; rows grow with the size of list.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		ModuleGridAdapter moduleGridAdapter = new ModuleGridAdapter(getActivity(), list, moduleGridContent,actionUtil);
		recyclerView.setAdapter(moduleGridAdapter);
	}

	/**
	 * 设置新闻介绍视图 包括标题，图标等
	 * @param newsMap   从首页ds_Main接口拿到的值
	 * @param newsIntroduceView  config 节点
	 */
	private void setNewsView(Map<String,String> newsMap, ConfigModel.ViewDesign.Body.NewsIntroduceView newsIntroduceView){
		View cView = mInflater.inflate(R.layout.news_introduce_layout, null);
		TextView tvTitle = cView.findViewById(R.id.tv_title);
		ImageView iv_icon = cView.findViewById(R.id.iv_icon);
		contentLayout.addView(cView);
		String title = newsIntroduceView.title;
		// Each configuration value is mapped with StringUtil.getConfigKey and then looked up in
		// newsMap. If the map has that key, the data value is shown; otherwise the resulting
		// string itself is used as literal text.
		title=StringUtil.getConfigKey(title);
		//从对应的接口填充数据
		tvTitle.setText(newsMap.containsKey(title)?newsMap.get(title):title);
		String fontColor = newsIntroduceView.fontColor;
		fontColor=StringUtil.getConfigKey(fontColor);
		// The resolved value goes to Color.parseColor, which throws IllegalArgumentException if it
		// is not a colour string.
		tvTitle.setTextColor(Color.parseColor(newsMap.containsKey(fontColor)?newsMap.get(fontColor):fontColor));
		//判断显示本地或者网络图标
		String iconType = newsIntroduceView.iconType;
		iconType=StringUtil.getConfigKey(iconType);
		iconType=newsMap.containsKey(iconType)?newsMap.get(iconType):iconType;
		String iconUrl = newsIntroduceView.iconUrl;
		iconUrl=StringUtil.getConfigKey(iconUrl);

		// An icon type of "1" loads iconUrl as a network image; any other value looks up a local
		// resource id through indexDictionaries.
		if("1".equals(iconType)){
			ImageLoader.getInstance().displayImage(newsMap.containsKey(iconUrl)?newsMap.get(iconUrl):iconUrl,iv_icon, MyApplication.options);
		}else{
			iv_icon.setBackgroundResource(indexDictionaries.getMapV(newsMap.containsKey(iconUrl)?newsMap.get(iconUrl):iconUrl));
		}

		String onClick = newsIntroduceView.onClick;
		onClick=StringUtil.getConfigKey(onClick);
		// The action is resolved once, when the view is built. The title is resolved again on each
		// click from the same map.
		String onClickValue = newsMap.containsKey(onClick)?newsMap.get(onClick):onClick;
		cView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if ("openRSView".equals(onClickValue)) {
					actionUtil.getConfigInfo(onClickValue,"");
				}else{
					String title = newsIntroduceView.title;
					title=StringUtil.getConfigKey(title);
					String title2 = newsMap.containsKey(title)?newsMap.get(title):title;
					actionUtil.setOnclick(onClickValue, title2, null,"","");
				}			
			}
		});
	}

	/**
	 * 设置新闻列表 中间轮播条
	 * @param list 从首页ds_Main接口拿到的值
	 * @param centerList  config 节点
	 */
	private void setRollView(List<IndexDataModel.Data> list, ConfigModel.ViewDesign.Body.CenterList centerList){
		this.rollList=list;
		// Both positions restart at zero, so a new list plays from its first item even though a
		// timer already running keeps its existing schedule.
		noticeIndex=0;
		index=0;
		View view = mInflater.inflate(R.layout.roll_view, null);	
		ImageView ivIcon=view.findViewById(R.id.iv_icon);
		LinearLayout ll_txt=view.findViewById(R.id.parent_auto_text);
		autoTextView=view.findViewById(R.id.tv_auto_text);
		subAutoTextView=view.findViewById(R.id.tv_auto_text01);
		//设置布局上下间距
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 50 px gap above and below changes in apparent size with
        // screen density.
        params.setMargins(0,50,0,50);
        view.setLayoutParams(params);
		contentLayout.addView(view);
		//显示icon 图标
		//判断显示本地或者网络图标
		if("1".equals(centerList.iconType)){
			ImageLoader.getInstance().displayImage(centerList.iconUrl,ivIcon, MyApplication.options);
		}else{
			ivIcon.setBackgroundResource(indexDictionaries.getMapV(centerList.iconUrl));
		}
		//显示内容
		runNotice();
		//设置滚动文字点击事件
		ll_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index is the item the handler last showed; before the first tick it is 0, so a
				// click opens the first item.
				if(list.isEmpty()||list.get(index).onClick==null){
					return;
				}
				if("openRSView".equals(list.get(index).onClick)){
					actionUtil.getConfigInfo(list.get(index).onClick,"");
				}else{
					actionUtil.setOnclick(list.get(index).onClick,list.get(index).title, null,"","");
				}
			}
		});
	}

	private void runNotice(){
		if (noticeTime == null) {
			noticeTime = new Timer();
			// TimerTask runs on the timer's own thread, so it only sends a message and leaves view
			// updates to noticeHandler.
			noticeTime.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 0x00;
					noticeHandler.sendMessage(msg);
				}
			}, 1000, 3000);//设置1秒之后执行，每3秒执行一次 
		}
	}

	@SuppressLint("HandlerLeak")
	Handler noticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (rollList == null || rollList.isEmpty()) {
				return;
			}
			autoTextView.next();
			autoTextView.setText(rollList.get(noticeIndex).title);
			subAutoTextView.setText(rollList.get(noticeIndex).subTitle);
			// With three items, ticks show items 0, 1 and 2. After each tick, index equals the
			// shown position (0, 1, then 2), and noticeIndex becomes 1, 2, then wraps to 0.
			if (rollList.size()-1<=noticeIndex) {
				noticeIndex=0;
				index = rollList.size()-1;
			}else{
				noticeIndex++;
				index = noticeIndex-1;
			}			
		}
	};
	
	private void getModel(String onclick){
	    new GetConfigInfo(this,getActivity()).getConfigInfoData(onclick);
	}
	
	private void getData(final String url){
		// The host activity must be a CommonActivitySupport, because both the URL building and the
		// toast and dialog calls go through that cast.
		final String finalUrl=((CommonActivitySupport)mActivity).getHttpUrl(url);
		Response.Listener<String> success=new Response.Listener<String>() {
			@Override
			public void onResponse(String result){
				// This text check runs before any parsing, so a failure reply shows a toast and
				// builds nothing.
				if(result.contains("{\"IsSuccess\":false}")){
					((CommonActivitySupport)mActivity).toast("数据读取错误");
					return;
				}
				IndexDataModel model = (IndexDataModel) AnalyseJsonUtil.AnalyseJson(finalUrl,result,getActivity(),"IndexDataModel");
				if(model==null){
					return;
				}
				// The dialog is dismissed only after the sections are built; the early returns
				// above leave it as it was.
				setScrollViewContent(model);
				((CommonActivitySupport)mActivity).dismissDialog();
			}
		};
		new StringRequestUtil(getActivity(),finalUrl,success);
	}

	@Override
	public void configInfo(String json) {
        configModel = new Gson().fromJson(json, ConfigModel.class);
        // No data request is made when ds_Main has an empty URL, and the page stays blank.
        if(!TextUtils.isEmpty(configModel.viewData.ds_Main.url)){
        	getData(configModel.viewData.ds_Main.url);
        }
	}
	
	@Override
	void onLazyLoad() {
		intData();
		
	}
	

}
