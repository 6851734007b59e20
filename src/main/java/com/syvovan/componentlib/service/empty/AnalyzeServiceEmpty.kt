/*
 * Fallback AnalyzeService that ServiceManager returns when no analytics component registered one;
 * every call is a no-op.
 */
package com.syvovan.componentlib.service.empty

import android.app.Activity
import android.content.Intent

import com.syvovan.componentlib.helper.umeng.OnUMengLoginListener
import com.syvovan.componentlib.service.AnalyzeService

import java.util.HashMap

class AnalyzeServiceEmpty : AnalyzeService {
    /**
     * Events are dropped, not queued.
     */
    override fun statistics(id: String, params: HashMap<String, String>?) {
    }

    override fun login(activity: Activity, loginListener: OnUMengLoginListener) {
    }

    override fun onActivityResultByLoginOrShare(
        activity: Activity,
        requestCode: Int,
        responseCode: Int,
        data: Intent?
    ) {
    }

    override fun releaseLoginOrShare(activity: Activity) {
    }

    /**
     * Reports an empty channel name and never claims a developer device.
     */
    override val channelName: String
        get() = ""

    override fun isDeveloperDevice(): Boolean {
        return false
    }
}
