/*
 * Classifies files by lower-cased extension against fixed lists and builds ACTION_VIEW intents for
 * the app in WPS_PACKAGE. The intents carry that app's launch extras, read from SettingPreference.
 * A main-thread toast helper is included.
 */
package com.example.risenstapp.wps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * wps 打开文档用的工具: 判断文件类型, 生成带 wps 第三方参数的打开 Intent
 */
public class WPSUtil {
    public static final String WPS_PACKAGE = "com.kingsoft.moffice_pro";
    /**
     * All entries are lower case, because getExtension lower-cases before it compares.
     */
    private static final String[] DOC_TYPES = {"doc", "docx", "wps", "wpt", "dot", "dotx", "txt", "rtf"};
    private static final String[] EXCEL_TYPES = {"xls", "xlsx", "et", "ett", "csv"};
    private static final String[] PPT_TYPES = {"ppt", "pptx", "dps", "dpt", "pps", "pot"};

    /**
     * wps 能打开的文件(文档、表格、演示、pdf)
     */
    public static boolean IsWPSFile(File file) {
        // Only the file name is checked; the file doesn't have to exist.
        String ext = getExtension(file.getName());
        return isPDFFile(file.getName()) || contains(DOC_TYPES, ext) || contains(EXCEL_TYPES, ext) || contains(PPT_TYPES, ext);
    }

    public static boolean isPDFFile(String path) {
        return "pdf".equals(getExtension(path));
    }

    public static boolean isPptFile(String path) {
        return contains(PPT_TYPES, getExtension(path));
    }

    public static boolean isExcelFile(String path) {
        return contains(EXCEL_TYPES, getExtension(path));
    }

    /**
     * 打开文档的 Intent, 参数取自 SettingPreference(用户名、打开方式), 并要求 wps 保存、关闭时发广播
     *
     * @param isAIDL true 时交给 wps 服务(OfficeService)打开, 不指定 wps 的包
     */
    public static Intent getOpenIntent(Context context, String path, boolean isAIDL) {
        SettingPreference settingPreference = new SettingPreference(context);
        Bundle bundle = new Bundle();
        // OpenMode defaults to "Normal" and UserName to an empty string when they were never
        // saved.
        bundle.putString("OpenMode", settingPreference.getSettingParam("OpenMode", "Normal"));
        bundle.putString("UserName", settingPreference.getSettingParam("UserName", ""));
        bundle.putBoolean("SendSaveBroad", true);
        bundle.putBoolean("SendCloseBroad", true);
        // Sends this app's own package name along with the save and close broadcast requests.
        bundle.putString("ThirdPackage", context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A plain file URI built from the path; no MIME type is set here.
        intent.setData(Uri.fromFile(new File(path)));
        intent.putExtras(bundle);
        if (!isAIDL) {
            // Without AIDL, the intent is limited to that single package. With it, any matching
            // handler may be offered.
            intent.setPackage(WPS_PACKAGE);
        }
        return intent;
    }

    /**
     * 打开 pdf 的 Intent(参数同 getOpenIntent)
     */
    public static Intent getPDFOpenIntent(Context context, String path, boolean isAIDL) {
        Intent intent = getOpenIntent(context, path, isAIDL);
        // setDataAndType replaces the data set above and adds the PDF type; all extras and flags
        // are kept.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
        return intent;
    }

    /**
     * 可在子线程中调用
     */
    public static void showToast(final Context context, final String msg) {
        // Posting to the main looper makes this callable from any thread; the toast shows on the
        // next main-loop turn.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static String getExtension(String path) {
        // A name without a dot gives an empty extension, which matches no list. "a.tar.DOCX" gives
        // "docx", and a trailing dot gives an empty string.
        if (path == null || path.lastIndexOf('.') == -1) {
            return "";
        }
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean contains(String[] types, String ext) {
        for (String type : types) {
            if (type.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
