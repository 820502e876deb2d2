/*
 * Holds the name, path and size of one local file or folder, plus a selection flag that can be set
 * but has no getter here.
 */
package com.lorvinia.model;

/**
 * 本地存储中的一个文件或目录 (目录的 fileSize 为 "0")
 */
public class FileDesc {
    private String fileName;
    private String filePath;
    private String fileSize;
    private boolean checked;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
