/*
 * A ListView with pull-to-refresh and load-more that adds nothing to XListView beyond its
 * constructor.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带下拉刷新头部和加载更多底部的列表(TabFormFragment的数据列表), 行为同XListView。
 */
public class XHeaderListView extends XListView {

    public XHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
