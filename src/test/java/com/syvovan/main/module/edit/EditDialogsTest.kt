/*
 * Robolectric tests that show each editing dialog on a bare AppCompatActivity, drive its views
 * with synthetic clicks and touches, and record in events what the dialogs call back. show() adds
 * a dialog and drains the main looper so its view exists before find() reaches into it. swipe()
 * sends a down, a move and an up, then drains the looper again so posted work settles before the
 * assertions. The tests cover speed snapping, text sticker editing, growing the recording track,
 * and dialogs that close themselves when the activity is rebuilt.
 */
package com.syvovan.main.module.edit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.syvovan.commonlib.dialog.base.BaseDialogFragment
import com.syvovan.main.R
import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter
import com.syvovan.main.module.edit.filter.FilterDialog
import com.syvovan.main.module.edit.speed.ChangeSpeedDialog
import com.syvovan.main.module.edit.sticker.StickerDialog
import com.syvovan.main.service.response.ImageStickerBean
import com.syvovan.main.module.edit.speed.SpeedBean
import com.syvovan.main.module.edit.speed.SpeedView
import com.syvovan.main.module.edit.text.ColorPickerView
import com.syvovan.main.module.edit.text.TextDialog
import com.syvovan.main.module.edit.volumn.RecordDialog
import com.syvovan.main.module.edit.widget.MusicInfo
import com.syvovan.main.module.edit.widget.sticker.StickerTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class) @org.robolectric.annotation.Config(application = android.app.Application::class) // widgets alone: no App density adaptation
class EditDialogsTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own activity
     * and its own events list.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val events = mutableListOf<Any>()

    private fun <T : BaseDialogFragment> show(dialog: T): T {
        dialog.show(activity)
        idle()
        return dialog
    }

    /**
     * idleFor moves the paused main looper's clock ahead by ms and runs whatever falls due in that
     * span. With 0 it runs only the tasks that are already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * requireView throws if the dialog has no view yet, which is why show() drains the looper
     * first.
     */
    private fun <T : View> BaseDialogFragment.find(id: Int): T = requireView().findViewById(id)

    /** A finger down at fromX, moved to toX and lifted, at mid height. */
    private fun swipe(view: View, fromX: Float, toX: Float = fromX) {
        // All three events share one downTime, with the move 20 ms and the up 40 ms after the
        // down. Leaving toX at its default gives a tap in place.
        val time = SystemClock.uptimeMillis()
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, y, 0))
        idle()
    }

    @Test
    fun speedDialogSnapsTheSliderAndHandsOnTheSpeedOnlyWhenMoved() {
        val callback = object : ChangeSpeedDialog.Callback {
            override fun onChange(speedBean: SpeedBean) { events.add(speedBean.text) }
        }
        // Confirming without moving the slider must call onChange not at all, so events stays
        // empty.
        show(ChangeSpeedDialog.newInstance(1f, callback)).find<View>(R.id.ivConfirm).performClick()
        assertEquals(listOf<Any>(), events)

        val dialog = show(ChangeSpeedDialog.newInstance(1f, callback))
        // A stop at index i lies at x = linePadding + i × lineItemWidth. After the snap, offset is
        // i × lineItemWidth.
        val speedView = dialog.find<SpeedView>(R.id.speedView)
        // from the 1x stop (index 2) to most of the way to 4x; released, it snaps onto 4x
        swipe(speedView, speedView.linePadding + 2 * speedView.lineItemWidth, speedView.linePadding + 3.7f * speedView.lineItemWidth)
        // the snap runs in computeScroll, frame by frame as the window draws
        val canvas = Canvas(Bitmap.createBitmap(speedView.rootView.width, speedView.rootView.height, Bitmap.Config.ARGB_8888))
        // Twenty 16 ms frames give the scroller 320 ms to settle; each draw is what drives
        // computeScroll.
        repeat(20) { idle(16); speedView.rootView.draw(canvas) }
        // The release at 3.7 item widths settles on stop 4, the 4x stop, so offset reads 4 ×
        // lineItemWidth.
        assertEquals(4 * speedView.lineItemWidth, speedView.offset, 0.01f)
        // a tap on the 0.5x stop moves the thumb there, and the snap from 4x does not take it back
        swipe(speedView, speedView.linePadding + speedView.lineItemWidth)
        repeat(20) { idle(16); speedView.rootView.draw(canvas) }
        // Offset 1 × lineItemWidth is stop 1, the 0.5x stop.
        assertEquals(speedView.lineItemWidth, speedView.offset, 0.01f)
        dialog.find<View>(R.id.ivConfirm).performClick()
        // Only one entry is recorded, because the first dialog's unmoved confirm added nothing.
        assertEquals(listOf<Any>("0.5x"), events)
    }

    @Test
    fun textDialogEditsTheStickerAndAnEmptiedTextDeletesIt() {
        // The sticker is inflated on its own, with no parent, as the dialog edits it directly.
        val sticker = View.inflate(activity, R.layout.main_view_sticker_text, null) as StickerTextView
        val dialog = show(TextDialog.newInstance(sticker, object : TextDialog.Callback {
            override fun destroyView() { events.add("destroy") }
            override fun deleteSticker(stickerTextView: StickerTextView) { events.add("delete") }
        }))
        val content = dialog.find<EditText>(R.id.etContent)
        content.setText("你好")
        // The text reaches the sticker at once, with no looper drain between the edit and the
        // check.
        assertEquals("你好", sticker.text.toString())

        val colorPicker = dialog.find<ColorPickerView>(R.id.colorPickerByColor)
        swipe(colorPicker, colorPicker.width * 0.3f)
        // A touch 30% along the picker must land on a colour other than white, and that colour
        // becomes the sticker's text colour.
        assertNotEquals(Color.WHITE, colorPicker.color)
        assertEquals(colorPicker.color, sticker.currentTextColor)
        val alpha = dialog.find<SeekBar>(R.id.sbColorAlpha)
        swipe(alpha, alpha.width * 0.5f)
        // The alpha bar's progress p maps to sticker alpha p / 255.
        assertEquals(alpha.progress / 255f, sticker.alpha, 0.001f)

        // The border tab swaps in the border picker and bar; idle lets that switch settle before
        // they are looked up.
        dialog.find<View>(R.id.tvTextBorder).performClick()
        idle()
        val borderPicker = dialog.find<ColorPickerView>(R.id.colorPickerByBorder)
        swipe(borderPicker, borderPicker.width * 0.6f)
        assertEquals(borderPicker.color, sticker.frameColor)
        val border = dialog.find<SeekBar>(R.id.sbBorderSize)
        swipe(border, border.width * 0.5f)
        // The border width must be above 0 and equal to the bar's progress; both are checked as
        // one pair.
        assertEquals(listOf(true, border.progress), listOf(border.progress > 0, sticker.frameWidth))

        dialog.find<View>(R.id.tvTextSize).performClick()
        idle()
        val size = dialog.find<SeekBar>(R.id.sbSize)
        swipe(size, size.width * 0.9f)
        // The size bar's progress p maps to scale p / 100, so a progress of 150 would give 1.5.
        assertEquals(size.progress / 100f, sticker.scale, 0.001f)
        dialog.find<View>(R.id.tvTextAlign).performClick()
        idle()
        // The align tab shows its own panel and hides the size panel.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(dialog.find<View>(R.id.llTextAlign).visibility, dialog.find<View>(R.id.llTextSize).visibility))

        content.setText("")
        dialog.find<View>(R.id.ivConfirm).performClick()
        idle()
        // An emptied text turns confirm into a delete, reported before the dialog's destroy.
        assertEquals(listOf<Any>("delete", "destroy"), events)
    }

    @Test
    fun recordDialogRecordsGrowsTheRecordTrackAndHandsOnTheFile() {
        val track = mutableListOf<Float>()
        val callback = object : RecordDialog.Callback {
            // Recording starts at 2 s on the timeline with a 60 000 ms cap. Each updateRecordTime
            // adds the track's current endTime to track.
            override fun getCurrentRecordBeginTime() = 2f
            override fun getMaxRecordTime() = 60_000L
            override fun recordBegin(musicInfo: MusicInfo) { events.add("begin") }
            override fun updateRecordTime(musicInfo: MusicInfo, offsetTime: Long) { track.add(musicInfo.endTime) }
            override fun recordFinish(path: String, musicInfo: MusicInfo) { events.add(path); events.add(musicInfo.endTime) }
            override fun recordRemove(musicInfo: MusicInfo) { events.add("remove") }
            override fun destroy() { events.add("destroy") }
        }
        val dialog = show(RecordDialog.newInstance(callback))
        // stopped at once: too short, the record track is taken back
        dialog.find<View>(R.id.ivRecord).performClick()
        dialog.find<View>(R.id.ivRecord).performClick()
        assertEquals(listOf<Any>("begin", "remove"), events)
        events.clear()
        dialog.find<View>(R.id.ivRecord).performClick()
        // Lets 1.5 s of looper time pass while recording, so the timer ticks.
        idle(1_500)
        // After a real recording starts, the tip text changes and the recorder view is shown.
        assertEquals("点击完成", dialog.find<TextView>(R.id.tvTip).text.toString())
        assertEquals(View.VISIBLE, dialog.find<View>(R.id.voiceRecorderView).visibility)
        dialog.find<View>(R.id.ivRecord).performClick()
        dialog.find<View>(R.id.ivConfirm).performClick()
        idle()
        // a tenth of a second more on every tick from 2 s, for at least the 1.5 s recorded
        assertTrue(track.size > 15)
        // Rounding to one decimal absorbs float drift. For example, tick 0 reads 2.0 and tick 15
        // reads 3.5.
        assertEquals(track.indices.map { 2f + it / 10f }, track.map { Math.round(it * 10) / 10f })
        // The file path is the second event, right after begin.
        val path = events[1] as String
        // recordFinish reports the last endTime that was pushed to updateRecordTime, and destroy
        // comes last.
        assertEquals(listOf("begin", path, track.last(), "destroy"), events)
        // The recording is written under the app's external "audio" files directory and exists on
        // disk.
        assertTrue(path.startsWith(activity.getExternalFilesDir("audio")!!.path) && File(path).exists())

        // confirmed at once while recording: too short, the track is taken back and no file handed on
        events.clear()
        val second = show(RecordDialog.newInstance(callback))
        second.find<View>(R.id.ivRecord).performClick()
        second.find<View>(R.id.ivConfirm).performClick()
        idle()
        assertEquals(listOf<Any>("begin", "remove", "destroy"), events)
    }

    @Test
    fun dialogsRebuiltByTheSystemCloseWithoutTheirCallbacks() {
        // A controller is kept here, unlike the shared activity, so this activity can be
        // recreated.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val host = controller.get()
        FilterDialog.newInstance(object : FilterDialog.Callback {
            override fun clickFilter(bean: PLBuiltinFilter) {}
            override fun getFilter() = mutableListOf<PLBuiltinFilter>()
        }).show(host)
        StickerDialog.newInstance(arrayListOf(), object : StickerDialog.Callback {
            override fun onClickSticker(imageStickerBean: ImageStickerBean) {}
        }).show(host)
        val sticker = View.inflate(host, R.layout.main_view_sticker_text, null) as StickerTextView
        TextDialog.newInstance(sticker, object : TextDialog.Callback {
            override fun destroyView() {}
            override fun deleteSticker(stickerTextView: StickerTextView) {}
        }).show(host)
        ChangeSpeedDialog.newInstance(1f, object : ChangeSpeedDialog.Callback {
            override fun onChange(speedBean: SpeedBean) {}
        }).show(host)
        idle()
        // All four dialogs are added once the looper drains.
        assertEquals(4, host.supportFragmentManager.fragments.size)
        // The rebuild restores the fragments from saved state. After draining, each restored
        // dialog must have removed itself, leaving the new activity's list empty.
        controller.recreate()
        idle()
        assertEquals(listOf<Any>(), controller.get().supportFragmentManager.fragments)
    }
}
