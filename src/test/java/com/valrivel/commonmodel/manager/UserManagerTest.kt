/*
 * Takes the user singleton through one session after ModelApp has set up the database. It first
 * clears any user, then logs in with a token and gets a default name. A later update for the same
 * id without a token merges the nickname and keeps the token, becomeVip turns the VIP check on,
 * and an update for another id replaces the stored row. The last exit clears the token and is
 * expected to call the registered MainService's goMainActivity.
 */
package com.valrivel.commonmodel.manager

import android.content.Context
import com.syvovan.componentlib.manager.ServiceManager
import com.syvovan.componentlib.service.MainService
import com.valrivel.commonmodel.app.ModelApp
import com.valrivel.commonmodel.database.DatabaseManager
import com.valrivel.commonmodel.database.bean.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {
    @Test
    fun keepsOneUserReportsLoginAndVipAndExitOpensMain() {
        val app = RuntimeEnvironment.getApplication()
        ModelApp().initApplication(app)
        var opened: Context? = null
        ServiceManager.instance.setMainService(object : MainService {
            override fun goMainActivity(context: Context) {
                opened = context
            }
        })
        val manager = UserManager.getInstance()
        // The singleton can still hold a user from another test, so it is cleared before the first
        // check.
        manager.exit()
        assertFalse(manager.judgeHasUserInfo())

        manager.updateUser(User().apply { userid = 1; token = "t1" })
        // With no nickname given, the name falls back to a generated one that starts with the word
        // for user.
        assertTrue(manager.name.startsWith("用户"))
        // a profile update without a token keeps the login
        manager.updateUser(User().apply { userid = 1; nickname = "Li" })
        assertEquals(listOf("t1", "Li"), listOf(manager.token, manager.name))
        assertTrue(manager.judgeIsLoginByWeChat())
        assertFalse(manager.judgeIsVip())
        manager.becomeVip()
        assertTrue(manager.judgeIsVip())
        manager.updateUser(User().apply { userid = 2; token = "t2" })
        // Only user 2 is stored afterwards, so the table holds at most one user and a new id drops
        // the old row.
        assertEquals(listOf(2), DatabaseManager.instance.getUserDao().getAll().map { it.userid })

        manager.exit()
        assertFalse(manager.judgeHasUserInfo())
        assertEquals("", manager.token)
        assertSame(ActivityManager.getCurrentActivity() ?: app, opened) // App tracks the activities other tests left open
    }
}
