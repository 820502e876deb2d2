/*
 * Wraps a full-size CameraView and saves each photo it takes. takePicture gives CameraView a
 * callback that writes the JPEG bytes to a new file under mRootPath, named by the current millis,
 * after creating the directories. It then decodes the same bytes to a Bitmap and calls
 * onTakePictureEnd, then onAnimtionEnd with ifSave true. setRootPath has to be called before a
 * picture arrives. If writing fails, the partial file is deleted, the error is logged and neither
 * listener method runs.
 */
package com.example.risenstapp.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照控件: 里面是相机预览CameraView, takePicture把照片存到rootPath下再回调。
 */
public class CameraContainer extends FrameLayout {

    private CameraView mCameraView;
    private String mRootPath; // 照片保存目录

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code, with null attributes.
        mCameraView = new CameraView(context, null);
        addView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFlashMode(CameraView.FlashMode flashMode) {
        mCameraView.setFlashMode(flashMode);
    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    /**
     * 拍照并保存为 rootPath/时间.jpg
     */
    public void takePicture(final TakePictureListener listener) {
        mCameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File file = new File(mRootPath, System.currentTimeMillis() + ".jpg");
                file.getParentFile().mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        // Closed in finally, so the stream is released even when write throws.
                        out.close();
                    }
                } catch (IOException e) {
                    file.delete();
                    Log.e("CameraContainer", "save picture failed", e);
                    return;
                }
                // Decoded from the bytes in memory rather than read back from the file.
                // decodeByteArray returns null for data it can't decode, and that null is passed
                // to the listener.
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                listener.onTakePictureEnd(bm, file.getPath());
                listener.onAnimtionEnd(bm, true);
            }
        });
    }

    /**
     * 拍照回调
     */
    public interface TakePictureListener {
        /** 照片已保存, fileName为文件路径 */
        void onTakePictureEnd(Bitmap bm, String fileName);

        void onAnimtionEnd(Bitmap bm, boolean ifSave);
    }
}
