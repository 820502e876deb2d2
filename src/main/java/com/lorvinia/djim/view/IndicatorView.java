/*
 * Shows one dot per page in a centred horizontal row. initIndicator rebuilds the dots and marks
 * the first, and setCurrentIndicator moves the focused image on page changes.
 */
package com.lorvinia.djim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.risen.tclibrary.R;

/**
 * 表情面板的页码圆点
 */
public class IndicatorView extends LinearLayout {

    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 生成 count 个圆点, 第一个为当前页
     */
    public void initIndicator(int count) {
        removeAllViews();
        // A 4dp margin is truncated to pixels, e.g. 11px at density 2.75, so neighbouring dots sit
        // 22px apart.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        setCurrentIndicator(0);
    }

    public void setCurrentIndicator(int position) {
        // A position outside 0..count-1 leaves every dot unfocused.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position
                    ? R.mipmap.ic_page_indicator_focused : R.mipmap.ic_page_indicator);
        }
    }
}
