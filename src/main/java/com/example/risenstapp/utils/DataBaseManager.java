/*
 * Keeps one process-wide read-write SQLiteDatabase opened at UtilPath.DATABASE_PATH plus
 * DATABASE_FILENAME. openDatabase is called without a create flag, so the file must already exist
 * there. getInstance is synchronized so that only one open happens.
 */
package com.example.risenstapp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.basiclibery.util.LogUtil;

/**
 * 打开从 assets 复制到 UtilPath 下的通讯录数据库(risendb_YH), 全局一个实例
 */
public class DataBaseManager {
    private static DataBaseManager instance;
    private SQLiteDatabase database;

    private DataBaseManager(Context context) {
        String path = UtilPath.DATABASE_PATH + "/" + UtilPath.DATABASE_FILENAME;
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        LogUtil.i("DataBaseManager", "打开数据库:" + path);
    }

    public static synchronized DataBaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseManager(context);
        }
        return instance;
    }
}
