/*
 * Wraps a horizontally scrolling RecyclerView, built once in the constructor, whose items come
 * from HorizontalListAdapter using the given model and data. Callers add getView() to their own
 * layout.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.HorizontalListAdapter;
import com.example.risenstapp.model.ConfigModel;

import java.util.List;
import java.util.Map;

public class HorizontalListView {
    private Context context;
    private ConfigModel.ViewDesign.Body.HorizontalListView horizontalListModel;
    private List<Map<String, String>> horizontalListData;
    private View view;
    private RecyclerView recyclerView;

    public HorizontalListView(Context context,ConfigModel.ViewDesign.Body.HorizontalListView horizontalListModel,List<Map<String, String>> horizontalListData)
    {
        this.context = context;
        this.horizontalListModel = horizontalListModel;
        this.horizontalListData = horizontalListData;
        initView();
    }

    private void initView()
    {
        view = LayoutInflater.from(context).inflate(R.layout.horizontal_list_view,null);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        // The false argument keeps normal left-to-right order rather than reversing the items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new HorizontalListAdapter(context,horizontalListModel,horizontalListData));
    }

    /**
     * Returns the inflated root, which has no parent until the caller adds it.
     */
    public View getView()
    {
        return view;
    }

}
