/*
 * Drives VideoRecordActivity under Robolectric by pressing the record button with RecordTestEnv's
 * touch and hold helpers while the main looper's clock is advanced. Each test then reads the
 * recorded length back from what SectionProgressBar draws. The join and delete buttons are
 * clicked, and their effects are checked through the file written, the activity started and the
 * latest toast. One test puts NotingRecorder in place of the screen's lazily created recorder by
 * reflection before setup, so camera switching and focusing show up as noted calls.
 */
package com.syvovan.main.module.record

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.record.RecordTestEnv.assertOpensEditor
import com.syvovan.main.module.record.RecordTestEnv.drawnMs
import com.syvovan.main.module.record.RecordTestEnv.hold
import com.syvovan.main.module.record.RecordTestEnv.idle
import com.syvovan.main.module.record.RecordTestEnv.touch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoRecordActivityTest {
    /**
     * Five minutes in milliseconds, the total the bar is scaled against; drawnMs needs it to turn
     * the drawn width back into time.
     */
    private val max = 5 * 60 * 1000L

    /** The recorder as the screen reaches it: notes the calls that change nothing here. */
    class NotingRecorder : PLShortVideoRecorder() {
        /**
         * Filled in call order; tests compare the whole list, so any extra or reordered call fails
         * them.
         */
        val calls = mutableListOf<String>()
        override fun switchCamera() { calls += "switch" }
        /**
         * The override does not call super, so nothing reaches a camera; the four arguments are
         * kept as one string so a test can check them exactly.
         */
        override fun manualFocus(width: Int, height: Int, x: Int, y: Int) { calls += "focus $width $height $x $y" }
    }

    private lateinit var screen: VideoRecordActivity

    @Before
    fun setUp() {
        ToastUtil.init(RuntimeEnvironment.getApplication())
    }

    private fun open(recorder: NotingRecorder? = null): VideoRecordActivity {
        val controller = Robolectric.buildActivity(VideoRecordActivity::class.java)
        if (recorder != null) {
            // Points the substitute's state callbacks at the screen, as the real recorder's would
            // be.
            recorder.setRecordStateListener(controller.get())
            // Must run before setup: the lazy delegate is replaced with an already-initialized
            // lazyOf, so the screen never builds its own recorder.
            VideoRecordActivity::class.java.getDeclaredField("mShortVideoRecorder\$delegate")
                .apply { isAccessible = true }.set(controller.get(), lazyOf(recorder))
        }
        screen = controller.setup().get()
        // Runs the work setup posted to the main looper before the test touches the screen.
        idle()
        return screen
    }

    private fun record(ms: Long) = hold(screen.findViewById(R.id.ivRecord), ms)
    private fun bar() = screen.findViewById<SectionProgressBar>(R.id.recordProgressBar)
    private fun click(id: Int) = screen.findViewById<View>(id).performClick().also { idle() }

    @Test
    fun holdingRecordsASectionTheBarShowsAndReleaseEndsIt() {
        open()
        val ivRecord = screen.findViewById<View>(R.id.ivRecord)
        ivRecord.touch(MotionEvent.ACTION_DOWN)
        idle(3000)
        Thread.sleep(100) // the text is refreshed at most every 100 ms of wall time
        idle(100)
        // 3000 ms held plus the 100 ms idled gives 3100, and drawnMs rounds to 0.1 s.
        assertEquals(3100, bar().drawnMs(max))
        // 3.1 s of 300 s is about 1.03%, shown as a whole percent.
        assertEquals("1%", screen.findViewById<TextView>(R.id.tvRecordPercent).text.toString())
        ivRecord.touch(MotionEvent.ACTION_UP)
        idle(2000)
        // Another 2 s idled after release leaves the bar at 3100, so releasing ended the section.
        assertEquals(3100, bar().drawnMs(max))
    }

    @Test
    fun joinWritesTheFileAndOpensTheEditorWithIt() {
        open()
        record(1500)
        record(1000)
        click(R.id.ivConcat)
        val path = VideoDirManager.getVideoRecordFilePath(screen)
        assertTrue(File(path).isFile)
        assertOpensEditor(screen, path)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun deleteRemovesTheLastSectionAndUnder2sIsRefusedOnJoining() {
        open()
        record(1500)
        record(1000)
        click(R.id.ivDelete)
        // Delete drops only the later 1000 ms section, leaving the first 1500.
        assertEquals(1500, bar().drawnMs(max))
        click(R.id.ivConcat)
        assertEquals("时间太短", ShadowToast.getTextOfLatestToast())
        // 1.5 s is below the 2 s joining needs, so only a toast appears and no editor is started.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun switchCameraAndTapToFocusReachTheRecorder() {
        val recorder = NotingRecorder()
        open(recorder)
        click(R.id.ivSwitchCamera)
        screen.findViewById<View>(R.id.preview).run {
            touch(MotionEvent.ACTION_DOWN, 120f, 340f)
            touch(MotionEvent.ACTION_UP, 120f, 340f)
        }
        // The tap point reaches the recorder unchanged; the first two numbers are what the screen
        // passes for the size.
        assertEquals(listOf("switch", "focus 100 100 120 340"), recorder.calls)
    }

    @Test
    fun theFiveMinuteMaximumEndsRecording() {
        open()
        val ivRecord = screen.findViewById<View>(R.id.ivRecord)
        ivRecord.touch(MotionEvent.ACTION_DOWN)
        // Held 1 s past the maximum; the screen must stop on its own.
        idle(max + 1000)
        assertEquals("已达到拍摄总时长", ShadowToast.getTextOfLatestToast())
        ivRecord.touch(MotionEvent.ACTION_UP)
        assertEquals(max, bar().drawnMs(max))
        ShadowToast.reset()
        record(1000)
        assertEquals("已达到拍摄总时长", ShadowToast.getTextOfLatestToast())
        // A new press after the cap shows the same toast again and adds nothing to the bar.
        assertEquals(max, bar().drawnMs(max))
    }
}
