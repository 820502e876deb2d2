/*
 * Base activity for the app's screens. When AppStatusManager reports a forced kill, onCreate
 * restarts through the launch activity. Otherwise it fills the process-wide chat id, opens the
 * local database if its file exists and calls the setUpViewAndData hook. Subclasses do their setup
 * in that hook, not in onCreate, and must allow dbSql to be null. The other methods are helpers:
 * per-user values in SharedPreferences, an avatar lookup run on a background thread and delivered
 * through a Handler, address strings, partial URL encoding and file-opening intents.
 */
package com.lorvinia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.example.basiclibery.appstatus.AppStatusManager;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.utils.UtilPath;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 各页面的基类: 应用被回收后重走启动流程, 否则 setUpViewAndData; 聊天用户、通讯录地址、本地通讯录库与打开文件
 */
public class TCComActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Static, so one value is shared by every activity in the process. It is filled once by the
     * first onCreate with a non-empty id.
     */
    public static String sendUserId = "";//当前聊天用户, 如 user@fydj
    public SQLiteDatabase dbSql;//本地通讯录库
    /**
     * Computed per instance from UtilPath when the activity object is created.
     */
    public String databaseFilePath = UtilPath.DATABASE_PATH + "/" + UtilPath.DATABASE_FILENAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppStatusManager.getInstance().getAppStatus() == AppStatusManager.STATUS_FORCE_KILLED) {
            protectApp();
            // Returns before the hook, so a subclass's setUpViewAndData never runs on a restart.
            return;
        }
        if ("".equals(sendUserId) && !"".equals(MyApplication.getId())) {
            // Built as the lower-cased id, then "@", then TCHttpUrlUtil.ServerYUMING.
            sendUserId = MyApplication.getId().toLowerCase() + "@" + TCHttpUrlUtil.ServerYUMING;
        }
        // Opened only when the file is already there; otherwise dbSql stays null for the
        // activity's lifetime.
        if (new File(databaseFilePath).exists()) {
            dbSql = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
        }
        setUpViewAndData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (dbSql != null && dbSql.isOpen()) {
            // Closed here, so subclasses must not keep dbSql past onDestroy.
            dbSql.close();
        }
        super.onDestroy();
    }

    /**
     * Empty hook that subclasses override.
     */
    public void setUpViewAndData(Bundle savedInstanceState) {
    }

    /**
     * 应用被系统回收后重新进入: 从启动页重走流程
     */
    public void protectApp() {
        // Returns null when the package has no launch activity; the activity still finishes.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    public String getResourcesString(int id) {
        return getResources().getString(id);
    }

    /**
     * Same as getResourcesString.
     */
    public String getStr(int id) {
        return getResourcesString(id);
    }

    /**
     * 当前聊天用户, 如 user@fydj
     */
    public String getAreaUserName() {
        // Falls back to the static sendUserId until setUserName has stored a value.
        return getSharedPreferences("tcUser", MODE_PRIVATE).getString("userName", sendUserId);
    }

    public void setUserName(String userName) {
        // commit writes synchronously on the calling thread.
        getSharedPreferences("tcUser", MODE_PRIVATE).edit().putString("userName", userName).commit();
    }

    /**
     * 用户(user@fydj)的头像id
     */
    public String getSpAvatarid(String userId) {
        // Empty string when no id is stored for that user.
        return getSharedPreferences("tcAvatar", MODE_PRIVATE).getString(userId, "");
    }

    public void setSpAvatarid(String userId, String avatarid) {
        getSharedPreferences("tcAvatar", MODE_PRIVATE).edit().putString(userId, avatarid).commit();
    }

    /**
     * 取用户头像id, 以消息 3 交给 handler
     */
    public void getAvatar(final JsonUtile jsonUtile, final Handler handler, String userid) {
        // userid is appended to the query exactly as given.
        final String url = TCHttpUrlUtil.URL + "plugins/linktimeuserinfo/linktimeuserinfo?act=getAvatar&userid=" + userid;
        new Thread() {
            public void run() {
                // The HTTP call and parsing run on a new thread. The result arrives as msg.obj
                // with what = 3 on the handler's own looper thread.
                Message msg = handler.obtainMessage(3, jsonUtile.togetAvatar(new TCHttpUtil().httpGet(url)));
                handler.sendMessage(msg);
            }
        }.start();
    }

    public String getAreaPhoneBookUrl() {
        return MyApplication.PHONEBOOK;
    }

    /** the detail action without its query: the callers add "?cractUuid=" and the uuid */
    public String getAreaPhoneBookDetailUrl() {
        String url = MyApplication.PHONEBOOKDETAIL;
        // Keeps everything before the first '?', so "a/b?x=1" becomes "a/b".
        return url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
    }

    /**
     * 只编码地址中的非 ASCII 字符(中文等), 地址结构不变
     */
    public String Utf8URLencode(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // ASCII characters, including spaces and reserved characters, pass through unchanged.
            // Each other character becomes its UTF-8 percent escapes, so a Chinese character turns
            // into three %XX groups.
            if (c < 128) {
                result.append(c);
            } else {
                try {
                    result.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always available in Java, so in practice this fallback isn't
                    // reached.
                    result.append(c);
                }
            }
        }
        return result.toString();
    }

    public void showDialog(String warn) {
        new AlertDialog.Builder(this).setMessage(warn).setPositiveButton("确定", null).show();
    }

    /**
     * 按扩展名打开本地文件
     */
    public static Intent openFile(String filePath, String type) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), mime == null ? "*/*" : mime);
        return intent;
    }

    /**
     * 打开下载好的文件
     */
    public static Intent openDonwload(String filePath, String type) {
        String name = new File(filePath).getName();
        // Prefers the file's own extension and uses type only when the name has no dot;
        // "report.PDF" yields "PDF", which openFile lower-cases.
        return openFile(filePath, name.lastIndexOf(".") == -1 ? type : name.substring(name.lastIndexOf(".") + 1));
    }

    public static class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
