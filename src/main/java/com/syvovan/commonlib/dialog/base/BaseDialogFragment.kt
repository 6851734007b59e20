/*
 * Base for dialog fragments whose subclass supplies a layout id, two view hooks and a tag.
 * onCreateView inflates the layout, and onViewCreated then hands the same root view first to
 * initView and then to setListener. Each onStart reapplies the cancel rules and restyles the
 * dialog's window from the open settings, so an overridden getter takes effect the next time the
 * dialog starts. show(activity) adds the fragment through the activity's support fragment manager,
 * using getIdentifyTag() as its tag.
 */
package com.syvovan.commonlib.dialog.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * DialogFragment shell: inflates getLayout(), runs initView then setListener once the view exists,
 * and styles the window (gravity, animation, width, dim) when it shows.
 */
abstract class BaseDialogFragment : DialogFragment() {
    abstract fun getLayout(): Int

    abstract fun initView(view: View)

    abstract fun setListener(view: View)

    abstract fun getIdentifyTag(): String

    /**
     * Zero keeps the window's own animation, because onStart only sets windowAnimations for a
     * non-zero id.
     */
    open fun getWindowAnim(): Int = 0

    open fun getGravity(): Int = Gravity.CENTER

    open fun isWindowMatchParentWidth(): Boolean = false

    open fun isOpenDim(): Boolean = true

    open fun isDialogCancelable(): Boolean = true

    open fun isDialogCanceledOnTouchOutside(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container; the dialog places the returned view itself.
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // Runs after initView, so listeners can use whatever initView prepared.
        setListener(view)
    }

    override fun onStart() {
        super.onStart()
        // Touch-outside first: enabling it makes a Dialog cancelable again.
        dialog?.setCanceledOnTouchOutside(isDialogCanceledOnTouchOutside())
        isCancelable = isDialogCancelable()
        // Without a dialog or a window, the window styling below is skipped.
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window.attributes
        params.gravity = getGravity()
        params.width = if (isWindowMatchParentWidth()) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        if (getWindowAnim() != 0) params.windowAnimations = getWindowAnim()
        if (isOpenDim()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        window.attributes = params
    }

    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager, getIdentifyTag())
    }
}
