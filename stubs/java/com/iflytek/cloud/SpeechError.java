// Stand-in for the iFlytek speech SDK's SpeechError: an error code with its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** 无有效的网络连接 */
    public static final int ERROR_NO_NETWORK = 20001;

    private int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
