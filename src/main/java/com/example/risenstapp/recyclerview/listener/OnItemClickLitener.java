/*
 * Callbacks for a tap or a long press on the list item at a given position.
 */
package com.example.risenstapp.recyclerview.listener;

import android.view.View;

/**
 * 列表项点击与长按
 */
public interface OnItemClickLitener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
