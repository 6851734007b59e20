package com.syvovan.componentlib.service

import android.content.Context

/**
 * Opens a web page in the web component.
 */
interface WebService {
    /**
     * 打开网页
     * @param context Context
     * @param url String  网页地址
     */
    fun goToWebActivity(context:Context,url:String)
}
