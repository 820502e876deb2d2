/*
 * Shrinks an image by a power-of-two sample size so its longer side is at most 800 pixels, writes
 * it as a JPEG at quality 80, and returns the decoded bitmap. The file is decoded twice: first
 * only the bounds, to choose the sample size, then the pixels.
 */
package com.lorvinia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapUtil {
    private static final int MAX_SIDE = 800;//压缩后长边的最大像素

    /**
     * 按比例缩小 srcPath 的图片, 以 JPEG 存到 savePath
     *
     * @return 缩小后的图片, 读不出图片或存不到 savePath 时为 null
     */
    public static Bitmap getBitmapFromFile(String srcPath, String savePath) {
        String path = srcPath.replace("file://", "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Example: a 3000-pixel side gives 3000, 1500, then 750, so sampleSize ends at 4 and the
        // result is about 750 pixels. If the bounds cannot be read the loop does not run, and the
        // second decode returns null.
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(savePath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
