/*
 * Feeds a list of group members, one cell per Member, each with a round avatar, a name and a
 * delete badge. setList supplies the data and setIsDel the edit mode. getView inflates or reuses a
 * cell, and bindView fills it from the member at that position. A member whose user name is the
 * "$$Add$$" marker becomes the add tile, which has no name, no avatar download and no delete
 * badge.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
import com.lorvinia.model.Member;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.view.RoundImageView;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
	private List<Member> list;
	Context mContext;
	LayoutInflater layoutInflater;
	/**
	 * Edit mode: when true, every cell except the add tile shows its delete badge.
	 */
	private boolean isDel;

	public GroupMemberAdapter(Context context) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (this.list == null)
			return 0;
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so a member at a position can only be read through getList().
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public boolean isDel() {
		return isDel;
	}

	/**
	 * Only stores the flag; the badges change once the cells rebind, for example after
	 * notifyDataSetChanged.
	 */
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is kept only for a freshly inflated cell; a reused cell swaps it for the one
		// stored in its tag.
		ViewHodler hodler = new ViewHodler();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.layout_groupmember,
					null);
			hodler.ivGroupMemberHead = (RoundImageView) convertView
					.findViewById(R.id.ivGroupMemberHead);
			hodler.ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
			hodler.tvMemberName = (TextView) convertView
					.findViewById(R.id.tvMemberName);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		bindView(hodler, position);

		return convertView;
	}

	private void bindView(ViewHodler hodler, int position) {
		Member member = this.list.get(position);
		if (member == null) {
			return;
		}
		// 加号
		if ("$$Add$$".equals(member.getUserName())) {
			hodler.tvMemberName.setText("");
			hodler.ivGroupMemberHead.setBackgroundResource(R.mipmap.bg_addgm);
			// A reused cell may still have an avatar download pending for the member it showed
			// before. Cancelling it and clearing the drawable keep that picture off the add tile.
			ImageLoader.getInstance().cancelDisplayTask(hodler.ivGroupMemberHead);
			hodler.ivGroupMemberHead.setImageDrawable(null);
		} else {
			hodler.tvMemberName.setText(member.getUserName());

				// An avatar id whose string form is empty keeps the default head picture and
				// starts no download.
				if("".equals(String.valueOf(member.getAvatarid()))){
					hodler.ivGroupMemberHead.setBackgroundResource(R.drawable.headphoto3);
				} else {
					String strUrl = TCHttpUrlUtil.DOWNLOADURL + member.getAvatarid() + ".jpg";
					// The default head stays as the background while the image loader fetches
					// DOWNLOADURL + id + ".jpg" into the view.
					hodler.ivGroupMemberHead.setBackgroundResource(R.drawable.headphoto3);
					//加载bmp资源
					ImageLoader.getInstance().displayImage(strUrl, hodler.ivGroupMemberHead);
					Log.d("GroupMemberAdapter",strUrl);
				}

		}
		// 修改状态
		boolean isDel = this.isDel();
		// The add tile never gets the badge, even in edit mode.
		if (!"$$Add$$".equals(member.getUserName())&isDel) {
			hodler.ivDel.setVisibility(View.VISIBLE);
		} else {
			hodler.ivDel.setVisibility(View.GONE);
		}

	}

	public List<Member> getList() {
		return list;
	}

	public void setList(List<Member> list) {
		this.list = list;
	}

	class ViewHodler {
		RoundImageView ivGroupMemberHead;
		ImageView ivDel;
		TextView tvMemberName;
	}
}
