/*
 * Shows a paged star-rating list whose layout and data source come from a config JSON string. The
 * string is parsed into ConfigModel in the constructor and also stored as the "model" argument, so
 * onCreate can parse it again when the fragment is rebuilt through the empty constructor.
 * onCreateView wires StarRatingAdapter and ActionUtil and loads the first page. getFromListData
 * then either replaces or extends fromListData, depending on pagestart. Pull-to-refresh resets
 * pagestart to 1, and load-more increments it.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.adapter.StarRatingAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

@SuppressLint("ValidFragment")
public class StarRatingListFragment extends Fragment implements ActionUtil.ChangeActivityData, XListView.IXListViewListener {

    private XListView xListView;
    private ActionUtil actionUtil;
    private StarRatingAdapter adapter;
    private TextView tvTs;
    private String urlString;
    /**
     * Page being requested; 1 makes the next response replace the list, and larger values make it
     * append.
     */
    private int pagestart = 1;
    /**
     * All rows loaded so far across pages; the same object is handed to the adapter after every
     * response.
     */
    private FromListData fromListData;
    private String strModel;
    private ConfigModel model;

    public StarRatingListFragment() {
    }

    public StarRatingListFragment(String strModel) {
        this.strModel = strModel;
        model = new Gson().fromJson(strModel, ConfigModel.class);
        // Kept as an argument, so a fragment the system rebuilds gets its config back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString("model", strModel);
        setArguments(arguments);
    }

    public static StarRatingListFragment newInstance(String strModel) {
        return new StarRatingListFragment(strModel);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // model is already set when the string constructor ran, so it is null only after
        // recreation through the empty constructor, and the "model" argument then supplies it.
        if (model == null) {
            strModel = getArguments().getString("model");
            model = new Gson().fromJson(strModel, ConfigModel.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fromlist, container, false);
        actionUtil = ActionUtil.newInstance(getActivity());
        actionUtil.setChangeActivityData(this);
        initView(view);
        // The first page is requested with the plain data-source URL and no page parameter.
        getFromListData(model.viewData.ds_Main.url);
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.xListView);
        tvTs = (TextView) view.findViewById(R.id.tvTs);
        adapter = new StarRatingAdapter(getActivity(), model, actionUtil);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void getFromListData(String url) {
        // Only URLs containing http: or https: are requested; anything else shows a toast and
        // loads nothing.
        if (!(url.contains("http:")) && !(url.contains("https:"))) {
            Toast.makeText(getActivity(), "url格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The host activity resolves the final URL, so it must be a CommonActivitySupport.
        urlString = ((CommonActivitySupport) getActivity()).getHttpUrl(url);
        new StringRequestUtil(getActivity(),urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String src) {
                // Checked on the raw text before parsing, so a server failure shows a toast
                // without touching the current list.
                if (src.contains("{\"IsSuccess\":false}")) {
                    ((CommonActivitySupport) getActivity()).toast("数据读取错误");
                    return;
                }
                FromListData data = (FromListData) AnalyseJsonUtil.AnalyseJson(urlString, src, getActivity(), "FromListData");
                if (data == null) {
                    ((CommonActivitySupport) getActivity()).toast("数据读取错误");
                    return;
                }

                if (pagestart == 1) {
                    // 第一次拉取数据
                    fromListData = data;
                } else {
                    // A later page whose data is null leaves the accumulated rows unchanged.
                    if (data.data != null) {
                        fromListData.data.addAll(data.data);
                    }
                }
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                adapter.setData(fromListData);
                if (fromListData == null || fromListData.data.size() == 0) {
                    tvTs.setVisibility(View.VISIBLE);
                    xListView.setVisibility(View.GONE);
                    xListView.setPullLoadEnable(false);

                } else {
                    tvTs.setVisibility(View.GONE);
                    xListView.setVisibility(View.VISIBLE);
                    // Fewer than 20 rows means the last page was reached: a page of 20 keeps
                    // load-more on, while 19 turns it off.
                    if (data.data == null || data.data.size() < 20) {
                        xListView.setPullLoadEnable(false);
                    } else {
                        xListView.setPullLoadEnable(true);
                    }

                }
                adapter.notifyDataSetChanged();
            }
        },"正在读取,请稍候...");
    }

    @Override
    public void changeData(String strModel) {

    }

    @Override
    public void onRefresh() {
        // Resets the counter that onResponse checks to choose between replace and append, and
        // loads page 1 again.
        pagestart = 1;
        getFromListData(model.viewData.ds_Main.url);
        // The pull indicator stops right after the request is sent, not when its response arrives.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Advances the page counter and asks for that page.
        pagestart = pagestart + 1;
        // For example, the first load-more after a refresh asks for the data-source URL followed
        // by "&page=2".
        getFromListData(model.viewData.ds_Main.url + "&page=" + pagestart);
        xListView.stopLoadMore();
    }
}
