/*
 * Lets the user pick a nearby place and sends it back by broadcast. setUpViewAndData parses a
 * ConfigModel from the "model" intent extra, builds the views, prepares a PoiSearch whose listener
 * fills the list, and then starts repeating location updates. The first successful fix is stored
 * in mAmapLocation, starts a 1000-metre nearby search around it and stops the updates; later
 * keyword searches reuse that fix's city code. Tapping a row records its index in the adapter. The
 * right header button, when its configured action contains "selectSuccessBack", broadcasts the
 * chosen place and closes the screen.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SelectLocationAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class SelectLocationActivity extends CommonActivitySupport implements AMapLocationListener, AdapterView.OnItemClickListener,FileSearchView.startSearch {
    private HeadBar headBar;
    private FileSearchView fileSearch;
    private XListView xListView;
    private LinearLayout llContent;
    private TextView tvTs;
    private SelectLocationAdapter mSelectLocationAdapter;
    private ConfigModel model;
    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient;
    //声明检索对象
    private PoiSearch poiSearch;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Last successful fix; it stays null until onLocationChanged gets error code 0, so startSearch
     * checks it before using its city code or coordinates.
     */
    private AMapLocation mAmapLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_selectlocation);
        // The model JSON must contain viewDesign, because initView and setHeadBarConfig read
        // model.viewDesign and its top section without null checks.
        String json = getIntent().getStringExtra("model");
        model = new Gson().fromJson(json, ConfigModel.class);

        // initView runs first because the search listener writes into xListView, and a location
        // callback can start a search.
        initView();
        setHeadBarConfig();
        initPoiSearch();

        initLocation();


    }


    /**
     * Updates repeat every 2000 ms in high-accuracy mode until onLocationChanged stops them after
     * the first good fix, or until onDestroy stops the client.
     */
    private void initLocation() {
        //初始化client
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);

        // 启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only error code 0 counts as a fix. A failure is only logged and the client keeps
            // delivering updates, so a later success can still start the search.
            if (amapLocation.getErrorCode() == 0) {
                Log.e("TAG", "=====定位成功:" + amapLocation.getCity());
                mAmapLocation = amapLocation;
                // The empty keyword and type, together with the city code and the 1000-metre bound
                // below, make the area rather than a keyword drive the search.
                poiSearch.setQuery(new PoiSearch.Query("", "", mAmapLocation.getCityCode()));
                //设置周边搜索的中心点以及区域
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mAmapLocation.getLatitude(),
                        mAmapLocation.getLongitude()), 1000));
                //调用异步查询接口
                poiSearch.searchPOIAsyn();
                // Stopping here keeps later fixes from repeating the nearby search and replacing
                // the list.
                mlocationClient.stopLocation();
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    private void initPoiSearch() {
        // This initial query is never searched as it stands; every path sets a new query before
        // calling searchPOIAsyn.
        PoiSearch.Query query = new PoiSearch.Query("", "", "");
        //构造PoiSearch对象，并设置监听
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // A null result ends the callback with only a log, leaving the current list and
                // adapter unchanged.
                if (poiResult == null) {
                    Log.e("AmapError", "poi search Error, ErrCode:" + i);
                    return;
                }
                //解析result获取POI信息
                mSelectLocationAdapter = new SelectLocationAdapter(SelectLocationActivity.this, poiResult.getPois());
                // Each result builds a new adapter, so a choice recorded in the previous adapter
                // no longer applies.
                xListView.setAdapter(mSelectLocationAdapter);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }

        });
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        fileSearch = (FileSearchView) findViewById(R.id.fileSearch);
        xListView = (XListView) findViewById(R.id.xListView);

        tvTs = (TextView) findViewById(R.id.tvTs);
        llContent = (LinearLayout) findViewById(R.id.llContent);


        xListView.setOnItemClickListener(this);
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // No further pages are requested; each search shows only what its callback delivers.
        xListView.setPullLoadEnable(false);
        // The search box appears and routes text to startSearch only when the config defines a
        // search section; the list becomes visible only when contentList is defined.
        if (model.viewDesign.body.search != null) {
            fileSearch.setVisibility(View.VISIBLE);
            fileSearch.setTvSearchTitleTxt("搜索地点");
            fileSearch.setSearch(model.viewDesign.body.search);
            fileSearch.setStartSearch(this);
        }
        if (model.viewDesign.body.contentList != null) {
            xListView.setVisibility(View.VISIBLE);
        }
    }

    private void setHeadBarConfig() {
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        actionUtil = ActionUtil.newInstance(this);
        // The back button runs the configured left-button action through ActionUtil.
        if (v.getId() == R.id.tvBack) {
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        } else if (v.getId() == R.id.ivRight) {
            // A right-button action containing selectSuccessBack returns a result instead of
            // running the configured action.
            if (model.viewDesign.top.rightButton.onClick.contains("selectSuccessBack")) {
                Intent intent = new Intent();
                intent.setAction("com.jsr");
                // Nothing is sent until results have loaded and the chosen index lies in
                // 0..count-1; a negative index also returns early.
                if (mSelectLocationAdapter == null || mSelectLocationAdapter.getChosenIndex() < 0
                        || mSelectLocationAdapter.getChosenIndex() >= mSelectLocationAdapter.getCount()) {
                    return;
                }
                PoiItem poiItem = (PoiItem) mSelectLocationAdapter.getItem(mSelectLocationAdapter.getChosenIndex());
                // The snippet and title are joined directly, then longitude and latitude follow,
                // each after "@@@". For example, snippet "Road 1", title "Park", 116.4 and 39.9
                // give "Road 1Park@@@116.4@@@39.9".
                intent.putExtra("selectLocation", poiItem.getSnippet() + poiItem.getTitle()+"@@@"+poiItem.getLatLonPoint().getLongitude()+"@@@"+poiItem.getLatLonPoint().getLatitude());
                // inputTag passes back the onclickItemId extra that this screen was opened with.
                intent.putExtra("inputTag", getIntent().getStringExtra("onclickItemId"));
                sendBroadcast(intent);
                finish();
            } else {
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
            }
        }
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only records the tapped position, passed to the adapter unchanged; the choice is used
        // when the right button is pressed.
        mSelectLocationAdapter.setChosenIndex(i);
    }

    @Override
    protected void onDestroy() {
        // The client may already be stopped after a successful fix; stopping it again is followed
        // by releasing it.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void startSearch(String searchContent) {
        // Non-empty text searches by keyword. Empty text repeats the 1000-metre nearby search, but
        // only once a fix exists; otherwise nothing happens.
        if (!TextUtils.isEmpty(searchContent)) {
            // The city comes from mAmapLocation, which is set only after a successful fix; before that it is left empty.
            poiSearch.setQuery(new PoiSearch.Query(searchContent, "", mAmapLocation != null ? mAmapLocation.getCityCode() : ""));
            poiSearch.searchPOIAsyn();
        } else if (mAmapLocation != null) {
            poiSearch.setQuery(new PoiSearch.Query("", "", mAmapLocation.getCityCode()));
            //设置周边搜索的中心点以及区域
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mAmapLocation.getLatitude(),
                    mAmapLocation.getLongitude()), 1000));
            //调用异步查询接口
            poiSearch.searchPOIAsyn();
        }
    }
}
