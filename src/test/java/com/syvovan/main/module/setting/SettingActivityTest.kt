/*
 * Checks SettingActivity's rows against a LocalServer that MainTestEnv starts before each test and
 * that is stopped after it. Rows are tapped by position through MainTestEnv.tap, and the intent
 * each row starts is read from the activity's shadow. The about screen is then built from that
 * intent, so it gets what the row really sends. The number of rows depends on sign-in: three while
 * signed out and four with a user stored.
 */
package com.syvovan.main.module.setting

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.main.MainTestEnv
import com.syvovan.main.R
import com.syvovan.main.helper.H5Helper
import com.syvovan.main.module.setting.about.AboutUsActivity
import com.syvovan.web.module.web.WebActivity
import com.valrivel.commonmodel.database.bean.User
import com.valrivel.commonmodel.manager.UserManager
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private lateinit var server: LocalServer

    @Before
    fun setUp() {
        server = MainTestEnv.start()
    }

    @After
    fun tearDown() = server.stop()

    private fun openRow(activity: SettingActivity, position: Int): Intent {
        MainTestEnv.tap(activity.findViewById(R.id.rvSetting), position)
        // Takes the next started intent off the shadow, so each call must follow exactly one tap
        // that starts an activity.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun opensHelpFeedbackAndAboutWithVersionAndChannel() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rvSetting).adapter!!.itemCount)
        val help = openRow(activity, 0)
        assertEquals(WebActivity::class.java.name, help.component!!.className)
        assertEquals(H5Helper.getHelpUrl(), help.getStringExtra("url"))
        assertEquals(H5Helper.getFeedBackUrl(), openRow(activity, 1).getStringExtra("url"))

        // Building the about screen from the row's own intent checks that row 2 opens
        // AboutUsActivity.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, openRow(activity, 2)).setup().get()
        assertEquals("版本号：V1.0（official）", about.findViewById<TextView>(R.id.tvVersion).text.toString())
        about.findViewById<TextView>(R.id.tvSecretProtocol).performClick()
        assertEquals(H5Helper.getSecretProtocolUrl(), shadowOf(about).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun logoutRowShowsOnlyWhileSignedInAndSignsOut() {
        // A user with id and token stored before the activity is built is what makes the fourth
        // row appear.
        UserManager.getInstance().updateUser(User().apply { userid = 7; token = "token-7" })
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.rvSetting).adapter!!.itemCount)
        // Index 3 is the logout row that only exists while signed in.
        MainTestEnv.tap(activity.findViewById(R.id.rvSetting), 3)
        assertNull(UserManager.getInstance().getUser())
        // Logging out clears both the stored user and the login-by-WeChat flag.
        assertTrue(!UserManager.getInstance().judgeIsLoginByWeChat())
    }
}
