/*
 * Shows a paged, searchable list of people and organisation nodes, letting the user open
 * organisations and a person's detail screen. Loads are requested from the hosting MActivity
 * through getLocationData with the static uiHandler. getData, searchGetData and searchGetData1
 * fetch JSON on background threads, parse it with togetJson, which also caches each row in the
 * UserDepartment table, and post a numbered message. UiHandler then replaces or appends adapter
 * rows on the main thread and advances pageStart by pageLimit. mapPartenUuid records each
 * organisation opened, and getData reads its deepest entry to pick which cached rows to use.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

/*
 * 活动联系人
 */
public class TCContactsActFragment extends Fragment implements
        TCListView.IXListViewListener {

    public static RelativeLayout searchView;
    /**
     * Static, so the text box of the most recently created view is the one reached from outside;
     * timerSearch also reads it.
     */
    public static EditText search;//搜索框
    ImageView iv_delete;
    TCListView lvContacts;
    Context context;
    ProgressDialog pro;
    /**
     * Written by the background thread in getData and read by UiHandler case 1, so it holds the
     * rows of the last completed fetch.
     */
    List<ActAndXiHUOrg> list;//加载的数据
    public List<ActAndXiHUOrg> list_self;//组织结构数据
    TCActAndOrgAdapter adapter;
    public String action = "";
    /**
     * Page size sent as page.limit; a page shorter than this is taken to be the last, which turns
     * pull-to-load off.
     */
    public final int pageLimit = 200;
    public int pageStart = 0;
    /**
     * Browse offset saved in UiHandler case 1, so clearing the search can put pageStart back where
     * browsing had reached.
     */
    public int ppageStart = 0;
    public String parentUuid = "";
    DBHelper dbHelper;
    /**
     * Opened organisations keyed "1", "2", …, each key being the map size plus one at insert time,
     * so the largest key equals size() and names the deepest level.
     */
    public Map<String, String> mapPartenUuid;
    TCComActivity common = new TCComActivity();
    public static String str_search = "";
    boolean ser = false;
    boolean isload = false;
    boolean istimer = false;
    /**
     * Static and replaced on every onCreateView, so background threads and MActivity post to the
     * handler of the newest view.
     */
    public static UiHandler uiHandler;
    boolean isLoadMore = true;

    /**
     * Sets up state in order: parentUuid and the first map entry must exist before the first
     * getLocationData call, and uiHandler and the adapter are created before that call is made
     * with them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_xi_hu_act,
                container, false);
        dbHelper = new DBHelper(getActivity());
        mapPartenUuid = new HashMap<String, String>();
        list_self = new ArrayList<ActAndXiHUOrg>();
        list = new ArrayList<ActAndXiHUOrg>();
        parentUuid = MActivity.parendUuid;
        // The map is empty here, so the starting organisation goes under key "1".
        mapPartenUuid.put((mapPartenUuid.size() + 1) + "", parentUuid);
        action = ((TCComActivity) getActivity()).getAreaPhoneBookUrl();

        searchView = (RelativeLayout) view.findViewById(R.id.searchView);
        search = (EditText) view.findViewById(R.id.search_act);
        search.addTextChangedListener(new TextWatcher() {

            @SuppressLint("NewApi") @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Kept in the static field so onLoadMore can send the current query text with
                // later pages.
                str_search = s.toString().trim();
                System.out.println(s);
                // An empty box leaves search mode: ser is cleared and the saved browse offset
                // restored before reloading the current organisation.
                if (s.toString().trim().isEmpty()) {
                    ser = false;
                    pageStart = ppageStart;
                    ((MActivity) getActivity()).getLocationData(
                            "", parentUuid, uiHandler);
                } else {
                    ((MActivity) getActivity()).getLocationData(
                            str_search, "", uiHandler);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        iv_delete = (ImageView) view.findViewById(R.id.iv_delete_act);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires onTextChanged above, which issues its own reload,
                // so two loads of the same organisation are requested.
                search.setText("");
                ser = false;
                pageStart = ppageStart;
                ((MActivity) getActivity()).getLocationData(
                        "", parentUuid, uiHandler);
                // Restores pull-to-load to what the last browse page in UiHandler case 1 allowed.
                if (isLoadMore)
                    lvContacts.setPullLoadEnable(true);
                else
                    lvContacts.setPullLoadEnable(false);
            }
        });

        uiHandler = new UiHandler();
        adapter = new TCActAndOrgAdapter(getActivity());
        lvContacts = (TCListView) view.findViewById(R.id.lv_ContactsAct);
        lvContacts.setAdapter(adapter);
        ((MActivity) getActivity()).getLocationData("", parentUuid, uiHandler);
        // Pull-to-refresh is off, since onRefresh does nothing; pull-to-load stays off until a
        // page result turns it on.
        lvContacts.setPullRefreshEnable(false);
        lvContacts.setPullLoadEnable(false);
        lvContacts.setXListViewListener(this);

        lvContacts.setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ActAndXiHUOrg actAndXiHUOrg = adapter.getList().get(position);
                // Node type "U" or "0" marks a person, whose uuid goes to the detail screen; any
                // other type is treated as an organisation and opened in place.
                if ("U".equals(actAndXiHUOrg.getCmmNodeType()) | "0".equals(actAndXiHUOrg.getCmmNodeType())) {//人
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PersonalInfoActivity.class);
                    intent.putExtra("Uuid", actAndXiHUOrg.getUuid());
                    startActivity(intent);
                } else {//组织
                    // Pushing the uuid as the next depth lets getData later read this organisation
                    // as the current parent.
                    mapPartenUuid.put((mapPartenUuid.size() + 1) + "", actAndXiHUOrg.getUuid());
                    ((MActivity) getActivity()).getLocationData("",
                            actAndXiHUOrg.getUuid(), uiHandler);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        super.onAttach(activity);
    }

    /**
     * 获取职员
     */
    public void getData(final String action) {
        ProgressDialog pro = new ProgressDialog(context);
        list = new ArrayList<ActAndXiHUOrg>();
        new Thread() {
            public void run() {
                TCHttpUtil hutil = new TCHttpUtil();
                String pUuid = "";
                if (mapPartenUuid != null) {
                    int depth = mapPartenUuid.size();
                    // With keys "1".."n", get(size) returns the newest entry; for example after
                    // opening two organisations the size is 3 and key "3" is read.
                    if (mapPartenUuid.size() > 0)
                        pUuid = mapPartenUuid.get(depth + "");
                    else
                        pUuid = parentUuid;
                } else {
                    pUuid = parentUuid;
                }
                String addTime = dbHelper.getAddTime(pUuid);
                if ("".equals(addTime)) {
                    list = togetJson(hutil
                            .httpGet(action));
                    // What 1 makes UiHandler read the list field, so that field has to be assigned
                    // before this send.
                    uiHandler
                            .sendEmptyMessage(1);
                } else {
                    if (TimeUtile.getTimeDiffer(addTime)) {
                        if (dbHelper.isDel(pUuid, "UserDepartment")) {
                            list = togetJson(hutil
                                    .httpGet(action));
                            uiHandler
                                    .sendEmptyMessage(1);
                        }
                    } else {
                        list = dbHelper
                                .getActAndOrgList(new String[]{pUuid},
                                        "select * from UserDepartment where cractCrorgUuid=?");
                        uiHandler
                                .sendEmptyMessage(1);
                    }
                }
            }
        }.start();
    }

    /**
     * Search pages go out as POST and come back as what 2, which appends when pageStart is not
     * zero.
     */
    private void searchGetData(final String url) {
        new Thread() {
            List<ActAndXiHUOrg> list_search;

            public void run() {
                TCHttpUtil hutil = new TCHttpUtil();
                list_search = togetJson(hutil.httpPost(url));
                Message msg = new Message();
                msg.what = 2;
                msg.obj = list_search;
                uiHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Same as searchGetData but posts what 3, which always replaces the adapter rows, suiting a
     * first search page.
     */
    private void searchGetData1(final String url) {
        new Thread() {
            List<ActAndXiHUOrg> list_search;

            public void run() {
                TCHttpUtil hutil = new TCHttpUtil();

                list_search = togetJson(hutil.httpPost(url));
                Message msg = new Message();
                msg.what = 3;
                msg.obj = list_search;
                uiHandler.sendMessage(msg);
            }
        }.start();
    }

    Timer tExit = null;

    @Override
    public void onLoadMore() {
        if (!isload) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClearList = false;
                    TCHttpUtil hutil = new TCHttpUtil();
                    // Builds the page request from the current parent, the URL-encoded query and
                    // the page window; for example with pageStart 200 it asks for
                    // page.start=200&page.limit=200.
                    String action = TCContactsActFragment.this.action
                            + "?parentUuid=" + parentUuid + "&text="
                            + common.Utf8URLencode(str_search)
                            + "&page.start=" + pageStart + "&page.limit="
                            + pageLimit;
                    if (ser) {
                        searchGetData(action);
                    } else {
                        getData(action);
                    }
                    // Stops the footer spinner and clears isload right after the load starts, not
                    // when its result arrives.
                    onXListstop();
                }
            }, 800);
            isload = true;
        }
    }

    public boolean isClearList = false;

    @Override
    public void onRefresh() {
    }

    /**
     * stop refresh
     */
    private void onXListstop() {
        lvContacts.stopLoadMore();
        isload = false;
    }

    /**
     * After 500 ms, and only if the box holds text other than "1", starts a first search page from
     * offset 0 and switches to search mode.
     */
    private void timerSearch() {
        tExit = new java.util.Timer();
        tExit.schedule(new TimerTask() {
            @SuppressLint("NewApi") @Override
            public void run() {
                if (!search.getText().toString().trim().isEmpty()
                        && !"1".equals(search.getText().toString().trim())) {
                    pageStart = 0;
                    String action = TCContactsActFragment.this.action
                            + "?parentUuid=" + parentUuid + "&text="
                            + common.Utf8URLencode(search.getText().toString().trim())
                            + "&page.start=" + pageStart + "&page.limit="
                            + pageLimit;
                    ser = true;
                    searchGetData1(action);
                }
            }
        }, 500);
        istimer = true;
    }

    /**
     * Needs timerSearch to have run first, since tExit is only assigned there.
     */
    private void timerCancel() {
        tExit.cancel();
        istimer = false;
    }

    /**
     * Turns a JSON array into rows and stores each in UserDepartment as it goes; an exception, for
     * bad JSON or a missing required key, ends the loop and returns the rows parsed so far,
     * possibly none.
     */
    public List<ActAndXiHUOrg> togetJson(String hcontent) {
        List<ActAndXiHUOrg> list1 = new ArrayList<ActAndXiHUOrg>();
        try {
            JSONArray jsonArray = new JSONArray(hcontent);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                ActAndXiHUOrg org = new ActAndXiHUOrg();
                org.setCmmNodeType(obj.getString("cmmNodeType"));
                if (obj.has("cractName"))
                    org.setCractName(obj.getString("cractName"));
                // Type "U" rows take post, virtual number and mobile, and other rows take the
                // organisation full name and level code; all four keys are read without a has
                // check, so a missing one ends parsing.
                if ("U".equals(obj.getString("cmmNodeType"))) {
                    org.setCractFullName(obj.getString("cractPost"));
                    org.setCractVirtualNum(obj.getString("cractVirtualNum"));
                    org.setCractMobile(obj.getString("cractMobile"));
                } else {
                    org.setCrorgFullName(obj.getString("crorgFullName"));
                    org.setCrorgLevelCode(obj.getString("crorgLevelCode"));
                }
                if (obj.has("cractEmail"))
                    org.setCractEmail(obj.getString("cractEmail"));
                // When present, crorgNum overwrites the virtual number set above.
                if (obj.has("crorgNum"))
                    org.setCractVirtualNum(obj.getString("crorgNum"));
                if (obj.has("cractdepartment"))
                    org.setCractdepartment(obj.getString("cractdepartment"));
                if (obj.has("cractCode"))
                    org.setCractCode(obj.getString("cractCode"));
                // An absent key or the literal text "null" files the row under the current
                // parentUuid, so the cache query by cractCrorgUuid in getData can find it.
                if (obj.has("cractCrorgUuid")) {
                    org.setCractCrorgUuid("null".equals(obj.getString("cractCrorgUuid")) ? parentUuid : obj.getString("cractCrorgUuid"));
                } else {
                    org.setCractCrorgUuid(parentUuid);
                }
                org.setUuid(obj.getString("uuid"));
                org.setCmmNodeType(obj.getString("cmmNodeType"));
                // The add time stamped here is what getData later reads back to decide whether the
                // cache is used.
                org.setAddTime(TimeUtile.getDate("yyyy-MM-dd hh-mm-ss"));
                list1.add(org);
                dbHelper.insertUserDepartment(org, "UserDepartment");
            }
        } catch (Exception e) {
            System.out.println(e.getMessage().toString());
        }
        return list1;
    }

    public class UiHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    // Row count before the update, used to scroll to the first added row when a
                    // later page is appended.
                    int position = 0;
                    if (adapter.getList() != null)
                        position = adapter.getList().size();
                    if (list != null && list.size() > 0) {
                        // Offset 0 or no adapter rows means a fresh list, so rows are replaced;
                        // otherwise the page is appended. An empty page changes neither the rows
                        // nor the offsets.
                        if (pageStart == 0 || adapter.getList() == null)
                            adapter.setList(list);
                        else
                            adapter.getList().addAll(list);
                        lvContacts.setAdapter(adapter);
                        pageStart += pageLimit;
                        ppageStart = pageStart;
                    }
                    // For example 200 rows keep pull-to-load on and move pageStart from 0 to 200;
                    // a following page of 50 is appended, pageStart becomes 400, and pull-to-load
                    // turns off.
                    if (list.size() < pageLimit) {
                        lvContacts.setPullLoadEnable(false);
                        isLoadMore = false;
                    } else {
                        lvContacts.setPullLoadEnable(true);
                        isLoadMore = true;
                    }

                    // Only when a full page was shown before, meaning an append, does the list
                    // jump to the first new row.
                    if (position >= pageLimit) {
                        lvContacts.setSelection(position);
                        lvContacts.setSelected(true);
                    }
                    break;
                case 2:
                    int position1 = 0;
                    if (adapter.getList() != null)
                        position1 = adapter.getList().size();
                    List<ActAndXiHUOrg> list2 = (List<ActAndXiHUOrg>) msg.obj;
                    // Search results follow the same replace-or-append rule by pageStart, but
                    // unlike case 1 the offset advances even for an empty page and ppageStart is
                    // left alone.
                    if (pageStart == 0) {
                        adapter.setList(list2);
                    } else {
                        adapter.getList().addAll(list2);
                    }
                    pageStart += pageLimit;
                    lvContacts.setAdapter(adapter);
                    if (list2.size() < pageLimit)
                        lvContacts.setPullLoadEnable(false);
                    else
                        lvContacts.setPullLoadEnable(true);
                    if (position1 >= pageLimit) {
                        lvContacts.setSelection(position1);
                        lvContacts.setSelected(true);
                    }
                    break;
                case 3:
                    List<ActAndXiHUOrg> list3 = (List<ActAndXiHUOrg>) msg.obj;
                    adapter.setList(list3);
                    pageStart += pageLimit;
                    lvContacts.setAdapter(adapter);
                    if (list3.size() < pageLimit)
                        lvContacts.setPullLoadEnable(false);
                    else
                        lvContacts.setPullLoadEnable(false);
                    break;
                case 4:
                    // Replaces the rows with the list carried in the message and refreshes the
                    // view without touching the paging offsets.
                    adapter.setList((List<ActAndXiHUOrg>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    }
}
