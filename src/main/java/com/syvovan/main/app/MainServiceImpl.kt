/*
 * Real MainService registered by MainApp, opening MainActivity through its startActivity helper.
 */
package com.syvovan.main.app

import android.content.Context

import com.syvovan.componentlib.service.MainService
import com.syvovan.main.module.main.MainActivity

class MainServiceImpl:MainService {
    override fun goMainActivity(context: Context) {
        MainActivity.startActivity(context)
    }
}
