/*
 * Serializable holder for one app-center entry, so it can be passed whole in an Intent extra. It
 * carries the display fields, the onClick action and the APK address. The download state is kept
 * as a numeric status plus two strings already formatted for display.
 */
package com.example.risenstapp.model;

import java.io.Serializable;

/**
 * 应用中心的一个应用及其下载状态
 */
public class AppInfo implements Serializable {
    /**
     * 下载状态: 0 未下载, 1 连接中, 3 下载中, 4 暂停, 5 出错, 6 完成
     */
    public static final int STATUS_CONNECTING = 1;
    /**
     * Only four of the listed codes have constants here; 0, 2 and 4 have none.
     */
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_DOWNLOAD_ERROR = 5;
    public static final int STATUS_COMPLETE = 6;

    private String iconType;
    private String iconUrl;
    private String title;
    private String appDescription;
    private String onClick;
    private String apkUrl;
    /**
     * An int field starts at 0, so a new entry counts as not downloaded until setStatus is called.
     */
    private int status;
    /**
     * 下载进度, 如 "45%"
     */
    private String progress;
    /**
     * 已下载/总大小, 如 "1.2M/3.5M"
     */
    private String downloadPerSize;

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getOnClick() {
        return onClick;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * progress and downloadPerSize are stored ready to show; nothing here derives them from byte
     * counts, so whoever changes status must also update them.
     */
    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }
}
