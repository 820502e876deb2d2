// Stand-in for the MiPush SDK's MiPushMessage: one pushed message (content, title, description,
// topic / alias / user account it was sent to, pass-through flag), carried in broadcasts as a
// Serializable extra.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Unlike the MiPush SDK's MiPushMessage, which also carries a message id and a map of extras, this
 * stub holds only the fields below.
 */
public class MiPushMessage implements Serializable {
    private String content;
    private String title;
    private String description;
    private String topic;
    private String alias;
    private String userAccount;
    /** 1 透传消息, 0 通知栏消息 */
    private int passThrough;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", title=" + title + ", description=" + description
                + ", topic=" + topic + ", alias=" + alias + ", userAccount=" + userAccount
                + ", passThrough=" + passThrough + "}";
    }
}
