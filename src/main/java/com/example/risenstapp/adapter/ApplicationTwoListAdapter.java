/*
 * Binds the row maps of an IndexDataModel to swipeable rows. The ConfigModel's viewDesign decides
 * each row's texts, click targets and slide-menu buttons. A config value such as "[ds.key]" has
 * its brackets stripped, and the remaining key is looked up in each row's map. getView makes the
 * full-width left pane either page the MyScrollView back or send the row's click through
 * ActionUtil, and it routes up to two slide-menu buttons to actionItem. actionItem records a
 * pending delete or toggles the read flag. The "refresh" receiver removes the pending row and
 * redraws once a broadcast reports success.
 */
package com.example.risenstapp.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 应用列表数据适配器
 */
public class ApplicationTwoListAdapter extends BaseAdapter{

	/**
	 * Used both to inflate rows and to register the refresh receiver in the constructor.
	 */
	private Context context;
	private ActionUtil util;
	private ConfigModel model;
	private IndexDataModel dataList;//数据源
	private WindowsManagerUtil wmu;
	private IndexDictionaries dictionaries;
	/**
	 * Each left slide menu item gets one fifth of the window width, and the total sizes the right
	 * pane.
	 */
	private int menusChilWidth;// 子选项宽度
	/**
	 * Read from the first inflated row, so reused rows can be reset to it before unread rows are
	 * painted red.
	 */
	private ColorStateList titleDefaultColors;// 标题默认颜色
	/**
	 * Held per adapter instance. -1 means no delete is pending.
	 * actionItem sets it for a "listdelete" action, and a successful "refresh" broadcast acts on
	 * it.
	 */
	private int deleteIndex = -1;// 删除条目索引
	/**
	 * Registered on the constructor's context, and unregistering it needs this same instance.
	 */
	public BroadcastReceiverListener broadcastReceiverListener;//广播接收器


	/**
	 * model.viewDesign must be non-null, because it is read without a check.
	 */
	public ApplicationTwoListAdapter(Context context,ConfigModel model,ActionUtil util){
		this.context = context;
		this.model = model;
		this.util = util;
		wmu = new WindowsManagerUtil(context);
		dictionaries = new IndexDictionaries();
		// Example: a 1080 px wide window gives 216 px per item, so two items make the right pane
		// 432 px wide.
		int leftChildWidth = wmu.getWindowsWidth()/5;
		if(model.viewDesign.menus == null){
			menusChilWidth = 0;
		} else if(model.viewDesign.menus.leftSlideMenu == null){
			menusChilWidth = 0;
		} else if(model.viewDesign.menus.leftSlideMenu.items == null){
			menusChilWidth = 0;
		} else {
			menusChilWidth = leftChildWidth * model.viewDesign.menus.leftSlideMenu.items.size();
		}
		// Each adapter instance listens for "refresh" from the moment it is constructed.
		IntentFilter filter = new IntentFilter("refresh");
		broadcastReceiverListener = new BroadcastReceiverListener();
		context.registerReceiver(broadcastReceiverListener,filter);
	}

	/**
	 * 设置数据
	 * @param dataList
	 */
	public void setData(IndexDataModel dataList){
		// Only stores the reference and does not call notifyDataSetChanged, so the caller must
		// trigger a redraw.
		this.dataList = dataList;
	}
	@Override
	public int getCount() {
		// A missing model or a null listData counts as an empty list, so getItem and getView are
		// never reached for them.
		if(dataList == null){
			return 0;
		} else {
			return dataList.listData!=null ? dataList.listData.size() : 0 ;
		}
	}

	@Override
	public Object getItem(int position) {
		// Relies on listData being non-null, which holds for any position below getCount.
		return dataList.listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View converview, ViewGroup parent) {

		// The click listener below writes into this same map, so a read mark stays in listData.
		final Map<String, String> data = dataList.listData.get(position);

		if (converview == null) {
			converview = LayoutInflater.from(context).inflate(R.layout.layout_fromlistdata, null);
			// Captured only when a view is inflated, and kept for the adapter's lifetime.
			titleDefaultColors = ((TextView) converview.findViewById(R.id.tvTitle)).getTextColors();
		}
		final MyScrollView msv = ViewHolder.get(converview, R.id.msv);// 自定义ScrollView
		RelativeLayout rlLeft = ViewHolder.get(converview, R.id.rlLeft);// 左布局按钮
		// The left pane always spans the whole window width, whatever the parent's width.
		rlLeft.setLayoutParams(new LinearLayout.LayoutParams(wmu.getWindowsWidth(),LinearLayout.LayoutParams.MATCH_PARENT));
		// 左布局点击事件
		rlLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the row is scrolled onto its menu page, a tap only scrolls back and opens
				// nothing.
				if(msv.currentPage > 0){
					msv.prePage();
				} else {
					// 按钮默认点击事件
					if(String.valueOf(model.viewDesign.body.contentList.onClick).contains("openRSAttachment")){// 判断附件预览
						util.setOnclick(model.viewDesign.body.contentList.onClick,
								"附件预览",
								null,"","");
					} else {
						// 已读/未读标记
						String isRead = String.valueOf(model.viewDesign.body.contentList.isRead);
						// Example: "[ds.readFlag]" becomes "readFlag", which is the key looked up
						// in the row map.
						isRead = isRead.replace("[ds.", "");
						isRead = isRead.replace("]", "");
						if(data.containsKey(isRead)){
							// The next getView of this row then draws its title in the default
							// color.
							data.put(isRead, "1");// 已读
							notifyDataSetChanged();
						}
						// 获取对应业务id
						String itemId = String.valueOf(model.viewDesign.body.contentList.itemId);
						itemId = itemId.replace("[ds.", "");
						itemId = itemId.replace("]", "");
						// 根据不同情况点击事件
						if("".equals(String.valueOf(model.viewDesign.body.contentList.action))|"null".equals(String.valueOf(model.viewDesign.body.contentList.action))){
							// 默认业务逻辑
							if(String.valueOf(model.viewDesign.body.contentList.onClick).indexOf("[ds.") == 0){
								String onClickConfigKey = model.viewDesign.body.contentList.onClick.replace("[ds.", "").replace("]", "");
								String onclickUrl = data.get(onClickConfigKey);
								// A row without that column gives null, which setOnclick ignores.
								if(onclickUrl!=null&&onclickUrl.contains("openRSView")){// 重新获取动态配置
									util.getConfigInfo(onclickUrl, data.get(itemId));
								} else{// 新窗口请求数据
									String tvTitleConfigKey = model.viewDesign.body.contentList.title.replace("[ds.","").replace("]", "");
									String title = data.get(tvTitleConfigKey);
									util.setOnclick(onclickUrl,
											title,
											null,"","");
								}
							} else if("".equals(String.valueOf(model.viewDesign.body.contentList.onClick))|"null".equals(String.valueOf(model.viewDesign.body.contentList.onClick))){
								return;// 不做任何业务处理
							} else {
								if(model.viewDesign.body.contentList.onClick.contains("openRSView")){// 重新获取动态配置
									util.getConfigInfo(model.viewDesign.body.contentList.onClick,
											data.get(itemId));
								} else if(model.viewDesign.body.contentList.onClick.contains("openWebView")){// 自定义WebView显示网页
									// Replaces the bracketed id placeholder with this row's id, then
									// strips the other brackets. For example,
									// "openWebView?id=[ds.docId]" becomes "openWebView?id=123".
									String onclickUrl = model.viewDesign.body.contentList.onClick.replace("[ds." + itemId + "]", String.valueOf(data.get(itemId))).replace("[ds.","").replace("]", "");
									String tvTitleConfigKey = model.viewDesign.body.contentList.title.replace("[ds.","").replace("]", "");
									String title = data.get(tvTitleConfigKey);
									util.setOnclick(onclickUrl,
											title,
											null,"","");
								} else {// 执行该url的其他情况
									util.setOnclick(model.viewDesign.body.contentList.onClick,
											model.viewDesign.body.contentList.title,
											null,"","");
								}
							}
						} else {
							// 根据action配置获取点击地址
							String actionConfigKey = model.viewDesign.body.contentList.action.replace("[ds.", "").replace("]", "");
							// The action column holds this row's own target. A row without it gives
							// null, which setOnclick ignores.
							String action = data.get(actionConfigKey);
							if(action!=null&&action.contains("openRSView")){// 重新获取动态配置
								util.getConfigInfo(action, data.get(itemId));
							} else {// 新窗口请求数据
								String tvTitleConfigKey = model.viewDesign.body.contentList.title.replace("[ds.","").replace("]", "");
								String title = data.get(tvTitleConfigKey);
								util.setOnclick(action,
										title,
										null,"","");
							}
						}
					}
				}
			}
		});

		// 右布局按钮
		LinearLayout llRight = ViewHolder.get(converview, R.id.llRight);
		// 设置右布局宽度
		llRight.setLayoutParams(new LinearLayout.LayoutParams(menusChilWidth,LinearLayout.LayoutParams.MATCH_PARENT));
		// 标题
		TextView tvTitle = ViewHolder.get(converview, R.id.tvTitle);
		// 副标题
		TextView tvdepar = ViewHolder.get(converview, R.id.tvdepar);
		// 副标题
		TextView tvTime= ViewHolder.get(converview, R.id.tvTime);
		// 功能1
		TextView tvAction1 = ViewHolder.get(converview, R.id.tvAction1);
		// 功能2
		TextView tvAction2 = ViewHolder.get(converview, R.id.tvAction2);
		// 文件图标
		ImageView ivIcon = ViewHolder.get(converview, R.id.ivIcon);
		// 设置右按钮
		if(model.viewDesign.menus == null){// 没有左滑菜单
			// A missing menus, leftSlideMenu or items hides the first button.
			tvAction1.setVisibility(View.GONE);
		} else if(model.viewDesign.menus.leftSlideMenu == null){
			tvAction1.setVisibility(View.GONE);
		} else if(model.viewDesign.menus.leftSlideMenu.items == null){
			tvAction1.setVisibility(View.GONE);
		} else if(model.viewDesign.menus.leftSlideMenu.items != null){
			// An empty items list leaves tvAction1's visibility, text and listener as the reused
			// view had them.
			if(model.viewDesign.menus.leftSlideMenu.items.size() > 0){// 存在item
				tvAction1.setText(model.viewDesign.menus.leftSlideMenu.items.get(0).caption);
				tvAction1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is captured per bind, so the button acts on the row this view
						// currently shows.
						actionItem(model.viewDesign.menus.leftSlideMenu.items.get(0).onClick, position);
					}
				});
			}
		}

		if(model.viewDesign.menus == null){// 没有左滑菜单
			tvAction2.setVisibility(View.GONE);
		} else if(model.viewDesign.menus.leftSlideMenu == null){
			tvAction2.setVisibility(View.GONE);
		} else if(model.viewDesign.menus.leftSlideMenu.items == null){
			tvAction2.setVisibility(View.GONE);
		} else if(model.viewDesign.menus.leftSlideMenu.items != null){
			// The second button needs at least two items; with exactly one item it is hidden.
			if(model.viewDesign.menus.leftSlideMenu.items.size() > 1){// 存在item
				tvAction2.setText(model.viewDesign.menus.leftSlideMenu.items.get(1).caption);
				tvAction2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionItem(model.viewDesign.menus.leftSlideMenu.items.get(1).onClick, position);
					}
				});
			} else {
				tvAction2.setVisibility(View.GONE);
			}
		}

		// 初始化控件数据，判断该模型有无标题，有则设置
		String configKey = StringUtil.getConfigKey(model.viewDesign.body.contentList.title);
		// A null key becomes the string "null", so the lookup just misses and no exception occurs.
		configKey = String.valueOf(configKey);
		if(data.containsKey(configKey)){
			tvTitle.setText(data.get(configKey));
		}
		// When the global config code matches this value, the title is cut to two lines with an
		// ending ellipsis.
		if(MyApplication.CONFIGCODE == 10036 ){
			tvTitle.setMaxLines(2);
			tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
		String subTitleLeft = String.valueOf(model.viewDesign.body.contentList.subTitleLeft);
		subTitleLeft = subTitleLeft.replace("[ds.", "");
		subTitleLeft = subTitleLeft.replace("]", "");
		if(data.containsKey(subTitleLeft)){
			tvdepar.setText(data.get(subTitleLeft));
		}
		String subTitleRight = String.valueOf(model.viewDesign.body.contentList.subTitleRight);
		subTitleRight = subTitleRight.replace("[ds.", "");
		subTitleRight = subTitleRight.replace("]", "");
		if(data.containsKey(subTitleRight)){
			tvTime.setText(data.get(subTitleRight));
		}
		String isRead = String.valueOf(model.viewDesign.body.contentList.isRead);
		isRead = isRead.replace("[ds.", "");
		isRead = isRead.replace("]", "");
		// The color is reset first because views are reused; otherwise a red title would carry
		// over to a read row.
		if(titleDefaultColors != null){
			tvTitle.setTextColor(titleDefaultColors);
		}
		if(data.containsKey(isRead)){
			// The title turns red only for a present, non-null value other than "1": "0" gives
			// red, while "1" or null keeps the default.
			boolean hasValue = !"null".equals(String.valueOf(data.get(isRead)));
			boolean isUnread = !"1".equals(String.valueOf(data.get(isRead)));
			if(isUnread & hasValue){
				tvTitle.setTextColor(Color.RED);
			}
		}
		// 文件图标
		String iconConfig = String.valueOf(model.viewDesign.body.contentList.iconurl);
		iconConfig = iconConfig.replace("[ds.", "");
		iconConfig = iconConfig.replace("]", "");
		if(data.containsKey(iconConfig)){
			ivIcon.setVisibility(View.VISIBLE);
			if(model.viewDesign.body.contentList.icontype != null){
				String iconTypeConfig = model.viewDesign.body.contentList.icontype.replace("[ds.", "").replace("]", "");
				// When the row's icontype column is "1", the icon column holds an image URL for
				// ImageLoader; otherwise its value is a key that IndexDictionaries maps to a
				// drawable.
				if("1".equals(String.valueOf(data.get(iconTypeConfig)))){
					ImageLoader.getInstance().displayImage(String.valueOf(data.get(iconConfig)), ivIcon, MyApplication.options);
				} else {
					ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(data.get(iconConfig))));
				}
			}
		} else {
			// Rows without an icon column hide the icon. With the column but no icontype config,
			// the icon is shown with its current image.
			ivIcon.setVisibility(View.GONE);
		}
		return converview;
	}

	/**
	 * 左滑事件
	 * @param onClick 点击配置
	 * @param index 数据索引
	 */
	private void actionItem(String onClick,int index){
		// The first part of the split is the action name; fewer than two parts only shows an error
		// toast.
		String[] subTxtArray = util.subTxtArray(onClick);
		if(subTxtArray.length > 1){
			// 根据不同情况点击事件
			// 获取对应业务id
			String itemId = String.valueOf(model.viewDesign.body.contentList.itemId);
			itemId = itemId.replace("[ds.", "");
			itemId = itemId.replace("]", "");
			// Passes this row's business id, taken from the column named by itemId, as the second
			// argument.
			util.setOnclick(onClick,
					dataList.listData.get(index).get(itemId),
					null,
					null,
					null);
			// Cleared before the check, so any action other than listdelete drops an earlier
			// pending delete.
			deleteIndex = -1;
			if("listdelete".equals(subTxtArray[0])){
				// The row is not removed here; it is removed only when a successful refresh
				// broadcast arrives.
				deleteIndex = index;
			} else if("isread".equals(subTxtArray[0])){
				String isRead = String.valueOf(model.viewDesign.body.contentList.isRead);
				isRead = isRead.replace("[ds.", "");
				isRead = isRead.replace("]", "");
				// Toggles the flag: an unread row with a value becomes "1", and a read or
				// valueless row becomes "0". No redraw is requested here.
				boolean hasValue = !"null".equals(String.valueOf(dataList.listData.get(index).get(isRead)));
				boolean isUnread = !"1".equals(String.valueOf(dataList.listData.get(index).get(isRead)));
				if(hasValue & isUnread){
					dataList.listData.get(index).put(isRead, "1");// 已读
				} else {
					dataList.listData.get(index).put(isRead, "0");// 未读
				}
			}
		} else {
			Toast.makeText(context, "参数传输错误", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 更新列表数据广播接受者
	 */
	public class BroadcastReceiverListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("refresh".equals(intent.getAction())){
				// A broadcast without this extra counts as a failure, so the pending index is
				// kept.
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				if(isSuccess){// 刷新
					if(deleteIndex != -1){
						// The index recorded at swipe time is removed, then reset so a second
						// broadcast does not remove another row.
						dataList.listData.remove(deleteIndex);
						deleteIndex = -1;
					}
					// Any success redraws, even with no pending delete, which also shows an
					// earlier isread toggle.
					notifyDataSetChanged();
				}
			}
		}
	}
}
