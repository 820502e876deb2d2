/*
 * Lets the user browse an organization tree from a phonebook URL, page by page, and pick several
 * people, then hands the picks back. Each fetch builds a URL from parentUuid and the page number
 * and parses the JSON reply into OrgAndAct rows. The reply is either appended (load more) or
 * replaces the shown list; before a replace, the old list goes onto listUitil and the old
 * parent/page onto stateList, so the back button can restore them together. Picks live in
 * orgMapAct, seeded from allmaps by inputTag or from the "names&&&ids" extra. On confirm they are
 * returned as a result and, when inputTag is set, also broadcast and cached in allmaps.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SelMuchAdapter;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.IntentUtil;
import com.example.risenstapp.util.ListUtil;
import com.example.risenstapp.util.MenuPopWindwUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多选界面
 */
public class SelectMuchActivity extends CommonActivitySupport implements
		View.OnClickListener, XListView.IXListViewListener, MenuPopWindwUtil.ChangeData {
	/**
	 * Static, so each new instance replaces it in setUpViewAndData.
	 */
	public static SelMuchAdapter adapter;
	private ListUtil listUitil;
	/**
	 * Rows currently shown; replaced when moving to another node, appended to on load more.
	 */
	List<OrgAndAct> list;
	List<OrgAndAct> pageList;
	XListView lvContacts;

	Handler mhandler;
	public HeadBar headBar;
	EditText search;
	Button btn_selected;
	public static String Puuid = "";
	public static String Pname = "";
	/**
	 * Debounce timer for the search box; each edit cancels the pending one, so only the last edit
	 * within 500 ms sends a request.
	 */
	Timer searchtimer;
	Intent intent, sendIntent;
	public String orgId;
	public String selectpart = "";
	public String selecttype = "false";
	String UserID = "";
	// 用户名
	String UserName = "";
	String typeSelect = "";
	String strWjkUuId = "";
	String wjkUrl = "";

	ImageView iv_delete;
	/**
	 * Key into allmaps for cached picks; when null, confirming takes the result-code-1000 path
	 * instead of the broadcast.
	 */
	String inputTag = "";
	public String callbackparem;
	String elderdata = "";
	String names = "";
	String ids = "";
	public static Map<Integer, String> MapAct;
	/**
	 * Picks keyed by code; a LinkedHashMap keeps insertion order, so the returned strings follow
	 * the order in which entries were added. Set to null after confirm.
	 */
	public static LinkedHashMap<String, OrgAndAct> orgMapAct;
	/**
	 * Static, so it outlives this screen; it holds a copy of each inputTag's picks for the next
	 * visit.
	 */
	public static Map<String, LinkedHashMap<String, OrgAndAct>> allmaps;
	public static UiHandler uiHandler;
	public static Activity activity;
	/**
	 * Zero-based page index; the request offset is currentPage * 150.
	 */
	int currentPage = 0;
	/**
	 * Chooses append (true) or replace (false) when a page arrives.
	 */
	boolean isloadmore = false;
	/**
	 * Organization node whose children are listed; searches are also scoped to it.
	 */
	String parentUuid = "";
	public String jsname;
	public String seniorSelectPeople = "";
	private String onClickUrl = "";
	MenuPopWindwUtil menu;
	/**
	 * Allows one re-login retry per fresh request, so a failing request cannot loop.
	 */
	private boolean canRetryLogin = true;
	private List<String[]> stateList = new ArrayList<String[]>();//上一级的机构和页数
	/**
	 * Parent/page saved when a row is tapped; it is pushed onto stateList only once the new page
	 * actually replaces a non-empty list.
	 */
	private String[] pendingState;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle bundle) {
		super.setUpViewAndData(bundle);
		setContentView(R.layout.activity_organ01);
		menu=new MenuPopWindwUtil(this);
		menu.setChangeData(this);
		listUitil = new ListUtil();
		list = new ArrayList<OrgAndAct>();
		mhandler = new Handler();
		intent = getIntent();
		IntentUtil.logExtra(this);
		if (intent != null) {
			selectpart = intent.getStringExtra("selectpart");
			// A missing selecttype extra falls back to "false".
			selecttype = intent.getStringExtra("selecttype") == null ? "false"
					: intent.getStringExtra("selecttype");
			orgId = intent.getStringExtra("orgId");
			inputTag = intent.getStringExtra("inputTag");
			elderdata = intent.getStringExtra("actAndOrgInfo");
			onClickUrl = intent.getStringExtra("onClickUrl");
		}
		if (allmaps == null) {
			allmaps = new HashMap<String, LinkedHashMap<String, OrgAndAct>>();
		}
		orgMapAct = new LinkedHashMap<String, OrgAndAct>();
		if (inputTag != null) {
			// A cached selection for the same inputTag takes priority over the actAndOrgInfo
			// extra. An extra of "A,B&&&1,2" yields entries 1→A and 2→B, paired by position.
			if (allmaps.containsKey(inputTag)) {
				orgMapAct = allmaps.get(inputTag);
			} else if (elderdata != null && elderdata.split("&&&").length > 1) {
				orgMapAct = new LinkedHashMap<String, OrgAndAct>();
				names = elderdata.split("&&&")[0];
				ids = elderdata.split("&&&")[1];
				String[] namearr = names.split(",");
				String[] idarr = ids.split(",");
				for (int i = 0; i < idarr.length; i++) {
					OrgAndAct orgInfo = new OrgAndAct();
					orgInfo.setCractName(namearr[i]);
					orgInfo.setCractCode(idarr[i]);
					orgMapAct.put(idarr[i], orgInfo);
				}
			}
		}
		LogUtil.i("TEST", "selecttype________" + selecttype);
		uiHandler = new UiHandler();
		search = (EditText) findViewById(R.id.searched);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 监听编辑框
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on the Timer thread 500 ms after the last edit. Empty text reloads page 0
				// with an empty parentUuid. Other text queries the current parentUuid with a limit
				// of 50.
				if (searchtimer != null)
					searchtimer.cancel();
				searchtimer = new Timer();
				searchtimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if ("".equals(search.getText().toString())) {
							updateContactsAndPeo("", 0);
						} else {
							String onClickUrlNew = "";
							if (!TextUtils.isEmpty(onClickUrl)) {
								onClickUrlNew = onClickUrl;
							} else {
								onClickUrlNew = MyApplication.PHONEBOOK;
							}
							// With CONFIGCODE 10002, the app uuid is appended to the base URL
							// before the query string.
							if (MyApplication.CONFIGCODE == 10002) {
								onClickUrlNew = onClickUrlNew + MyApplication.getUuid();
							}
							// Adds no separator when the base already ends in "?", and "&"
							// otherwise.
							String urlStr = onClickUrlNew
									+ ("?".equals(onClickUrlNew.substring(
											onClickUrlNew.length() - 1,
											onClickUrlNew.length())) ? "" : "&")
									+ "parentUuid="
									+ parentUuid
									+ "&text="
									+ search.getText().toString()
									+ "&page.start=0&page.limit=50";
							canRetryLogin = true;
							getListOrgAndAct(urlStr);
						}

					}
				}, 500);// 设置timerTask的执行时间
			}
		});

		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);

		headBar = (HeadBar) findViewById(R.id.HeadBra);
		headBar.setTitle("提交选人");
		headBar.setHeadBarOnclick(this);
		headBar.setBackIsHide(false);
		headBar.setRightIsHide(false);
		headBar.setTvRightText("已选");
		if (MyApplication.CONFIGCODE == 10036) {
			headBar.setBackground(getResources().getColor(R.color.red01));
			headBar.setTitleTextColor(Color.WHITE);
			headBar.setLeftTextColor(Color.WHITE);
			headBar.setLeftText("返回", R.mipmap.bg_white_back);
			headBar.setRightTextColor(Color.WHITE);
		}
		lvContacts = (XListView) findViewById(R.id.lv_Org);
		lvContacts.setXListViewListener(this);
		MapAct = new HashMap<Integer, String>();
		btn_selected = (Button) findViewById(R.id.btn_selected);
		btn_selected.setOnClickListener(this);
		// 多选按钮背景设为蓝色
		if (MyApplication.CONFIGCODE == 10034) {
			btn_selected.setBackgroundColor(getResources()
					.getColor(R.color.blue));
		}
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.i("TEST", "进入下一界面");
				OrgAndAct child = SelectMuchActivity.this.list.get(position);
				// Saves where the user was before descending, then resets to page 0 in replace
				// mode. A row without a crorgUuid loads nothing, but still leaves page and
				// pendingState reset.
				pendingState = new String[]{parentUuid, String.valueOf(currentPage)};
				currentPage = 0;
				isloadmore = false;
				if (child.getCrorgUuid() != null) {
					parentUuid = child.getCrorgUuid();
					updateContactsAndPeo(parentUuid, currentPage);

				}
			}
		});
		currentPage = 0;
		isloadmore = false;
		adapter = new SelMuchAdapter(this);
		// An orgId extra sets the starting node instead of the top level.
		if (orgId != null) {

			parentUuid = orgId;

		}
		setListData();
		lvContacts.setAdapter(adapter);
	}

	/**
	 * 设置数据
	 */
	private void setListData() {
		// A preset list skips the network. Records are split on "@@@" and fields on "&&&":
		// "Li&&&001&&&person" gives name Li, code and uuid 001, node type person. Paging is turned
		// off because the list is fixed.
		if (intent.hasExtra("seniorSelectPeople")) {
			String selectData = intent
					.getStringExtra("seniorSelectPeople");
			String[] selectDatas = selectData.split("@@@");
			for (String personInfo : selectDatas) {
				OrgAndAct child = new OrgAndAct();
				child.setCractName(personInfo.split("&&&")[0]);
				child.setCractCode(personInfo.split("&&&")[1]);
				child.setUuid(personInfo.split("&&&")[1]);
				child.setCmmNodeType(personInfo.split("&&&")[2]);
				list.add(child);
			}
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			lvContacts.setPullLoadEnable(false);
		} else {
			updateContactsAndPeo(parentUuid, currentPage);
		}
	}

	// 按上级节点分页加载通讯录
	public void updateContactsAndPeo(String parentUuid, int currentPage) {
		// The parameters shadow the fields of the same name. Page 2 gives
		// page.start=300&page.limit=150. The base URL is onClickUrl when set, otherwise PHONEBOOK,
		// and the finished URL goes through Utf8URLencode before sending.
		String urlStr = "";
		LogUtil.e("SelectMuchActivity", "1.urlStr==" + urlStr);
		// 获取网络数据
		if (TextUtils.isEmpty(onClickUrl)) {
			urlStr = MyApplication.PHONEBOOK;
		}else{
			urlStr = onClickUrl;
		}
		if (MyApplication.CONFIGCODE == 10002) {
			urlStr = urlStr + MyApplication.getUuid();
		}
		urlStr = urlStr
				+ ("?".equals(urlStr.substring(urlStr.length() - 1,
						urlStr.length())) ? "" : "&") + "parentUuid="
				+ parentUuid + "&page.start=" + currentPage * 150
				+ "&page.limit=150";
		urlStr=Utf8URLencode(urlStr);
		// Each new navigation request gets a fresh re-login allowance.
		canRetryLogin = true;
		LogUtil.e("SelectMuchActivity", "1.urlStr==" + urlStr);
		getListOrgAndAct(urlStr);
	}

	/**
	 * 获取数据
	 */
	public void getListOrgAndAct(final String urlStr) {
		boolean isDialog=false;
		// Only CONFIGCODE 10040 asks StringRequestUtil to show a loading dialog; the shared dialog
		// is dismissed when a reply arrives.
		if(MyApplication.CONFIGCODE==10040){// 显示dialog
			isDialog=true;
		}
		new StringRequestUtil(SelectMuchActivity.this, urlStr, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (StringRequestUtil.dialog != null) {
					StringRequestUtil.dialog.dismiss();
				}
				try {
					// Anything other than a JSON array of rows, such as an error object, throws
					// here and falls into the catch below.
					pageList = new Gson().fromJson(response,
							new TypeToken<List<OrgAndAct>>() {
							}.getType());
					// A short page means the last page: 150 rows keeps pull-to-load on, 149 turns
					// it off. A 50-row search reply always turns it off.
					if (pageList.size() < 150) {
						lvContacts.setPullLoadEnable(false);
					}else{
						lvContacts.setPullLoadEnable(true);
					}
						if (isloadmore) {
							list.addAll(pageList);
						} else {
							// listUitil and stateList are pushed together, so back pops a list and
							// its parent/page as a pair. A replace without a saved pendingState,
							// as in search, records the current parentUuid and page instead.
							if (list.size() > 0) {
								listUitil.addList(list);
								stateList.add(pendingState != null ? pendingState : new String[]{parentUuid, String.valueOf(currentPage)});
								pendingState = null;
							}
							list = pageList;

						}
						adapter.setList(list);
						adapter.notifyDataSetChanged();

				} catch (Exception e) {
					try {
						// With CONFIGCODE 10036, the first failure logs in again with the stored
						// user name and password and then re-sends the same urlStr. The flag stays
						// false, so a second failure shows the error dialog.
						if (MyApplication.CONFIGCODE == 10036&&canRetryLogin) {
							canRetryLogin = false;
							String url = MyApplication.LOGIN
									+ "?cractCode=" + preferencesUserInfo.getString("userName", "")
									+ "&cractPassword=" + preferencesUserInfo.getString("passWord", "");

							new StringRequestUtil(SelectMuchActivity.this, url,
									new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											canRetryLogin = false;
											getListOrgAndAct(urlStr);
										}
									});
						}else{
							// 加载更多失败时页数退回，下次重新请求这一页
							if (isloadmore && currentPage > 0) {
								currentPage--;
							}
							AlertDialog dialog = new AlertDialog.Builder(
									SelectMuchActivity.this).create();
							dialog.setTitle("提示");
							// The error text comes from the reply's "actionErrors" field. A reply
							// that is not JSON only prints a stack trace and shows no dialog.
							JSONObject json = new JSONObject(response);
							dialog.setMessage(json.getString("actionErrors"));
							dialog.setButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											// Clearing the search box goes through the text
											// watcher, which schedules a reload.
											search.setText("");
										}
									});
							dialog.show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		},isDialog);	

	}

	@Override
	public void ChangeData() {
		// Called by MenuPopWindwUtil after the picks change, so the list redraws its selection
		// state.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending search, so it cannot fire after the screen is gone.
		if (searchtimer != null) {
			searchtimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvBack) {// 头部返回
			isloadmore = false;
			// When a saved list exists, the matching parent/page is restored so later load-more
			// continues at that node. The rows are copied into list rather than swapping the
			// reference. With nothing saved, back closes the screen.
			List<OrgAndAct> oriList = listUitil.getList();
			if (oriList != null) {
				if (!stateList.isEmpty()) {
					String[] st = stateList.remove(stateList.size() - 1);
					parentUuid = st[0];
					currentPage = Integer.parseInt(st[1]);
				}
				list.clear();
				list.addAll(oriList);
				adapter.notifyDataSetChanged();
			} else {
				finish();
			}
		} else if (v.getId() == R.id.btn_selected) {// 多选
			// Codes are joined with "$", so picks 001 and 002 return "001$002" under result code
			// 1000. With no picks, 1000 is returned with no data.
			if (inputTag == null) {
				String[] returnArr = { "", "" };
				if (orgMapAct.size() > 0) {
					for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
						OrgAndAct temp = entry.getValue();
						if ("".equals(returnArr[1])) {
							returnArr[1] = temp.getCractCode();
						} else {
							returnArr[1] += "$" + temp.getCractCode();
						}
					}
					Intent intent = getIntent();
					intent.putExtra("cractCode", returnArr[1]);
					setResult(1000, intent);
					finish();
				} else {
					setResult(1000, null);
					finish();
				}
			} else {
				// 判断多选返回结果
				if (orgMapAct.size() > 0) {
					String returnName = "";
					String cractCodes = "";
					for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
						OrgAndAct temp = entry.getValue();
						typeSelect = "person";
						if ("".equals(returnName)) {
							returnName = temp.getCractName();
						} else {
							returnName += "；" + temp.getCractName();
						}
						if ("".equals(cractCodes)) {
							cractCodes = temp.getCractCode();
						} else {
							cractCodes += "@" + temp.getCractCode();
						}
					}
					String jsrStr = returnName + "&&&" + cractCodes;
					sendIntent = new Intent();
					sendIntent.setAction("com.jsr");
					sendIntent.putExtra("data", jsrStr);
					sendIntent.putExtra("inputTag", inputTag);
					sendOrderedBroadcast(sendIntent, null);
					setResult(666, sendIntent);
					finish();
				} else {
					sendIntent = new Intent();
					sendIntent.setAction("com.jsr");
					sendIntent.putExtra("data", "&&&");
					sendIntent.putExtra("inputTag", inputTag);
					sendOrderedBroadcast(sendIntent, null);
					setResult(666, sendIntent);
					finish();
				}
				// finish() does not end this method, so the copy into allmaps still runs before
				// orgMapAct is cleared.
				putAllMap();
			}
			orgMapAct = null;
		} else if (v.getId() == R.id.ivRight) {// 显示已选
			// The head bar's right button opens the popup listing the current picks.
			menu.show(orgMapAct, adapter);
		}else if (v.getId() == R.id.iv_delete) {// 清空搜索关键字
			isloadmore = false;
			search.setText("");
		
		}
	}

	private void putAllMap() {
		// Copies only name, code, uuid and node type into new objects, so the cache does not share
		// the live row objects.
		LinkedHashMap<String, OrgAndAct> tempMap = new LinkedHashMap<String, OrgAndAct>();
		Iterator<String> it = orgMapAct.keySet().iterator();
		while (it.hasNext()) {
			OrgAndAct temp = new OrgAndAct();
			String key = it.next();
			OrgAndAct value = orgMapAct.get(key);
			temp.setCractName(value.getCractName());
			temp.setCractCode(value.getCractCode());
			temp.setUuid(value.getUuid());
			temp.setCmmNodeType(value.getCmmNodeType());
			tempMap.put(key, temp);
		}
		allmaps.put(inputTag, tempMap);
	}

	private void onLoad() {
		// Stops both XListView spinners and stamps the refresh time.
		lvContacts.stopRefresh();
		lvContacts.stopLoadMore();
		lvContacts.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Runs on the main thread after the current message. onLoad is called as soon as the
		// request is sent, not when the reply arrives.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage++;
				isloadmore = true;
				updateContactsAndPeo(parentUuid, currentPage);
				onLoad();
			}
		}, 0);
	}

	/**
	 * Message 1 replaces the list outright. Message 2 first saves the current list on listUitil,
	 * then appends or replaces using the same 150-row rule. Unlike the network reply, it records
	 * nothing on stateList.
	 */
	public class UiHandler extends Handler {
		public UiHandler() {

		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				list = (List<OrgAndAct>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				Log.w("orm_con", list.toString());
				break;

			case 2:
				// 保存当前列表，供返回上一级时恢复
				listUitil.addList(list);
				List<OrgAndAct> listNew = (List<OrgAndAct>) msg.obj;
				if (listNew.size() < 150) {
					lvContacts.setPullLoadEnable(false);
				}else{
					lvContacts.setPullLoadEnable(true);
				}
				// 在加载更多里面
				if (isloadmore) {
					list.addAll(listNew);
				} else {
					list = listNew;
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				Log.w("orm_con", list.toString());
				break;

			default:
				break;
			}

		}
	}

}
