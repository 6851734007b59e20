package com.valrivel.commonmodel.network.retrofit.bean;

/**
 * _hdata of a reply: errcode 0 is success, -3/-4 an expired login; errmsg tells why otherwise.
 */
public class CommonResponse {
    /**
     * Both -3 and -4 mean an expired login; test for both.
     */
    public int errcode;
    public String errmsg;
}
