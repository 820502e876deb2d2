/*
 * Plain holder for a group's id, display name and manager. getGroupDesc supplies the row text in
 * GroupAdapter, and the manager can be written but not read back here.
 */
package com.lorvinia.model;

/**
 * 群组 (对应本地表 UserGroup)
 */
public class Group {
    private String groupId;
    private String groupDesc;
    private String groupManager;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public void setGroupManager(String groupManager) {
        this.groupManager = groupManager;
    }
}
