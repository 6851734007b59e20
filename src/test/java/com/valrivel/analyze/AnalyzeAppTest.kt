/*
 * Robolectric test of the analyze service's login. It sets up toasts and the component apps on the
 * test application, creates a plain Activity, gets the analyze service from the service registry
 * and logs in with a listener that records every callback, then idles the main looper so posted
 * work runs. With no WeChat client on the device, the test expects no callback at all and a toast
 * telling the user to install WeChat first.
 */
package com.valrivel.analyze

import android.app.Activity
import android.os.Looper
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.componentlib.constant.AppConfig
import com.syvovan.componentlib.helper.umeng.OnUMengLoginListener
import com.syvovan.componentlib.helper.umeng.UMengUser
import com.syvovan.componentlib.interfaces.IApplication
import com.syvovan.componentlib.manager.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AnalyzeAppTest {
    /**
     * Callbacks append here in order; onSuccess adds the user and then the type, so an empty list
     * shows that none fired.
     */
    private val calls = mutableListOf<Any>()
    private val listener = object : OnUMengLoginListener {
        override fun onStart() = run { calls += "start" }
        override fun onCancel() = run { calls += "cancel" }
        override fun onError(error: String) = run { calls += error }
        override fun onSuccess(user: UMengUser, type: Int) = run { calls += user; calls += type }
    }

    private fun login() {
        val app = RuntimeEnvironment.getApplication()
        ToastUtil.init(app)
        IApplication.createComponentApp(AppConfig.apps, app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceManager.instance.getAnalyzeService().login(activity, listener)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loginWithoutWeChatAsksToInstallIt() {
        login()
        assertEquals(emptyList<Any>(), calls)
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast())
    }
}
