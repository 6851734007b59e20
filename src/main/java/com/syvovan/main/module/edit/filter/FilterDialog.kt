/*
 * Bottom dialog showing a horizontal strip of built-in video filters, using a Callback that only
 * newInstance supplies. The callback gives the filters to show, read once in initView, and
 * receives the one the user taps. Taps come from FilterViewType, which holds a wrapper Callback:
 * the wrapper forwards clickFilter to the real callback and then closes the dialog. Its getFilter
 * returns an empty list, since FilterViewType only calls clickFilter.
 */
package com.syvovan.main.module.edit.filter

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvovan.commonlib.dialog.base.BaseDialogFragment
import com.syvovan.commonlib.widget.recyclerview.divide.LineDivide
import com.syvovan.main.R
import com.ivy.adapter.EasyAdapter
import com.ivy.adapter.EasyItemClickListener
import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter
import kotlinx.android.synthetic.main.main_dialog_filter.*

class FilterDialog : BaseDialogFragment() {
    // Supplies the filters to list and receives the filter the user picks.
    interface Callback {
        fun clickFilter(bean: PLBuiltinFilter)
        fun getFilter(): MutableList<PLBuiltinFilter>
    }

    // Set only through newInstance; a dialog rebuilt by the system without it closes at once.
    private lateinit var callback: Callback

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rebuilt by the system without newInstance, the dialog has no callback and closes.
        if (!::callback.isInitialized) return dismiss()
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        fun newInstance(callback: Callback): FilterDialog {
            val dialog = FilterDialog()
            dialog.callback = callback
            return dialog
        }
    }

    override fun getLayout(): Int {
        return R.layout.main_dialog_filter
    }

    override fun getWindowAnim(): Int {
        return R.style.AnimBottom
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getIdentifyTag(): String {
        return "FilterDialog"
    }

    override fun isWindowMatchParentWidth(): Boolean {
        return true
    }

    override fun setListener(view: View) {
        // Confirm and close both only dismiss; the callback learns of a filter only when an item
        // is tapped.
        ivConfirm.setOnClickListener {
            dismiss()
        }
        ivClose.setOnClickListener {
            dismiss()
        }
    }

    // Created lazily on first use in initView, once requireContext can return the attached
    // context. Each tap reaches the real callback and then dismisses, so picking a filter also
    // closes the dialog.
    private val adapter: EasyAdapter by lazy {
        EasyAdapter(requireContext()).addType(FilterViewType(object : Callback {
            override fun clickFilter(bean: PLBuiltinFilter) {
                callback.clickFilter(bean)
                dismiss()
            }

            override fun getFilter(): MutableList<PLBuiltinFilter> {
                return mutableListOf()
            }
        }))
    }

    override fun initView(view: View) {
        rv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = adapter
        //添加分割线
        rv.addItemDecoration(
                LineDivide(
                        resources.getDimensionPixelSize(R.dimen.space_14),
                        0,
                        true,
                        true
                )
        )
        rv.addOnItemTouchListener(EasyItemClickListener())
        // The filters are read from the callback only here, after the list view is set up.
        adapter.resetData(callback.getFilter())
    }
}
