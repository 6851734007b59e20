/*
 * Exposes methods to page JavaScript through @JavascriptInterface. Requests to hide the header,
 * close the page or open login are forwarded to the WebViewModel. The user-info and token queries
 * return empty strings, and the statistic, payment and lifecycle hooks do nothing.
 */
package com.syvovan.web.module.web

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import androidx.lifecycle.viewModelScope
import com.syvovan.web.module.web.interfaces.JsInterface
import kotlinx.coroutines.launch

class JsInterfaceImpl(val webViewModel: WebViewModel) : JsInterface {

    @JavascriptInterface
    fun pmap_userinfo(): String {
        return ""
    }

    @JavascriptInterface
    fun pmap_getutoken(): String {
        return ""
    }

    @JavascriptInterface
    fun pmap_uph5statistic(id: String, params: String) {

    }

    @JavascriptInterface
    fun pmap_hidetop() {
        // JavaScript bridge calls arrive off the main thread, and launching in viewModelScope
        // moves the work onto it. The header is hidden first, then addHideToolBar runs.
        webViewModel.viewModelScope.launch {
            //隐藏顶部
            webViewModel.showHeadOrHide(false)

            webViewModel.addHideToolBar()
        }
    }

    @JavascriptInterface
    fun pmap_closepage() {
        webViewModel.closeActivity()
    }

    @JavascriptInterface
    fun pmap_loginpage() {
        webViewModel.goToLoginActivity()
    }

    @JavascriptInterface
    fun pmap_gotopay(orderNum: String) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onDestroy() {
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
