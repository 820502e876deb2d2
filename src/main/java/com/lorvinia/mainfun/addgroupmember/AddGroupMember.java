/*
 * Lets the user walk an organization tree, tick people and hand their codes back to the caller.
 * Navigation is a stack kept in mapT under keys 0..size-1, where each entry is either a bare node
 * uuid or a search entry "uuid,search text,title"; ticked people are kept in mapGroup as uuid to
 * code. Lists come from DBGetData.getLocationData, which is given uiHandler, or from Inquiry,
 * which fetches and parses on a worker thread and posts the rows to uiHandler, which puts them in
 * the adapter. The send button joins the chosen codes and finishes with result code 1000.
 */
package com.lorvinia.mainfun.addgroupmember;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.dbmanager.DBHelper;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.util.DBGetData;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.view.TCHeadBar;
import com.lorvinia.view.TCListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组人员添加
 */
public class AddGroupMember extends TCComActivity implements TCListView.IXListViewListener {

    /**
     * Page index; onLoadMore multiplies it by currentPageSize to get a row offset, and clearing
     * the search resets it to 0.
     */
    public int currentPage = 0;//通讯录页数
    public final int currentPageSize = 200;//每页条数
    /**
     * Node whose children are queried; it is the first stack entry and is replaced by the uuid of
     * any org row the user opens.
     */
    public String parentUuid = "589A2BED96F34EBD954AE6153E3A1753";//查询节点
    TCHeadBar headBar;
    Intent intent;
    Bundle bl;
    ProgressDialog progressDialog;
    AddGroupMemberAdapter adapter;
    DBHelper dbHelper;
    TCListView lvContacts;//通讯录列表
    Activity activity;// 当前activity
    private Handler mHandler;
    /**
     * Stored as the third part of each search entry and restored from the stack when the search is
     * cleared.
     */
    public static String titleName = "\u0368\u0476\u00bc";// 标题栏名字
    /*****************************通讯录查询***********************************/
    public RelativeLayout searchView;
    public EditText search;
    public String searchName = "";
    public Boolean isDitTimes = false;// 状态
    /**
     * While false, the text listener ignores changes, so text set by code or during a row tap does
     * not edit the stack.
     */
    public Boolean isSeaChange = true;// 设置为是否可编辑
    public Boolean isAddMore = false;// 设置为非加载更多
    public Boolean isExit = true;//是否退出C
    Timer searchTimer = null;
    /*****************************通讯录查询***********************************/
    public static Map<Integer, String> mapT;
    /**
     * Ticked people, uuid to cractCode; the adapter reads it on each redraw to set the checkboxes.
     */
    public static Map<String, String> mapGroup;
    ImageView iv_delete; //清空
    /**
     * Created near the end of setUpViewAndData, before the first load that is given this handler.
     */
    public UiHandler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setUpViewAndData(Bundle savedInstanceState) {

        // 加载布局界面
        super.setUpViewAndData(savedInstanceState);

        setContentView(R.layout.activity_addgroupmember);

        mHandler = new Handler();

        dbHelper = new DBHelper(this);
        // 头部工具栏
        headBar = (TCHeadBar) findViewById(R.id.headBar);
        headBar.setWidgetClickListener(this);
        // The right icon is hidden and the send button shown, labelled from a string resource.
        headBar.getImgRight().setVisibility(View.INVISIBLE);
        headBar.getBtnSend().setVisibility(View.VISIBLE);
        headBar.getBtnSend().setText(getResourcesString(R.string.tsqd));

        searchView = (RelativeLayout) findViewById(R.id.searchView1);
        search = (EditText) findViewById(R.id.search);

        // 监听匹配
        search.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // 设置为非加载更多
                if (!isSeaChange | searchView.getVisibility() != View.VISIBLE) {
                    return;
                }

                // With a search active and a search entry on top, that entry is overwritten with
                // the new text instead of stacked, and dropped if the box is now empty; otherwise
                // a new search entry is pushed. Example: stack {0: root}, typing "zh" gives {0:
                // root, 1: "root,zh,title"}; typing "zha" then overwrites key 1.
                if (!"".equals(searchName) && mapT.get(mapT.size() - 1).contains(",")) {
                    // 取出最后一条程序并更新
                    searchName = search.getText().toString();
                    mapT.remove(mapT.size() - 1);
                    if (!"".equals(searchName)) {
                        mapT.put(mapT.size(),
                                parentUuid + "," + searchName + ","
                                        + titleName);
                    }
                } else {
                    // 若不存在上一次则直接添加至最后
                    searchName = search.getText().toString();
                    mapT.put(mapT.size(), parentUuid + "," + searchName + ","
                            + titleName);
                }

                // The query fires one second later and reads parentUuid, searchName and
                // currentPage as they are then, not as they were when typed.
                timerSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //清空
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the box is already empty. Otherwise it blocks the text
                // listener during setText(""), pops the search entry and restores state from the
                // new top: a search entry gives parent, text and title from its three comma parts,
                // a bare uuid gives the parent with empty text, and an empty stack gives the
                // default title and an empty parent. Page 0 is then fetched and the title set on
                // MActivity's head bar if it exists.
                if (search.getText().toString() == null || "".equals(search.getText().toString())) {
                } else {
                    isSeaChange = false;
                    isDitTimes = false;
                    isAddMore = false;
                    search.setText("");
                    // 移除map中最后一项
                    mapT.remove(mapT.size() - 1);
                    if (mapT.size() > 0 && mapT.get(mapT.size() - 1).contains(",")) {
                        titleName = mapT.get(mapT.size() - 1).split(",")[2];
                        searchName = mapT.get(mapT.size() - 1).split(",")[1];
                        parentUuid = mapT.get(mapT.size() - 1).split(",")[0];
                    } else if (mapT.size() > 0) {
                        searchName = "";
                        parentUuid = mapT.get(mapT.size() - 1);
                    } else {
                        titleName = "\u0368\u0476\u00bc";
                        searchName = "";
                        parentUuid = "";
                    }
                    currentPage = 0;
                    Inquiry(parentUuid, searchName, currentPage, currentPageSize);
                    if (MActivity.headBar != null) MActivity.headBar.setTitle(titleName);
                    isSeaChange = true;
                }
            }
        });

        // The stack starts with the root uuid at key 0; the text listener reads the top entry, so
        // it must exist before any typing.
        mapT = new HashMap<Integer, String>();
        // 初始化首页节点
        mapT.put(mapT.size(), parentUuid);
        mapGroup = new HashMap<String, String>();
        lvContacts = (TCListView) findViewById(R.id.lv_Org);

        activity = this;

        intent = new Intent();
        bl = new Bundle();

        // 应用adapter
        adapter = new AddGroupMemberAdapter(activity);
        // 初始化首页data结构
        lvContacts.setAdapter(adapter);
        // 禁用刷新
        lvContacts.setPullRefreshEnable(false);
        lvContacts.setPullLoadEnable(false);
        lvContacts.setXListViewListener(this);

        // 查看详情
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Person rows (node type "U" or "0") toggle their checkbox and their mapGroup entry;
            // any other row is an org whose uuid becomes the parent, is pushed on the stack and
            // has its children loaded from local data.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 设置为非加载更多
                isSeaChange = false;
                isAddMore = false;
                isDitTimes = false;
                Log.d("log", adapter.getList().get(position).getCmmNodeType());
                // 人员节点勾选，其他节点进入下一层
                if (("U".equals(adapter.getList().get(
                        position).getCmmNodeType()) | ("0".equals(adapter.getList().get(
                        position).getCmmNodeType())))) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        mapGroup.remove(adapter.getList().get(position).getUuid());
                    } else {
                        mapGroup.put(adapter.getList().get(
                                position).getUuid(), adapter.getList().get(
                                position).getCractCode());
                        checkBox.setChecked(true);
                    }
                } else {
                    parentUuid = adapter.getList().get(position)
                            .getUuid();
                    // 添加一个位置
                    mapT.put(mapT.size(), parentUuid);
                    DBGetData.getLocationData("", parentUuid,
                            uiHandler, AddGroupMember.this);
                }
                isSeaChange = true;
            }
        });

        // 初始化组织架构，从本地加载
        uiHandler = new UiHandler();
        DBGetData.getLocationData("", "",
                uiHandler, AddGroupMember.this);
    }

    /**
     * 通讯录查询定时器，延迟1S再查询
     */
    private void timerSearch() {
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            public void run() {
                Inquiry(parentUuid, searchName, currentPage,
                        currentPageSize);
            }
        }, 1000);
    }

    /**
     * 含模糊查询的步步检索数据获取
     *
     * @param parentUuid     上一层UUID
     * @param searchName     查询人名
     * @param start          查询起始条数
     * @param pageSize       每页条数（请求中固定为200）
     */
    public void Inquiry(final String parentUuid,
                        final String searchName, final int start, final int pageSize) {
        // The HTTP call runs on a new thread because Android forbids network access on the main
        // thread; results reach the views only through uiHandler. The parameters shadow the fields
        // of the same name, so the thread uses the values passed in.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 写数据并显示
                List<ActAndXiHUOrg> currentList = new ArrayList<ActAndXiHUOrg>();
                TCHttpUtil tt = new TCHttpUtil();
                // Example: parentUuid X, text " zh " and start 0 give
                // ...parentUuid=X&text=zh&page.start=0&page.limit=200; only the text is trimmed,
                // then the whole URL is encoded.
                String url = ((TCComActivity) activity)
                        .getAreaPhoneBookUrl() + "parentUuid="
                        + parentUuid + "&text=" + searchName.trim()
                        + "&page.start=" + start
                        + "&page.limit=200";
                // 将要搜索的中文转换为UTF8标准URL
                url = ((TCComActivity) activity).Utf8URLencode(url);
                String getData = tt.httpGet(url);
                // 转化
                currentList = togetJson(getData);
                // 解析json并加载显示adapter
                Message msg = new Message();
                msg.what = 1;
                msg.obj = currentList;
                uiHandler.sendMessage(msg);
            }

            ;
        }.start();
    }

    /**
     * 加载部门数据
     */
    @Override
    public void onLoadMore() {
        // After two seconds on the main thread, moves to the next page and requests its offset:
        // page 1 gives start 200, page 2 gives 400. onLoad stops the footer at once, before the
        // request returns.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage += 1;
                int start = currentPage * currentPageSize;
                // 获取检索人名
                Inquiry(parentUuid, searchName, start,
                        currentPageSize);
                // 设置为加载更多
                isAddMore = true;
                onLoad();
            }

        }, 2000);
    }

    /**
     * 界面停止变化
     */
    private void onLoad() {
        lvContacts.stopRefresh();
        lvContacts.stopLoadMore();
        lvContacts.setRefreshTime("\ufffd\u0578\ufffd");
    }

    /**
     * 解析json 数据
     */
    public List<ActAndXiHUOrg> togetJson(String getData) {
        List<ActAndXiHUOrg> currentList = new ArrayList<ActAndXiHUOrg>();
        try {
            JSONArray jsonArray = new JSONArray(getData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                ActAndXiHUOrg actAndXiHUOrg = new ActAndXiHUOrg();
                actAndXiHUOrg.setCmmNodeType(jsonObj
                        .getString("cmmNodeType"));
                if (jsonObj.has("cractName")) {
                    actAndXiHUOrg.setCractName(jsonObj
                            .getString("cractName"));
                }
                if ("U".equals(jsonObj.getString("cmmNodeType"))) {
                    // For people the post text goes into the full-name field.
                    actAndXiHUOrg.setCractFullName(jsonObj
                            .getString("cractPost"));
                    actAndXiHUOrg.setCractVirtualNum(jsonObj
                            .getString("cractVirtualNum"));
                    actAndXiHUOrg.setCractMobile(jsonObj
                            .getString("cractMobile"));
                } else {
                    actAndXiHUOrg.setCrorgFullName(jsonObj
                            .getString("crorgFullName"));
                    actAndXiHUOrg.setCrorgLevelCode(jsonObj
                            .getString("crorgLevelCode"));
                }
                if (jsonObj.has("cractEmail")) {
                    actAndXiHUOrg.setCractEmail(jsonObj
                            .getString("cractEmail"));
                }
                // When present, crorgNum overwrites the virtual number set above.
                if (jsonObj.has("crorgNum")) {
                    actAndXiHUOrg.setCractVirtualNum(jsonObj
                            .getString("crorgNum"));
                }
                if (jsonObj.has("cractdepartment")) {
                    actAndXiHUOrg.setCractdepartment(jsonObj
                            .getString("cractdepartment"));
                }
                if (jsonObj.has("cractCode")) {
                    actAndXiHUOrg.setCractCode(jsonObj
                            .getString("cractCode"));
                }
                // org.json returns the text "null" for a JSON null; that case and a missing key
                // both fall back to the parentUuid field as it stands when parsing runs.
                if (jsonObj.has("cractCrorgUuid")) {
                    String cractCrorgUuid = "null".equals(jsonObj
                            .getString("cractCrorgUuid")) ? parentUuid
                            : jsonObj.getString("cractCrorgUuid");
                    actAndXiHUOrg.setCractCrorgUuid(cractCrorgUuid);
                } else {
                    // 设置为父UUID
                    actAndXiHUOrg.setCractCrorgUuid(parentUuid);
                }
                actAndXiHUOrg.setUuid(jsonObj.getString("uuid"));
                actAndXiHUOrg.setCmmNodeType(jsonObj
                        .getString("cmmNodeType"));
                actAndXiHUOrg.setAddTime(TimeUtile
                        .getDate("yyyy-MM-dd hh-mm-ss"));
                currentList.add(actAndXiHUOrg);
                dbHelper.insertUserDepartment(actAndXiHUOrg,
                        "UserDepartment");
            }
        } catch (Exception e) {
            System.out.println(e.getMessage().toString());
        }
        return currentList;
    }

    /**
     * 返回上一层或回传所选人员
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.Btn_Back06) {
            if (mapT == null) {
                finish();
            } else {
                if (mapT.size() < 2) {
                    // 返回
                    finish();
                } else {
                    // 移除最后一位
                    mapT.remove(mapT.size() - 1);
                    // Loads the new top entry from local data, passing the uuid part of the
                    // entry.
                    String uuids = mapT.get(mapT.size() - 1).split(",")[0];
                    parentUuid = uuids;
                    DBGetData.getLocationData("", uuids,
                            uiHandler, AddGroupMember.this);
                }
            }
        } else if (view.getId() == R.id.btnSend) { // 发送
            // Codes of ticked people, skipping null and the text "null", are lowercased and joined
            // by "$": "AB" and "Cd" give "ab$cd", in HashMap order rather than tick order.
            String cractCodes = "";
            for (String cractCode : mapGroup.values()) {
                if (cractCode != null && !"null".equals(cractCode)) {
                    if ("".equals(cractCodes)) {
                        cractCodes = cractCode.toLowerCase();
                    } else {
                        cractCodes = cractCodes + "$"
                                + cractCode.toLowerCase();
                    }
                }
            }
            Intent intent = getIntent();
            intent.putExtra("cractCode", cractCodes);
            setResult(1000, intent);
            finish();
        }
    }

    /**
     * 消息传递
     */
    @SuppressLint("HandlerLeak")
    public class UiHandler extends Handler {
        @Override
        @SuppressWarnings("unchecked")
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    // 下层节点
                    List<ActAndXiHUOrg> sonList = (List<ActAndXiHUOrg>) msg.obj;
                    // 设置为非加载更多
                    if (!isAddMore) {
                        isAddMore = false;
                    }
                    adapter.setList(sonList);
                    adapter.notifyDataSetChanged();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 4:
                    List<ActAndXiHUOrg> nodes = (List<ActAndXiHUOrg>) msg.obj;
                    adapter.setList(nodes);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pull refresh is switched off in setUpViewAndData and this does nothing.
     */
    @Override
    public void onRefresh() {

    }
}
