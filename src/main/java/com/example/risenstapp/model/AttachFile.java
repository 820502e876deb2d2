/*
 * Mutable holder for one attachment's names, remote URL, local path and edit flag.
 */
package com.example.risenstapp.model;

public class AttachFile {
    public String uploadFileNmae;//上传后的名称
    public String fileName;
    public String fileUrl;
    public boolean isEdit;
    public String localFilePath;
}
