/*
 * Groups an order number string with two nested payment objects, an Alipay under alinfo and a
 * WeChatPay under wxinfo; each field stays null until its setter runs.
 */
package com.syvovan.main.service.response;

public class OrderPayInfoBean {

    private String orderno;
    private Alipay alinfo;
    private WeChatPay wxinfo;

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public Alipay getAlinfo() {
        return alinfo;
    }

    public void setAlinfo(Alipay alinfo) {
        this.alinfo = alinfo;
    }

    public WeChatPay getWxinfo() {
        return wxinfo;
    }

    public void setWxinfo(WeChatPay wxinfo) {
        this.wxinfo = wxinfo;
    }
}
