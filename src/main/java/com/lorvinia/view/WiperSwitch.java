package com.lorvinia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关: 点击切换开/关并通知 OnChangedListener; setChecked 只改状态不通知
 */
public class WiperSwitch extends View implements View.OnClickListener {
    private boolean checked;
    private OnChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public WiperSwitch(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.OnChanged(this, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        // 轨道: 开为绿色, 关为灰色
        paint.setColor(checked ? Color.parseColor("#4CD964") : Color.parseColor("#D8D8D8"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        // 圆形滑块: 开在右, 关在左
        paint.setColor(Color.WHITE);
        float cx = checked ? w - r : r;
        canvas.drawCircle(cx, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }

    public interface OnChangedListener {
        void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
    }
}
