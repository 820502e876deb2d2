/*
 * Shows a search screen whose mode comes from the "type" intent extra. "找人" or "搜索" query the
 * remote phone book, "找应用" filters the local apps.db table app2, and any other value only shows a
 * toast. Both search paths fill the shared list field and then install a fresh Adapter, which
 * renders each ActAndXiHUOrg either as an org node or as a "U" person row. Tapping an org node
 * replaces the list with that node's children, and tapping a person opens TELCallActivity. The
 * button beside the field acts as cancel while the text is empty and as search otherwise, and a
 * text watcher keeps its label in step.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.database.DBHelper;
import com.example.risenstapp.network.StringRequestUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinia.TCComActivity;
import com.lorvinia.model.ActAndXiHUOrg;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends TCComActivity {
    EditText edtSearch;
    Button btnClear;
    ListView listview;
    /**
     * Rows of the current result. Every path clears or replaces it and then sets a new Adapter,
     * because Adapter reads this field directly on each call.
     */
    List<ActAndXiHUOrg> list;
    Timer searchtimer;
    ImageButton imgbtn;
    /**
     * Search mode from the "type" extra. When the extra is absent it is null, and the
     * literal-first equals checks then route it to the disabled-feature toast.
     */
    String type = "";
    /**
     * cractName of the last org node opened from the list. It is forwarded to TELCallActivity
     * together with a person's uuid.
     */
    String department = "";
    /**
     * Scopes remote searches to one parent node. It is taken from the "uuid" extra and stays empty
     * when that extra is absent.
     */
    String parentUuid = "";
    /**
     * On message what 1 this reruns the current search, choosing the branch by type exactly as the
     * button does.
     */
    Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void setUpViewAndData(Bundle savedInstanceState)
    {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_search);
        type = getIntent().getStringExtra("type");
        list = new ArrayList<ActAndXiHUOrg>();
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        btnClear = (Button) findViewById(R.id.btnClear);
        // When CONFIGCODE equals 10036 the button text turns red and the clear icon is swapped,
        // alongside the 10036 branch in getView that hides secondary text.
        if(MyApplication.CONFIGCODE==10036)
        {
            btnClear.setTextColor(getResources().getColor(R.color.red01));
        }
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank text closes the screen. Otherwise the untrimmed text is searched, so
                // leading or trailing spaces reach the query.
                if (edtSearch.getText().toString().trim().length() == 0) {
                    finish();
                }else {
                    if ("找人".equals(type) || "搜索".equals(type)) {
                        getFindRen(edtSearch.getText().toString());
                    } else if ("找应用".equals(type)) {
                        getFindApp(edtSearch.getText().toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "此功能未开启", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        imgbtn = (ImageButton) findViewById(R.id.imgbtn);
        if(MyApplication.CONFIGCODE==10036)
        {
            imgbtn.setBackgroundResource(R.mipmap.icon_red_delete);
        }
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which flips the button back to its cancel
                // label. The result list is left as it is.
                edtSearch.setText("");
            }
        });
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // App rows hold no person to call and no node to open.
                if ("找应用".equals(type)) {
                    return;
                }
                ActAndXiHUOrg actAndXiHUOrg = new ActAndXiHUOrg();
                actAndXiHUOrg = list.get(position);
                // Any node type other than "U" is treated as an org to drill into. The list is
                // emptied and redrawn first, so the old rows are gone while the request runs.
                if (!"U".equals(actAndXiHUOrg.getCmmNodeType())) {
                    list.clear();
                    listview.setAdapter(new Adapter());
                    department = actAndXiHUOrg.getCractName();
                    // Drill-down asks only for the children of the tapped node. Unlike getFindRen,
                    // it appends with "&" unconditionally and then passes the url through
                    // Utf8URLencode.
                    String url = MyApplication.PHONEBOOK + "&parentUuid=" + actAndXiHUOrg.getUuid();
                    url = Utf8URLencode(url);
                    //请求后台通讯录
                    new StringRequestUtil(SearchActivity.this, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String json) {
                            if (StringRequestUtil.dialog != null) {
                                StringRequestUtil.dialog.dismiss();
                            }
                            try {
                                // On a parse exception, list remains the already-cleared list. A
                                // null result, such as from an empty body, is replaced below, so
                                // the adapter always gets a non-null list.
                                list = new Gson().fromJson(json, new TypeToken<List<ActAndXiHUOrg>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (list == null) {
                                list = new ArrayList<ActAndXiHUOrg>();
                            }
                            listview.setAdapter(new Adapter());
                        }
                    }, "正在加载数据，请稍候...");
                } else {
                    // Person rows open the call screen with the row's uuid, its isAct flag and the
                    // department from the last drill-down, which is still empty if no drill-down
                    // happened.
                    Intent intent = new Intent();
                    intent.setClass(SearchActivity.this, TELCallActivity.class);
                    intent.putExtra("uuid", actAndXiHUOrg.getUuid());
                    intent.putExtra("department", department);
                    intent.putExtra("isAct", actAndXiHUOrg.getIsAct());
                    startActivity(intent);
                }
            }
        });
        // Only attaches the watcher that keeps the button label in step; no data is loaded here.
        getSearchData();
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        if ("找人".equals(type) || "搜索".equals(type)) {
                            getFindRen(edtSearch.getText().toString());
                        } else if ("找应用".equals(type)) {
                            getFindApp(edtSearch.getText().toString());
                        } else {
                            Toast.makeText(getApplicationContext(), "此功能未开启", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
        // App mode fills the list immediately with every app row, using the "初始化" sentinel that
        // getFindApp treats as "no filter".
        if ("找应用".equals(type)) {
            getFindApp("初始化");
            edtSearch.setHint("请输入应用名称");
        }
        if (getIntent()!= null&&getIntent().getStringExtra("uuid")!= null) {
            parentUuid = getIntent().getStringExtra("uuid");
        }
    }
    /**
     * After each edit, shows "取消" while the trimmed text is empty and "搜索" otherwise. Each label
     * is only swapped from the other one, so any third label is left alone.
     */
    private void getSearchData() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (edtSearch.getText().toString().trim().equals("")) {
                    if("搜索".equals(btnClear.getText()))
                    {
                        btnClear.setText("取消");
                    }
                }else {
                    if("取消".equals(btnClear.getText()))
                    {
                        btnClear.setText("搜索");
                    }
                }
            }
        });
    }
    /**
     * Queries the first 20 phone-book rows matching edt under parentUuid. An empty string just
     * empties the list and sends no request.
     */
    private void getFindRen(String edt) {
        if ("".equals(edt)) {
            list.clear();
            listview.setAdapter(new Adapter());
        } else {
            list.clear();
            listview.setAdapter(new Adapter());
            String urlPath = MyApplication.PHONEBOOK;
            // Adds "&" unless the base url already ends with "?". A base ending in "list?" gives
            // "list?parentUuid=...", while one ending in "list?a=1" gives
            // "list?a=1&parentUuid=...".
            urlPath += ("?".equals(urlPath.substring(urlPath.length() - 1, urlPath.length())) ? "" : "&");
            urlPath += "parentUuid=";
            urlPath += parentUuid;
            urlPath += "&text=";
            urlPath += edt;
            urlPath += "&page.start=0&page.limit=20";
            StringRequestUtil stringRequestUtil = new StringRequestUtil(this, urlPath, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // The loading dialog is a static on StringRequestUtil and is dismissed here,
                    // before parsing.
                    if (StringRequestUtil.dialog != null) {
                        StringRequestUtil.dialog.dismiss();
                    }
                    try {
                        list = new Gson().fromJson(s, new TypeToken<List<ActAndXiHUOrg>>() {
                        }.getType());
                        if (list == null) {
                            list = new ArrayList<ActAndXiHUOrg>();
                        }
                        listview.setAdapter(new Adapter());
                    } catch (Exception e) {
                        // A body that is not a row array is read as an object carrying an
                        // actionErrors message. Confirming the alert clears the field, which
                        // resets the button to its cancel label. If this read also fails, the list
                        // stays empty.
                        try {
                            JSONObject obj = new JSONObject(s);
                            AlertDialog alertDialog = new AlertDialog.Builder(SearchActivity.this).create();
                            alertDialog.setTitle("提示");
                            alertDialog.setMessage(obj.getString("actionErrors"));
                            alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    edtSearch.setText("");
                                }
                            });
                            alertDialog.show();
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }, "正在加载数据，请稍候...");
        }
    }
    /**
     * Fills list from the apps.db table app2. The "初始化" sentinel selects every row; any other
     * input matches appName as a substring through a bound LIKE argument, so "mail" becomes
     * "%mail%".
     */
    private void getFindApp(String input) {
        list.clear();
        DBHelper dbHelper = new DBHelper(this, "apps.db");
        if (dbHelper == null) {
            Toast.makeText(this, getResourcesString(R.string.tsbdsjjzsb), Toast.LENGTH_LONG).show();
            return;
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = "初始化".equals(input)
                ? database.rawQuery("select * from app2", new String[]{})
                : database.rawQuery("select * from app2 where appName like ?", new String[]{"%" + input + "%"});
        while (cursor.moveToNext()) {
            ActAndXiHUOrg actAndXiHUOrg = new ActAndXiHUOrg();
            // appName, describe and appIcon are stored in the name, mobile and code fields, so app
            // rows go through the same Adapter as people.
            actAndXiHUOrg.setCractName(cursor.getString(cursor.getColumnIndex("appName")));
            actAndXiHUOrg.setCractMobile(cursor.getString(cursor.getColumnIndex("describe")));
            actAndXiHUOrg.setCractCode(cursor.getString(cursor.getColumnIndex("appIcon")));
            // shown as a person row (its name); without a type the row would show the empty org name
            actAndXiHUOrg.setCmmNodeType("U");
            list.add(actAndXiHUOrg);
        }
        // Cursor and helper are closed before the adapter is set, since the rows are already
        // copied into list.
        cursor.close();
        dbHelper.close();
        listview.setAdapter(new Adapter());
    }
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
    }
    @Override
    public void protectApp()
    {

    }
    /**
     * Renders list directly. getItem and getItemId return placeholders, so the item click handler
     * reads list by position instead.
     */
    private class Adapter extends BaseAdapter{
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActAndXiHUOrg actAndXiHUOrg = list.get(position);
            // When a recycled view arrives, the holder stored in its tag is reused and the freshly
            // created one is dropped.
            ViewHodler viewHodler = new ViewHodler();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_search_item,null);
                viewHodler.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHodler.tvMoblie = (TextView) convertView.findViewById(R.id.tvMoblie);
                viewHodler.tvShort = (TextView) convertView.findViewById(R.id.tvShort);
                viewHodler.ivHeadPhotos = (ImageView) convertView.findViewById(R.id.ivHeadPhotos);
                convertView.setTag(viewHodler);
            }else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            // Org rows show only the full org name with the org icon. Person rows show the
            // person's name and, when one is present, a shortened org path on the second line.
            if(!"U".equals(actAndXiHUOrg.getCmmNodeType())){
                viewHodler.tvName.setText(actAndXiHUOrg.getCrorgFullName());
                viewHodler.ivHeadPhotos.setBackgroundResource(R.mipmap.icon);
                viewHodler.tvMoblie.setVisibility(View.GONE);
                viewHodler.tvShort.setVisibility(View.GONE);
            }else {
                viewHodler.ivHeadPhotos.setBackgroundResource(R.mipmap.icon5);
                viewHodler.tvName.setText(actAndXiHUOrg.getCractName());
                viewHodler.tvShort.setVisibility(View.GONE);
                if(actAndXiHUOrg.getRelevanceOrgPath() != null)
                {
                    viewHodler.tvMoblie.setVisibility(View.VISIBLE);
                    // Each "$" in the path is turned into "/" and the path is cut before the first
                    // "-", so "A$B$C-12" shows as "A/B/C".
                    String ss = actAndXiHUOrg.getRelevanceOrgPath();
                    if(ss.contains("$"))
                    {
                        ss = ss.replace("$","/");
                    }
                    if(ss.contains("-"))
                    {
                        ss = ss.substring(0,ss.indexOf("-"));
                    }
                    viewHodler.tvMoblie.setText(ss);
                }else {
                    viewHodler.tvMoblie.setVisibility(View.GONE);
                }
            }
            // With CONFIGCODE 10036, both secondary lines stay hidden regardless of what the row
            // type set above.
            if(MyApplication.CONFIGCODE == 10036)
            {
                viewHodler.tvMoblie.setVisibility(View.GONE);
                viewHodler.tvShort.setVisibility(View.GONE);
            }
            // App mode recolors the second line on every bind, not only when the row is created.
            if ("找应用".equals(type)) {
                viewHodler.tvMoblie.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
            }
            return convertView;
        }
        /**
         * Keeps a row's views in its tag so findViewById runs only when a row view is first
         * inflated.
         */
        private class ViewHodler{
            public TextView tvName;
            public TextView tvShort;
            public TextView tvMoblie;
            public ImageView ivHeadPhotos;
        }
    }
}
