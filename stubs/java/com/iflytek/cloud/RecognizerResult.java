// Stand-in for the iFlytek speech SDK's RecognizerResult: one dictation result as the JSON text
// the service returns.
package com.iflytek.cloud;

public class RecognizerResult {
    private String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
