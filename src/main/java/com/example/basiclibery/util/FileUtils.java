/*
 * Static helpers for file locations and names: the external storage root, a fixed pic.jpg in the
 * app's private files directory, and a file name built from the current time.
 */
package com.example.basiclibery.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件路径与文件名
 */
public class FileUtils {

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 拍照(身份证识别)保存的图片
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    /**
     * 以当前时间生成文件名
     */
    public static String setFileName() {
        // Gives 17 digits down to the millisecond, so two calls within the same millisecond return
        // the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }
}
