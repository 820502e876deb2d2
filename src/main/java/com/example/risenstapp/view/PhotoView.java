/*
 * Zooms with the view's own scale and translation, not an image matrix. Pinch and double tap go
 * through setZoom, which clamps the scale to 1..4 and re-clamps the translation. Single-finger
 * moves pan through moveBy. onTouchEvent feeds both detectors and asks the parent not to intercept
 * while zoomed or multi-touch. It then tracks the finger for panning and consumes every event.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: 双指缩放(1~4倍), 双击在1倍和2倍间切换, 放大后单指拖动。
 * 未放大时不拦截横向滑动, 外层ViewPager照常翻页。
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private float scale = 1f;
    private float lastX;
    private float lastY;
    private boolean skipMove; // 手指数变化后的第一次移动只记位置
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to 1; at 1 it jumps to 2.
                setZoom(scale > 1f ? 1f : 2f);
                return true;
            }
        });
    }

    private void setZoom(float newScale) {
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        setScaleX(scale);
        setScaleY(scale);
        // Moving by zero re-applies the limits for the new scale, so zooming out pulls the image
        // back in; at scale 1 the limits are 0 and it recentres.
        moveBy(0, 0);
    }

    /**
     * 平移, 不让图片边缘离开控件
     */
    private void moveBy(float dx, float dy) {
        // Scaling about the centre adds (scale-1)*size/2 on each side. For width 400 at scale 2,
        // the shift is at most 200 px either way.
        float maxX = (scale - 1f) * getWidth() / 2f;
        float maxY = (scale - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // 放大后自己处理拖动, 不让ViewPager翻页
        getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because getX and getY are in the view's scaled,
                // translated frame, which moves under the finger while panning.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger is added or lifted, the tracked point can jump to another finger,
                // so the next move must not pan.
                skipMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (skipMove) {
                    skipMove = false;
                } else if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            default:
                break;
        }
        return true;
    }
}
