package com.syvovan.componentlib.service

import android.content.Context

/**
 * Navigation entry into the main module.
 */
interface MainService {
    /**
     * 打开主页
     * @param context Context
     */
    fun goMainActivity(context: Context)
}
