/*
 * Stacks three activities (a FragmentActivity, then two plain ones) and checks three things:
 * lookup of the last index of a class, that a recreated activity becomes current without finishing
 * the old instance, and that finishOtherActivity finishes everything below the current one.
 */
package com.valrivel.commonmodel.manager

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The stack App keeps through its activity callbacks. */
@RunWith(RobolectricTestRunner::class)
class ActivityManagerTest {
    @Test
    fun findsTheTopmostOfAClassFinishesAllButTheCurrentAndKeepsARecreatedOneOpen() {
        // Clears entries that earlier tests in the same process left behind, so the indices below
        // start at 0.
        ActivityManager.finishAllActivity()
        val other = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val below = Robolectric.buildActivity(Activity::class.java).setup().get()
        val top = Robolectric.buildActivity(Activity::class.java).setup()
        // Indices count from the bottom: other is 0, below is 1 and top is 2, so the last Activity
        // is the top one.
        assertEquals(2, ActivityManager.lastOfActivity(Activity::class.java))
        assertEquals(0, ActivityManager.lastOfActivity(FragmentActivity::class.java))

        // rebuilt, as on rotation: the old instance is not finished, the new one is current
        val old = top.get()
        top.recreate()
        assertFalse(old.isFinishing)
        assertSame(top.get(), ActivityManager.getCurrentActivity())

        ActivityManager.finishOtherActivity()
        assertTrue(other.isFinishing && below.isFinishing)
        // Only the current, recreated activity is left in the stack.
        assertEquals(1, ActivityManager.getActivityStackSize())
    }
}
