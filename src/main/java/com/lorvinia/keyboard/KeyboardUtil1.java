package com.lorvinia.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.risen.tclibrary.R;

/**
 * 通讯录搜索用的自定义键盘 (页面中的 KeyboardView01) 与它服务的输入框
 */
public class KeyboardUtil1 {
    private static View keyboardView;
    private static EditText editText;

    public KeyboardUtil1(Activity activity, EditText edit) {
        keyboardView = activity.findViewById(R.id.KeyboardView01);
        editText = edit;
    }

    /**
     * 收起自定义键盘, 同时收起输入框的软键盘
     */
    public static void hideKeyboard() {
        if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        }
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
