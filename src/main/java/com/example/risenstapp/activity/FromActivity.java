/*
 * Builds a data-entry form from a JSON ConfigModel passed in the launching intent, fills each
 * component's bound fields and hands the model to CustomXmlListView to render. When the config
 * names no data URL, values come from intent extras or from ID-card scan results; otherwise they
 * come from one server record, which can also replace the header, toolbar buttons and a workflow
 * chart list. Two broadcast receivers close or refresh the page and draw download progress, and an
 * optional map view gets a one-time location fix. Images returned from the camera or gallery go to
 * the form, or to ID-card OCR whose results refill the form through getFromData.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.android.volley.Response;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.lorvinia.util.CrameUtils;
import com.example.basiclibery.util.FileUtils;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FlowChartAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.HeadStrongerBar;
import com.example.risenstapp.view.MapContainer;
import com.example.risenstapp.view.MyScrollView;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Several fields are static so the static receiver, the static handler and other classes can reach
 * them; a second instance of this activity overwrites them. This class only reads mapContainer,
 * scrollView, mapView, addressTv and imageIcon, and checks each for null first.
 */
public class FromActivity extends CommonActivitySupport{
    /**
     * Request address built from ds_Main.url by getHttpUrl; kept in a field so the response
     * callback can log it and pass it to AnalyseJson.
     */
    private String url;
    /**
     * Set to xmlListView in setUpViewAndData; onActivityResult hands it the picked gallery path or
     * signals that a camera photo is ready.
     */
    PhotoPath photopath;
    CrameUtils crameUtils;
    private MyLocationStyle myLocationStyle;//定位蓝点可配置
    private AMap aMap;
    private MarkerOptions markerOptions;
    private Marker marker;// 地址marker对象
    private AMapLocationClient locationClient;
    /**
     * Last successful location fix, also read by the imageIcon click handler; both stay 0.0 until
     * the first fix arrives.
     */
    double longitude;
    double latitude;
    /**
     * Becomes true on the first successful fix so the camera move, marker placement and
     * stopLocation happen only once.
     */
    private boolean flag;
    HeadBar headBar;
    /**
     * Set to xmlListView, which handles right-button actions containing "actionServer" and the
     * back button.
     */
    HeadBarOnClick headBarOnClick;
    private HeadBarBackOnClick headBarBackOnClick;
    /**
     * Static and only overwritten when the extra is present, so an intent without orgUuid keeps
     * the value from an earlier page; inputSelectPeopleID is reset to "" instead.
     */
    public static String orgUuid = "";
    public static String inputSelectPeopleID = "";
    private String onclickItemId;
    /**
     * model is filled in place with server values; modelTemp is an untouched parse of the same
     * JSON, kept so toolbar buttons can be rebuilt from the configured ones.
     */
    ConfigModel model, modelTemp;
    /**
     * Static so the static handler and the static download receiver can reach these views.
     */
    public static LinearLayout llPro;//进度条
    private static TextView tvProgress;//下载进度条
    ReceiveBroadCast receiveBroadCast;
    /**
     * Not assigned in this class; DownLoadReceiveBroadCast uses downLoadFile to open the file once
     * the download reaches 100%.
     */
    public static DownLoadReceiveBroadCast ReceiveBroadCast;
    public static DownLoadFile downLoadFile;
    CustomXmlListView xmlListView;//主页面容器
    public static MapContainer mapContainer;
    public static ScrollView scrollView;
    ActionUtil actionUtil;//跳转路由
    /**
     * Keys are matched against each component's scanReslutId; while non-null it takes precedence
     * over intent extras in the template branch of getFromData.
     */
    private Map<String, String> scanInfoMap;//扫描身份证数据容器
    public static TextureMapView mapView;//地图
    public static TextView addressTv;//地图地址显示控件
    public static ImageView imageIcon;//地图定位图标
    ListView listView;//流水线显示View
    /**
     * Static so the static download receiver can scale the progress bar to the window width.
     */
    static WindowsManagerUtil windowsManagerUtil;
    private HeadStrongerBar headStrongerBar;
    /**
     * Every message, whatever its what value, hides llPro; hideProgress posts one after a delay so
     * the UI change runs on this handler's thread instead of the Timer thread.
     */
    static Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            llPro.setVisibility(View.GONE);
        }
    };
    MyScrollView myScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_from);
        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil = ActionUtil.newInstance(this);
        xmlListView = (CustomXmlListView) findViewById(R.id.xmlListView);
        myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
        llPro = (LinearLayout) findViewById(R.id.llPro);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        // One window-wide params object is shared by the form list and the workflow list, so each
        // is exactly one screen wide.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowsManagerUtil.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
        xmlListView.setLayoutParams(params);
        headBar = (HeadBar) findViewById(R.id.headBar);
        headStrongerBar = (HeadStrongerBar) findViewById(R.id.head);
        listView = (ListView) findViewById(R.id.listview);
        listView.setLayoutParams(params);
        if (getIntent().hasExtra("orgUuid")) {
            orgUuid = getIntent().getStringExtra("orgUuid");
        }
        if (getIntent().hasExtra("inputSelectPeopleID")) {
            inputSelectPeopleID = getIntent().getStringExtra("inputSelectPeopleID");
        } else {
            inputSelectPeopleID = "";
        }
        if (getIntent().hasExtra("onclickItemId")) {
            onclickItemId = getIntent().getStringExtra("onclickItemId");
        } else {
            onclickItemId = "";
        }
        // Unchecked cast: the extra must have been put as a serializable Map of String to String.
        if(getIntent().hasExtra("scanInfoMap")){
            scanInfoMap = (Map<String, String>) getIntent().getSerializableExtra("scanInfoMap");
        }
        // Parsed here first because setTop reads model.viewDesign.top; getFromData parses the same
        // string again.
        String configString = getIntent().getStringExtra("model");
        LogUtil.e("FromActivity", "配置文件:" + configString);
        model = new Gson().fromJson(configString, ConfigModel.class);
        setTop();
        getFromData();
        //注册广播，关闭当前页
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter closeFilter = new IntentFilter();
        closeFilter.addAction("com.closethis");
        registerReceiver(receiveBroadCast, closeFilter);
        //注册广播，刷新当前页
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("refresh");
        registerReceiver(receiveBroadCast, refreshFilter);
        crameUtils = new CrameUtils();
        // xmlListView implements all three callback interfaces; these must be set before any click
        // or activity result can arrive.
        photopath = xmlListView;
        headBarOnClick = xmlListView;
        headBarBackOnClick = xmlListView;
        if (mapContainer != null && scrollView != null) {
            mapContainer.setScrollView(scrollView);
        }
        // mapView.onCreate must receive the saved state before getMap is used; setUpMap runs
        // before initLocation because the location listener moves the marker it creates.
        if (null != mapView) {
            mapView.onCreate(savedInstanceState);
            if (aMap == null) {
                aMap = mapView.getMap();
                if (null != aMap) {
                    setUpMap();
                    initLocation();
                }
            }
        }
    }

    /**
     * 头部bar布局
     */
    private void setTop() {
        // Uses the plain headBar when left, right and middle content are all null, otherwise the
        // HeadStrongerBar; called again after a server response that replaces the top section.
        if (model.viewDesign.top.leftContent == null &&
                model.viewDesign.top.rightContent == null &&
                model.viewDesign.top.middleContent == null) {
            headBar.setVisibility(View.VISIBLE);
            headStrongerBar.setVisibility(View.GONE);
            setHeadBarConfig(model);
        } else {
            headBar.setVisibility(View.GONE);
            headStrongerBar.setVisibility(View.VISIBLE);
            headStrongerBar.setHeadbar(model, this);
        }
    }

    /**
     * 获取数据,并将数据设置到适配器上
     */
    private void getFromData() {
        // Parses the original intent JSON on every call, so a refresh, result code 250 or OCR
        // result refills the form from the unfilled template rather than from values already
        // substituted.
        String configString = getIntent().getStringExtra("model");
        model = new Gson().fromJson(configString, ConfigModel.class);
        modelTemp = new Gson().fromJson(configString, ConfigModel.class);
        // Gson returns null for a null or empty string, so a missing "model" extra ends here with
        // a toast.
        if (model == null) {
            toast("数据加载失败,请稍候再试!");
            return;
        }
        // An empty data URL means no request: components are filled from scan data or intent
        // extras and rendered immediately.
        if ("".equals(model.viewData.ds_Main.url)) {
            //模版无参
            for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
                ConfigModel.ViewDesign.Body.FormView.Components data = model.viewDesign.body.formView.components.get(i);
                // Components with no value binding are skipped unless scan data exists, since scan
                // data can fill any component through its scanReslutId.
                if ((data.value == null || "".equals(data.value)) && scanInfoMap == null) {
                    continue;
                }
                // With scan data, a component takes the scanned value for its scanReslutId;
                // components whose id is not in the map keep their template value.
                if (scanInfoMap != null) {
                    String scanReslutId = model.viewDesign.body.formView.components.get(i).scanReslutId;
                    if (scanInfoMap.containsKey(scanReslutId)) {
                        model.viewDesign.body.formView.components.get(i).value = scanInfoMap.get(scanReslutId);
                    }
                } else {
                    // The extra name sits between the first "." and either "&&&" or the end.
                    // Example: "[ds.a]&&&[ds.b]" has "." at 3 and "&&&" at 6, so substring(4, 6)
                    // is "a]", stripped to "a"; "[ds.userName]" gives "userName" after the
                    // brackets are removed.
                    int index = data.value.indexOf("&&&");
                    String name = "";
                    if (index != -1) {
                        name = data.value.substring(
                                data.value.indexOf(".") + 1,
                                index)
                                .replace("[", "")
                                .replace("]", "");
                    } else {
                        name = data.value.substring(
                                data.value.indexOf(".") + 1,
                                data.value.length())
                                .replace("[", "")
                                .replace("]", "");
                    }
                    // Both branches store the extra named by the first part, so in this branch a
                    // "&&&" value keeps only its first field.
                    if (getIntent().hasExtra(name)) {
                        if (index != -1) {
                            String name2 = data.value.substring(
                                    index + 1,
                                    data.value.length())
                                    .replace("[", "")
                                    .replace("]", "")
                                    .replace("ds.", "");
                            model.viewDesign.body.formView.components.get(i).value = getIntent()
                                    .getStringExtra(name);
                        } else {
                            model.viewDesign.body.formView.components.get(i).value = getIntent()
                                    .getStringExtra(name);
                        }
                    }
                }
            }
            // Renders the filled template and returns, skipping the network path below.
            xmlListView.setAdapter(model);
            return;
        }
        url = model.viewData.ds_Main.url;
        url = getHttpUrl(url);
        // The request shows a loading message; the callback dismisses the shared StringRequestUtil
        // dialog before parsing.
        new StringRequestUtil(this, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                LogUtil.i("FromActivity", "url=" + url + ";response=" + response);
                InfoValueModel infoValueModel = null;
                try {
                    // A RuntimeException from parsing shows a toast and stops; a null result stops
                    // silently, leaving the form unrendered.
                    infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url, response, FromActivity.this, "InfoValueModel");
                } catch (RuntimeException e1) {
                    toast("数据读取错误");
                    return;
                }
                if (infoValueModel == null) {
                    return;
                }
                // A top type of "1" means the header comes from the server, so the top section is
                // replaced and setTop rebuilds the header.
                if ("1".equals(model.viewDesign.top.type)) {
                    model.viewDesign.top = infoValueModel.top;
                    setTop();
                }

                if (infoValueModel.data == null & infoValueModel.records == null) {
                    toast("数据读取错误");
                    return;
                }
                // Values come from the first element of data when that list is non-empty,
                // otherwise from the records object; nothing is rendered when neither yields a
                // map.
                Map<String, Object> map = null;
                if (infoValueModel.data != null && infoValueModel.data.size() > 0) {
                    map = infoValueModel.data.get(0);
                } else if (infoValueModel.records != null) {
                    map = infoValueModel.records;
                }
                if (map == null) {
                    return;
                }
                // Each component's bound fields are replaced in place by values from the record. A
                // null component stops the loop with a toast, so earlier components stay filled
                // but setAdapter is never reached.
                for (int i = 0; i < model.viewDesign.body.formView.components
                        .size(); i++) {
                    ConfigModel.ViewDesign.Body.FormView.Components data = model.viewDesign.body.formView.components.get(i);
                    if (data == null) {
                        toast("数据读取错误");
                        return;
                    }
                    if (data.value != null) {
                        int index = data.value.indexOf("&&&");
                        String name = "";
                        if (index != -1) {
                            name = data.value.substring(
                                    data.value.indexOf(".") + 1,
                                    index)
                                    .replace("[", "")
                                    .replace("]", "");
                        } else {
                            // An empty or "null" value gives the key "", so the lookup below only
                            // matches a record that has an empty key.
                            if ("".equals(String.valueOf(data.value)) | "null".equals(String.valueOf(data.value))) {
                                name = "";
                            } else {
                                // Unlike the template branch, the end index is length-1, dropping
                                // the last character. Example: "[ds.title]" has length 10 and "."
                                // at 3, so substring(4, 9) is "title".
                                name = data.value.substring(
                                        data.value.indexOf(".") + 1,
                                        data.value.length() - 1)
                                        .replace("[", "")
                                        .replace("]", "");
                            }
                        }
                        if (map.containsKey(name)) {
                            if (index != -1) {
                                // The second key is the text after "&&&": "[ds.a]&&&[ds.b]" gives
                                // "[ds.b]", then "b". The value becomes "valueA&&&valueB" only
                                // when both keys exist; otherwise it keeps the template
                                // expression.
                                String name2 = data.value.substring(
                                        index + 3,
                                        data.value.length())
                                        .replace("[", "")
                                        .replace("]", "")
                                        .replace("ds.", "");
                                if (map.containsKey(name2)) {
                                    data.value = map.get(name) + "&&&"
                                            + map.get(name2);
                                }
                            } else {
                                // String.valueOf turns a null record value into "null", which is
                                // shown as an empty string.
                                data.value = "null".equals(String.valueOf(map
                                        .get(name))) ? "" : String
                                        .valueOf(map.get(name));
                            }
                        }
                    }
                    // The label title uses the same slicing as value, so "[ds.caption]" looks up
                    // "caption".
                    if (data.lableTitle != null) {
                        String name = "";
                        if ("".equals(data.lableTitle))
                            name = "";
                        else
                            name = data.lableTitle.substring(data.lableTitle.indexOf(".") + 1, data.lableTitle.length() - 1).replace("[", "").replace("]", "");
                        if (map.containsKey(name))
                            data.lableTitle = "null".equals(String.valueOf(map.get(name))) ? "" : String.valueOf(map.get(name));
                    }
                    if (data.pictureURL != null && !"".equals(data.pictureURL)) {
                        int start = data.pictureURL.indexOf(".") + 1;
                        int end = data.pictureURL.length() - 1;
                        String name = data.pictureURL.substring(start, end).replace("[", "")
                                .replace("]", "");
                        if (map.containsKey(name)) {
                            data.pictureURL = String.valueOf(map.get(name));
                        }
                    }
                    // A "ds." binding is replaced by its field; any other defaultAction is
                    // overridden by a record-wide "defaultAction" entry when the record has one.
                    if (data.defaultAction != null) {
                        if (data.defaultAction.contains("ds.")) {
                            int start = data.defaultAction.indexOf(".") + 1;
                            int end = data.defaultAction.length() - 1;
                            String name = data.defaultAction.substring(start, end).replace("[", "")
                                    .replace("]", "");
                            if (map.containsKey(name)) {
                                data.defaultAction = String.valueOf(map.get(name));
                            }
                        } else {
                            if (map.containsKey("defaultAction")) {
                                data.defaultAction = String.valueOf(map
                                        .get("defaultAction"));
                            }
                        }
                    }
                    // These bindings strip "ds." and brackets anywhere in the text instead of
                    // slicing, so "[ds.id]" looks up "id".
                    String name = String.valueOf(data.parameter).replace("ds.", "")
                            .replace("[", "").replace("]", "");
                    if (map.containsKey(name)) {
                        data.parameter = String.valueOf(map.get(name));
                    }
                    String items = String.valueOf(data.items).replace("ds.", "").replace("[",
                            "").replace("]", "");
                    if (map.containsKey(items)) {
                        data.items = String.valueOf(map.get(items));
                    }
                    if (!TextUtils.isEmpty(data.onClick)) {
                        // onClick removes only the "[ds." prefix and "]", so "[ds.action]" looks
                        // up "action".
                        String dataClick = data.onClick.replace("[ds.", "").replace("]", "");
                        if (map.containsKey(String.valueOf(dataClick))) {
                            data.onClick = String.valueOf(map.get(String.valueOf(dataClick)));
                        }
                    }
                    String isShow = String.valueOf(data.isShow).replace("ds.", "").replace("[",
                            "").replace("]", "");
                    if (map.containsKey(isShow)) {
                        // Lowercased so that, for example, "True" from the server becomes "true".
                        data.isShow = String.valueOf(map.get(isShow)).toLowerCase();
                    }
                    String isSign = String.valueOf(data.isSign).replace("ds.", "").replace("[",
                            "").replace("]", "");
                    // A "false" sign field drops the whole bottom toolbar; this also skips the
                    // toolbar merge below, which needs a non-null list.
                    if (map.containsKey(isSign)) {
                        if ("false".equals(String.valueOf(map.get(isSign)).toLowerCase())) {
                            model.viewDesign.bottom.toolsBar = null;
                        }
                    }
                    if (data.iconUrl != null) {
                        String iconUrl = String.valueOf(data.iconUrl).replace("ds.", "").replace("[",
                                "").replace("]", "");
                        if (map.containsKey(iconUrl)) {
                            data.iconUrl = String.valueOf(map.get(iconUrl));
                        }
                    }
                }
                // Carousel image and title bindings are sliced like value, and a "null" record
                // value becomes an empty string.
                if (model.viewDesign.body.CarouselList != null) {
                    ConfigModel.ViewDesign.Body.CarouselList carousel_list = model.viewDesign.body.CarouselList;
                    // 轮播图片
                    String icon = "".equals(model.viewDesign.body.CarouselList.iconUrl) |
                            model.viewDesign.body.CarouselList.iconUrl == null ? "" : carousel_list.iconUrl
                            .substring(carousel_list.iconUrl.indexOf(".") + 1, carousel_list.iconUrl.length() - 1)
                            .replace("[", "")
                            .replace("]", "");
                    if (map.containsKey(icon)) {
                        carousel_list.iconUrl = "null".equals(String.valueOf(map.get(icon))) ? "" : String.valueOf(map.get(icon));
                    }
                    // 轮播标题
                    String title = model.viewDesign.body.CarouselList.title == null | "".equals(model.viewDesign.body.CarouselList.title) ?
                            "" : carousel_list.title
                            .substring(carousel_list.title.indexOf(".") + 1, carousel_list.title.length() - 1)
                            .replace("[", "")
                            .replace("]", "");
                    if (map.containsKey(title)) {
                        carousel_list.title = "null".equals(String.valueOf(map.get(title))) ? "" : String.valueOf(map.get(title));
                    }
                }
                // The toolbar is rebuilt from the configured buttons in modelTemp, then the
                // server's buttons are appended, so server buttons follow configured ones.
                // map.get("toolsBar") must be a List of Maps whose fields are Strings or null; any
                // other type fails the casts.
                if (map.containsKey("toolsBar") && model.viewDesign.bottom.toolsBar != null) {
                    model.viewDesign.bottom.toolsBar.clear();
                    for (ConfigModel.ViewDesign.Bottom.ToolsBar toolsBarsTemp : modelTemp.viewDesign.bottom.toolsBar) {
                        // The model classes are non-static inner classes, so each level is created
                        // through an instance of its outer class.
                        ConfigModel toolsBarModel = new ConfigModel();
                        ConfigModel.ViewDesign toolsBarViewDesign = toolsBarModel.new ViewDesign();
                        ConfigModel.ViewDesign.Bottom toolsBarBottom = toolsBarViewDesign.new Bottom();
                        ConfigModel.ViewDesign.Bottom.ToolsBar toolsBarToolsBar = toolsBarBottom.new ToolsBar();
                        toolsBarToolsBar.caption = toolsBarsTemp.caption;
                        toolsBarToolsBar.iconType = toolsBarsTemp.iconType;
                        toolsBarToolsBar.iconUrl = toolsBarsTemp.iconUrl;
                        toolsBarToolsBar.onClick = toolsBarsTemp.onClick;
                        toolsBarToolsBar.requireField = toolsBarsTemp.requireField;
                        toolsBarToolsBar.backgroundColor = toolsBarsTemp.backgroundColor;
                        model.viewDesign.bottom.toolsBar.add(toolsBarToolsBar);
                    }
                    List<Map<String, Object>> toolsBars = (List<Map<String, Object>>) map.get("toolsBar");
                    for (int i = 0; i < toolsBars.size(); i++) {
                        Map<String, Object> mapTemp = toolsBars.get(i);
                        ConfigModel toolsBarModel = new ConfigModel();
                        ConfigModel.ViewDesign toolsBarViewDesign = toolsBarModel.new ViewDesign();
                        ConfigModel.ViewDesign.Bottom toolsBarBottom = toolsBarViewDesign.new Bottom();
                        ConfigModel.ViewDesign.Bottom.ToolsBar toolsBarToolsBar = toolsBarBottom.new ToolsBar();
                        toolsBarToolsBar.caption = (String) mapTemp.get("caption");
                        toolsBarToolsBar.iconType = (String) mapTemp.get("iconType");
                        toolsBarToolsBar.iconUrl = (String) mapTemp.get("iconUrl");
                        toolsBarToolsBar.onClick = (String) mapTemp.get("onClick");
                        toolsBarToolsBar.requireField = (String) mapTemp.get("requireField");
                        toolsBarToolsBar.defaultValue = (String) mapTemp.get("defaultValue");
                        toolsBarToolsBar.backgroundColor = (String) mapTemp.get("backgroundColor");
                        model.viewDesign.bottom.toolsBar.add(toolsBarToolsBar);
                    }
                }
                Log.e("FromActivity", "======xmlListView:" + xmlListView);
                // The model is rendered before the workflow list, which reads the same response.
                xmlListView.setAdapter(model);
                flowChart(infoValueModel);
            }
        }, "正在加载,请稍候...");
    }

    /**
     * 流水线图
     *
     * @param infoValueModel
     */
    private void flowChart(InfoValueModel infoValueModel) {
        // Shows the workflow list only when the chosen record has a "workflowchart" key, then
        // moves myScrollView back one page if it is past the first.
        Map<String, Object> workflowMap = null;
        if (infoValueModel.data != null && infoValueModel.data.size() > 0) {
            workflowMap = infoValueModel.data.get(0);
        } else if (infoValueModel.records != null) {
            workflowMap = infoValueModel.records;
        }
        if (!workflowMap.containsKey("workflowchart")) {
            listView.setVisibility(View.GONE);
            return;
        }
        listView.setVisibility(View.VISIBLE);
        FlowChartAdapter flowChartAdapter = new FlowChartAdapter(this);
        flowChartAdapter.setInfoValueModel(infoValueModel);
        listView.setAdapter(flowChartAdapter);
        if(myScrollView.currentPage > 0) {
            myScrollView.prePage();
        }
    }

    /**
     * 头布局设置(不是body里的内容)
     *
     * @param model
     */
    private void setHeadBarConfig(ConfigModel model) {
        // Registers this activity as the header click handler, so header clicks reach onClick
        // below.
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    @Override
    protected void onRestart() {
        // Moves the scroll view back a page whenever the activity returns from the stopped state.
        myScrollView.prePage();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Clears static selection maps in SelectMuchActivity so the next form starts without them.
        if (SelectMuchActivity.orgMapAct != null) {
            SelectMuchActivity.orgMapAct.clear();
        }
        if (SelectMuchActivity.allmaps != null) {
            SelectMuchActivity.allmaps.clear();
        }
        if(xmlListView != null) {
            // Each receiver is unregistered in its own try so an IllegalArgumentException for one
            // that was never registered does not skip the rest.
            try {
                unregisterReceiver(xmlListView.uploadFileBroadCast);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            try {
                unregisterReceiver(xmlListView.receiveBroadCast);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            try {
                unregisterReceiver(xmlListView.pdfReceiveBroadCast);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            try {
                unregisterReceiver(receiveBroadCast);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            try {
                unregisterReceiver(xmlListView.uploadWPSFileBroadCast);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // The dialog is static, so it is cancelled, destroyed and nulled so it does not outlive
        // this activity.
        if (CustomXmlListView.mIatDialog != null) {
            CustomXmlListView.mIatDialog.cancel();
            CustomXmlListView.mIatDialog.destroy();
            CustomXmlListView.mIatDialog = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        // Unbinds only while officeService is set, then drops the static document references.
        if (CustomXmlListView.officeService != null) {
            unbindService(CustomXmlListView.connection);
        }
        CustomXmlListView.mDoc = null;
        CustomXmlListView.mPdfReader = null;
        CustomXmlListView.mPresentation = null;
        CustomXmlListView.mWorkBook = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These checks are independent: request code 666 moves the scroll view back, and result
        // code 250 reloads the form whatever the request code was.
        if(requestCode == 666){
            myScrollView.prePage();
        }
        if (resultCode == 250) {
            getFromData();
        }
        // Request 4 returns a gallery Uri that CrameUtils turns into a path; request 2 only
        // signals that the camera photo is ready.
        if (requestCode == 4 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String path = crameUtils.getPath(FromActivity.this, selectedImage);
            photopath.getImagepath(path);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            photopath.getPhotopath();
        }

        // REQUEST_CODE_PICK_IMAGE_FRONT and _BACK take a picked image for the front and back ID card sides.
        if (requestCode == ActionUtil.REQUEST_CODE_PICK_IMAGE_FRONT && resultCode == RESULT_OK) {
            // Gallery picks for either ID card side are resolved to a file path and sent to OCR;
            // data must be non-null here.
            recIDCard("front", getRealPathFromURI(data.getData()), null);
        }
        if (requestCode == ActionUtil.REQUEST_CODE_PICK_IMAGE_BACK && resultCode == RESULT_OK) {
            recIDCard("back", getRealPathFromURI(data.getData()), null);
        }
        // REQUEST_CODE_CAMERA reads the photo from the app's save file, not from the intent. The loading
        // dialog shown here is dismissed in the OCR callbacks.
        if (requestCode == ActionUtil.REQUEST_CODE_CAMERA && resultCode == RESULT_OK && data != null) {
            showMsgDialog("正在加载,请稍候...");
            String photoType = data.getStringExtra("contentType");
            // The camera result carries only the side in "contentType"; the image itself is read
            // from FileUtils.getSaveFile.
            String path = FileUtils.getSaveFile(this).getAbsolutePath();
            if (!TextUtils.isEmpty(photoType)) {
                if ("IDCardFront".equals(photoType)) {
                    recIDCard("front", path, null);
                } else if ("IDCardBack".equals(photoType)) {
                    recIDCard("back", path, null);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A fresh ActionUtil is created for every click.
        actionUtil = ActionUtil.newInstance(FromActivity.this);
        // 头上的返回按钮
        if (v.getId() == R.id.tvBack) {
            headBarBackOnClick.setBackOnClick(model);
        // 头上的右边按钮
        } else if (v.getId() == R.id.ivRight) {
            // Dispatch is by substring in this order, so an action containing both "openRSView"
            // and "actionServer" opens a view with onclickItemId; anything else goes to setOnclick
            // with the caption, menus and template id.
            String onclick = model.viewDesign.top.rightButton.onClick;
            if (onclick.contains("openRSView")) {
                actionUtil.getConfigInfo(
                        model.viewDesign.top.rightButton.onClick,
                        onclickItemId);
            } else if(onclick.contains("actionServer")){
                headBarOnClick.setOnClick(model.viewDesign.top.rightButton);
            } else {
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,
                        model.viewDesign.top.rightButton.caption,
                        model.viewDesign.menus, "", model.viewTemplate.id);
            }
        }
    }

    /**
     * Implemented by xmlListView, which receives the header's right button config.
     */
    public interface HeadBarOnClick {
        void setOnClick(ConfigModel.ViewDesign.Top.RightButton reightButton);
    }

    public interface HeadBarBackOnClick {
        void setBackOnClick(ConfigModel model);
    }

    /**
     * getPhotopath signals a finished camera capture; getImagepath receives a resolved gallery
     * file path.
     */
    public interface PhotoPath {
        void getPhotopath();

        void getImagepath(String path);
    }

    /*******************************
     * 广播接收类,关闭或刷新当前页
     *******************************/
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.closethis".equals(action)) {
                finish();
            } else if ("refresh".equals(action)) {
                getFromData();
            }
        }
    }

    /*******************************
     * 接收下载文件的广播类
     *******************************/
    public static class DownLoadReceiveBroadCast extends
            BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收广播,展示下载进度
            String action = intent.getAction();
            if ("com.download".equals(action)) {
                // The extra is a fraction, not a percent: at 0.25 on a 1080-pixel window the bar
                // is 270 pixels wide. At 1 or more the bar is hidden after a delay and the file at
                // "fileUrl" is opened.
                double percent = intent.getDoubleExtra("data", 0);
                LogUtil.d("donwload", percent+ "%" + intent.getStringExtra("fileUrl"));
                int width = (int)(windowsManagerUtil.getWindowsWidth() * percent);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                tvProgress.setLayoutParams(params);
                if (percent >= 1) {
                    hideProgress();
                    downLoadFile.openDonwload(intent.getStringExtra("fileUrl"));
                }
            }
        }

    }

    /**
     * The Timer thread waits 2000 ms, posts to the main-thread handler that hides llPro, then
     * cancels itself so its thread ends.
     */
    private static void hideProgress() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                timer.cancel();
            }
        }, 2000);
    }

    /**
     * 设置定位参数
     */
    private void initLocation() {
        // Creates the client, applies the default options, attaches locationListener and starts
        // updates.
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption locationOption = getDefaultOption();
        // 将定位参数设置给客户端
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // 启动定位功能
        locationClient.startLocation();
    }

    /**
     * 默认参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Requests repeat every 3000 ms, but the listener stops the client after the first
        // successful fix.
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // 定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // GPS优先
        locationOption.setGpsFirst(true);
        // 自定义联网超时（获取网络定位有效）
        locationOption.setHttpTimeOut(30000);
        // 可选,设置发起定位请求的时间间隔,单位毫秒
        locationOption.setInterval(3000);
        // 可选,设置定位地址信息
        locationOption.setNeedAddress(true);
        // 可选,设置定位时是否只定位一次
        locationOption.setOnceLocation(false);
        // 可选,设置是否使用最近3s内精度最高的一次定位结果
        locationOption.setOnceLocationLatest(false);
        // 可选,设置定位是使用的协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 可选,设置是否使用传感器
        locationOption.setSensorEnable(false);
        // 是否开启wifi扫描
        locationOption.setWifiScan(true);
        // 是否缓存定位结果
        locationOption.setLocationCacheEnable(true);
        return locationOption;
    }

    /**
     * 设置初始化mark
     */
    private void setUpMap() {
        // The draggable marker is added without a position; it is placed at the first successful
        // fix.
        markerOptions = new MarkerOptions()
                // 设置Marker覆盖物的图标
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                // 覆盖物位置点的标题
                .title("地址:")
                // 设置Marker覆盖物是否可拖拽
                .draggable(true);
        marker = aMap.addMarker(markerOptions);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 设置点击marker事件监听器
        aMap.setOnMarkerClickListener(onMarkerClickListener);
        // 设置点击infoWindow事件监听器
        aMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
        // Recentres on the last fix at zoom 16; before any fix this is latitude and longitude 0.0.
        if (imageIcon != null) {
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(latitude, longitude), 16.0f));
                }
            });
        }
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Error code 0 means success. The address text is updated on every fix, but the camera
            // and marker move only once.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //解析定位结果
                    latitude = amapLocation.getLatitude();
                    longitude = amapLocation.getLongitude();
                    String address = amapLocation.getAddress();
                    if (addressTv != null) {
                        addressTv.setText(address);
                    }
                    if (!flag && aMap != null) {
                        flag = true;
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(latitude, longitude), 16.0f));
                        marker.setSnippet(address);
                        marker.setPosition(new LatLng(latitude, longitude));
                        locationClient.stopLocation();
                    }
                } else {
                    //显示错误码
                    Toast.makeText(FromActivity.this, "" + amapLocation.getErrorCode(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Toggles the info window; returning true consumes the event so the map's default
            // marker handling does not run.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
            return true;
        }
    };
    AMap.OnInfoWindowClickListener onInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            marker.hideInfoWindow();
        }
    };

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The map view must receive the activity's pause, save and resume calls; each is skipped
        // when no map view exists.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * 根据Uri获取图片路径
     *
     * @param contentUri
     * @return
     */
    private String getRealPathFromURI(Uri contentUri) {
        // Reads the "_data" column of the first row; falls back to the Uri's own path when the
        // query returns no cursor, no such column or no rows.
        String res = null;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (null == cursor) {
            //无法查询时直接使用Uri路径
            res = contentUri.getPath();
        } else {
            int column_index = cursor.getColumnIndex("_data");
            if (cursor.moveToFirst() && column_index != -1) {
                res = cursor.getString(column_index);
            } else {
                res = contentUri.getPath();
            }
            cursor.close();
        }
        return res;
    }

    private void recIDCard(final String idCardSide, String filePath, String savePath) {
        // Builds OCR parameters for one side with direction detection. A non-null result is
        // converted by setScanInfo into scanInfoMap, and getFromData refills the form so scanned
        // values replace bound component values; errors close the dialog and show an alert.
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        param.setImageQuality(20);
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                if (result != null) {
                    scanInfoMap = actionUtil.setScanInfo(result.toString());
                    getFromData();
                    dismissDialog();
                }
            }

            @Override
            public void onError(OCRError error) {
                dismissDialog();
                actionUtil.alertText("提示", "解析错误！");
            }
        });
    }
}
