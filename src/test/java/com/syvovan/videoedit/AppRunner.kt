package com.syvovan.videoedit

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import localserver.LocalServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The README's start command, not a test (surefire runs it only when named by -Dtest): under Robolectric
 * it starts the local server on base_url's port, boots App, launches the manifest's launcher activity,
 * follows the activities started until one stays, prints it with its visible texts and saves a
 * screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppRunner {
    @Test
    fun run() {
        // Fixed port; it must match base_url for the app's requests to reach this server.
        val server = LocalServer.start(8090)
        try {
            val app = RuntimeEnvironment.getApplication()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var activity: Activity
            while (true) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                // Each step builds the started activity with its own intent, as the system would
                // have launched it.
                activity = Robolectric.buildActivity(type, intent).setup().get()
                settle()
                val next = shadowOf(app).nextStartedActivity
                // Stops when nothing more was started, or when the activity that started it is
                // still open.
                if (next == null || !activity.isFinishing) break
                intent = next
            }
            println("Activity: ${activity.javaClass.name}")
            texts(activity.window.decorView).forEach { println("  $it") }
            // Only dialogs still showing over the final screen are listed.
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
                println("Dialog over it:")
                texts(dialog.window!!.decorView).forEach { println("  $it") }
            }
            val view = activity.window.decorView
            // The decor view must already be laid out. The qualifiers give 360 × 640 dp at xhdpi,
            // so 720 × 1280 px.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screenshot.png")
            // PNG is lossless, so the quality value has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        } finally {
            server.stop()
        }
    }

    /** Runs the main looper on and gives the background work (server calls, image loads) time. */
    private fun settle() {
        // 20 rounds give 4 s of looper time and about 1 s of wall time for background threads.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        // A view that is not shown or not on screen contributes nothing, and neither do its
        // children.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> listOf()
        // Blank texts are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
