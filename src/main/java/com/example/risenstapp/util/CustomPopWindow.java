/*
 * Builds a PopupWindow from a layout resource through a fluent builder. PopupWindowBuilder holds
 * one CustomPopWindow and writes the layout id, size, focus flag and dismiss listener straight
 * into its private fields. create() then calls build(), which inflates the layout and wraps it in
 * a PopupWindow set up from those fields. The order is fixed: setters first, then create(), then
 * showAtLocation or getPopupWindow, because the PopupWindow only exists after build().
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 以 Builder 方式创建的 PopupWindow
 */
public class CustomPopWindow {
    private Context mContext;
    private int mWidth;
    private int mHeight;
    private boolean mIsFocusable = true;
    private int mResLayoutId = -1;
    /**
     * Stays null until build() runs, so calling showAtLocation before create() has no window to
     * show.
     */
    private PopupWindow mPopupWindow;
    private PopupWindow.OnDismissListener mOnDismissListener;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    private void build() {
        // The layout is inflated with no parent, so its root layout_width and layout_height are
        // dropped, and the values given to size() decide the popup's size.
        View contentView = LayoutInflater.from(mContext).inflate(mResLayoutId, null);
        mPopupWindow = new PopupWindow(contentView, mWidth, mHeight);
        mPopupWindow.setFocusable(mIsFocusable);
        mPopupWindow.setOutsideTouchable(true);
        // 有背景时点击外部和返回键才能关闭
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        if (mOnDismissListener != null) {
            mPopupWindow.setOnDismissListener(mOnDismissListener);
        }
    }

    public static class PopupWindowBuilder {
        /**
         * Each builder wraps one instance, so calling create() again builds a new PopupWindow on
         * that same object.
         */
        private CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(int resLayoutId) {
            mCustomPopWindow.mResLayoutId = resLayoutId;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopWindow.mIsFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener onDismissListener) {
            mCustomPopWindow.mOnDismissListener = onDismissListener;
            return this;
        }

        public CustomPopWindow create() {
            mCustomPopWindow.build();
            return mCustomPopWindow;
        }
    }
}
