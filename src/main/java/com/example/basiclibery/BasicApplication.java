/*
 * At process start, creates an AndroidMobile folder on external storage and keeps its path in
 * photoPath. It then initialises the shared Universal Image Loader instance with display options
 * that cache in memory and on disk and honour EXIF orientation, and keeps the same options in the
 * static options field for later display calls.
 */
package com.example.basiclibery;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 基础库的 Application: 图片加载与公用路径
 */
public class BasicApplication extends Application {
    public static int CONFIGCODE;//版本号
    public static String PHONEBOOK = "";//通讯录地址
    public static String photoPath = "";//照片与附件保存目录
    public static DisplayImageOptions options;//图片显示配置

    @Override
    public void onCreate() {
        super.onCreate();
        File dir = new File(Environment.getExternalStorageDirectory(), "AndroidMobile");
        dir.mkdirs();
        photoPath = dir.getPath();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // ImageLoader must be initialised before any displayImage call; Application.onCreate runs
        // before any activity is created, so screens can rely on it.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }
}
