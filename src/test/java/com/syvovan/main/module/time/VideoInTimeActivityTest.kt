/*
 * Tests VideoInTimeActivity, which records beside a sample video. setUp writes a placeholder file
 * and registers duration, width and height metadata for its path with Robolectric's
 * MediaMetadataRetriever shadow, so the screen sees a 4000 ms, 720×1280 video. open starts the
 * screen through its own startActivity helper from a host activity. When asked, it puts
 * NotingMixRecorder into the lazy delegate field before setup. Recording goes through
 * RecordTestEnv's hold and drawnMs, with 4000 ms as the bar's total, since the sample's duration
 * caps recording.
 */
package com.syvovan.main.module.time

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.qiniu.pili.droid.shortvideo.PLShortVideoMixRecorder
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.record.RecordTestEnv.assertOpensEditor
import com.syvovan.main.module.record.RecordTestEnv.drawnMs
import com.syvovan.main.module.record.RecordTestEnv.hold
import com.syvovan.main.module.record.RecordTestEnv.idle
import com.syvovan.main.module.record.RecordTestEnv.touch
import com.syvovan.main.module.record.RecordTestEnv.worksList
import com.syvovan.main.module.record.SectionProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoInTimeActivityTest {
    /** The mix recorder as the screen reaches it: notes the mutes and ended sections, and can refuse a section. */
    class NotingMixRecorder(activity: Activity) : PLShortVideoMixRecorder(activity) {
        val calls = mutableListOf<String>()
        var refuse = false
        /**
         * With refuse set, false is returned without calling the real beginSection; otherwise the
         * real result is passed on.
         */
        override fun beginSection() = !refuse && super.beginSection()
        /**
         * Noted before the real call, so an end is recorded even if the real endSection throws.
         */
        override fun endSection() { calls += "end"; super.endSection() }
        /**
         * Mutes are only noted and do not reach the real recorder.
         */
        override fun muteMicrophone(mute: Boolean) { calls += "microphone $mute" }
        override fun muteSampleVideo(mute: Boolean) { calls += "sample $mute" }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Its text content is checked later against the saved file.
     */
    private val sample = File(app.filesDir, "sample.mp4")
    private lateinit var screen: VideoInTimeActivity

    @Before
    fun setUp() {
        ToastUtil.init(app)
        sample.writeText("sample video")
        // The shadow returns these values for this path only; any other path has no metadata.
        mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "4000", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "720",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1280").forEach { (key, value) ->
            addMetadata(DataSource.toDataSource(sample.path), key, value)
        }
    }

    /** Opens the screen as the home screen does once the picker gave path. */
    private fun open(path: String, noting: Boolean = false): NotingMixRecorder? {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoInTimeActivity.startActivity(host, path)
        // Built from the intent startActivity produced, so the extras match a real launch.
        val controller = Robolectric.buildActivity(VideoInTimeActivity::class.java, shadowOf(host).nextStartedActivity)
        val recorder = if (noting) NotingMixRecorder(controller.get()) else null
        if (recorder != null) {
            // Set before setup so the screen never creates its own mix recorder.
            VideoInTimeActivity::class.java.getDeclaredField("mMixRecorder\$delegate")
                .apply { isAccessible = true }.set(controller.get(), lazyOf(recorder))
        }
        screen = controller.setup().get()
        idle()
        return recorder
    }

    private fun record(ms: Long) = hold(screen.findViewById(R.id.ivRecord), ms)
    private fun bar() = screen.findViewById<SectionProgressBar>(R.id.recordProgressBar)
    private fun click(id: Int) = screen.findViewById<View>(id).performClick().also { idle() }

    @Test
    fun recordsBesideTheSampleCappedAtItsDuration() {
        open(sample.path)
        // With a sample given, the preview parent holds two children.
        assertEquals(2, screen.findViewById<LinearLayout>(R.id.previewParent).childCount)
        screen.findViewById<View>(R.id.ivRecord).touch(MotionEvent.ACTION_DOWN)
        idle(6000)
        assertEquals("已达到拍摄总时长", ShadowToast.getTextOfLatestToast())
        // 6 s held against a 4 s sample: the toast appears and the bar stops at the sample's 4000
        // ms.
        assertEquals(4000, bar().drawnMs(4000))
    }

    @Test
    fun theMuteTogglesReachTheRecorderAndARefusedSectionIsNotEnded() {
        val recorder = open(sample.path, noting = true)!!
        // Drops calls made during setup, so only the toggles below are compared.
        recorder.calls.clear()
        click(R.id.cbMuteMicro)
        click(R.id.cbMuteVideo)
        assertEquals(listOf("microphone true", "sample true"), recorder.calls)

        recorder.calls.clear()
        recorder.refuse = true
        screen.findViewById<View>(R.id.ivRecord).touch(MotionEvent.ACTION_DOWN)
        screen.findViewById<View>(R.id.ivRecord).touch(MotionEvent.ACTION_UP)
        idle()
        // A refused begin means the release ends no section, so nothing is noted.
        assertEquals(listOf<String>(), recorder.calls)
        assertEquals("无法开始录制", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sectionsCanBeDeleted() {
        open(sample.path)
        record(1000)
        record(1000)
        click(R.id.ivDelete)
        assertEquals(1000, bar().drawnMs(4000))
        click(R.id.ivDelete)
        // A second delete removes the remaining section, leaving the bar empty.
        assertEquals(0, bar().drawnMs(4000))
        click(R.id.ivConcat)
        // Joining with no sections left shows the error toast instead of saving.
        assertEquals("视频拼图出错，请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun savingWritesTheFileOpensTheEditorAndReloadsTheWorksList() {
        // Built before saving so the test can see whether saving makes the list reload.
        val works = worksList()
        // Puts one video in the videos directory for the reloaded list to find.
        File(VideoDirManager.getVideoDir(app), "1700000000000.mp4").writeText("edited")
        open(sample.path)
        record(1000)
        click(R.id.ivConcat)
        val path = VideoDirManager.getVideoRecordInTimeFilePath(screen)
        // Under these shadows the saved file is a copy of the sample's bytes.
        assertEquals("sample video", File(path).readText())
        assertOpensEditor(screen, path)
        assertTrue(screen.isFinishing)
        // One entry after saving shows the list was reloaded.
        assertEquals(1, works.adapter!!.itemCount)
    }

    @Test
    fun anEmptyPathClosesTheScreen() {
        open("")
        // An empty path closes the screen right after it opens.
        assertTrue(screen.isFinishing)
    }
}
