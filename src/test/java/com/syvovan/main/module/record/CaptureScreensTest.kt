package com.syvovan.main.module.record

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.edit.VideoEditActivity
import com.syvovan.main.module.time.VideoInTimeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The recorder and the duet: hold to record sections, then join them into a clip for the editor. */
@RunWith(RobolectricTestRunner::class)
class CaptureScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun press(view: View, action: Int) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1f, 1f, 0))
    }

    /** Holds the record button for ms, then waits past its 300 ms re-press guard (wall clock). */
    private fun record(activity: android.app.Activity, ms: Long) {
        val button = activity.findViewById<View>(R.id.ivRecord)
        press(button, MotionEvent.ACTION_DOWN)
        idleFor(ms)
        press(button, MotionEvent.ACTION_UP)
        idleFor(100)
        Thread.sleep(350)
    }

    private fun click(activity: android.app.Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idleFor(100)
    }

    @Test
    fun recorderJoinsTheHeldSectionsAndOpensTheEditorOnTheClip() {
        val activity = Robolectric.buildActivity(VideoRecordActivity::class.java).setup().get()
        idleFor(100)
        record(activity, 1500)
        record(activity, 1000)
        click(activity, R.id.ivConcat)
        val editor = shadowOf(app).nextStartedActivity
        assertEquals(VideoEditActivity::class.java.name, editor.component!!.className)
        val clip = VideoDirManager.getVideoRecordFilePath(app)
        assertEquals(listOf(clip), editor.getStringArrayListExtra(VideoEditActivity.PARAM_PATHS))
        assertTrue(File(clip).isFile && activity.isFinishing)
    }

    @Test
    fun recorderRefusesToJoinUnderTwoSecondsAndDeleteTakesTheLastSectionBack() {
        val activity = Robolectric.buildActivity(VideoRecordActivity::class.java).setup().get()
        idleFor(100)
        record(activity, 1500)
        click(activity, R.id.ivConcat)
        assertEquals("时间太短", ShadowToast.getTextOfLatestToast())
        record(activity, 1000)
        click(activity, R.id.ivDelete)
        ShadowToast.reset()
        click(activity, R.id.ivConcat)
        assertEquals("时间太短", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun duetRecordsBesideTheSampleSavesAndTellsTheWorksTab() {
        val sample = File(app.filesDir, "sample.mp4").apply { writeText("sample") }.path
        mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "5000", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "720",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1280", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "90")
            .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(sample, key, value) }
        val reloads = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { reloads.add(intent.action!!) }
        }, IntentFilter("ACTION_RELOAD_PRODUCTION"))
        val intent = Intent(app, VideoInTimeActivity::class.java).putExtra(VideoInTimeActivity.PARAM_PATH, sample)
        val activity = Robolectric.buildActivity(VideoInTimeActivity::class.java, intent).setup().get()
        idleFor(100)
        assertEquals(2, activity.findViewById<android.view.ViewGroup>(R.id.previewParent).childCount)
        record(activity, 6000)
        assertEquals("已达到拍摄总时长", ShadowToast.getTextOfLatestToast()) // capped at the sample's 5 s
        click(activity, R.id.ivConcat)
        val editor = shadowOf(app).nextStartedActivity
        assertEquals(listOf(VideoDirManager.getVideoRecordInTimeFilePath(app)), editor.getStringArrayListExtra(VideoEditActivity.PARAM_PATHS))
        assertEquals(listOf("ACTION_RELOAD_PRODUCTION"), reloads)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun duetWithoutASampleCloses() {
        assertTrue(Robolectric.buildActivity(VideoInTimeActivity::class.java).setup().get().isFinishing)
    }
}
