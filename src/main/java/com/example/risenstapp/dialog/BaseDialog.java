/*
 * Base for the app's dialogs: subclasses set the protected listener and report the user's choice
 * through refreshPriorityUI, passing an Object whose type each subclass picks.
 */
package com.example.risenstapp.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类, 选择结果通过 PriorityListener 回传
 */
public class BaseDialog extends Dialog {
    protected PriorityListener listener;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 对话框的选择结果回调
     */
    public interface PriorityListener {
        void refreshPriorityUI(Object priority);
    }
}
