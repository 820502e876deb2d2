/*
 * Holds one full-width ImageView and loads a URL into it through the shared ImageLoader with the
 * application's display options.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.risenstapp.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 顶部图片: 一张满宽的网络图片。不是View本身, 调用者把getImageView()加到自己的布局里。
 */
public class TopImageView {

    private ImageView imageView;

    public TopImageView(Context context) {
        imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 宽度铺满, 高度按图片比例
        imageView.setAdjustViewBounds(true);
        // With adjustViewBounds and wrap_content height, the view takes the image's aspect ratio,
        // so FIT_XY fills it without distortion.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void loadImage(String url) {
        ImageLoader.getInstance().displayImage(url, imageView, MyApplication.options);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
