/*
 * Once started, runs a poll every ten minutes on a Handler until the service is destroyed. Each
 * poll requests MyApplication.INDEX and reads RSUIViewVD_ID from the JSON map. When that id
 * differs from the stored IndexRsViewVD_ID, it clears the cached config and saves the new id.
 * Repeated start calls reset the timer rather than adding a second chain.
 */
package com.example.risenstapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;

import java.util.Map;

/**
 * 登录后的轮询服务: 定时查询首页视图 id(INDEX), 与本地缓存的不同时说明服务端配置已更新,
 * 清除配置缓存, 之后打开的页面重新获取配置(与启动页 IndexActivity 的判断相同)
 */
public class PollingService extends Service {
    private static final String TAG = "PollingService";
    /**
     * 轮询间隔 10 分钟
     */
    private static final long INTERVAL = 10 * 60 * 1000;
    private Handler handler = new Handler();
    /**
     * The task reposts itself after each poll, so the chain runs until onDestroy removes it.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first prevents two chains from running; the first poll comes a full interval
        // after start, not right away.
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, INTERVAL);
        // Sticky, so the system recreates the service after it is killed, and onStartCommand sets
        // up the timer again; the intent itself is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollTask);
        super.onDestroy();
    }

    private void poll() {
        final String url = MyApplication.INDEX;
        // 非 -1: 请求出错时不弹出提示(服务中没有界面)
        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Map map = (Map) AnalyseJsonUtil.AnalyseJson(url, response, PollingService.this, "map");
                // A failed parse gives null, and a missing key leaves the cached config untouched.
                if (map == null || map.get("RSUIViewVD_ID") == null) {
                    return;
                }
                // Gson's untyped Map holds numbers as Double, so a numeric id becomes text such as
                // "12.0" and is compared in that form.
                String rsvdId = String.valueOf(map.get("RSUIViewVD_ID"));
                if (!rsvdId.equals(MyApplication.getRsViewVD("IndexRsViewVD_ID"))) {
                    LogUtil.d(TAG, "配置已更新:" + rsvdId);
                    // The cache is cleared before the new id is stored, so later pages fetch fresh
                    // config.
                    MyApplication.removeConfigCaching();
                    MyApplication.setIndexRsViewVD_ID("IndexRsViewVD_ID", rsvdId);
                }
            }
        }, 0);
    }
}
