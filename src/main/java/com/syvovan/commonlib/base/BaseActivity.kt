/*
 * Base activity that runs a fixed setup order in onCreate: an optional pre-hook, an optional
 * transparent status bar, the status bar text color, the layout, toolbar wiring, then the
 * subclass's setUpView and setListener. Toolbar left and right clicks go to overridable hooks. It
 * keeps at most one loading dialog, reusing it across show calls until it is hidden. It can also
 * pass every touch to a keyboard-closing helper before normal dispatch.
 */
package com.syvovan.commonlib.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.syvovan.commonlib.dialog.load.LoadingDialog
import com.syvovan.commonlib.dialog.load.LoadingDialogManager
import com.syvovan.commonlib.util.keyboard.TouchEmptyCloseKeyBoardUtils
import com.syvovan.commonlib.util.statusbar.StatusBarUtils
import com.syvovan.commonlib.widget.toolbar.ToolbarHelper
import com.syvovan.commonlib.widget.toolbar.ToolbarViewHolder

abstract class BaseActivity : AppCompatActivity(), BaseView {
    abstract fun getLayoutId(): Int
    var mToolbarHelper: ToolbarHelper? = null
    private var loadingDialog: LoadingDialog? = null
    private val mTouchEmptyCloseKeyBoardUtils = TouchEmptyCloseKeyBoardUtils()

    override fun onCreate(savedInstanceState: Bundle?) {
        // beforeOnCreate runs before super.onCreate, so anything it changes takes effect before
        // the framework's own creation work.
        beforeOnCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        if (isFullScreenAndHasStatusBar()) {
            setFullScreenAndHasStatusBar()
        }
        StatusBarUtils.setStatusBarTextColor(this, false)
        setContentView(getLayoutId())
        // setToolBar is given window.decorView, so it must run after setContentView for the
        // inflated layout to be inside that view.
        setToolBar(window.decorView)
        // setUpView runs before setListener, so listeners can be attached to views the subclass
        // has already prepared.
        setUpView(savedInstanceState)
        setListener(savedInstanceState)
    }

    open fun beforeOnCreate(savedInstanceState: Bundle?) {

    }

    /**
     * Only on API 21 and above: content is laid out behind a transparent status bar, with the
     * light-status-bar flag requested.
     */
    private fun setFullScreenAndHasStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.TRANSPARENT
            supportActionBar?.hide()
        }
    }

    abstract fun setUpView(savedInstanceState: Bundle?)

    abstract fun setListener(savedInstanceState: Bundle?)

    private fun setToolBar(contentView: View) {
        // The action bar is hidden whether or not the layout contains a toolbar.
        supportActionBar?.hide()
        val toolbarViewHolder = ToolbarViewHolder(contentView)
        // When no toolbar is found, click wiring is skipped, but ToolbarHelper is still created,
        // so mToolbarHelper is non-null after onCreate.
        toolbarViewHolder.toolbar?.apply {
            if (isFullScreenAndHasStatusBar()) {
            }
            toolbarViewHolder.tvNavRight.visibility = View.INVISIBLE
            toolbarViewHolder.tvNavLeft.setOnClickListener {
                onNavLeftClick(it)
            }
            toolbarViewHolder.tvNavRight.setOnClickListener {
                onNavRightClick(it)
            }
        }
        mToolbarHelper = ToolbarHelper(toolbarViewHolder)
    }

    /**
     * By default the left button finishes the activity, but only if the clicked view is visible.
     */
    open fun onNavLeftClick(view: View) {
        if (view.visibility == View.VISIBLE) {
            finish()
        }
    }

    open fun onNavRightClick(view: View) {

    }

    open fun isFullScreenAndHasStatusBar(): Boolean {
        return false
    }

    open fun isNeedTouchCloseKeyBoard(): Boolean {
        return false
    }

    open fun isTouchCloseInterceptEvent(): Boolean {
        return false
    }

    /**
     * With isNeedTouchCloseKeyBoard true, each touch goes to autoClose first. If
     * isTouchCloseInterceptEvent is also true, autoClose's result is returned and super never sees
     * the event. Otherwise dispatch continues as normal.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isNeedTouchCloseKeyBoard()) {
            val dispatch = mTouchEmptyCloseKeyBoardUtils.autoClose(this, ev)
            if (isTouchCloseInterceptEvent()) {
                return dispatch
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Clearing the reference makes the next showLoadingDialog create a new dialog instead of
     * reusing the dismissed one.
     */
    override fun hideLoadingDialog() {
        loadingDialog?.also {
            it.dismiss()
            loadingDialog = null
        }
    }

    fun updateLoadingDialogTip(tip: String) {
        loadingDialog?.setTips(tip)
    }

    /**
     * The first call creates and shows the dialog. Later calls while it exists only update its
     * tips and cancel behaviour. backDismiss sets both back-key cancelling and outside-touch
     * cancelling.
     */
    override fun showLoadingDialog(tips: String, backDismiss: Boolean) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogManager().createAndShow(this, backDismiss, tips)
        }
        loadingDialog?.setTips(tips)
        loadingDialog?.setCancelable(backDismiss)
        loadingDialog?.setCanceledOnTouchOutside(backDismiss)
    }

    /**
     * Falls back to an empty Bundle when the intent has no extras, so callers never get null.
     */
    override fun getBundle(): Bundle {
        return intent.extras ?: Bundle()
    }
}
