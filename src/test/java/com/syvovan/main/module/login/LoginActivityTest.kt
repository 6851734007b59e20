/*
 * Drives a Robolectric login screen through a WeChat sign-in. A fake WeChat account is registered
 * on UMShareAPI, the WeChat button is clicked, and the test waits for the activity to finish
 * before checking the toast and the user stored in UserManager. A LocalServer from MainTestEnv
 * runs for each test, and the registered account is cleared afterwards.
 */
package com.syvovan.main.module.login

import android.widget.Button
import com.syvovan.main.MainTestEnv
import com.syvovan.main.MainTestEnv.waitUntil
import com.syvovan.main.R
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.valrivel.commonmodel.manager.UserManager
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: LocalServer

    @Before
    fun setUp() {
        server = MainTestEnv.start()
    }

    @After
    fun tearDown() {
        // setAccount is a static call, so clearing it keeps the fake WeChat identity from carrying
        // over into later tests.
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null)
        server.stop()
    }

    @Test
    fun weChatSignInStoresTheUserWithItsToken() {
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN,
            mapOf("uid" to "wx-openid", "name" to "小明", "iconurl" to "http://face/1.png", "gender" to "男"))
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btnLoginByWeChat).performClick()
        // The sign-in completes asynchronously, so the assertions wait until the activity has
        // started finishing.
        waitUntil { activity.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        val user = UserManager.getInstance().getUser()!!
        assertEquals("小明", user.nickname)
        assertTrue(UserManager.getInstance().judgeIsLoginByWeChat())
    }
}
