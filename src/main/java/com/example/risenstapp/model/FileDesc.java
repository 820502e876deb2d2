/*
 * Row model for a file picker: the name and path are fixed at construction, and only the checked
 * flag changes as the user ticks the row.
 */
package com.example.risenstapp.model;

/**
 * 文件选择列表的一项
 */
public class FileDesc {
    private String fileName;
    private String filePath;
    private boolean checked;

    public FileDesc(String fileName, String filePath, boolean checked) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.checked = checked;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
