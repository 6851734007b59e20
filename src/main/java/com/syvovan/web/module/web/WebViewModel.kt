/*
 * Holds state for WebFragment as LiveData: URL and header requests, header visibility, reload
 * flags and named operations. Every value is set with postValue, so JS callbacks can send them
 * from any thread. A local broadcast with BROAD_ACTION_RELOAD_PAGE, registered in init and
 * unregistered in onCleared, becomes refreshWebViewLiveData = true. The JS interfaces in
 * mJsInterfaces are created here, added to the WebView by the fragment, and receive activity
 * results. hideToolbarSet records exact URLs whose header stays hidden on later loads.
 */
package com.syvovan.web.module.web

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.syvovan.commonlib.base.BaseAndroidViewModel
import com.syvovan.web.module.web.interfaces.JsInterface

import kotlinx.coroutines.launch

class WebViewModel(application: Application) : BaseAndroidViewModel(application) {


    companion object {

        /**
         * 发送刷新广播
         */

        fun sendRefreshBroadcast(context: Context) {
            val intent = Intent()
            intent.action = BROAD_ACTION_RELOAD_PAGE
            // Every live WebViewModel in the process registers this action, so each one of them
            // reloads.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }


        const val BROAD_ACTION_RELOAD_PAGE = "broad_action_reload_page"

        const val OPERATION_CLOSE_ACTIVITY = "OPERATION_CLOSE_ACTIVITY"
        const val OPERATION_LOGIN = "OPERATION_LOGIN"
        const val OPERATION_ADD_TOOL_BAR = "OPERATION_ADD_TOOL_BAR"


    }

    /**
     * 加载Url
     */
    val urlLiveData = MutableLiveData<Pair<String, Map<String, String>?>>()

    /**
     * 重新加载WebView
     */
    val refreshWebViewLiveData = MutableLiveData<Boolean>(false)

    /**
     * 是否显示HEAD
     */
    val showHeadLiveData = MutableLiveData<Boolean>()

    /**
     * 相关操作
     */
    val operationLiveData = MutableLiveData<String>()

    /**
     * The key becomes the JavaScript name; calling addJsInterface again replaces the "news" entry
     * instead of adding a second one.
     */
    val mJsInterfaces = HashMap<String, JsInterface>()
    fun addJsInterface() {
        mJsInterfaces["news"] = JsInterfaceImpl(this)
    }

    /**
     * 隐藏工具的集合
     */
    private val hideToolbarSet = HashSet<String>()

    private val mWebReceiver = WebReceiver()

    init {
        //注册刷新WebView广播
        val filter = IntentFilter()
        filter.addAction(BROAD_ACTION_RELOAD_PAGE)
        LocalBroadcastManager.getInstance(getApplication<Application>())
            .registerReceiver(mWebReceiver, filter)
    }

    override fun onCleared() {
        super.onCleared()
        LocalBroadcastManager.getInstance(getApplication<Application>()).unregisterReceiver(
            mWebReceiver
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mJsInterfaces.entries.forEach {
            it.value.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun load(url: String) {
        load(url, null)
    }

    fun load(url: String, headerMap: Map<String, String>?) {
        // An empty URL posts nothing and leaves header visibility unchanged.
        if (TextUtils.isEmpty(url)) {
            return
        }
        // Header visibility is decided from the URL before the URL is posted for loading.
        judgeToolbarShowStatus(url)
        urlLiveData.postValue(Pair(url, headerMap))
    }

    /**
     * 判断是否需要显示toolbar
     * @param url
     */
    fun judgeToolbarShowStatus(url: String?) {
        // A null or empty URL always shows the header.
        if (TextUtils.isEmpty(url)) {
            showHeadOrHide(true)
        } else {
            showHeadOrHide(!hideToolbarSet.contains(url))
        }
    }


    /**
     * 控制是否显示Head
     * @param show Boolean
     */
    fun showHeadOrHide(show: Boolean) {
        showHeadLiveData.postValue(show)
    }

    /**
     * 需要添加自定义的toolbar
     */
    fun addHideToolBar() {
        // The fragment answers this operation by calling the String overload with the WebView's
        // original URL.
        operationLiveData.postValue(OPERATION_ADD_TOOL_BAR)
    }

    fun addHideToolBar(baseUrl: String) {
        hideToolbarSet.add(baseUrl)
    }

    /**
     * 广播接收者
     */
    inner class WebReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            // Other actions and a null intent are ignored.
            when (intent?.action) {
                BROAD_ACTION_RELOAD_PAGE -> {
                    refreshWebViewLiveData.postValue(true)
                }
            }
        }
    }


    /**
     * js 可能在子线程回调，借助 viewModelScope 切回主线程执行。
     */
    fun mainThreadRun(method: () -> Void?) {
        // viewModelScope runs on the main dispatcher and is cancelled when the model is cleared,
        // so pending callbacks do not run after onCleared.
        viewModelScope.launch {
            method()
        }

    }


    fun closeActivity() {
        // The fragment observes this operation and finishes its activity.
        operationLiveData.postValue(OPERATION_CLOSE_ACTIVITY)
    }

    fun goToLoginActivity() {
        operationLiveData.postValue(OPERATION_LOGIN)
    }
}
