/*
 * Shows a swipeable set of pictures in a ViewPager with an "n/total" counter, filled from one of
 * two sources. When the intent carries an "images" array, those URLs are shown at once, starting
 * at the "page" index, and the header bar is hidden. Otherwise the header is shown and getData
 * loads the "pictureURL" extra, either as a single picture when "temp" is "1" or as a JSON
 * response whose fileUrl fields are collected. Each path fills the shared picturepath list and
 * creates the SamplePagerAdapter on first use, afterwards only notifying it of changes.
 */
package com.example.risenstapp.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SamplePagerAdapter;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:附件查看Activity
 */
public class ScanPicActivity extends CommonActivitySupport implements View.OnClickListener {
	private String orientation;
	private String mFrom;
	private ViewPager mViewPager;
	private HeadBar headBar;// 自定义组件，标题栏左右按钮事件监听
	private TextView tv_page;
	/**
	 * onPageSelected stores position + 1 here, so the counter reads 1 for the first page.
	 */
	private int selectedPageNo = 1;// 记录选择的图片下标
	private SamplePagerAdapter adapter;
	private List<String> picturepath;// 图片url链接

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.activity_picture);
		picturepath = new ArrayList<>();

		init();
	}

	@Override
	protected void onResume() {
		// 要求横屏时，竖屏状态下切换为横屏
		if ("1".equals(getIntent().getStringExtra("orientation"))) {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		headBar = findViewById(R.id.HeadBra);
		mViewPager = findViewById(R.id.Layout_Login1);
		tv_page = findViewById(R.id.tv_page);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// E.g. swiping to position 2 of 5 pictures shows "3/5".
				selectedPageNo = position + 1;
				tv_page.setText(selectedPageNo + "/" + picturepath.size());
			}
		});

		if (getIntent().hasExtra("images")) {
			String[] imagess = getIntent().getStringArrayExtra("images");
			for (int i = 0; i < imagess.length; i++) {
				picturepath.add(imagess[i]);
			}
			if (adapter == null) {
				adapter = new SamplePagerAdapter(this, picturepath);
				mViewPager.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			if (getIntent().hasExtra("page")) {
				// The "page" extra is read as a 0-based index: with page 1 and three pictures the
				// counter shows "2/3" and the pager opens on the second picture.
				selectedPageNo = getIntent().getIntExtra("page", 0);
			} else {
				selectedPageNo = 0;
			}
			tv_page.setText((selectedPageNo + 1) + "/" + picturepath.size());
			mViewPager.setCurrentItem(selectedPageNo);
			headBar.setVisibility(View.GONE);
		} else {
			headBar.setRightIsHide(true);
			headBar.setTitle("附件预览");
			headBar.setBackIsHide(false);
			headBar.setHeadBarOnclick(this);
			getData();
		}
	}

	/**
	 * Does nothing when "pictureURL" is absent, which leaves the pager empty.
	 */
	private void getData() {
		String url = getIntent().getStringExtra("pictureURL");
		if (url != null) {
			if ("1".equals(getIntent().getStringExtra("temp"))) {
				picturepath.add(url);
				if (adapter == null) {
					adapter = new SamplePagerAdapter(this, picturepath);
					mViewPager.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				tv_page.setText(selectedPageNo + "/" + picturepath.size());
			} else {
				new StringRequestUtil(this, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						if (StringRequestUtil.dialog != null) {
							StringRequestUtil.dialog.dismiss();
						}
						try {
							LogUtil.d("response", json);
							JSONObject jsonobj = new JSONObject(json);
							// Expects records.list to be an array of objects; in each object,
							// every key containing "fileUrl" adds its string value, so one entry
							// can yield several pictures. A missing list or a non-string value
							// falls into the catch below and shows a conversion error.
							if (jsonobj.has("records")) {
								JSONObject jsonObject2 = (JSONObject) jsonobj.get("records");
								JSONArray jsonArray = jsonObject2.getJSONArray("list");
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject jsonObject3 = jsonArray.getJSONObject(j);
									Iterator<String> it = jsonObject3.keys();
									while (it.hasNext()) {
										String column = String.valueOf(it.next());
										// 判断是否是附件控件
										if (column.contains("fileUrl")) {
											String pictureUrl = (String) jsonObject3.get(column);
											picturepath.add(pictureUrl);
										}
									}
								}
							}
							// A second load reuses the existing adapter instead of replacing it.
							if (adapter == null) {
								adapter = new SamplePagerAdapter(ScanPicActivity.this, picturepath);
								mViewPager.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							tv_page.setText(selectedPageNo + "/" + picturepath.size());
						} catch (Exception e) {
							e.printStackTrace();
							toast("数据转换错误");
						}

					}
				}, "正在加载,请稍候...");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header's back button closes the viewer.
		case R.id.tvBack:
			finish();
			break;
		}
	}
}
