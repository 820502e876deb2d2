/*
 * Lists contacts one row per ActAndXiHUOrg, showing a name, an optional short number and an
 * optional office number, and opens the dialer on tap. On each call, getView finds the row's
 * views, attaches two dial listeners bound to that item, and then fills the row. Person rows show
 * the person's name; all other rows show the organisation's full name plus the img_SS marker.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.model.ActAndXiHUOrg;

import java.util.List;

public class TCContactsActAdapter extends BaseAdapter {
	/**
	 * Public as well as reachable through setList; a null list yields zero rows.
	 */
	public List<ActAndXiHUOrg> list;

	LayoutInflater layoutInflater;
	View vsave;
	View vthousave;
	ViewHolder vHolder;
	Context context;


	public List<ActAndXiHUOrg> getList() {
		return list;
	}

	public void setList(List<ActAndXiHUOrg> list) {
		this.list = list;
	}

	public TCContactsActAdapter(Context context) {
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
		// Taken before the null check below; a null item leaves a reused row showing whatever it
		// showed before.
		final ActAndXiHUOrg model = list.get(position);
		vsave = null;
		vthousave = null;

		vHolder = new ViewHolder();

		if (convertView == null) {

			convertView = layoutInflater.inflate(
					R.layout.layout_tccontacts_act, null);
		}

		vHolder.tvActName = ((TextView) convertView
				.findViewById(R.id.tv_ActName));
		vHolder.tvActOrg = ((TextView) convertView
				.findViewById(R.id.tv_ActOrg));

		vHolder.tv_job = ((TextView) convertView.findViewById(R.id.tv_job));
		vHolder.tv_Actnum = ((TextView) convertView
				.findViewById(R.id.tv_Actnum));
		vHolder.tvActduanhao = ((TextView) convertView
				.findViewById(R.id.tv_Actduanhao));
		vHolder.img_SS = ((ImageView) convertView.findViewById(R.id.img_SS));
		convertView.setTag(vHolder);

		// Tapping the tvActOrg view dials the item's mobile number, which the row does not
		// otherwise display.
		vHolder.tvActOrg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + model.getCractMobile()));
				context.startActivity(intent);
			}
		});


		// The short-number view dials the same number it displays.
		vHolder.tvActduanhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + model.getCractVirtualNum()));
				context.startActivity(intent);
			}
		});

		if (model != null) {

			// Only node type "U" counts as a person here; any other value, including null, is
			// drawn as an organisation.
			if ("U".equals(model.getCmmNodeType())) {

				vHolder.tvActName.setText(model.getCractName());
				vHolder.img_SS.setVisibility(View.GONE);
			} else {
				vHolder.tvActName.setText(model.getCrorgFullName());
				vHolder.img_SS.setVisibility(View.VISIBLE);
			}

			// Only null or the literal text "null" hides the short number; any other value, the
			// empty string included, is shown.
			if (model.getCractVirtualNum() != null
					&& !"null".equals(model.getCractVirtualNum())) {
				vHolder.tvActduanhao.setVisibility(View.VISIBLE);
				vHolder.tvActduanhao.setText(model.getCractVirtualNum());
			} else {
				vHolder.tvActduanhao.setVisibility(View.GONE);
			}

			// Office numbers follow the same rule but are display-only, with no listener attached.
			if (model.getCractOfficeNum() != null
					&& !"null".equals(model.getCractOfficeNum())) {
				vHolder.tv_Actnum.setVisibility(View.VISIBLE);
				vHolder.tv_Actnum.setText(model.getCractOfficeNum());
			} else {
				vHolder.tv_Actnum.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class ViewHolder {

		public TextView tvActName;
		public TextView tvActOrg;
		public TextView tv_job;
		public TextView tv_Actnum;
		public TextView tvActduanhao;
		ImageView img_SS;

	}

}
