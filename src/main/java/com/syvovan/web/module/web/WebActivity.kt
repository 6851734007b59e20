/*
 * Hosts a WebFragment that loads a URL passed in the launch extras, optionally with a header bar.
 * The companion's start methods write the URL, header flag and request-code flag into the intent.
 * The lazy fields read these back from getBundle, and setUpView builds the fragment from them. Key
 * presses go to the fragment first, and finish reports RESULT_OK only when the screen was launched
 * for a result.
 */
package com.syvovan.web.module.web

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.util.fragment.FragmentUtil
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.web.R
import com.syvovan.web.module.util.AndroidBug5497Workaround

class WebActivity : BaseActivity() {

    /**
     * 是否显示头部控件
     */
    private val isShowHead: Boolean by lazy {
        // The header is shown unless the caller passed false for show_head.
        getBundle().getBoolean(EXTRA_SHOW_HEAD, true)
    }

    /**
     * 地址
     */
    private val url: String by lazy {
        // A missing URL becomes an empty string, and that is what the fragment receives.
        getBundle().getString(EXTRA_URL) ?: ""
    }

    /**
     * WebFragment
     */
    private var mWebFragment: WebFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.web_activity_web
    }

    override fun beforeOnCreate(savedInstanceState: Bundle?) {
        super.beforeOnCreate(savedInstanceState)
        // Resizes the window when the soft keyboard opens and keeps the keyboard hidden when the
        // screen starts.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun setListener(savedInstanceState: Bundle?) {
    }

    override fun setUpView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        mWebFragment = WebFragment.newInstance(
                url,
                isShowHead
        )
        FragmentUtil.replaceAllowingStateLoss(this, R.id.flContent, mWebFragment)
    }



    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The fragment gets the first chance at every key. Default activity handling runs only
        // when the fragment is absent or returns false, so the fragment can consume a back press.
        return if (mWebFragment == null || !mWebFragment!!.onKeyDown(keyCode, event)) {
            super.onKeyDown(keyCode, event)
        } else true
    }




    override fun finish() {
        // Only startActivityForResult sets this flag to true, so only those callers receive
        // RESULT_OK. startActivity stores false.
        if (getBundle().getBoolean(EXTRA_HAS_REQUEST_CODE, false)) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A long press of back skips the fragment and closes the screen at once.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.isLongPress) {
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    companion object {
        private const val EXTRA_SHOW_HEAD = "show_head"
        private const val EXTRA_URL = "url"
        /**
         * Public entry point that always shows the header and does not request a result.
         */
        fun startActivity(context: Context, url: String) {
            startActivity(context, url, true)
        }

        private fun startActivityForResult(context: Context, url: String?, requestCode: Int) {
            SmartIntent(context).setClass(WebActivity::class.java)
                    .putString(EXTRA_URL, url)
                    .putBoolean(EXTRA_SHOW_HEAD, true)
                    .putBoolean(EXTRA_HAS_REQUEST_CODE, true)
                    .goResult(requestCode)
        }

        private fun startActivity(context: Context, url: String?, showHead: Boolean) {
            SmartIntent(context).setClass(WebActivity::class.java)
                    .putString(EXTRA_URL, url)
                    .putBoolean(EXTRA_SHOW_HEAD, showHead)
                    .putBoolean(EXTRA_HAS_REQUEST_CODE, false)
                    .go()
        }

        const val EXTRA_HAS_REQUEST_CODE = "EXTRA_HAS_REQUEST_CODE"
    }

    /**
     * Removes every cookie from the WebView cookie store and syncs the removal.
     */
    private fun clearCache(context: Context) {
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        CookieSyncManager.getInstance().sync()
    }
}
