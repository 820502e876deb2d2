/*
 * Shows a row of header tabs, each of which loads a different content fragment into
 * R.id.rlFragmentContent. onCreateView requests the configuration named by strOnclick, and
 * GetConfigInfo passes it back to configInfo, which builds the tabs through addHeadMenus. The
 * first tab and every tab the user clicks go through getConfigInfo. That method uses a cached view
 * definition from MyApplication when one exists, otherwise fetches it and caches it, and then
 * chooses the fragment class from the view template id. vBottomFgx and selectTvTitle track the
 * currently selected tab so that a click can clear its styling.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.google.gson.Gson;

import java.util.List;

public class NewsTabFragment extends Fragment implements GetConfigInfo.ConfigInfo{
	/**
	 * Holds whichever instance newInstance created last.
	 */
	static NewsTabFragment fragment;
	String strOnclick;
	LinearLayout llHeadMenus;
	RelativeLayout rlContent;
	View view,vBottomFgx;
	WindowsManagerUtil windowsManagerUtil;
	ConfigModel xmlAddModel,flcModel;
	ActionUtil actionUtil;
	TextView selectTvTitle;
	public NewsTabFragment(String strOnclick) {
		this.strOnclick=strOnclick;
	}
	/**
	 * Leaves strOnclick null, so onCreateView requests no configuration and no tabs are built.
	 */
	public NewsTabFragment() {
	}
	public static NewsTabFragment newInstance(String onclick) {
		fragment = new NewsTabFragment(onclick);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_newstabfragment, container, false);
		windowsManagerUtil=new WindowsManagerUtil(getActivity());
		actionUtil=new ActionUtil(getActivity());
		init();
		// Tabs are built later in configInfo, after the configuration response arrives.
		if(strOnclick!=null){
		    new GetConfigInfo(this,getActivity()).getConfigInfoData(strOnclick);
		}
		return view;
	}
	private void init(){
		llHeadMenus=(LinearLayout)view.findViewById(R.id.llHeadMenus);
		rlContent=(RelativeLayout)view.findViewById(R.id.rlContent);
	}
	
	@SuppressWarnings("deprecation")
	private void addHeadMenus(){
	    List<ConfigModel.ViewDesign.Body.FormView.TabLayout> list = xmlAddModel.viewDesign.body.formView.tabLayout;
		// The getActivity() check stops the loop once the fragment has been detached from its
		// activity.
		for(int i=0;i<list.size();i++){
			if(getActivity()==null){
				return;
			}
			View page_item = getActivity().getLayoutInflater().inflate(R.layout.view_tab_item, null);
			android.widget.RelativeLayout.LayoutParams layoutParams2 = new android.widget.RelativeLayout.LayoutParams(10, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
			// Up to four tabs share the window width equally; more than four each take a quarter.
			// With a 1080 px window, three tabs get 360 px each and six tabs get 270 px each.
			if(list.size()>4){
				layoutParams2.width=windowsManagerUtil.getWindowsWidth()/4;
			}else{
				layoutParams2.width=windowsManagerUtil.getWindowsWidth()/list.size();
			}
			final TextView tvTitle=(TextView)page_item.findViewById(R.id.tvTitle);
			final View vBottom=page_item.findViewById(R.id.vBottom);
			// The first tab starts selected and loads its content right away. Code 10036 colours
			// both the title and the underline red; other codes colour only the title.
			if(i==0){
				vBottomFgx=vBottom;
				selectTvTitle=tvTitle;
				vBottom.setVisibility(View.VISIBLE);
				getConfigInfo(list.get(i).onClick);
				if(MyApplication.CONFIGCODE==10036){
					tvTitle.setTextColor(getResources().getColor(R.color.red01));
					vBottom.setBackgroundColor(getResources().getColor(R.color.red01));
				}else{
					tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
				}
			}else{
				vBottom.setVisibility(View.GONE);
			}
			
			tvTitle.setText(list.get(i).title);
			page_item.setLayoutParams(layoutParams2);
			llHeadMenus.addView(page_item);
			final int position=i;
			page_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears the previous tab's underline and title colour, then records the
					// clicked tab's views as the new selection before loading its content.
					vBottomFgx.setVisibility(View.GONE);
					view.findViewById(R.id.vBottom).setVisibility(View.VISIBLE);
					if(MyApplication.CONFIGCODE==10036){
						selectTvTitle.setTextColor(getResources().getColor(R.color.black));
						selectTvTitle=(TextView)view.findViewById(R.id.tvTitle);
						selectTvTitle.setTextColor(getResources().getColor(R.color.red01));
						vBottomFgx=view.findViewById(R.id.vBottom);
						vBottomFgx.setBackgroundColor(getResources().getColor(R.color.red01));
					}else{
						selectTvTitle.setTextColor(getResources().getColor(R.color.black));
						selectTvTitle=(TextView)view.findViewById(R.id.tvTitle);
						selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
						vBottomFgx=view.findViewById(R.id.vBottom);
					}
					getConfigInfo(list.get(position).onClick);
				}
			});
		}
	}
	public void getConfigInfo(String onclick){
		// The first segment from subTxtArray is used as the view id for both the cache lookup and
		// the request URL.
		if(actionUtil.subTxtArray(onclick).length==0){
			return;
		}
		// A non-empty cached definition skips the network request.
		if(!"".equals(MyApplication.getRsViewVD(actionUtil.subTxtArray(onclick)[0]))){
			String cachedJson = MyApplication.getRsViewVD(actionUtil.subTxtArray(onclick)[0]);
			flcModel = new Gson().fromJson(cachedJson, ConfigModel.class);
			// The template id is compared after its spaces are removed. Both FT_STR_001 and
			// FTD_STR_001 open TabFragment, LT_STR_001 opens TabListFragment and NT_APP_001 opens
			// ApplicationFragment; any other id opens TabIMFragment.
			if("FT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))|"FTD_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))){
		    	getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabFragment.newInstance(cachedJson)).commit();
		    }else if("LT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))){
		    	getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabListFragment.newInstance(cachedJson)).commit();
		    }else if("NT_APP_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))){
		    	// Only this cached NT_APP_001 case uses the child fragment manager; the network
		    	// path below uses getFragmentManager.
		    	getChildFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, ApplicationFragment.newInstance(flcModel)).commit();
		    }else{
		    	getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabIMFragment.newInstance(cachedJson)).commit();
		    }
		}else{
			if("".equals(actionUtil.subTxtArray(onclick)[0])){
				return;
			}
			// The view id is sent as the vduuid query parameter.
			final String url=MyApplication.INDEXCONFIG+"?vduuid="+actionUtil.subTxtArray(onclick)[0];
			Response.Listener<String> success=new Response.Listener<String>() {
			    @Override
			    public void onResponse(String result) {
			    	flcModel = (ConfigModel)AnalyseJsonUtil.AnalyseJson(url,result,getActivity(),"ConfigModel");
					if(flcModel ==null){
	                    Toast.makeText(getActivity(), "数据读取失败!", Toast.LENGTH_SHORT).show();
					    return;
					}
	                if(flcModel.id==null){
	                    Toast.makeText(getActivity(), "数据读取失败!", Toast.LENGTH_SHORT).show();
	                    return;
	                }
	                // The raw response is stored under the model's own id, so the next lookup for
	                // that id can take the cached path, if that id matches the requested one.
	                MyApplication.setIndexRsViewVD_ID(flcModel.id,result);
	        		if("FT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))|"FTD_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))){
	        			getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabFragment.newInstance(result)).commit();
	        		}else if("LT_STR_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))){
	        			getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabListFragment.newInstance(result)).commit();
	        		}else if("NT_APP_001".equals(flcModel.viewTemplate.id.replaceAll(" ", ""))){
	        			getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, ApplicationFragment.newInstance(flcModel)).commit();
	        		}else{
	        			getFragmentManager().beginTransaction().replace(R.id.rlFragmentContent, TabIMFragment.newInstance(result)).commit();
	        		}
			    }
			};
			new StringRequestUtil(getActivity(),url,success);
		}
	}
	@Override
	public void configInfo(String response) {
        // Every configuration response adds a new set of tabs to llHeadMenus, because the menu row
        // is never cleared.
        xmlAddModel = new Gson().fromJson(response, ConfigModel.class);
		addHeadMenus();
	}
}
