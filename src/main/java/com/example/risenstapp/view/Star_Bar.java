/*
 * Draws five star paths and clips a gold copy over each gray one, so a score of 3.5 lights three
 * stars and half the fourth. Touch down and move set the score from the finger's x position,
 * unless setIsMoved(true) turned touch off. setStarMark clamps to 0..5, rounds up in integer mode
 * and redraws. Star size and gap are 20 and 5 dp, converted with the screen density.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五角星评分条: 显示0~5分, 可滑动/点击打分。
 */
public class Star_Bar extends View {

    private static final int STAR_COUNT = 5;

    private float starMark = 0; // 分数
    private boolean readOnly = false;
    private boolean integerMark = false; // 只取整数分
    private int starSize; // 星星边长
    private int starSpace; // 星星间距
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path starPath = new Path();

    public Star_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        starSize = (int) (20 * density);
        starSpace = (int) (5 * density);
    }

    /**
     * @param isMoved true: 星星不能滑动, 只显示分数
     */
    public void setIsMoved(boolean isMoved) {
        this.readOnly = isMoved;
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    public void setStarMark(float mark) {
        if (integerMark) {
            // Rounding up makes 2.1 become 3, so touching anywhere past a star's left edge gives
            // that whole star.
            mark = (float) Math.ceil(mark);
        }
        starMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2, stars are 40 px with 10 px gaps: 5*40 + 4*10 = 240 px, plus padding.
        int width = STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpace + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (readOnly) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Stops a parent scroll container from taking over a drag across the stars.
            getParent().requestDisallowInterceptTouchEvent(true);
            float x = event.getX() - getPaddingLeft();
            // 第几颗星, 加上这颗星被按住的比例
            int index = (int) (x / (starSize + starSpace));
            // With 40 px stars and 10 px gaps, x = 75 gives index 1 and part (75-50)/40 = 0.625, a
            // score of 1.625. In a gap the part is capped at 1. A negative x gives a negative
            // score, which setStarMark clamps to 0.
            float part = Math.min(1, (x - index * (starSize + starSpace)) / starSize);
            setStarMark(index + part);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starSpace);
            buildStar(left, top);
            paint.setColor(Color.parseColor("#DDDDDD"));
            canvas.drawPath(starPath, paint);
            // starMark - i is 1 or more for full stars and between 0 and 1 for the partial star.
            // It is 0 or less for stars past the score, which then stay gray.
            float fill = Math.min(1, starMark - i);
            if (fill > 0) {
                // 亮星按分数的小数部分裁剪
                canvas.save();
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                paint.setColor(Color.parseColor("#FFB400"));
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top) {
        float r = starSize / 2f;
        float cx = left + r;
        float cy = top + r;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            // Ten points alternate between the full radius and 0.4 of it, 36 degrees apart,
            // starting straight up. y is subtracted because screen y grows downward.
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float radius = i % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
