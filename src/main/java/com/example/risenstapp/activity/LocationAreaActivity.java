/*
 * Shows a map screen that finds the device's position once, loads a list of points from a
 * configured URL, and draws one marker per point on that map. The intent supplies a JSON
 * ConfigModel. That model gives the data URL, the keys read from each point, the header buttons,
 * and whether the screen is in single-area detail mode. The first location fix moves the camera
 * and starts the first load. Each reload clears the map, re-adds the position marker, and rebuilds
 * markers through initOverlay. Tapping a marker fills a bottom panel, and tapping its image hands
 * the stored coordinates to an installed navigation app.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Response;
import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.AreaSearchView;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the search view's callback for both starting a search and clearing it. The base class
 * routes header clicks and item-image clicks to onClick here.
 */
public class LocationAreaActivity extends CommonActivitySupport implements AreaSearchView.startSearch, AreaSearchView.delSearch {

    private AreaSearchView areaSearch;

    private HeadBar headBar;
    /**
     * Tracks whether the search view is currently visible; each right-button tap flips it.
     */
    private boolean isShowSearch;
    private ActionUtil actionUtil;
    private ConfigModel model;
    private MapView mapView;//高德地图的布局
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient;
    private AMap aMap;//高德地图的实例
    private double latitude;//纬度
    private double longitude;//经度
    private String address;//定位的地址
    private MarkerOptions markerOptions;//地图标记
    private Marker marker;//用于定位固定点的marker
    /**
     * Holds the latest parsed response; initOverlay iterates its data list of key/value maps.
     */
    private InfoValueModel infoValueModel;//请求得到的gis图的坐标点
    /**
     * The current item's values are kept in fields rather than passed along, because
     * addMarkerAndAdvance takes no arguments and reads them from here.
     */
    private int currentIndex;//当前循环的位置
    private double currentX;//当前X坐标
    private double currentY;//当前Y坐标
    private String title = "";//名称
    private String currentItemId = "";
    /**
     * Defaults to "1", which initOverlay and addCurrentMarker treat as the not-started status with
     * the gray icon.
     */
    String type = "1";//状态
    String description = "";
    String reportNum = "";
    String sponsorMan = "";
    private MarkerOptions currentMarkerOptions;//当前标记
    /**
     * Holds every marker used to fit the camera: the position marker plus all markers from the
     * current load. It stays null until the first successful location fix creates it.
     */
    private List<Marker> allMarkers;//所用的标记
    private String modelStr;
    private boolean isAreaDetail;//是否是区域详情页面
    private String itemId;
    /**
     * Destination coordinates for navigation, kept as strings. They are set from the last detail
     * item or from the clicked marker's bundle, and cleared when a marker without a bundle is
     * tapped.
     */
    private String autoLat;//获取到的纬度
    private String autoLong;//获取到的经度
    private FrameLayout bottomLayout;//底部上显示的详细的布局
    private TextView areaTitle;//底布局上的 标题
    private TextView areaSponsor;//底部布局的上的举报人
    private TextView areaReportNum;//底部布局上的 举报内容
    private TextView areakilo;//底部布局上的 距离  也是介绍
    private ImageView areaNative;//底部布局上的图片
    /**
     * First argument parsed from the right button's onClick text; startSearch substitutes the
     * typed text into it.
     */
    private String searchUrl;
    /**
     * Only the markers built from loaded data, so a size above zero means the map shows results
     * that must be cleared before redrawing.
     */
    private List<Marker> markers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        // setContentView must run before initView, because initView looks up views in this layout.
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.location_area_layout);
        initView();
        // Location starts before the map is set up. The listener dereferences aMap and marker,
        // which setUpMap assigns later in this same method.
        initLocation();
        if (mapView != null) {
            // MapView needs its own onCreate with the saved state before getMap is used; the other
            // lifecycle methods below forward the matching calls.
            mapView.onCreate(savedInstanceState);
            if (aMap == null) {
                aMap = mapView.getMap();
                if (aMap != null) {
                    setUpMap();
                }
            }
        }
    }

    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(LocationAreaActivity.this);
        AMapLocationClientOption locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // Begins periodic updates at the interval set in getDefaultOption; the listener stops them
        // after the first good fix.
        if (null != locationClient) {
            locationClient.startLocation();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The initial position marker is created at a default position with no snippet. The first
        // location fix moves it and sets its address.
        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).title("地址:").draggable(true);
        marker = aMap.addMarker(markerOptions);
        aMap.getUiSettings().setZoomControlsEnabled(false);//不显示右下角的放大缩小按钮
        // Marker taps drive the bottom detail panel, and tapping an info window hides it again.
        aMap.setOnMarkerClickListener(onMarkerClickListener);
        aMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
    }

    /**
     * 用于显示当前位置地图标记
     */
    private void showMarker() {
        // Recreates the position marker after aMap.clear removed every marker, using the
        // coordinates from the first fix. It is also added to allMarkers so the camera fit
        // includes it.
        MarkerOptions md = new MarkerOptions().icon(BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).title("地址:").draggable(true);
        Marker positionMarker = aMap.addMarker(md);
        positionMarker.setSnippet(address);//显示地址
        positionMarker.setPosition(new LatLng(latitude, longitude));
        allMarkers.add(positionMarker);
        // Zoom level 12 matches the camera move made at the first fix.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12f));//地图移动到指定的位置
    }

    private void initView() {
        // Both extras may be absent; without a model, headers stay unconfigured and getData
        // refuses to load.
        itemId = getIntent().getStringExtra("onclickItemId");
        modelStr = getIntent().getStringExtra("model");
        if (!TextUtils.isEmpty(modelStr)) {
            model = new Gson().fromJson(modelStr, ConfigModel.class);
        }
        areaSearch = (AreaSearchView) findViewById(R.id.file_search);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        mapView = (MapView) findViewById(R.id.map_view);
        headBar = (HeadBar) findViewById(R.id.head_bar);
        if (model != null && model.viewDesign != null) {
            headBar.setTopInfo(model.viewDesign.top);
            headBar.setHeadBarOnclick(this);
        }
        // A model id of "GpsDetail" selects detail mode, where the last loaded item fills the
        // bottom panel. Only the other mode wires up the search callbacks.
        if (model != null && "GpsDetail".equals(model.id)) {
            //区域详情
            isAreaDetail = true;
        } else {
            //检查信息
            isAreaDetail = false;
            areaSearch.setStartSearch(this);
            areaSearch.setDelStartSearch(this);
        }
        infoValueModel = new InfoValueModel();
        // The detail view is inflated without a parent and then added to bottomLayout, so its
        // visibility is controlled through bottomLayout.
        View bottomVeiw = LayoutInflater.from(this).inflate(R.layout.area_detail_layout, null);
        //区域详情的
        areaTitle = (TextView) bottomVeiw.findViewById(R.id.area_title);
        areaSponsor = (TextView) bottomVeiw.findViewById(R.id.area_sponsor);
        areaReportNum = (TextView) bottomVeiw.findViewById(R.id.area_report_num);
        areakilo = (TextView) bottomVeiw.findViewById(R.id.area_kilo);
        areaNative = (ImageView) bottomVeiw.findViewById(R.id.area_image);
        // The image doubles as the navigation button, handled in onClick under area_image.
        areaNative.setOnClickListener(LocationAreaActivity.this);
        bottomLayout.addView(bottomVeiw);
    }


    @Override
    public void onClick(View view) {
        // A new ActionUtil is created on every click.
        actionUtil = ActionUtil.newInstance(this);
        if (view.getId() == R.id.tvBack) {
            // The back button runs whatever action the config's left button defines; this branch
            // reads model, viewDesign and viewTemplate without null checks.
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption
                    , model.viewDesign.menus, "", model.viewTemplate.id);
        } else if (view.getId() == R.id.ivRight) {
            //切换搜索框并取得搜索地址
            if (isShowSearch) {
                // Toggling visibility never reloads data; a search runs only when the search view
                // calls startSearch.
                areaSearch.setVisibility(View.GONE);
            } else {
                areaSearch.setVisibility(View.VISIBLE);
            }
            isShowSearch = !isShowSearch;
            if (model.viewDesign.top.rightButton.onClick == null) return;
            String onClick = model.viewDesign.top.rightButton.onClick;
            // Example: "search('u?q=this.searchValue','x')" yields ["u?q=this.searchValue", "x"],
            // so searchUrl becomes the first element.
            if (subTxtArray(onClick).length == 0)
                return;
            searchUrl = subTxtArray(onClick)[0];
        } else if (view.getId() == R.id.area_image) {
            //跳转页面
            if (!TextUtils.isEmpty(autoLat) && !TextUtils.isEmpty(autoLong)) {
                // The URI carries the destination latitude and longitude as query parameters;
                // setPackage limits resolution to that one app.
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("androidamap://navi?sourceApplication=税源地图&lat="
                                + autoLat + "&lon=" + autoLong + "&dev=0&style=2"));
                intent.setPackage("com.autonavi.minimap");
                // When that app is missing, startBaiduMap tries the second app, and shows a toast
                // if neither is installed.
                if (isAppInstalled("com.autonavi.minimap")) {
                    startActivity(intent);
                } else {
                    startBaiduMap();
                }
            } else {
                Toast.makeText(this, "终点坐标不明确，请确认", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 启动百度的地图
     */

    private void startBaiduMap() {
        Intent intent = null;
        // Intent.getIntent parses an intent: URI whose fragment names the scheme and target
        // package. On a parse failure, intent stays null.
        try {
            intent = Intent.getIntent("intent://map/navi?location=" + autoLat + "," + autoLong + "&type=TIME" +
                    "&src=thirdapp.navi.example.sydt#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (isAppInstalled("com.baidu.BaiduMap")) {
            startActivity(intent);//启动调用
        } else {
            Toast.makeText(this, "没有安装高德/百度地图客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测地图应用是否安装
     */
    private boolean isAppInstalled(String packageName) {
        // A package counts as installed when the package manager knows it.
        try {
            // Flags 0 requests no extra package details; only the presence of the entry matters.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void startSearch(String content) {
        // The panel is hidden so details from a previous result do not stay on screen over new
        // markers.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
        }
        String url = searchUrl;
        // The placeholder text is replaced literally with the query; a URL without it is requested
        // unchanged.
        if (searchUrl.contains("this.searchValue")) {
            url = searchUrl.replace("this.searchValue", content);
        }
        getData(url);
    }

    public void getData(String url) {
        // Without the config, the response could not be mapped to markers, since initOverlay reads
        // all its keys from model.
        if (model == null) {
            toast("数据加载失败,请稍后再试");
            return;
        }
        // getHttpUrl is inherited and turns the configured address into the full request URL.
        final String httpUrl = getHttpUrl(url);
        new StringRequestUtil(LocationAreaActivity.this, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.e("LocationAreaActivity", "LocationAreaActivity" + "数据返回:" + response);
                //关闭Dialog
                if (StringRequestUtil.dialog != null) {
                    // The request helper shows a shared static dialog with the given loading text,
                    // so the response handler closes it.
                    StringRequestUtil.dialog.dismiss();
                }
                if (markers.size() > 0 && markers != null && aMap != null) {
                    // clear removes every overlay including the position marker, so showMarker
                    // re-adds it after both lists are emptied. This only runs when an earlier load
                    // produced markers.
                    aMap.clear();
                    markers.clear();
                    allMarkers.clear();
                    showMarker();
                }
                // Parsing is keyed by the "InfoValueModel" name; a null result means nothing
                // usable came back, and the old markers stay cleared.
                infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(httpUrl, response, LocationAreaActivity.this, "InfoValueModel");
                if (infoValueModel == null) {
                    toast("暂无此活动");
                    return;
                }
                initOverlay();
            }
        }, "正在加载数据，请稍后");
    }

    private void initOverlay() {
        // An empty result adds no markers and skips showAllMarkers, so the camera stays where it
        // was.
        if (infoValueModel.data == null || infoValueModel.data.size() == 0) return;
        // Every branch below calls addMarkerAndAdvance exactly once, which increments
        // currentIndex. That call is what moves the loop forward. Example: with 3 items, indices
        // 0, 1 and 2 are drawn, showAllMarkers runs at index 2, and the loop ends at 3.
        currentIndex = 0;
        // currentIndex is advanced in addMarkerAndAdvance, before an icon download completes
        while (currentIndex < infoValueModel.data.size()) {
            // The per-item fields are reset first so a key missing from this item cannot inherit
            // the previous item's value.
            currentX = 0;
            currentY = 0;
            title = "";
            currentItemId = "";
            type = "1";
            description = "";
            Map<String, Object> map = infoValueModel.data.get(currentIndex);
            reportNum = "";
            sponsorMan = "";
            // Each local String holds a key name resolved from the config; the same-named field,
            // reached through this., receives the item's value for that key.
            String subTitle = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitle));
            if (map.containsKey(subTitle)) {
                sponsorMan = map.get(subTitle).toString();
            }
            String description = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.description));
            if (map.containsKey(description)) {
                this.description = map.get(description).toString();
            }
            String content = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.content));
            if (map.containsKey(content)) {
                reportNum = map.get(content).toString();
            }
            String title = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
            if (map.containsKey(title)) {
                this.title = map.get(title).toString();
            }
            String itemId = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.itemId));
            if (map.containsKey(itemId)) {
                currentItemId = map.get(itemId).toString();
            }
            String type = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.type));
            if (map.containsKey(type)) {
                this.type = map.get(type).toString();
            }
            String subTitleLeft = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleLeft));
            if (map.containsKey(subTitleLeft)) {
                // X is parsed as longitude and Y as latitude; a value that is not numeric makes
                // Double.parseDouble throw and ends the whole loop.
                currentX = Double.parseDouble(map.get(subTitleLeft).toString());
            }
            String subTitleRight = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleRight));
            if (map.containsKey(subTitleRight)) {
                currentY = Double.parseDouble(map.get(subTitleRight).toString());
            }
            // LatLng takes latitude first, hence (currentY, currentX). An item without coordinates
            // lands at (0, 0).
            LatLng currentLatLng = new LatLng(currentY, currentX);
            currentMarkerOptions = new MarkerOptions().draggable(true).position(currentLatLng)
                    .zIndex(12).title("活动名称：" + this.title);
            // Status "1" gets the gray icon; any other status, including a missing one after
            // reset, keeps the default "1" only if absent, otherwise red.
            if ("1".equals(this.type)) {
                currentMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.gray_map_icon)));
            } else {
                currentMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.red_map_icon)));
            }
            String icontype = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.icontype));
            if (map.containsKey(icontype)) {
                // Only icontype "1" with a non-empty iconurl value gets a remote icon; all other
                // combinations keep the gray or red icon.
                if ("1".equals(map.get(icontype).toString())) {
                    String iconurl = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.iconurl));
                    if (map.containsKey(iconurl)) {
                        String url = map.get(iconurl).toString();
                        if (!StringUtil.isEmpty(url)) {
                            // The marker is added before the download starts, so the callback must
                            // capture it. By the time the image arrives, the loop has moved on and
                            // the fields describe later items.
                            addMarkerAndAdvance();
                            final Marker iconMarker = markers.get(markers.size() - 1);
                            // The ImageView is never attached; it only serves as the loader's
                            // target so the listener receives the decoded bitmap.
                            ImageView imageView = new ImageView(LocationAreaActivity.this);
                            ImageLoader.getInstance().displayImage(url,
                                    imageView, BasicApplication.options, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            // The marker was added with the gray or red icon;
                                            // the downloaded image replaces it.
                                            iconMarker.setIcon(BitmapDescriptorFactory.fromBitmap(loadedImage));
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                        } else {
                            addMarkerAndAdvance();
                        }
                    } else {
                        addMarkerAndAdvance();
                    }
                } else {
                    addMarkerAndAdvance();
                }
            } else {
                addMarkerAndAdvance();
            }
        }
    }

    private void addMarkerAndAdvance() {
        // The loop's fields are passed as arguments, which snapshots them before the next
        // iteration resets them.
        addCurrentMarker(currentIndex, currentX, currentY, title, currentItemId, type, description, reportNum, sponsorMan);
        // The camera is fitted only after the last item, so every data marker is already in
        // allMarkers.
        if (currentIndex == infoValueModel.data.size() - 1) {
            showAllMarkers();
        }
        currentIndex++;
    }

    /**
     * 添加一个新的marker地图做标记
     */
    private void addCurrentMarker(int index, double autoLong, double autoLat, String title, String itemId, String type,
                                  String description, String reportNum, String sponsorMan) {
        // Position, title and icon come from currentMarkerOptions, built by initOverlay for this
        // item; the coordinate parameters are only stored in the bundle.
        Marker marker = aMap.addMarker(currentMarkerOptions);
        // Uses the same "1" test as the icon choice, so gray markers read as not started and red
        // ones as in progress.
        if ("1".equals(type)) {
            marker.setSnippet("活动状态：未开始");
        } else {
            marker.setSnippet("活动状态：进行中");
        }
        //用于携带参数
        Bundle bundle = new Bundle();
        // Coordinates are stored as strings because the navigation URI and onMarkerClick read them
        // back as text. Example: longitude 120.5 becomes "120.5".
        bundle.putString("autoLong", autoLong + "");
        bundle.putString("autoLat", autoLat + "");
        bundle.putString("itemId", itemId);
        bundle.putString("title", title);
        bundle.putString("sponsorMan", sponsorMan);
        bundle.putString("reportNum", reportNum);
        bundle.putString("description", description);
        bundle.putString("type", type);
        // The bundle is what onMarkerClick reads; markers without one, such as the position
        // marker, hide the panel instead.
        marker.setObject(bundle);//将自定义的参数与marker绑定
        markers.add(marker);
        // allMarkers is created at the first location fix and reset whenever earlier results
        // are cleared, so it keeps only the current load and the position marker.
        allMarkers.add(marker);//缩放标记
        // In detail mode, only the final item's call shows the panel; every earlier call and every
        // call in search mode hides it. The final item's values therefore decide what is
        // displayed.
        if (isAreaDetail && index == infoValueModel.data.size() - 1 && marker != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                areaTitle.setText(title);
            } else {
                areaTitle.setText("");
            }
            if (!TextUtils.isEmpty(sponsorMan)) {
                areaSponsor.setText(sponsorMan);
            } else {
                areaSponsor.setText("");
            }
            if (!TextUtils.isEmpty(reportNum)) {
                areaReportNum.setText(reportNum);
            } else {
                areaReportNum.setText("");
            }
            if (!TextUtils.isEmpty(description)) {
                areakilo.setText(description);
            } else {
                areakilo.setText("");
            }
            // The final item also becomes the navigation target until another marker is tapped.
            this.autoLat = autoLat + "";
            this.autoLong = autoLong + "";
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public String[] subTxtArray(String txt) {
        // String.valueOf turns null into "null", so both null and empty input reach this branch.
        // The non-short-circuit | evaluates both tests.
        if ("".equals(String.valueOf(txt)) | "null".equals(String.valueOf(txt))) {
            Toast.makeText(LocationAreaActivity.this, "数据传输错误!", Toast.LENGTH_SHORT).show();
            // Splitting the empty string returns a one-element array holding "", so callers
            // checking for length 0 still receive one empty entry.
            return "".split("],");
        }
        // With a comma, quotes are removed and the text between the first "(" and the last ")" is
        // split on commas. Example: "f('a','b')" becomes ["a", "b"].
        if (txt.indexOf(",") != -1) {
            txt = txt.replaceAll("'", "");
            return txt.substring(txt.indexOf("(") + 1, txt.lastIndexOf(")")).split(",");
        } else {
            // Without a comma, the inner text is split on "],". Example: "f('a')" becomes ["a"].
            txt = txt.replaceAll("'", "");
            txt = subTxt(txt);
            return txt.split("],");
        }
    }

    public String subTxt(String txt) {
        if ("".equals(txt)) {
            Toast.makeText(LocationAreaActivity.this, "数据传输错误!", Toast.LENGTH_SHORT).show();
            return "";
        }
        // A missing "(" makes indexOf return -1, so the substring starts at 0; a missing ")" makes
        // lastIndexOf return -1, and substring throws.
        return txt.substring(txt.indexOf("(") + 1, txt.lastIndexOf(")"));
    }

    /**
     * 销毁地图
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView requires its onDestroy to release map resources.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (null != locationClient) {
            // The client is stopped before it is destroyed, and the field is nulled so the null
            // checks elsewhere skip it afterwards.
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 暂停地图
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * 保存地图当前的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Stores the map state that mapView.onCreate receives back after recreation.
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * 重新绘制加载地图
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Repeated updates every 3000 ms are requested, but the listener stops the client after
        // the first successful fix, so normally only one fix is used.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(3000);//设置定位间隔
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(false);//设置非单次定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        // setLocationProtocol is static and so applies to every location client in the process,
        // not only this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption
                .AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        return mOption;
    }

    /**
     * 声明定位回调监听器
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        // This field is never read in the listener.
        String conetnt = "";

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Error code 0 marks a successful fix; any other code shows the provider's error
                // text and detail, and updates continue.
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    if (!flag) {
                        flag = true;
                        latitude = aMapLocation.getLatitude();//纬度
                        longitude = aMapLocation.getLongitude();//经度
                        address = aMapLocation.getAddress();//地址
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12f));//地图移动
                        marker.setSnippet(address);//显示地址
                        marker.setPosition(new LatLng(latitude, longitude));
                        // The coordinates are also published as strings on the application class
                        // for other screens.
                        MyApplication.LONGITUDE = longitude + "";
                        MyApplication.LATITUDE = latitude + "";
                        // allMarkers is first created here, seeded with the position marker, just
                        // before the first load that adds data markers to it.
                        allMarkers = new ArrayList<>();
                        allMarkers.add(marker);
                        // A null URL is passed when there is no model, and getData then shows its
                        // failure toast without making a request.
                        getData(model != null ? model.viewData.ds_Main.url : null);
                        if (null != locationClient) {
                            locationClient.stopLocation();
                        }
                    }
                } else {
                    //定位失败时，显示错误信息
                    Toast.makeText(LocationAreaActivity.this, aMapLocation.getErrorInfo() +
                            aMapLocation.getLocationDetail(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Set on the first successful fix and never reset.
     */
    private boolean flag;


    /**
     * 针对图标的点击进行监听
     */
    @SuppressLint("NewApi")
    AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            //用于获取搜携带的数据
            Bundle bundle = (Bundle) marker.getObject();
            if (bundle != null) {
                // The panel is reused for any data marker, and its fields are overwritten with the
                // tapped marker's stored values.
                if (bottomLayout.getVisibility() == View.GONE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                String markerTitle = bundle.getString("title");
                String markerSponsorMan = bundle.getString("sponsorMan");
                String markerReportNum = bundle.getString("reportNum");
                String description = bundle.getString("description");
                if (!TextUtils.isEmpty(markerTitle)) {
                    areaTitle.setText(markerTitle);
                } else {
                    areaTitle.setText("");
                }
                if (!TextUtils.isEmpty(markerSponsorMan)) {
                    areaSponsor.setText(markerSponsorMan);
                } else {
                    areaSponsor.setText("");
                }
                if (!TextUtils.isEmpty(markerReportNum)) {
                    areaReportNum.setText(markerReportNum);
                } else {
                    areaReportNum.setText("");
                }
                if (!TextUtils.isEmpty(description)) {
                    areakilo.setText(description);
                } else {
                    areakilo.setText("");
                }
                // The tapped marker becomes the navigation destination for the image button in
                // onClick.
                autoLat = bundle.getString("autoLat", "");
                autoLong = bundle.getString("autoLong", "");
            } else {
                bottomLayout.setVisibility(View.GONE);
                autoLat = "";
                autoLong = "";
            }
            // Each tap toggles the marker's info window.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
            // Returning true consumes the event, so the map's own marker-click handling does not
            // run.
            return true;
        }
    };

    /**
     * 点击信息窗口时将其隐藏
     */
    AMap.OnInfoWindowClickListener onInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
            marker.hideInfoWindow();
        }
    };

    @Override
    public void delSearch() {
        //刷新数据
        if (model != null) {
            // Clearing the search reloads the unfiltered configured URL; the panel visibility is
            // then set by addCurrentMarker.
            getData(model.viewData.ds_Main.url);
        }
    }


    /**
     * 这里是所有的marker自动移动到可见范围
     */
    private void showAllMarkers() {
        // The bounds cover the position marker and every data marker of the current load. Example:
        // the user's fix plus two points gives a box around all three.
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (int i = 0; i < allMarkers.size(); i++) {
            b.include(allMarkers.get(i).getPosition());
        }
        // The padding of 15 is in pixels around the fitted box.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 15));

    }
}
