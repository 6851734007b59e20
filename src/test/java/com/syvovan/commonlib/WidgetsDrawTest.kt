/*
 * Robolectric tests that record what three custom widgets draw. A canvas subclass notes round
 * rects with their paint colours and text strings, and views are measured and laid out at fixed
 * sizes first; SwitchView is checked against the main looper's clock instead.
 */
package com.syvovan.commonlib

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.syvovan.commonlib.widget.ProgressBar
import com.syvovan.commonlib.widget.SwitchView
import com.syvovan.commonlib.widget.TextWaterMarkView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetsDrawTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Notes what the widgets draw. */
    private class NotingCanvas : Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
        // Each entry pairs a copy of the rect with the paint colour at the time of the call.
        val rects = mutableListOf<Pair<RectF, Int>>()
        val texts = mutableListOf<String>()
        override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) {
            // Copying keeps the noted bounds fixed even if the same RectF is changed for a later
            // draw; super is not called, so nothing is rendered.
            rects.add(RectF(rect) to paint.color)
        }

        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts.add(text)
        }
    }

    private fun View.sized(width: Int, height: Int): View {
        // Exact measure specs plus a layout at the origin give the view its width and height
        // without a parent.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
        return this
    }

    @Test
    fun progressBarDrawsBackgroundAndProgressShareClampedToTotal() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.pb_background_color, "#FF0000FF")
            .addAttribute(R.attr.pb_foreground_color, "#FFFF0000")
            .addAttribute(R.attr.pb_progress, "50")
            .build()
        val bar = ProgressBar(activity, attrs).sized(200, 20) as ProgressBar
        val canvas = NotingCanvas()
        bar.draw(canvas)
        // Progress 50 fills 100 of 200 pixels, so the full width stands for a total of 100; the
        // background rect is drawn first.
        assertEquals(listOf(RectF(0f, 0f, 200f, 20f) to Color.BLUE, RectF(0f, 0f, 100f, 20f) to Color.RED), canvas.rects)

        bar.setProgress(150)
        val full = NotingCanvas()
        bar.draw(full)
        // 150 is past that total and is clamped: the right edge stays at 200 rather than 300.
        assertEquals(200f, full.rects[1].first.right)
    }

    @Test
    fun textWaterMarkTilesItsTextOverTheView() {
        val view = TextWaterMarkView(activity).sized(800, 400)
        val canvas = NotingCanvas()
        view.draw(canvas)
        // More than one draw call shows the text is repeated across the 800 by 400 view, not drawn
        // once.
        assertTrue(canvas.texts.size > 1)
        assertTrue(canvas.texts.all { it == "我是水印" })
    }

    @Test
    fun switchViewSlidesTheSecondChildInAndBackInALoop() {
        val switchView = SwitchView(activity)
        val first = TextView(activity)
        val second = TextView(activity)
        switchView.addView(first)
        switchView.addView(second)
        switchView.sized(200, 40)
        val shown = mutableListOf<Int>()
        switchView.switchListener = object : SwitchView.SwitchListener {
            override fun onSwitch(currentShowIndex: Int) {
                shown.add(currentShowIndex)
            }
        }
        val looper = shadowOf(Looper.getMainLooper())
        switchView.startSwitch()
        // Idling for 1100 ms advances the main looper's clock so delayed work posted by
        // startSwitch runs.
        looper.idleFor(Duration.ofMillis(1100))
        assertEquals(listOf(0, 1), shown)
        assertEquals(-40f, first.translationY)
        // After the first switch both children have moved up by one view height, 40 pixels.
        assertEquals(-40f, second.translationY)

        looper.idleFor(Duration.ofMillis(3100))
        assertEquals(listOf(0, 1, 0), shown)
        assertEquals(0f, first.translationY)
        // By 4200 ms in all, index 0 is reported again, the first child is back at 0 and the
        // second child sits a further 40 pixels up.
        assertEquals(-80f, second.translationY)
    }
}
