/*
 * Shows a list popup of PopBean rows at the bottom of an activity and reports taps to an
 * OnDatePopClickListener. getInstance stores the bean list in a static field before construction.
 * The constructor then inflates the list view, wraps popBeans in a PopWindowAdapter and creates
 * the PopupWindow, so popBeans must not be null by then. Creating the popup dims the activity
 * window to half opacity, and dismissing it restores full opacity.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.PopWindowAdapter;
import com.example.risenstapp.model.PopBean;

import java.util.List;

public class PopUtil {

	private static PopUtil mInstance;
	private Activity mContext;
	private PopupWindow pop;
	private int width;
	private int height;
	private ListView poplv;
	/**
	 * Static and read during construction, so getInstance sets it before the constructor runs.
	 */
	public static List<PopBean> popBeans;
	private OnDatePopClickListener listener;

	private PopUtil(Activity context, int width, int height) {
		super();
		this.mContext = context;
		this.width = width;
		this.height = height;
		init();
	}

	public static PopUtil getInstance(Activity context, int width, int height,
			List<PopBean> mPopBeans) {
		popBeans = mPopBeans;
		return mInstance == null ? new PopUtil(context, width, height)
				: mInstance;
	}

	/**
	 * 初始化
	 */
	private void init() {
		View customView = initView(getView());// 获取自定义view
		createPop(customView);// 创建pop
	}

	/**
	 * 获取布局文件
	 *
	 * @return
	 */
	private View getView() {

		return LayoutInflater.from(mContext).inflate(R.layout.popwindow_list,
				null);
	}

	/**
	 * 初始化弹出窗体内部控件，设置监听显示
	 * 
	 * @param customView
	 */
	private View initView(View customView) {
		View customv = LayoutInflater.from(mContext).inflate(
				R.layout.popwindow_list, null);
		poplv = (ListView) customv.findViewById(R.id.lv_popwindow);
		 PopWindowAdapter adapter = new PopWindowAdapter(mContext, popBeans);
		 poplv.setAdapter(adapter);
		poplv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored until setListener has been called; the listener receives this
				// PopUtil and the tapped PopBean.
				if (listener != null) {
					listener.onClick(PopUtil.this,
							(PopBean) parent.getAdapter().getItem(position));
				}
			}
		});
		return customv;
	}

	/**
	 * 创建POPUPWINDOW
	 * 
	 * @param customView
	 */
	private void createPop(View customView) {
		// Short lists get 80px per row, longer ones the full height given. For example, with
		// height 400, 3 beans give 300 < 400 and a 240px window, while 5 beans give 500 ≥ 400 and
		// a 400px window.
		if (popBeans.size() * 100 < height) {
			pop = new PopupWindow(customView, width,
					popBeans.size() * 80);
		} else {
			pop = new PopupWindow(customView, width, height);
		}
		pop.setFocusable(true);// 取得焦点
		// 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
		pop.setOutsideTouchable(true);
		// 设置点击弹框外部 弹框消失
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹框样式
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 设置背景颜色变暗
		backgroundAlpha((float) 0.5);
		// 设置监听事件
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha((float) 1);
			}
		});
	}

	public void show() {
		// show does nothing while the popup is already showing, and dismiss acts only while it is
		// showing.
		if (!pop.isShowing()) {
			pop.showAtLocation(mContext.getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	public void dismiss() {
		if (pop.isShowing()) {
			pop.dismiss();
		}

	}

	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		mContext.getWindow().setAttributes(lp);
	}
	/**
	 * 设置点击监听事件
	 */
	public void setListener(OnDatePopClickListener listener) {
		this.listener = listener;
	}

	public interface OnDatePopClickListener {
		public void onClick(PopUtil datePop, PopBean listItem);
	}
}
