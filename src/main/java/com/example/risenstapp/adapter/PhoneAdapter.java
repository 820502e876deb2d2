/*
 * Shows one row per map in dataList, titled by the row value under the caption key of the first
 * top-right menu item in the config. Each row gets a click handler that picks a screen from the
 * row's "addressType" value. getView reuses recycled rows through the ViewHolder kept in the view
 * tag. For "someOne" or "all" rows, the click opens PhoneBookListActivity with configJson
 * rewritten so its main data source URL points at the row's own target.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.AddressBookActivity;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.HeadMenusModel;
import com.example.risenstapp.util.StringUtil;
import com.lorvinia.appchat.GroupActivity;

import java.util.List;
import java.util.Map;

public class PhoneAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> dataList;
	private ConfigModel configModel;
	private String configJson;
	private LayoutInflater inflater;

	public PhoneAdapter(Context context, ConfigModel cm, List<Map<String, String>> dataList, String configJson) {
		this.context = context;
		this.configModel = cm;
		this.dataList = dataList;
		this.configJson = configJson;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		if (view == null) {
			// Inflating against the parent with attachToRoot false gives the row the parent's
			// layout params, and the ListView adds the row itself.
			view = inflater.inflate(R.layout.item_phone, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Map<String, String> map = dataList.get(i);

		HeadMenusModel.TopRightMenu topRightMenu = configModel.viewDesign.menus.topRightMenu;
		// Both the row title and the click target come from this first menu item, so the config
		// must hold at least one item before any row is bound.
		final HeadMenusModel.TopRightMenu.Items items = topRightMenu.items.get(0);
		String itemCaption = StringUtil.getConfigKey(items.caption);
		// If the row has no caption key, the title is cleared, so a recycled row does not keep its
		// earlier title.
		displayText(holder.tvAllPhoneTitle, map, itemCaption);

		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// equalsIgnoreCase is called on the literal, so a missing "addressType" compares
				// false and falls through to the last branch, which opens GroupActivity.
				if ("someOne".equalsIgnoreCase(map.get("addressType")) || "all".equalsIgnoreCase(map.get("addressType"))) {
					if (configModel != null) {
						if (configModel.viewDesign.menus.topRightMenu.items.size() < 1) {
							((CommonActivitySupport) context).toast("数据配置错误！");
							return;
						}
						String itemOnClick = StringUtil.getConfigKey(items.onClick);
						String onclickTxt = map.get(itemOnClick);
						// subTxtArray splits the row's click text, and index 1 of its result
						// replaces the config's main data URL, so that text must yield at least
						// two parts.
						String[] onclickTxtArray = StringUtil.subTxtArray(onclickTxt);

						intent.setClass(context, PhoneBookListActivity.class);

						intent.putExtra("model", configJson.replace(configModel.viewData.ds_Main.url, onclickTxtArray[1]));
					} else {
						// In this branch only "someOne" rows pass the organization id to
						// AddressBookActivity; "all" rows open it without one.
						if ("someOne".equalsIgnoreCase(map.get("addressType"))) {
							intent.putExtra("uuid", MyApplication.getOrganizeId());
						}
						intent.setClass(context, AddressBookActivity.class);
					}

					context.startActivity(intent);
				} else if ("phone".equalsIgnoreCase(map.get("addressType"))) {
					intent.setClass(context, AddressBookActivity.class);
					context.startActivity(intent);
				} else {
					intent.setClass(context, GroupActivity.class);
					context.startActivity(intent);
				}

			}
		});

		return view;
	}

	/**
	 * Caches the child views looked up once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		public View rootView;

		public TextView tvAllPhoneTitle;
		public LinearLayout ll_item;
		public ImageView iv_qyic;
		public ImageView qygo;
		public RelativeLayout organizationAB;
		public View view_01;

		public ViewHolder(View rootView) {
			this.rootView = rootView;

			this.iv_qyic = (ImageView) rootView.findViewById(R.id.iv_qyic);
			this.tvAllPhoneTitle = (TextView) rootView.findViewById(R.id.tvAllPhoneTitle);
			this.qygo = (ImageView) rootView.findViewById(R.id.qygo);
			this.organizationAB = (RelativeLayout) rootView.findViewById(R.id.organizationAB);
			this.view_01 = rootView.findViewById(R.id.view_01);
			this.ll_item = (LinearLayout) rootView.findViewById(R.id.ll_item);

		}

	}

	private void displayText(TextView textView, Map<String, String> map, String key) {
		if (map.containsKey(key)) {
			// Html.fromHtml renders the stored value as HTML, so markup in the data shows as
			// formatting rather than as tags.
			textView.setText(Html.fromHtml(map.get(key)));
		} else {
			textView.setText("");
		}
	};
}
