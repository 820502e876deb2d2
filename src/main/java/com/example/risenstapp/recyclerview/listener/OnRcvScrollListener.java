/*
 * Calls onLoadNextPage, which is empty here and meant to be overridden, when scrolling stops with
 * the last item visible. onScrolled records the last visible position, and onScrollStateChanged
 * checks it once the list goes idle.
 */
package com.example.risenstapp.recyclerview.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 滑到最后一项并停下时回调 onLoadNextPage
 */
public class OnRcvScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Updated only under a LinearLayoutManager or a subclass of it; otherwise it stays 0.
     */
    private int lastVisibleItemPosition;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With 20 items, this fires when the list is idle and the last visible position is 19; the
        // child count check skips an empty list.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.getChildCount() > 0
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
            onLoadNextPage();
        }
    }

    public void onLoadNextPage() {
    }
}
