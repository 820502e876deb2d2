/*
 * Progress bar that draws its progress as a whole-number percentage in white text centered over
 * the bar; setProgress refreshes the text and onDraw paints it after the bar itself.
 */
package com.lorvinia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {

	/** 显示的文本 * */
	private String text_progress;
	/** 画笔对象 * */
	private Paint mPaint;

	public MyProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		setTextProgress(progress);
	}

	/**
	 * 在进度条中央绘制进度文本
	 * */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		mPaint.getTextBounds(text_progress, 0, text_progress.length(), rect);
		// Text bounds are measured from the baseline origin, so subtracting the rect's center from
		// the view's center centers the text box; centerY is negative, which pushes the baseline
		// below the middle.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(text_progress, x, y, mPaint);
	}

	/** 初始化画笔 * */
	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置抗锯齿
		mPaint.setColor(Color.WHITE);// 设置字体颜色
	}

	/** 只保留整数百分比 * */
	private void setTextProgress(int progress) {
		// Float math, then truncation: progress 37 of max 60 gives 61.66, shown as 61%.
		text_progress = String.valueOf((int) (1f * progress / getMax() * 100))
				+ "%";
	}

}
