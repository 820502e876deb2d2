/*
 * Wraps a RecyclerView grid of app buttons. The constructor reads the column count from the
 * configuration, inflates horizontal_list_view, and attaches a GridLayoutManager and a
 * GridLayoutAdapter fed with the button model and data. getView hands back the inflated root for
 * the caller to place.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.GridLayoutAdapter;
import com.example.risenstapp.model.ConfigModel;

import java.util.List;
import java.util.Map;

public class GridLayoutView {

    private RecyclerView recyclerView;
    private int spanCount;//网格列数
    private int defaultSpanCount = 4;//默认4列
    private View view;
    private Context context;
    private ConfigModel.ViewDesign.Body.AppButtonList appButtonModel;
    private List<Map<String, String>> appButtonListData;

    public GridLayoutView(Context context, ConfigModel.ViewDesign.Body.AppButtonList appButtonModel, List<Map<String, String>> appButtonListData) {
        this.context = context;
        this.appButtonModel = appButtonModel;
        this.appButtonListData = appButtonListData;
        // initData must run first because initView reads spanCount.
        initData();
        initView();
    }

    private void initData() {
        // An empty or null numColumn falls back to 4 columns. Any other value goes through
        // parseInt, and a non-numeric one throws NumberFormatException.
        if (!TextUtils.isEmpty(this.appButtonModel.numColumn)) {
            this.spanCount = Integer.parseInt(this.appButtonModel.numColumn);
        } else {
            this.spanCount = this.defaultSpanCount;
        }
    }

    private void initView() {
        // Inflated without a parent, so the caller must add the returned view to its own layout.
        view = LayoutInflater.from(this.context).inflate(R.layout.horizontal_list_view, null);
        recyclerView = view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, this.spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new GridLayoutAdapter(context, appButtonModel, appButtonListData));
    }

    public View getView() {
        return view;
    }
}
