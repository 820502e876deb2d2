/*
 * Holds one inflated item view and a cache of its child lookups; the holder stores itself in the
 * view's tag, so get can hand it back when the list recycles that view.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OmnipotentViewHodler {
    private final SparseArray<View> mViews;
    private View mConvertView;


    private OmnipotentViewHodler(Context context, ViewGroup parent, int layoutId, int position) {
        mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static OmnipotentViewHodler get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new OmnipotentViewHodler(context, parent, layoutId, position);
        }
        // Assumes convertView was made here with the same layout; a tag of another type throws
        // ClassCastException.
        return (OmnipotentViewHodler) convertView.getTag();
    }


    /**
     * 通过view的id来获取控件，如果该控件不存在，就创建，并且放入Sparsearray中
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // An id that is not found stores null, so it is searched for again next time.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView(){
        return mConvertView;
    }
}
