/*
 * Builds modal prompts from a layout the caller supplies, plus a popup listing selected
 * candidates. viewInfo reads the stored cancel listener once while wiring the buttons, so
 * setOnClick must run before a viewInfo call with showCancel true. In the four-argument viewInfo,
 * the confirm and VPN clicks cast the Context to IndexActivity, so that Context must be that
 * activity. submittheCandidates relies on the map passed to the map constructor. Deleting a row
 * edits both that map and the caller's SelMuchAdapter, keeping them in step.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.adapter.OmnipotentAdapter;
import com.example.risenstapp.adapter.OmnipotentViewHodler;
import com.example.risenstapp.adapter.SelMuchAdapter;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.network.StringRequestUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class DialogUtil extends Dialog implements android.view.View.OnClickListener{
	/**
	 * Used to inflate layouts, show toasts and look up the window service. It is also cast to
	 * IndexActivity in the click handlers.
	 */
	Context mContext;
	/**
	 * Set by setOnClick and read only when viewInfo wires the cancel button.
	 */
	View.OnClickListener mCancelListener;
	private ImageView imgClose;
	/**
	 * Selected candidates, removed by getUuid() as the key. Only the map constructor assigns it,
	 * and submittheCandidates reads it.
	 */
	private LinkedHashMap<String, OrgAndAct> orgMapAct;

	public DialogUtil(Context context) {
		super(context);
		this.mContext=context;
	}

	public DialogUtil(Context context, LinkedHashMap<String, OrgAndAct> orgMapAct) {
		super(context,R.style.diag);
		this.mContext=context;
		this.orgMapAct=orgMapAct;
	}

	public DialogUtil(Context context, int theme) {
		super(context,theme);
		this.mContext=context;
	}

	protected DialogUtil(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	//接口回调

	public interface ConfirmApi{
		void setConfirmApi(View.OnClickListener event);
	}


	public void viewInfo(int layoutId,String message,boolean showCancel){
		// Without showVpn, the VPN button stays hidden.
		viewInfo(layoutId,message,showCancel,false);
	}
	/**
	 * When showCancel is true, setOnClick must be called first, or cancel gets no listener and a
	 * toast is shown.
	 */
	public void viewInfo(int layoutId,String message,boolean showCancel,boolean showVpn){
		// requestWindowFeature must come before setContentView, which Android enforces, so this
		// order must stay.
		final View v=((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTitle("系统提示");
		this.setContentView(v);

		// Any exception from show() is swallowed, and the button wiring below still runs.
		try{
			this.show();
		}catch (Exception e) {
		}
		// The layout must contain tvMsgContext, btnCancel, btnConfirm and btnOther. Otherwise
		// these lookups return null and the calls that follow throw.
		TextView tvMsg=(TextView)v.findViewById(R.id.tvMsgContext);
		Button btnCancel=(Button) v.findViewById(R.id.btnCancel);
		Button btnConfirm=(Button) v.findViewById(R.id.btnConfirm);
		Button btnOther=(Button)v.findViewById(R.id.btnOther);
		btnOther.setVisibility(View.GONE);
		if(!showCancel){
			btnCancel.setVisibility(View.GONE);
		}else {
			if (mCancelListener!=null) {
				btnCancel.setOnClickListener(mCancelListener);
			}else{
				Toast.makeText(mContext, "请传入点击事件", Toast.LENGTH_SHORT).show();
			}
		}
		tvMsg.setText(message);
		btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((IndexActivity) mContext).getIndexViewId();
				// On confirm, the code asks IndexActivity for its view id, builds a
				// StringRequestUtil with a loading message, then closes the dialog.
				new StringRequestUtil(mContext,"正在获取获取数据,请稍后...");
				dismiss();

			}
		});
		if(!showVpn){
			btnOther.setVisibility(View.GONE);
		}else{
			btnOther.setVisibility(View.VISIBLE);
			// The VPN button hands off to IndexActivity.configVpn and closes the dialog.
			btnOther.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//设置vpn
					((IndexActivity) mContext).configVpn();
					dismiss();

				}
			});
		}


	}

	public void viewInfo(int layoutId,String message,boolean showCancel,
			int val){
		// Defaults showConfirm to true.
		viewInfo(layoutId, message, showCancel, val, true);
	}
	public void viewInfo(int layoutId,String message,boolean showCancel,
			int val,boolean showConfirm){
		final View v=((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTitle("系统提示");
		this.setContentView(v);

		try{
			this.show();
		}catch (Exception e) {

		}
		final TextView tvMsg=(TextView)v.findViewById(R.id.tvMsgContext);
		final Button btnConfirm=(Button) v.findViewById(R.id.btnConfirm);
		Button btnCancel=(Button) v.findViewById(R.id.btnCancel);
		Button btnOther= (Button) v.findViewById(R.id.btnOther);
		btnOther.setVisibility(View.GONE);
		// val为0时交换两个按钮的文字
		switch (val) {
		// Any val other than 0 keeps the layout's default texts. With val 0, only the labels swap:
		// the cancel button still runs mCancelListener and the confirm button still just
		// dismisses.
		case 0:
			btnCancel.setText("确定");
			btnConfirm.setText("取消");
			break;
		}
		if(!showCancel){
			btnCancel.setVisibility(View.GONE);
		}else {
			if (mCancelListener!=null) {
				btnCancel.setOnClickListener(mCancelListener);
			}else{
				Toast.makeText(mContext, "请传入点击事件", Toast.LENGTH_SHORT).show();
			}
		}
		tvMsg.setText(message);
		if(!showConfirm){
			btnConfirm.setVisibility(View.GONE);
		}else{
			// Here confirm only dismisses, with no IndexActivity dependency, unlike the
			// four-argument overload.
			btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}

	}
	//提交候选
	public void submittheCandidates(Activity context, final SelMuchAdapter adapter){
		// An empty map returns before any window setup, so nothing is shown.
		if((orgMapAct.size())<=0){
			return;
		}
		// Snapshot of the map values in insertion order. The adapter displays this list, and each
		// deletion shrinks it along with the map.
		final List<OrgAndAct> list=new ArrayList<>();//存放map中去除
		Iterator<OrgAndAct> it=orgMapAct.values().iterator();
		while (it.hasNext()) {
			OrgAndAct oa=it.next();
			list.add(oa);

		}
		Window dialogWindow=this.getWindow();
		/*
		 * 将对话框的大小按屏幕大小的百分比设置
		 */
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.TOP);


		// Anchors the popup to the top, 100 px down, at full screen width and half the screen
		// height. For example, a 1080x1920 display gives a 1080x960 window.
		p.y=100;
		WindowManager	winManager=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		p.width = winManager.getDefaultDisplay().getWidth(); //设置为固定尺寸
		p.height=winManager.getDefaultDisplay().getHeight()/2;
		dialogWindow.setAttributes(p);
		this.setCancelable(true);

		LinearLayout ll_gzry = (LinearLayout) context.getLayoutInflater().inflate(R.layout.submitthe_candidates,  null);
		imgClose = (ImageView) ll_gzry.findViewById(R.id.close);
		imgClose.setOnClickListener(this);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)ll_gzry.getLayoutParams();
		// A root inflated with a null parent normally has no layout params, so the window size
		// computed above is used for it.
		param = (param == null  ? new LinearLayout.LayoutParams(p.width, p.height) : param);
		ll_gzry.setLayoutParams(param);


		ListView listview=(ListView)ll_gzry.findViewById(R.id.listview);
		listview.setAdapter(new OmnipotentAdapter<OrgAndAct>(list,mContext,R.layout.submitthe_candidates_list_item) {

			@Override
			public void cutomeView(OrgAndAct entity, OmnipotentViewHodler holder,
					final int position) {
				((TextView) holder.getView(R.id.tv_ActOrg)).setText(entity.getCractFullName());
				((ImageView) holder.getView(R.id.iv_delete)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 删除条目中员工手动选择移除的集合
						orgMapAct.remove(list.get(position).getUuid());
						// 同时改变员工列表中的状态
						for (OrgAndAct org : adapter.getList()) {
							// Clears the checked state of the matching uuid in the caller's
							// adapter, stopping at the first match.
							if (org.getUuid().equals(list.get(position).getUuid())) {
								org.setIschecked(false);
								adapter.notifyDataSetChanged();
								break;
							}
						}
						// 更新自己列表
						list.remove(position);
						// Refreshing rebinds the rows, so each row's captured position again
						// matches its index in the shortened list.
						notifyDataSetChanged();
					}
				});
			}
		});
		// Replaces any earlier content view. show() runs after the window attributes are set.
		this.setContentView(ll_gzry);
		show();
	}

	//供外部调用，并传递点击事件
	public void setOnClick(android.view.View.OnClickListener event) {
		// Only stores the listener. It takes effect at the next viewInfo call with showCancel
		// true.
		this.mCancelListener=event;
	}


	/**
	 * Receives clicks from the close icon in submittheCandidates. The body is empty, so those
	 * clicks change nothing.
	 */
	@Override
	public void onClick(View v) {

	}
}
