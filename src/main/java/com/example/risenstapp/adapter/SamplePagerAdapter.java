/*
 * Shows a list of picture paths as swipeable pages, with one PhotoView per path loaded through
 * ImageLoader. instantiateItem builds each page view, adds it to the container at full size and
 * returns it as the page key. destroyItem removes that same view, and isViewFromObject matches
 * pages by identity.
 */
package com.example.risenstapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.TCApplication;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.view.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 描述：图片浏览adapter
 */

public class SamplePagerAdapter extends PagerAdapter {

    private List<String> picturepath;

    public SamplePagerAdapter(ScanPicActivity scanPicActivity,
                              List<String> picturepath) {
        this.picturepath = picturepath;
    }

    @Override
    public int getCount() {
        // The count is the list size, so an empty list gives zero pages.
        if (picturepath.size() > 0) {
            return picturepath.size();
        } else {
            return 0;
        }
    }

    @Override
    public View instantiateItem(ViewGroup container, int position){
        // Each page gets a new view rather than a reused one, so each page starts its own image
        // load.
        PhotoView photoView = new PhotoView(container.getContext());
        ImageLoader.getInstance().displayImage(picturepath.get(position), photoView, TCApplication.options);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so an identity check is enough.
        return view == ((View) object);
    }

}
