/*
 * Builds and shows popup lists over the activity passed to the constructor. One popup lists
 * top-right menu items. The other two list selected organisations or people, with a delete button
 * on each row. Each show method inflates the pop_menu layout, sizes a PopupWindow from the item
 * count, displays it, stores the layout's ListView in the shared listView field and then calls the
 * matching setAdapter overload, which wraps the data in one of the inner adapters. Menu rows pass
 * their onClick string to ActionUtil and close the popup. Selection rows remove their entry from
 * the adapter's list and from a static map on SelectMuchActivity or SelectActivity, then notify
 * the ChangeData callback.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.adapter.SelMuchAdapter;
import com.example.risenstapp.adapter.SelectAdapter;
import com.example.risenstapp.model.HeadMenusModel;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.route.ActionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MenuPopWindwUtil {
	/**
	 * Static, so every instance shares the activity most recently passed to a constructor, and the
	 * adapters inflate their rows from it.
	 */
	public static Activity mContext;

	/**
	 * Kept in a field only for the show2 popup, so SelectPeopleAdapter2 can close it once the
	 * selection map is empty.
	 */
	private PopupWindow popw2;

	/**
	 * Each show method sets this from its freshly inflated layout, and setAdapter dereferences it,
	 * so setAdapter must run after a show call.
	 */
	ListView listView;
	List<HeadMenusModel.TopRightMenu.Items> topRightMenu;
	ActionUtil actionUtil;
	/**
	 * Holds a list copied from a map's values, not the map itself, which is why every delete also
	 * removes the key from the activity's static map.
	 */
	List<OrgAndAct> topSelectPop;
	SelMuchAdapter adapter;
	SelectAdapter adapter2;
	/**
	 * Invoked after every row delete without a null check, so it must be set through setChangeData
	 * before any delete button is tapped.
	 */
	ChangeData changeData;

	public MenuPopWindwUtil(Activity context) {
		this.mContext = context;
		actionUtil = ActionUtil.newInstance(mContext);
	}

	public interface ChangeData{
		public void ChangeData();
	}

	public void setAdapter(List<HeadMenusModel.TopRightMenu.Items> top) {
		this.topRightMenu = top;
		listView.setAdapter(new Adapter());
	}

	public void setAdapter(List<OrgAndAct> top , SelMuchAdapter adapter) {
		this.adapter = adapter;
		this.topSelectPop = top;
		listView.setAdapter(new SelectPeopleAdapter());
	}

	public void setAdapter(List<OrgAndAct> top , SelectAdapter adapter) {
		this.adapter2 = adapter;
		this.topSelectPop = top;
		listView.setAdapter(new SelectPeopleAdapter2());
	}

	public void setChangeData(ChangeData changeData){
		this.changeData = changeData;
	}

	public void show(HeadMenusModel.TopRightMenu top,String id) {
		WindowsManagerUtil util = new WindowsManagerUtil(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_menu,
				null);
		// Configuration 10036 gets a red background, and a non-empty top.backgroundColor overrides
		// it because it is applied afterwards; Color.parseColor throws IllegalArgumentException on
		// a string it cannot parse.
		if(MyApplication.CONFIGCODE==10036){
			view.setBackgroundColor(mContext.getResources().getColor(R.color.red01));
		}
		if (!TextUtils.isEmpty(top.backgroundColor)){
			view.setBackgroundColor(Color.parseColor(top.backgroundColor));
		}

		final List<HeadMenusModel.TopRightMenu.Items> listData = top.items;
		if (listData != null) {
			int size = listData.size();
			// Up to six rows get 41dp each; above six the height is capped at six rows plus 20dp
			// and the list scrolls. For example, 3 items give 123dp and 8 items give 266dp.
			int height = (size > 6) ? (util.dip2px(20.0f) + util.dip2px(41.0f) * 6) : (util.dip2px(41.0f) * size);

			// The width is 300 raw pixels, not dp, and the last argument makes the window
			// focusable.
			final PopupWindow popw = new PopupWindow(view, 300,
					height, true);
			// A background drawable is set so that outside touches can dismiss the popup.
			popw.setBackgroundDrawable(new BitmapDrawable());
			popw.setFocusable(true);
			popw.setOutsideTouchable(true);
			listView = (ListView) view.findViewById(R.id.lvMenu);
			// Java precedence divides only the 50dp term by 2, so the offset is the window height
			// minus getAppclitionHeight minus 25dp.
			int winHeight = util.getWindowsHeight()
					- util.getAppclitionHeight(mContext) - util.dip2px(50.0f)
					/ 2;

			popw.showAtLocation(mContext.getWindow().getDecorView(),
					Gravity.RIGHT|Gravity.TOP, 0, winHeight);
			// listView was assigned just above, which setAdapter requires.
			setAdapter(listData);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position,
						long itemId) {
					// Actions whose string contains openRSView go through getConfigInfo, and every
					// other action goes to setOnclick with empty extras; in both cases the popup
					// closes afterwards.
					if (listData.get(position).onClick.contains("openRSView")){
						actionUtil.getConfigInfo(listData.get(position).onClick,id);
					}else {
						actionUtil.setOnclick(listData.get(position).onClick,id,null,"","");
					}
					popw.dismiss();

				}
			});
		}

	}

	public void show(LinkedHashMap<String, OrgAndAct> arrayList , SelMuchAdapter adapter) {
		WindowsManagerUtil util = new WindowsManagerUtil(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_menu,
				null);
		if(MyApplication.CONFIGCODE==10036){
			view.setBackgroundColor(mContext.getResources().getColor(R.color.red01));
		}

		if (arrayList != null) {
			int size = arrayList.size();
			// Each selected entry gets 45dp with no upper cap, so 4 entries give 180dp.
			int  height = (util.dip2px(45f) * size);

			final PopupWindow popw = new PopupWindow(view, 320,
					height, true);
			popw.setBackgroundDrawable(new BitmapDrawable());
			popw.setFocusable(true);
			popw.setOutsideTouchable(true);
			listView = (ListView) view.findViewById(R.id.lvMenu);
			int winHeight = util.getWindowsHeight()
					- util.getAppclitionHeight(mContext) - util.dip2px(50.0f)
					/ 2;

			// Anchored at the top right like the menu popup, but with an x offset of -5 instead of
			// 0.
			popw.showAtLocation(mContext.getWindow().getDecorView(),
					Gravity.RIGHT|Gravity.TOP, -5, winHeight);
			// Values are copied into a new list in the map's insertion order, so rows follow the
			// order in which entries were added; deleting a row shrinks this list, not the map
			// passed in.
			final List<OrgAndAct>	orgAndActs = new ArrayList<>();
			Iterator<OrgAndAct> it = arrayList.values().iterator();
			while (it.hasNext()){
				orgAndActs.add(it.next());
			}
			setAdapter(orgAndActs ,adapter);
		}

	}

	/**
	 * Works like show for single-selection screens, except that the popup drops down below view2
	 * and is kept in popw2.
	 */
	public void show2(LinkedHashMap<String, OrgAndAct> arrayList , SelectAdapter adapter , View view2) {
		WindowsManagerUtil util = new WindowsManagerUtil(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_menu,
				null);

		if (arrayList != null) {
			int size = arrayList.size();
			int  height = (util.dip2px(45f) * size);

			popw2 = new PopupWindow(view, 300,
					height, true);
			popw2.setBackgroundDrawable(new BitmapDrawable());
			popw2.setFocusable(true);
			popw2.setOutsideTouchable(true);
			listView = (ListView) view.findViewById(R.id.lvMenu);
			int winHeight = util.getWindowsHeight()
					- util.getAppclitionHeight(mContext) - util.dip2px(50.0f)
					/ 2;


			popw2.showAsDropDown(view2);
			final List<OrgAndAct>	orgAndActs = new ArrayList<>();
			Iterator<OrgAndAct> it = arrayList.values().iterator();
			while (it.hasNext()){
				orgAndActs.add(it.next());
			}

			setAdapter(orgAndActs ,adapter);
		}

	}

	/**
	 * Rows for the top-right menu, each with a caption and an optional icon.
	 */
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topRightMenu == null ? 0:topRightMenu.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_popmenu_item, null);
			}
			TextView tvItem = ViewHolder.get(convertView,R.id.tvItem);
			tvItem.setText(topRightMenu.get(position).caption);
			ImageView  icon  = ViewHolder.get(convertView,R.id.icon);
			// The icon is loaded only when iconType is "1"; the else branch hides it so that a
			// recycled row does not keep an earlier item's image.
			if ("1".equals(topRightMenu.get(position).iconType)){
				icon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(topRightMenu.get(position).iconUrl,
						icon, MyApplication.options);
			} else {
				icon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Rows for the multi-select popup, each with a name and a delete button tied to
	 * SelectMuchActivity's selection map.
	 */
	class SelectPeopleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topSelectPop == null ? 0:topSelectPop.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.submitthe_candidates_list_item, null);
			}
			TextView tvItem = ViewHolder.get(convertView,R.id.tv_ActOrg);
			ImageView iv_delete = ViewHolder.get(convertView,R.id.iv_delete);
			if(MyApplication.CONFIGCODE==10036){
				iv_delete.setBackgroundResource(R.mipmap.delete_fragment_white);
			}
			tvItem.setText(topSelectPop.get(position).getCractName());
			// A new listener is attached on every getView call, so a recycled row deletes the
			// entry at its current position.
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry leaves the activity map by uuid first and then this list, because
					// show made the two separate objects. After that the list is redrawn and the
					// caller is notified.
					SelectMuchActivity.orgMapAct.remove(topSelectPop.get(position).getUuid());
					topSelectPop.remove(position);
					notifyDataSetChanged();
					changeData.ChangeData();
				}
			});
			return convertView;
		}
	}



	/**
	 * Rows for the single-select popup opened by show2; which OrgAndAct field identifies an entry
	 * depends on SelectActivity.addressSelect.
	 */
	class SelectPeopleAdapter2 extends BaseAdapter{

		@Override
		public int getCount() {
			return topSelectPop == null ? 0:topSelectPop.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.submitthe_candidates_list_item, null);
			}
			TextView tvItem = ViewHolder.get(convertView,R.id.tv_ActOrg);
			ImageView iv_delete = ViewHolder.get(convertView,R.id.iv_delete);
			tvItem.setText(topSelectPop.get(position).getCractName());
			// In mode "3" the row shows the text field instead of getCractName.
			if ("3".equals(SelectActivity.addressSelect)){
				tvItem.setText(topSelectPop.get(position).text);
			}
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The map key depends on the mode: cractCode for "1", cractUuid for "2" and
					// uuid for "3". Any other mode leaves the map untouched and only removes the
					// row.
					if ("1".equals(SelectActivity.addressSelect)) {
						SelectActivity.orgMapAct.remove(topSelectPop.get(position).cractCode);
					}else if ("2".equals(SelectActivity.addressSelect)) {
						SelectActivity.orgMapAct.remove(topSelectPop.get(position).cractUuid);
					}else if ("3".equals(SelectActivity.addressSelect)){
						SelectActivity.orgMapAct.remove(topSelectPop.get(position).uuid);

					}
					topSelectPop.remove(position);
					notifyDataSetChanged();
					changeData.ChangeData();
					// Once no entries remain in the map, the dropdown closes. popw2 is set only by
					// show2, so this adapter relies on being installed through that method.
					if (SelectActivity.orgMapAct.size()==0){
						popw2.dismiss();
					}
				}
			});
			return convertView;
		}
	}

}
