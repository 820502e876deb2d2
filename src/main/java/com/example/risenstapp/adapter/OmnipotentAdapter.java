/*
 * Generic list adapter base: getView gets a reused or freshly inflated OmnipotentViewHodler for
 * the given layout. It passes the row item, the holder and the position to the subclass's
 * cutomeView, which fills the views in. The list passed in must not be null, since getCount calls
 * size on it directly.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 *
 * 万能Adapter
 */
public abstract class OmnipotentAdapter<T> extends BaseAdapter {
    private List<T> listdata;
    private Context context;
    private int layoutId;
	private OmnipotentViewHodler omnipotentViewHodler;

    public OmnipotentAdapter(List<T> listdata, Context context, int layoutId) {
        this.listdata = listdata;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public T getItem(int i) {
        return listdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        omnipotentViewHodler=OmnipotentViewHodler.get(context, convertView, viewGroup, layoutId, position);

        View view = omnipotentViewHodler.getConvertView();

        // Called on every bind, so cutomeView must set each view it uses, or recycled content
        // shows through.
        cutomeView(getItem(position), omnipotentViewHodler, position);
        return view;
    }

    //抽象方法，不同Item子项
    public abstract void cutomeView(T t, OmnipotentViewHodler holder, int position);
    
}
