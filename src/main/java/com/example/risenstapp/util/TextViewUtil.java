/*
 * Puts one drawable resource on a chosen side of a TextView, at the drawable's minimum size.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * TextView 图标设置
 */
public class TextViewUtil {

    /**
     * 给 TextView 设置图标
     *
     * @param position 0 左, 1 上, 2 右, 3 下
     */
    public static void setTextViewDrable(Context context, int resId, TextView textView, int position) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // setCompoundDrawables uses the drawable's own bounds, so without this the icon would have
        // zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable[] drawables = new Drawable[4];
        // position must be 0 to 3; the other three sides are passed as null, which clears any icon
        // set there earlier.
        drawables[position] = drawable;
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
