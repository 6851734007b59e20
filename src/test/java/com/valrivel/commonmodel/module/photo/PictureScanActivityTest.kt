/*
 * Checks the picture viewer's launch helper and its paging. An empty list starts nothing. A
 * three-image list opened at index 1 is launched from the captured intent, and its counter shows
 * the one-based page and the total. The counter follows a page change made on the pager, and a tap
 * on the resumed page's PhotoView finishes the activity.
 */
package com.valrivel.commonmodel.module.photo

import android.os.Looper
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView
import com.valrivel.commonmodel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PictureScanActivityTest {
    @Test
    fun pagesThroughImagesWithCounterAndClosesOnTap() {
        val app = RuntimeEnvironment.getApplication()
        PictureScanActivity.startActivity(app, arrayListOf(), 0)
        assertNull(shadowOf(app).nextStartedActivity)
        PictureScanActivity.startActivity(app, arrayListOf("a.png", "b.png", "c.png"), 1)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(PictureScanActivity::class.java, intent).setup().get()
        val counter = { listOf(R.id.tvPicCurrentNum, R.id.tvPicTotalNum).map { activity.findViewById<TextView>(it).text.toString() } }
        // Index 1 of three images shows as page 2 of 3.
        assertEquals(listOf("2", "3"), counter())
        activity.findViewById<HackyViewPager>(R.id.vp).currentItem = 2
        assertEquals(listOf("3", "3"), counter())
        // Idling lets the pager's fragment work run, so the page at index 2 is resumed before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<PhotoScanFragment>().single { it.isResumed }
        assertEquals("c.png", page.requireArguments().getString(PhotoScanFragment.PARAM_IMAGE_URL))
        page.requireView().findViewById<PhotoView>(R.id.photoView).performClick()
        assertTrue(activity.isFinishing)
    }
}
