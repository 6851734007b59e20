package com.valrivel.commonmodel.network.retrofit.bean;

/**
 * _ddata of a reply: code 100 is business success, codemsg tells why otherwise, data is the payload.
 */
public class BizResponse<T> {
    /**
     * Success is 100 here, not 0 as in CommonResponse.
     */
    public int code;
    public String codemsg;
    public T data;
}
