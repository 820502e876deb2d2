package com.lorvinia.djim.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvinia.djim.util.Utils;

/**
 * 显示带表情的聊天文字
 */
public class GifTextView extends TextView {

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置文字, 其中的表情名称显示为表情图片. 表情为静态图片, handler 与 isGif 不起作用
     */
    public void setSpanText(Handler handler, String text, boolean isGif) {
        // The handler and isGif arguments are not read.
        setText(Utils.getEmotionContent(getContext(), this, text));
    }
}
