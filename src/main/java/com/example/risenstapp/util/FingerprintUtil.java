/*
 * Wraps the support-library fingerprint API in two steps, both using MyApplication.context.
 * callFingerPrint checks hardware, then a secure lock screen, then enrolled fingerprints, and
 * reports the first failing check or onSupport. CheckFingerPrint starts a scan and forwards each
 * system callback to the listener. The latest scan's CancellationSignal is kept in a static field
 * so cancel can stop it. A new scan replaces that signal without cancelling the previous one.
 */
package com.example.risenstapp.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.example.risenstapp.MyApplication;

public class FingerprintUtil {

    public interface OnCallBackListener{
        void onSupport(); //有设备传感器 且设备有锁屏 且有可用指纹
        void onSupportFailed();//判断硬件不支持
        void onInsecurity();//判断安全设备失败
        void onEnrollFailed();//判断指纹设备失败
    }
    public interface onCallBackCheckListener{
        void  onAuthenticationStart();//开始识别
        void  onAuthenticationError(int errMsgId,CharSequence errString);//识别出错
        void  onAuthenticationHelp(int helpMsgId,CharSequence helpString);//识别返回帮助
        void  onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);//指纹识别成功
        void  onAuthenticationFailed();//识别失败
    }
    /**
     * At most one listener method fires per call. With a null listener the checks still run, but
     * nothing is reported.
     */
    public static void callFingerPrint(OnCallBackListener listener){
        FingerprintManagerCompat fingerprintManagerCompat =FingerprintManagerCompat.from(MyApplication.context);
        //判断硬件是否支持
        if (!fingerprintManagerCompat.isHardwareDetected()){
           if (listener!=null){
               listener.onSupportFailed();
           }
            return;
        }
        //判断安全设备是否安全-需要打开指纹与密码保护
        KeyguardManager keyguardManager= (KeyguardManager) MyApplication.context.getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardSecure is true only when the lock screen uses a PIN, pattern or password.
        if (!keyguardManager.isKeyguardSecure()){
            if(listener!=null){
                listener.onInsecurity();
            }
            return;
        }
        //判断是否有保存的指纹
        if (!fingerprintManagerCompat.hasEnrolledFingerprints()){
            if (listener!=null){
                listener.onEnrollFailed();
            }
            return;
        }
        if (listener!=null){
            listener.onSupport();
        }
    }

    /**
     * Shared across all callers, so cancel acts on whichever scan started last.
     */
    public static CancellationSignal cancellationSignal;
    public static void CheckFingerPrint(final onCallBackCheckListener listener){
        FingerprintManagerCompat fingerprintManagerCompat =FingerprintManagerCompat.from(MyApplication.context);
        if (listener!=null){
           // Fires before authenticate is called, so a start is reported even if the request then
           // ends in an error callback.
           listener.onAuthenticationStart();
        }

        cancellationSignal =new CancellationSignal();
        // Passes no crypto object, flags 0 and no handler. Each of the four callbacks forwards to
        // the listener only when it is non-null.
        fingerprintManagerCompat.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
               if (listener!=null){
                   listener.onAuthenticationError(errMsgId,errString);
               }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (listener!=null){
                    listener.onAuthenticationHelp(helpMsgId,helpString);
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (listener!=null){
                    listener.onAuthenticationSucceeded(result);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (listener!=null){
                    listener.onAuthenticationFailed();
                }
            }
        },null);
    }

    /**
     * Does nothing before the first scan. After that it cancels the stored signal, and repeat
     * calls act on the same signal.
     */
    public  static void cancel(){
        if (cancellationSignal!=null){
            cancellationSignal.cancel();
        }
    }
}
