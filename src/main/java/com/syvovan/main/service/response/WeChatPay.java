/*
 * Holds the seven WeChat pay fields of one order and exposes them read-only. There are no setters
 * or constructor arguments, so the values come only from whatever fills the fields directly, and
 * each field is null until then.
 */
package com.syvovan.main.service.response;

/**
 * WeChat pay parameters of an order, handed unchanged to the WeChat app's PayReq.
 */
public class WeChatPay {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String pkgnameval;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPkgnameval() {
        return pkgnameval;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
