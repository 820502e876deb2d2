/*
 * Reads a ConfigModel from the RSUIViewVD_ID intent extra, fills user placeholders in its main
 * data URL and fetches it, storing the parsed IndexDataModel. Both model and indexDataModel are
 * static, so they hold whatever the last instance loaded and can be read from other classes.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

public class PadHomeActivity extends CommonActivitySupport {
    Intent intent;
    /**
     * Static, so each instance that loads a config overwrites it.
     */
    public static ConfigModel model;
    XListView xListView;
    RelativeLayout rlContent;
    WindowsManagerUtil windowsManagerUtil;
    public static IndexDataModel indexDataModel;
    private String urlString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_padhome);
        intent = getIntent();
        xListView = (XListView) findViewById(R.id.xListView);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        windowsManagerUtil = new WindowsManagerUtil(this);
        getConfigInfo();
    }

    private void getConfigInfo() {
        //得到配置文件ID
        if (!intent.hasExtra("RSUIViewVD_ID")) {
            Toast.makeText(PadHomeActivity.this, "配置信息读取错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String config = intent.getStringExtra("RSUIViewVD_ID");
        model = new Gson().fromJson(config, ConfigModel.class);
        //获取首页所需数据
        getIndexDate(model.viewData.ds_Main.url, false);
    }

    private void getIndexDate(String url, final boolean ismore) {
        urlString = url;
        // Each placeholder is replaced as literal text with the current user's data, e.g.
        // "...?uid=app.curuserid" gets the value of MyApplication.getUuid().
        urlString = urlString.replace("app.userId", MyApplication.getId());
        urlString = urlString.replace("app.curusercode", MyApplication.getName());
        urlString = urlString.replace("app.curuserid", MyApplication.getUuid());
        urlString = urlString.replace("app.curorganizeid", MyApplication.getDepartmentId());
        urlString=urlString.replace("app.curmobile",MyApplication.getMobile());
        //从服务端获取列表
        new StringRequestUtil(this, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                indexDataModel = (IndexDataModel) AnalyseJsonUtil.AnalyseJson(urlString, response, PadHomeActivity.this, "IndexDataModel");
                // A null parse result leaves indexDataModel null; nothing else is done with the
                // response here.
                if (indexDataModel == null) {
                    return;
                }
            }
        });
    }

}
