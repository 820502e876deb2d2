/*
 * Supplies images for Html.fromHtml shown in a TextView. getDrawable returns an empty URLDrawable
 * at once and starts an ImageLoader download for the source. When the download completes, the
 * bitmap and bounds go onto that same drawable, and the text is set again so the TextView lays out
 * with the new size. Until then the drawable draws nothing.
 */
package com.example.risenstapp.util.htmlimg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html.fromHtml 的图片加载: &lt;img&gt; 先占位, 图片下载后画入并刷新 TextView
 */
public class URLImageGetter implements Html.ImageGetter {
    private TextView textView;

    public URLImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                // 比 TextView 宽的图片按宽度等比缩小
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                urlDrawable.bitmap = loadedImage;
                urlDrawable.setBounds(0, 0, width, height);
                // 重新设置文字, 让 TextView 按图片大小重新排版
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    private static class URLDrawable extends BitmapDrawable {
        Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                // A null source rect draws the whole bitmap, scaled into the bounds set after
                // loading.
                canvas.drawBitmap(bitmap, null, getBounds(), getPaint());
            }
        }
    }
}
