// Stand-in for the OFD SDK's OFDException: a failed SDK call with its error code (the codes are
// Library's e_err* constants: 7 invalid licence, 8 bad parameter, 10 out of memory ...).
package com.zaltero.sdk.common;

public class OFDException extends Exception {
    private int lastError;

    public OFDException(int lastError) {
        super("OFD SDK error " + lastError);
        this.lastError = lastError;
    }

    public int getLastError() {
        return lastError;
    }
}
