/*
 * Shows a paged list in an XListView driven by a page configuration. The configuration either
 * arrives as JSON in the arguments or is fetched from the onClick address through GetConfigInfo,
 * with this fragment as the callback. Once a model exists, an adapter is built over chatListData
 * and pages are fetched with getData, whose response handler appends rows and turns load-more on
 * or off. onResume reloads from page one unless the static isNeedRefrsh flag was cleared. A
 * broadcast receiver registered in init either reloads everything or patches the like count of one
 * row in place.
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

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.ListFormAdapter1;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListFormFragment1 extends Fragment implements GetConfigInfo.ConfigInfo, XListView.IXListViewListener {
    /**
     * Static, so any code can clear it to make the next onResume of any instance skip one reload;
     * onResume sets it back to true.
     */
    public static boolean isNeedRefrsh = true;
    private List<Map<String, String>> chatListData;
    private HeadBar headBar;
    private XListView myListView1;
    private ListFormAdapter1 listFormAdapter1;
    private ActionUtil actionUtil;
    private GetConfigInfo getConfigInfo;
    /**
     * Configuration address taken from the arguments; when present it overrides any model passed
     * in.
     */
    private String ONCLICK = "";
    private ConfigModel model = null;
    private RefreshDataBroadcastReceiver fbr;
    /**
     * Page number, starting at 1, sent as page=. It is rolled back when a later page fails to
     * parse, so the next load-more asks for that page again.
     */
    private int pagestart = 1;
    private int pageSize = 20;

    @SuppressLint("NewApi")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            ONCLICK = getArguments().getString("onClick", "");
            String respoentString = getArguments().getString("model", "");
            if (!TextUtils.isEmpty(respoentString)) {
                model = new Gson().fromJson(respoentString, ConfigModel.class);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_listview, null);
        init(view);
        return view;
    }

    private void init(View view) {
        this.myListView1 = (XListView) view.findViewById(R.id.xListView1);
        myListView1.setPullLoadEnable(false);
        myListView1.setPullRefreshEnable(false);
        myListView1.setXListViewListener(this);
        this.headBar = (HeadBar) view.findViewById(R.id.headBar);
        this.headBar.setHeadBarOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right-button addresses containing openRSView open another configured view
                // through getConfigInfo. Every other right-button action, and the back button,
                // goes through setOnclick with the model's menus and template id.
                switch (v.getId()) {
                    case R.id.tvBack:
                        actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,
                                model.viewDesign.menus, "", model.viewTemplate.id);
                        break;

                    case R.id.ivRight:
                        if (model.viewDesign.top.rightButton.onClick.contains("openRSView")) {
                            actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption);
                        } else {
                            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption,
                                    model.viewDesign.menus, "", model.viewTemplate.id);
                        }
                        break;
                }
            }
        });
        // A remote configuration replaces the argument model. model stays null until configInfo
        // runs, so the adapter block below is skipped and configInfo builds the adapter instead.
        if (!TextUtils.isEmpty(ONCLICK))
            this.model = null;
        this.actionUtil = new ActionUtil(getActivity());
        this.getConfigInfo = new GetConfigInfo(this, getActivity());
        this.fbr = new RefreshDataBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.refreshdata");
        filter.addAction("refresh");
        // Registered on the activity for two actions: com.refreshdata reloads the list and refresh
        // patches one row. It is unregistered in onDestroyView.
        getActivity().registerReceiver(fbr, filter);
        if (!TextUtils.isEmpty(ONCLICK))
            this.getConfigInfo.getConfigInfoData(ONCLICK);
        if (model != null) {
            this.chatListData = new ArrayList<>();
            this.listFormAdapter1 = new ListFormAdapter1(getActivity(), this.chatListData, this.model, this.actionUtil);
            this.myListView1.setAdapter(this.listFormAdapter1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // There is nothing to show until a model exists, which in the remote case means until
        // configInfo has run.
        if (model == null)
            return;
        if (!TextUtils.isEmpty(model.viewData.ds_Main.url)) {
            // Clearing the rows and resetting pagestart before getData makes this a full reload,
            // not an append.
            if (isNeedRefrsh) {
                chatListData.clear();
                pagestart = 1;
                getData(model.viewData.ds_Main.url);
            }else{
                // A cleared flag skips exactly one reload and is then restored.
                isNeedRefrsh = true;
            }
        }
        // Inside HomePageActivity the activity's own head bar shows the top info; elsewhere this
        // fragment's headBar is made visible and filled.
        if (getActivity() instanceof HomePageActivity) {
            ((HomePageActivity) getActivity()).setHeadbar(model, getActivity());
        } else {
            this.headBar.setVisibility(View.VISIBLE);
            this.headBar.setTopInfo(model.viewDesign.top);
        }
    }

    @Override
    public void configInfo(String jsonStr) {
        // Rebuilds the row list and adapter from scratch, so any rows from an earlier model are
        // dropped.
        this.model = new Gson().fromJson(jsonStr, ConfigModel.class);
        if (getActivity() instanceof HomePageActivity) {
            ((HomePageActivity) getActivity()).setHeadbar(model, getActivity());
        }
        if (model != null) {
            this.chatListData = new ArrayList<>();
            this.listFormAdapter1 = new ListFormAdapter1(getActivity(), this.chatListData, this.model, this.actionUtil);
            this.myListView1.setAdapter(this.listFormAdapter1);
            getData(model.viewData.ds_Main.url);
        }
    }

    /**
     * Appends & when it is missing, then sets page= to pagestart. With pagestart 3, "a?page=1"
     * becomes "a?page=1&", its tail "page=1&" is cut at the first & to "page=1" and replaced,
     * giving "a?page=3&". "a?id=5" instead becomes "a?id=5&page=3&". The trailing & guarantees
     * that indexOf("&") finds a match in the first branch.
     */
    private void getData(String modelUrl) {
        if (TextUtils.isEmpty(modelUrl))
            return;
        modelUrl = modelUrl + (("&".equals(modelUrl.substring(modelUrl.length() - 1, modelUrl.length()))) ? "" : "&");
        String pageUrl = "";
        if (modelUrl.indexOf("page=") != -1) {
            String subUrl = modelUrl.substring(modelUrl.indexOf("page="), modelUrl.length());
            pageUrl = modelUrl.replace(subUrl.substring(0, subUrl.indexOf("&")), "page=" + pagestart);
        } else {
            pageUrl = modelUrl + "page=" + pagestart + "&";
        }
        final String finalUrl = ((CommonActivitySupport) getActivity()).getHttpUrl(pageUrl);
        new StringRequestUtil(getActivity(), finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is a static field of StringRequestUtil and is dismissed here
                // before any other check.
                if (StringRequestUtil.dialog != null)
                    StringRequestUtil.dialog.dismiss();
                // The fragment may have been detached before the response arrived; without this
                // check the calls on getActivity() below would throw.
                if (getActivity() == null)
                    return;
                IndexDataModel indexDataModel = (IndexDataModel) ((CommonActivitySupport) getActivity()).analyseJsonUtil
                        .AnalyseJson(finalUrl, response, getActivity(), "IndexDataModel");
                // On a failed or empty page the counter is undone (except on page 1) and the list
                // is left as it was.
                if (indexDataModel == null || indexDataModel.listData == null) {
                    if (pagestart > 1)
                        pagestart--;
                    return;
                }
                chatListData.addAll(indexDataModel.listData);
                // A short page means there are no more pages, so pull-to-load is switched off; a
                // full page switches it back on.
                if (indexDataModel.listData.size() < pageSize) {
                    myListView1.setPullLoadEnable(false);
                } else {
                    myListView1.setPullLoadEnable(true);
                }
                listFormAdapter1.notifyDataSetChanged();
                // Only a first page jumps back to the top; appended pages keep the scroll
                // position.
                if (pagestart == 1)
                    myListView1.setSelection(0);
            }
        }, "正在加载,请稍候...");
    }

    /**
     * Row index in chatListData of the item that the likeRefresh broadcast updates. It is static,
     * so it is shared by all instances and can be set from outside this class.
     */
    public static int wechatPosition = -1;

    class RefreshDataBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (model == null)
                return;
            // Same full reload as in onResume.
            if ("com.refreshdata".equals(action)) {
                if (!TextUtils.isEmpty(model.viewData.ds_Main.url)) {
                    chatListData.clear();
                    pagestart = 1;
                    getData(model.viewData.ds_Main.url);
                }
            } else if ("refresh".equals(action)) {
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                String type = intent.getStringExtra("type");
                if (isSuccess) {
                    if ("likeRefresh".equals(type)) {
                        String likeStr = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.likes);
                        // The row is updated only when it already holds the like key. An explicit
                        // likesNum extra replaces the count; otherwise the stored count, which
                        // must parse as an integer, is raised by one, so "4" becomes "5".
                        Map<String, String> tempMap = chatListData.get(wechatPosition);
                        if (tempMap.containsKey(likeStr)) {
                            String curLikes = tempMap.get(likeStr);
                            if (intent.hasExtra("likesNum")) {
                                tempMap.put(likeStr, intent.getStringExtra("likesNum"));
                            } else {
                                tempMap.put(likeStr, "" + (Integer.parseInt(curLikes) + 1));
                            }
                            // Only a visible row is redrawn, through its on-screen child view.
                            // With rows 10 to 15 visible and wechatPosition 12, child 2 is
                            // updated.
                            final int visiblePosition = myListView1.getFirstVisiblePosition();
                            final int lastVisiblePosition = myListView1.getLastVisiblePosition();
                            if (wechatPosition >= visiblePosition && wechatPosition <= lastVisiblePosition) {
                                View view = myListView1.getChildAt(wechatPosition - visiblePosition);
                                listFormAdapter1.updateView(view, wechatPosition);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty because init disables pull-to-refresh.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // stopLoadMore is called right away, not when the response arrives. getData's handler
        // rolls the page counter back if the response does not parse.
        pagestart++;
        getData(model.viewData.ds_Main.url);
        myListView1.stopLoadMore();
    }

    @Override
    public void onDestroyView() {
        // fbr is cleared after unregistering so that onDestroy does not unregister it a second
        // time.
        super.onDestroyView();
        if (fbr != null) {
            getActivity().unregisterReceiver(fbr);
            fbr = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fbr != null)
            getActivity().unregisterReceiver(fbr);
    }
}
