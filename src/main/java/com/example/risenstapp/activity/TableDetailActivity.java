/*
 * Shows records from the ds_Main.url source of a ConfigModel passed as the JSON extra "model" in a
 * GridView; each response builds a new GvAdapter from the data, body.contentList and the page
 * title. When the config has a body.search section, the search bar reruns the request with the
 * typed text put into the URL, and the delete icon reruns it unfiltered. init must run before
 * getData, since the response handler writes to tvTs and gv_zxsp. The only click this class
 * handles itself is back, which closes the activity.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.GvAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TableDetailActivity extends CommonActivitySupport implements View.OnClickListener {
    private ConfigModel model;
    private TextView tvTs;
    private GridView gv_zxsp;
    private ActionUtil actionUtil;
    private HeadBar headBar;
    /**
     * Holds the full URL of the latest getData call; the response handler reads it, so a newer
     * call changes the value that a still-pending response sees.
     */
    private String urlString = "";
    private RelativeLayout search_layout;
    private EditText edit_search;
    private Button btnClear;
    private ImageView iv_delete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_gridview_detail);
        String string = getIntent().getStringExtra("model");
        Gson gson = new Gson();
        model = gson.fromJson(string, ConfigModel.class);
        actionUtil = new ActionUtil(this);
        init();
        getData(model.viewData.ds_Main.url);
    }

    private void init() {
        tvTs = (TextView) findViewById(R.id.tvTs);
        search_layout = (RelativeLayout) findViewById(R.id.Layout_search);
        // The search views are bound only in this branch, so edit_search, btnClear and iv_delete
        // stay null when the config has no search section.
        if (model.viewDesign.body.search != null) {
            search_layout.setVisibility(View.VISIBLE);
            iv_delete = (ImageView) findViewById(R.id.iv_delete);
            btnClear = (Button) findViewById(R.id.btnClear);
            edit_search = (EditText) findViewById(R.id.searched);
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty or whitespace-only input sends no request.
                    String searchTxt = "" + edit_search.getText().toString().trim();
                    if (!"".equals(searchTxt)) {
                        try {
                            searchTxt = URLEncoder.encode(searchTxt, "UTF-8");
                            // The encoded text replaces each literal this.searchWhere in the base
                            // URL, e.g. input "a b" becomes "a+b"; a URL without the placeholder
                            // is requested unchanged.
                            String url = model.viewData.ds_Main.url.replace("this.searchWhere", searchTxt);
                            getData(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            Toast.makeText(TableDetailActivity.this, "url格式错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_search.setText("");
                    // Clearing the box reloads the unfiltered base URL.
                    getData(model.viewData.ds_Main.url);
                }
            });
        }
        //头部控件
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setVisibility(View.VISIBLE);
        headBar.setHeadBarOnclick(this);
        headBar.setTitle(model.viewDesign.top.title);
        if (model.viewDesign.top.leftButton == null) {
            headBar.setBackIsHide(true);
        } else {
            headBar.setLeftText(model.viewDesign.top.leftButton.caption);
            headBar.setBackIsHide(false);
        }
        if (model.viewDesign.top.rightButton == null) {
            headBar.setRightIsHide(true);
        } else {
            headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
            headBar.setRightIsHide(false);
        }
        headBar.setTopInfo(model.viewDesign.top);

        gv_zxsp = (GridView) findViewById(R.id.gv_items);
    }

    private void getData(final String url) {
        urlString = getHttpUrl(url);
        // Any URL containing http: or https: anywhere passes; other URLs get a toast and no
        // request.
        if(!urlString.contains("http:") && !urlString.contains("https:")) {
            Toast.makeText(this, "url格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequestUtil stringRequestUtil = new StringRequestUtil(this, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {//通过Json数据更新UI
                        if (response.contains("{\"IsSuccess\":false}")) {
                            toast("数据读取错误");
                            if (StringRequestUtil.dialog != null) {
                                StringRequestUtil.dialog.dismiss();
                            }
                            return;
                        }
                        // Empty objects {} become empty strings before parsing, the same as in the
                        // list screens.
                        response = response.replace("{}", "\"\"");
                        InfoValueModel infoValueModel = (InfoValueModel) analyseJsonUtil.AnalyseJson(
                                urlString, response, TableDetailActivity.this, "InfoValueModel");
                        //处理数据
                        if (infoValueModel != null && infoValueModel.data.size() != 0) {
                            tvTs.setVisibility(View.GONE);
                            gv_zxsp.setVisibility(View.VISIBLE);
                            // A new adapter per response replaces the grid contents rather than
                            // adding to them.
                            gv_zxsp.setAdapter(new GvAdapter(TableDetailActivity.this, actionUtil,
                                    infoValueModel.data, model.viewDesign.body.contentList, model.viewDesign.top.title));
                        } else {
                            // Null or empty data shows the tvTs hint in place of the grid.
                            tvTs.setVisibility(View.VISIBLE);
                            gv_zxsp.setVisibility(View.GONE);
                        }
                        if (StringRequestUtil.dialog != null) {
                            StringRequestUtil.dialog.dismiss();
                        }
                    }
                }, "正在读取,请稍候...");
    }

    @Override
    public void onClick(View v) {
        // Other head-bar clicks, the right button included, are left to the base class.
        super.onClick(v);
        if (v.getId() == R.id.tvBack) {
            finish();
        }
    }
}
