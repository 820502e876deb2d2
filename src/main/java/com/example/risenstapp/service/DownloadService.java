/*
 * A started service that downloads an APK on a new thread for each start request. It writes the
 * file to the app's external files directory under the app title, then opens the system installer.
 * Progress goes out as local broadcasts carrying the list position and a new AppInfo holding only
 * status, percent and size text, so receivers match updates by position. Status moves from
 * connecting to downloading to complete, or to error on any I/O failure, when the partial file is
 * deleted.
 */
package com.example.risenstapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.model.AppInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 应用中心的安装包下载; 状态变化以本地广播通知列表(extra_position 列表位置, extra_app_info 带状态的应用),
 * 下载完成后打开安装界面
 */
public class DownloadService extends Service {
    public static final String ACTION_DOWNLOAD_BROAD_CAST = "com.example.risenstapp:action_download_broad_cast";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_APP_INFO = "extra_app_info";
    private static final String EXTRA_URL = "extra_url";
    private static final String TAG = "DownloadService";

    /**
     * 开始下载
     */
    public static void intentDownload(Context context, int position, String url, AppInfo info) {
        // Packs the list position, the URL and the Serializable AppInfo into the start Intent that
        // onStartCommand reads back.
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_APP_INFO, info);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extras are read on the calling thread before the worker starts; a missing position
        // becomes -1.
        final int position = intent.getIntExtra(EXTRA_POSITION, -1);
        final String url = intent.getStringExtra(EXTRA_URL);
        final AppInfo info = (AppInfo) intent.getSerializableExtra(EXTRA_APP_INFO);
        // Each start request gets its own thread, so several downloads can run at once, each
        // broadcasting its own position.
        new Thread() {
            @Override
            public void run() {
                download(position, url, info);
            }
        }.start();
        // Not sticky: after the process is killed the service is not restarted with this intent,
        // so the download does not resume.
        return START_NOT_STICKY;
    }

    private void download(int position, String url, AppInfo info) {
        sendBroadcast(position, AppInfo.STATUS_CONNECTING, null, null);
        // The title becomes the file name, so two apps with the same title write to the same file.
        File file = new File(getExternalFilesDir(null), info.getTitle() + ".apk");
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // The value is -1 when the server sends no length; then the percent stays 0 and the
            // total shows as -0.0M.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // With total 5,000,000 and done 1,250,000, the result is 25; the multiplication is
                // done in long.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Starting from -1 makes the first chunk broadcast, and after that only
                // whole-percent changes do, so there are at most 101 progress broadcasts for a
                // known length instead of one per 8 KB chunk.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    sendBroadcast(position, AppInfo.STATUS_DOWNLOADING, percent + "%", toMB(done) + "/" + toMB(total));
                }
            }
            // Closed before completion is reported and the installer opens, so the file is fully
            // written; the later close calls in finally find them already closed.
            out.close();
            in.close();
            // Uses done on both sides, so the size text is consistent even when the length was
            // unknown.
            sendBroadcast(position, AppInfo.STATUS_COMPLETE, "100%", toMB(done) + "/" + toMB(done));
            install(file);
        } catch (IOException e) {
            LogUtil.e(TAG, "下载失败:" + e.toString());
            // The output is closed before the partial file is deleted.
            closeQuietly(out);
            file.delete();
            sendBroadcast(position, AppInfo.STATUS_DOWNLOAD_ERROR, null, null);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 每次发出新的 AppInfo(只带状态), 不改动列表中的对象
     */
    private void sendBroadcast(int position, int status, String progress, String downloadPerSize) {
        // Local broadcasts stay inside this app's process; the list's own AppInfo is never
        // touched.
        AppInfo info = new AppInfo();
        info.setStatus(status);
        info.setProgress(progress);
        info.setDownloadPerSize(downloadPerSize);
        Intent intent = new Intent(ACTION_DOWNLOAD_BROAD_CAST);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_APP_INFO, info);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private static String toMB(long size) {
        // For example, 5,242,880 bytes gives "5.0M"; Locale.ROOT keeps a dot as the decimal point
        // in every device language.
        return String.format(Locale.ROOT, "%.1fM", size / 1024f / 1024f);
    }

    /**
     * Close errors are dropped because success or failure has already been decided by then.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 打开安装界面
     */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required to start an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
