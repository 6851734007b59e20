/*
 * Wraps a raw call result so callers can check it and then unwrap it. isResponseSuccess returns
 * true only for an ApiSuccessResponse whose body is a BaseResponse with no business error, and
 * optionally with non-empty data; failures show toasts. getBusinessData casts its way to the
 * payload, so it should only follow a true check.
 */
package com.valrivel.commonmodel.network.retrofit.bean

import com.syvovan.commonlib.util.toast.ToastUtil
import com.valrivel.commonmodel.manager.UserManager
import com.valrivel.commonmodel.network.retrofit.ApiSuccessResponse
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse

/**
 * 直接请求接口返回的数据处理
 */
class DirectCall<T>(val result: T) {

    /**
     * toast 接口错误/token 错误提示
     */
    fun isResponseSuccess(
        isBusinessDataEmptyIsFalse: Boolean = true,
        isNeedToastError: Boolean = true
    ): Boolean {
        var isSuccess = false;
        // Any result other than an ApiSuccessResponse gets the generic network toast. A success
        // whose body is not a BaseResponse returns false with no toast.
        if (result is ApiSuccessResponse<*>) {
            result.body.let {
                if (it is BaseResponse<*>) {
                    if (it.isBusinessError()) {//业务errorCode 错误
                        // An expired token always toasts and calls UserManager exit, whatever
                        // isNeedToastError says.
                        if (it.isTokenOutTime()) {
                            //判断为登录过期
                            ToastUtil.showMessage("登录过期")
                            UserManager.instance.exit()
                        } else {
                            if (isNeedToastError) {
                                ToastUtil.showMessage(it.getErrorCodeMsg())
                            }
                            //bean.data 中的 errorCode 错误
                        }
                    } else if (isBusinessDataEmptyIsFalse && it.isEmptyData()) {
                        if (isNeedToastError) {
                            ToastUtil.showMessage("网络开小差")
                        }
                    } else {
                        isSuccess = true     //业务逻辑完成 没有错误
                    }
                }
            }
        } else {
            if (isNeedToastError) {
                ToastUtil.showMessage("网络开小差")
            }
        }
        return isSuccess
    }


    /**
     * 从 result 中获取 businessData 业务数据
     */
    fun <P> getBusinessData(): P {
        // Throws ClassCastException when result is not an ApiSuccessResponse. A wrong P is not
        // caught here and only fails where the caller uses the value.
        return (result as ApiSuccessResponse<BaseResponse<P>>).body.businessData
    }


}
