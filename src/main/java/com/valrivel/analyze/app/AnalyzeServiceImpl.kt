package com.valrivel.analyze.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.syvovan.componentlib.helper.umeng.OnUMengLoginListener
import com.syvovan.componentlib.service.AnalyzeService
import com.umeng.socialize.UMShareAPI
import com.valrivel.analyze.login.LoginHelper

/**
 * Real AnalyzeService registered by AnalyzeApp: WeChat login through LoginHelper (UMeng share).
 */
class AnalyzeServiceImpl : AnalyzeService {
    /**
     * No statistics service is linked in, so events go nowhere.
     */
    override fun statistics(id: String, params: HashMap<String, String>?) {
    }

    override fun login(activity: Activity, loginListener: OnUMengLoginListener) {
        // Builds a new LoginHelper on each call, always with TYPE_WECHAT.
        LoginHelper(activity, OnUMengLoginListener.TYPE_WECHAT, loginListener).login()
    }

    override fun onActivityResultByLoginOrShare(activity: Activity, requestCode: Int, responseCode: Int, data: Intent?) {
        // Results of the login flow reach UMShareAPI only if the activity forwards them here.
        UMShareAPI.get(activity).onActivityResult(requestCode, responseCode, data)
    }

    override fun releaseLoginOrShare(activity: Activity) {
        UMShareAPI.get(activity).release()
    }

    /**
     * The UMENG_CHANNEL meta-data of the manifest, "" when there is none.
     */
    override val channelName: String
        get() = AnalyzeApp.application.packageManager
            .getApplicationInfo(AnalyzeApp.application.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""

    override fun isDeveloperDevice(): Boolean {
        return false
    }
}
