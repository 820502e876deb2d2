// Stand-in for the Baidu OCR SDK's AccessToken: the token a successful licence check yields.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
