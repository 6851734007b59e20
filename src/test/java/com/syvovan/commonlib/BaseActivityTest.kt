/*
 * Robolectric tests of BaseActivity's toolbar helper and of StatusBarUtils, run against a small
 * activity whose whole layout is the shared toolbar layout.
 */
package com.syvovan.commonlib

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.util.statusbar.StatusBarUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    class ToolbarActivity : BaseActivity() {
        override fun getLayoutId() = R.layout.common_layout_toolbar
        override fun setUpView(savedInstanceState: Bundle?) {
            // Runs during activity setup, so the title is already in place when the test reads it.
            mToolbarHelper?.showNavCenter("关于我们")
        }

        override fun setListener(savedInstanceState: Bundle?) {}
    }

    @Test
    fun toolbarShowsTitleAndItsBackButtonFinishesOnlyWhenVisible() {
        val activity = Robolectric.buildActivity(ToolbarActivity::class.java).setup().get()
        assertEquals("关于我们", activity.findViewById<TextView>(R.id.tv_nav_center).text.toString())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.tv_nav_right).visibility)
        // The same back view is clicked twice, so only the helper's visibility call differs
        // between the two clicks.
        val back = activity.findViewById<View>(R.id.tv_nav_left)
        activity.mToolbarHelper!!.setNavLeftVisible(false)
        back.performClick()
        // A hidden back button must not finish the activity.
        assertFalse(activity.isFinishing)
        // a segment shown and the title set again: the title comes back
        activity.mToolbarHelper!!.showSegment()
        activity.mToolbarHelper!!.showNavCenter(android.R.string.ok)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_nav_center).visibility)
        activity.mToolbarHelper!!.setNavLeftVisible(true)
        back.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun statusBarTextTurnsWhiteAgainAfterDark() {
        // A fresh activity, so status bar flags set in the other test cannot carry over.
        val activity = Robolectric.buildActivity(ToolbarActivity::class.java).setup().get()
        StatusBarUtils.setStatusBarTextColor(activity, false)
        StatusBarUtils.setStatusBarTextColor(activity, true)
        // Masking with the light-status-bar flag gives 0 only if the last call, the one with true,
        // left that flag cleared.
        assertEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }
}
