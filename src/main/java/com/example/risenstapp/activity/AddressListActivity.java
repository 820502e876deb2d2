/*
 * A list screen configured by an AddressConfigModel that arrives as JSON in the "model" intent
 * extra. The model is parsed first, because the adapter is built from it. The request URL comes
 * from the model's main data source, goes through getHttpUrl, and has its placeholders replaced
 * for organisation, page "1" and size "50". The parsed response is then handed to
 * AddressListAdapter. An "orgUuid" extra selects the organisation, otherwise an empty string is
 * used.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.AddressListAdapter;
import com.example.risenstapp.model.AddressConfigModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.List;

public class AddressListActivity extends CommonActivitySupport {
    ListView listView;
    HeadBar headBar;
    public ActionUtil actionUtil;
    AddressListAdapter addressListAdapter;
    Intent intent;
    private String strUrl = "";
    AddressConfigModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_addresslist);
        intent = getIntent();
        actionUtil = ActionUtil.newInstance(this);
        headBar = (HeadBar) this.findViewById(R.id.headBar);
        listView = (ListView) findViewById(R.id.listview);

        String jsonconfig = intent.getStringExtra("model");
        // Gson returns null for a null string, so an intent without "model" leaves model null, and
        // configAdapter and getDate then depend on it.
        model = new Gson().fromJson(jsonconfig,AddressConfigModel.class);
        configAdapter();
        if (intent.hasExtra("orgUuid")) {
            getDate(intent.getStringExtra("orgUuid"), "1","50");
        } else {
            getDate("", "1","50");
        }
    }

    private void configAdapter() {
        addressListAdapter = new AddressListAdapter(this, model);
        listView.setAdapter(addressListAdapter);
    }

    private void getDate(String orguuid, String pageNo,String pageSize) {
        strUrl = model.viewData.ds_Main.url;
        strUrl = getHttpUrl(strUrl);
        // The placeholders are replaced as literal text. For example,
        // "org=param.orgUuid&p=param.pageNo" with no orgUuid becomes "org=&p=1".
        strUrl = strUrl.replace("param.orgUuid", orguuid).replace("param.pageNo", pageNo).replace("param.pageSize",pageSize);
        new StringRequestUtil(this, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The callback reads the strUrl field, which holds the last URL built. A null
                // parse result leaves the adapter's current data in place.
                List modeList = (List) AnalyseJsonUtil.AnalyseJson(strUrl, s, AddressListActivity.this, "type");
                if (modeList == null) return;
                addressListAdapter.setDate(modeList);
                addressListAdapter.notifyDataSetChanged();
            }
        });
    }
}
