/*
 * Binds rows of a FromListData list to swipeable list items, where each row is a map and the
 * contentList in the ConfigModel names its keys with placeholders such as "[ds.title]", which are
 * stripped to the bare key. Each item has a full-width content area that opens the configured
 * target when tapped. Beside it is a menu strip whose width and up to two buttons come from the
 * leftSlideMenu items. The model and the rows are static fields, so every instance shares them.
 * The constructor clears the rows, so none appear until setData supplies them. A broadcast
 * receiver registered in the constructor deletes a row or toggles its read state, acting on the
 * row last tapped.
 */
package com.example.risenstapp.adapter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class FromListDataAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Static, so setModel or a new adapter replaces the configuration for every instance at once.
	 */
	private static ConfigModel model;
	/**
	 * Static like the model; the constructor resets it to null, hiding any rows left by another
	 * instance until setData runs.
	 */
	private static FromListData data;
	WindowsManagerUtil wmu;
	ActionUtil util;
	IndexDictionaries dictionaries;
	/**
	 * Width in pixels of the right-hand menu strip, fixed when the adapter is built.
	 */
	int menusChilWidth;
	/**
	 * Row last tapped or acted on through a menu button; it stays -1 until then, and the receiver
	 * edits the row at this index.
	 */
	private int selectedPosition = -1;
	public FromListDataAdapter(Context ct, ConfigModel m,ActionUtil util1) {
		this.util=util1;
		dictionaries=new IndexDictionaries();
		mContext = ct;
		FromListDataAdapter.model= m;
		wmu=new WindowsManagerUtil(ct);
		// Each menu button gets a fifth of the window width; e.g. a 1080-pixel screen with two
		// menu items gives a strip of 2 × 216 = 432 pixels.
		int menuItemWidth=wmu.getWindowsWidth()/5;
		data=null;
		// 根据侧滑菜单项的个数计算右侧菜单宽度
		if (model.viewDesign.menus == null) {
			menusChilWidth=0;
		} else if (model.viewDesign.menus.leftSlideMenu == null) {
			menusChilWidth=0;
		} else if (model.viewDesign.menus.leftSlideMenu.items == null) {
			menusChilWidth=0;
		} else {
			menusChilWidth=model.viewDesign.menus.leftSlideMenu.items.size()
					* menuItemWidth;
		}
		// The receiver handles only these two actions and stays registered on the context given
		// here.
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh");
		filter.addAction("com.closethis");
		br=new broadcastReceiver();
		mContext.registerReceiver(br, filter);

	}
	public static void setModel(ConfigModel mod){
		model=mod;
	}
	@Override
	public int getCount() {
		// Both a null FromListData and a null row list count as zero rows.
		if(data==null)return 0;
		return data.data == null ? 0 : data.data.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final Map mapData = data.data.get(position);
		// A fresh view is inflated for every row and the recycled view is ignored, so no
		// visibility, colour or listener set for an earlier row carries over.
		view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_fromlistdata, null);
		final MyScrollView msv=ViewHolder.get(view, R.id.msv);
		RelativeLayout rllift=ViewHolder.get(view, R.id.rlLeft);
		// The content area takes the whole window width, which places the menu strip beyond the
		// right edge of the screen.
		rllift.setLayoutParams(new LinearLayout.LayoutParams(wmu.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		rllift.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While msv.currentPage is above zero, a tap only calls prePage and opens nothing.
				if(msv.currentPage>0){
					msv.prePage();
					return;
				}
				// An attachment target opens with a fixed title and returns early, so the row is
				// neither marked read nor selected.
				if (String.valueOf(model.viewDesign.body.contentList.onClick).contains("openRSAttachment")) {
					
					util.setOnclick(
							model.viewDesign.body.contentList.onClick,
							"附件预览", null, "", "");
					return;
				}
				// Stripping "[ds." and "]" turns "[ds.isread]" into the map key "isread".
				String isReadKey = String
						.valueOf(model.viewDesign.body.contentList.isRead)
						.replace("[ds.", "").replace("]", "");
				// 标记为已读
				if (mapData.containsKey(isReadKey)) {
					// The row map is changed in place, so the redraw shows the title without the
					// unread colour.
					mapData.put(isReadKey, "1");
					notifyDataSetChanged();
				}
				// This is set before dispatch, so a later refresh or close broadcast acts on this
				// row.
				selectedPosition = position;
				// actionKey-onclick的URL action！当action不为空时，要打开的Onclick是根据action从mapData取值
				String itemIdKey = String
						.valueOf(model.viewDesign.body.contentList.itemId)
						.replace("[ds.", "").replace("]", "");
				// String.valueOf turns a null action into "null", so both a null and an empty
				// action take this branch.
				if ("null".equals(String
						.valueOf(model.viewDesign.body.contentList.action))
						| ""
								.equals(String
										.valueOf(model.viewDesign.body.contentList.action))) {

					if (String.valueOf(model.viewDesign.body.contentList.onClick).indexOf("[ds.") == 0) {
						// onClick以[ds.开头时，整个URL都是从key-value取出的
						String actionKey = model.viewDesign.body.contentList.onClick
								.replace("[ds.", "").replace("]", "");
						// The placeholder names the row key that holds the whole target; e.g.
						// "[ds.url]" reads the row's "url" value.
						String onClick = (String) mapData.get(actionKey);
						if (onClick!=null&&onClick.contains("openRSView")) {
							util.getConfigInfo(onClick,
									(String) mapData.get(itemIdKey));
						}else {
							String titleKey = model.viewDesign.body.contentList.title
									.replace("[ds.", "").replace("]", "");
							String title = (String) mapData.get(titleKey);
							util.setOnclick(onClick, title, null, "", "");
						}

					} else {
						// With no configured onClick there is nothing to open.
						if ("".equals(String
								.valueOf(model.viewDesign.body.contentList.onClick))
								| "null".equals(String
										.valueOf(model.viewDesign.body.contentList.onClick)))
							return;
						if (model.viewDesign.body.contentList.onClick
								.contains("openRSView")) {// 固定的RSView类型onclick
							util.getConfigInfo(
									model.viewDesign.body.contentList.onClick,
									(String) mapData.get(itemIdKey));
						} else if (model.viewDesign.body.contentList.onClick
								.contains("openWebView")) {
							// The bracketed item-id placeholder in the URL is replaced by this row's
							// id, then remaining brackets are stripped, e.g.
							// "openWebView?id=[ds.itemid]" becomes "openWebView?id=42".
							String onClick = model.viewDesign.body.contentList.onClick
									.replace("[ds." + itemIdKey + "]", String.valueOf(mapData
											.get(itemIdKey))).replace("[ds.", "").replace("]", "");
							// webview的title从mapData取
							String titleKey = model.viewDesign.body.contentList.title
									.replace("[ds.", "").replace("]", "");
							String title = (String) mapData.get(titleKey);
							util.setOnclick(onClick, title, null, "", "");
						} else {
							// Here the configured title string is passed as it stands, not looked
							// up in the row.
							util.setOnclick(
									model.viewDesign.body.contentList.onClick,
									model.viewDesign.body.contentList.title, null, "",
									"");
						}

					}

				} else {
					// action不为空时，onclick是根据action从mapData取得的
					String actionKey = model.viewDesign.body.contentList.action
							.replace("[ds.", "").replace("]", "");
					// The action names the row key whose value is the target to open.
					String onClick = (String) mapData.get(actionKey);
					if (onClick!=null&&onClick.contains("openRSView")) {

						util.getConfigInfo(onClick,
								(String) mapData.get(itemIdKey));
					} else {
						String titleKey = model.viewDesign.body.contentList.title
								.replace("[ds.", "").replace("]", "");
						String title = (String) mapData.get(titleKey);
						util.setOnclick(onClick, title, null, "", "");
					}

				}

			}
		});
		// The strip width comes from the constructor and is zero when there are no menu items.
		LinearLayout ll=ViewHolder.get(view, R.id.llRight);
		ll.setLayoutParams(new LinearLayout.LayoutParams
				(menusChilWidth,LinearLayout.LayoutParams.MATCH_PARENT));
		TextView tvTitle = ViewHolder.get(view, R.id.tvTitle);
		TextView tvdepar = ViewHolder.get(view, R.id.tvdepar);
		TextView tvTime = ViewHolder.get(view, R.id.tvTime);
		TextView tvAction1= ViewHolder.get(view, R.id.tvAction1);
		TextView tvAction2= ViewHolder.get(view, R.id.tvAction2);
		ImageView ivicon=ViewHolder.get(view, R.id.ivIcon);

		// Button 1 is hidden when any level of the menu config is missing; an empty item list
		// leaves it visible but without a caption or listener.
		if(model.viewDesign.menus==null) {
			tvAction1.setVisibility(View.GONE);
		}else if(model.viewDesign.menus.leftSlideMenu==null) {
			tvAction1.setVisibility(View.GONE);
		}else if(model.viewDesign.menus.leftSlideMenu.items==null){
			tvAction1.setVisibility(View.GONE);
		}else if(model.viewDesign.menus.leftSlideMenu.items!=null){
			if(model.viewDesign.menus.leftSlideMenu.items.size()>0){
				tvAction1.setText(model.viewDesign.menus.leftSlideMenu.items.get(0).caption);
				tvAction1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedPosition=position;
						// The item's onClick is read at tap time, so a model set later through
						// setModel is the one used.
						actionItem(model.viewDesign.menus.leftSlideMenu.items.get(0).onClick,position);
					}
				});
			}
			
		}
		//判断菜单是否为空，菜单拥有的个数
		if(model.viewDesign.menus==null) {
			tvAction2.setVisibility(View.GONE);
		}else if(model.viewDesign.menus.leftSlideMenu==null) {
			tvAction2.setVisibility(View.GONE);
		}else if(model.viewDesign.menus.leftSlideMenu.items==null){
			tvAction2.setVisibility(View.GONE);
		}else if(model.viewDesign.menus.leftSlideMenu.items!=null){
			// Button 2 needs at least two menu items; with fewer it is hidden.
			if(model.viewDesign.menus.leftSlideMenu.items.size()>1){
				tvAction2.setText(model.viewDesign.menus.leftSlideMenu.items.get(1).caption);
				tvAction2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedPosition=position;
						actionItem(model.viewDesign.menus.leftSlideMenu.items.get(1).onClick,position);
					}
				});
			}else {
				tvAction2.setVisibility(View.GONE);
			}
			
		}
		
		// Unlike the other keys, this title key is obtained through StringUtil.getConfigKey.
		String titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));

		if (mapData.containsKey(titleKey)) {
			tvTitle.setText(((CharSequence) mapData.get(titleKey)));
		}

		// 配置号为10036时标题最多显示两行
		if (MyApplication.CONFIGCODE==10036) {
			tvTitle.setMaxLines(2);
			tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
		String subTitleLeftKey = String
				.valueOf(model.viewDesign.body.contentList.subTitleLeft)
				.replace("[ds.", "").replace("]", "");
		if (mapData.containsKey(subTitleLeftKey)) {
			tvdepar.setText(((CharSequence) mapData.get(subTitleLeftKey)));
		}
		String subTitleRightKey = String
				.valueOf(model.viewDesign.body.contentList.subTitleRight)
				.replace("[ds.", "").replace("]", "");
		if (mapData.containsKey(subTitleRightKey)) {
			tvTime.setText(((CharSequence) mapData.get(subTitleRightKey)));
		}

		// 未读时标题显示红色
		String isReadKey = String.valueOf(model.viewDesign.body.contentList.isRead)
				.replace("[ds.", "").replace("]", "");
		if (mapData.containsKey(isReadKey)) {
			// The title turns red only when the value is present and is not "1": "0" gives red,
			// while "1" or a null value leaves the default colour.
			boolean hasValue=!"null".equals(String.valueOf(mapData.get(isReadKey)));
			boolean isUnread=!"1".equals(String.valueOf(mapData.get(isReadKey)));
			if (isUnread&hasValue) {
				tvTitle.setTextColor(Color.RED);
			}
		}
		String sIcon = String.valueOf(model.viewDesign.body.contentList.iconurl)
				.replace("[ds.", "").replace("]", "");
		// The icon shows only when the row has the icon key; if icontype is not configured, the
		// view stays visible but no image is set.
		if (mapData.containsKey(sIcon)) {

			if (model.viewDesign.body.contentList.icontype != null) {
				String iconTypeKey = String
						.valueOf(model.viewDesign.body.contentList.icontype)
						.replace("[ds.", "").replace("]", "");
				// Icon type "1" loads the value as an image URL through ImageLoader; any other
				// type maps the value to a resource through dictionaries.getMapV.
				if ("1".equals(String.valueOf(mapData.get(iconTypeKey)))) {
					ImageLoader.getInstance().displayImage(
							String.valueOf(mapData.get(sIcon)), ivicon,
							MyApplication.options);
				} else {
					ivicon.setImageResource(dictionaries.getMapV(String
							.valueOf(mapData.get(sIcon))));
				}
			}

		}else {
			ivicon.setVisibility(View.GONE);
		}
		
		return view;
	}
	/**
	 * Runs a menu button's target only when util.subTxtArray splits the URL into more than one
	 * part, passing the row's item id as the second argument; otherwise it shows a toast.
	 */
	private void actionItem(String url,int position){
		if(util.subTxtArray(url).length>1){
			// 获取当前条目的id
			String itemIdKey = String
					.valueOf(model.viewDesign.body.contentList.itemId)
					.replace("[ds.", "").replace("]", "");
			util.setOnclick(url, data.data.get(position).get(itemIdKey), null,
					null, null);
		}else {
			Toast.makeText(mContext,"参数传输错误",Toast.LENGTH_LONG).show();
		}
		
		
	}
	public FromListData getData() {
		return data;
	}
	/**
	 * Writes the shared static field, so it changes the rows for every instance; it does not
	 * redraw the list itself.
	 */
	public void setData(FromListData data) {
		FromListDataAdapter.data = data;
	}
	@SuppressLint("NewApi")
	public class broadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("refresh".equals(action)) {
				String typeString = intent.getStringExtra("type");
				boolean isSuccess=intent.getBooleanExtra("isSuccess", false);
				// Unsuccessful or missing results leave the rows unchanged and trigger no redraw.
				if (isSuccess) {
					if ("listdelete".equals(typeString)||"listdelete2".equals(typeString)) {
						data.data.remove(selectedPosition);
						
					}else if("isread".equals(typeString)){
						String isReadKey = String
								.valueOf(model.viewDesign.body.contentList.isRead)
								.replace("[ds.", "").replace("]", "");
						// 切换已读/未读状态
						if (!"null".equals(String.valueOf(data.data.get(selectedPosition).get(isReadKey)))&!"1".equals(String.valueOf(data.data.get(selectedPosition).get(isReadKey)))) {
							data.data.get(selectedPosition).put(isReadKey, "1");
						}else {
							data.data.get(selectedPosition).put(isReadKey, "0");
						}
						
					}

					// The redraw also runs when a successful refresh carries any other type.
					notifyDataSetChanged();
				}
			}else if ("com.closethis"
					.equals(action)) {

				String type = intent.getStringExtra("closetype");
				// Only the "sign2" close type removes the selected row.
				if ("sign2".equals(type)) {
					data.data.remove(selectedPosition);
					notifyDataSetChanged();
				}
	
			}
		}
		
	}
	/**
	 * Assigned in the constructor and public, so the owner can reach the registered receiver.
	 */
	public broadcastReceiver br;
}
