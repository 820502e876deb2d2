/*
 * Shows a list of apps described by a JSON config passed in the "model" extra, and tracks each
 * row's download through broadcasts. setUpViewAndData parses the config, fills the header,
 * registers two receivers and fetches the list data. The "appDownload" receiver writes a
 * percentage onto the row's operation button. On completion it either posts the "done" URL at once
 * or stores it in the static actions map under the package name. The static MyReceiver posts that
 * stored URL when a package is added or removed, then broadcasts "fresh", which makes the second
 * receiver reload the list.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.AppCenterAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AppCenterActivity extends CommonActivitySupport {

    ListView lv;
    HeadBar headBar;
    ConfigModel model;
    ActionUtil actionUtil;
    InfoValueModel infoValueModel;
    AppCenterAdapter adpater;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver otherBroadcastReceiver;
    String num;//listview行数
    /**
     * Maps a package name to the URL to post once that package changes. It is static so
     * MyReceiver, which holds no activity reference, can reach it. setUpViewAndData replaces it
     * with an empty map each time.
     */
    public static Map<String,String> actions;

    public AppCenterActivity() {
        // Both receivers are built in the constructor, so they exist before setUpViewAndData
        // registers them. They read lv and actions, which are only assigned during
        // setUpViewAndData.
        mBroadcastReceiver = new BroadcastReceiver() {
            //创建BroadcastReceiver，用于接收广播并且更新UI
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The row number arrives as a decimal string, and Integer.parseInt converts it on
                // each use; a non-numeric value throws NumberFormatException.
                num = intent.getStringExtra("num");
                if ("appDownload".equals(action)) {
                    // Converts the adapter position to a child index, since the ListView only
                    // holds views for visible rows: position 7 with first visible 5 gives child 2.
                    // A row scrolled off screen yields a null child.
                    View row = lv.getChildAt(Integer.parseInt(num) - lv.getFirstVisiblePosition());
                    // msg carries the percentage as a string. Below 100 the button shows, for
                    // example, "42%"; 100 or more is treated as finished.
                    if (Integer.parseInt(intent.getStringExtra("msg")) < 100) {
                        if (row != null) {
                            ((Button) row.findViewById(R.id.btOperation)).setText(intent.getStringExtra("msg") + "%");
                        }
                    } else {
                        Button bt = row != null ? (Button) row.findViewById(R.id.btOperation) : null;
                        if (bt != null) {
                            bt.setText("完成");
                        }
                        // An empty downloadUrl means completion is reported right away. Otherwise
                        // the done URL waits in actions until MyReceiver sees the package event.
                        if ("".equals(intent.getStringExtra("downloadUrl"))) {
                            //直接提交完成动作，然后发送一个广播用于刷新页面
                            StringRequestUtil stringRequestUtil = new StringRequestUtil(context, intent.getStringExtra("done"), new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Intent in = new Intent();
                                    in.setAction("fresh");
                                    // The "fresh" broadcast reaches otherBroadcastReceiver, which
                                    // reloads the list.
                                    context.sendBroadcast(in);
                                }
                            });
                        } else {
                            actions.put(intent.getStringExtra("appPackageName"),intent.getStringExtra("done"));
                        }
                        if (bt != null) {
                            // Stops the finished row's button from taking further clicks.
                            bt.setClickable(false);
                        }
                    }

                }

            }
        };
        otherBroadcastReceiver = new BroadcastReceiver() {
            //创建BroadcastReceiver，用于接收广播并且更新UI
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Every "fresh" broadcast refetches the data and installs a new adapter.
                getData();

            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is caught so onDestroy still completes.
        try {
            //注销广播
            unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(otherBroadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.layout_appcenter);
        actionUtil = new ActionUtil(this);
        String s = getIntent().getStringExtra("model");
        // Gson returns null for a null string, so a missing extra leaves model null and the
        // getData call below is skipped.
        model = new Gson().fromJson(s, ConfigModel.class);
        actions = new HashMap<>();
        // initView must run before initValue, because initValue writes into headBar.
        initView();
        initValue();
        IntentFilter inf = new IntentFilter();
        inf.addAction("appDownload");
        DownLoadFile.registerReceiver(this, mBroadcastReceiver, inf);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fresh");
        registerReceiver(otherBroadcastReceiver, intentFilter);
        if (model != null) {
            getData();
        }

    }

    private void getData(){
        // Resolves the list URL from the config's main data source. This runs on setup and again
        // on every "fresh" broadcast.
        final String url = getHttpUrl(model.viewData.ds_Main.url);
        StringRequestUtil stringRequestUtil = new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                // A null result means the response could not be turned into an InfoValueModel; the
                // method then returns and the current adapter stays in place.
                infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url, response, AppCenterActivity.this, "InfoValueModel");
                if (infoValueModel == null) {
                    return;
                }
                // A new adapter is built on every load, so the whole list is rebuilt rather than
                // updated in place.
                AppCenterAdapter adpater = new AppCenterAdapter(AppCenterActivity.this, model, infoValueModel);
                lv.setAdapter(adpater);
            }
        }, "正在加载,请稍候...");
    }
    private void initView() {
        headBar = (HeadBar) findViewById(R.id.appcenter_headBar);
        lv = (ListView) findViewById(R.id.xlv_apps);
    }

    private void initValue() {
        // Returns before touching the header when the extra is absent, because model is null in
        // that case.
        if (!getIntent().hasExtra("model")) {
            toast("初始化失败,请稍候重试");
            return;
        }
        headBar.setTitle(model.viewDesign.top.title);
        // The left and right header buttons are only shown when the config defines them.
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back view is handled here; every other click reaches only the superclass.
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
        }
    }

    /**
     * Being static, it reaches the page only through the static actions map. Nothing happens while
     * actions is null, that is, before any setUpViewAndData has run.
     */
    public static class MyReceiver extends BroadcastReceiver {
        public MyReceiver() {
        }

        @Override
        public void onReceive(final Context mcontext, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                // getDataString returns the package URI as a string, and this exact string must
                // equal a key in actions for anything to be posted.
                final String packagename = intent.getDataString();
                if (actions!=null){
                    if (actions.containsKey(packagename)){
                        StringRequestUtil stringRequestUtil = new StringRequestUtil(mcontext, actions.get(packagename), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                //发送一个广播用于刷新页面的动作提交
                                Intent in = new Intent();
                                in.setAction("fresh");
                                mcontext.sendBroadcast(in);
                                // The entry is removed only after the server answers, so if no
                                // response arrives the entry stays for a later package event.
                                actions.remove(packagename);
                            }
                        });
                    }
                }
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                final String packagename = intent.getDataString();
                if (actions!=null){
                    if (actions.containsKey(packagename)){
                        StringRequestUtil stringRequestUtil = new StringRequestUtil(mcontext, actions.get(packagename), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                //发送一个广播用于刷新页面的动作提交
                                Intent in = new Intent();
                                in.setAction("fresh");
                                mcontext.sendBroadcast(in);
                                actions.remove(packagename);
                            }
                        });
                    }
                }
            }
        }
    }
}
