/*
 * A horizontal scroll view that snaps to pages one view-width wide. On finger up or cancel, the
 * parent finishes its own handling first. The method then compares the scroll offset with the
 * current page start and turns forward, turns back, or snaps back.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 按页滑动的横向ScrollView, 一页为控件宽度(最后一页可以更窄, 如列表行右侧的菜单)。
 * 松手时滑过一段距离就翻到下一页/上一页, 否则回到当前页。
 */
public class MyScrollView extends HorizontalScrollView {

    /** 当前页, 0为第一页 */
    public int currentPage = 0;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            super.onTouchEvent(ev);
            int width = getWidth();
            if (width == 0) {
                return true;
            }
            int delta = getScrollX() - currentPage * width;
            // The threshold is a tenth of the width: at width 500 on page 0, stopping at 60 goes
            // to page 1, while 40 snaps back to 0.
            if (delta > width / 10) {
                nextPage();
            } else if (delta < -width / 10) {
                prePage();
            } else {
                smoothScrollTo(currentPage * width, 0);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 下一页
     */
    private void nextPage() {
        // Stays on the current page when the next page would start at or past the child's width.
        // smoothScrollTo clamps to the scroll range, so a narrower last page ends flush.
        if (getChildCount() > 0 && (currentPage + 1) * getWidth() < getChildAt(0).getWidth()) {
            currentPage++;
        }
        smoothScrollTo(currentPage * getWidth(), 0);
    }

    /**
     * 上一页
     */
    public void prePage() {
        if (currentPage > 0) {
            currentPage--;
        }
        smoothScrollTo(currentPage * getWidth(), 0);
    }
}
