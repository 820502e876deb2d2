/*
 * Builds the personal-center page from a view configuration that is fetched again on every resume.
 * The configuration JSON arrives in configInfo and is parsed into a ConfigModel. If the main data
 * source URL is empty, component values are filled from the host activity's user info. Otherwise
 * the URL is requested, and fields of the response are substituted into each component and into
 * the header block described by UserInfo2. The host activity must be a CommonActivitySupport,
 * because every path casts getActivity() to it.
 */
package com.example.risenstapp.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CircleImageView;
import com.example.risenstapp.view.CustomXmlListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

/**
 * 个人中心
 */

public class MyCenterFragment extends Fragment implements GetConfigInfo.ConfigInfo
{	
	/**
	 * Kept as a field so the response callback can find the header views after the request
	 * returns.
	 */
	View view;
	private LayoutInflater inflater;
	/**	视图配置id */
	String vdId;
	/**
	 * Holds the resolved request URL so the anonymous response listener can pass it to
	 * AnalyseJson.
	 */
	private String urlString = "";
	/**
	 * Shared instance handed out by newInstance.
	 */
	private static MyCenterFragment fragment;
	
	/**
	 * vdId selects which view configuration GetConfigInfo loads in onResume.
	 */
	public MyCenterFragment(String vdId) {
		this.vdId = vdId;
	}

	/**
	 * Leaves vdId null; onResume then requests the configuration with a null id.
	 */
	public MyCenterFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		this.inflater = inflater;
		view = inflater.inflate(R.layout.layout_mycenter, container,false);
		// configInfo and onDestroy both use xmlListView, so they depend on onCreateView having run
		// first.
		xmlListView = (CustomXmlListView) view.findViewById(R.id.xmlListView);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so the page is rebuilt every time it returns to the foreground; the
		// result comes back through configInfo.
		new GetConfigInfo(this, getActivity()).getConfigInfoData(vdId);
	}
	
	/**
	 * Only the first call creates an instance; any vdId passed on a later call is not used.
	 */
	public static MyCenterFragment newInstance(String vdId){
		if(fragment == null){
			fragment = new MyCenterFragment(vdId);
		}
		return fragment;
	}

	CustomXmlListView xmlListView;
	
	@Override
	public void configInfo(String json) {
		final  ConfigModel model = new Gson().fromJson(json, ConfigModel.class);
		HomePageActivity.setHeadbar(model, getActivity());
		/**
		 * 个人中心固定数据对接
		 */
		if("".equals(model.viewData.ds_Main.url)){
			noHttpUrl(model);
		}else{
			httpUrl(model);
		}
	}
	
	private void noHttpUrl(ConfigModel model){
		for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++)
		{
			ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components.get(i);
			// A value that is empty, or only whitespace and &nbsp;, is left as it is. Any other
			// value is replaced by the user info under its config key.
			if(!"".equals(components.value) && !"".equals(components.value.trim().replaceAll("&nbsp;", ""))){
				// The config key taken from the value names the user-info entry that replaces it.
				String configKey = StringUtil.getConfigKey(components.value);
				components.value = ((CommonActivitySupport)getActivity()).getUserInfo(configKey);
			}
		}
		// The adapter is set only after every component value has been replaced.
		xmlListView.setAdapter(model);
	}
	
	private void httpUrl(final ConfigModel model){
		String url = model.viewData.ds_Main.url;
		// getHttpUrl turns the configured url into the address that is actually requested.
		urlString = ((CommonActivitySupport)getActivity()).getHttpUrl(url);
		//从网络服务器加载列表数据
		new StringRequestUtil(getActivity(), urlString, new Response.Listener<String>(){
			
			@SuppressWarnings("deprecation")
			@Override
			public void onResponse(String response)
			{
				
				// Closes the loading dialog that StringRequestUtil shows with the message passed
				// as the last constructor argument.
				if(StringRequestUtil.dialog != null)StringRequestUtil.dialog.dismiss();
				// The fragment may be detached by the time the response arrives; stopping here
				// avoids using a null activity below.
				if(getActivity() == null)return;
				try {
					Log.d("response",response);
					InfoValueModel infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(urlString, response, getActivity(),"InfoValueModel");
					// At least one of data or records must be present, or an error toast is shown
					// and nothing is rendered.
					if(infoValueModel==null || (infoValueModel.data==null && infoValueModel.records==null)){
						((CommonActivitySupport) getActivity()).toast("数据读取错误");
						return ;
					}
					// The source map is the first row of data when data has rows, otherwise the
					// records map.
					Map map = null;
					if(infoValueModel.data!=null && infoValueModel.data.size()>0){
						map = infoValueModel.data.get(0);
					}else if(infoValueModel.records!=null){
						map = infoValueModel.records;
					}
					//注入个人中心样式信息
					for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++)
					{ 
						// When data has exactly one row per component, component i reads row i
						// (three components and three rows map to rows 0, 1 and 2). Otherwise
						// every component reads the same map.
						if(infoValueModel.data!=null && infoValueModel.data.size()==model.viewDesign.body.formView.components.size()){
							map = infoValueModel.data.get(i);
						}
						ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components.get(i);
						//解析如：{ds.ds_title}&&&{app.receiveOrganizationName}
						String configValue = StringUtil.getString(components.value);
						// A value holding "&&&" references two keys whose results are joined back
						// together with "&&&".
						int index = configValue.indexOf("&&&");
						String valKey;
						//判断value中是否包涵&&&
						if(index!=-1){
							int first = configValue.indexOf(".");
							// The first key is the text between the first dot and "&&&", with
							// square brackets removed.
							valKey = configValue.substring(first + 1, index);
							valKey = valKey.replace("[", "");
							valKey = valKey.replace("]", "");
						}else if("".equals(configValue)|"null".equals(configValue)){
							valKey = "";
						}else{
							//ds.ds_User_Crowd[0].orgId
							int first = configValue.indexOf(".");
							// The key runs from after the first dot to just before the last
							// character. For example, "{ds.userName}" has its first dot at 3, so
							// substring(4, 12) gives "userName".
							valKey = configValue.substring(first + 1, configValue.length() - 1);
							valKey = valKey.replace("[", "");
							valKey = valKey.replace("]", "");
						}
						// When the key is absent from the map, the component keeps its configured
						// value.
						if(map.containsKey(valKey)){
							if(index!=-1){
								// The second key is the text after "&&&", with brackets and "ds."
								// removed.
								String secondKey = configValue.substring(index+3, configValue.length());
								secondKey = secondKey.replace("[", "");
								secondKey = secondKey.replace("]", "");
								secondKey = secondKey.replace("ds.", "");
								if(map.containsKey(secondKey)){
									// The combined value is written only when both keys are found.
									components.value = map.get(valKey)+"&&&"+map.get(secondKey);
								}
							}else{
								// A map entry that prints as "null" becomes an empty string rather
								// than the word null.
								components.value = "null".equals(String.valueOf(map.get(valKey)))?"":String.valueOf(map.get(valKey));
							}
						}
						
						// A reference to "app." is answered from the host's user info and
						// overrides any map value set above.
						if(configValue.contains("app.")){
							String configKey = StringUtil.getConfigKey(configValue);
							components.value = ((CommonActivitySupport)getActivity()).getUserInfo(configKey);
						}
						//参数
						String parameter = String.valueOf(components.parameter);
						parameter = parameter.replace("ds.", "").replace("[", "").replace("]", "");
						if(map.containsKey(parameter)){
							components.parameter = String.valueOf(map.get(parameter));
						}
						//选项数据
						String items = String.valueOf(components.items);
						items = items.replace("ds.", "").replace("[", "").replace("]", "");
						if(map.containsKey(items)){
							components.items = String.valueOf(map.get(items));
						}
						//图标类型
						String iconType = String.valueOf(components.iconType);
						iconType = iconType.replace("ds.", "").replace("[", "").replace("]", "");
						if(map.containsKey(iconType)){
							components.iconType = String.valueOf(map.get(iconType));
						}
						//图标地址
						String iconUrl = String.valueOf(components.iconUrl);
						iconUrl = iconUrl.replace("ds.", "").replace("[", "").replace("]", "");
						if(map.containsKey(iconUrl)){
							components.iconUrl = String.valueOf(map.get(iconUrl));
						}
						//是否显示
						String isShow = String.valueOf(components.isShow);
						isShow = isShow.replace("ds.", "").replace("[", "").replace("]", "");
						if(map.containsKey(isShow)){
							// Lowercased, so a value such as "TRUE" is stored as "true".
							components.isShow = String.valueOf(map.get(isShow)).toLowerCase();
						}
						//onClick   
						String onClick =  String.valueOf(components.onClick);
						onClick = onClick.replace("ds.", "").replace("[", "").replace("]", "");
						if(map.containsKey(onClick)){
							components.onClick = String.valueOf(map.get(onClick));
						}
						
						//删除底部菜单
						model.viewDesign.bottom.toolsBar = null;
					}
					
					xmlListView.setAdapter(model);
					
					//头部有无信息
					final RelativeLayout rlayout_top = (RelativeLayout) view.findViewById(R.id.layout_top);
					// The header block is shown only when the configuration defines UserInfo2;
					// otherwise it is hidden.
					if(model.viewDesign.body.UserInfo2!=null){
						final CircleImageView imgCircle = (CircleImageView) view.findViewById(R.id.circleImageView1);
						final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
						final TextView tv_desc = (TextView) view.findViewById(R.id.tv_idCard);
						final TextView tv_level = (TextView) view.findViewById(R.id.tv_level);
						final TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
						final TextView tv_sign = (TextView) view.findViewById(R.id.tv_sign);
						rlayout_top.setVisibility(View.VISIBLE);
						//头部数据信息
						final Map headDataMap = infoValueModel.UserInfo2;
						//1.0-1 头部背景图片
						String head_backgroundImg = model.viewDesign.body.UserInfo2.backgroundImg;
						String backgroundImg = getCorrespondingValue(head_backgroundImg,headDataMap);
						if(!StringUtil.isEmpty(backgroundImg)){
							initBackground(backgroundImg,rlayout_top); 
						}
						//1.0-2 头部背景颜色
						String head_background = model.viewDesign.body.UserInfo2.background;
						String backgroundColor = getCorrespondingValue(head_background,headDataMap);
						if(!StringUtil.isEmpty(backgroundColor)){
							// Color.parseColor throws on text it cannot parse, and the outer catch
							// turns that into an error toast.
							rlayout_top.setBackgroundColor(Color.parseColor(backgroundColor));
						}
						//2.0-1 用户头像
						String head_usericon = model.viewDesign.body.UserInfo2.usericon;
						String usericon = getCorrespondingValue(head_usericon,headDataMap);
						if(!StringUtil.isEmpty(usericon)){
							ImageLoader.getInstance().displayImage(usericon, imgCircle, MyApplication.options);
							//2.0-2 用户头像点击事件
							imgCircle.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v)
								{
									// An onclick that is empty or contains "ds." is resolved
									// through the header data. Any other value is used as the
									// action string unchanged.
									if(model.viewDesign.body.UserInfo2.usericonOnclick == null || "".equals(model.viewDesign.body.UserInfo2.usericonOnclick) 
											|| model.viewDesign.body.UserInfo2.usericonOnclick.contains("ds.")){
										String head_usericon_onclick = model.viewDesign.body.UserInfo2.usericonOnclick;
										String usericon_onclick = getCorrespondingValue(head_usericon_onclick,headDataMap);
										if(!StringUtil.isEmpty(usericon_onclick)){
											((CommonActivitySupport)getActivity()).actionUtil.getConfigInfo(usericon_onclick,"");
										}
									}else{
										((CommonActivitySupport)getActivity()).actionUtil.getConfigInfo(model.viewDesign.body.UserInfo2.usericonOnclick,"");
									}
								}
							});
						}
						
						//3.0-1 用户姓名
						String head_userName = model.viewDesign.body.UserInfo2.userName;
						String userName = getCorrespondingValue(head_userName,headDataMap);
						
						// An empty user name switches the header to the logged-out look: a sign-in
						// label, with the other text lines hidden.
						if(!StringUtil.isEmpty(userName)){
							tv_name.setText(userName); 
							//3.0-2 用户身份证号
							String head_userIDCard = model.viewDesign.body.UserInfo2.userIDCard;
							String userIDCard = getCorrespondingValue(head_userIDCard,headDataMap);
							if(!StringUtil.isEmpty(userIDCard)){
								// The ID line is only ever made visible here; when the value is
								// empty it keeps its layout visibility.
								tv_desc.setVisibility(View.VISIBLE);
								tv_desc.setText(userIDCard);
							}
							
							//3.0-3 用户等级
							String head_userLevel = model.viewDesign.body.UserInfo2.userLevel;
							String userLevel = getCorrespondingValue(head_userLevel,headDataMap);
							if(!StringUtil.isEmpty(userLevel)){
								tv_level.setText(userLevel);
								tv_level.setVisibility(View.VISIBLE);
							}else{
								tv_level.setVisibility(View.GONE);
							}
							
							//3.0-4 用户标签
							String head_userTag = model.viewDesign.body.UserInfo2.userTag;
							String userTag = getCorrespondingValue(head_userTag,headDataMap);
							if(!StringUtil.isEmpty(userTag)){
								tv_tag.setText(userTag);
								tv_tag.setVisibility(View.VISIBLE);
							}else{
								tv_tag.setVisibility(View.GONE);
							}
							
							//3.0-5 用户签名
							String head_userSign = model.viewDesign.body.UserInfo2.userSign;
							String userSign = getCorrespondingValue(head_userSign,headDataMap);
							if(!StringUtil.isEmpty(userSign)){
								tv_sign.setText(userSign);
								tv_sign.setVisibility(View.VISIBLE);
								
								//3.0-6 用户签名点击事件
								tv_sign.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v)
									{
										LogUtil.e("MYCenterFragment", "===================");
										String head_userSignOnClick = model.viewDesign.body.UserInfo2.userSignOnClick;
										String userSignOnClick = getCorrespondingValue(head_userSignOnClick,headDataMap);
										LogUtil.e("MYCenterFragment", "===================" + userSignOnClick);
										if(!StringUtil.isEmpty(userSignOnClick)){
											// The sign's current text is passed along with the
											// resolved action.
											new ActionUtil(getActivity()).setOnclick(userSignOnClick, tv_sign.getText().toString(), null, "", ""); 
										}
									}
								});
							}else{
								tv_sign.setVisibility(View.GONE);
							}
						}else{
							tv_name.setText("登录/注册");
							tv_desc.setVisibility(View.GONE);
							tv_level.setVisibility(View.GONE);
							tv_tag.setVisibility(View.GONE);
							tv_sign.setVisibility(View.GONE);
						}
						
						//4.0-1 用户姓名字号
						String head_userNameSize = model.viewDesign.body.UserInfo2.userNameSize;
						String userNameSize = getCorrespondingValue(head_userNameSize,headDataMap);
						if(!StringUtil.isEmpty(userNameSize)){
							// Float.parseFloat throws on non-numeric text, which lands in the
							// outer catch.
							tv_name.setTextSize(Float.parseFloat(userNameSize));
						}  
						//4.0-2 用户姓名颜色
						String head_userNameColor = model.viewDesign.body.UserInfo2.userNameColor;
						String userNameColor = getCorrespondingValue(head_userNameColor,headDataMap);
						if(!StringUtil.isEmpty(userNameColor)){
							tv_name.setTextColor(Color.parseColor(userNameColor));
						}
						
						//5.0-1 用户身份证号文字字号
						String head_userIDCardSize = model.viewDesign.body.UserInfo2.userIDCardSize;
						String userIDCardSize = getCorrespondingValue(head_userIDCardSize,headDataMap);
						if(!StringUtil.isEmpty(userIDCardSize)){
							tv_desc.setTextSize(Float.parseFloat(userIDCardSize));
						}
						//5.0-2 用户身份证号文字颜色
						String head_userIDCardColor = model.viewDesign.body.UserInfo2.userIDCardColor;
						String userIDCardColor = getCorrespondingValue(head_userIDCardColor,headDataMap);
						if(!StringUtil.isEmpty(userIDCardColor)){
							tv_desc.setTextColor(Color.parseColor(userIDCardColor));
						}
					}else{
						rlayout_top.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					((CommonActivitySupport) getActivity()).toast("数据转换错误");
				}
			}
			
		}, "正在加载,请稍候...");
	}
	
	/**
	 * Resolves one header config string. The key from getConfigKey is looked up in the map. If
	 * found, the mapped value is returned as text; if not, the original string is returned. A
	 * literal such as a colour code therefore passes through unchanged when no key matches.
	 */
	private String getCorrespondingValue(String oldStr,Map<String,Object> map){
		String newStr = StringUtil.getConfigKey(oldStr);
		if(map.containsKey(newStr)){
			return String.valueOf(map.get(newStr));
		}else{
			return oldStr;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try{
			// Android throws IllegalArgumentException when the receiver was never registered; that
			// case is ignored so the fragment can still be destroyed.
			getActivity().unregisterReceiver(xmlListView.receiveBroadCast);
		}catch(IllegalArgumentException e){
			
		}
	}
	
	//异步加载背景图片
	private void initBackground(String url, final View target) { 
        // The image loads asynchronously, so the background changes only after onResponse has
        // finished.
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() { 
            @Override
            public void onLoadingStarted(String imageUri, View view) { } 
 
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) { } 
 
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { 
                // Only a successful load changes the background; a failed or cancelled load leaves
                // the header colour set earlier.
                target.setBackground(new BitmapDrawable(loadedImage));
            } 
 
            @Override
            public void onLoadingCancelled(String imageUri, View view) { } 
        }); 
    }

}
