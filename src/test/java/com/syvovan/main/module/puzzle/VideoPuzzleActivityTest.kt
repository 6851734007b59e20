/*
 * Covers the two-video puzzle screen: picking two clips, their covers, play-together and
 * one-by-one progress, confirming into the editor, and the toast shown when nothing is picked. Two
 * small files in filesDir get a fake duration and a solid-colour first frame registered with
 * ShadowMediaMetadataRetriever: 1000 ms red and 2000 ms blue. setUp builds the screen for each
 * test, and tearDown takes it through the rest of the lifecycle. The play helper advances in 50 ms
 * steps, so the screen's wall-clock timer and the looper-driven players move together.
 */
package com.syvovan.main.module.puzzle

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.choose.ChooseMediaActivity
import com.syvovan.main.module.choose.Matisse
import com.syvovan.main.module.record.RecordTestEnv.assertOpensEditor
import com.syvovan.main.module.record.RecordTestEnv.idle
import com.syvovan.main.module.record.RecordTestEnv.worksList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoPuzzleActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The files' texts differ, so the confirm test can check their concatenation exactly; the
     * paths, in order, become the picked list.
     */
    private val videos = listOf(1000L to Color.RED, 2000L to Color.BLUE).mapIndexed { i, (duration, color) ->
        File(app.filesDir, "$i.mp4").apply { writeText("video $i;") }.path.also {
            addMetadata(DataSource.toDataSource(it), MediaMetadataRetriever.METADATA_KEY_DURATION, "$duration")
            // A 4 by 4 bitmap filled with one colour lets the cover test read pixel (0, 0).
            addFrame(DataSource.toDataSource(it), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })
        }
    }
    private lateinit var controller: ActivityController<VideoPuzzleActivity>
    private val screen get() = controller.get()

    @Before
    fun setUp() {
        // The toast helper gets the application before any test can trigger its toast.
        ToastUtil.init(app)
        controller = Robolectric.buildActivity(VideoPuzzleActivity::class.java).setup()
    }

    /** Stops the screen's timer, which would go on ticking into the next test. */
    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    /**
     * Each click idles the looper, so its effects are visible right after.
     */
    private fun click(id: Int) = screen.findViewById<View>(id).performClick().also { idle() }
    private fun progress() = screen.findViewById<ProgressBar>(R.id.progressBar)
    private fun cover(id: Int) = screen.findViewById<ImageView>(id)

    /** Taps the square, picks both videos in the picker and comes back. */
    private fun pickBoth() {
        click(R.id.previewParent)
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ChooseMediaActivity::class.java.name, picker.intent.component!!.className)
        // The test relies on the picker limit being two, matching the two videos handed back.
        assertEquals(2, Matisse.MAX_COUNT)
        // The result is delivered while the screen is paused, and the screen is then resumed, as
        // when returning from the picker.
        controller.pause()
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ChooseMediaActivity.EXTRA_RESULT_SELECTION_PATH, ArrayList(videos)))
        controller.resume()
    }

    /** Lets the screen's 50 ms timer (wall time) and the players' clock run together for ms. */
    private fun play(ms: Int) = repeat(ms / 50) {
        // Waits up to a second of wall time for the timer to post work, then idle(50) advances one
        // 50 ms step; ms / 50 rounds down, so 1000 ms gives 20 steps.
        val end = System.currentTimeMillis() + 1000
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(1)
        idle(50)
    }

    /**
     * Progress may differ from the expected value by up to 200 ms either way; the failure message
     * shows the actual value.
     */
    private fun assertAbout(expected: Int, actual: Int) = assertTrue("$actual", Math.abs(expected - actual) <= 200)

    @Test
    fun pickingTwoVideosFillsThePlayersWithCovers() {
        pickBoth()
        listOf(R.id.cover1 to Color.RED, R.id.cover2 to Color.BLUE).forEach { (id, color) ->
            assertEquals(color, (cover(id).drawable as BitmapDrawable).bitmap.getPixel(0, 0))
            assertEquals(View.GONE, cover(id).visibility)
        }
    }

    @Test
    fun playTogetherDrivesTheProgressAndReplaysFromTheStart() {
        pickBoth()
        // When playing together, the bar's max is the longer clip, 2000 ms.
        assertEquals(2000, progress().max)
        play(1000)
        assertAbout(1000, progress().progress)
        // 1000 + 1500 = 2500 ms wraps the 2000 ms round, leaving about 500; another 2000 lands at
        // 4500, again about 500.
        play(1500)
        assertAbout(500, progress().progress)
        play(2000)
        assertAbout(500, progress().progress)
    }

    @Test
    fun oneByOnePlaysTheSecondAfterTheFirstAndReplaysFromTheStart() {
        pickBoth()
        click(R.id.btnPlayOneByOne)
        // When playing one by one, the max is the sum, 1000 + 2000 = 3000.
        assertEquals(3000, progress().max)
        play(500)
        assertAbout(500, progress().progress)
        // At 500 ms the first clip plays and the second still shows its cover; by 1200 ms the
        // second has started and its cover is hidden.
        assertEquals(View.VISIBLE, cover(R.id.cover2).visibility)
        play(700)
        assertEquals(View.GONE, cover(R.id.cover2).visibility)
        // 500 + 700 + 2300 = 3500 ms, one full 3000 ms round plus 500 into the next.
        play(2300)
        assertAbout(500, progress().progress)
        // the second round plays the second clip again after the first
        play(1000)
        // 3500 + 1000 = 4500 ms, which is 1500 into the second round and so within the second
        // clip.
        assertAbout(1500, progress().progress)
    }

    @Test
    fun confirmMixesThemOpensTheEditorAndReloadsTheWorksList() {
        val works = worksList()
        // A file is placed in the video directory before picking, and the works list must hold one
        // item after confirming.
        File(VideoDirManager.getVideoDir(app), "1700000000000.mp4").writeText("edited")
        pickBoth()
        click(R.id.ivConfirm)
        val path = shadowOf(screen).peekNextStartedActivity().getStringArrayListExtra("PARAM_PATHS")!!.single()
        // The mixed output must be the two files' text in pick order.
        assertEquals("video 0;video 1;", File(path).readText())
        assertOpensEditor(screen, path)
        assertTrue(screen.isFinishing)
        assertEquals(1, works.adapter!!.itemCount)
    }

    @Test
    fun playModesAndConfirmNeedBothVideos() {
        // With nothing picked, the play mode and confirm show only the toast; resetting in between
        // makes the second check come from confirm.
        click(R.id.btnPlayOneByOne)
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        click(R.id.ivConfirm)
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
