// Stand-in for the VSG VPN SDK's VpnProfile: one connection's settings as CharonVpnService fills
// them (name, gateway, port, user and password or certificate and key, or a shared cookie and its
// session id name).
package com.torbezo.vpn.data;

public class VpnProfile {
    private String name;
    private String gateway;
    private String port;
    private String username;
    private String password;
    private String certificate;
    private String privateKey;
    private String cookie;
    private String sessionIDName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getSessionIDName() {
        return sessionIDName;
    }

    public void setSessionIDName(String sessionIDName) {
        this.sessionIDName = sessionIDName;
    }
}
