/*
 * An ImageView kept square: its height is forced to equal the width it is given.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a minimum of 0, getDefaultSize takes the parent's size for AT_MOST or EXACTLY specs
		// and 0 for UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(
				0, heightMeasureSpec));
		// 设置图片的宽度高度保持一致
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize,
				View.MeasureSpec.EXACTLY);
		// Reusing the width spec as the height makes both exact, e.g. a 300px width measures as
		// 300x300.
		heightMeasureSpec = widthMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}
}
