/*
 * Holds one conversation list entry, with every value stored as a string, including online state
 * and unread count. Whether an entry is a group is not a field of its own; it follows from the
 * userId suffix. userType and userMseCount can be set but have no getters here.
 */
package com.lorvinia.model;

/**
 * 会话列表中的一项: 一个联系人或一个群组 (userId 以 @linktimegroup.fydj 结尾时为群组)
 */
public class User {
    private String userId;
    private String userName;
    private String userType;
    private String userLastMsg;
    private String msgTime;
    private String avatarid;
    /**
     * Online state and unread count are kept as strings, so callers must parse them before
     * comparing or counting.
     */
    private String isonline;
    private String unreadcount;
    private String userMseCount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserLastMsg() {
        return userLastMsg;
    }

    public void setUserLastMsg(String userLastMsg) {
        this.userLastMsg = userLastMsg;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getAvatarid() {
        return avatarid;
    }

    public void setAvatarid(String avatarid) {
        this.avatarid = avatarid;
    }

    public String getIsonline() {
        return isonline;
    }

    public void setIsonline(String isonline) {
        this.isonline = isonline;
    }

    public String getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(String unreadcount) {
        this.unreadcount = unreadcount;
    }

    public void setUserMseCount(String userMseCount) {
        this.userMseCount = userMseCount;
    }
}
