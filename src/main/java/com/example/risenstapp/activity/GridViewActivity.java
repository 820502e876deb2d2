/*
 * Shows a white screen with a head bar above a grid of entries, built in code rather than from a
 * layout file. The previous page passes a JSON string extra named "model", which onResume parses
 * into a ConfigModel to fill the head bar and get the data URL. The string response is parsed into
 * IndexDataModel, and its list is bound to the grid. Grid taps and head bar taps are passed to
 * ActionUtil. The head bar handlers read model, so they depend on onResume having parsed it.
 */
package com.example.risenstapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.IndexGridAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.MyGridView;
import com.google.gson.Gson;

/**
 * 网格功能显示页面
 */
public class GridViewActivity extends CommonActivitySupport implements
		View.OnClickListener {
    private ActionUtil actionUtil;//事件的点击逻辑处理对象
    private IndexDataModel data;
	/**
	 * Starts with 4 columns; the response handler may replace this count.
	 */
	private MyGridView myGridView = null;//网格视图
	private HeadBar headBar = null;//顶部标题栏
    private String param = "";
    private ConfigModel model = null;
    private IndexGridAdapter indexGridAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#ffffff"));
		// The head bar is full width, and its height is 50f passed through dip2px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(
				this, 50f));
		//顶部标题栏
		headBar = new HeadBar(this);
		headBar.setLayoutParams(params);
		headBar.setHeadBarOnclick(this);
		
        myGridView = new MyGridView(this);
        myGridView.setNumColumns(4);
        
        layout.addView(headBar);
        layout.addView(myGridView);
        setContentView(layout);
        
        actionUtil = new ActionUtil(this);
		
		//获取上一页传过来的数据
		if (getIntent() != null && getIntent().hasExtra("model")) {
			param = getIntent().getStringExtra("model");
		}
		
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes data.data, the same list the adapter was given, so row and
				// entry match.
				IndexDataModel.Data datas = data.data.get(position);// 某一条数据
				// Actions containing "openRSView" go through getConfigInfo; every other action
				// goes through setOnclick with no menus and empty extra arguments.
				if(datas.action.contains("openRSView")){
			        actionUtil.getConfigInfo(datas.action,datas.title);
		        }else{
		        	actionUtil.setOnclick(datas.action, datas.title, null,"",""); // 模板中模块的超链接处点击事项
		        }
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the model is parsed again and the request is sent again
		// each time the page returns to the foreground.
		if(param!=null && !"".equals(param)){
        	model = new Gson().fromJson(param,ConfigModel.class);
        	headBar.setTopInfo(model.viewDesign.top);
			//获取模板中模块的数据
	        getFromListData(model.viewData.ds_Main.url);
		}
	}
	   
    private void getFromListData(final String url) {
    	// An empty URL shows the read-error toast and sends no request.
    	if("".equals(url)){
    		toast("数据读取错误");
    		return;
    	}
        new StringRequestUtil(this, getHttpUrl(url),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                    	//未查询到页面数据时，提示读取错误
                    	if(response.contains("{\"IsSuccess\":false}")){
                    		toast("数据读取错误");
                    		if (StringRequestUtil.dialog != null) {
                    			StringRequestUtil.dialog.dismiss();
                    		}
                    		return;
                    	}
                        // Each empty object becomes an empty string before parsing; for example
                        // {"a":{}} becomes {"a":""}.
                        response = response.replace("{}","\"\"");
                        data = (IndexDataModel) AnalyseJsonUtil.AnalyseJson(url,response,GridViewActivity.this,"IndexDataModel");
                        if(model.viewDesign.body.appButtonList!=null && model.viewDesign.body.appButtonList.numColumn!=null){
			        		String configStr = StringUtil.getConfigKey(model.viewDesign.body.appButtonList.numColumn);
			        		// If getConfigKey returns numColumn unchanged, that value is parsed as
			        		// the column count. Otherwise the count comes from the first entry's
			        		// numColumn, but only when the list is non-empty.
			        		if(configStr.equals(model.viewDesign.body.appButtonList.numColumn)){
			                    myGridView.setNumColumns(Integer.parseInt(configStr));
			        		}else if(null != data && data.data.size() != 0){
			                    myGridView.setNumColumns(Integer.parseInt(data.data.get(0).numColumn));
			        		}
					    }
                        // An empty or unparsed list leaves whatever adapter the grid already had.
                        if (null != data && data.data.size() != 0) {
                            // A new adapter is created and bound for each response so that the
                            // grid shows the latest list.
                            indexGridAdapter = new IndexGridAdapter(GridViewActivity.this,
                                    data.data,myGridView);
                            myGridView.setAdapter(indexGridAdapter);
                        }
                        // The dialog is a static field on StringRequestUtil, so it is dismissed
                        // through the class rather than through the request object.
                        if (StringRequestUtil.dialog != null) {
                            StringRequestUtil.dialog.dismiss();
                        }

                    }

                }, "正在读取,请稍候...");
    }

    @Override
	public void onClick(View v) {
    	super.onClick(v);
    	// Each click makes a new ActionUtil, which replaces the one created in setUpViewAndData.
    	actionUtil = new ActionUtil(this);
		// The back view runs the left button's action and the right image runs the right button's
		// action, each with the page menus and template id.
		if(v.getId() == R.id.tvBack){
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
		}else if(v.getId() == R.id.ivRight){
			actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
		}
		
	}
}
