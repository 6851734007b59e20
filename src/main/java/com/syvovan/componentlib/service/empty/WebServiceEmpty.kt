package com.syvovan.componentlib.service.empty

import android.content.Context

import com.syvovan.componentlib.service.WebService

/**
 * Fallback used when no web service is registered; opening a page does nothing.
 */
class WebServiceEmpty : WebService {
    /**
     * Callers can use it without a null check; the url is dropped.
     */
    override fun goToWebActivity(context: Context, url: String) {
    }
}
