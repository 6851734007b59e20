/*
 * No-op MainService ServiceManager returns when none is registered.
 */
package com.syvovan.componentlib.service.empty

import android.content.Context

import com.syvovan.componentlib.service.MainService

class MainServiceEmpty :MainService{
    override fun goMainActivity(context: Context) {
    }
}
