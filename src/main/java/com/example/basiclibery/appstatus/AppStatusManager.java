/*
 * Holds one process-wide status flag in an eagerly created singleton. A new process always starts
 * at STATUS_FORCE_KILLED, so the flag reads STATUS_NORMAL only after setAppStatus(STATUS_NORMAL)
 * has run in that same process.
 */
package com.example.basiclibery.appstatus;

/**
 * 应用状态: 被系统回收后重新进入时为 STATUS_FORCE_KILLED, 从启动页正常进入后为 STATUS_NORMAL
 */
public class AppStatusManager {
    public static final int STATUS_FORCE_KILLED = -1;
    public static final int STATUS_NORMAL = 2;

    private static AppStatusManager instance = new AppStatusManager();
    private int appStatus = STATUS_FORCE_KILLED;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
