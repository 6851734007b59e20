package com.syvovan.commonlib

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.syvovan.commonlib.widget.status.StatusLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusLayoutTest {
    @Test
    fun switchesContentLoadingEmptyErrorAndRetryReachesTheListener() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val content = TextView(activity)
        parent.addView(content)
        activity.setContentView(parent)
        var retries = 0
        val statusLayout = StatusLayout.attach(content, object : StatusLayout.OnStatusListener {
            override fun onErrorLayoutRetryClick(view: View) {
                retries++
            }
        })

        statusLayout.showLoadingStatus()
        assertNotNull(statusLayout.currentStatusView!!.findViewById(R.id.ivLoading))
        assertEquals(View.INVISIBLE, content.visibility)

        statusLayout.showEmptyStatus()
        assertNotNull(statusLayout.currentStatusView!!.findViewById(R.id.tvEmpty))

        statusLayout.showErrorStatus()
        val error = statusLayout.currentStatusView!!
        assertEquals(View.VISIBLE, error.visibility)
        error.findViewById<Button>(R.id.btnRetry).performClick()
        assertEquals(1, retries)

        statusLayout.showContentLayout()
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals(View.INVISIBLE, error.visibility)
        assertEquals(StatusLayout.STATUS_CONTENT, statusLayout.currentStatus)
    }
}
