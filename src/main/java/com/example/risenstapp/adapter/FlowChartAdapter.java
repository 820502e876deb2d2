/*
 * Lists workflow steps from the "workflowchart" entry of a map given through setInfoValueModel.
 * Each row shows the step's state icon, handler, time and opinion, plus an optional attachment
 * link. getCount both counts the list and caches it in objMap, and getView reads objMap, so views
 * rely on getCount running first, as ListView does. Tapping an attachment shows FromActivity's
 * progress bar, puts a new download-complete receiver in FromActivity's static field and starts
 * the download.
 */
package com.example.risenstapp.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.util.ViewHolder;

import java.util.ArrayList;
import java.util.Map;

/** 流程图数据适配器 */
public class FlowChartAdapter extends BaseAdapter{

	@SuppressWarnings("unused")
	private InfoValueModel infoValueModel;
	Context mContext;
	/**
	 * Holds one record map; setInfoValueModel replaces it.
	 */
	Map<String,Object> map = null;
	ArrayList<Map<String,Object>> objMap = null;
	DownLoadFile downLoadFile;
	public FlowChartAdapter(Context context){
		this.mContext = context;
		downLoadFile = new DownLoadFile(context);
	}
	@Override
	public int getCount() {
		if(map == null){
			return 0;
		} else {
			// An unchecked cast: a "workflowchart" value of another type throws ClassCastException
			// here.
			objMap = (ArrayList<Map<String, Object>>) map.get("workflowchart");
			if(objMap == null){
				return 0;
			} else {
				objMap.size();
				if(objMap == null){
					return 0;
				} else {
					return objMap.size();
				}
			}
		}
	}
	@Override
	public Object getItem(int position) {
		// getItem returns null for every row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * setBackground exists only from API 16, which this annotation targets.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_flowchart_item, null);
		}
		ImageView ivState = ViewHolder.get(convertView, R.id.ivState);
		TextView tvTitle = ViewHolder.get(convertView, R.id.tvTitle);
		TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
		TextView tvContent = ViewHolder.get(convertView, R.id.tvContent);
		TextView tvAttachment = ViewHolder.get(convertView, R.id.tvAttachment);
		// 根据状态设置图标
		if( "".equals((String.valueOf(objMap.get(position).get("state"))).trim())|| "null".equals((String.valueOf(objMap.get(position).get("state"))).trim())){
			ivState.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_hongsq));// 红色
		} else if("1".equals((String.valueOf(objMap.get(position).get("state"))).trim())){
			ivState.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_hongsq));// 红色
		} else if("2".equals((String.valueOf(objMap.get(position).get("state"))).trim())){
			ivState.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_lansq));// 蓝色
		} else if("3".equals((String.valueOf(objMap.get(position).get("state"))).trim())){
			ivState.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_huikq));// 灰色
		} else if("4".equals((String.valueOf(objMap.get(position).get("state"))).trim())){
			ivState.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_lvkq));// 绿色
		}
		// Html.fromHtml renders markup in the values; a missing key shows the text "null".
		tvTitle.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityProcessorName"))));
		tvTime.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityDateTime"))));
		tvContent.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityOpinion"))));
		// The link is shown whenever the key exists, even if its value is null.
		if(objMap.get(position).containsKey("activityFileName")){// 附件连接
			tvAttachment.setVisibility(View.VISIBLE);
			tvAttachment.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityFileName"))));
			tvAttachment.setTextColor(Color.BLUE);
			tvAttachment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String filename = Html.fromHtml(String.valueOf(objMap.get(position).get("activityFileName"))).toString();// 文件名称
					String fileUrl = Html.fromHtml(String.valueOf(objMap.get(position).get("activityFileUrl"))).toString();// Url地址
					FromActivity.llPro.setVisibility(View.VISIBLE);// 显示进度条
					// 注册下载完成广播监听器
					FromActivity.ReceiveBroadCast = new FromActivity.DownLoadReceiveBroadCast();
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("com.download");
					DownLoadFile.registerReceiver(mContext, FromActivity.ReceiveBroadCast, intentFilter);
					// Kept in FromActivity's static field so the download-complete handling there
					// can reach this DownLoadFile.
					FromActivity.downLoadFile = downLoadFile;// 下载完成后由它打开文件
					downLoadFile.donwloadFile(fileUrl, filename, "");
				}
			});
		} else {
			tvAttachment.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * The argument must be non-null, because its fields are read at once.
	 */
	public void setInfoValueModel(InfoValueModel infoValueModel){
		this.infoValueModel = infoValueModel;
		// The first element of a non-empty data takes precedence over records. If neither is usable,
		// map keeps its previous value.
		if(this.infoValueModel.data != null && !this.infoValueModel.data.isEmpty()){
			map = this.infoValueModel.data.get(0);
		} else if(this.infoValueModel.records != null){
			map = this.infoValueModel.records;
		}
	}
}
