// Stand-in for EasyRecyclerView's BaseViewHolder: a RecyclerView holder that inflates its layout
// into the parent, finds views with $(id) and binds one item with setData.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    public abstract void setData(M data);

    protected Context getContext() {
        return itemView.getContext();
    }

    /** 条目在数据中的位置 */
    protected int getDataPosition() {
        return getAdapterPosition();
    }
}
