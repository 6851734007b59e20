package com.syvovan.main

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.videoedit.network.intercept.ApiRequestInterceptor
import com.syvovan.videoedit.network.intercept.ApiResponseInterceptor
import com.syvovan.videoedit.network.intercept.HeadInterceptor
import com.syvovan.videoedit.network.intercept.HttpRequestInterceptor
import com.syvovan.videoedit.network.intercept.HttpResponseInterceptor
import com.syvovan.web.app.WebApp
import com.valrivel.analyze.app.AnalyzeApp
import com.valrivel.commonmodel.app.ModelApp
import com.valrivel.commonmodel.manager.UserManager
import com.valrivel.commonmodel.network.retrofit.NetworkManager
import com.valrivel.commonmodel.network.retrofit.OnNetworkNoticeListener
import localserver.LocalServer
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What App sets up (components, toast, network), with the network pointed at a new local server. Until
 * the integration issue compiles OnNetworkNoticeListenerImpl, this listener adds the same interceptors
 * in the same order.
 */
object MainTestEnv {
    fun start(): LocalServer {
        val app = RuntimeEnvironment.getApplication()
        ToastUtil.init(app)
        ModelApp().initApplication(app)
        WebApp().initApplication(app)
        AnalyzeApp().initApplication(app)
        UserManager.getInstance().exit()
        val server = LocalServer.start(0)
        NetworkManager.init(app, object : OnNetworkNoticeListener {
            override fun getBaseURL() = server.baseUrl
            override fun getHttpHeader() = mutableMapOf<String, String>()
            override fun getContext() = app
            override fun getOkHttpClient() = OkHttpClient.Builder()
                .addInterceptor(HeadInterceptor(app))
                .addInterceptor(HttpRequestInterceptor())
                .addInterceptor(HttpResponseInterceptor())
                .addInterceptor(HeadInterceptor(app))
                .addInterceptor(ApiRequestInterceptor(app))
                .addInterceptor(ApiResponseInterceptor())
                .build()
        })
        return server
    }

    /** Runs the main looper until the condition holds (the requests run on background threads). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }

    /** A finger tap on the row at position, as EasyItemClickListener reads it. */
    fun tap(rv: RecyclerView, position: Int) {
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, rv.measuredHeight)
        val row = rv.getChildAt(position)
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
