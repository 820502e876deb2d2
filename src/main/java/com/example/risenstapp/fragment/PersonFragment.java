/*
 * Shows a personal-center screen whose layout and data source come from a remote config identified
 * by vdId. When the view is created the fragment registers two broadcast receivers, then either
 * sends the user to LoginActivity when no uuid is stored or asks GetConfigInfo for the config. The
 * config string comes back through configInfo, is parsed into a ConfigModel, handed to both
 * adapters and used to build the data URL. The data response is parsed into an InfoValueModel and
 * spread over the user header, the four-column button grid, the total-points row and the
 * horizontal points list. A loginsuccess broadcast repeats the config fetch, and an exitapp
 * broadcast hides the content.
 */
package com.example.risenstapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.adapter.PersonGridAdapter;
import com.example.risenstapp.adapter.PointsAdapter;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CircleImageView;
import com.example.risenstapp.view.MyGridView;
import com.example.risenstapp.view.Star_Bar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Implements GetConfigInfo.ConfigInfo so that GetConfigInfo can hand the raw config string back
 * through configInfo.
 */
public class PersonFragment extends Fragment implements GetConfigInfo.ConfigInfo {
    private TextView tv_totalPointsTag, tv_totalPoints, tv_description, tv_name, tv_organization;
    private RecyclerView rcv_container;
    private LinearLayout hsv_container,layout_user;
    /**
     * Read from the arguments in onCreate; when it is empty, neither onCreateView nor the login
     * receiver fetches a config, so the screen stays unbound.
     */
    String vdId;
    private PersonGridAdapter mPersonGridAdapter;
    private MyGridView mygridview_buttonlist;
    private Star_Bar starBar;
    private CircleImageView iv_head;
    private PointsAdapter pointsAdapter;
    private ScrollView sl_parent;
    private RelativeLayout layout_total;
    private ImageView iv_action;
    private View view_line;
    /**
     * Bundle key written by newInstance and read back in onCreate; both must use the same
     * constant.
     */
    private static final String VDID = "vdId";
    /**
     * Set in configInfo before the data request is sent, and read by setDataToTotal when the
     * response arrives, so the config must always be parsed first.
     */
    private ConfigModel flcModel;
    static PersonFragment mPersonFragment;
    /**
     * urlString is also passed to AnalyseJson in the response callback; key is overwritten several
     * times in setDataToTotal and read later by the total-row click listener.
     */
    private String urlString, value, key;

    /**
     * Stores vdId in the argument bundle so that it survives the fragment being re-created by the
     * system.
     */
    public static PersonFragment newInstance(String vdId) {
        PersonFragment fragment = new PersonFragment();
        Bundle args = new Bundle();
        args.putString(VDID, vdId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; otherwise getArguments returns null
        // here.
        vdId = getArguments().getString(VDID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_personcenter, null,
                false);
        initView(view);
        // Both receivers are registered on each view creation and unregistered in onDestroyView,
        // which keeps the registrations paired with the view's lifetime.
        IntentFilter myIntentFilter = new IntentFilter("exitapp");
        getActivity().registerReceiver(exitReceiver, myIntentFilter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginsuccess");
        getActivity().registerReceiver(loginSuccessReceiver, intentFilter);
        // No uuid means no logged-in user: the content is hidden and login is started, and the
        // loginsuccess broadcast later reveals it and fetches the config.
        if (StringUtil.isEmpty(MyApplication.getUuid())) {
            sl_parent.setVisibility(View.INVISIBLE);
            doLogin();
        } else {
            if (!StringUtil.isEmpty(vdId)) {
                new GetConfigInfo(this, getActivity()).getConfigInfoData(vdId);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void configInfo(String cofigInfo) {
        // Both adapters receive the model before httpUrl runs, so they already have their config
        // when the data lists reach them in the response.
        flcModel = new Gson().fromJson(cofigInfo,
                ConfigModel.class);
        mPersonGridAdapter.setmConfigModel(flcModel);
        pointsAdapter.setFlcModel(flcModel);
        httpUrl(flcModel);
    }

    private void initView(View view) {
        starBar = view.findViewById(R.id.starBar);
        rcv_container = view.findViewById(R.id.rcv_container);
        hsv_container = view.findViewById(R.id.hsv_container);
        tv_totalPointsTag = view.findViewById(R.id.tv_totalPointsTag);
        view_line = view.findViewById(R.id.view_line);
        tv_totalPoints = view.findViewById(R.id.tv_totalPoints);
        iv_action = view.findViewById(R.id.iv_action);
        tv_description = view.findViewById(R.id.tv_description);
        mygridview_buttonlist = view.findViewById(R.id.mygridview_buttonlist);
        iv_head = view.findViewById(R.id.iv_head);
        tv_name = view.findViewById(R.id.tv_name);
        tv_organization = view.findViewById(R.id.tv_organization);
        layout_user = view.findViewById(R.id.layout_user);
        layout_total = view.findViewById(R.id.layout_total);
        sl_parent = view.findViewById(R.id.sl_parent);


        // The points parts scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcv_container.setLayoutManager(linearLayoutManager);


        mPersonGridAdapter = new PersonGridAdapter(getActivity());
        mygridview_buttonlist.setNumColumns(4);
        mygridview_buttonlist.setAdapter(mPersonGridAdapter);

        pointsAdapter = new PointsAdapter(getActivity());
        rcv_container.setAdapter(pointsAdapter);
    }

    /**
     * HTTP请求
     */
    private void httpUrl(ConfigModel flcModel) {
        // The host activity must be a CommonActivitySupport or this cast throws
        // ClassCastException; getHttpUrl turns the configured ds_Main url into the request URL.
        urlString = ((CommonActivitySupport) getActivity()).getHttpUrl(flcModel.viewData.ds_Main.url);
        new StringRequestUtil(getActivity(), urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is held in a static field of StringRequestUtil, so it is
                // closed here rather than by the request itself.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    Log.d("response", response);
                    // AnalyseJson is told the target type by name and returns an Object; a null
                    // result leaves every view as it was, including a hidden sl_parent.
                    InfoValueModel infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(urlString, response, getActivity(), "InfoValueModel");
                    if (infoValueModel != null) {
                        sl_parent.setVisibility(View.VISIBLE);
                        setDataToUser(infoValueModel);
                        mPersonGridAdapter.setDataList(infoValueModel.data);
                        mPersonGridAdapter.notifyDataSetChanged();
                        setDataToTotal(infoValueModel);
                        pointsAdapter.setPartList(infoValueModel.part);
                        pointsAdapter.notifyDataSetChanged();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "正在加载,请稍候...");
    }

    // 获取底部总积分的数据
    private void setDataToTotal(InfoValueModel infoValueModel) {
        // getMapV turns an icon name from the data into a drawable resource id for the local-icon
        // branch below.
        IndexDictionaries indexDictionaries = new IndexDictionaries();
        ConfigModel.ViewDesign.Body.ReportCard.Total total = flcModel.viewDesign.body.reportCard.total;
        // Each config field is resolved by getConfigKey to a key in infoValueModel.total; an empty
        // key skips that view entirely.
        key = StringUtil.getConfigKey(total.totalPointsTag);
        if(!StringUtil.isEmpty(key)) {
            // If total.get returns null, String.valueOf gives the text "null", and that text is
            // what the view shows.
            value = String.valueOf(infoValueModel.total.get(key));
            tv_totalPointsTag.setText(value);
        }
        key = StringUtil.getConfigKey(total.totalPoints);
        if(!StringUtil.isEmpty(key)) {
            tv_totalPoints.setText(String.valueOf(infoValueModel.total.get(key)));
        }
        key = StringUtil.getConfigKey(total.totalDescription);
        if(!StringUtil.isEmpty(key)) {
            tv_description.setText(String.valueOf(infoValueModel.total.get(key)));
        }
        // An iconType of "1" means iconUrl holds an image address loaded by ImageLoader; any other
        // value treats iconUrl as a name looked up in IndexDictionaries and set as the background
        // resource.
        key = StringUtil.getConfigKey(total.iconType);
        if(!StringUtil.isEmpty(key)) {
            if ("1".equals(String.valueOf(infoValueModel.total.get(key)))) {
                key = StringUtil.getConfigKey(total.iconUrl);
                value = String.valueOf(infoValueModel.total.get(key));
                if(!StringUtil.isEmpty(value)) {
                    ImageLoader.getInstance().displayImage(value,
                            iv_action, MyApplication.options);
                }
            } else {
                key = StringUtil.getConfigKey(total.iconUrl);
                value = String.valueOf(infoValueModel.total.get(key));
                if (!StringUtil.isEmpty(value)) {
                    iv_action.setBackgroundResource(indexDictionaries.getMapV(value));
                }
            }

        }
        // This must remain the last write to the key field, because the listener reads the field
        // at click time rather than a copy; a later call of this method replaces the action for
        // the same listener slot.
        key = StringUtil.getConfigKey(total.onClick);
        layout_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(key)) {
                    new ActionUtil(getActivity()).setOnclick(String.valueOf(infoValueModel.total.get(key)));
                }
            }
        });
    }

    /* 给用户个人信息赋值 */
    private void setDataToUser(final InfoValueModel infoValueModel) {
        // A null UserInfo3 leaves the whole header untouched.
        if (infoValueModel.UserInfo3 != null) {


            ImageLoader.getInstance().displayImage(infoValueModel.UserInfo3.usericon,
                    iv_head, MyApplication.options);
            if (!StringUtil.isEmpty(infoValueModel.UserInfo3.userName)) {
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(infoValueModel.UserInfo3.userName);
            } else {
                tv_name.setVisibility(View.GONE);
            }
            tv_organization.setText(infoValueModel.UserInfo3.organization);
            iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ActionUtil(getActivity())
                            .setOnclick(infoValueModel.UserInfo3.usericonOnclick);
                }
            });
            /* 姓名字体 颜色*/
            if (!StringUtil.isEmpty(infoValueModel.UserInfo3.userNameColor)) {
                // Color.parseColor accepts forms such as "#FF0000" or "red" but throws on
                // "FF0000", which ends binding in onResponse's catch.
                tv_name.setTextColor(Color.parseColor(infoValueModel.UserInfo3.userNameColor));
            }
            if (!StringUtil.isEmpty(infoValueModel.UserInfo3.userNameSize)) {
                // setTextSize with one argument uses sp, so a size string of "16" gives 16sp text;
                // a non-integer such as "16.5" throws NumberFormatException.
                tv_name.setTextSize(Integer.parseInt(infoValueModel.UserInfo3.userNameSize));
            }
            /* 机构字体 颜色 */
            if (!StringUtil.isEmpty(infoValueModel.UserInfo3.organizationColor)) {
                tv_organization.setTextColor(Color.parseColor(infoValueModel.UserInfo3.organizationColor));
            }
            if (!StringUtil.isEmpty(infoValueModel.UserInfo3.organizationSize)) {
                tv_organization.setTextSize(Integer.parseInt(infoValueModel.UserInfo3.organizationSize));
            }
            /* 背景色 或者 背景图片 */
            if (!StringUtil.isEmpty(infoValueModel.UserInfo3.background)) {
                layout_user.setBackgroundColor(Color.parseColor(infoValueModel.UserInfo3.background));
            }
            if (!StringUtil.isEmpty(infoValueModel.UserInfo3.backgroundImg)) {
                ImageLoader.getInstance().loadImage(infoValueModel.UserInfo3.backgroundImg,
                        MyApplication.options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                layout_user.setBackground(new BitmapDrawable(loadedImage));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            }
            /*提示图标 1——星级别*/
            if (!StringUtil.isEmpty(infoValueModel.UserInfo3.hintCount)) {
                // hintCount is parsed as a float, so "3.5" becomes a star mark of 3.5f.
                starBar.setStarMark(Float.parseFloat(infoValueModel.UserInfo3.hintCount));
            }
        }
    }


    /**
     * 退出app广播receiver
     */

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // Only hides the content; the bound data stays in the views and reappears on the next
            // loginsuccess.
            if ("exitapp".equals(intent.getAction())) {
                sl_parent.setVisibility(View.INVISIBLE);
            }
        }
    };

    BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Showing the content and fetching the config again re-runs the whole chain from
            // configInfo through httpUrl to the binding methods.
            if ("loginsuccess".equals(intent.getAction())) {
                sl_parent.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(vdId)) {
                    new GetConfigInfo(PersonFragment.this, getActivity()).getConfigInfoData(vdId);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it here keeps teardown from crashing.
        try {
            getActivity().unregisterReceiver(exitReceiver);
            getActivity().unregisterReceiver(loginSuccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No result is requested from LoginActivity, so the fragment learns of a successful login only
     * through the loginsuccess broadcast.
     */
    private void doLogin() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivity(intent);
    }
}
