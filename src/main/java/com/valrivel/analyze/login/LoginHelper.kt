/*
 * Requests WeChat profile data through the UMeng share API and turns the callbacks into
 * OnUMengLoginListener events. login first checks that the client is installed, then maps the type
 * to a SHARE_MEDIA and calls getPlatformInfo. An inner callback reads uid, name, iconurl and
 * gender from the result map and builds a UMengUser.
 */
package com.valrivel.analyze.login

import android.app.Activity
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.componentlib.helper.umeng.OnUMengLoginListener
import com.syvovan.componentlib.helper.umeng.UMengUser
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Starts a third-party login for the given platform type and reports the outcome to listener; only
 * TYPE_WECHAT is handled, any other type does nothing.
 */
class LoginHelper(val activity: Activity, val type: Int, val listener: OnUMengLoginListener) {
    /**
     * Created on first use, which is the isInstall check during login.
     */
    private val mUMShareAPI: UMShareAPI by lazy {
        UMShareAPI.get(activity)
    }

    fun login() {
        // For any type other than TYPE_WECHAT, isInstallApp returns false, so login stops here and
        // the when below maps only TYPE_WECHAT.
        if (!isInstallApp(type)) return
        val media = when (type) {
            OnUMengLoginListener.TYPE_WECHAT -> SHARE_MEDIA.WEIXIN
            else -> null
        }
        if (media != null) {
            getInfoFromThirdPart(media)
        }
    }

    private fun getInfoFromThirdPart(type: SHARE_MEDIA) {
        mUMShareAPI.getPlatformInfo(activity, type, OnGetInfoAuthListener())
    }

    private fun isInstallApp(type: Int): Boolean {
        var installed = false
        when (type) {
            OnUMengLoginListener.TYPE_WECHAT -> {
                installed = mUMShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN)
                if (!installed) ToastUtil.showMessage("请先安装微信客户端")
            }
        }
        return installed
    }

    inner class OnGetInfoAuthListener : UMAuthListener {
        override fun onComplete(platform: SHARE_MEDIA?, action: Int, result: MutableMap<String, String>) {
            val uid = result["uid"]
            val name = result["name"]
            val iconUrl = result["iconurl"]
            val sex = result["gender"]
            // If any of the four keys is absent, this returns without calling listener, so no
            // success, cancel or error is reported.
            if (uid == null || name == null || iconUrl == null || sex == null) {
                return
            }
            deal(uid, name, iconUrl, sex)
        }

        override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
            listener.onCancel()
        }

        override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
            listener.onError("授权失败")
        }

        override fun onStart(platform: SHARE_MEDIA?) {
            listener.onStart()
        }

        private fun deal(uid: String, name: String, iconUrl: String, sex: String) {
            listener.onSuccess(UMengUser(
                uid = uid,
                name = name,
                iconUrl = iconUrl,
                sex = when ("男" == sex) {
                    true -> 1
                    else -> 2
                }), type)
        }
    }
}
