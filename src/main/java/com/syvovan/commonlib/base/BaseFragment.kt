/*
 * Fragment base that inflates getLayoutId, then in onViewCreated optionally wires the toolbar
 * before calling setupView and then setListener. It keeps at most one loading dialog, shown on the
 * host activity, and returns its arguments as the screen's bundle.
 */
package com.syvovan.commonlib.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.syvovan.commonlib.dialog.load.LoadingDialog
import com.syvovan.commonlib.dialog.load.LoadingDialogManager
import com.syvovan.commonlib.widget.toolbar.ToolbarHelper
import com.syvovan.commonlib.widget.toolbar.ToolbarViewHolder

abstract class BaseFragment : Fragment(), BaseView {
    abstract fun getLayoutId(): Int
    var mToolbarHelper: ToolbarHelper? = null
    private var loadingDialog: LoadingDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false for attach because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar(view)
        setupView(savedInstanceState, view)
        setListener(savedInstanceState, view)
    }

    /**
     * requireActivity throws when the fragment is not attached, so this is only usable while
     * attached.
     */
    val currentActivity: FragmentActivity
        get() = requireActivity()

    override fun hideLoadingDialog() {
        loadingDialog?.also {
            it.dismiss()
            loadingDialog = null
        }
    }

    override fun showLoadingDialog(tips: String, backDismiss: Boolean) {
        if (loadingDialog == null) {
            // The dialog is created on the host activity, so it uses that activity as its context.
            loadingDialog = LoadingDialogManager().createAndShow(currentActivity, backDismiss, tips)
        }
        loadingDialog?.setTips(tips)
        loadingDialog?.setCancelable(backDismiss)
        loadingDialog?.setCanceledOnTouchOutside(backDismiss)
    }

    override fun getBundle(): Bundle {
        // Returns an empty Bundle when no arguments were set.
        return arguments ?: Bundle()
    }

    private fun setToolbar(parentView: View) {
        // Toolbar wiring is opt-in. With the default false, nothing is wired and mToolbarHelper
        // stays null.
        if (!isNeedSetToolBar()) {
            return
        }
        val toolbarViewHolder = ToolbarViewHolder(parentView)
        toolbarViewHolder.toolbar?.apply {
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

    open fun onNavLeftClick(view: View) {
        if (view.visibility == View.VISIBLE) {
            // By default the left button finishes the whole host activity, not just this fragment.
            currentActivity.finish()
        }
    }

    open fun onNavRightClick(view: View) {

    }

    abstract fun setupView(savedInstanceState: Bundle?, fragmentView: View)

    abstract fun setListener(savedInstanceState: Bundle?, fragmentView: View)

    open fun isNeedSetToolBar() = false
}
