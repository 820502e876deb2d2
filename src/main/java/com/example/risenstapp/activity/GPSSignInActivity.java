/*
 * Shows configured points as markers on an AMap map with the user's location layer on, and lets a
 * tapped point open a footer of action buttons. setUpViewAndData parses the "model" intent extra
 * with Gson, sets up the head bar, prepares the map and then requests the rows; the response
 * handler passes them to initOverlay. initOverlay reads each row's title, id, coordinates and menu
 * spec through key names taken from the config and stores them in a Bundle on that row's marker.
 * One shared click listener rebuilds the footer from that Bundle. The activity's lifecycle
 * callbacks are forwarded to the MapView.
 */
package com.example.risenstapp.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.RotateAnimation;
import com.android.volley.Response;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.Map;

public class GPSSignInActivity extends CommonActivitySupport {

    HeadBar headbar;
    Button bt_signIn;

    TextView tvTitle;
    RelativeLayout rlFootView;

    ActionUtil actionUtil;
    ConfigModel model;

    /**
     * Starts empty and is replaced by the parsed response; a null parse result means initOverlay
     * is not called.
     */
    InfoValueModel infoValueModel;
    AMap aMap;
    WindowsManagerUtil windowsManagerUtil;

    boolean isFirstLoc = true;

    LinearLayout llMenus;

    /**
     * Bound in initAMapView and driven from the activity lifecycle overrides below.
     */
    MapView mMapView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle state) {
        super.setUpViewAndData(state);
        setContentView(R.layout.activity_gps_sign_in);
        headbar = (HeadBar) findViewById(R.id.gps_headBar);
        bt_signIn = (Button) findViewById(R.id.bt_signIn);
        rlFootView = (RelativeLayout) findViewById(R.id.rlFootView);
        tvTitle = (TextView) findViewById(R.id.tvPTitle);
        llMenus = (LinearLayout) findViewById(R.id.llMenus);

        String configModel = getIntent().getStringExtra("model");
        model = new Gson().fromJson(configModel, ConfigModel.class);
        Log.e("model", String.valueOf(configModel));

        actionUtil = new ActionUtil(this);
        infoValueModel = new InfoValueModel();
        windowsManagerUtil = new WindowsManagerUtil(this);


        // A null model skips head-bar setup here; getData then shows a toast instead of sending a
        // request.
        if (model != null)
            setHeadBarConfig(model);

        // The map view receives the saved state so it can restore itself, and the request is sent
        // afterwards so markers are added to an existing map.
        initAMapView(state);

        getData();
    }

    private void initAMapView(Bundle bundle) {

        mMapView = (MapView) findViewById(R.id.mapView);
        //初始化AMap实例化地图
        mMapView.onCreate(bundle);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        //设置定位触发间隔
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        aMap.setMyLocationStyle(myLocationStyle);
        // Turns on the map's own location layer; points from the server are added separately as
        // markers.
        aMap.setMyLocationEnabled(true);
    }


    private void getData() {
        if (model == null) {
            toast("数据加载失败,请稍候再试!");
            return;
        }
        // The config's main data-source URL goes through getHttpUrl before the request is made.
        String url = getHttpUrl(model.viewData.ds_Main.url);
        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("response", s);
                infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url, s, GPSSignInActivity.this, "InfoValueModel");
                if (infoValueModel == null)
                    return;
                initOverlay();

            }
        });
    }


    private void initOverlay() {
        // With no rows, no markers are added and the marker click listener is not installed
        // either.
        if (infoValueModel.data == null || infoValueModel.data.size() == 0) {
            return;
        }

        for (int i = 0; i < infoValueModel.data.size(); i++) {

            String title = "";
            String itemId = "";
            Map map = infoValueModel.data.get(i);

            // Each field is read from the row under the key name the config gives for it; a
            // missing key leaves the field as an empty string.
            String mTitle = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));

            if (map.containsKey(mTitle))
                title = map.get(mTitle).toString();

            String mItemId = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.itemId));
            if (map.containsKey(mItemId))
                itemId = map.get(mItemId).toString();


            // The config's left subtitle names the longitude key and the right subtitle names the
            // latitude key.
            String mLon = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleLeft));
            // A missing coordinate key leaves the value at 0. A non-numeric value skips the
            // row.
            double lon = 0;
            if (map.containsKey(mLon)) {
                try {
                    lon = Double.parseDouble(map.get(mLon).toString());
                } catch (NumberFormatException e) {
                    // continue skips the whole row, so no marker is drawn for it.
                    continue;
                }
            }
            String mLat = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleRight));
            double lat = 0;
            if (map.containsKey(mLat)) {
                try {
                    lat = Double.parseDouble(map.get(mLat).toString());
                } catch (NumberFormatException e) {
                    continue;
                }
            }

            // The configured items value is first tried as a row key; if the row has no such key,
            // the configured string itself is used as the menu spec.
            String items = StringUtil.getString(model.viewDesign.body.contentList.items);
            if (map.containsKey(items)) {
                items = StringUtil.getString(map.get(items));
            }

            // The Bundle carries what the click listener needs, since the listener only receives
            // the Marker.
            Bundle b = new Bundle();
            b.putString("itemId", itemId);
            b.putString("items", items);
            b.putString("title", title);

            LatLng latLng = new LatLng(lat, lon);
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(title);
            markerOptions.draggable(true);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_gcoding)));
            markerOptions.zIndex(9);

            // Each marker gets a one-second linear rotation of 180 degrees from its current angle
            // as soon as it is added.
            Marker marker = aMap.addMarker(markerOptions);

            // 标记旋转动画
            Animation markerAnimation = new RotateAnimation(marker.getRotateAngle(),
                    (marker.getRotateAngle() + 180), 0, 0, 0);
            markerAnimation.setDuration(1000);//设置动画时间
            markerAnimation.setInterpolator(new LinearInterpolator());
            marker.setAnimation(markerAnimation);
            marker.startAnimation();

            marker.setObject(b);

        }


        // A single listener serves every marker and reads the row data back from the tapped
        // marker's Bundle.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            //对marker标注点点击响应事件
            @Override
            public boolean onMarkerClick(final Marker marker) {

                // The footer is shown on the first tap and stays visible; each later tap replaces
                // its title and buttons.
                rlFootView.setVisibility(View.VISIBLE);

                final Bundle b = (Bundle) marker.getObject();

                tvTitle.setText(b.getString("title"));

                // Menu spec format is entries separated by "&&&", each "caption@@@action". For
                // example, "A@@@x&&&B@@@y" gives buttons "A" and "B". An entry without an action
                // after "@@@" is skipped.
                String[] items = b.getString("items").split("&&&");
                // Old buttons are removed so only the tapped marker's menu is shown.
                llMenus.removeAllViews();

                for (int i = 0; i < items.length; i++) {
                    if (items[i].split("@@@").length < 2)
                        continue;

                    Button btMenu = new Button(GPSSignInActivity.this);
                    // The window width is divided by the count of all entries, skipped ones
                    // included, so with three entries and one skipped, each button takes a third
                    // and the remaining third stays empty.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(windowsManagerUtil.getWindowsWidth() / items.length, LinearLayout.LayoutParams.MATCH_PARENT);
                    String txt = items[i].split("@@@")[0];
                    btMenu.setText(txt);
                    btMenu.setTextSize(18);
                    btMenu.setLayoutParams(lp);
                    btMenu.setBackgroundResource(R.drawable.shap_txt);

                    final String action = items[i].split("@@@")[1];
                    btMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Actions naming openRSView go to getConfigInfo with the marker's item
                            // id; other actions have "[this.itemId]" replaced by that id and run
                            // through setOnclick with no menus or template.
                            if (action.contains("openRSView")) {
                                actionUtil.getConfigInfo(action, b.getString("itemId"));
                            } else {
                                String itemAction = action.replace("[this.itemId]", b.getString("itemId"));
                                actionUtil.setOnclick(itemAction, "", null, "", "");
                            }

                        }
                    });

                    llMenus.addView(btMenu);
                }


                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
    }


    private void setHeadBarConfig(ConfigModel model) {
        headbar.setTopInfo(model.viewDesign.top);
        headbar.setHeadBarOnclick(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A fresh ActionUtil is obtained per click; tvBack and ivRight run the configured left and
        // right button actions with the config's menus and template id.
        actionUtil = ActionUtil.newInstance(this);
        int clickId = view.getId();
        if (clickId == R.id.tvBack) {
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        } else if (clickId == R.id.ivRight) {
            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        }
    }
}
