/*
 * Yes/no confirmation dialog built on the dialog_cancel layout. The constructor stores the texts
 * and the listener. onCreate fills in the message and button labels and hides the third button.
 * Each remaining button dismisses the dialog and then reports a Boolean through refreshPriorityUI.
 */
package com.example.risenstapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.risenstapp.R;

/**
 * 确认对话框: 点确认按钮回传 true, 点取消按钮回传 false
 */
public class NormalDialog extends BaseDialog {
    private String confirmText;
    private String cancelText;
    private String message;

    /**
     * @param confirmText 确认按钮文字, null 时为"确定"
     * @param cancelText  取消按钮文字, null 时为"取消"
     */
    public NormalDialog(Context context, int theme, String confirmText, String cancelText, String message,
                        PriorityListener listener) {
        super(context, theme);
        // Null texts are replaced here, so onCreate never sets a null label; an empty string is
        // kept as it is.
        this.confirmText = confirmText == null ? "确定" : confirmText;
        this.cancelText = cancelText == null ? "取消" : cancelText;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel);
        ((TextView) findViewById(R.id.tvMsgContext)).setText(message);
        // The shared layout has a third button, btnOther, which this dialog hides and never uses.
        findViewById(R.id.btnOther).setVisibility(View.GONE);
        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnConfirm.setText(confirmText);
        btnCancel.setText(cancelText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss comes before the callback, so a listener that opens another dialog does
                // not stack it on top of this one.
                dismiss();
                // true is autoboxed to Boolean because the interface takes Object; listener must
                // be non-null by the time of the click.
                listener.refreshPriorityUI(true);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.refreshPriorityUI(false);
            }
        });
    }
}
