/*
 * Lists contacts that mix people and organisations, one row per ActAndXiHUOrg taken from the list
 * given to setList. On each call, getView fetches the item, finds the row's views again, wires the
 * chat, mobile and short-number buttons to that item, and then fills the row by node type. Person
 * rows show a name, a job line and whichever numbers are present. Any other node type becomes an
 * organisation row with only its full name and the img_SS marker.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.model.ActAndXiHUOrg;

import java.util.List;

public class TCActAndOrgAdapter extends BaseAdapter {
	List<ActAndXiHUOrg> list;
	LayoutInflater layoutInflater;
	/**
	 * A shared holder that getView overwrites for every row; getView never reads the tag back.
	 */
	ViewHolder vHolder;
	Context context;
	public List<ActAndXiHUOrg> getList() {
		return list;
	}

	public void setList(List<ActAndXiHUOrg> list) {
		this.list = list;
	}

	public TCActAndOrgAdapter(Context context) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

	}

	@Override
	public int getCount() {
		if (list == null)
			return 0;
		return list.size();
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
		// Read before the null check further down. A null item skips all the filling, so a reused
		// row keeps the texts and visibilities of the item it showed before.
		final ActAndXiHUOrg model = list.get(position);
		vHolder = new ViewHolder();

		if (convertView == null) {

			convertView = layoutInflater.inflate(
					R.layout.layout_tccontacts_act, null);
		}

		vHolder.tvActName = ((TextView) convertView
				.findViewById(R.id.tv_ActName));

		vHolder.tv_job = ((TextView) convertView.findViewById(R.id.tv_job));

		vHolder.img_SS = ((ImageView) convertView.findViewById(R.id.img_SS));

		vHolder.img_xx = (ImageButton) convertView.findViewById(R.id.img_xx);
		vHolder.img_sj = (ImageButton) convertView.findViewById(R.id.img_sj);
		vHolder.img_dh = (ImageButton) convertView.findViewById(R.id.img_dh);

		convertView.setTag(vHolder);

		// Listeners are set again on every call because a reused row must act on its current item,
		// not on the one it was first built for.
		vHolder.img_xx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ToChatActivity.class);
				// The chat address is the lower-cased code plus "@fydj", so a code of "AB12"
				// becomes "ab12@fydj"; the avatar extra is sent empty.
				intent.putExtra("friendName1", model.getCractCode()
						.toLowerCase()
						+ "@fydj");
				intent.putExtra("receiveName", model.getCractName());
				intent.putExtra("avatarid", "");
				context.startActivity(intent);
			}
		});

		vHolder.img_sj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or missing mobile number shows a short "no number" toast instead of
				// opening the dialer.
				if (model.getCractMobile() == null
						|| "".equals(model.getCractMobile())) {
					Toast.makeText(context, "暂无号码", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					intent.setAction(Intent.ACTION_DIAL);
					// 指定电话号码的页面
					intent.setData(Uri.parse("tel:" + model.getCractMobile()));
					context.startActivity(intent);
				}
			}
		});

		vHolder.img_dh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (model.getCractVirtualNum() == null
						|| "".equals(model.getCractVirtualNum())) {
					Toast.makeText(context, "暂无号码", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					// 指定电话号码的页面
					intent.setData(Uri.parse("tel:"
							+ model.getCractVirtualNum()));
					context.startActivity(intent);
				}
			}
		});

		if (model != null) {
			// Node type "U" or "0" marks a person row; every other value, null included, falls to
			// the organisation branch.
			if ("U".equals(model.getCmmNodeType())
					| "0".equals(model.getCmmNodeType())) {

				vHolder.tvActName.setText(model.getCractName());
				vHolder.img_SS.setVisibility(View.GONE);
				vHolder.img_xx.setVisibility(View.VISIBLE);
				vHolder.tv_job.setVisibility(View.VISIBLE);

				if (model.getCractMobile() != null) {

					// The literal text "null" counts as a missing number, so the button stays
					// hidden.
					if ("".equals(model.getCractMobile())
							|| "null".equals(model.getCractMobile())) {
						vHolder.img_sj.setVisibility(View.GONE);
					} else {

						vHolder.img_sj.setVisibility(View.VISIBLE);

					}
				} else {
					vHolder.img_sj.setVisibility(View.GONE);
				}

				if (model.getCractVirtualNum() != null) {
					if ("".equals(model.getCractVirtualNum())
							|| "null".equals(model.getCractVirtualNum())) {
						vHolder.img_dh.setVisibility(View.GONE);
					} else {

						vHolder.img_dh.setVisibility(View.VISIBLE);

					}
				} else {
					vHolder.img_dh.setVisibility(View.GONE);
				}

				if (model.getCractFullName() != null) {

					// A missing, empty or "null" full name puts the R.string.tszwzw text in the
					// job line instead.
					if ("null".equals(model.getCractFullName())
							| "".equals(model.getCractFullName())) {
						vHolder.tv_job.setText(context
								.getString(R.string.tszwzw));
					} else {
						vHolder.tv_job.setText(model.getCractFullName());
					}

				} else {

					vHolder.tv_job.setText(context.getString(R.string.tszwzw));

				}

			} else {

				// Organisation rows hide the job line and all three buttons, so none of the
				// listeners above can be reached there.
				vHolder.tvActName.setText(model.getCrorgFullName());
				vHolder.img_SS.setVisibility(View.VISIBLE);
				vHolder.tv_job.setVisibility(View.GONE);
				vHolder.img_dh.setVisibility(View.GONE);
				vHolder.img_sj.setVisibility(View.GONE);
				vHolder.img_xx.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class ViewHolder {

		public TextView tvActName;
		public TextView tv_job;

		public ImageView img_SS;

		public ImageButton img_xx;
		public ImageButton img_sj;
		public ImageButton img_dh;

	}

}
