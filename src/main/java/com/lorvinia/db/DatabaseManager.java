/*
 * Shares one writable SQLite connection among callers through a reference count guarded by the
 * class lock. initializeInstance stores the helper once, and getInstance throws until that has
 * happened. openDatabase increments the count, and closeDatabase decrements it and closes the
 * connection when the count reaches zero, so every open must be matched by one close.
 */
package com.lorvinia.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 全局唯一的数据库连接: 各处 openDatabase 与 closeDatabase 成对使用, 计数归零时才真正关闭
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;
    private int mOpenCounter;
    private SQLiteDatabase mDatabase;

    /**
     * 只有第一次调用生效, 之后传入的 helper 被忽略
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // The connection is also reopened when the count is above one but the connection was
        // closed elsewhere, so this method never returns a closed handle.
        if (mOpenCounter == 1 || mDatabase == null || !mDatabase.isOpen()) {
            // 第一次打开或已被关闭时重新打开
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // Extra close calls cannot push the count below zero, but the close below still runs on
        // each such call while the count is zero.
        if (mOpenCounter > 0) {
            mOpenCounter--;
        }
        if (mOpenCounter == 0 && mDatabase != null) {
            // 没有使用者时关闭
            mDatabase.close();
        }
    }
}
