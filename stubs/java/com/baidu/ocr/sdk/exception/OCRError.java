// Stand-in for the Baidu OCR SDK's OCRError: the error an OCR call reports, with its message.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
