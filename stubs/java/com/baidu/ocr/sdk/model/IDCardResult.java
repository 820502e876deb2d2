// Stand-in for the Baidu OCR SDK's IDCardResult: the recognised ID-card fields, given back as the
// JSON text the service returns.
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private String jsonRes;

    public IDCardResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    @Override
    public String toString() {
        return jsonRes;
    }
}
