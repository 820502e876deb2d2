/*
 * Shows a list with a grid header, both filled from the data that HomePageActivity holds in static
 * fields. On creation the fragment registers itself with HomePageActivity as the refresh target,
 * builds the header and the list adapter, and fills both if indexDataModel is already loaded.
 * refreshData fills them again when the host reports new data. Grid taps send openWebView actions
 * to ActionUtil.setOnclick and all other actions to getConfigInfo.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.ApplicationTwoListAdapter;
import com.example.risenstapp.adapter.IndexGridAdapter;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.route.ActionUtil;

public class ApplicationTwoFragment extends Fragment implements HomePageActivity.ChangeRefreshData {

    ListView xListView;
    GridView gridView;
    View view;
    View headView;
    private ApplicationTwoListAdapter listAdapter;
    IndexDataModel.Data data;
    IndexGridAdapter adapter;

    ActionUtil actionUtil;
    WindowsManagerUtil windowsManagerUtil;

    public ApplicationTwoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frament_applicationtwo, container, false);
        actionUtil = new ActionUtil(getActivity());
        windowsManagerUtil = new WindowsManagerUtil(getActivity());
        // Lets HomePageActivity call refreshData on this fragment when its data changes.
        HomePageActivity.setChangeRefreshData(this);
		init();
		return view;
	}
	public void init() {
		xListView = (ListView) view.findViewById(R.id.xListView);

        headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_applistheadview, null);
        // The header height is two 82 dp rows plus 20 dp; at a density of 2.0 that is 164 * 2 + 40
        // = 368 px.
        headView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, windowsManagerUtil.dip2px(82) * 2 + windowsManagerUtil.dip2px(20)));
        gridView = (GridView) headView.findViewById(R.id.gvHeadView);
        // Adds the header only if the list has none, so it is never added twice.
        if(xListView.getHeaderViewsCount() == 0){
            xListView.addHeaderView(headView);
        }

        // Created even before data exists; lvSetAdapter fills it once data is present.
        listAdapter = new ApplicationTwoListAdapter(getActivity(),HomePageActivity.model,actionUtil);
        xListView.setAdapter(listAdapter);

        gvSetAdapter();
        lvSetAdapter();
	}

    private void lvSetAdapter() {
        // With no data yet, the list stays empty until refreshData runs.
        if(HomePageActivity.indexDataModel == null){
            return;
        }

        listAdapter.setData(HomePageActivity.indexDataModel);
        listAdapter.notifyDataSetChanged();
    }

    private void gvSetAdapter() {
        if(HomePageActivity.indexDataModel == null){
            return ;
        }
        /** 设置gridview的适配器 */

        if(HomePageActivity.indexDataModel.data != null){
            // The adapter is created only when data is non-null, so it stays null until then and
            // refreshData builds it later.
            adapter = new IndexGridAdapter(getActivity(),HomePageActivity.indexDataModel.data,gridView);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            /** GridView的点击事件 */
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    // Reads the static data at tap time, so a refresh takes effect without setting
                    // the listener again.
                    data = HomePageActivity.indexDataModel.data.get(position);
                    // Any action containing openWebView runs directly with its title; all other
                    // actions are loaded as a config.
                    if(data.action.contains("openWebView")){
                        actionUtil.setOnclick(data.action, data.title, null, "", "");
                    }else{
                        actionUtil.getConfigInfo(data.action,data.title);
                    }
                }
            });
        }
    }

    @Override
    public void refreshData() {
        // Builds the grid adapter through gvSetAdapter if it was not created when the view was
        // built.
        if(adapter == null){
            gvSetAdapter();
        }else{
            // With an existing adapter, the grid data is swapped in place rather than rebuilt.
            adapter.setData(HomePageActivity.indexDataModel.data);
            adapter.notifyDataSetChanged();
        }
        lvSetAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver held by the list adapter; any exception from unregisterReceiver
        // is ignored.
        if(listAdapter.broadcastReceiverListener != null){
            try {
                getActivity().unregisterReceiver(listAdapter.broadcastReceiverListener);
            } catch (Exception e) {
            }
        }
    }
}
