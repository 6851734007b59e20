/*
 * Turns the ApiResponse values a LiveData emits into a fixed sequence of hooks that subclasses
 * override. onChanged routes a begin marker to onStart, an error or empty response to onNetError,
 * and a success to onResponseSuccess, which splits further on the business result in BaseResponse.
 * Both end paths finish with onComplete, which pairs with onStart to hide the loading dialog that
 * openLoading enables. openLoading must be called before the begin marker arrives for the dialog
 * to show, and error toasts are filtered by isNeedTip.
 */
package com.valrivel.commonmodel.network

import androidx.lifecycle.Observer
import com.syvovan.commonlib.base.BaseView
import com.syvovan.commonlib.util.log.LogUtil
import com.syvovan.commonlib.util.toast.ToastUtil
import com.valrivel.commonmodel.manager.UserManager
import com.valrivel.commonmodel.network.retrofit.ApiBeginRequest
import com.valrivel.commonmodel.network.retrofit.ApiEmptyResponse
import com.valrivel.commonmodel.network.retrofit.ApiErrorResponse
import com.valrivel.commonmodel.network.retrofit.ApiResponse
import com.valrivel.commonmodel.network.retrofit.ApiSuccessResponse
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse

/**
 * <p>@Desc:网络请求结果监听者</p>
 */
abstract class NetworkObserver<T>(val view: BaseView? = null) : Observer<ApiResponse<BaseResponse<T>>> {

    companion object {
        /**
         * Values returned by isNeedTip: TIP_ALL (3) passes both the network and the business
         * check, 1 or 2 passes only its own check, and 0 passes neither.
         */
        const val TIP_NONE = 0
        const val TIP_NETWORK_ERROR = 1
        const val TIP_BUSSINESS_ERROR = 2
        const val TIP_ALL = 3
    }

    /**
     * 是否显示dialog
     */
    open fun isNeedLoadingDialog(): Boolean {
        return false
    }

    /**
     * Only openLoading sets this, and it stays true for later requests through the same observer.
     */
    private var isOpenLoading = false

    /**
     * dialog提示内容
     */
    private var loadingBean: LoadingBean = LoadingBean("", false)

    class LoadingBean(val tip: String, val canBackDismiss: Boolean)

    fun openLoading(tip: String = "", canBackDismiss: Boolean = false) {
        isOpenLoading = true
        loadingBean = LoadingBean(tip, canBackDismiss)
    }

    /**
     * type:0 不显示提示
     *      1 网络错误的时候展示错误提示
     *      2 业务错误的时候展示错误提示
     *      3 全部显示
     */
    open fun isNeedTip(): Int {
        return TIP_ALL
    }

    /**
     * 请求成功的情况(业务代码成功)
     */
    open fun onBizSuccess(response: BaseResponse<T>) {}

    /**
     * 当业务代码成功且无数据返回(可能需要上滑加载数据)
     */
    open fun onBizSuccessEmpty(response: BaseResponse<T>) {
    }

    /**
     * 请求出错的情况
     */
    open fun onError() {}

    /**
     * 业务代码成功且有数据返回
     */
    open fun onSuccess(response: BaseResponse<T>, data: T) {
    }

    /**
     * 业务请求错误
     */
    open fun onBizError(response: BaseResponse<T>) {
        // onError runs first, so subclass status handling happens even when the token branch logs
        // the user out; that logout and its toast ignore isNeedTip.
        onError()
        if (response.isTokenOutTime()) {
            //登录过期
            ToastUtil.showMessage("登录过期")
            UserManager.getInstance().exit()
        } else {
            if (isNeedTip() == TIP_ALL || isNeedTip() == TIP_BUSSINESS_ERROR) {
                ToastUtil.showMessage(response.errorCodeMsg)
            }
        }
    }

    //请求成功
    open fun onResponseSuccess(response: BaseResponse<T>) {
        if (response.isBusinessError()) {//业务错误
            onBizError(response)
        } else {
            // onBizSuccess runs for every response that is not a business error, before the
            // empty-or-data split.
            onBizSuccess(response)
            //返回数据为空
            if (response.isEmptyData()) {
                onBizSuccessEmpty(response)
            } else {
                onSuccess(response, response.businessData)
            }
        }
        // onComplete follows whichever branch ran, business errors included.
        onComplete()
    }

    /**
     * 网络请求错误
     * 针对网络返回数据为空的情况
     */
    open fun onNetError() {
        onError()
        if (isNeedTip() == TIP_ALL || isNeedTip() == TIP_NETWORK_ERROR) {
            ToastUtil.showMessage("网络开小差")
        }
        onComplete()
    }

    /**
     * 开始请求
     */
    open fun onStart() {
        if (isOpenLoading) view?.showLoadingDialog(loadingBean.tip, loadingBean.canBackDismiss)
        LogUtil.d("---------------------开始请求网络", "http")
    }

    /**
     * 请求结束
     */
    open fun onComplete() {
        if (isOpenLoading) view?.hideLoadingDialog()
        LogUtil.d("---------------------结束网络请求", "http")
    }


    /**
     * A null value or any other ApiResponse type matches no branch and is ignored; the begin
     * marker triggers onStart but never onComplete.
     */
    override fun onChanged(response: ApiResponse<BaseResponse<T>>?) {
        if (response is ApiSuccessResponse) {
            // 请求成功
            onResponseSuccess(response.body)
        } else if (response is ApiErrorResponse) {
            // 请求错误
            LogUtil.d("--------http error:${response.errorMessage}", "http")
            //处理错误
            onNetError()

        } else if (response is ApiEmptyResponse) {
            onNetError()
        } else if (response is ApiBeginRequest) {
            onStart()
        }
    }

}
