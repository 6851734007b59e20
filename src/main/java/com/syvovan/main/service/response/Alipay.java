/*
 * Carries one string, paystr, behind a plain getter and setter; OrderPayInfoBean holds it as
 * alinfo.
 */
package com.syvovan.main.service.response;

public class Alipay {

    /**
     * paystr : json格式订单与sign
     */

    private String paystr;

    public String getPaystr() {
        return paystr;
    }

    public void setPaystr(String paystr) {
        this.paystr = paystr;
    }
}
