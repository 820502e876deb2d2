/*
 * A drill-down list of organisations and people, loaded 150 items per page from the
 * MyApplication.PHONEBOOK URL. Tapping an organisation records the current level in pendingState
 * and requests that organisation's children. When a response replaces a non-empty list, the old
 * list goes into ListUtil and pendingState goes onto stateList in the same step, so going back can
 * restore both together. Tapping a person opens TELCallActivity. Load-more appends the next page.
 * On a parse failure the screen either logs in once again and retries, or rolls back the page and
 * shows a toast.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.ListUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人列表
 */
public class AddressBookActivity extends CommonActivitySupport implements
        View.OnClickListener, XListView.IXListViewListener {
    HeadBar headbar;//头部
    Handler handler;
    XListView listview;
    String department = "";
    ABAdapter adapter;
    List<OrgAndAct> list;
    List<OrgAndAct> temlist;
    /**
     * Holds the lists of earlier levels, kept in step with stateList.
     */
    private ListUtil listUitil;//列表管理类
    /**
     * Zero-based page number. The request offset is currentPage * 150, so page 2 starts at item
     * 300.
     */
    int currentPage = 0;
    /**
     * Decides whether the next response is appended to the list or replaces it.
     */
    boolean isloadmore = false;
    String parentUuid = "";
    /**
     * Allows one re-login and retry per request. It is set to true before each new request and to
     * false once the login reply arrives.
     */
    private boolean requestCount=true;
    /**
     * Each entry is {parentUuid, department, page as text} for the level that was left.
     */
    private List<String[]> stateList = new ArrayList<String[]>();//上一级的机构、名称和页数
    /**
     * Captured on tap but pushed only when the response replaces a non-empty list, so a failed
     * drill-down adds no stack entry.
     */
    private String[] pendingState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_adress_book);
        listUitil = new ListUtil();//new出一个列表管理类
        handler = new Handler();
        list = new ArrayList<OrgAndAct>();//list数组
        listview = (XListView) findViewById(R.id.listview);// 通讯录列表
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//给通讯录列表项添加监听
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                OrgAndAct act = list.get(position);//返回list数组里position位置的对象
                // Captured before parentUuid, department and currentPage change, so it records the
                // level being left.
                pendingState = new String[]{parentUuid, department, String.valueOf(currentPage)};
                currentPage = 0;//当前页数
                isloadmore = false;//是否加载更多
                // Taps are routed by a non-null crorgUuid, while the adapter picks the row look by
                // node type.
                if (act.getCrorgUuid() != null) {//crorgUuid机构用户
                    parentUuid = act.getCrorgUuid();
                    department = act.getCrorgFullName();//机构全名
                    requestCount=true;
                    getdata(parentUuid, currentPage);//机构用户名，当前页数

                } else {
                    Intent intent = new Intent();//意图启动telcall页面
                    intent.setClass(AddressBookActivity.this,
                            TELCallActivity.class);
                    intent.putExtra("uuid", act.getUuid());//uuid唯一表示
                    intent.putExtra("department", department);//机构全名
                    intent.putExtra("isAct", act.isAct);
                    startActivity(intent);//启动activity
                }
            }
        });
        adapter = new ABAdapter();
        listview.setAdapter(adapter);//适配器
        headbar = (HeadBar) findViewById(R.id.headbar);
        headbar.setBackIsHide(false);
        headbar.setRightIsHide(false);
        headbar.setTitle(MyApplication.ALLPHONEBOOKTITLE);
        headbar.setTvRightText("关闭");//“关闭”按钮显示通讯录头部右上角
        headbar.setHeadBarOnclick(this);
        // Only these config codes get the red header with white text and the white back icon.
        if (MyApplication.CONFIGCODE == 10036 ||MyApplication.CONFIGCODE == 10033) {
            headbar.setBackground(getResources().getColor(R.color.red));
            headbar.setTitleTextColor(0xffffffff);//标题字体颜色
            headbar.setLeftTextColor(0xffffffff);//左上角字体颜色
            headbar.setRightTextColor(0xffffffff);//右上角字体颜色
            headbar.setLeftText("", R.mipmap.icon_white_back);
        }
        if (MyApplication.CONFIGCODE == 10068) {
            headbar.setLeftText("", R.mipmap.icon_back);
        }
        // A "uuid" extra starts the list at that organisation and switches to the single-phonebook
        // title.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("uuid") != null) {
                parentUuid = getIntent().getStringExtra("uuid");//uuid
                headbar.setTitle(MyApplication.PHONEBOOKTITLE);
            }
        }
        requestCount=true;
        getdata(parentUuid, currentPage);
    }

    /**
     * 获取到通讯录中的所有数据，包括通讯录当前链接uuid编码，
     * 当前页数（用于刷新和重新加载）
     */
    public void getdata(String parentUuid, int page) {
        String strAddressListUrl = MyApplication.PHONEBOOK;
        // The user uuid is appended at the very end, so it fills the value only when the URL ends
        // with "userUuid=".
        if (strAddressListUrl.contains("userUuid=")) {//userUuid用户唯一表示uuid编码
            strAddressListUrl += MyApplication.getUuid();
        }
        // The separator is skipped when the URL already ends in "?". For example, ".../list?" at
        // page 2 becomes ".../list?parentUuid=X&page.start=300&page.limit=150&cookie=...".
        // PHONEBOOK must not be empty here, because taking the last character of an empty string
        // throws.
        strAddressListUrl += ((("?".equals(strAddressListUrl.substring(strAddressListUrl.length() - 1, strAddressListUrl.length()))) ? "" : "&") + "parentUuid="
                + parentUuid + "&page.start=" + page * 150 + "&page.limit=150"
                + "&cookie=" + JSESSIONID);
        if (MyApplication.CONFIGCODE == 10002) {
            strAddressListUrl += "&strMap.ownerUuid="+ MyApplication.getUuid();//ownerUuid所有者
        }
        // Encoding runs once, after every part has been appended.
        strAddressListUrl = Utf8URLencode(strAddressListUrl);

        new StringRequestUtil(AddressBookActivity.this, strAddressListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        if (StringRequestUtil.dialog != null) {
                            StringRequestUtil.dialog.dismiss();//关闭加载提示框
                        }
                        try {
                            temlist = new Gson().fromJson(json,
                                    new TypeToken<List<OrgAndAct>>() {
                                    }.getType());//把json数据转化为对象列表并赋值给temlist
                            // A page shorter than 150 items is treated as the last one. Exactly
                            // 150 items enables pull-to-load, even if the next page turns out
                            // empty.
                            if (temlist.size() < 150) {//max:150{page.limit=150}
                                listview.setPullLoadEnable(false);
                            } else {
                                listview.setPullLoadEnable(true);
                            }
                            if (isloadmore) {
                                list.addAll(temlist);
                            } else {
                                // The first load replaces an empty list, so nothing is pushed and
                                // pendingState, still null then, is never stored.
                                if (list.size() > 0) {
                                    listUitil.addList(list);//保存当前列表，用于返回上一级
                                    stateList.add(pendingState);
                                }
                                // The field is replaced rather than copied into, which works
                                // because the adapter always reads list through this field.
                                list = temlist;
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // 会话失效时重新登录一次后再请求
                            if (MyApplication.CONFIGCODE == 10036&&requestCount) {
                                // Credentials come from the stored preferences. The login reply is
                                // not inspected, and any response triggers the retry.
                                String loginUrl = MyApplication.LOGIN + "?cractCode=" + preferencesUserInfo.getString("userName", "") + "&cractPassword=" + preferencesUserInfo.getString("passWord", "");
                                new StringRequestUtil(AddressBookActivity.this, loginUrl, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String json) {
                                        requestCount=false;
                                        // The retry uses the field parentUuid, not the parameter
                                        // that shadows it, together with the current page.
                                        getdata(AddressBookActivity.this.parentUuid, currentPage);
                                    }
                                });
                            } else {
                                // 加载更多失败时页数退回，下次重新请求这一页
                                if (isloadmore && currentPage > 0) {
                                    // Example: a failed load of page 2 drops currentPage to 1, so
                                    // the next load-more asks for page 2 again.
                                    currentPage--;
                                }
                                Toast.makeText(AddressBookActivity.this, "数据返回结果出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, "正在加载数据，请稍后...", false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tvBack) {
            this.doback();
        } else if (view.getId() == R.id.ivRight) {
            finish();
        }
    }

    /**
     * isloadmore is reset so that a later response replaces the list instead of appending to it.
     */
    private void doback() {
        isloadmore = false;
        List<OrgAndAct> listtemp = listUitil.getList();
        // A saved list means there is an earlier level. Its matching state is popped from the end
        // of stateList, the last one pushed.
        if (listtemp != null) {
            String[] state = stateList.remove(stateList.size() - 1);
            parentUuid = state[0];
            department = state[1];
            currentPage = Integer.parseInt(state[2]);
            // The restored items are copied into the current list object, and the adapter is
            // refreshed.
            list.clear();
            list.addAll(listtemp);
            adapter.notifyDataSetChanged();
        } else {
            // Without a saved list there is no earlier level, so the back button closes the
            // screen.
            this.finish();
        }
    }

    private void onLoad() {
        listview.stopRefresh();//不显示progressbar
        listview.stopLoadMore();//不显示progressbar
        // This runs just after the request is sent, not when the response arrives, so the
        // load-more indicator stops at once.
        listview.setRefreshTime("刚刚");//设置刷新时间
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // A zero delay still defers the work to a later turn of the main thread's message loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page is advanced before the request. The failure branch in getdata undoes
                // this step.
                currentPage++;
                isloadmore = true;//加载更多
                requestCount=true;
                getdata(parentUuid, currentPage);
                onLoad();
            }
        }, 0);
    }

    private class ABAdapter extends BaseAdapter {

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
            // Rows are bound straight from the list field, so each notifyDataSetChanged shows
            // whichever list is current.
            OrgAndAct act = list.get(position);
            ViewHodler hodler = new ViewHodler();
            // A new row inflates its views and stores their holder as its tag. A reused row takes
            // the holder back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_search_item, null);
                hodler.tvName = (TextView) convertView.findViewById(R.id.tvName);
                hodler.tvMoblie = (TextView) convertView.findViewById(R.id.tvMoblie);
                hodler.tvShort = (TextView) convertView.findViewById(R.id.tvShort);
                hodler.ivHeadPhotos = (ImageView) convertView.findViewById(R.id.ivHeadPhotos);
                hodler.go = (ImageView) convertView.findViewById(R.id.go);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            // Any node type other than "U" is drawn as an organisation: short name, arrow shown,
            // both detail lines hidden.
            if (!"U".equals(act.getCmmNodeType())//不是用户节点
                    ) {
                hodler.tvName.setText(act.crorgShortName);//组织简称
                if (MyApplication.CONFIGCODE == 10036) {
                    hodler.ivHeadPhotos
                            .setBackgroundResource(R.mipmap.icon_orange_organization);//橙色
                } else {
                    hodler.ivHeadPhotos.setBackgroundResource(R.mipmap.icon);
                }
                hodler.go.setVisibility(View.VISIBLE);
                hodler.tvMoblie.setVisibility(View.GONE);
                hodler.tvShort.setVisibility(View.GONE);
            } else {
                hodler.ivHeadPhotos.setBackgroundResource(R.mipmap.icon5);
                hodler.tvName.setText(act.getCractName());
                hodler.go.setVisibility(View.GONE);
                // String.valueOf turns a null post into "null", so both null and empty posts hide
                // the post line.
                if ("".equals(String.valueOf(act.getCractPost()))
                        | "null".equals(String.valueOf(act.getCractPost()))) {//cractPost
                    hodler.tvMoblie.setText("");
                    hodler.tvMoblie.setTextColor(getResources().getColor(
                            R.color.useritemtxtcolor));
                    hodler.tvMoblie.setVisibility(View.GONE);
                } else {
                    hodler.tvMoblie.setText(act.getCractPost());
                    hodler.tvMoblie.setTextColor(getResources().getColor(R.color.txtheadcolor));
                    hodler.tvMoblie.setVisibility(View.VISIBLE);
                }
                hodler.tvShort.setVisibility(View.GONE);
                // A null short number shows a placeholder text in a muted colour.
                if (act.getCractVirtualNum() == null) {//getCractVirtualNum：短号
                    hodler.tvShort.setText("未填写短号");
                    hodler.tvShort.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
                } else {
                    hodler.tvShort.setText(act.getCractVirtualNum());
                    hodler.tvShort.setTextColor(getResources().getColor(R.color.txtheadcolor));
                }
            }
            return convertView;
        }

        /**
         * Holds the views of one row, looked up once when the row is inflated.
         */
        private class ViewHodler {
            public TextView tvName;//姓名
            public TextView tvMoblie;//职务
            public TextView tvShort;//短号
            public ImageView ivHeadPhotos;//个人头像
            public ImageView go;
        }
    }
}
