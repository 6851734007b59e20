/*
 * Shows UserProtocolDialog in a bare AppCompatActivity and checks that it cannot be cancelled,
 * that its clickable text spans open the terms and privacy pages, and that its two buttons reach
 * the given callback. Each link's target is read from the "url" extra of the next started
 * activity. The callback appends to a list, so the final assertion checks both which answers
 * arrived and their order.
 */
package com.syvovan.main.module.main.protocol

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.syvovan.main.R
import com.syvovan.main.helper.H5Helper
import com.syvovan.web.app.WebApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserProtocolDialogTest {

    @Test
    fun linksOpenTheTermsAndPrivacyPagesAndButtonsReachTheCallback() {
        // The web module is initialised on the application before any link is followed.
        WebApp().initApplication(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val answers = mutableListOf<String>()
        val callback = object : UserProtocolDialog.Callback {
            override fun agree() { answers.add("agree") }
            override fun unAgree() { answers.add("unAgree") }
        }
        fun show() = UserProtocolDialog.getInstance(callback).apply {
            show(activity)
            // Showing the dialog goes through a fragment transaction, so the looper is idled
            // before its view is read.
            shadowOf(Looper.getMainLooper()).idle()
        }
        val dialog = show()
        assertFalse(dialog.isCancelable)

        val content = dialog.requireView().findViewById<TextView>(R.id.tvContent)
        val links = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Spans are clicked in text order, so the first must yield the terms URL and the second
        // the privacy URL.
        val urls = links.map {
            it.onClick(content)
            shadowOf(activity).nextStartedActivity.getStringExtra("url")
        }
        assertEquals(listOf(H5Helper.getUserProtocolUrl(), H5Helper.getSecretProtocolUrl()), urls)

        dialog.requireView().findViewById<Button>(R.id.btnUnAgree).performClick()
        // A second instance is shown to press agree, so the answers must arrive as refuse and then
        // agree.
        show().requireView().findViewById<Button>(R.id.btnAgree).performClick()
        assertEquals(listOf("unAgree", "agree"), answers)
    }
}
