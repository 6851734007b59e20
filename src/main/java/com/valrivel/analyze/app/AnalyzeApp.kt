/*
 * Starts the module. onCreate first stores the application and registers AnalyzeServiceImpl with
 * ServiceManager, then creates the component apps listed in NoneConfig.apps. The application field
 * must be set before AnalyzeServiceImpl.channelName reads it.
 */
package com.valrivel.analyze.app

import android.app.Application
import com.syvovan.componentlib.constant.NoneConfig
import com.syvovan.componentlib.interfaces.IApplication
import com.syvovan.componentlib.manager.ServiceManager

class AnalyzeApp : Application(), IApplication {
    companion object {
        lateinit var application: Application
            private set
    }

    override fun onCreate() {
        super.onCreate()
        initApplication(this)
        IApplication.createComponentApp(NoneConfig.apps, this)
    }

    override fun initApplication(application: Application) {
        AnalyzeApp.application = application
        // 模块初始化时设置 Service 实现
        ServiceManager.instance.setAnalyzeService(AnalyzeServiceImpl())
    }
}
