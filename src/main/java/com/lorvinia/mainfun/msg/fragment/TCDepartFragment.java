/*
 * Shows a contact directory of departments and people under a parent id, letting the user drill
 * into departments, search, and page through results. Requests go out through
 * MActivity.getLocationData with uiHandler, or through Inquiry and cacheAddressList on worker
 * threads, which parse JSON with togetJson (also storing each row in DBHelper) and post a what=1
 * message. UiHandler then replaces or extends list and refreshes the adapter. Navigation state is
 * shared by mapT, parentUuid, searchName and titleName. onCreateView must run before
 * onActivityCreated, because lvContacts, adapter and mapT are created there.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.dbmanager.DBHelper;
import com.lorvinia.mainfun.detail.PersonalInfoActivity;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.mainfun.msg.adapter.TCActAndOrgAdapter;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.view.TCListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TCDepartFragment extends  Fragment implements TCListView.IXListViewListener{

	List<ActAndXiHUOrg> list;
	ProgressDialog progressDialog;
	
	Activity activity;
	TCListView lvContacts;
	Intent intent;
	Bundle bl;
	DBHelper dbHelper;
	
	/**
	 * Replaced on every onCreateView; worker threads post their results here, so replies reach
	 * whichever handler is current when they are sent.
	 */
	public static UiHandler uiHandler;
	public static RelativeLayout searchView;		//搜索视图
	public static EditText search;
	ImageView iv_delete;
	public static String titleName="";
	/**
	 * Used as a stack: keys run 0..size-1 and the top entry is size-1. Each value is
	 * "uuid,searchText,title", split on commas with the fields read in that order.
	 */
	public static Map<Integer,String> mapT; //用来跳转
	public int currentPage =0;
	/**
	 * Page size sent as page.limit. A page number is turned into a start offset by multiplying by
	 * this, so page 2 starts at 400.
	 */
	public final int currentPageSize =200;
	public String parentUuid ="5011D45697FC4CBC8F2E61879F50ACE2";//最上层ID 
	public String searchName ="";
	public Boolean isDitTimes=false;//判断数下面是否有值
	public Boolean isSeaChange=true;//判断搜索框是否有变化
	public Boolean isAddMore =false;//判断是否已经加载
	public Boolean isExit =true;//timer退出
	Timer tExit = null;
	@Override
	public void onAttach(Activity activity)
	{
		this.activity=activity;
		super.onAttach(activity);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		uiHandler =new UiHandler();
		titleName=getString(R.string.titleTXL);
		mHandler =new Handler();
		View view =inflater.inflate(R.layout.activity_contacts_xi_hu,container,false);
		dbHelper =new DBHelper(getActivity());//初始化数据库
		// 初始化搜索布局 
		searchView =(RelativeLayout) view.findViewById(R.id.searchView1);
		search =(EditText) view.findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Only non-blank text starts a search, so clearing the box with setText("") leaves
				// mapT and the list untouched.
				if(!"".equals(s.toString().trim()))
				{
					searchName= search.getText().toString();
					// Removing key size-1 and putting at the new size reuses the same index, so
					// the current level's entry is overwritten. For {0:A,1:B}, key 1 is removed
					// and rewritten as parent,text,title. If mapT is empty, remove(-1) does
					// nothing and the put adds key 0.
					mapT.remove(mapT.size() - 1);//先移除最后一个
					// searchName keeps the untrimmed text, while the request below sends the
					// trimmed text.
					if (!"".equals(searchName)) {
						mapT.put(mapT.size(), parentUuid+","+ searchName +","+titleName);
					}
					((MActivity) getActivity()).getLocationData( s.toString().trim(),"", uiHandler);
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}});
		iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing only acts when the box holds text, so tapping delete on an empty
					// box changes no state.
					if(search.getText().toString()!=null&&!"".equals(search.getText().toString()))
					{
						isSeaChange =false;
						isDitTimes =false;
						isAddMore=false;
						// setText("") fires onTextChanged with empty text, which returns early, so
						// the update below is the only change to mapT here.
						search.setText("");
						// Inside a department the search entry becomes the department's own entry
						// again; at the top level (root parentUuid) it is popped.
						if(mapT.size()>0&&!"5011D45697FC4CBC8F2E61879F50ACE2".equals(parentUuid))
						{
							mapT.put(mapT.size()-1, parentUuid+","+""+","+titleName);
						}else{
							mapT.remove(mapT.size()-1);
						}
						// Restores the navigation fields from the new top entry. If the stack is
						// now empty, parentUuid keeps its current value and only the title and
						// search text reset.
						if(mapT.size()>0)
						{
							titleName = mapT.get(mapT.size() - 1).split(",")[2];
							searchName = mapT.get(mapT.size() - 1).split(",")[1];
							parentUuid=mapT.get(mapT.size()-1).split(",")[0];//当前数据的上级ID
						}else{
							titleName =getString(R.string.titleTXL);
							searchName="";
						}
						// Restarts paging so the reload begins at offset 0.
						currentPage=0;
						((MActivity) getActivity()).getLocationData("",
							parentUuid, uiHandler);
						MActivity.headBar.setTitle(titleName);
						isSeaChange =true;
					}
				}
			});
		// Created after the listeners are attached; they only touch it once they fire, after this
		// line has run.
		mapT =new HashMap<Integer,String>();// 初始化版块跳转MAP
		list =new ArrayList<ActAndXiHUOrg>();
		lvContacts = (TCListView) view.findViewById(R.id.lv_Org);
		activity=getActivity();
		adapter =new TCActAndOrgAdapter(activity);
		lvContacts.setAdapter(adapter);
		((MActivity) getActivity()).getLocationData("",
			parentUuid, uiHandler);//第一次初始化活动数据 
		return view ;
	}

	/**********************************
	 * 描述：timer搜索
	 **********************************/
	private void timerSearch()
	{
		// Fires once, 1000 ms later, on the Timer's own thread, reading parentUuid, searchName and
		// currentPage as they are at that moment.
		tExit =new Timer();
		tExit.schedule(new TimerTask() {
			@Override
			public void run() {
				Inquiry(parentUuid,searchName,currentPage,currentPageSize);
			}
		},1000);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
		
		intent =new Intent();
		bl =new Bundle();
		lvContacts.setPullRefreshEnable(false); // 滑动刷新
		lvContacts.setPullLoadEnable(false);// 滑动加载 
		lvContacts.setXListViewListener(this);// 监听下来及上啦
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Clearing isAddMore makes the next what=1 reply replace the list instead of
					// appending to it.
					isSeaChange =false;
					isAddMore =false;
					isDitTimes =false;
				//条条数数点击进入下级部门
				if (!"U".equals(adapter.getList().get(position).getCmmNodeType())& !"0".equals(adapter.getList().get(position).getCmmNodeType())) {
					parentUuid = adapter.getList().get(position).getUuid();
					titleName = adapter.getList().get(position)
						.getCrorgFullName();

					searchName="";
					currentPage=0;
					// 记录下相关的数据，用来跳转
					mapT.put(mapT.size(), adapter.getList().get(position)
						.getUuid()+","+""+","+titleName);
					// 初始化活动数据
					((MActivity) getActivity()).getLocationData(
						"", parentUuid, uiHandler);
					// Empty text is ignored by the TextWatcher, so this does not overwrite the
					// entry just pushed.
					search.setText("");
					MActivity.headBar.setTitle(titleName);
				// 表示下级为人员
				}else {
					// 通讯录里面点击人物进入详细界面

					Intent intent = new Intent(getActivity(),
						PersonalInfoActivity.class);
					intent.putExtra("Uuid", adapter.getList().get(position)
						.getUuid());
					startActivity(intent);
				}
				isSeaChange =true;
			}});
	}

	/**********************************
	 * 描述：开启线程加载数据 
	 **********************************/
	public void  Inquiry(final String uuid, final String NavStr, final int pagerNo,final int pageSize)
	{
		// Builds the phone-book query from the area base URL, encodes it with Utf8URLencode and
		// runs a blocking GET. The reply goes through togetJson, which also writes each row to
		// UserDepartment. The list is then posted to uiHandler as what=1.
		Thread thread =new Thread(){
			@Override
			public void run() {
				super.run();
				List<ActAndXiHUOrg> returnList=new ArrayList<ActAndXiHUOrg>();
				TCHttpUtil client =new TCHttpUtil();
				String path =((TCComActivity)activity).getAreaPhoneBookUrl()+"parentUuid="+uuid+"&text="+NavStr.trim()+"&page.start="+pagerNo+"&page.limit="+currentPageSize;
				String fullPath=((MActivity) activity).Utf8URLencode(path);
				String serverReturn=client.httpGet(fullPath);
				returnList=togetJson(serverReturn);
				Message message =new Message();
				message.what=1;
				message.obj=returnList;
				uiHandler.sendMessage(message);
			}};thread.start();
	}
	
	/**
	 * 调取服务器访问地址列表 
	 * 也可以添加到数据库 
	 * @param uuid 
	 * @param NavStr
	 * @param pagerNo 页码
	 * 
	 */
	public void  cacheAddressList(final String uuid, final String NavStr, final int pagerNo)
	{
		// Chooses between network and database by the stored add time of the department. An empty
		// uuid means the current parentUuid.
		Thread thread =new Thread(){
			@Override
			public void run() {
				super.run();
				List<ActAndXiHUOrg> returnList=new ArrayList<ActAndXiHUOrg>();
				TCHttpUtil client =new TCHttpUtil();
				TCComActivity com =(TCComActivity) activity;
				// Casting a null activity yields null, so a detached fragment returns before any
				// request is made.
				if(com==null)
				{
					return;
				}
				String path =((TCComActivity)activity).getAreaPhoneBookUrl()+"parentUuid="+uuid+"&text="+NavStr.trim()+"&page.start="+pagerNo+"&page.limit="+currentPageSize;
				String fullPath=((MActivity) activity).Utf8URLencode(path);
				String addTime="";
				//判断是否修改过该部门地址本
				if("".equals(uuid))
				{
					addTime = dbHelper.getAddTime(parentUuid);
				}else{
					addTime = dbHelper.getAddTime(uuid);//当前上级的ID
				}
				//地址本id没有存在  或者更改就重新请求
				if("".equals(addTime))
				{
					String serverReturn=client.httpGet(fullPath);
					returnList=togetJson(serverReturn);
					Message message =new Message();
					message.what=1;
					message.obj=returnList;
					uiHandler.sendMessage(message);
				}else{	
					// When getTimeDiffer reports true, the server is queried only if isDel also
					// holds. Otherwise nothing is posted and the list keeps its current rows.
					if(TimeUtile.getTimeDiffer(addTime))
					{
						//判断缓存中存不存在底下一层的字段
						if(dbHelper.isDel(uuid,"UserDepartment"))
						{
							String serverReturn=client.httpGet(fullPath);
							returnList=togetJson(serverReturn);
							Message message =new Message();
							message.what=1;
							message.obj=returnList;
							uiHandler.sendMessage(message);
						}
					}else{
						// Otherwise the cached children are read from UserDepartment by their
						// parent id, cractCrorgUuid, with no network request.
						List<ActAndXiHUOrg> cachedList=new ArrayList<ActAndXiHUOrg>();
						String uuidString ="";
						if("".equals(uuid))
						{
							uuidString=parentUuid;
						}else{
							uuidString=uuid;
						}
						cachedList= dbHelper.getActAndOrgList(new String[]{uuidString}, "select * from UserDepartment where cractCrorgUuid=?" );
						Message message =new Message();
						message.what=1;
						message.obj=cachedList;
						uiHandler.sendMessage(message);	
					}
				}
			}};thread.start();
	}
		
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// After a 2-second delay on the main thread, advances the page and requests offset
		// page*200, so the first load-more asks for start 200.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage++;
				int startNum=(currentPage)*currentPageSize;
				Inquiry(parentUuid,searchName,startNum,currentPageSize);
				// Set after Inquiry starts, but the reply is handled on the main looper only after
				// this runnable returns, so the flag is already true and the rows are appended.
				isAddMore =true;
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * Ends both the pull-refresh and load-more indicators of the list.
	 */
	private  void onLoad() {

		lvContacts.stopRefresh();
		lvContacts.stopLoadMore();
		lvContacts.setRefreshTime("\ufffd\u0578\ufffd");
	}
	TCActAndOrgAdapter adapter;
	private Handler mHandler;
	@SuppressLint("HandlerLeak")
	public class UiHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			
			case 1:
				List<ActAndXiHUOrg> tempList=(List<ActAndXiHUOrg>) msg.obj;
				
				if(tempList.size()<20)
				{
					lvContacts.setPullLoadEnable(false);  
				}else
				{
					lvContacts.setPullLoadEnable(false);  
				}
				// Appending keeps earlier pages. Otherwise list is replaced by the message's own
				// list object.
				if(isAddMore)
				{
					list.addAll(tempList);
				}else{
					list=tempList;
					isAddMore =false;
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				if(progressDialog!=null)
				{
					progressDialog.dismiss();
				}
				break;
			case 4:
				// Shows the given list directly without changing list, so a later append builds on
				// the older contents.
				adapter.setList((List<ActAndXiHUOrg>)msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	/**********************************
	 * 描述：解析服务器查询的数据并存入数据库
	 **********************************/
	public List<ActAndXiHUOrg> togetJson(String jsonText)
	{
		List<ActAndXiHUOrg> orgList =new ArrayList<ActAndXiHUOrg>();
		JSONArray array;
		try {
			array = new JSONArray(jsonText);
			for(int i =0;i<array.length();i++)
			{
				JSONObject subJo=array.getJSONObject(i);
				ActAndXiHUOrg xhOrg = new ActAndXiHUOrg();
				if(subJo.has("cractName"))
				{
					xhOrg.setCractName(subJo.getString("cractName"));
				}
				xhOrg.setCmmNodeType(subJo.getString("cmmNodeType"));
				// Person rows need cractPost, cractVirtualNum and cractMobile, while department
				// rows need crorgFullName and crorgLevelCode. A missing key throws and ends
				// parsing at that row.
				if("U".equals(subJo.getString("cmmNodeType")))//表示下级为人员 ，
				{
					xhOrg.setCractFullName(subJo.getString("cractPost"));
					xhOrg.setCractVirtualNum(subJo.getString("cractVirtualNum"));
					xhOrg.setCractMobile(subJo.getString("cractMobile"));
				}else{
					xhOrg.setCrorgFullName(subJo.getString("crorgFullName"));
					xhOrg.setCrorgLevelCode(subJo.getString("crorgLevelCode"));
				}
				if(subJo.has("cractEmail"))
				{
					xhOrg.setCractEmail(subJo.getString("cractEmail"));
				}
				// When present, crorgNum overwrites the virtual number set earlier.
				if(subJo.has("crorgNum"))
				{
					xhOrg.setCractVirtualNum(subJo.getString("crorgNum"));
				}
				if(subJo.has("cractdepartment"))
				{
					xhOrg.setCractdepartment(subJo.getString("cractdepartment"));
				}
				if(subJo.has("cractCode"))
				{
					xhOrg.setCractCode(subJo.getString("cractCode"));
				}
				// An absent parent id, or the literal text "null", falls back to the current
				// parentUuid, so cached rows can be found by parent later.
				if(subJo.has("cractCrorgUuid"))
				{
					xhOrg.setCractCrorgUuid("null".equals(subJo.getString("cractCrorgUuid"))?parentUuid:subJo.getString("cractCrorgUuid"));
				}else{
					xhOrg.setCractCrorgUuid(parentUuid);
				}
				xhOrg.setUuid(subJo.getString("uuid"));
				xhOrg.setCmmNodeType(subJo.getString("cmmNodeType"));
				// The timestamp stored here is what cacheAddressList later reads back through
				// getAddTime.
				xhOrg.setAddTime(TimeUtile.getDate("yyyy-MM-dd hh-mm-ss"));
				orgList.add(xhOrg);
				dbHelper.insertUserDepartment(xhOrg, "UserDepartment");
			}
		} catch (Exception e) {
			System.out.println(e.getMessage().toString());
		}
		return orgList;
	}
		
	
}
