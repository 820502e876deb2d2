/*
 * Binds each row of a post feed (avatar, name, text, time, like state, like count, comment count
 * and an image grid) to an inflated item view. Every field is read from the row map under a key
 * obtained by passing the matching config value from model.viewDesign.body.weChatCircles through
 * StringUtil.getConfigKey. getView inflates a layout or reuses one through its ViewHolder tag,
 * then initData fills the fields and attaches three click handlers that pass config-supplied
 * action strings and a resolved item id to ActionUtil. updateView reruns initData on one row's
 * existing view without a full notifyDataSetChanged.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.BasicApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.fragment.ListFormFragment1;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CircleImageView;
import com.example.risenstapp.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 微信朋友圈信息列表
 */
public class ListFormAdapter1 extends BaseAdapter {

	/**
	 * Supplies the weChatCircles config; every field key and click action is resolved from it on
	 * each bind and each click.
	 */
	private ConfigModel model;
	private ViewHolder viewHolder;
	private Activity context;
	private List<Map<String, String>> data;
	/**
	 * Shared across rows and overwritten on every bind that has an image key, so it only holds the
	 * most recently bound row's links.
	 */
	private String[] images = null;// 存放图片链接
	private ImageViewAdapter imageViewAdapter;
	/**
	 * Receives the action strings and item ids from the row, like and comment click handlers.
	 */
	private ActionUtil actionUtil;

	public ListFormAdapter1(Activity context, List<Map<String, String>> data,
			ConfigModel model, ActionUtil actionUtil) {
		super();
		this.context = context;
		this.data = data;
		this.model = model;
		this.actionUtil = actionUtil;
	}

	/**
	 * Replaces the whole list and redraws; a null list makes getCount return 0.
	 */
	public void setData(List<Map<String, String>> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (data == null) {
			return 0;
		}
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means there is nothing to recycle, so the layout is inflated once and
		// its child views are cached in a holder stored as the view's tag.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_listform1, null);
			viewHolder.circleImageView1 = (CircleImageView) convertView
					.findViewById(R.id.circleImageView1);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_likes = (TextView) convertView
					.findViewById(R.id.tv_likes);
			viewHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			viewHolder.myGridView1 = (MyGridView) convertView
					.findViewById(R.id.myGridView1);
			viewHolder.iv_likes = (ImageView)convertView
					.findViewById(R.id.iv_likes);
			viewHolder.iv_comment = (ImageView)convertView
					.findViewById(R.id.iv_comment);
			viewHolder.layout_comment = (RelativeLayout)convertView
					.findViewById(R.id.layout_comment);
			viewHolder.layout_likes = (RelativeLayout)convertView
					.findViewById(R.id.layout_likes);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Runs for new and recycled views alike, so every field that is present must be rewritten
		// to clear the values of the row the view last showed.
		initData(convertView,viewHolder,position);
		return convertView;
	}
	
	/**
	 * 给view赋值
	 * @param view view
	 * @param viewHolder viewHolder
	 * @param position 列表项位置
	 */
	private void initData(View view,ViewHolder viewHolder,int position){
		// Captured as final by the click handlers below, so each handler acts on the row it was
		// bound with, even if the list changes later.
		final Map<String, String> map = data.get(position);

		// Replaced on every bind, so a recycled view never keeps the previous row's handler.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String key = StringUtil
						.getConfigKey(model.viewDesign.body.weChatCircles.itemId);
				String itemId = key;
				// If getConfigKey returns the config value unchanged, that value itself is used as
				// the id; otherwise it is used as a row key, and it stays as the id when the row
				// lacks that key.
				if (!key.equals(model.viewDesign.body.weChatCircles.itemId)) {
					if (map.containsKey(key)) {
						itemId = map.get(key);
					}
				}
				
				key = StringUtil
						.getConfigKey(model.viewDesign.body.weChatCircles.onClick);

				if (map.containsKey(key)) {
					String onclick = map.get(key);
					actionUtil.getConfigInfo(onclick, itemId);
				}

			}

		});

		// 头像
		String key = StringUtil
				.getConfigKey(model.viewDesign.body.weChatCircles.iconHead);
		// Each field is only touched when its key is in the row; if it is absent, a recycled view
		// keeps whatever the previous row set.
		if (map.containsKey(key)) {
			String url = map.get(key);

			// An empty or null URL loads nothing and clears the image.
			if (url != null && !"".equals(url)) {
				ImageLoader.getInstance().displayImage(url,
						viewHolder.circleImageView1, BasicApplication.options);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.circleImageView1);
				viewHolder.circleImageView1.setImageDrawable(null);
			}
		}
		
		// 姓名
		key = StringUtil
				.getConfigKey(model.viewDesign.body.weChatCircles.nameTxt);
		if (map.containsKey(key)) {
			String name = map.get(key);

			if (name != null && !"".equals(name)) {
				viewHolder.tv_name.setText(name);
			} else {
				viewHolder.tv_name.setText("");
			}
		}

		// 信息内容
		key = StringUtil
				.getConfigKey(model.viewDesign.body.weChatCircles.contentTxt);
		if (map.containsKey(key)) {
			String content = map.get(key);

			if (content != null && !"".equals(content)) {
				viewHolder.tv_content.setText(content);
			} else {
				viewHolder.tv_content.setText("");
			}
		}

		// 是否点赞
		key = StringUtil
				.getConfigKey(model.viewDesign.body.weChatCircles.isLike);
		if(map.containsKey(key)){
			
			String islike = map.get(key);
			// Only the exact string "1" shows the liked icon; null, empty or any other value shows
			// the unliked one.
			if(!StringUtil.isEmpty(islike) && "1".equals(islike)){
				viewHolder.iv_likes
						.setBackgroundResource(R.mipmap.icon_liked);
			}else{
				viewHolder.iv_likes
						.setBackgroundResource(R.mipmap.icon_likes);
			}
			
		}
		
		// 图片链接贴
		key = StringUtil
				.getConfigKey(model.viewDesign.body.weChatCircles.contentIcon);
		if (map.containsKey(key)) {
			String imageLinks = map.get(key);
			// Reset first so an empty link string gives the image adapter null rather than the
			// previous row's links.
			images = null;
			if (imageLinks != null && !"".equals(imageLinks)) {
				// Links are separated by ";". A single link gets one column. A split of 1 to 3
				// links gets that many columns, exactly 4 gets 2 (a 2 by 2 grid), and 5 or more
				// get 3: "a;b;c;d;e" yields 5 links and 3 columns.
				if(imageLinks.contains(";")){
					images = imageLinks.split(";");
					
					if(images.length < 4){
						viewHolder.myGridView1.setNumColumns(images.length);
					}else if(images.length == 4){
						viewHolder.myGridView1.setNumColumns(2);
					}else if(images.length > 4){
						viewHolder.myGridView1.setNumColumns(3);
					}
				}else{
					images = new String[] { imageLinks };
					viewHolder.myGridView1.setNumColumns(1);
				}
			}

			// A new adapter is built on every bind so the grid always shows this row's links.
			imageViewAdapter = new ImageViewAdapter(context, images);
			viewHolder.myGridView1.setAdapter(imageViewAdapter);
		}

		// 时间

		key = StringUtil

				.getConfigKey(model.viewDesign.body.weChatCircles.publicTime);
		if (map.containsKey(key)) {
			String time = map.get(key);

			if (time != null && !"".equals(time)) {
				viewHolder.tv_time.setText(time);
			} else {
				viewHolder.tv_time.setText("");
			}
		}

		// 点赞
		key = StringUtil
				.getConfigKey(model.viewDesign.body.weChatCircles.likes);
		if (map.containsKey(key)) {
			String likes = map.get(key);

			if (likes != null && !"".equals(likes)) {
				viewHolder.tv_likes.setText(likes);
			} else {
				viewHolder.tv_likes.setText(likes);
			}
		}
		
		/**
		 * 点赞事件
		 */
		viewHolder.layout_likes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Stores the tapped row in a static field on ListFormFragment1 before the action
				// runs, so code there can tell which row to refresh, for example through
				// updateView.
				ListFormFragment1.wechatPosition = position;
				
				//item中的主键
				String itemId = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.itemId);
				
				// Same id resolution as the row click: a row value replaces the key only when
				// getConfigKey changed the config value and the row has that key.
				if(!itemId.equals(model.viewDesign.body.weChatCircles.itemId)){
					if(map.containsKey(itemId)){
						itemId = map.get(itemId);
					}
				}
				
				//点赞事件
				String likesOnClick = StringUtil.getConfigKey(model.viewDesign.body.weChatCircles.likesOnClick);
				
				if(map.containsKey(likesOnClick)){
					String onClick = map.get(likesOnClick);
					
					if(onClick != null && !"".equals(onClick)){
						// The like action goes through setOnclick with null and two empty trailing
						// arguments, while the row and comment clicks use getConfigInfo.
						actionUtil.setOnclick(onClick, itemId,null,"","");
					}
					
				}
			}
		});

		// 评论
		key = StringUtil
				.getConfigKey(model.viewDesign.body.weChatCircles.comment);
		if (map.containsKey(key)) {
			String comment = map.get(key);

			if (comment != null && !"".equals(comment)) {
				viewHolder.tv_comment.setText(comment);
			} else {
				viewHolder.tv_comment.setText("");
			}
		}
		
		/**
		 * 评论事件
		 */
		viewHolder.layout_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String key = StringUtil
						.getConfigKey(model.viewDesign.body.weChatCircles.commentOnClick);
				
				if(map.containsKey(key)){
					String value = map.get(key);

					String itemId = StringUtil
							.getConfigKey(model.viewDesign.body.weChatCircles.itemId);
					
					if(!itemId.equals(model.viewDesign.body.weChatCircles.itemId)){
						if(map.containsKey(itemId)){
							itemId = map.get(itemId);
						}
					}
					
					// The id is resolved before this check, but nothing is sent when the row's
					// comment action is null or empty.
					if(value != null && !"".equals(value)){
						actionUtil.getConfigInfo(value, itemId);
					}
				}
			}
		});
	}
	
	
	/**
	 * 布局缓存类
	 */
	private class ViewHolder {
		private CircleImageView circleImageView1;
		private TextView tv_content, tv_likes, tv_comment, tv_name,
				tv_time;
		private MyGridView myGridView1;
		private ImageView iv_comment, iv_likes;
		private RelativeLayout layout_likes,layout_comment;
	}
	
	
	/**
	 * 更新布局
	 * @param view view
	 * @param position 列表项位置
	 */
	public void updateView(View view,int position){
		if(view == null){
			return;
		}
		
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		initData(view, viewHolder, position);
	}

}
