/*
 * Shows a back-camera preview on this surface through android.hardware.Camera. The camera is
 * opened when the view attaches and released when it detaches. Preview starts when the surface is
 * created and stops when it is destroyed. Each camera use checks for null, since opening can fail.
 * The last flash mode is remembered and applied again after opening, and takePicture restarts the
 * preview before passing the JPEG bytes on.
 */
package com.example.risenstapp.view.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览: 显示时打开后置摄像头, 移除时释放。
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraView";

    private Camera mCamera;
    /**
     * Kept even while no camera is open, so a mode set before attach is applied in
     * onAttachedToWindow.
     */
    private FlashMode mFlashMode = FlashMode.OFF;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Camera.open() returns the first back-facing camera, or null on a device without one;
            // it throws RuntimeException when it can't connect.
            mCamera = Camera.open();
            setFlashMode(mFlashMode);
        } catch (RuntimeException e) {
            // 没有相机或相机被占用
            Log.e(TAG, "open camera failed", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mCamera != null) {
            // Preview is stopped before release; mCamera is nulled so later surface callbacks and
            // takePicture do nothing.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no camera open, the surface stays blank.
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The camera stays open until detach, so the preview restarts if the surface is
            // created again while the view is attached.
            mCamera.stopPreview();
        }
    }

    /**
     * 设置闪光灯, 相机不支持该模式时不变
     */
    public void setFlashMode(FlashMode flashMode) {
        mFlashMode = flashMode;
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // getSupportedFlashModes returns null when there is no flash; an unsupported mode is only
        // stored.
        if (modes != null && modes.contains(flashMode.value)) {
            parameters.setFlashMode(flashMode.value);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * 拍照, 得到jpeg数据后重新开始预览
     */
    public void takePicture(final Camera.PictureCallback callback) {
        if (mCamera == null) {
            Log.e(TAG, "no camera");
            return;
        }
        // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Preview stops after a capture, so it is restarted before the caller gets the
                // data.
                camera.startPreview();
                callback.onPictureTaken(data, camera);
            }
        });
    }

    /**
     * 闪光灯模式
     */
    public enum FlashMode {
        ON(Camera.Parameters.FLASH_MODE_ON),
        OFF(Camera.Parameters.FLASH_MODE_OFF),
        AUTO(Camera.Parameters.FLASH_MODE_AUTO);

        private String value;

        FlashMode(String value) {
            this.value = value;
        }
    }
}
