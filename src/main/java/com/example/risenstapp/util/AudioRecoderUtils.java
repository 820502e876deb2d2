/*
 * Records microphone audio as AMR-NB into a new file under BasicApplication.photoPath. startRecord
 * prepares and starts a MediaRecorder and begins a self-repeating Handler task that reports
 * loudness in decibels and elapsed time every 100 ms. stopRecord cancels that task, stops and
 * releases the recorder, reports the file path and returns the duration. A null recorder field
 * means nothing is recording, and the timer and stopRecord both check it. Create the instance on a
 * thread with a Looper, since the Handler is built with it.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音: 按住开始, 松开结束; 录音中定时回调音量分贝与时长, 结束时回调文件路径
 */
public class AudioRecoderUtils {
    private static final String TAG = "AudioRecoderUtils";
    /**
     * 音量刷新间隔(毫秒)
     */
    private static final int SPACE = 100;
    private Context mContext;
    private String filePath;
    private MediaRecorder mMediaRecorder;
    private long startTime;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    public AudioRecoderUtils(Context context) {
        mContext = context;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.audioStatusUpdateListener = listener;
    }

    /**
     * 开始录音, 文件存到附件目录
     */
    public void startRecord() {
        File dir = new File(BasicApplication.photoPath);
        dir.mkdirs();
        // The name comes from the current milliseconds, so each start writes a new file.
        filePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getPath();
        mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare and start; a wrong order throws IllegalStateException, which is caught
            // below.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // startTime is set only after start succeeds, so elapsed time excludes setup.
            startTime = System.currentTimeMillis();
            // The first update runs immediately, and each update then schedules the next.
            updateMicStatus();
            LogUtil.d(TAG, "开始录音:" + filePath);
        } catch (IllegalStateException | IOException e) {
            LogUtil.e(TAG, "录音失败:" + e.toString());
            // Nulling the field makes stopRecord return 0 and keeps the timer from running.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 停止录音, 回调 onStop 后返回录音时长(毫秒)
     */
    public long stopRecord() {
        // With nothing recording, such as after a failed start, this returns 0 and the listener is
        // not called.
        if (mMediaRecorder == null) {
            return 0L;
        }
        long endTime = System.currentTimeMillis();
        // The timer is removed before release so no tick reads a released recorder.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录音时间过短时 stop 会抛出异常
            LogUtil.e(TAG, "停止录音:" + e.toString());
        }
        // Release happens even when stop threw, and onStop still receives the path.
        mMediaRecorder.release();
        mMediaRecorder = null;
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onStop(filePath);
        }
        // For example, a start at 1000 ms and a stop at 3500 ms gives 2500 ms.
        return endTime - startTime;
    }

    /**
     * 更新麦克风状态(分贝)
     */
    private void updateMicStatus() {
        if (mMediaRecorder == null) {
            return;
        }
        // getMaxAmplitude gives the peak since its previous call, so each tick reports that
        // interval's peak.
        double ratio = (double) mMediaRecorder.getMaxAmplitude();
        double db = 0;
        // For example, amplitude 1000 gives 20 × log10(1000) = 60 dB; 0 or 1 stays 0, which avoids
        // taking the log of zero.
        if (ratio > 1) {
            db = 20 * Math.log10(ratio);
        }
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
        }
        mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
    }

    /**
     * Both callbacks run on the thread that calls into the recorder's Handler or stopRecord.
     */
    public interface OnAudioStatusUpdateListener {
        /**
         * 录音中
         *
         * @param db   当前声音分贝
         * @param time 录音时长
         */
        void onUpdate(double db, long time);

        /**
         * 停止录音
         *
         * @param filePath 保存路径
         */
        void onStop(String filePath);
    }
}
