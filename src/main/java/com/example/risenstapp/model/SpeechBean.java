/*
 * Gson target for one dictation result: ws lists word slots, each with cw candidates whose text is
 * w, and sn gives the piece's sequence number.
 */
package com.example.risenstapp.model;

import java.util.List;

/**
 * 语音听写结果: sn 句序号, ws 分词
 */
public class SpeechBean {
    private int sn;
    private List<WsBean> ws;

    public int getSn() {
        return sn;
    }

    public List<WsBean> getWs() {
        return ws;
    }

    public static class WsBean {
        public List<CwBean> cw;
    }

    public static class CwBean {
        public String w;
    }
}
