/*
 * Runs paged list loading from one observer: pull-to-refresh, load-more and the status layout's
 * retry all ask the Callback for data, and each success goes back to
 * Callback.getDataFromServerSuccess, which by default writes List results into the EasyAdapter.
 * The isRefresh flag, set by the refresh listeners before a request, tells onSuccess whether the
 * result replaces or extends the list and how to move pageNo. hasGetDataSuccess separates the
 * first load, where loading, empty and error screens fill the status layout, from later loads,
 * where only the refresh view's state changes.
 */
package com.valrivel.commonmodel.network

import android.view.View
import com.syvovan.commonlib.base.BaseView
import com.syvovan.commonlib.widget.refresh.IvyRefresh
import com.syvovan.commonlib.widget.status.StatusLayout
import com.ivy.adapter.EasyAdapter
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse

/**
 * 可以用于分页加载的数据监听
 */
open class NetworkPageObserver<T>(view: BaseView? = null) : NetworkObserver<T>(view) {

    /**
     * This value is blank until the first successful page arrives. After that it is the next page
     * to load: "1" after a refresh, one more after each load-more.
     */
    private var pageNo = ""
    private var isRefresh = true
    private var refresh: IvyRefresh? = null
    private var hasGetDataSuccess: Boolean = false
    private var statusLayout: StatusLayout? = null
    private var adapter: EasyAdapter? = null
    private var callback: Callback<T>? = null

    abstract class Callback<T> {
        /**
         * 分页模式会触发下拉刷新以及上滑加载数据
         *
         * @param isRefresh true 下拉刷新数据
         *                  false 上滑加载更多数据
         * @param pageNo 加载更多数据的时候的页数
         */
        abstract fun getDataFromServer(isRefresh: Boolean, pageNo: String)

        /**
         * 从服务器请求拿到数据了，自动赋值给EasyAdapter
         * 如果需要更改这个方法的行为以及拿到请求的数据,可以重写他
         *
         * @param refresh true 下拉刷新数据 false 加载更多数据
         * @return true 当前页面有效数据长度不为0||非List对象(默认)  false 集合长度为0，表示无更多数据
         */
        open fun getDataFromServerSuccess(networkPageObserver: NetworkPageObserver<T>,
                                          refresh: Boolean, data: T
        ): Boolean {
            // A null adapter skips the binding but the emptiness check still decides the result;
            // non-List data is never bound and always counts as having more.
            return if (data is List<*>) {
                if (refresh) networkPageObserver.adapter?.resetData(data)
                else networkPageObserver.adapter?.addData(data)
                data.isNotEmpty()
            } else {
                true
            }
        }
    }

    fun openStatusLayout(view: View): NetworkPageObserver<T> {
        statusLayout = StatusLayout.attach(view, object : StatusLayout.OnStatusListener() {
            override fun onErrorLayoutRetryClick(view: View) {
                super.onErrorLayoutRetryClick(view)
                callback?.getDataFromServer(true, "")
            }
        })
        return this
    }

    fun setRefresh(refresh: IvyRefresh): NetworkPageObserver<T> {
        this.refresh = refresh
        refresh
            .setOnRefreshListener {
                // Refresh clears the no-more flag that an empty page set, so load-more works
                // again.
                isRefresh = true
                //刷新会自动将nomoreData设置为false
                this.refresh?.setNoMoreData(false)
                callback?.getDataFromServer(true, "")
            }
        refresh
            .setOnLoadMoreListener {
                isRefresh = false
                // Sends the stored pageNo, which is blank before any success.
                callback?.getDataFromServer(false, pageNo)
            }
        return this
    }

    fun setAdapter(adapter: EasyAdapter): NetworkPageObserver<T> {
        this.adapter = adapter
        return this
    }

    fun setCallBack(callback: Callback<T>? = null): NetworkPageObserver<T> {
        this.callback = callback
        return this
    }

    fun autoRequestServer(): NetworkPageObserver<T> {
        callback?.getDataFromServer(true, "")
        return this
    }

    override fun onSuccess(response: BaseResponse<T>, data: T) {
        super.onSuccess(response, data)
        // Trace: a refresh succeeds and pageNo becomes "1"; load-more sends "1" and on success it
        // becomes "2". A blank or non-numeric pageNo counts as 0, so a load-more success then
        // gives "1". The page advances even when the returned page is empty.
        pageNo = if (isRefresh) "1" else ((pageNo.toIntOrNull() ?: 0) + 1).toString()
        // With no callback the let block is skipped and the status layout is left as it was.
        callback?.getDataFromServerSuccess(this, isRefresh, data)?.let {
            if (it) {
                hasGetDataSuccess = true
                showContentLayout()
            } else {
                //当前页面无数据，说明无更多数据
                refresh?.setNoMoreData(true)
                // An empty page after earlier data only stops load-more; the empty screen appears
                // only when nothing has loaded yet.
                if (!hasGetDataSuccess) statusLayout?.showEmptyStatus()
            }
        }
    }

    fun showContentLayout() {
        statusLayout?.showContentLayout()
    }

    /**
     * Both are finished because the same observer serves refresh and load-more requests.
     */
    override fun onComplete() {
        super.onComplete()
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }

    override fun onBizSuccessEmpty(response: BaseResponse<T>) {
        super.onBizSuccessEmpty(response)
        if (!hasGetDataSuccess) statusLayout?.showEmptyStatus()
    }

    override fun onError() {
        super.onError()
        //如果没有请求成功说明需要显示error的界面
        if (!hasGetDataSuccess) statusLayout?.showErrorStatus()
    }

    override fun onStart() {
        super.onStart()
        //如果之前没有得到请求成功说明状态还是处于loading状态
        if (!hasGetDataSuccess) statusLayout?.showLoadingStatus()
    }

    fun setGetDataSuccessStatus(isSuccess: Boolean) {
        hasGetDataSuccess = isSuccess
    }

    fun isRefresh(): Boolean {
        return isRefresh
    }
}
