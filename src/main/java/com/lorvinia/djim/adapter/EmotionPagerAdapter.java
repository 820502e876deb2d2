/*
 * Pages a fixed list of prebuilt GridViews. Each page object is the view itself, added to the
 * container on instantiation and removed on destruction.
 */
package com.lorvinia.djim.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * 表情/功能面板的分页, 每页一个 GridView
 */
public class EmotionPagerAdapter extends PagerAdapter {
    private List<GridView> gridViews;

    public EmotionPagerAdapter(List<GridView> gridViews) {
        this.gridViews = gridViews;
    }

    @Override
    public int getCount() {
        return gridViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The match is by identity because instantiateItem returns the GridView itself as the page
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(gridViews.get(position));
        return gridViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The GridView stays in the list after removal, so it is added back when the page is
        // instantiated again.
        container.removeView((View) object);
    }
}
