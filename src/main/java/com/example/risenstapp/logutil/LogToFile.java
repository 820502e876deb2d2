/*
 * Appends tagged log lines to files under a Logs directory, which init must set up first; until
 * then each write is dropped with an error sent to logcat. The five level methods differ only in
 * the level character they pass to one synchronized writer. On every call, that writer opens the
 * target file in append mode, writes one line and closes it. Write failures are printed and
 * swallowed, so logging never throws to the caller.
 */
package com.example.risenstapp.logutil;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志记录类
 */
public class LogToFile {

    /**
     * Compile-time constant that gates every level method; setting it to false turns v, d, i, w
     * and e into no-ops.
     */
    public static final boolean DEBUG_FLAG = true;
    /**
     * 日志输出时的TAG
     */
    private static String TAG = "LogToFile";
    private static final char VERBOSE = 'v';
    private static final char DEBUG = 'd';
    private static final char INFO = 'i';
    private static final char WARN = 'w';
    private static final char ERROR = 'e';
    /**
     * 定义SimpleDateFormat
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    private static Date date = new Date();
    /**
     * Assigned only by init; a null value means init has not run and writes are skipped.
     */
    private static String logPath;//log日志存放路径

    // 初始化的时候要构造日志路径
    public static void init(Context context) {
        logPath = getFilePath(context) + "/Logs";
    }


    /**
     * Picks the app-specific external files directory when external storage is mounted or not
     * removable, and the internal files directory otherwise.
     */
    private static String getFilePath(Context context) {
        String cachePath = "";
        // 判断外部存储设备是否可用
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {

            cachePath = context.getExternalFilesDir(null).getPath();

        } else {
            // 使用app的内部存储目录
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }


    public static void v(String tag, String msg) {
        if (DEBUG_FLAG) {
            writeToFile(VERBOSE, tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_FLAG) {
            writeToFile(DEBUG, tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG_FLAG) {
            writeToFile(INFO, tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG_FLAG) {
            writeToFile(WARN, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_FLAG) {
            writeToFile(ERROR, tag, msg);
        }
    }


    /**
     * 具体实现日志的记录
     *
     * @param type 日志类型
     * @param tag  标签
     * @param msg  日志内容
     */
    private static synchronized void writeToFile(char type, String tag, String msg) {
        if (null == logPath) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }
        // The file name uses the same second-level pattern as the line timestamp, so lines written
        // in different seconds land in different files; dateFormat is shared but only used inside
        // this synchronized method.
        String fileName = logPath + "/log_" + dateFormat.format(new Date()) + ".log";
        // Line layout is timestamp, level char, tag and message separated by spaces, e.g. level e,
        // tag "Net" and msg "ok" give "<timestamp> e Net ok".
        String log = dateFormat.format(new Date()) + " " + type + " " + tag + " " + msg + "\n";
        // mkdirs also creates missing parents; its result is not checked, so a failure shows up as
        // the FileNotFoundException caught below.
        File path = new File(logPath);
        if (!path.exists()) {
            path.mkdirs();
        }

        // 将日志记录到指定文件中
        BufferedWriter writer = null;
        try {
            // The true flag opens in append mode so earlier lines in the same file are kept; the
            // writer uses the platform default charset.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, true)));
            writer.write(log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



}
