/*
 * A generic BaseAdapter over a list of T that inflates one fixed layout per row through
 * AllpowerfuViewHodler. Subclasses implement cutomeView to fill a row from its item and the
 * holder's cached views.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/***
 *   <T> 是数据来源，类型不固定
 *   此类叫“万能的”，使用时需要定义一个继承类并实现 cutomeView
 */

public abstract class AllpowerfulAdapter<T> extends BaseAdapter{
	/**
	 * Overwritten on each getView call, so it only refers to the most recently bound row.
	 */
	private AllpowerfuViewHodler omnipotentViewHodler;
	private List<T> listdata;
	private Context context;
	private int layoutId;
	
	public AllpowerfulAdapter(List<T> list,Context context,int layoutId){
		// The caller's list is kept by reference, so changes to it show after
		// notifyDataSetChanged.
		this.listdata = list;
		this.context = context;
		this.context = context;
		this.layoutId = layoutId;
	}
	
	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public T getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is simply the position.
		return position;
	}
											
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取当前View，万能的ViewHolder
		omnipotentViewHodler = AllpowerfuViewHodler.get(context, convertView,
				parent, layoutId, position);
		// 获取convertView，用于返回
		View view = omnipotentViewHodler.getConvertView();
		// 个性化确定界面的编程
		this.cutomeView(this.getItem(position), omnipotentViewHodler);
		return view;
	}
	/**
	 * 
	 * @param data 当前的数据对象
	 * @param omnipotentviewholer	此holder对象：帮助得到当前索引的view情况
	 */
	public abstract void cutomeView(T data,AllpowerfuViewHodler omnipotentviewholer);
	
}
