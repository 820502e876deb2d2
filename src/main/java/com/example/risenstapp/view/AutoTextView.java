/*
 * A TextSwitcher whose two TextViews come from its own makeView: single line, ending in an
 * ellipsis, 15sp dark gray text. next() only installs the slide animations, and the swap itself
 * happens on the following setText.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 上下滚动切换的文字(公告轮播标题): next()之后setText的新文字从下方滚入, 旧文字向上滚出。
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory must run before any setText, because it calls makeView to create the two
        // children the switcher alternates between.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(15);
        textView.setTextColor(Color.parseColor("#333333"));
        return textView;
    }

    /**
     * 下一条: 设置向上滚动的切换动画
     */
    public void next() {
        setInAnimation(createAnim(1, 0));
        setOutAnimation(createAnim(0, -1));
    }

    private Animation createAnim(float fromY, float toY) {
        // The Y values are fractions of the view's own height. The incoming text moves from 1 to
        // 0, sliding up from one height below, and the outgoing text moves from 0 to -1, leaving
        // by one height. Each animation lasts 500 ms.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(500);
        return anim;
    }
}
