/*
 * Shows a swipeable, full-screen gallery of local image files passed in through the intent. It
 * starts at a chosen page and has a page counter, a back control and a delete control.
 * setUpViewAndData finds the views, builds one ImageView per path, hands them to the pager adapter
 * and then installs the page listener. The page listener keeps mCurPos current, and that is the
 * index the delete control removes. Deletions are reported by index to a PictureDeal registered
 * through the static setPictureListener, which every instance of the activity shares.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.ShowImagesAdapter;
import com.example.risenstapp.view.CustomXmlListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShowImagActivity extends CommonActivitySupport implements View.OnClickListener {
	private TextView mShowimageText;
	private ViewPager mVpLoadImg;
	private ArrayList<ImageView> mImageViews;
	private int pagerNumber;
	private ArrayList<String> mPicturePaths;
	private ShowImagesAdapter shwoImagesAdapter;
	private TextView tvBack;
	private ImageView ivDelete;
	/**
	 * Index of the page on screen; it starts at the intent's start page and is overwritten as the
	 * pager scrolls.
	 */
	private int mCurPos = 0;
	/**
	 * Static, so a listener registered before the activity starts is seen by it; while it is null,
	 * deletions are not reported and the screen does not close after the last image is removed.
	 */
	private static PictureDeal pictureDeal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_ima);
		initView();
		initData();
		initAdapter();
		// The counter is one-based: with curPage 0 and three paths it reads 1/3.
		mShowimageText.setText(pagerNumber + 1 + "/" + mPicturePaths.size());
		mVpLoadImg.setCurrentItem(pagerNumber);
		setListener();
	}

	private void initView() {
		mVpLoadImg = (ViewPager) findViewById(R.id.vp_load_img);
		mShowimageText = (TextView) findViewById(R.id.showimage_text);
		tvBack = (TextView) findViewById(R.id.tv_back);
		ivDelete = (ImageView) findViewById(R.id.iv_delete);
		mImageViews = new ArrayList<>();
		tvBack.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
	}

	private void initData() {
		pagerNumber = getIntent().getIntExtra("curPage", 0);
		mCurPos = pagerNumber;
		mPicturePaths = getIntent().getStringArrayListExtra("pictureList");
		for (String str : mPicturePaths) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage("file://" + str, imageView);
			mImageViews.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping any image closes the viewer.
					finish();
				}
			});
		}
	}

	private void initAdapter() {
		shwoImagesAdapter = new ShowImagesAdapter(mImageViews);
		mVpLoadImg.setAdapter(shwoImagesAdapter);
	}

	private void setListener() {
		mVpLoadImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// onPageScrolled is used rather than onPageSelected, so the index and the counter
				// change during the drag itself.
				mCurPos = position;
				mShowimageText.setText(position + 1 + "/" + mImageViews.size());
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		} else if (v.getId() == R.id.iv_delete) {
			// Deletion goes ahead only if ReportEvaluationActivity or CustomXmlListView says
			// deleting is allowed; otherwise a toast asks the user to wait for the upload.
			if (!ReportEvaluationActivity.isDelete() && !CustomXmlListView.isDelete()) {
				toast("文件正在执行上传操作,请稍候再删除...");
				return;
			}
			// The view is removed before the listener is told the index, and the adapter is
			// refreshed afterwards so the pager drops the page.
			mImageViews.remove(mCurPos);
			if (pictureDeal != null) {
				pictureDeal.deletePicture(mCurPos);
				if (mImageViews.size() == 0)
					finish();
			}
			shwoImagesAdapter.notifyDataSetChanged();
		}
	}

	public interface PictureDeal {
		void deletePicture(int mCurPos);
	}

	public static void setPictureListener(PictureDeal picture) {
		pictureDeal = picture;
	}
}
