/*
 * Pages through a fixed list of ImageView instances supplied by the caller, adding each to the
 * pager when its page is created and removing it when the page is destroyed. Each ImageView is
 * itself the page key, so isViewFromObject compares by identity.
 */
package com.example.risenstapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class ShowImagesAdapter extends PagerAdapter {

    public ShowImagesAdapter(ArrayList<ImageView> mImageViews) {
        this.mImageViews = mImageViews;
    }

    private ArrayList<ImageView> mImageViews;

    @Override
    public int getCount() {
        return mImageViews == null ? 0 : mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same ImageView instance is added each time its page is created, so it must have no
        // parent at that moment; destroyItem removes it to allow that.
        ImageView image = mImageViews.get(position);
        container.addView(image);
        return image;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    /**
     * Return the Position of the specified View object in the data set.
     */
    @Override
    public int getItemPosition(Object object) {
        // notifyDataSetChanged then rebuilds every page instead of keeping the old ones.
        return POSITION_NONE;
    }
}
