/*
 * Performs a blocking GET and returns the whole response body decoded as UTF-8. It returns an
 * empty string for any status other than 200 or for any I/O failure, so an error and an empty
 * successful body look the same to callers. It must run off the main thread because it can wait up
 * to the connect and read timeouts.
 */
package com.example.risenstapp.network;

import com.example.basiclibery.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的 http 请求(在子线程中调用)
 */
public class HttpUtil {
    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow transfer can take
     * longer than 15 seconds in total.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GET 请求; 返回响应内容, 出错或非 200 时为 ""
     */
    public String httpGet(String uri) {
        LogUtil.i("HttpUtil", uri);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any non-200 status returns "" before the body stream is opened; the finally block
            // still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            String result = out.toString("UTF-8");
            LogUtil.i("HttpUtil", "request:" + result);
            return result;
        } catch (IOException e) {
            LogUtil.e("HttpUtil", e.toString());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
