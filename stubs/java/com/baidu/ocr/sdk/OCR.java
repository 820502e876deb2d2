// Stand-in for the Baidu OCR SDK's OCR entry point (getInstance, initAccessToken by licence file,
// getLicense, recognizeIDCard). The licence is checked by Baidu's service, which is not part of
// this build: initAccessToken reads the app's licence file (assets/aip.license) and refuses with an
// OCRError, so no access token is ever held, and recognizeIDCard answers with an OCRError too.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OCR {
    private static final String LICENSE_FILE = "aip.license";
    private static OCR instance;

    /** 授权文件内容 */
    private String license;

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** 授权文件方式获取 token: 读授权文件, 交给授权服务校验; 这里没有授权服务, 校验不通过 */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        try {
            InputStream in = context.getAssets().open(LICENSE_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            license = out.toString("UTF-8");
        } catch (IOException e) {
            listener.onError(new OCRError("授权文件 " + LICENSE_FILE + " 不存在"));
            return;
        }
        listener.onError(new OCRError("授权校验失败: 无法连接授权服务"));
    }

    public String getLicense() {
        return license;
    }

    /** 识别要用授权校验得到的 token; 授权不会通过, 所以识别请求以错误结束 */
    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        listener.onError(new OCRError("没有有效的 access token, 请先通过授权校验"));
    }
}
