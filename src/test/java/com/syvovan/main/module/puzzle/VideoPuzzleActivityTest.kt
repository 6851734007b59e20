package com.syvovan.main.module.puzzle

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import com.syvovan.main.R
import com.syvovan.main.module.choose.ChooseMediaActivity
import com.syvovan.main.module.edit.VideoEditActivity
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class VideoPuzzleActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun mixesTheTwoPickedVideosAndOpensTheEditorOnTheResult() {
        val clips = listOf("a" to "3000", "b" to "5000").map { (name, ms) ->
            File(app.filesDir, "$name.mp4").apply { writeText(name) }.path
                .also { ShadowMediaMetadataRetriever.addMetadata(it, MediaMetadataRetriever.METADATA_KEY_DURATION, ms) }
        }
        val controller = Robolectric.buildActivity(VideoPuzzleActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.ivConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.previewParent).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ChooseMediaActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ChooseMediaActivity.EXTRA_RESULT_SELECTION_PATH, ArrayList(clips)))
        val progress = activity.findViewById<ProgressBar>(R.id.progressBar)
        assertEquals(5000, progress.max) // together: as long as the longer clip
        activity.findViewById<View>(R.id.btnPlayOneByOne).performClick()
        assertEquals(8000, progress.max) // one after the other

        activity.findViewById<View>(R.id.ivConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val editor = shadowOf(app).nextStartedActivity
        assertEquals(VideoEditActivity::class.java.name, editor.component!!.className)
        val mix = File(editor.getStringArrayListExtra(VideoEditActivity.PARAM_PATHS)!!.single())
        assertEquals("ab", mix.readText())
        assertTrue(activity.isFinishing)
        controller.destroy() // stops its play timer
    }
}
