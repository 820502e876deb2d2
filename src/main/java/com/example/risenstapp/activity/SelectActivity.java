/*
 * Lets the user pick people or organizations from a tree that the server returns 150 rows at a
 * time, drilling into a row to list its children. Levels already visited are stacked in
 * insertion-ordered maps, so back can pop to the previous level. While allSearchData is non-empty
 * the screen is in search mode, and results and drill-downs are stacked there instead. getdata,
 * searchGetData, onLoadMore and the click handlers all share currentUUID, currentPage and
 * listData, so each must set them before it asks for data. The selection, seeded from launch
 * extras and edited through the popup menu, is joined into a "names&&&codes" string and returned
 * to the caller.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SelectAdapter;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.MenuPopWindwUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectActivity extends CommonActivitySupport implements View.OnClickListener, XListView.IXListViewListener,
		MenuPopWindwUtil.ChangeData, AdapterView.OnItemClickListener
{
	/**
	 * Stack of browsed levels keyed by parent uuid; insertion order is what lets back find the
	 * last and second-to-last entries by counting while it iterates, and a size of 1 means the top
	 * level is showing.
	 */
	private LinkedHashMap<String, List<OrgAndAct>> allData;
	/**
	 * List stored per uuid after each page arrives; back checks its size to decide whether more
	 * pages may remain for that level.
	 */
	private LinkedHashMap<String, List<OrgAndAct>> allPageData;
	/**
	 * Zero-based page index last loaded per uuid, restored on back so that load-more resumes after
	 * the right page.
	 */
	private Map<String, Integer> allCurrentPage;
	/** 捕获查询结果的集合 **/
	private LinkedHashMap<String, List<OrgAndAct>> allSearchData;
	/**
	 * On page 0 this same list object is also stored in allData or allSearchData, so later addAll
	 * calls from load-more grow the stored entry as well.
	 */
	private List<OrgAndAct> listData;
	private String currentUUID;// 记录Click时的UUID
	/**
	 * Zero-based page number; the request asks for page.start = currentPage * 150, so page 2
	 * starts at row 300.
	 */
	private int currentPage = 0;
	/** 用来接收通讯录首页传过来地址 **/
	public static String addressBook;
	/** 用来接收选人选组织类型 */
	public static String addressSelect;
	/** 用来接收选人选组织顶层UUID **/
	public static String addressTop;
	/** 用来接收判重条件 **/
	public static String addressUnique;
	/** 已选组织或人员的结构 **/
	public static LinkedHashMap<String, OrgAndAct> orgMapAct;
	/** TAG 标签 */
	private String inputTag;
	/**
	 * Preselected items, either "names&&&codes" or codes joined by "$"; parsed into orgMapAct in
	 * init.
	 */
	private String actAndOrgInfo;
	public HeadBar headBar;
	private Intent sendIntent;
	private SelectAdapter adapter;
	private ImageView iv_delete;
	private XListView lvContacts;
	private Button btn_complete, btn_search;
	private EditText searched;
	private MenuPopWindwUtil menu;
	//特殊接口URL
	private String onClickUrl="";
    //请求参数扩展
	private String addRequestData="";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * The static address fields are only overwritten when the matching extra is present, so a
	 * launch without one keeps the value from an earlier launch in the same process.
	 */
	@Override
	public void setUpViewAndData(Bundle savedInstanceState)
	{
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.activity_organ);
		if (getIntent().getStringExtra("addressBook") != null) {
			addressBook = getIntent().getStringExtra("addressBook");
		}
		if (getIntent().getStringExtra("addressSelect") != null) {
			addressSelect = getIntent().getStringExtra("addressSelect");
		}
		if (getIntent().getStringExtra("addressTop") != null) {
			addressTop = getIntent().getStringExtra("addressTop");
		}
		if (getIntent().getStringExtra("addressUnique") != null) {
			addressUnique = getIntent().getStringExtra("addressUnique");
		}
		if (getIntent().getStringExtra("inputTag") != null) {
			inputTag = getIntent().getStringExtra("inputTag");
		}
		if (getIntent().getStringExtra("actAndOrgInfo") != null) {
			actAndOrgInfo = getIntent().getStringExtra("actAndOrgInfo");
		}
		if (getIntent().getStringExtra("onClickUrl") != null) {
			onClickUrl = getIntent().getStringExtra("onClickUrl");
		}
		if (getIntent().getStringExtra("strMap.ownerUuid") != null) {
			// The extra is appended to every request URL after a bare "&", so it has to carry its
			// own key=value form.
			addRequestData ="&"+ getIntent().getStringExtra("strMap.ownerUuid");
		}
		// init must run before the first request, because it creates the maps, list and adapter
		// that the response handler writes to; currentUUID then starts at the top node.
		init();
		currentUUID = addressTop;
		getdata(currentPage);
	}

	private void init()
	{
		headBar = (HeadBar) findViewById(R.id.HeadBra);
		headBar.setTitle("提交选人");
		headBar.setHeadBarOnclick(this);
		
		headBar.setBackIsHide(false);
		lvContacts = (XListView) findViewById(R.id.lv_Org);
		lvContacts.setXListViewListener(this);
		lvContacts.setOnItemClickListener(this);
		lvContacts.setPullLoadEnable(true);

		searched = (EditText) findViewById(R.id.searched);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);

		btn_complete = (Button) findViewById(R.id.btn_selected);
		btn_complete.setOnClickListener(this);
		if (MyApplication.CONFIGCODE==10034) {
			btn_complete.setBackgroundColor(getResources().getColor(R.color.blue));
		}
		btn_search = (Button) findViewById(R.id.btnClear);
		btn_search.setOnClickListener(this);

		listData = new ArrayList<OrgAndAct>();
		// Recreated on each setup, so the preselection comes only from actAndOrgInfo.
		orgMapAct = new LinkedHashMap<String, OrgAndAct>();
		allSearchData = new LinkedHashMap<String, List<OrgAndAct>>();
		allData = new LinkedHashMap<String, List<OrgAndAct>>();
		allPageData = new LinkedHashMap<String, List<OrgAndAct>>();
		allCurrentPage =new HashMap<String, Integer>();
	
		adapter = new SelectAdapter(this, listData);
		lvContacts.setAdapter(adapter);
		// The mode decides which fields a preselected item gets: mode 1 fills code and name, mode
		// 2 fills uuid and full org name, mode 3 fills uuid and text. The item's code or uuid is
		// always the map key.
		if ("1".equals(addressSelect)) {
			if (actAndOrgInfo != null && !"".equals(actAndOrgInfo) && actAndOrgInfo.contains("&&&")) {
				// Example: "A,B&&&c1,c2" takes the comma branch and yields keys c1 and c2 with
				// names A and B. Names and codes are paired by position.
				String actName = actAndOrgInfo.split("&&&")[0];
				String actCode = actAndOrgInfo.split("&&&")[1];
				if (actName.contains(",")) {
					String[] cractNames = actName.split(",");
					String[] cractCodes = actCode.split(",");
					for (int i = 0; i < cractNames.length; i++) {
						OrgAndAct act = new OrgAndAct();
						act.setCractCode(cractCodes[i]);
						act.setCractName(cractNames[i]);
						orgMapAct.put(cractCodes[i], act);
					}
				} else {
					// Without commas, names split on the full-width semicolon and codes on "@",
					// the same separators the completion step joins with, so a returned result can
					// be passed back in.
					String[] cractNames = actName.split("；");
					String[] cractCodes = actCode.split("@");
					for (int i = 0; i < cractNames.length; i++) {
						OrgAndAct act = new OrgAndAct();
						act.setCractCode(cractCodes[i]);
						act.setCractName(cractNames[i]);
						orgMapAct.put(cractCodes[i], act);
					}
				}
			} else if (actAndOrgInfo != null && !"".equals(actAndOrgInfo) && actAndOrgInfo.contains("$")) {
				// The "$" form carries codes only, so these items have no name to show.
				String[] cractCodes = actAndOrgInfo.split("\\$");
				for (int i = 0; i < cractCodes.length; i++) {
					OrgAndAct act = new OrgAndAct();
					act.setCractCode(cractCodes[i]);
					orgMapAct.put(cractCodes[i], act);
				}
			}
		} else if ("2".equals(addressSelect)) {
			if (actAndOrgInfo != null && !"".equals(actAndOrgInfo) && actAndOrgInfo.contains("&&&")) {
				String actName = actAndOrgInfo.split("&&&")[0];
				String actCode = actAndOrgInfo.split("&&&")[1];
				if (actName.contains(",")) {
					String[] cractNames = actName.split(",");
					String[] cractCodes = actCode.split(",");
					for (int i = 0; i < cractNames.length; i++) {
						OrgAndAct act = new OrgAndAct();
						act.setUuid(cractCodes[i]);
						act.setCrorgFullName(cractNames[i]);
						orgMapAct.put(cractCodes[i], act);
					}
				} else {
					String[] cractNames = actName.split("；");
					String[] cractCodes = actCode.split("@");
					for (int i = 0; i < cractNames.length; i++) {
						OrgAndAct act = new OrgAndAct();
						act.setUuid(cractCodes[i]);
						act.setCrorgFullName(cractNames[i]);
						orgMapAct.put(cractCodes[i], act);
					}
				}
			} else if (actAndOrgInfo != null && !"".equals(actAndOrgInfo) && actAndOrgInfo.contains("$")) {
				String[] cractCodes = actAndOrgInfo.split("\\$");
				for (int i = 0; i < cractCodes.length; i++) {
					OrgAndAct act = new OrgAndAct();
					act.setCractCode(cractCodes[i]);
					orgMapAct.put(cractCodes[i], act);
				}
			}
		} else if ("3".equals(addressSelect)) {
			if (actAndOrgInfo != null && !"".equals(actAndOrgInfo) && actAndOrgInfo.contains("&&&")) {
				String actName = actAndOrgInfo.split("&&&")[0];
				String actCode = actAndOrgInfo.split("&&&")[1];
				if (actName.contains(",")) {
					String[] cractNames = actName.split(",");
					String[] cractCodes = actCode.split(",");
					for (int i = 0; i < cractNames.length; i++) {
						OrgAndAct act = new OrgAndAct();
						act.setUuid(cractCodes[i]);
						act.text = cractNames[i];
						orgMapAct.put(cractCodes[i], act);
					}
				} else {
					String[] cractNames = actName.split("；");
					String[] cractCodes = actCode.split("@");
					for (int i = 0; i < cractNames.length; i++) {
						OrgAndAct act = new OrgAndAct();
						act.setUuid(cractCodes[i]);
						act.text = cractNames[i];
						orgMapAct.put(cractCodes[i], act);
					}
				}
			} else if (actAndOrgInfo != null && !"".equals(actAndOrgInfo) && actAndOrgInfo.contains("$")) {
				String[] cractCodes = actAndOrgInfo.split("\\$");
				for (int i = 0; i < cractCodes.length; i++) {
					OrgAndAct act = new OrgAndAct();
					act.setCractCode(cractCodes[i]);
					orgMapAct.put(cractCodes[i], act);
				}
			}
		}
		// The header's right button, which opens the selected-items menu, is shown only when
		// something is preselected; ChangeData keeps it in step later.
		if (orgMapAct.size() > 0) {
			headBar.setRightIsHide(false);
			headBar.setTvRightText("已选");
			headBar.setRightTextColor(getResources().getColor(R.color.txtheadcolor));
		}
		menu = new MenuPopWindwUtil(this);
		// The menu calls ChangeData back after it edits orgMapAct.
		menu.setChangeData(this);

	}

	/**
	 * Runs a text search, or a drill-down while in search mode. Unlike getdata, page 0 is stacked
	 * only on allSearchData, and page counters are not recorded.
	 */
	private void searchGetData(String url)
	{
		new StringRequestUtil(this, url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				if (StringRequestUtil.dialog != null)
				{
					StringRequestUtil.dialog.dismiss();
				}
				try
				{
					List<OrgAndAct> data = (List<OrgAndAct>) new Gson().fromJson(response,
							new TypeToken<List<OrgAndAct>>()
									{
							}.getType());
					if (currentPage == 0)
					{
						listData = data;
						// Storing the first page here is what switches the screen into search
						// mode.
						allSearchData.put(currentUUID, listData);
					}
					else
					{
						listData.addAll(data);
					}

					adapter.setList(listData);
					if (currentPage == 0)
					{
						lvContacts.setSelection(0);
					}

					// A page shorter than the 150-row limit is taken as the last one: 150 rows
					// keep load-more on, 149 turn it off.
					if (data.size() < 150)
					{
						lvContacts.setPullLoadEnable(false);
					}
					else
					{
						lvContacts.setPullLoadEnable(true);
					}
				}
				catch (Exception e)
				{
					// A failed page is asked for again on the next load-more.
					if (currentPage > 0)
					{
						currentPage--;
					}
					try
					{
						AlertDialog dialog = new AlertDialog.Builder(SelectActivity.this).create();
						dialog.setTitle("提示");
						// Error text is read from an "actionErrors" field of a JSON object; if the
						// body is not such an object, no dialog is shown.
						dialog.setMessage(new JSONObject(response).getString("actionErrors"));
						dialog.setButton("确定", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								// Clearing the box on OK leaves the search text empty for the next
								// search.
								searched.setText("");
							}
						});
						dialog.show();
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}, "正在加载,请稍候...");
	}

	/**
	 * Loads one page of children of currentUUID. Page 0 replaces the shown list and pushes it onto
	 * whichever stack is active, while later pages append to it.
	 */
	private void getdata(int page)
	{

		String urlStr = "";
		LogUtil.e("SelectActivity", "1.urlStr==" + urlStr);
		if (!TextUtils.isEmpty(onClickUrl)) {
			urlStr = onClickUrl;
		}else{
			urlStr = MyApplication.PHONEBOOK ;
		}
		String params = "";
		String lastChar = urlStr.substring(urlStr.length() - 1, urlStr.length());
		// A base URL that already ends in "?" gets the parameters directly; any other gets a
		// leading "&". For a URL ending in "?" at page 1 this gives
		// "?parentUuid=X&page.start=150&page.limit=150".
		if (!"?".equals(lastChar)) {
			params +="&";
		}
		params += "parentUuid=" + currentUUID+ "&page.start=" + (page * 150) + "&page.limit=150";
		urlStr=getHttpUrl(urlStr+params+addRequestData);
		LogUtil.e("SelectActivity", "2.urlStr==" + urlStr);
		new StringRequestUtil(this, urlStr, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				if (StringRequestUtil.dialog != null)
				{
					StringRequestUtil.dialog.dismiss();
				}
				try
				{
					List<OrgAndAct> data = (List<OrgAndAct>) new Gson().fromJson(response,
							new TypeToken<List<OrgAndAct>>()
									{
							}.getType());
					if (currentPage == 0)
					{
						listData = data;
						// A drill-down made from search results stacks on allSearchData, so back
						// unwinds the search first.
						if (allSearchData.size() > 0)
						{
							allSearchData.put(currentUUID, listData);
						}
						else
						{
							allData.put(currentUUID, listData);
						}

					}
					else
					{
						listData.addAll(data);
					}

					adapter.setList(listData);
					// Saved on every page so that back can restore the page counter and the
					// load-more state of this level.
					allCurrentPage.put(currentUUID, currentPage);
					allPageData.put(currentUUID, listData);
					if (currentPage == 0)
					{
						lvContacts.setSelection(0);
					}

					// Same rule as in the search: fewer than 150 rows means no more pages.
					if (data.size() < 150)
					{
						lvContacts.setPullLoadEnable(false);
					}
					else
					{
						lvContacts.setPullLoadEnable(true);
					}
				}
				catch (Exception e)
				{
					// A failed page is asked for again on the next load-more.
					if (currentPage > 0)
					{
						currentPage--;
					}
					try
					{
						AlertDialog dialog = new AlertDialog.Builder(SelectActivity.this).create();
						dialog.setTitle("提示");
						dialog.setMessage(new JSONObject(response).getString("actionErrors"));
						dialog.setButton("确定", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								searched.setText("");
							}
						});
						dialog.show();
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
						// Reached when the response is neither a list nor an object with
						// "actionErrors".
						toast("数据返回结果出错");
					}
				}
			}
		}, "正在加载,请稍候...");
	}

	/**
	 * Called by the popup menu after the selection changes; redraws the rows and hides the header
	 * button once nothing is selected.
	 */
	@Override
	public void ChangeData()
	{
		adapter.notifyDataSetChanged();
		if (orgMapAct.size() > 0)
		{
			headBar.setRightIsHide(false);
		}
		else
		{
			headBar.setRightIsHide(true);
		}
	}
	
	@Override
	public void onRefresh()
	{
		
	}

	@Override
	public void onLoadMore()
	{
		// The page number is advanced before the request is made; both response handlers step it
		// back when the page fails to parse.
		currentPage++;
		if (allSearchData.size() > 0)
		{
			String urlStr = "";
			if (!TextUtils.isEmpty(onClickUrl)) {
				urlStr = onClickUrl;
			}else{
				urlStr = MyApplication.PHONEBOOK ;
			}
			String params = "";
			String lastChar = urlStr.substring(urlStr.length() - 1, urlStr.length());
			if (!"?".equals(lastChar)) {
				params +="&";
			}
			// In search mode the next page repeats the query with the text currently in the box.
			params+="parentUuid=&text="+searched.getText().toString()+ "&page.start=" + (currentPage * 150) + "&page.limit=150";
			urlStr=getHttpUrl(urlStr+params+addRequestData);
			searchGetData(urlStr);
		}
		else
		{

			getdata(currentPage);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v.getId() == R.id.tvBack)
		{
			// Checked before the search stack, so at the top level back returns the selection with
			// result code 666 and closes the screen, even while search results are showing.
			if (allData.size() == 1)
			{
				String cractNames = "";
				String cractCodes = "";
				if ("1".equals(addressSelect)) {
					for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
						if ("".equals(cractCodes)) {
							cractCodes += entry.getValue().getCractCode();
						} else {
							cractCodes += "@" + entry.getValue().getCractCode();
						}
						if ("".equals(cractNames)) {
							cractNames += entry.getValue().getCractName();
						} else {
							cractNames += "；" + entry.getValue().getCractName();
						}
					}
					
				} else if ("2".equals(addressSelect)) {
					// 组织
					for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
						if ("".equals(cractCodes)) {
							cractCodes += entry.getKey();
						} else {
							cractCodes += "@" + entry.getKey();
						}
						if ("".equals(cractNames)) {
							cractNames += entry.getValue().getCrorgFullName();
						} else {
							cractNames += "；" + entry.getValue().getCrorgFullName();
						}
					}
				}
				if ("3".equals(addressSelect)) {
					// 组织
					for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
						if ("".equals(cractCodes)) {
							cractCodes += entry.getKey();
						} else {
							cractCodes += "@" + entry.getKey();
						}
						if ("".equals(cractNames)) {
							if (entry.getValue().getCrorgType()!=null) {
								if ("U".equals(entry.getValue().getCrorgType())) {
									cractNames += entry.getValue().getCractName();
								}else{
									cractNames += entry.getValue().getCrorgFullName();
								}
							}else{
								cractNames += entry.getValue().text;
							}
							
						} else {
							if (entry.getValue().getCrorgType()!=null) {
								if ("U".equals(entry.getValue().getCrorgType())) {
									cractNames += "；" + entry.getValue().getCractName();
								}else{
									cractNames += "；" + entry.getValue().getCrorgFullName();
								}
							}else{
								cractNames += "；" + entry.getValue().text;
							}
						}
					}
				}
				String actAndOrg = cractNames + "&&&" + cractCodes;
				sendIntent = new Intent();
				sendIntent.setAction("com.jsr");
				sendIntent.putExtra("data", actAndOrg);
				sendIntent.putExtra("inputTag", inputTag);
				setResult(666, sendIntent);
				finish();
			}
			else if (allSearchData.size() > 1)
			{
				// With several search levels stacked, the second-to-last list is shown and the
				// last entry is removed. Example: for keys A, B, C, index 2 shows B and index 3
				// removes C.
				int index = 0;
				for (String str : allSearchData.keySet())
				{
					index += 1;
					if (index == allSearchData.size() - 1)
					{
						currentUUID = str;
						listData = allSearchData.get(str);
						adapter.setList(listData);
					}
					if (index == allSearchData.size())
					{
						currentUUID = str;
						allSearchData.remove(str);
					}
				}
			}
			else if (allSearchData.size() == 1)
			{
				// With only one search level left, back leaves search mode and shows the newest
				// browse level with its saved page counter.
				int index = 0;
				for (String uuid : allData.keySet())
				{
					index += 1;
					if (index == allData.size())
					{
						currentUUID = uuid;
						listData = allData.get(uuid);
						adapter.setList(listData);
						allSearchData.clear();
						if (allCurrentPage.containsKey(uuid)) {
							currentPage = allCurrentPage.get(uuid);
						}
						// Load-more stays on only for a full multiple of 150 rows: 150 or 300
						// turns it on, 0 or 200 turns it off.
						lvContacts.setPullLoadEnable(listData.size() >= 150 && listData.size() % 150 == 0);
					}
				}
			}
			else
			{
				// Normal browsing: the previous level is shown and restored, and the newest level
				// is dropped from all three maps.
				int index = 0;
				for (String str : allData.keySet())
				{
					index += 1;
					if (index == allData.size() - 1)
					{
						currentUUID = str;
						listData = allData.get(str);
						adapter.setList(listData);
						if (allCurrentPage.containsKey(str)) {
							currentPage = allCurrentPage.get(str);
						}
					
						if (listData.size() < 150) {
							lvContacts.setPullLoadEnable(false);
						}else{
							// Example: 300 stored rows allow another page, while 320 mean the last
							// page was short.
							if (allPageData.get(str).size()%150==0) {
								lvContacts.setPullLoadEnable(true);
							}else{
								lvContacts.setPullLoadEnable(false);
							}
						}
					}
					if (index == allData.size())
					{
						allData.remove(str);
						allCurrentPage.remove(str);
						allPageData.remove(str);
					}
				}
			}
		}
		else if (v.getId() == R.id.btn_selected)
		{
			// Joins the selection in map order, codes with "@" and names with the full-width
			// semicolon. Example in mode 2: keys u1 and u2 named A and B give "A；B&&&u1@u2".
			String cractNames = "";
			String cractCodes = "";
			if ("1".equals(addressSelect)) {
				for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
					if ("".equals(cractCodes)) {
						cractCodes += entry.getValue().getCractCode();
					} else {
						cractCodes += "@" + entry.getValue().getCractCode();
					}
					if ("".equals(cractNames)) {
						cractNames += entry.getValue().getCractName();
					} else {
						cractNames += "；" + entry.getValue().getCractName();
					}
				}
				
			} else if ("2".equals(addressSelect)) {
				// 组织
				for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
					if ("".equals(cractCodes)) {
						cractCodes += entry.getKey();
					} else {
						cractCodes += "@" + entry.getKey();
					}
					if ("".equals(cractNames)) {
						cractNames += entry.getValue().getCrorgFullName();
					} else {
						cractNames += "；" + entry.getValue().getCrorgFullName();
					}
				}
			}else if ("3".equals(addressSelect)) {
				// 组织
				for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
					if ("".equals(cractCodes)) {
						cractCodes += entry.getKey();
					} else {
						cractCodes += "@" + entry.getKey();
					}
					if ("".equals(cractNames)) {
						// In mode 3 the name depends on crorgType: "U" uses the person name, any
						// other type uses the full org name, and null uses text, as for items
						// preloaded in init.
						if (entry.getValue().getCrorgType()!=null) {
							if ("U".equals(entry.getValue().getCrorgType())) {
								cractNames += entry.getValue().getCractName();
							}else{
								cractNames += entry.getValue().getCrorgFullName();
							}
						}else{
							cractNames += entry.getValue().text;
						}
						
					} else {
						if (entry.getValue().getCrorgType()!=null) {
							if ("U".equals(entry.getValue().getCrorgType())) {
								cractNames += "；" + entry.getValue().getCractName();
							}else{
								cractNames += "；" + entry.getValue().getCrorgFullName();
							}
						}else{
							cractNames += "；" + entry.getValue().text;
						}
					}
				}
			}
			String actAndOrg = cractNames + "&&&" + cractCodes;
			// Without an inputTag, the result goes back under "result" with code 1. With one, an
			// ordered broadcast limited to this app's package carries it, and the same intent is
			// also set as the result with code 666.
			if (inputTag == null) {
				Intent intent = new Intent();
				intent.putExtra("result", actAndOrg);
				setResult(1, intent);
			} else {
				sendIntent = new Intent();
				sendIntent.setAction("com.jsr");
				sendIntent.putExtra("data", actAndOrg);
				sendIntent.putExtra("inputTag", inputTag);
				sendIntent.setPackage(getPackageName());

				sendOrderedBroadcast(sendIntent, null);



				setResult(666, sendIntent);
			}
            finish();
		}
		else if (v.getId() == R.id.iv_delete)
		{
			// Clears the search box and returns to the newest browse level, leaving search mode.
			searched.setText("");
			int index = 0;
			// 回到最顶部
			for (String uuid : allData.keySet())
			{
				index += 1;
				if (index == allData.size())
				{
					currentUUID = uuid;
					listData = allData.get(uuid);
					adapter.setList(listData);
					allSearchData.clear();
					if (allCurrentPage.containsKey(uuid)) {
						currentPage = allCurrentPage.get(uuid);
					}
					lvContacts.setPullLoadEnable(listData.size() >= 150 && listData.size() % 150 == 0);
				}
			}
		}
		else if (v.getId() == R.id.btnClear)
		{
			String urlStr = "";
			if (!TextUtils.isEmpty(onClickUrl)) {
				urlStr = onClickUrl;
			}else{
				urlStr = MyApplication.PHONEBOOK ;
			}
			// A blank box acts like the clear icon; otherwise a new search starts from page 0
			// under the top node.
			if ("".equals(searched.getText().toString().trim()))
			{
				int index = 0;
				// 回到顶部
				for (String uuid : allData.keySet())
				{
					index += 1;
					if (index == allData.size())
					{
						currentUUID = uuid;
						listData = allData.get(uuid);
						adapter.setList(listData);
						allSearchData.clear();
						if (allCurrentPage.containsKey(uuid)) {
							currentPage = allCurrentPage.get(uuid);
						}
						lvContacts.setPullLoadEnable(listData.size() >= 150 && listData.size() % 150 == 0);
					}
				}
			}
			else
			{
				String params = "";
				String lastChar = urlStr.substring(urlStr.length() - 1, urlStr.length());
				currentPage = 0;
				if (!"?".equals(lastChar)) {
					params +="&";
				}
				params += "parentUuid=" +addressTop+"&text="+searched.getText().toString()+ "&page.start=" + (currentPage * 150) + "&page.limit=150";
				urlStr=getHttpUrl(urlStr+params+addRequestData);
				searchGetData(urlStr);
			}
		}
		else if (v.getId() == R.id.ivRight)
		{
			menu.show2(orgMapAct,adapter, v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		OrgAndAct org = listData.get(position);
		// Only rows whose img view is visible are drilled into; clicks on other rows do nothing
		// here.
		if (view.findViewById(R.id.img).getVisibility() == View.VISIBLE)
		{
			// A drill-down always starts at page 0, which makes the response replace the list and
			// push a new stack entry keyed by the clicked uuid.
			currentPage = 0;
			currentUUID = org.getUuid();
			if (allSearchData.size() > 0)
			{
				String urlStr="";
				if (!TextUtils.isEmpty(onClickUrl)) {
					urlStr = onClickUrl;
				}else{
					urlStr = MyApplication.PHONEBOOK ;
				}
				String params = "";
				String lastChar = urlStr.substring(urlStr.length() - 1, urlStr.length());
				if (!"?".equals(lastChar)) {
					params +="&";
				}
				// In search mode the clicked uuid is sent as the parent, so its children are listed, and it
				// becomes the key the result is stacked under.
				params += "parentUuid=" + currentUUID + "&page.start=" + (currentPage * 150) + "&page.limit=150";
				urlStr=getHttpUrl(urlStr+params+addRequestData);
				searchGetData(urlStr);
			}
			else
			{
				// Outside search mode the children are stacked on allData, so back returns to the
				// level that was clicked from.
				getdata(currentPage);
			}
		}
	}
}
