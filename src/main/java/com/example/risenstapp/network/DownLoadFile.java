/*
 * Downloads files on a background thread into BasicApplication.photoPath and opens local files
 * with ACTION_VIEW by MIME type. donwloadFile streams the response to disk and broadcasts
 * "com.download" at most once per new whole percent below 100, then sends a final broadcast with
 * 1. On failure it deletes the partial file and posts a toast to the main thread through mHandler.
 * getExtension is shared by openDonwload, which picks the MIME type, and by getMIMEType, which
 * picks an icon resource.
 */
package com.example.risenstapp.network;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 附件下载与打开。下载进度以 "com.download" 广播发出: data 为 0~1 的进度, fileUrl 为本地文件路径,
 * 下载完成时 data 为 1; 接收方在完成时调用 openDonwload 打开文件。
 */
public class DownLoadFile {
    private static final String TAG = "DownLoadFile";
    private Context mContext;
    /**
     * Bound to the main looper so that toasts posted from the download thread run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DownLoadFile(Context context) {
        mContext = context;
    }

    /**
     * 注册下载广播 ("com.download"、"appDownload") 的接收者: Android 13 起只收本应用发出的广播
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The RECEIVER_NOT_EXPORTED constant only exists from TIRAMISU on, hence the version check
        // before using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 在子线程中下载到附件目录
     *
     * @param fileUrl  下载地址
     * @param fileName 保存的文件名
     * @param fileSize 服务端给出的文件大小(仅显示用)
     */
    public void donwloadFile(final String fileUrl, final String fileName, final String fileSize) {
        LogUtil.d(TAG, "下载:" + fileUrl + " " + fileName + " " + fileSize);
        new Thread() {
            @Override
            public void run() {
                // If the directory cannot be made, the FileOutputStream below throws and the
                // failure path runs.
                File dir = new File(BasicApplication.photoPath);
                dir.mkdirs();
                // A file that already has this name is overwritten.
                File file = new File(dir, fileName);
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // 地址中的中文、空格等按 UTF-8 编码 (手机的连接会这样做, JVM 的不会)
                    conn = (HttpURLConnection) new URL(Uri.encode(fileUrl, ":/?&=%#;@+,$!*'()~[]")).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // The login session cookie goes with the request only when JSESSIONID is
                    // non-empty.
                    if (!"".equals(CommonActivitySupport.JSESSIONID)) {
                        conn.setRequestProperty("Cookie", CommonActivitySupport.JSESSIONID);
                    }
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // Any final status other than 200 is turned into an IOException so it
                        // takes the failure path.
                        throw new IOException("http " + conn.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length; then no
                    // intermediate progress is sent, only the final 1.
                    long total = conn.getContentLength();
                    in = conn.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            // Long arithmetic keeps done × 100 from overflowing on large files,
                            // e.g. 450000 of 1000000 bytes gives 45.
                            int percent = (int) (done * 100 / total);
                            // 每增加 1% 通知一次, 完成由下面单独通知
                            if (percent > lastPercent && percent < 100) {
                                lastPercent = percent;
                                // The broadcast carries the fraction, 0.45 in that example, not
                                // the percent.
                                sendProgress((double) done / total, file.getPath());
                            }
                        }
                    }
                    // The file is closed before the final broadcast, so a receiver that opens it
                    // on 1 reads the complete data.
                    out.close();
                    in.close();
                    sendProgress(1, file.getPath());
                } catch (IOException e) {
                    LogUtil.e(TAG, "下载失败:" + e.toString());
                    // Streams are closed before the delete so the file is no longer held open; the
                    // finally block closes them again, which closeQuietly tolerates.
                    closeQuietly(out);
                    closeQuietly(in);
                    // A failed download leaves no partial file, and receivers get no broadcast
                    // with 1 for it.
                    file.delete();
                    showToast("文件下载失败");
                } finally {
                    closeQuietly(out);
                    closeQuietly(in);
                    if (conn != null) {
                        // disconnect runs on both the success and the failure path.
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * data is put as a double, so receivers read it with getDoubleExtra.
     */
    private void sendProgress(double data, String filePath) {
        Intent intent = new Intent("com.download");
        intent.putExtra("data", data);
        intent.putExtra("fileUrl", filePath);
        mContext.sendBroadcast(intent);
    }

    private void showToast(final String msg) {
        // Goes through mHandler because showToast is called from the download thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 用手机中能打开该类型文件的应用打开本地文件
     */
    public void openDonwload(String filePath) {
        File file = new File(filePath);
        // A file deleted since the download gives a toast instead of launching a viewer.
        if (!file.exists()) {
            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按文件扩展名取文件图标
     */
    public int getMIMEType(String fileName) {
        // Returns a mipmap resource id picked by the lowercased extension, e.g. "Report.DOCX"
        // gives R.mipmap.word; an unlisted extension, or a name without a dot, gives
        // R.mipmap.text_icon.
        String ext = getExtension(fileName);
        if ("doc".equals(ext) || "docx".equals(ext) || "wps".equals(ext)) {
            return R.mipmap.word;
        } else if ("xls".equals(ext) || "xlsx".equals(ext) || "et".equals(ext)) {
            return R.mipmap.excel;
        } else if ("ppt".equals(ext) || "pptx".equals(ext) || "dps".equals(ext)) {
            return R.mipmap.ppt;
        } else if ("pdf".equals(ext)) {
            return R.mipmap.pdf;
        } else if ("txt".equals(ext)) {
            return R.mipmap.txt;
        } else if ("zip".equals(ext) || "rar".equals(ext) || "7z".equals(ext)) {
            return R.mipmap.rar;
        } else if ("jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "gif".equals(ext) || "bmp".equals(ext)) {
            return R.mipmap.picture_icon;
        } else if ("mp3".equals(ext) || "amr".equals(ext) || "wav".equals(ext) || "m4a".equals(ext)) {
            return R.mipmap.audio_icon;
        } else if ("apk".equals(ext)) {
            return R.mipmap.apk_icon;
        } else if ("exe".equals(ext)) {
            return R.mipmap.exe;
        }
        return R.mipmap.text_icon;
    }

    private static String getExtension(String fileName) {
        // null or a name without a dot gives "".
        if (fileName == null || fileName.lastIndexOf('.') == -1) {
            return "";
        }
        // Takes the text after the last dot, lowercased with Locale.ROOT so the result does not
        // depend on the device language; "a.tar.GZ" gives "gz", and a trailing dot gives "".
        return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }
}
