/*
 * Lists search strings in an AdapterView in one of two modes. History mode shows a clock icon and
 * a close button; the other mode shows a search icon and hides the close button. Clicks on the
 * close button report the row's position to a registered OnItemClickLitener.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.recyclerview.listener.OnItemClickLitener;
import com.example.risenstapp.util.TextViewUtil;

import java.util.List;

public class HistoryAdapter extends BaseAdapter implements View.OnClickListener{
	
	private List<String> mHistoryList;
	private boolean isHistory;
	private Context mContext;
	
	public HistoryAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Neither this nor setIsHistory notifies the view; the caller must call notifyDataSetChanged
	 * for changes to show.
	 */
	public void setData(List<String> data) {
		mHistoryList = data;
	}
	
	public void setIsHistory(boolean flag) {
		isHistory = flag;
	}

	@Override
	public int getCount() {
		return mHistoryList == null ? 0 : mHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Each row view is inflated once and its holder stored as the tag; later calls reuse both.
		if(contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(R.layout.history_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvHistory = (TextView)contentView.findViewById(R.id.tv_history);
			viewHolder.mIvHistroyClose = (ImageView)contentView.findViewById(R.id.iv_close);
			contentView.setTag(viewHolder);
		}else {
			viewHolder = (HistoryAdapter.ViewHolder)contentView.getTag();
		}
		viewHolder.tvHistory.setText(mHistoryList.get(position));
		viewHolder.mIvHistroyClose.setVisibility(isHistory ? View.VISIBLE : View.GONE);
		TextViewUtil.setTextViewDrable(mContext, isHistory ? R.mipmap.icon_time : R.mipmap.icon_searchgary, viewHolder.tvHistory, 0);
		// The tag is rewritten on every bind because a recycled view may now show a different
		// position; onClick reads it back.
		viewHolder.mIvHistroyClose.setTag(position);
		viewHolder.mIvHistroyClose.setOnClickListener(this);
		return contentView;
	}
	
	static class ViewHolder {
		TextView tvHistory;
		ImageView mIvHistroyClose;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		// Without a registered listener, close clicks do nothing.
		if(mListener != null) {
			mListener.onItemClick(v, position);
		}
	}
	
	private OnItemClickLitener mListener;
	
	public void setOnItemClickListener(OnItemClickLitener listener) {
		mListener = listener;
	}
}
