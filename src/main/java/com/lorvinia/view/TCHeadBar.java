/*
 * Header bar that inflates a fixed layout holding back, refresh, right-image and send buttons plus
 * a title, keeps references to them, and lets callers set the title, right image, background color
 * and one shared click listener.
 */
package com.lorvinia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.risen.tclibrary.R;

/**
 * 自定义的头部bar,实例化之后。设置只需要调用方法即可。如果需要更改点击事件，请使用setWidgetClickListener();
 */
public class TCHeadBar extends RelativeLayout {

	private ImageButton btnBack;
	private ImageButton btnResh;
	private ImageButton imgRight;
	private TextView tvTitle;
	private Button btnSend;
	private View view;

	public TCHeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the inflated layout's own layout_ attributes are ignored, and addView
		// applies default parameters.
		view = inflater.inflate(R.layout.view_headbar1, null);
		addView(view);
		initWidget();
	}

	public void initWidget() {
		btnBack = (ImageButton) view.findViewById(R.id.Btn_Back06);
		btnResh = (ImageButton) view.findViewById(R.id.Btn_Backshuaxin);
		imgRight = (ImageButton) view.findViewById(R.id.ib_right);
		tvTitle = (TextView) view.findViewById(R.id.tv_Title);
		btnSend = (Button)view.findViewById(R.id.btnSend);
		
	}
	public Button getBtnSend() {
		return btnSend;
	}

	/**
	 * Replaces only the stored reference, as the other setters do; the layout keeps its inflated
	 * button, and setWidgetClickListener then targets the button passed here.
	 */
	public void setBtnSend(Button btnSend) {
		this.btnSend = btnSend;
	}

	public ImageButton getBtnResh() {
		return btnResh;
	}

	public void setBtnResh(ImageButton btnResh) {
		this.btnResh = btnResh;
	}

	public ImageButton getBtnBack() {
		return btnBack;
	}

	public void setBtnBack(ImageButton btnBack) {
		this.btnBack = btnBack;
	}

	public ImageButton getImgRight() {
		return imgRight;
	}

	public String getTitle() {
		return tvTitle.getText().toString();
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setRightImg(int rid) {
		// Sets the background, not the image source, of the right button.
		imgRight.setBackgroundResource(rid);
	}

	public void setHeadBarBackground(int color) {
		// Colors the inflated child view rather than this RelativeLayout itself.
		view.setBackgroundColor(color);
		
	}

	/**
	 * 设置点击事件
	 */
	public void setWidgetClickListener(View.OnClickListener l) {
		// All four views share one listener, so it must tell them apart by the clicked view.
		btnBack.setOnClickListener(l);
		btnResh.setOnClickListener(l);
		imgRight.setOnClickListener(l);
		btnSend.setOnClickListener(l);
	}
	

}
