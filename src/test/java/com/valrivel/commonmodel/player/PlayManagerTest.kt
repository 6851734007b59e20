/*
 * Puts the PlayManager singleton into its ad receiver configuration with an AdControlCover and
 * attaches it to a container. It then plays a clip whose duration the Robolectric retriever shadow
 * reports as 15 s. Along the way it checks the countdown text and when the skip button appears,
 * the skip callback, and that a tap on the cover starts WebActivity. It also checks which covers
 * the group holds after the configuration changes.
 */
package com.valrivel.commonmodel.player

import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.kk.taurus.playerbase.entity.DataSource
import com.syvovan.web.app.WebApp
import com.syvovan.web.module.web.WebActivity
import com.valrivel.commonmodel.R
import com.valrivel.commonmodel.app.ModelApp
import com.valrivel.commonmodel.player.base.OnHandleListener
import com.valrivel.commonmodel.player.base.PlayManager
import com.valrivel.commonmodel.player.cover.AdControlCover
import com.valrivel.commonmodel.player.cover.ControllerCover
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayManagerTest {
    @Test
    fun adGroupCountsDownShowsSkipAfterFiveSecondsAndTapOpensWeb() {
        val app = RuntimeEnvironment.getApplication()
        ModelApp().initApplication(app)
        WebApp().initApplication(app)
        // The 15000 ms duration is what the cover counts down from, shown as 15S.
        ShadowMediaMetadataRetriever.addMetadata("/ad.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "15000")
        val manager = PlayManager.instance
        var skipped = false
        manager.setOnHandleListener(object : OnHandleListener {
            override fun onBack() {}
            override fun onToggleScreen() {}
            // Only the skip callback is recorded; back and screen toggling are not exercised.
            override fun onJumpAd() = run { skipped = true }
        })
        manager.setReceiverConfigState(app, PlayManager.RECEIVER_GROUP_CONFIG_AD)
        manager.addReceiver("controller_cover", AdControlCover(app, "http://h5.vendor.example/ad.html"))
        val container = FrameLayout(app)
        manager.attachContainer(container)
        manager.play(DataSource("/ad.mp4"))

        val leave = container.findViewById<TextView>(R.id.tvAdLeaveTime)
        val skip = container.findViewById<TextView>(R.id.tvJumpAd)
        assertEquals("15S" to View.INVISIBLE, leave.text.toString() to skip.visibility)
        // Moving the main looper's clock 5 s ahead runs the countdown: 15S becomes 10S and the
        // skip button becomes visible.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals("10S" to View.VISIBLE, leave.text.toString() to skip.visibility)
        skip.performClick()
        assertTrue(skipped)
        // A tap on the cover's root view starts WebActivity, which shows up as the application's
        // next started activity.
        container.findViewById<View>(R.id.flAdControllerCoverAll).performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // the list configuration after the ad one brings the normal controls back
        manager.setReceiverConfigState(app, PlayManager.RECEIVER_GROUP_CONFIG_LIST_STATE)
        val covers = mutableListOf<Any>()
        // The group is copied into a list with forEach so that its covers can be checked by type.
        manager.getReceiverGroup()!!.forEach { covers.add(it) }
        assertTrue(covers.any { it is ControllerCover } && covers.none { it is AdControlCover })
        // The singleton outlives the test, so it is destroyed at the end.
        manager.destroy()
    }
}
