/*
 * Lists downloadable apps from a JSON config and shows each row's download state. setUpViewAndData
 * reads the "model" extra, fills the header, attaches an empty adapter and requests the list data.
 * setListData maps each response row into an AppInfo using keys named in the config. Tapping a row
 * whose action starts with "addAPP" hands its position, APK URL and AppInfo to DownloadService.
 * Progress returns as local broadcasts, received only between onResume and onPause. The receiver
 * copies the status into the matching AppInfo and, when that row is on screen, updates it through
 * its ViewHolder tag.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.AppCenterAdapterTest;
import com.example.risenstapp.listener.OnItemClickListener;
import com.example.risenstapp.model.AppInfo;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.service.DownloadService;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用下載
 */
public class AppCenterActivityTest extends CommonActivitySupport implements OnItemClickListener<AppInfo> {

    private ListView listView;
    private HeadBar headBar;
    private ConfigModel model;
    private ActionUtil actionUtil;
    private AppCenterAdapterTest adapter;
    /**
     * Backing list shared with the adapter. An index here equals the list position sent to
     * DownloadService and returned in its broadcasts.
     */
    private List<AppInfo> mAppInfos;
    /**
     * A new receiver is created on each register and stays null until the first onResume.
     */
    private DownloadReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.layout_appcenter);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is live only while the page is in front, so status broadcasts sent in
        // between are not received.
        register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegister();
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.appcenter_headBar);
        listView = (ListView) findViewById(R.id.xlv_apps);
    }

    private void initData() {
        // Without the extra, model stays null and nothing else is set up: no adapter is attached
        // and no request is made.
        if (!getIntent().hasExtra("model")) {
            toast("初始化失败,请稍候重试");
            return;
        }
        String s = getIntent().getStringExtra("model");
        model = new Gson().fromJson(s, ConfigModel.class);
        actionUtil = new ActionUtil(this);
        initHeadBarData();
        // The adapter must exist before getData, because the response callback calls setData and
        // notifyDataSetChanged on it.
        initAdapter();
        getData();
    }

    private void initHeadBarData() {
        headBar.setTitle(model.viewDesign.top.title);
        if (model.viewDesign.top.leftButton != null) {
            headBar.setLeftText(model.viewDesign.top.leftButton.caption);
            headBar.setBackIsHide(false);
        }
        if (model.viewDesign.top.rightButton != null) {
            headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
            headBar.setRightIsHide(false);
        }
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    private void initAdapter() {
        mAppInfos = new ArrayList<AppInfo>();
        adapter = new AppCenterAdapterTest(this, mAppInfos);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    private void getData() {
        final String url = getHttpUrl(model.viewData.ds_Main.url);
        // Skips the request entirely when the resolved URL is null or empty.
        if (!TextUtils.isEmpty(url)) {
            StringRequestUtil stringRequestUtil = new StringRequestUtil(this, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (StringRequestUtil.dialog != null) {
                        StringRequestUtil.dialog.dismiss();
                    }
                    InfoValueModel infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url, response, AppCenterActivityTest.this, "InfoValueModel");
                    // Returns on an unparseable response or a missing data list, leaving the list
                    // as it was.
                    if (infoValueModel == null || infoValueModel.data == null) {
                        return;
                    }
                    // setListData appends to mAppInfos without clearing it, so every successful
                    // load adds rows after the existing ones.
                    setListData(infoValueModel);
                    adapter.setData(mAppInfos);
                    adapter.notifyDataSetChanged();
                }
            }, "正在加载,请稍候...");
        }
    }

    /**
     * Each config field (icontype, iconurl, description, title, onClick) names a response key
     * through StringUtil.getConfigKey. A key absent from a row leaves that AppInfo field unset,
     * and a key present with a null value throws NullPointerException on toString.
     */
    private void setListData(InfoValueModel infoValueModel) {
        List<Map<String, Object>> value = infoValueModel.data;
        ConfigModel.ViewDesign.Body.ContentList contentList = model.viewDesign.body.contentList;
        for (Map<String, Object> map : value) {
            AppInfo bean = new AppInfo();
            String iconKey = StringUtil.getConfigKey(contentList.icontype);
            if (map.containsKey(iconKey)) {
                bean.setIconType(map.get(iconKey).toString());
            }
            String iconUrlKey = StringUtil.getConfigKey(contentList.iconurl);
            if (map.containsKey(iconUrlKey)) {
                bean.setIconUrl(map.get(iconUrlKey).toString());
            }
            String descriptionKey = StringUtil.getConfigKey(contentList.description);
            if (map.containsKey(descriptionKey)) {
                bean.setAppDescription(map.get(descriptionKey).toString());
            }
            String titleKey = StringUtil.getConfigKey(contentList.title);
            if (map.containsKey(titleKey)) {
                bean.setTitle(map.get(titleKey).toString());
            }
            String onClickKey = StringUtil.getConfigKey(contentList.onClick);
            if (map.containsKey(onClickKey)) {
                bean.setOnClick(map.get(onClickKey).toString());
                // The APK URL is the first element of the onClick text as split by
                // StringUtil.subTxtArray; rows without an onClick key get no APK URL.
                bean.setApkUrl(StringUtil.subTxtArray(map.get(onClickKey).toString())[0]);
            }
            mAppInfos.add(bean);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, AppInfo info) {
        // Only click actions starting with "addAPP" start a download; any other action just shows
        // a toast.
        if (info.getOnClick().startsWith("addAPP")) {
            download(position, info.getApkUrl(), info);
        } else {
            showToast("卸载");
        }
    }

    /**
     * 開始下載
     */
    private void download(int position, String url, AppInfo info) {
        // The position is passed along so the service's broadcasts can name the row to update.
        DownloadService.intentDownload(this, position, url, info);
    }

    /**
     * 注册广播
     */
    private void register() {
        mReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // DownloadReceiver checks this same action string again before handling an intent.
        intentFilter.addAction("com.example.risenstapp:action_download_broad_cast");
        // LocalBroadcastManager delivers only broadcasts sent through it within this app's
        // process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 取消广播
     */
    private void unRegister() {
        // Guards against onPause arriving before any register. The old receiver object is kept,
        // and the next onResume creates a new one.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    /**
     * 下載廣播接收器
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.example.risenstapp:action_download_broad_cast")) {
                // -1 is the default when the position extra is absent; a broadcast with that
                // value, or one without an AppInfo, is dropped.
                int position = intent.getIntExtra("extra_position", -1);
                AppInfo info = (AppInfo) intent.getSerializableExtra("extra_app_info");
                if (info == null || position == -1) {
                    return;
                }
                // Finds the row by position in mAppInfos; a position past the list size throws
                // IndexOutOfBoundsException.
                AppInfo appInfo = mAppInfos.get(position);
                // 按下载状态更新列表项
                switch (info.getStatus()) {
                    case 0:
                        appInfo.setStatus(0);
                        appInfo.setProgress(info.getProgress());
                        appInfo.setDownloadPerSize(info.getDownloadPerSize());
                        // The ViewHolder is only fetched for visible rows, because getViewHolder
                        // reads a child view that exists only for on-screen positions.
                        if (isCurrentListViewItemVisible(position)) {
                            getViewHolder(position);
                            showToast("不下载");
                        }
                        break;
                    case AppInfo.STATUS_CONNECTING:
                        appInfo.setStatus(AppInfo.STATUS_CONNECTING);
                        if (isCurrentListViewItemVisible(position)) {
                            getViewHolder(position);
                            showToast("连接");
                        }
                        break;
                    case AppInfo.STATUS_DOWNLOADING:
                        appInfo.setStatus(AppInfo.STATUS_DOWNLOADING);
                        appInfo.setProgress(info.getProgress());
                        appInfo.setDownloadPerSize(info.getDownloadPerSize());
                        if (isCurrentListViewItemVisible(position)) {
                            AppCenterAdapterTest.ViewHolder vh = getViewHolder(position);
                            vh.btOperation.setText(appInfo.getProgress());
                            showToast("下载");
                        }
                        break;
                    case 4:
                        appInfo.setStatus(4);
                        if (isCurrentListViewItemVisible(position)) {
                            getViewHolder(position);
                            //暂停
                            showToast("暂停");
                        }
                        break;
                    case AppInfo.STATUS_DOWNLOAD_ERROR:
                        appInfo.setStatus(AppInfo.STATUS_DOWNLOAD_ERROR);
                        // On error the size text is cleared, while the last progress value is
                        // kept.
                        appInfo.setDownloadPerSize("");
                        if (isCurrentListViewItemVisible(position)) {
                            getViewHolder(position);
                            //错误
                            showToast("下载错误");
                        }
                        break;
                    case AppInfo.STATUS_COMPLETE:
                        appInfo.setStatus(AppInfo.STATUS_COMPLETE);
                        appInfo.setProgress(info.getProgress());
                        appInfo.setDownloadPerSize(info.getDownloadPerSize());
                        if (isCurrentListViewItemVisible(position)) {
                            AppCenterAdapterTest.ViewHolder vh = getViewHolder(position);
                            // A completed row's button switches to the delete label.
                            vh.btOperation.setText("删除");
                            showToast("完成");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 判断item是否在当前屏幕中可见
     *
     * @return true:是，false:否
     */
    private boolean isCurrentListViewItemVisible(int position) {
        // Both values are adapter positions: first 3 and last 9 make positions 3 through 9
        // visible.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        return first <= position && position <= last;

    }

    /**
     * 获取当前界面的ViewHolder
     */
    private AppCenterAdapterTest.ViewHolder getViewHolder(int position) {
        int firstPosition = listView.getFirstVisiblePosition();
        // The child index is the position minus the first visible one: position 6 with first
        // visible 4 is child 2. An off-screen position gives a null child, so callers check
        // visibility first.
        int wantPosition = position - firstPosition;
        View view = listView.getChildAt(wantPosition);
        return (AppCenterAdapterTest.ViewHolder) view.getTag();
    }
}
