/*
 * Shows a list screen by placing one TabListFragment inside the llContent container of the
 * tab-list layout. The fragment is built from the raw "model" intent extra, with true as its
 * second argument.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FromListDataAdapter;
import com.example.risenstapp.fragment.TabListFragment;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;

public class FromListActivity extends CommonActivitySupport{
	HeadBar headBar;
	LinearLayout llContent;
	XListView xListView;
	FileSearchView fileSearch;
	TextView tvTs;
	WindowsManagerUtil wmUtil;
	FromListDataAdapter adapter;
	ActionUtil actionUtil;
	FromListData fromListData;
	ConfigModel model;
	/**
	 * The paging fields start at page 1 with 20 as the page end, and the search fields start
	 * empty; nothing in this class changes them.
	 */
	int pagestart=1;
	int pageend=20;
	String searchType="";
	String searchUrl="";
//	搜索where值
	String searchWhere="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		// The layout has to be set before the transaction, because replace needs R.id.llContent to
		// exist in the content view.
		setContentView(R.layout.layout_tablist);
		// The model string is handed to the fragment as it is, without being parsed here.
		String model = getIntent().getStringExtra("model");
		FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        Fragment f1=TabListFragment.newInstance(model, true);
        // replace removes any fragment already in llContent, so the container ends up holding just
        // this list fragment.
        ft.replace(R.id.llContent, f1);
        ft.commit();
	}
}
