/*
 * Watches touches before its children do. From finger down until up or cancel, it asks the
 * ScrollView given to setScrollView not to intercept. Drags inside therefore reach the child
 * instead of scrolling the page. Until setScrollView is called it does nothing.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * 包住地图的布局: 手指在地图上时不让外层ScrollView拦截触摸, 地图才能拖动。
 */
public class MapContainer extends RelativeLayout {

    private ScrollView scrollView;

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollView != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                scrollView.requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false means this layout never steals events; children still receive them all.
        return false;
    }
}
