/*
 * Tests WebActivity and its WebFragment with Robolectric's WebView shadow, which records loaded
 * URLs, headers, history, back calls and registered clients instead of rendering. open starts the
 * activity with a "url" extra, idles the main looper and returns the fragment's WebView. Each test
 * then drives the page by calling the captured WebViewClient, WebChromeClient or "news" JavaScript
 * interface directly. The first test goes through WebApp's initialization and ServiceManager
 * instead, to check that the web service starts the same activity.
 */
package com.syvovan.web.module.web

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.syvovan.componentlib.manager.ServiceManager
import com.syvovan.web.R
import com.syvovan.web.app.WebApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val url = "http://h5.vendor.example/h5app/page.html"
    private val next = "http://h5.vendor.example/h5app/next.html"

    /**
     * Runs every task posted so far, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): Pair<WebActivity, WebView> {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, WebActivity::class.java).putExtra("url", url)
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        idle()
        // The page lives in the fragment placed in flContent.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flContent) as WebFragment
        return activity to fragment.getWebView()
    }

    @Test
    fun webServiceOpensWebActivityOnTheUrl() {
        val app = RuntimeEnvironment.getApplication()
        WebApp().initApplication(app)
        ServiceManager.instance.getWebService().goToWebActivity(app, url)
        // The service starts the activity from the application context, so it is read from the
        // app's shadow.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals(url, started.getStringExtra("url"))
    }

    @Test
    fun fragmentLoadsTheUrlAndFollowsLinksWithReferer() {
        val (_, webView) = open()
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // Calling the client directly stands for the user following a link.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, next)
        idle()
        assertEquals(next, shadowOf(webView).lastLoadedUrl)
        // The new load carries the previous page as its Referer header.
        assertEquals(url, shadowOf(webView).lastAdditionalHttpHeaders["Referer"])
    }

    @Test
    fun titleGoesToToolbarAndProgressBarShowsAndHides() {
        val (activity, webView) = open()
        val chrome = shadowOf(webView).webChromeClient
        // a page without a title, then one with
        chrome.onReceivedTitle(webView, "")
        chrome.onReceivedTitle(webView, "页面标题")
        // After an empty title, the real title still reaches the toolbar and shows it.
        assertEquals("页面标题", activity.findViewById<TextView>(R.id.tv_nav_center).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.tv_nav_center).visibility)
        val bar = activity.findViewById<ProgressBar>(R.id.pro_bar)
        chrome.onProgressChanged(webView, 100)
        // Progress 100 hides the bar.
        assertEquals(View.GONE, bar.visibility)
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, bar.visibility)
        // Any lower progress shows the bar again and sets its value.
        assertEquals(40, bar.progress)
    }

    @Test
    fun backGoesBackInHistoryThenFinishes() {
        val (activity, webView) = open()
        shadowOf(webView).pushEntryToHistory(url)
        shadowOf(webView).pushEntryToHistory(next)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        // With two history entries, the first back press goes back one page instead of closing.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        // With no history left to go back through, the same key finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newsBridgeHidesTopBarForThePageAndClosesIt() {
        val (activity, webView) = open()
        val bridge = shadowOf(webView).getJavascriptInterface("news") as JsInterfaceImpl
        bridge.pmap_hidetop()
        idle()
        val toolbar = activity.findViewById<View>(R.id.toolbar)
        // The bridge call posts its work, hence the idle before the check.
        assertEquals(View.GONE, toolbar.visibility)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        idle()
        // A page load completing afterwards does not bring the toolbar back.
        assertEquals(View.GONE, toolbar.visibility)
        bridge.pmap_closepage()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun telLinksGoToTheSystemAndOtherSchemesToActionView() {
        val (activity, webView) = open()
        val client = shadowOf(webView).webViewClient
        client.shouldOverrideUrlLoading(webView, "tel:10086")
        // A tel link is handed to the system as an intent with the same Uri.
        assertEquals(Uri.parse("tel:10086"), shadowOf(activity).nextStartedActivity.data)
        client.shouldOverrideUrlLoading(webView, "market://details?id=app")
        // With no app able to handle a market link, nothing is started.
        assertNull(shadowOf(activity).nextStartedActivity)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app"))
        val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(market, handler)
        // Once a handler is registered for the intent, the same link starts ACTION_VIEW.
        client.shouldOverrideUrlLoading(webView, "market://details?id=app")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(market.data, started.data)
        // Neither link changes the page that was last loaded.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun fileChooserReturnsThePickedFile() {
        val (activity, webView) = open()
        var picked: Array<Uri>? = null
        // The chooser params are null; the screen builds its own chooser request.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { picked = it }, null)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        val file = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
        // RESULT_OK with data gives the callback exactly the picked Uri.
        assertArrayEquals(arrayOf(file), picked)
    }

    @Test
    fun reloadBroadcastReloadsThePage() {
        val (_, webView) = open()
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, next)
        idle()
        WebViewModel.sendRefreshBroadcast(webView.context)
        idle()
        // The broadcast reloads the current page, the one the link opened.
        assertEquals(next, shadowOf(webView).lastLoadedUrl)
        // No extra headers on the reload, unlike the link load that set Referer.
        assertNull(shadowOf(webView).lastAdditionalHttpHeaders)
    }
}
