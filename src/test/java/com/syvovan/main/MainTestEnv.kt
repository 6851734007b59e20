package com.syvovan.main

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.main.app.MainApp
import com.syvovan.videoedit.network.OnNetworkNoticeListenerImpl
import com.syvovan.web.app.WebApp
import com.valrivel.analyze.app.AnalyzeApp
import com.valrivel.commonmodel.app.ModelApp
import com.valrivel.commonmodel.manager.UserManager
import com.valrivel.commonmodel.network.retrofit.NetworkManager
import com.valrivel.commonmodel.network.retrofit.OnNetworkNoticeListener
import localserver.LocalServer
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What App sets up (components, toast, the app's own network listener), with the listener's base URL
 * pointed at a new local server.
 */
object MainTestEnv {
    /**
     * Each module is set up on the same Robolectric application, and the network listener comes
     * last, pointed at a fresh server.
     */
    fun start(): LocalServer {
        val app = RuntimeEnvironment.getApplication()
        ToastUtil.init(app)
        ModelApp().initApplication(app)
        MainApp().initApplication(app)
        WebApp().initApplication(app)
        AnalyzeApp().initApplication(app)
        UserManager.getInstance().exit()
        return serve()
    }

    /** A new local server, and the app's own network listener with its base URL pointed at it. */
    fun serve(): LocalServer {
        val app = RuntimeEnvironment.getApplication()
        val server = LocalServer.start(0)
        // Kotlin delegation: every listener call goes to OnNetworkNoticeListenerImpl except
        // getBaseURL, so requests reach this server.
        NetworkManager.init(app, object : OnNetworkNoticeListener by OnNetworkNoticeListenerImpl(app) {
            override fun getBaseURL() = server.baseUrl
        })
        return server
    }

    /** Runs the main looper until the condition holds (the requests run on background threads). */
    fun waitUntil(condition: () -> Boolean) {
        // A 10 s deadline: a condition that never holds ends in the failed assertion below instead
        // of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One more pass runs callbacks posted just as the condition turned true, and the condition
        // is checked again after it.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }

    /** A finger tap on the row at position, as EasyItemClickListener reads it. */
    fun tap(rv: RecyclerView, position: Int) {
        // Rows only exist as children once the list is measured and laid out, 1080 px wide here.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, rv.measuredHeight)
        // Child index equals adapter position only while the list is unscrolled and the first row
        // is the first child.
        val row = rv.getChildAt(position)
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // The UP comes 50 ms after the DOWN at the same point, so it reads as a short tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
