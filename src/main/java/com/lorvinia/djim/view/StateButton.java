/*
 * Gives the button a rounded background whose colour follows its pressed and enabled state. It is
 * built in code as a StateListDrawable of three GradientDrawables, with white text.
 */
package com.lorvinia.djim.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 圆角按钮, 按下与不可用时换背景色 (聊天页的发送按钮)
 */
public class StateButton extends Button {

    public StateButton(Context context) {
        super(context);
        init();
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        StateListDrawable background = new StateListDrawable();
        // 依次匹配: 按下, 可用, 其余 (不可用)
        background.addState(PRESSED_ENABLED_STATE_SET, shape(Color.parseColor("#2E7DB8")));
        background.addState(ENABLED_STATE_SET, shape(Color.parseColor("#4396B2")));
        // EMPTY_STATE_SET matches every state, so it must stay last; placed earlier, it would hide
        // the entries after it.
        background.addState(EMPTY_STATE_SET, shape(Color.parseColor("#CCCCCC")));
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The corner radius is 4dp in pixels, e.g. 12px at density 3.
        drawable.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        return drawable;
    }
}
