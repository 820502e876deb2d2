/*
 * Starts the system gallery picker or the camera from an activity or a support fragment, and helps
 * read the results. Before capture, the camera path creates a uniquely named JPEG file under
 * TCApplication.photoPath and keeps it in saveFile. onActivityResult must therefore read saveFile
 * from the same instance that started the capture. getPath turns the Uri returned by the gallery
 * into a file path.
 */
package com.lorvinia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.TCApplication;

import java.io.File;
import java.util.UUID;

/**
 * 相册选图 (requestCode 4, 结果 data.getData()) 与拍照 (requestCode 2, 照片写到 saveFile)
 */
public class CrameUtils {
    private static final int REQUEST_ALBUM = 4;
    private static final int REQUEST_CAMERA = 2;
    /**
     * 最近一次拍照的照片文件
     */
    public File saveFile;

    public void album(Activity activity) {
        activity.startActivityForResult(albumIntent(), REQUEST_ALBUM);
    }

    public void album(Fragment fragment) {
        fragment.startActivityForResult(albumIntent(), REQUEST_ALBUM);
    }

    public void camera(Activity activity) {
        activity.startActivityForResult(cameraIntent(), REQUEST_CAMERA);
    }

    public void camera(Fragment fragment) {
        fragment.startActivityForResult(cameraIntent(), REQUEST_CAMERA);
    }

    private Intent albumIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private Intent cameraIntent() {
        File dir = new File(TCApplication.photoPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each call replaces saveFile. If a second capture starts before the first one returns,
        // the reference to the first file is lost.
        saveFile = new File(dir, UUID.randomUUID().toString().replace("-", "") + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to write the full-size image to this file instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
        return intent;
    }

    /**
     * 相册返回的 Uri 转为文件路径: file 直接取路径, content 查媒体库的 DATA 列
     */
    public String getPath(Context context, Uri uri) {
        // Returns "" for a null Uri, a failed query, or a missing row or column.
        if (uri == null) {
            return "";
        }
        // A file Uri already carries the path. Any other scheme is looked up through the content
        // resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && column != -1) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }
}
