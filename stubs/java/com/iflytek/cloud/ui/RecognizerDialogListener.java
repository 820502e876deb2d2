// Stand-in for the iFlytek speech SDK's RecognizerDialogListener: dictation results (isLast on the
// final one) or the error that ended the dictation.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
