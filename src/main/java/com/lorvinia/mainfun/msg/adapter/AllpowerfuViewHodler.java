/*
 * A row holder that inflates a layout once, tags the row with itself so a recycled row yields the
 * same holder, and caches child views by ID so each findViewById runs once per holder.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的ViewHolder，按ID缓存子控件
 */
public class AllpowerfuViewHodler {
	// SparseArray存储View
	private final SparseArray<View> mViews;
	private View mConvertView;

	private AllpowerfuViewHodler(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.mViews = new SparseArray<View>();
		// 定义好ConvertView
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// 附加给控件上
		mConvertView.setTag(this);
	}

	// 复用已有的实例，没有则新建
	public static AllpowerfuViewHodler get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		// A null convertView means there is no row to reuse, so a new one is inflated. Otherwise
		// the holder set as the tag in the constructor is returned.
		if (convertView == null) {
			return new AllpowerfuViewHodler(context, parent, layoutId, position);
		}
		return (AllpowerfuViewHodler) convertView.getTag();
	}

	/**
	 * 
	 * 通过ID来找到控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// The first lookup of an ID searches the row and stores the result. Later calls read it
		// from the SparseArray.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	// 返回convertView
	public View getConvertView() {
		return mConvertView;
	}
}
