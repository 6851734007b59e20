/*
 * Application entry point for the main module: on process start it initializes itself as an
 * IApplication, then lets every component class listed in AppConfig.apps do the same. Its own
 * setup stores the Application in a companion field, registers MainServiceImpl with ServiceManager
 * and starts the Bugly upgrade SDK and the TTAdSdk ad SDK.
 */
package com.syvovan.main.app

import android.app.Application

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.syvovan.componentlib.constant.AppConfig
import com.syvovan.componentlib.interfaces.IApplication
import com.syvovan.componentlib.manager.ServiceManager
import com.syvovan.main.R
import com.syvovan.main.module.main.MainActivity
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta

class MainApp:Application(),IApplication{
    companion object{
        private lateinit var application:Application

        private fun setApplication(application: Application){
            this.application = application
        }

        /**
         * getApplication throws if read before onCreate has run, since the lateinit field is set
         * there.
         */
        fun getApplication() = application
    }
    override fun onCreate() {
        super.onCreate()
        val application = this
        // Runs before the component loop so MainService and the stored Application exist when
        // other components initialize.
        initApplication(application)
        IApplication.createComponentApp(AppConfig.apps,application)
    }

    override fun initApplication(application: Application) {
        setApplication(application)
        ServiceManager.instance.setMainService(MainServiceImpl())
        //bugly设置 主页自动升级回调函数
        Beta.canShowUpgradeActs.add(MainActivity::class.java)
        //自动下载
        Beta.autoDownloadOnWifi = true
        Bugly.init(
            application,
            "YOUR_BUGLY_APP_ID",
            false
        )
        TTAdSdk.init(
            application, TTAdConfig.Builder()
                .appId("YOUR_TT_AD_APP_ID")
                .useTextureView(false)
                .appName(application.getString(R.string.app_name))
                .titleBarTheme(0)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4, 5)
                .supportMultiProcess(true)
                .build()
        )
    }
}
