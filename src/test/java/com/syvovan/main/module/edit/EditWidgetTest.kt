/*
 * Robolectric tests for the timeline widgets and the text sticker. Each widget sits in a
 * FrameLayout that is the activity's content view and is driven by raw MotionEvents. The timeline
 * test builds a VideoFrameLayout by hand and checks which tracks it shows, how scrolling maps to
 * clip time, and trimming, including a trim stopped by ACTION_CANCEL. The second test checks that
 * taller music and text tracks hit the row that was tapped, and that drawing text balances canvas
 * saves. The third moves, scales and rotates a sticker and checks its select, delete and edit
 * reports.
 */
package com.syvovan.main.module.edit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.syvovan.main.R
import com.syvovan.main.module.edit.widget.MediaInfo
import com.syvovan.main.module.edit.widget.MusicFrameView
import com.syvovan.main.module.edit.widget.MusicInfo
import com.syvovan.main.module.edit.widget.TextFrameView
import com.syvovan.main.module.edit.widget.TextInfo
import com.syvovan.main.module.edit.widget.VideoFrameCallback
import com.syvovan.main.module.edit.widget.VideoFrameLayout
import com.syvovan.main.module.edit.widget.VideoFrameView
import com.syvovan.main.module.edit.widget.sticker.OnStickerOperateListener
import com.syvovan.main.module.edit.widget.sticker.StickerTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class) @org.robolectric.annotation.Config(application = android.app.Application::class) // widgets alone: no App density adaptation
class EditWidgetTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Because root is the content view, anything added to it is measured and laid out once the
     * main looper drains.
     */
    private val root = FrameLayout(activity).also { activity.setContentView(it) }
    private val events = mutableListOf<String>()

    /**
     * Each event is obtained fresh, with downTime equal to its own event time.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    /**
     * The three events are sent with no delay between them and the looper is drained only at the
     * end. Equal start and end points make this a tap.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY)
        touch(view, MotionEvent.ACTION_MOVE, toX, toY)
        touch(view, MotionEvent.ACTION_UP, toX, toY)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun inflateTimeline(): VideoFrameLayout {
        // No layout of the editor here yet: the tracks come in onFinishInflate, as after inflating one
        val layout = VideoFrameLayout(activity, Robolectric.buildAttributeSet().build())
        // onFinishInflate is protected on View. Invoking View's declared method by reflection
        // still dispatches to VideoFrameLayout's override.
        View::class.java.getDeclaredMethod("onFinishInflate").also { it.isAccessible = true }.invoke(layout)
        // WRAP_CONTENT leaves the track heights to the layout's own measuring.
        root.addView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return layout
    }

    @Test
    fun timelineShowsTracksReportsScrollTrimAndAdd() {
        val layout = inflateTimeline()
        // A clip's first argument is its frame count, one frame per second here, so a is 5 s and b
        // is 3 s.
        val clipA = MediaInfo(5, "a.mp4")
        val clipB = MediaInfo(3, "b.mp4")
        layout.videoFrameView.setData(listOf(clipA, clipB))
        layout.callback = object : VideoFrameLayout.Callback {
            override fun chooseVideo(mediaInfo: MediaInfo) { events.add("choose ${mediaInfo.mediaName}") }
            override fun chooseText(textInfo: TextInfo) {}
            override fun chooseMusic(musicInfo: MusicInfo) {}
        }
        layout.videoFrameView.onScrollListener = object : VideoFrameView.OnScrollListener {
            override fun onScroll(currentPlayMedia: MediaInfo, currentPlayMediaValue: Long) {
                events.add("${currentPlayMedia.mediaName} $currentPlayMediaValue")
            }
            override fun addVideo() { events.add("add") }
            override fun onEditMoveStop(editMediaInfo: MediaInfo) { events.add("stop ${editMediaInfo.mediaName}") }
            override fun onChangeMuteAudioStatus(isMuteAudio: Boolean) {}
        }
        layout.addMusic(MusicInfo(1f, 3f, 2f, "音乐", "m.mp3", null))
        shadowOf(Looper.getMainLooper()).idle()
        // Which of the five children are shown depends on the tracks holding data: adding text
        // shows the third child and hides the fourth.
        assertEquals(listOf(true, true, false, true, false), (0 until 5).map { layout.getChildAt(it).visibility == View.VISIBLE })
        layout.addText(TextInfo(0f, 2f, "字幕", 0, View(activity)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, true, true, false, false), (0 until 5).map { layout.getChildAt(it).visibility == View.VISIBLE })
        // Track data is a list of rows of items, so [0][0] is the first item of the first row.
        assertEquals(listOf("音乐", "字幕"), listOf(layout.musicFrameView.data[0][0].text, layout.textFrameView.getData()[0][0].text))
        layout.draw(Canvas(Bitmap.createBitmap(2000, layout.height, Bitmap.Config.ARGB_8888))) // wider: the stand-in canvas does not clip
        // too little height: the tracks below the strip get none, not a limit wrapped round from below 0
        layout.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.AT_MOST))
        assertEquals(listOf(0, 0), listOf(layout.musicFrameView.measuredHeight, layout.textFrameView.measuredHeight))
        // Restores a normal layout after the one-pixel measure, before the drag checks.
        root.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()

        // 85 px a second: two seconds into a, then one second into b (a is 5 s, then a 2 px divider)
        val strip = layout.videoFrameView
        val y = strip.height / 2f
        // 250 to 80 is 170 px, which is 2 s at 85 px a second, so a is at 2000 ms.
        drag(strip, 250f, y, 80f, y)
        // This drag adds 342 px for a total of 512 = 5 × 85 for all of a, plus the 2 px divider,
        // plus 85 px. That lands 1 s into b, reported as 1000.
        drag(strip, 400f, y, 58f, y)
        assertEquals(listOf("a.mp4 2000", "b.mp4 1000"), events)

        // Resets the scroll so the next taps start from the beginning of the strip.
        strip.offsetX = 0
        events.clear()
        // A tap in place selects clip a, reported through chooseVideo.
        drag(strip, 200f, y, 200f, y)
        // The 85 px drag is one second, one frame. It leaves a's beginFrame at 1 and reports
        // onEditMoveStop.
        drag(strip, 150f, y, 235f, y)
        assertEquals(listOf("choose a.mp4", "stop a.mp4"), events)
        assertEquals(1, clipA.beginFrame)

        // the handle dragged on into the right edge zone, then the touch taken by a parent: trimming stops with it
        touch(strip, MotionEvent.ACTION_DOWN, 150f, y)
        touch(strip, MotionEvent.ACTION_MOVE, 300f, y)
        touch(strip, MotionEvent.ACTION_CANCEL, 300f, y)
        val canvas = Canvas(Bitmap.createBitmap(2000, layout.height, Bitmap.Config.ARGB_8888))
        // Ten frames of 16 ms each, with a draw after each one; any edge auto-scroll happens only
        // as frames are drawn.
        val frames = { repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16)); layout.draw(canvas) } }
        frames()
        val trimmed = clipA.totalLeftFrameOffset
        frames()
        // The second batch of frames must not change the trim once the touch has been cancelled.
        assertEquals(trimmed, clipA.totalLeftFrameOffset)

        events.clear()
        // This tap in place lands on the add control and is reported as addVideo.
        drag(strip, 280f, y, 280f, y)
        assertEquals(listOf("add"), events)
    }

    @Test
    fun tracksTallerThanTheirRowsHitTheRowTappedAndAnEditedTextDrawsBalanced() {
        val chosen = mutableListOf<String>()
        val callback = object : VideoFrameCallback {
            // The callback offers a 2000 px maximum width to both tracks.
            override val maxWidth = 2000
            override fun setOffsetX(offsetX: Int) {}
            override fun closeEdit() {}
            override fun onChooseText(textInfo: TextInfo) { chosen.add(textInfo.text) }
            override fun onChooseMusic(musicInfo: MusicInfo) { chosen.add(musicInfo.text) }
            override fun onChooseVideo(mediaInfo: MediaInfo) {}
            override fun stopScroller() {}
        }
        // At 30 px a frame, each second of track time is 30 px.
        val music = MusicFrameView(activity).apply { setFrameWidth(30); this.callback = callback }
        val text = TextFrameView(activity).apply { setFrameWidth(30); this.callback = callback }
        val song = MusicInfo(1f, 3f, 2f, "音乐", "m.mp3", null)
        music.addData(song)
        text.addData(TextInfo(1f, 3f, "字幕", 0, View(activity)))
        for (track in listOf(music, text)) {
            // Each track is given 600 px of height, far more than one row needs.
            root.addView(track, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600))
            shadowOf(Looper.getMainLooper()).idle()
            // two seconds in, near the top of the only row
            drag(track, track.width / 2f + 60, 5f, track.width / 2f + 60, 5f)
            // Each track is removed before the next one is added, so the next touch reaches only
            // the next track.
            root.removeView(track)
        }
        assertEquals(listOf("音乐", "字幕"), chosen)

        // new rows put the chosen song second; its end handle still drags
        music.setData(listOf(mutableListOf(MusicInfo(0f, 0.5f, 0.5f, "前", "a.mp3", null)), mutableListOf(song)))
        root.addView(music, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600))
        shadowOf(Looper.getMainLooper()).idle()
        // The song ends at 3 s, which is 90 px right of the centre. The extra 5 px lands on its
        // end handle, and the 30 px drag left pulls the end below 3 s.
        val end = music.width / 2f + 90 + 5
        drag(music, end, 50f, end - 30, 50f)
        assertTrue(song.endTime < 3f)

        val canvas = Canvas(Bitmap.createBitmap(320, 600, Bitmap.Config.ARGB_8888))
        val saves = canvas.saveCount
        text.draw(canvas)
        // An unchanged save count means every save made while drawing the text was restored.
        assertEquals(saves, canvas.saveCount)
    }

    /**
     * Maps a point in the view's own coordinates through its transform matrix (scale and
     * rotation), then shifts it by left and top. The result is in root's coordinates, for touches
     * sent to root.
     */
    private fun parentPoint(view: View, x: Float, y: Float) =
        floatArrayOf(x, y).also { view.matrix.mapPoints(it) }.let { floatArrayOf(it[0] + view.left, it[1] + view.top) }

    @Test
    fun stickerMovesScalesRotatesAndReportsSelectDeleteEdit() {
        val sticker = View.inflate(activity, R.layout.main_view_sticker_text, null) as StickerTextView
        // The text is repeated so the sticker is wide enough to keep its corner handles apart.
        sticker.text = "双击编辑文字".repeat(5)
        sticker.setOnStickerOperateListener(object : OnStickerOperateListener {
            override fun onDeleteClicked() { events.add("delete") }
            override fun onEditClicked() { events.add("edit") }
            // The listener sets isSelected itself. The corner buttons act only once that flag is
            // set, as the following taps show.
            override fun onStickerSelected() { events.add("select"); sticker.isSelected = true }
        })
        root.addView(sticker)
        shadowOf(Looper.getMainLooper()).idle()
        val center = sticker.centerPoint
        // The sticker starts centred in root.
        assertEquals(listOf(root.width / 2f, root.height / 2f), listOf(center.x, center.y))

        // not selected yet: the delete corner is no button, a tap there selects
        val r = 12f
        parentPoint(sticker, r, r).let { drag(root, it[0], it[1], it[0], it[1]) }
        // Dragging from the centre moves the sticker by exactly (40, 30). That touch also reports
        // the second select.
        drag(root, center.x, center.y, center.x + 40, center.y + 30)
        assertEquals(listOf(center.x + 40, center.y + 30), listOf(sticker.centerPoint.x, sticker.centerPoint.y))

        // the corner handle, dragged to twice its distance from the centre and a quarter turn on
        val handle = parentPoint(sticker, sticker.width - r, sticker.height - r)
        val c = sticker.centerPoint
        // The target is the centre plus twice the handle's offset turned a quarter turn, (dx, dy)
        // → (−dy, dx). For example, an offset of (100, 50) becomes (−100, 200), which gives scale
        // 2 and a 90° turn.
        drag(root, handle[0], handle[1], c.x - 2 * (handle[1] - c.y), c.y + 2 * (handle[0] - c.x))
        assertEquals(2f, sticker.scale, 0.01f)
        assertEquals(90f, sticker.degree, 0.5f)

        // The corners are recomputed after the scale and rotation. Now that the sticker is
        // selected, top-left deletes and top-right edits.
        val delete = parentPoint(sticker, r, r)
        drag(root, delete[0], delete[1], delete[0], delete[1])
        val edit = parentPoint(sticker, sticker.width - r, r)
        drag(root, edit[0], edit[1], edit[0], edit[1])
        assertEquals(listOf("select", "select", "delete", "edit"), events)
    }
}
