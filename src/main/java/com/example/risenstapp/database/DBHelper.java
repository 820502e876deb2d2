/*
 * Provides the local search database. The constructor first copies a database file of the same
 * name from assets into the app's database directory, unless one is already there.
 * SQLiteOpenHelper then opens that file and calls onCreate, which creates the app2 table when it
 * does not exist yet.
 */
package com.example.risenstapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用搜索用的本地库(SearchActivity: apps.db 的 app2 表, 列 appName 名称, describe 描述, appIcon 图标)。
 * 随应用带在 assets 里, 第一次打开时复制到数据库目录; assets 里没有时建空表。
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public DBHelper(Context context, String name) {
        super(context, name, null, VERSION);
        // The copy can run here because SQLiteOpenHelper only opens the file on the first
        // getReadableDatabase or getWritableDatabase call, which comes after construction.
        copyShipped(context, name);
    }

    private static void copyShipped(Context context, String name) {
        File db = context.getDatabasePath(name);
        // An existing file is kept as it is, so a changed asset only takes effect once the
        // database file is gone.
        if (db.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(name);
            // Creates the databases directory, which may not exist yet on a fresh install.
            db.getParentFile().mkdirs();
            out = new FileOutputStream(db);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            // 没有随应用带的库或没复制完: 删掉不完整的文件, onCreate 建空表
            closeQuietly(out);
            // Deleting the partial file lets onCreate build an empty table instead of opening a
            // truncated database.
            db.delete();
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps this harmless when onCreate runs on a copied file that already
        // holds app2.
        db.execSQL("create table if not exists app2 (_id integer primary key autoincrement, appName text, describe text, appIcon text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
