/*
 * Application entry point that stores itself in a static accessor, then sets up the database, the
 * video player and the component applications. onCreate calls initApplication before
 * createComponentApp, so application is assigned before those components start.
 */
package com.valrivel.commonmodel.app

import android.app.Application
import com.syvovan.componentlib.constant.NoneConfig
import com.syvovan.componentlib.interfaces.IApplication
import com.valrivel.commonmodel.database.DatabaseManager
import com.kk.taurus.ijkplayer.IjkPlayer
import com.kk.taurus.playerbase.config.PlayerConfig
import com.kk.taurus.playerbase.record.PlayRecordManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModelApp : Application(),IApplication{
    companion object{
        /**
         * Reading this before onCreate has assigned it throws, because it is lateinit.
         */
        lateinit var application:Application
            private set
    }
    override fun onCreate() {
        super.onCreate()
        initApplication(this)
        IApplication.createComponentApp(NoneConfig.apps,this)
    }

    override fun initApplication(application: Application) {
        Companion.application = application

        // This only creates DatabaseManager.instance and logs; Room builds the database later, on
        // the first DAO request.
        CoroutineScope(Dispatchers.Default).launch {
            DatabaseManager.instance.init()
        }
        initVideoPlayer(application)

    }


    private fun initVideoPlayer(application:Application){
        println("------------init news")
        PlayerConfig.setUseDefaultNetworkEventProducer(true)
        //ijkplayer 视频
        IjkPlayer.init(application)
        //记录配置
        PlayRecordManager.setRecordConfig(
            PlayRecordManager.RecordConfig.Builder()
                .setMaxRecordCount(100)//记录最新的100条
                .build())
    }

}
