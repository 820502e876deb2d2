/*
 * Binds message rows, each a map of strings, to a recycled row layout. The text, icon, divider and
 * click action of each row are driven by field names from the config model's contentList. getView
 * creates or reuses a ViewHolder kept in the row's tag, then bindView resolves each configured
 * name with StringUtil.getConfigKey and reads the value from the row map. Clicks go through one
 * ActionUtil built from the context, so the context must be an Activity. setData swaps the rows
 * and redraws the list.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class MessageAdapter extends CommonAdapter {

	private List<Map<String, String>> listData;
	private Context context;
	private LayoutInflater layoutInflater;
	private IndexDictionaries dictionaries;
	private ActionUtil actionUtil;
	private ConfigModel configModel;

	public MessageAdapter(Context context, ConfigModel configModel) {
		this.context=context;
		layoutInflater=LayoutInflater.from(context);
		dictionaries=new IndexDictionaries();
		// The cast throws ClassCastException if the adapter is built with a context that is not an
		// Activity.
		actionUtil=new ActionUtil((Activity)context);
		this.configModel=configModel;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int pos) {
		return listData==null ? null : listData.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_messagealert2, null, false);
			holder = new ViewHolder(convertView);
			// The holder is kept in the view's tag, so a recycled view skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(pos, holder);
		return convertView;
	}
	private String key;

	private void bindView(int pos , ViewHolder holder){

		final Map<String, String> data=listData.get(pos);
		final ConfigModel.ViewDesign.Body.ContentList contentList = configModel.viewDesign.body.contentList;
		// With no contentList the row is left as it was, so a recycled view keeps the previous
		// row's content.
		if (contentList==null){
			return;
		}

		key = StringUtil.getConfigKey(contentList.title);
		holder.tv_top.setText(String.valueOf(data.get(key)));

		key = StringUtil.getConfigKey(contentList.subTitle);
		holder.tv_bottom.setText(String.valueOf(data.get(key)));

		key = StringUtil.getConfigKey(contentList.meetingTime);
		holder.tv_right.setText(String.valueOf(data.get(key)));

		key = StringUtil.getConfigKey(contentList.iconurl);
		if (!StringUtil.isEmpty(String.valueOf(data.get(key)))){

			// The icon type is the row's value under the icontype key when the row has that key;
			// otherwise the resolved key text itself is passed as the type.
			key=StringUtil.getConfigKey(contentList.icontype);
			if (!StringUtil.isEmpty(key)){
				if(data.containsKey(key)) {
					ConfigLoadImage(holder, data, contentList,String.valueOf(data.get(key)));
				}else{
					ConfigLoadImage(holder, data, contentList,key);
				}
			}
		}
		
		key = StringUtil.getConfigKey(contentList.divider);
		if (!StringUtil.isEmpty(key)) {

			if (!TextUtils.isEmpty(String.valueOf(data.get(key)))) {
				String status = String.valueOf(data.get(key));
				status = pos == 2 ? "1" : status;
				// Status "1" shows the divider block and hides the bottom line; any other value
				// does the reverse.
				if ("1".equals(status)) {
					holder.view_divider.setVisibility(View.VISIBLE);
					holder.line_bottom.setVisibility(View.GONE);
				} else {
					holder.view_divider.setVisibility(View.GONE);
					holder.line_bottom.setVisibility(View.VISIBLE);
				}
			}
		}

		// Cleared first, so a recycled row that has no action does not keep the previous row's
		// listener.
		holder.layout_content.setOnClickListener(null);
		key = StringUtil.getConfigKey(contentList.onClick);
		if (!StringUtil.isEmpty(key)) {
			if (!TextUtils.isEmpty(String.valueOf(data.get(key)))) {
				holder.layout_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String action = String.valueOf(data.get(key));

						if (StringUtil.isEmpty(action)){
							return;
						}

						String itemIdKey = StringUtil.getConfigKey(contentList.itemId);
						String itemId = String.valueOf(data.get(itemIdKey));

						// Actions containing openRSView load a config-driven view; any other
						// action goes to setOnclick, with the item id as its second argument.
						if (action.contains("openRSView")) {

							actionUtil.getConfigInfo(action, itemId);

						} else {
							actionUtil.setOnclick(action, itemId, null, "", "");
						}
					}
				});
			}
		}

	}
	
	private void ConfigLoadImage(ViewHolder holder,  Map<String, String> data, ConfigModel.ViewDesign.Body.ContentList contentList, String  type){

		// Type "1" loads the value as a URL through ImageLoader. Any other type treats the value
		// as a name in the built-in image dictionary and sets the resource id it returns as the
		// background.
		if ("1".equals(type)){

			key = StringUtil.getConfigKey(contentList.iconurl);
			ImageLoader.getInstance().displayImage(String.valueOf(data.get(key)), holder.iv_left, MyApplication.options);
		}else {
			//内置图片字典
			key = StringUtil.getConfigKey(contentList.iconurl);
			holder.iv_left.setBackgroundResource(dictionaries.getMapV(String.valueOf(data.get(key))));

		}
	}
	
	
	public static class ViewHolder {

		public View rootView;
		public ImageView iv_left;
		public ImageView iv_tag;
		public RelativeLayout layout_left;
		public TextView tv_right;
		public TextView tv_top;
		public TextView tv_bottom;
		public View line_bottom;
		public RelativeLayout layout_content;
		private View view_divider;

		public ViewHolder(View rootView) {
			this.rootView=rootView;
			this.iv_left 		= (ImageView) rootView.findViewById(R.id.iv_left);
			this.iv_tag 		= (ImageView) rootView.findViewById(R.id.iv_tag);
			this.layout_left 	= (RelativeLayout) rootView.findViewById(R.id.layout_left);
			this.tv_right 		= (TextView) rootView.findViewById(R.id.tv_right);
			this.tv_top 		= (TextView) rootView.findViewById(R.id.tv_top);
			this.tv_bottom 		= (TextView) rootView.findViewById(R.id.tv_bottom);
			this.line_bottom 	= rootView.findViewById(R.id.line_bottom);
			this.layout_content = (RelativeLayout) rootView.findViewById(R.id.layout_content);
			this.view_divider=rootView.findViewById(R.id.view_divider);
		}
	}

	@Override
	public void setData(List<Map<String, String>> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}
	
}
