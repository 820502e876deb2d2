// Stand-in for the iFlytek speech SDK's RecognizerDialog (dictation dialog). Dictation runs on
// iFlytek's cloud service, which is not reachable here: the dialog initialises (onInit 0), keeps
// the parameters it is given, and when shown it displays and reports through its listener a
// SpeechError saying that no speech service can be reached, as the SDK does without a network.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {
    private Map<String, String> params = new HashMap<String, String>();
    private RecognizerDialogListener listener;
    private TextView message;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        message = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        message.setPadding(pad, pad, pad, pad);
        message.setGravity(Gravity.CENTER);
        setContentView(message);
        setCanceledOnTouchOutside(true);
        // 和 SDK 一样异步通知初始化结果
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
    }

    /** "params" 为 null 时清空全部参数 */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        SpeechError error = new SpeechError(SpeechError.ERROR_NO_NETWORK, "无法连接语音服务, 请检查网络");
        message.setText(error.getMessage() + " (错误码:" + error.getErrorCode() + ")");
        if (listener != null) {
            listener.onError(error);
        }
    }

    /** 释放: 关闭对话框, 丢掉监听和参数 */
    public void destroy() {
        dismiss();
        listener = null;
        params.clear();
    }
}
