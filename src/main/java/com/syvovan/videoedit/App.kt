/*
 * Starts the application: onCreate hands itself to initApplication, which sets up the toast
 * helper, the network manager and activity tracking. Only then does it create the component
 * applications listed in AppConfig.apps, so those components start with all three already in
 * place.
 */
package com.syvovan.videoedit

import android.app.Application
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.componentlib.constant.AppConfig
import com.syvovan.componentlib.interfaces.IApplication
import com.syvovan.videoedit.network.OnNetworkNoticeListenerImpl
import com.valrivel.commonmodel.manager.ActivityManager
import com.valrivel.commonmodel.network.retrofit.NetworkManager

class App : Application(), IApplication {

    override fun onCreate() {
        super.onCreate()
        initApplication(this)
    }

    override fun initApplication(application: Application) {
        // 初始化第三方
        initThirdPart(application)
        // 初始化组件
        IApplication.createComponentApp(AppConfig.apps, application)
    }

    private fun initThirdPart(application: Application) {
        // 初始化Toast
        ToastUtil.init(application)
        // The network settings come from OnNetworkNoticeListenerImpl.
        NetworkManager.init(application, OnNetworkNoticeListenerImpl(application))
        registerActivityLifecycleCallbacks(ActivityManager(application))
    }
}
