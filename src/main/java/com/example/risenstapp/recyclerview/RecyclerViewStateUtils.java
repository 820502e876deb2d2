/*
 * Reads and changes the state of the LoadingFooter held as the first footer of a
 * HeaderAndFooterRecyclerViewAdapter, creating and adding it on first use. Each method does
 * nothing, or reports Normal, when the RecyclerView's adapter is not that wrapper or no footer
 * exists yet. The casts require that the first footer is a LoadingFooter.
 */
package com.example.risenstapp.recyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 设置与读取 HeaderAndFooterRecyclerViewAdapter 尾部 LoadingFooter 的状态
 */
public class RecyclerViewStateUtils {

    /**
     * 数据不满一页时不显示尾部
     */
    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        // Returns early for a missing or finishing Activity, since that Activity is the Context a
        // new footer is built with.
        if (instance == null || instance.isFinishing()) {
            return;
        }
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (!(outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;
        // With pageSize 20 and 15 items, this returns without creating a footer, so a short first
        // page shows nothing below it.
        if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        LoadingFooter footerView;
        // Reuses the existing footer, so repeated calls never add a second one.
        if (adapter.getFooterViewsCount() > 0) {
            footerView = (LoadingFooter) adapter.getFooterView();
        } else {
            footerView = new LoadingFooter(instance);
            adapter.addFooterView(footerView);
        }
        footerView.setState(state);
        if (state == LoadingFooter.State.NetWorkError) {
            // Only the error state sets the listener; other states leave any earlier listener
            // attached.
            footerView.setOnClickListener(errorListener);
        }
        // Scrolls to the last position, which is the footer, so the new state is visible.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Unlike the overload above, this updates only an existing footer; it never creates one or
     * checks the page size.
     */
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter
                && ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getFooterViewsCount() > 0) {
            ((LoadingFooter) ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getFooterView()).setState(state);
        }
    }

    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if (outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter
                && ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getFooterViewsCount() > 0) {
            return ((LoadingFooter) ((HeaderAndFooterRecyclerViewAdapter) outerAdapter).getFooterView()).getState();
        }
        // Normal is reported when there is no footer, which matches a hidden footer.
        return LoadingFooter.State.Normal;
    }
}
