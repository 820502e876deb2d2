/*
 * Shows a paged list whose row layout is picked by the "vTempId" intent extra, filled from JSON
 * fetched at the URL held in the Gson-parsed "model" extra. setUpViewAndData binds the views,
 * parses the config and picks the adapter, then loads page 1. getFromListData writes pagestart
 * into the URL's page parameter, and its response either replaces fromListData or appends to it.
 * Pull-to-refresh, load-more and the search view's callback all lead into getFromListData and
 * share pagestart and listUrl, so each first resets or advances the page counter before calling
 * it.
 */
package com.example.risenstapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.CommonAdapter;
import com.example.risenstapp.adapter.ListMessageAdapter;
import com.example.risenstapp.adapter.ListViewItem1Adapter;
import com.example.risenstapp.adapter.MessageAdapter;
import com.example.risenstapp.adapter.PicMultilineAdapter;
import com.example.risenstapp.adapter.ThematicActivitiesAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FromPicListActivity extends CommonActivitySupport implements XListView.IXListViewListener,FileSearchView.changeViewHeight,FileSearchView.startSearch{

    private HeadBar headBar;
    private ActionUtil actionUtil;
    private ConfigModel model;
    private FromListData fromListData;

    private XListView xListView;
    private TextView tvTs;

    /**
     * One-based page number written into the request URL; a failed response steps it back so the
     * same page is requested again next time.
     */
    private int pagestart=1;
    /**
     * List URL as given, before the page suffix is added, reused by load-more so paging continues
     * the main list or the current search.
     */
    private String listUrl="";
    /**
     * Full request URL after getHttpUrl, also handed to the JSON parser together with the response
     * body.
     */
    private String urlString="";

    private FileSearchView fileSearch;
    private LinearLayout llContent;

    /**
     * Chosen from the template id in initData; an id outside the known set leaves it unset.
     */
    private CommonAdapter adapter;

    private WindowsManagerUtil wmUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setUpViewAndData(Bundle state) {
        super.setUpViewAndData(state);
        setContentView(R.layout.activity_fromlist);
        // Order matters: initData and setHeadBarConfig use the views bound by initView, and the
        // request needs the model parsed in initData.
        initView();
        initData();
        setHeadBarConfig();
        if(!TextUtils.isEmpty(model.viewData.ds_Main.url)){
            getFromListData(model.viewData.ds_Main.url);
        }
    }

    private void initView() {

        headBar=(HeadBar)findViewById(R.id.headBar);
        xListView=(XListView)findViewById(R.id.xListView);
        tvTs=(TextView)findViewById(R.id.tvTs);
        fileSearch=(FileSearchView)findViewById(R.id.fileSearch);
        llContent=(LinearLayout)findViewById(R.id.llContent);

        // Load-more stays off until a response shows a full page.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initData() {


        String configModel=getIntent().getStringExtra("model");
        model=new Gson().fromJson(configModel,ConfigModel.class);

        actionUtil=new ActionUtil(this);
        wmUtil=new WindowsManagerUtil(this);
        fileSearch.setChangeViewHeight(this);
        fileSearch.setStartSearch(this);

        // The search bar is shown only when the config defines a search; startSearch later reads
        // its url from the same object.
        if(model.viewDesign.body.search!=null){
            fileSearch.setSearch(model.viewDesign.body.search);
            fileSearch.setVisibility(View.VISIBLE);
        }


        // Each known template id maps to one adapter; ids 005 and 010 also remove the row
        // dividers, and 006 tints the content background.
        String vTempId=getIntent().getStringExtra("vTempId");
        if("LT_STR_002".equals(vTempId)){
            adapter=new ListViewItem1Adapter(this, model.viewDesign.body.contentList,actionUtil);
        }else if("LT_STR_005".equals(vTempId)){
            adapter=new ListMessageAdapter(this, model.viewDesign.body.contentList,actionUtil);
            xListView.setDivider(null);
        }else if("LT_STR_006".equals(vTempId)){
            llContent.setBackgroundColor(Color.parseColor("#FDF0E8"));
            adapter=new ThematicActivitiesAdapter(this,model);
        }else if("LT_STR_007".equals(vTempId)){
            adapter=new PicMultilineAdapter(this,model);
        }else if("LT_STR_010".equals(vTempId)){
            xListView.setDivider(null);
            adapter=new MessageAdapter(this,model);
        }
        xListView.setAdapter(adapter);
    }

    private void setHeadBarConfig() {
        headBar.setVisibility(View.VISIBLE);
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    /**
     * 得到列表数据
     */
    private void getFromListData(String url) {
        // Only URLs containing an http or https scheme are requested; anything else shows a toast
        // and leaves paging state untouched.
        if(!url.contains("http:")&&!url.contains("https:")){
            showToast("url格式错误");
            return;
        }
        listUrl=url;

        String symbol="";
        if (!"?".equals(url.substring(url.length() - 1, url.length()))) {
            if("&".equals(url.substring(url.length() - 1, url.length()))){
                symbol="";
            }else{
                symbol="&";
            }
        }
        url = url+symbol;

        if(url.indexOf("page=")!=-1){
            String pageValue=url.substring(url.indexOf("page="),url.length());
            String oldPage=pageValue.substring(0,pageValue.indexOf("&"));
            url=url.replace(oldPage,"page="+pagestart);
        }else{
            url=url+"page="+pagestart+"&";
        }
        urlString=getHttpUrl(url);

        new StringRequestUtil(this,urlString, new Response.Listener<String>() {
            @Override
                public void onResponse(String json) {
                try {
                    // The loading dialog is a static field of StringRequestUtil, so it is closed
                    // here before any early return.
                    if(StringRequestUtil.dialog!=null)
                        StringRequestUtil.dialog.dismiss();
                    // A body containing the literal failure object is reported and the page
                    // counter rolled back, never below 1.
                    if(json.contains("{\"IsSuccess\":false}")){
                        toast("数据读取错误");
                        if(pagestart>1) pagestart--;
                        return;
                    }


                    FromListData datas=(FromListData) AnalyseJsonUtil.AnalyseJson(urlString,json,FromPicListActivity.this,"FromListData");
                    if(datas==null){
                        toast("数据读取错误");
                        if(pagestart>1) pagestart--;
                        return;
                    }

                    // Page 1 replaces the held data; later pages are appended to it, and a later
                    // page without data adds nothing.
                    if(pagestart==1){
                        fromListData=datas;
                    }else{
                        if(datas.data!=null){
                            fromListData.data.addAll(datas.data);
                        }
                    }

                    if(fromListData==null){
                        tvTs.setVisibility(View.VISIBLE);
                        xListView.setVisibility(View.GONE);
                        xListView.setPullLoadEnable(false);
                    }else{
                        if(fromListData.data!=null&&fromListData.data.size()!=0){
                            tvTs.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                            // Load-more is offered only when this response carried 20 or more
                            // rows; a shorter page is treated as the last one.
                            if(datas.data==null||datas.data.size()<20){
                                xListView.setPullLoadEnable(false);
                            }else{
                                xListView.setPullLoadEnable(true);
                            }
                        }else{
                            // String.valueOf turns a null tips into "null", so the text is
                            // replaced only by a real, non-empty message and otherwise the
                            // layout's default text stays.
                            if(!("".equals(String.valueOf(fromListData.tips)))&!("null".equals(String.valueOf(fromListData.tips)))){
                                tvTs.setText(String.valueOf(fromListData.tips));
                            }
                            tvTs.setVisibility(View.VISIBLE);
                            xListView.setVisibility(View.GONE);
                            xListView.setPullLoadEnable(false);
                        }
                    }

                    // Runs after every branch above, so an empty result also clears the adapter's
                    // rows.
                    adapter.setData(fromListData.data);

                } catch (Exception e) {
                    // Any exception while handling the response is printed, and the views keep
                    // whatever state they had reached.
                    e.printStackTrace();
                }
            }
        }, "正在读取,请稍候...");

    }

    @Override
    public void onRefresh() {
        // The page counter is reset and page 1 requested again.
        pagestart=1;
        getFromListData(model.viewData.ds_Main.url);
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // The next page comes from the list last requested (main list or search). The loading
        // indicator is stopped right after the request is issued, not when it answers.
        pagestart+=1;
        getFromListData(listUrl);
        xListView.stopLoadMore();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A fresh ActionUtil is made per click; tvBack runs the configured left-button action and
        // ivRight the right-button one, both with the config's menus and template id.
        actionUtil=new ActionUtil(this);
        int clickId = view.getId();
        if(clickId== R.id.tvBack){
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,model.viewDesign.top.leftButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
        }else if(clickId== R.id.ivRight){
            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,model.viewDesign.top.rightButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
        }
    }


    @Override
    public void changeViewHeight(boolean isFitter) {
        // The search view is 80dp tall when isFitter is true and 40dp otherwise, with a 5dp margin
        // on every side in both cases.
        if (isFitter) {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wmUtil.dip2px(80));
            layoutParams1.leftMargin = wmUtil.dip2px(5);
            layoutParams1.rightMargin = wmUtil.dip2px(5);
            layoutParams1.topMargin = wmUtil.dip2px(5);
            layoutParams1.bottomMargin = wmUtil.dip2px(5);
            fileSearch.setLayoutParams(layoutParams1);
        } else {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wmUtil.dip2px(40));
            layoutParams1.leftMargin = wmUtil.dip2px(5);
            layoutParams1.rightMargin = wmUtil.dip2px(5);
            layoutParams1.topMargin = wmUtil.dip2px(5);
            layoutParams1.bottomMargin = wmUtil.dip2px(5);
            fileSearch.setLayoutParams(layoutParams1);
        }
    }


    @Override
    public void startSearch(String url) {
        try {
            // The term is URL-encoded as UTF-8 before being inserted; if encoding fails, the raw
            // text is used.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A search always starts at page 1; the "this.searchWhere" placeholder in the configured
        // search URL is replaced by the encoded term, and getFromListData then keeps that URL in
        // listUrl for load-more.
        pagestart=1;
        getFromListData(model.viewDesign.body.search.url.replace("this.searchWhere", url));
    }
}
