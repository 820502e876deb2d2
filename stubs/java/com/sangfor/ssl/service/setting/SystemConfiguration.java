// Stand-in for the Sangfor SSL VPN SDK's SystemConfiguration: holds the session id of the signed-in
// VPN session (set by SangforAuth on a successful login).
package com.sangfor.ssl.service.setting;

public class SystemConfiguration {
    private static SystemConfiguration instance;
    private String sessionId;

    public static synchronized SystemConfiguration getInstance() {
        if (instance == null) {
            instance = new SystemConfiguration();
        }
        return instance;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
