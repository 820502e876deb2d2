/*
 * Binds a list of post rows (avatar, name, optional second name, time and content) to a simpler
 * item layout, with all fields read from configModel.viewDesign.body.weChatCirclesList. For each
 * field the config value goes through StringUtil.getConfigKey. The row's value replaces the result
 * only when getConfigKey changed the config value and the row has that key; otherwise the resolved
 * key string itself is shown. getView inflates or recycles the item through its ViewHolder tag,
 * and initData fills it. It attaches no click handlers.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 微信朋友圈
 */
public class ListFormAdapter2 extends BaseAdapter {

	
	private Activity context;
	/**
	 * Row values are Objects but are cast to String when read, so any field shown here must hold a
	 * String or the cast throws.
	 */
	private List<Map<String,Object>> data;
	private ConfigModel configModel;
	
	public ListFormAdapter2(Activity context,ConfigModel configModel, List<Map<String,Object>> data) {
		super();
		this.configModel = configModel;
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		if(data == null){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        
        // Inflate once and cache the child views in a holder tag; recycled views reuse that
        // holder.
        if(convertView == null){
        	holder = new ViewHolder();
        	convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_2, null);
            holder.circleImageView1 = (CircleImageView)convertView.findViewById(R.id.circleImageView1);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_name2 = (TextView)convertView.findViewById(R.id.tv_name2);
            holder.tv_respect = (TextView)convertView.findViewById(R.id.tv_respect);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content= (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        
        initData(holder,position);
		return convertView;
	}
	
	// 给view填充数据
	private void initData(ViewHolder holder,int position) {
		
		// Each field reuses the local key, first as the lookup key and then as the resolved
		// display value.
		Map<String,Object> map = data.get(position);
		// 信息类型头像
		String key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCirclesList.iconHead);
		if (!key.equals(configModel.viewDesign.body.weChatCirclesList.iconHead)) {
			if (map.containsKey(key)) {
				key = (String) map.get(key);
			}
		}
		// An empty value skips the load and clears the avatar of a recycled row.
		if (!"".equals(key)) {
			ImageLoader.getInstance().displayImage(key, holder.circleImageView1, TCApplication.options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.circleImageView1);
			holder.circleImageView1.setImageDrawable(null);
		}

		// 姓名
		key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCirclesList.nameTxt);
		if (!key.equals(configModel.viewDesign.body.weChatCirclesList.nameTxt)) {
			if (map.containsKey(key)) {
				key = (String)map.get(key);
			}
		}
		// Name, time and content are set when non-empty. Otherwise the recycled view's text is
		// cleared.
		if (!"".equals(key)){
			holder.tv_name.setText(key);
		} else {
			holder.tv_name.setText("");
		}
		
		// 第二个名称
		key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCirclesList.nameTxt2);
		if (!key.equals(configModel.viewDesign.body.weChatCirclesList.nameTxt2)) {
			if (map.containsKey(key)) {
				key = (String) map.get(key);
			}
		}
		// The second name and tv_respect are shown or hidden together, so a row without a second
		// name also hides tv_respect.
		if (!"".equals(key)) {
			holder.tv_name2.setText(key);
			holder.tv_name2.setVisibility(View.VISIBLE);
			holder.tv_respect.setVisibility(View.VISIBLE);
		}else{
			holder.tv_name2.setVisibility(View.GONE);
			holder.tv_respect.setVisibility(View.GONE);
		}

		// 时间
		key = StringUtil
				.getConfigKey(configModel.viewDesign.body.weChatCirclesList.publicTime);
		if (!key.equals(configModel.viewDesign.body.weChatCirclesList.publicTime)) {
			if (map.containsKey(key)) {
				key = (String) map.get(key);
			}
		}
		if (!"".equals(key)) {
			holder.tv_time.setText(key);
		} else {
			holder.tv_time.setText("");
		}

		// 信息内容
		key = StringUtil
				.getConfigKey(configModel.viewDesign.body.weChatCirclesList.content);
		if (!key.equals(configModel.viewDesign.body.weChatCirclesList.content)) {
			if (map.containsKey(key)) {
				key = (String) map.get(key);
			}
		}

		// Only the content field checks for null. A null or empty row value clears the text.
		if (key != null && !"".equals(key)) {
			holder.tv_content.setText(key);
		} else {
			holder.tv_content.setText("");
		}
	}
		
	/**
	 * Caches the six child views of one item so a recycled view needs no new findViewById calls.
	 */
	public class ViewHolder{
        private CircleImageView circleImageView1;
        private TextView tv_name;
        private TextView tv_name2;
        private TextView tv_respect;
        private TextView tv_time;
        private TextView tv_content;
    }
}
