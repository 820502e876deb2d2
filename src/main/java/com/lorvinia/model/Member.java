/*
 * Plain holder for one member of a group: user id, name, type, group id and avatar id, all as
 * strings. Type and group id can be set but have no getters here, so they are written but not read
 * back within this class.
 */
package com.lorvinia.model;

/**
 * 群成员 (对应本地表 UserMember)
 */
public class Member {
    private String userId;
    private String userName;
    private String userType;//1 管理员, 0 普通成员
    private String groupId;
    private String avatarid;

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

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAvatarid() {
        return avatarid;
    }

    public void setAvatarid(String avatarid) {
        this.avatarid = avatarid;
    }
}
