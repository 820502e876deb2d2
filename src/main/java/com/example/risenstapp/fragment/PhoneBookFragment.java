/*
 * Builds the address-book screen and decides where each row leads, using global settings in
 * MyApplication and an optional config fetched by view id. onCreateView inflates the layout and
 * registers two broadcast receivers on the host activity. It then reads the id from the arguments
 * and either opens LoginActivity when no user uuid is stored, or asks GetConfigInfo for the
 * config, which is delivered to configInfo. configInfo keeps both the raw JSON and the parsed
 * ConfigModel, and the row click handlers read them, falling back to AddressBookActivity while no
 * config has arrived. A loginsuccess broadcast repeats the config request, and onDestroyView
 * unregisters both receivers.
 */
package com.example.risenstapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.AddressBookActivity;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.activity.TELCallActivity;
import com.example.risenstapp.adapter.PhoneAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.PhoneDataModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.SearView;
import com.example.risenstapp.view.XListView;
import com.example.risenstapp.view.timeselector.Utils.TextUtil;
import com.google.gson.Gson;
import com.lorvinia.appchat.GroupActivity;

public class PhoneBookFragment extends Fragment implements GetConfigInfo.ConfigInfo {

    /**
     * View id taken from the "item3" argument; the login receiver reuses it to request the config
     * again, and it stays null when the fragment has no arguments.
     */
    private  String vdId;
    private  XListView xListView;
    RelativeLayout organizationAB,departmentAB,zhengwutong,ABofPhone;
    private View view01,vZwtqz;
    SearView appcenter_searView;
    private ImageView ivQyic,ivBmic,ivZwtic;
    private RelativeLayout layout_root;
    private ScrollView sv_content;
    /**
     * Parsed config set by configInfo; while it is null, the organization and department rows take
     * their AddressBookActivity branch.
     */
    ConfigModel flcModel;
    /**
     * Data-source URL with app.curuserid replaced by the current uuid; kept in a field so the
     * response listener can hand it to AnalyseJsonUtil.
     */
    String urlString ;
    /**
     * Raw config JSON from configInfo; the row handlers pass a copy of it to PhoneBookListActivity
     * with the data-source URL swapped out.
     */
    String configJson = "";
    /*该广播主要用于登出(应用，通讯录)*/
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("exitapp".equals(intent.getAction())) {
                // Only hides the root layout; views, config and list data stay as they are until a
                // loginsuccess broadcast shows it again.
                layout_root.setVisibility(View.INVISIBLE);
            }
        }
    };
    /*该广播主要用于登录（通讯录，应用）*/
    BroadcastReceiver loginSuccessReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("loginsuccess".equals(intent.getAction())){
                layout_root.setVisibility(View.VISIBLE);
                // Without an id, as when there were no arguments, a login only makes the layout
                // visible and no config is requested.
                if (!StringUtil.isEmpty(vdId)){
                    new GetConfigInfo(PhoneBookFragment.this, getActivity()).getConfigInfoData(vdId);
                }
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_phone_book,null);
        xListView = (XListView)view.findViewById(R.id.xListView);
        // Load-more stays off because this list is filled from a single response with no paging.
        xListView.setPullLoadEnable(false);
        sv_content = (ScrollView)view.findViewById(R.id.sv_content);


        TextView tvPhoneTitle = (TextView)view.findViewById(R.id.tvPhoneTitle);
        tvPhoneTitle.setText(MyApplication.PHONEBOOKTITLE);
        TextView tvAllPhoneTitle = (TextView)view.findViewById(R.id.tvAllPhoneTitle);
        tvAllPhoneTitle.setText(MyApplication.ALLPHONEBOOKTITLE);
        //初始化图片样式
        ivQyic=(ImageView)view.findViewById(R.id.iv_qyic);
        ivBmic=(ImageView)view.findViewById(R.id.bmic);
        ivZwtic = (ImageView)view.findViewById(R.id.zwtic);
        /*注册退出和登录广播*/
        layout_root = (RelativeLayout)view.findViewById(R.id.layout_root);
        IntentFilter exitFilter=new IntentFilter("exitapp");
        // layout_root is assigned before these registrations because both handlers change its
        // visibility.
        getActivity().registerReceiver(exitReceiver,exitFilter);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("loginsuccess");
        getActivity().registerReceiver(loginSuccessReceiver,intentFilter);
        vZwtqz = view.findViewById(R.id.vZwtqz);
        RelativeLayout sficLayout = (RelativeLayout)view.findViewById(R.id.sfic);
        /*外部调用接收 vdId*/
        Bundle bundle = getArguments();
        // With arguments and no stored uuid, the layout is hidden and login starts, and the
        // loginsuccess receiver later requests the config; with a uuid the config is requested at
        // once. Without arguments the config is never requested here, so the rows keep their
        // fallback targets.
        if (bundle!=null){
            vdId = bundle.getString("item3");
            if (StringUtil.isEmpty(MyApplication.getUuid())){
                layout_root.setVisibility(View.INVISIBLE);
                doLogin();
            }else {
                new GetConfigInfo(PhoneBookFragment.this, getActivity()).getConfigInfoData(vdId);
            }
        }else {
            if (StringUtil.isEmpty(MyApplication.getUuid())){
                layout_root.setVisibility(View.INVISIBLE);
                doLogin();
            }

        }
        sficLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),TELCallActivity.class);
                startActivity(intent);
            }
        });
         //如果没有配置 则界面不显示组织结构部门
        organizationAB = (RelativeLayout) view.findViewById(R.id.organizationAB);
        view01 = view.findViewById(R.id.view_01);
        // An empty ALLPHONEBOOKTITLE hides the organization row together with its divider view01.
        if ("".equals(MyApplication.ALLPHONEBOOKTITLE)) {
            organizationAB.setVisibility(view.GONE);
            view01.setVisibility(view.GONE);
        }
        organizationAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent();

                    // With a config, the onClick text of top-right item 0 is split by
                    // StringUtil.subTxtArray, and its second element replaces every occurrence of
                    // ds_Main.url in the JSON. For example, a config whose url is U and whose item
                    // yields [a, V] reaches PhoneBookListActivity with each U changed to V.
                    if(flcModel!=null){
                        if(flcModel.viewDesign.menus.topRightMenu.items.size()<1){
                            ((CommonActivitySupport)getActivity()).toast("数据配置错误！");
                            return;
                        }
                        String[] ss= StringUtil.subTxtArray(flcModel.viewDesign.menus.topRightMenu.items.get(0).onClick);

                        intent.setClass(getActivity(), PhoneBookListActivity.class);
                        intent.putExtra("model", configJson.replace(flcModel.viewData.ds_Main.url,ss[1]));
                    }else {
                        // In the fallback, CONFIGCODE 10055 or 10057 adds a fixed uuid extra;
                        // other codes open AddressBookActivity with no uuid.
                        if (MyApplication.CONFIGCODE==10055||MyApplication.CONFIGCODE==10057){
                            intent.putExtra("uuid","UUID-2000000");
                        }
                        intent.setClass(getActivity(), AddressBookActivity.class);
                    }
                    startActivity(intent);
            }
        });
        departmentAB= (RelativeLayout) view.findViewById(R.id.departmentAB);
        // The department row is hidden for CONFIGCODE 10024 or an empty PHONEBOOKTITLE, but it
        // still gets its listener either way.
        if ((MyApplication.CONFIGCODE == 10024)||"".equals(MyApplication.PHONEBOOKTITLE))  {
            departmentAB.setVisibility(view.GONE);
        }
        departmentAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent();
                    if(flcModel!=null){
                        // Needs a second top-right item and performs the same URL swap as the
                        // organization row, but with item 1.
                        if(flcModel.viewDesign.menus.topRightMenu.items.size()<2){
                            ((CommonActivitySupport)getActivity()).toast("数据配置错误！");
                            return;
                        }
                        String[] ss= StringUtil.subTxtArray(flcModel.viewDesign.menus.topRightMenu.items.get(1).onClick);
                        intent.setClass(getActivity(), PhoneBookListActivity.class);
                        intent.putExtra("model", configJson.replace(flcModel.viewData.ds_Main.url,ss[1]));
                    }else {
                        // The fallback opens AddressBookActivity at the current user's organize
                        // id.
                        intent.putExtra("uuid",MyApplication.getOrganizeId());
                        intent.setClass(getActivity(), AddressBookActivity.class);
                    }
                    startActivity(intent);
            }
        });
        //政务通
        zhengwutong = (RelativeLayout)view. findViewById(R.id.zhengwutong);
        
        zhengwutong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupActivity.class);
                startActivity(intent);
            }
        });
        ABofPhone = (RelativeLayout) view.findViewById(R.id.ABofPhone);
        ABofPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  Intent intent = new Intent(getActivity(), AddressBookActivity.class);
                  startActivity(intent);
            }
        });

        //通讯录搜索框
        appcenter_searView=(SearView) view.findViewById(R.id.appcenter_searView);
        // Uses the same fixed parent uuid as the organization fallback, for the same two codes.
        if (MyApplication.CONFIGCODE==10055||MyApplication.CONFIGCODE==10057){
            appcenter_searView.setParentUuid("UUID-2000000");
        }
        // Codes 10036 and 10033 get a gray title, the ZWTTITLE text, one orange icon on all three
        // rows and the hint "搜索"; code 10014 gets only that hint; every other code gets "找人".
        if (MyApplication.CONFIGCODE == 10036||MyApplication.CONFIGCODE == 10033) {
            TextView tvAddTitle = (TextView) view.findViewById(R.id.tv_addr_book_title);
            tvAddTitle.setTextColor(getResources().getColor(R.color.gray3));
            TextView tvzwt=(TextView) view.findViewById(R.id.tvzwt);
            tvzwt.setText(MyApplication.ZWTTITLE);
            ivQyic.setBackgroundResource(R.mipmap.icon_orange_organization);
            ivBmic.setBackgroundResource(R.mipmap.icon_orange_organization);
            ivZwtic.setBackgroundResource(R.mipmap.icon_orange_organization);
            appcenter_searView.setTitle("搜索");
        }else {
            if ( MyApplication.CONFIGCODE == 10014) {
                appcenter_searView.setTitle("搜索");
            }
            else {
                appcenter_searView.setTitle("找人");
            }
        }

        appcenter_searView.setBackgroundResource(R.drawable.shap_txt);
        // The zhengwutong row and vZwtqz are shown only when CONFIGZWTCODE is 10000 and are
        // removed otherwise.
        if(MyApplication.CONFIGZWTCODE==10000){
            vZwtqz.setVisibility(View.VISIBLE);
            zhengwutong.setVisibility(View.VISIBLE);
        }else{
            vZwtqz.setVisibility(View.GONE);
            zhengwutong.setVisibility(View.GONE);
        }
        return  view;
    }
    @Override
    public void configInfo(String configString) {
        configJson = configString;
        flcModel = new Gson().fromJson(configString,ConfigModel.class);
        // Any non-empty top-right menu switches from the static rows in sv_content to the list;
        // with an empty menu both keep their current visibility.
        if (flcModel.viewDesign.menus.topRightMenu.items.size()>0){
         xListView.setVisibility(View.VISIBLE);
         sv_content.setVisibility(View.GONE);

        // A data request is made only when the caption of item 0 contains "[ds."; otherwise the
        // list is shown but never gets an adapter.
        if (flcModel.viewDesign.menus.topRightMenu.items.get(0).caption.contains("[ds.")){
            //发送网路请求
            urlString = flcModel.viewData.ds_Main.url;
            // An empty URL leaves the list visible with no adapter.
            if (TextUtil.isEmpty(urlString)){
                return;
            }
            urlString = urlString.replace("app.curuserid",MyApplication.getUuid());
            new StringRequestUtil(getActivity(), urlString, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtil.i("dd",response);
                    PhoneDataModel model  = (PhoneDataModel) AnalyseJsonUtil.AnalyseJson(urlString,response,getActivity(), "PhoneDataModel");
                    if (model == null){
                        return;
                    }
                    // The getActivity check skips a response that arrives after the fragment
                    // detached, and success must be exactly the string "true".
                    if (getActivity()!=null&&"true".equals(model.success)){
                        // The adapter also gets the config model and raw JSON along with the rows.
                        PhoneAdapter adapter = new PhoneAdapter(getActivity(), flcModel, model.data, configJson);
                        xListView.setAdapter(adapter);
                    }
                }
            });
        }
    }
 }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch logs it instead of letting it propagate.
        try {
            getActivity().unregisterReceiver(exitReceiver);
            getActivity().unregisterReceiver(loginSuccessReceiver);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void doLogin() {
        // LoginActivity is started without waiting for a result; this screen reacts to a login
        // only through the loginsuccess receiver.
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivity(intent);

    }
}
