/*
 * Carries the fields of one group file entry, all as strings, including size, publish time,
 * download count and owner. Getters exist only for file id, name, path, size, publish time and
 * owner. The record id, group id, type, version, active and delete flags, download count and owner
 * JID can be set but are not read back within this class.
 */
package com.lorvinia.model;

/**
 * 群文件 (群文件插件返回的一项, 键名见 JsonUtile.parenGroupFile)
 */
public class GroupFile {
    /**
     * Separate from fileId: this one has only a setter, while fileId is the value callers can
     * read.
     */
    private String id;
    private String groupId;
    private String fileId;
    private String fileName;
    private String filePath;
    private String fileSize;
    private String fileType;
    private String fileVersion;
    private String filePublishTime;
    private String fileActive;
    private String fileDelete;
    /**
     * Spelled as here, and its setter setDonwLoadCount matches it, so a rename must change both
     * names and every caller.
     */
    private String donwLoadCount;
    private String owner;
    private String ownerJID;

    public void setId(String id) {
        this.id = id;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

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

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    public String getFilePublishTime() {
        return filePublishTime;
    }

    public void setFilePublishTime(String filePublishTime) {
        this.filePublishTime = filePublishTime;
    }

    public void setFileActive(String fileActive) {
        this.fileActive = fileActive;
    }

    public void setFileDelete(String fileDelete) {
        this.fileDelete = fileDelete;
    }

    public void setDonwLoadCount(String donwLoadCount) {
        this.donwLoadCount = donwLoadCount;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerJID(String ownerJID) {
        this.ownerJID = ownerJID;
    }
}
