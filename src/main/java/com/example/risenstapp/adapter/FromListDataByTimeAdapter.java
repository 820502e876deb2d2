/*
 * Binds the same configured row maps to a plainer list item that holds only a title and an icon. A
 * tap resolves its target with the same rules as the swipeable adapter, but without page scrolling
 * or remembering the tapped row. Model and rows belong to each instance, no receiver is
 * registered, and rows appear once setData supplies a list.
 */
package com.example.risenstapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class FromListDataByTimeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held per instance, unlike the static rows of the swipeable adapter.
	 */
	private FromListData data;
	private ConfigModel model;
	private ActionUtil util;
	private IndexDictionaries dictionaries;
	public FromListDataByTimeAdapter(Context mContext, ConfigModel model,
			ActionUtil util) {
		this.context=mContext;
		this.model=model;
		this.util=util;
		dictionaries=new IndexDictionaries();
	}
	public void setData(FromListData data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		if(data==null)return 0;
		return data.data == null ? 0 : data.data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row map itself, so callers see the same map that a tap marks as read.
		return data.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Views are reused, so each bind must reset every property it touches.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_fromlistdatabytime, null);
		}
		ImageView ivIcon=ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);;
		final Map mapData = data.data.get(position);
		String titleKey = String.valueOf(model.viewDesign.body.contentList.title)
				.replace("[ds.", "").replace("]", "");
		if (mapData.containsKey(titleKey)) {
			tv_title.setText(((CharSequence) mapData.get(titleKey)));
		} else {
			// Clearing is needed because a reused view may still show another row's title.
			tv_title.setText("");
		}
		
		String sIcon = String.valueOf(model.viewDesign.body.contentList.iconurl)
				.replace("[ds.", "").replace("]", "");
		if (mapData.containsKey(sIcon)) {
			// Visibility is restored because a reused view may have been hidden by an earlier row.
			ivIcon.setVisibility(View.VISIBLE);
			if (model.viewDesign.body.contentList.icontype != null) {
				String iconTypeKey = String
						.valueOf(model.viewDesign.body.contentList.icontype)
						.replace("[ds.", "").replace("]", "");
				// Icon type "1" treats the value as an image URL; any other type maps it to a
				// resource through dictionaries.getMapV.
				if ("1".equals(String.valueOf(mapData.get(iconTypeKey)))) {
					ImageLoader.getInstance().displayImage(
							String.valueOf(mapData.get(sIcon)), ivIcon,
							MyApplication.options);
				} else {
					ivIcon.setImageResource(dictionaries.getMapV(String
							.valueOf(mapData.get(sIcon))));
				}
			}

		}else {
			ivIcon.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind, capturing this row's map, so a reused view never
		// opens the previous row.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An attachment target opens with a fixed title and skips read marking.
				if (String.valueOf(model.viewDesign.body.contentList.onClick).contains("openRSAttachment")) {
					
					util.setOnclick(
							model.viewDesign.body.contentList.onClick,
							"附件预览", null, "", "");
					return;
				}
				String isReadKey = String
						.valueOf(model.viewDesign.body.contentList.isRead)
						.replace("[ds.", "").replace("]", "");
				// 标记为已读
				if (mapData.containsKey(isReadKey)) {
					// The map is changed in place, and the redraw rebinds the visible rows.
					mapData.put(isReadKey, "1");
					notifyDataSetChanged();
				}
				// actionKey-onclick的URL action！当action不为空时，要打开的Onclick是根据action从mapData取值
				String itemIdKey = String
						.valueOf(model.viewDesign.body.contentList.itemId)
						.replace("[ds.", "").replace("]", "");
				// A null action becomes "null" through String.valueOf, so both null and empty take
				// this branch.
				if ("null".equals(String
						.valueOf(model.viewDesign.body.contentList.action))
						| ""
								.equals(String
										.valueOf(model.viewDesign.body.contentList.action))) {

					if (String.valueOf(model.viewDesign.body.contentList.onClick).indexOf("[ds.") == 0) {
						// onClick以[ds.开头时，整个URL都是从key-value取出的
						String actionKey = model.viewDesign.body.contentList.onClick
								.replace("[ds.", "").replace("]", "");
						String onClick = (String) mapData.get(actionKey);
						// A missing map value gives null, which setOnclick ignores.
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
						// Nothing is opened when onClick is empty or missing.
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
							// The bracketed item-id placeholder is replaced by this row's id, then
							// remaining brackets are stripped, e.g. "id=[ds.itemid]" becomes "id=42".
							String onClick = model.viewDesign.body.contentList.onClick
									.replace("[ds." + itemIdKey + "]", String.valueOf(mapData
											.get(itemIdKey))).replace("[ds.", "").replace("]", "");
							// webview的title从mapData取
							String titleKey = model.viewDesign.body.contentList.title
									.replace("[ds.", "").replace("]", "");
							String title = (String) mapData.get(titleKey);
							util.setOnclick(onClick, title, null, "", "");
						} else {
							// The configured title string is passed as it stands, not looked up in
							// the row.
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
		return convertView;
	}

}
