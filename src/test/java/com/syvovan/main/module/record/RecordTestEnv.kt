package com.syvovan.main.module.record

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.main.R
import com.syvovan.main.module.edit.VideoEditActivity
import com.syvovan.main.module.main.MainWorksFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the recording, duet and puzzle tests share: the clock, touches, the drawn progress, the editor opened. */
object RecordTestEnv {
    /**
     * Runs only the main-looper tasks due within ms of fake time. The default 0 runs just what is
     * already due.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun View.touch(action: Int, x: Float = 1f, y: Float = 1f) {
        // Down time and event time are both the current uptime, so each call is a fresh
        // single-pointer event with meta state 0.
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /** Holds the record button for ms (after the 300 ms of wall time a new press must wait). */
    fun hold(record: View, ms: Long) {
        // Wall-clock sleep, not looper time: idleFor does not advance what the press check reads.
        Thread.sleep(300)
        record.touch(MotionEvent.ACTION_DOWN)
        idle(ms)
        record.touch(MotionEvent.ACTION_UP)
        idle()
    }

    /** The length (of totalMs, to 0.1 s) the bar draws as recorded. */
    fun SectionProgressBar.drawnMs(totalMs: Long): Long {
        var right = 0f
        // A 3000 px wide bar makes one pixel 1/3000 of totalMs.
        measure(0, 0)
        layout(0, 0, 3000, 6)
        // Nothing is painted; the canvas only records the right edge of the last rect drawn in the
        // recorded-section color.
        draw(object : Canvas(Bitmap.createBitmap(3000, 6, Bitmap.Config.ARGB_8888)) {
            override fun drawRect(l: Float, t: Float, r: Float, b: Float, paint: Paint) {
                if (paint.color == 0xFF7446FF.toInt()) right = r
            }
        })
        // Rounds to whole 100 ms. Example: right = 31 px with totalMs = 300 000 gives 31 × 300 000
        // / 300 000 = 31, so 3100 ms.
        return Math.round(right * totalMs / 300_000.0) * 100
    }

    /** The editor the screen opened, with the one file it gives. */
    fun assertOpensEditor(screen: Activity, path: String) {
        // Takes the first activity started from the screen; a later call sees the next one, or
        // null.
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(VideoEditActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(path), intent.getStringArrayListExtra(VideoEditActivity.PARAM_PATHS))
    }

    /** The works list (home page "作品") as MainActivity shows it. */
    fun worksList(): RecyclerView {
        // A bare FragmentActivity hosts the fragment, so nothing else from the home screen runs.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val works = MainWorksFragment.newInstance(false)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, works).commitNow()
        return works.requireView().findViewById(R.id.rv)
    }
}
