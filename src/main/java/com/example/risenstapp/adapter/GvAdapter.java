/*
 * Supplies item views for an AdapterView from a list of Gson LinkedTreeMap rows, each showing a
 * sized picture, a title and two subtitles. The picture size is computed once in the constructor
 * from the display width and applied to every item. The ContentList config names row keys through
 * StringUtil.getConfigKey. Clicking the picture puts the row's item id into the config's onClick
 * template and passes it to ActionUtil with the item id given at construction.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GvAdapter extends BaseAdapter {
	private ArrayList<LinkedTreeMap<String, Object>> dataList;
	private Context context;
	private ActionUtil actionUtil;
	private ConfigModel.ViewDesign.Body.ContentList contentList;
	private String onclickItemId;
	private WindowManager wm;
	private int picWidth;
	private int picHeight;

	public GvAdapter(Context context, ActionUtil actionUtil,Object dataList,
			ConfigModel.ViewDesign.Body.ContentList contentList,
			String onclickItemId) {
		// Unchecked cast: the argument must be null or an ArrayList of LinkedTreeMap, such as a
		// list Gson parsed from JSON; anything else throws ClassCastException.
		this.dataList=(ArrayList<LinkedTreeMap<String, Object>>) dataList;
		this.contentList = contentList;
		this.context = context;
		this.actionUtil = actionUtil;
		this.onclickItemId = onclickItemId;

		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE );
		// Half the display width less 30 px, and a height of two thirds of that under integer
		// division. Example: 1080 px wide gives 540 - 30 = 510 wide and 510 - 170 = 340 high.
		picWidth = (wm.getDefaultDisplay().getWidth() / 2) - 30;
		picHeight = picWidth - (picWidth / 3);
	}
	@Override
	public int getCount() {
		if(dataList == null){
			return 0;
		}else{
			return dataList.size();
		}
	}
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on each call, so convertView is never reused.
		View view = LayoutInflater.from(context).inflate(R.layout.gv_item_zxsp, null);
		ImageView iv_icon = ViewHolder.get(view, R.id.iv_zxsp);
		// Gives the picture a fixed size, centred horizontally; FIT_XY stretches the image to fill
		// it whatever its aspect ratio.
		RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(picWidth, picHeight);
		picParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_icon.setLayoutParams(picParams);

		TextView tv_title = ViewHolder.get(view, R.id.textView1);
		RelativeLayout.LayoutParams tv_title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the title directly under the picture, aligned to its left edge.
		tv_title_params.addRule(RelativeLayout.BELOW, R.id.iv_zxsp);
		tv_title_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.iv_zxsp);
		tv_title.setLayoutParams(tv_title_params);

		TextView tv_djl = ViewHolder.get(view, R.id.tv_djl);
		TextView tv_dzl = ViewHolder.get(view, R.id.tv_dzl);
		final LinkedTreeMap<String, Object> m = dataList.get(position);
		//图标
		String iconurl = StringUtil.getConfigKey(contentList.iconurl);
		// Rows without the icon key leave the picture empty.
		if (m.containsKey(iconurl)) {
			ImageLoader.getInstance().displayImage(m.get(iconurl).toString(), iv_icon, TCApplication.options);
		}
		//标题
		String title = StringUtil.getConfigKey(contentList.title);
		if (m.containsKey(title)) {
			tv_title.setText(StringUtil.getString(m.get(title)).toString());
		} else {
			tv_title.setText("");
		}
		//子标题1
		String subTitleLeft = StringUtil.getConfigKey(contentList.subTitleLeft);
		if (m.containsKey(subTitleLeft)) {
			tv_djl.setText(StringUtil.getString(m.get(subTitleLeft)).toString());
		} else {
			tv_djl.setText("");
		}
		//子标题2
		String subTitleRight = StringUtil.getConfigKey(contentList.subTitleRight);
		if (m.containsKey(subTitleRight)) {
			tv_dzl.setText(StringUtil.getString(m.get(subTitleRight)).toString());
		} else {
			tv_dzl.setText("");
		}
		//子标题2点击事件（不做处理）
		tv_dzl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


			}
		});
		//图标点击事件
		iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String onclick = contentList.onClick;
				String itemId = StringUtil.getConfigKey(contentList.itemId);
				if (m.containsKey(itemId)) {
					// Every "this.itemId" in the template becomes the row's item id; if the row's
					// value is 42, "open(this.itemId)" becomes "open(42)". Without the key the
					// template is passed unchanged.
					onclick = onclick.replace("this.itemId",m.get(itemId).toString());
				}

				// The second argument is the constructor's onclickItemId, the same for every row.
				actionUtil.setOnclick(onclick, onclickItemId, null, "", "");
			}
		});
		return view;
	}

}
