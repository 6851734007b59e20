/*
 * On creation, stores itself in a static field and registers a WebServiceImpl with ServiceManager.
 * It then passes NoneConfig.apps to createComponentApp.
 */
package com.syvovan.web.app

import android.app.Application
import com.syvovan.componentlib.constant.NoneConfig
import com.syvovan.componentlib.interfaces.IApplication
import com.syvovan.componentlib.manager.ServiceManager

class WebApp : Application(), IApplication {
    companion object {
        /**
         * Assigned only through initApplication. Because it is lateinit, reading it before
         * onCreate runs throws.
         */
        lateinit var application: Application //这里初始化了一个applicatiion属性
            private set
    }

    override fun onCreate() {
        super.onCreate()

        initApplication(this) //这里直接初始化applicatiion
        IApplication.createComponentApp(NoneConfig.apps, this)
    }

    override fun initApplication(application: Application) {
        WebApp.application = application
        // 模块初始化时设置 Service 实现
        ServiceManager.instance.setWebService(WebServiceImpl())
    }
}
