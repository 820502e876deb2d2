/*
 * Wraps another RecyclerView adapter and appends footer views after its items. Positions below the
 * inner item count go to the inner adapter, and the rest map to footers in the order they were
 * added. Inner change events are relayed with unchanged positions, which holds because footers
 * always come after every inner item. Footers get view types counted up from a fixed sentinel, and
 * onCreateViewHolder reverses that offset to find the view; no header list exists here.
 */
package com.example.risenstapp.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装一个 RecyclerView.Adapter, 在其后加上尾部视图(加载更多)
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Base view type for footers; footer i gets this value plus i. For example, with 10 inner
     * items, position 11 yields MIN_VALUE + 2. The inner adapter must not use types in this range.
     */
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE + 1;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    private List<View> mFooterViews = new ArrayList<View>();

    /**
     * Relays inner changes one-for-one, since inner positions equal outer positions.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    /**
     * Refreshes the whole list so the new trailing position is laid out.
     */
    public void addFooterView(View footer) {
        mFooterViews.add(footer);
        notifyDataSetChanged();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    /**
     * Returns only the first footer, or null when none has been added.
     */
    public View getFooterView() {
        return mFooterViews.isEmpty() ? null : mFooterViews.get(0);
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 inner items and one footer, position 10 is the footer and gets
        // TYPE_FOOTER_VIEW + 0.
        int innerCount = mInnerAdapter.getItemCount();
        if (position >= innerCount) {
            return TYPE_FOOTER_VIEW + position - innerCount;
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses the type offset. Inner types of zero or more wrap around to a negative value or
        // Integer.MAX_VALUE, both outside the footer range, so they fall through to the inner
        // adapter.
        int footer = viewType - TYPE_FOOTER_VIEW;
        if (footer >= 0 && footer < mFooterViews.size()) {
            View view = mFooterViews.get(footer);
            // A view can have only one parent, so the footer is detached from any earlier parent
            // before a new holder wraps it.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // ViewHolder is abstract, so an empty anonymous subclass just wraps the footer view.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer positions are not bound; their content is set directly on the footer view.
        if (position < mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }
}
