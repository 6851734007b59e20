package com.syvovan.web.app

import android.content.Context

import com.syvovan.componentlib.service.WebService
import com.syvovan.web.module.web.WebActivity

/**
 * Real WebService registered by WebApp, replacing the empty fallback.
 */
class WebServiceImpl : WebService {
    /**
     * Only forwards; the url is opened as given, with no check here.
     */
    override fun goToWebActivity(context: Context, url: String) {
        WebActivity.startActivity(context, url)
    }
}
