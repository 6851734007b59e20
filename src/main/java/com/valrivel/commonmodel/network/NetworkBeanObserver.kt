/*
 * Drives a StatusLayout and a pull-to-refresh view from one request's observer events, for screens
 * that load one result rather than pages. Retry clicks, pull-to-refresh and autoRequestServer all
 * call the same Callback.getDataFromServer, so callback must be set before any of them fires. The
 * base class hooks switch the status layout, and isGetDataSuccess keeps loading and error screens
 * from covering content already shown.
 */
package com.valrivel.commonmodel.network

import android.view.View
import com.syvovan.commonlib.widget.refresh.IvyRefresh
import com.syvovan.commonlib.widget.status.StatusLayout
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse

/**
 *  可以自动加载服务器数据
 *  主要适合下拉刷新
 */
open class NetworkBeanObserver<T>() : NetworkObserver<T>() {
    private var statusLayout: StatusLayout? = null
    private var refresh: IvyRefresh? = null
    /**
     * Set on the first success that carries data and cleared only through setIsGetDataSuccess;
     * while true, later loading or failure leaves the content visible.
     */
    private var isGetDataSuccess: Boolean = false
    private var callback: Callback? = null

    fun setCallback(callback: Callback): NetworkBeanObserver<T> {
        this.callback = callback
        return this
    }

    fun openStatusLayout(view: View): NetworkBeanObserver<T> {
        statusLayout = StatusLayout.attach(view, object : StatusLayout.OnStatusListener() {
            override fun onErrorLayoutRetryClick(view: View) {
                super.onErrorLayoutRetryClick(view)
                callback?.getDataFromServer()
            }
        })
        return this
    }

    fun autoRequestServer(): NetworkBeanObserver<T> {
        callback?.getDataFromServer()
        return this
    }


    fun setRefresh(refresh: IvyRefresh): NetworkBeanObserver<T> {
        this.refresh = refresh
        refresh
            .setOnRefreshListener {
                callback?.getDataFromServer()
            }
        // Only pull-to-refresh is used; this class does no paging.
        refresh.setEnableLoadMore(false)
        return this
    }

    override fun onStart() {
        super.onStart()
        if (!isGetDataSuccess) statusLayout?.showLoadingStatus()
    }

    override fun onSuccess(response: BaseResponse<T>, data: T) {
        super.onSuccess(response, data)
        statusLayout?.showContentLayout()
        isGetDataSuccess = true
    }

    override fun onError() {
        super.onError()
        if (!isGetDataSuccess) statusLayout?.showErrorStatus()
    }

    /**
     * An empty successful result shows the error status, not an empty status, when nothing has
     * loaded yet.
     */
    override fun onBizSuccessEmpty(response: BaseResponse<T>) {
        super.onBizSuccessEmpty(response)
        if (!isGetDataSuccess) statusLayout?.showErrorStatus()
    }

    override fun onComplete() {
        super.onComplete()
        refresh?.finishRefresh()
    }

    fun setIsGetDataSuccess(isGetSuccess: Boolean) {
        this.isGetDataSuccess = isGetSuccess
    }

    interface Callback {
        fun getDataFromServer()
    }

}
