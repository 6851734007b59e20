package com.syvovan.main.module.edit

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syvovan.commonlib.dialog.choose.ChooseDialog
import com.syvovan.main.MainTestEnv
import com.syvovan.main.R
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.edit.draft.DraftHelper
import com.syvovan.main.module.edit.widget.VideoFrameLayout
import com.syvovan.main.module.vip.PurchaseVipActivity
import com.valrivel.commonmodel.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoEditActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val reloads = mutableListOf<String>()

    @Before
    fun setUp() {
        UserManager.getInstance().exit() // no user: not VIP
        shadowOf(app).clearNextStartedActivities()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { reloads.add(intent.action!!) }
        }, IntentFilter().apply { addAction("ACTION_RELOAD_DRAFT"); addAction("ACTION_RELOAD_PRODUCTION") })
    }

    private fun clip(name: String, ms: Int) = File(app.filesDir, name).apply { writeText(name) }.path.also { path ->
        mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "$ms", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "720",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1280")
            .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(path, key, value) }
    }

    private fun open(intent: Intent): VideoEditActivity {
        val activity = Robolectric.buildActivity(VideoEditActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun open(vararg paths: String) = open(Intent(app, VideoEditActivity::class.java)
        .putStringArrayListExtra(VideoEditActivity.PARAM_PATHS, arrayListOf(*paths)))

    private fun clips(activity: VideoEditActivity) =
        activity.findViewById<VideoFrameLayout>(R.id.videoFrameLayout).videoFrameView.data.map { it.mediaName }

    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as ChooseDialog).findViewById<Button>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun savesTheClipsAsOneVideoAmongTheWorks() {
        val a = clip("a.mp4", 3000)
        val b = clip("b.mp4", 2000)
        val activity = open(a, b)
        assertEquals(listOf(a, b), clips(activity))
        activity.findViewById<View>(R.id.tvSave).performClick()
        MainTestEnv.waitUntil { activity.isFinishing }
        val work = File(VideoDirManager.getVideoDir(app)).listFiles { f -> f.name.matches(Regex("\\d+\\.mp4")) }!!.maxBy { it.lastModified() }
        assertEquals("a.mp4b.mp4", work.readText())
        val album = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val id = app.contentResolver.query(album, arrayOf(MediaStore.Video.Media._ID), "${MediaStore.Video.Media.DISPLAY_NAME} = ?", arrayOf(work.name), null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        assertEquals("a.mp4b.mp4", app.contentResolver.openInputStream(ContentUris.withAppendedId(album, id))!!.use { it.readBytes().decodeToString() })
        assertTrue(reloads.contains("ACTION_RELOAD_PRODUCTION"))
    }

    @Test
    fun closingKeepsADraftThatReopensWithItsClips() {
        val a = clip("a.mp4", 3000)
        val activity = open(a)
        activity.findViewById<View>(R.id.ivClose).performClick()
        answer(R.id.dialog_choose_btn_right) // 是: keep it
        assertTrue(activity.isFinishing)
        assertEquals(listOf("ACTION_RELOAD_DRAFT"), reloads)
        val draft = DraftHelper(app).getDraft().maxBy { it.time }
        assertEquals(listOf(a), draft.mediaInfo.map { it.mediaName })

        VideoEditActivity.startActivity(app, draft)
        assertEquals(listOf(a), clips(open(shadowOf(app).nextStartedActivity)))
    }

    @Test
    fun overFiveMinutesOnlyAVipSavesElseThePurchaseIsOffered() {
        val activity = open(clip("long.mp4", 301_000))
        activity.findViewById<View>(R.id.tvSave).performClick()
        answer(R.id.dialog_choose_btn_right) // 是: become a member
        assertEquals(PurchaseVipActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(activity.isFinishing)
    }
}
