/*
 * One banner page: createView builds a stretched ImageView once for the holder, and UpdateUI loads
 * the page's image URL into it with the shared options.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.example.risenstapp.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的一页: 一张网络图片。
 */
public class NetworkImageHolderView implements Holder<String> {

    /**
     * Set only by createView, which must run before UpdateUI.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // MyApplication.options is the set built in BasicApplication, so banner images are cached
        // in memory and on disk like the rest of the app's images.
        ImageLoader.getInstance().displayImage(data, imageView, MyApplication.options);
    }
}
