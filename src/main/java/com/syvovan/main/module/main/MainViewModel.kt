/*
 * Launches a safeRequest whose block only prints a success line, passing four flags positionally
 * to SafeViewModel.
 */
package com.syvovan.main.module.main

import android.app.Application

import com.syvovan.main.base.SafeViewModel

class MainViewModel(application: Application) : SafeViewModel(application) {
    fun getDeviceToken(){
        safeRequest({
            println("----------------获取devicetoken 和user 成功")
        },false,true,true,true)
    }
}
