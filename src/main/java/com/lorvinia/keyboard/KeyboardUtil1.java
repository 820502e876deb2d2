/*
 * Keeps one custom keyboard view and one input field in static weak references, so hideKeyboard
 * can be called statically from anywhere. Each constructor call replaces both targets.
 * hideKeyboard hides the custom view and dismisses the system soft keyboard for the field. It
 * skips any target that was never set or has already been collected.
 */
package com.lorvinia.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import com.risen.tclibrary.R;

/**
 * 通讯录搜索用的自定义键盘 (页面中的 KeyboardView01) 与它服务的输入框
 */
public class KeyboardUtil1 {
    /**
     * Held weakly so that the views of a finished activity can still be garbage collected while
     * these static fields exist.
     */
    private static WeakReference<View> keyboardView;
    private static WeakReference<EditText> editText;

    public KeyboardUtil1(Activity activity, EditText edit) {
        keyboardView = new WeakReference<View>(activity.findViewById(R.id.KeyboardView01));
        editText = new WeakReference<EditText>(edit);
    }

    /**
     * 收起自定义键盘, 同时收起输入框的软键盘
     */
    public static void hideKeyboard() {
        View keyboard = keyboardView != null ? keyboardView.get() : null;
        if (keyboard != null && keyboard.getVisibility() == View.VISIBLE) {
            keyboard.setVisibility(View.GONE);
        }
        EditText edit = editText != null ? editText.get() : null;
        if (edit != null) {
            InputMethodManager imm = (InputMethodManager) edit.getContext()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }
}
