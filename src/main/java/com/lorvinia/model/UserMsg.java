/*
 * Holds one chat message: sender and receiver, content, a numeric type, send and receive times,
 * and for file or image messages a path or address with its size. Three fields are public and are
 * assigned directly rather than through accessors. receiveUserId, readed, file and localLoading
 * can be set but are not read back within this class.
 */
package com.lorvinia.model;

/**
 * 一条聊天消息 (历史消息由 PullXmIUtil.getUserMsg 解析而来)
 */
public class UserMsg {
    public String fromid;//群消息的实际发送人
    public String img;//旧版图片消息的 img 串
    public String protocol;//文件的协议 ftp 或 http
    private String msgId;
    private String sendUserId;
    private String sendUserName;
    private String receiveUserId;
    private String receiveUserName;
    private String msgContent;
    /**
     * FileService reads the type of an upload from its msgType extra, defaulting to 21. It labels
     * the sent file an image only when that value is 3.
     */
    private int msgType;//1 文本, 2/21 文件, 3 图片, 4 语音
    private String sendTime;
    private String receiveTime;
    private String fileName;//文件或图片的本地路径或下载地址
    private String fileSize;
    private boolean readed;
    private boolean file;
    /**
     * Can mark a message added on the device before its server copy exists, for example while
     * FileService is still uploading the file.
     */
    private boolean localLoading;//本地新加、上传中的项

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public void setReceiveUserId(String receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveUserName() {
        return receiveUserName;
    }

    public void setReceiveUserName(String receiveUserName) {
        this.receiveUserName = receiveUserName;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public void setLocalLoading(boolean localLoading) {
        this.localLoading = localLoading;
    }
}
