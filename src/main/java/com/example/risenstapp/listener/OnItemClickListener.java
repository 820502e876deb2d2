/*
 * Callback for a tapped list row, carrying the view, its position and that row's data item.
 */
package com.example.risenstapp.listener;

import android.view.View;

/**
 * 列表项点击, 带回该项的数据
 */
public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T t);
}
