/*
 * Gson target for the 'wxPay' server reply: params holds the partner, prepay, nonce, timestamp and
 * sign strings used to start a payment.
 */
package com.example.risenstapp.model;

/**
 * actionServer('wxPay',..) 的返回: 调起微信支付的参数
 */
public class WeiXinParamsBean {
    public ParamsBean params;

    public class ParamsBean {
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
