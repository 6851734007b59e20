package com.syvovan.web.module.web.interfaces

import android.content.Intent
import android.os.Bundle

/**
 * An object added to the WebView's JavaScript bridge, told of the hosting page's lifecycle.
 */
interface JsInterface {
    /**
     * The hosting page forwards its lifecycle calls, so a bridge object can save and restore state
     * and release what it holds.
     */
    fun onSaveInstanceState(outState: Bundle)

    fun onDestroy()

    fun onViewStateRestored(savedInstanceState: Bundle?)

    /**
     * Results of activities started from a bridge come back through the page.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
