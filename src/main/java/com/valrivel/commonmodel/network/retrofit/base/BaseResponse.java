/*
 * Wraps a server reply in two parts. _hdata is the framework header carrying errcode and errmsg,
 * and _ddata is the business body carrying code, codemsg and data. The helpers combine the two:
 * success needs header errcode 0 and body code 100, and a header error message takes priority over
 * the body's message.
 */
package com.valrivel.commonmodel.network.retrofit.base;

import com.valrivel.commonmodel.network.retrofit.bean.BizResponse;
import com.valrivel.commonmodel.network.retrofit.bean.CommonResponse;

public class BaseResponse<T> {

    /**
     * 请求头:请求错误,网络错误(无法联网)等错误
     */
    private CommonResponse _hdata;
    /**
     * 请求体:业务服务端返回的错误码
     */
    private BizResponse<T> _ddata;

    /**
     * 是不是正确的返回码
     */
    public boolean isRightCodeResponse() {
        // Example: errcode 0 with code 100 gives true, and errcode 0 with code 101 gives false.
        // Both parts are read directly, so isBusinessError checks for null first.
        return _hdata.errcode == 0 && _ddata.code == 100;
    }

    /**
     * 是否是网络过期需要退出重新登录
     *
     * @return true需要退出并重新登录
     */
    public boolean isTokenOutTime() {
        // A missing header returns false rather than reporting an expired token.
        return null != _hdata && (_hdata.errcode == -3 || _hdata.errcode == -4);
    }

    /**
     * 检查返回的错误码,判断是框架错误还是业务请求错误
     *
     * @return 错误信息
     */
    public String getErrorCodeMsg() {
        // A non-zero header errcode returns errmsg even when the body has its own codemsg. A zero
        // errcode with no body returns "".
        if (null != _hdata && 0 != _hdata.errcode)
            return _hdata.errmsg;
        if (null == _ddata)
            return "";
        return _ddata.codemsg;
    }

    /**
     * 判断 是否 业务请求错误
     *
     * @return true 业务请求错误
     */
    public boolean isBusinessError() {
        // A missing header or body counts as a business error, so isRightCodeResponse is reached
        // only when both are present.
        if (null == get_hdata() || null == get_ddata())
            return true;
        if (!isRightCodeResponse())
            return true;
        return false;
    }

    /**
     * 判断 业务返回的数据是否为空
     *
     * @return true为空
     */
    public boolean isEmptyData() {
        return null == getBusinessData();
    }

    /**
     * 框架请求头相关: 结果状态字段
     */
    public CommonResponse get_hdata() {
        return _hdata;
    }

    public void set_hdata(CommonResponse _hdata) {
        this._hdata = _hdata;
    }

    /**
     * 框架请求体相关: 请求结果自定义字段
     */
    public BizResponse<T> get_ddata() {
        return _ddata;
    }

    /**
     * 获取请求体 返回的 数据结构
     */
    public T getBusinessData() {
        // A missing body yields null, so isEmptyData reports true for it.
        if (null == get_ddata())
            return null;
        return get_ddata().data;
    }

    public void set_ddata(BizResponse<T> _ddata) {
        this._ddata = _ddata;
    }
}
