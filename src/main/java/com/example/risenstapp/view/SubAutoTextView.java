/*
 * Smaller gray variant of AutoTextView that installs its upward-scroll animation in the
 * constructor, so every setText scrolls.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 公告轮播的副标题: 字小一些, 每次setText都和标题一起向上滚动。
 */
public class SubAutoTextView extends AutoTextView {

    public SubAutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        next();
    }

    @Override
    public View makeView() {
        // Keeps the single-line, ellipsized setup from AutoTextView and changes only size and
        // color.
        TextView textView = (TextView) super.makeView();
        textView.setTextSize(12);
        textView.setTextColor(Color.GRAY);
        return textView;
    }
}
