/*
 * Bottom dialog for picking a playback speed from five fixed steps. newInstance puts the current
 * speed in the arguments and the callback in a field. initView builds the steps, preselects the
 * step whose value equals that speed, and SpeedView reports each new selection into currentSpeed.
 * Confirm dismisses and reports currentSpeed only once SpeedView has set it; close discards the
 * choice.
 */
package com.syvovan.main.module.edit.speed

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.syvovan.commonlib.dialog.base.BaseDialogFragment
import com.syvovan.main.R
import kotlinx.android.synthetic.main.main_dialog_change_speed.*

class ChangeSpeedDialog : BaseDialogFragment() {
    companion object {
        val PARAM_SPEED = "PARAM_SPEED"
        fun newInstance(currentSpeed: Float, callback: Callback): ChangeSpeedDialog {
            val dialog = ChangeSpeedDialog()
            var bundle = Bundle()
            bundle.putFloat(PARAM_SPEED, currentSpeed)
            dialog.arguments = bundle
            // The callback is held only in a field, not in the arguments, so a dialog rebuilt by
            // the system has none and closes at once.
            dialog.callback = callback
            return dialog
        }
    }

    // Falls back to 1f only when there are no arguments; a Bundle without the key gives getFloat's
    // default of 0f, which matches no step.
    private val speed: Float by lazy {
        arguments?.getFloat(PARAM_SPEED) ?: 1f
    }

    override fun getLayout(): Int {
        return R.layout.main_dialog_change_speed
    }

    override fun getWindowAnim(): Int {
        return R.style.AnimBottom
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getIdentifyTag(): String {
        return "ChangeSpeedDialog"
    }

    override fun isWindowMatchParentWidth(): Boolean {
        return true
    }

    interface Callback {
        fun onChange(speedBean: SpeedBean)
    }

    var callback: Callback? = null
    // Null until SpeedView reports a choice; while it is null, confirm closes without calling
    // back.
    var currentSpeed: SpeedBean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rebuilt by the system without newInstance, the dialog has no callback and closes.
        if (callback == null) return dismiss()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setListener(view: View) {
        speedView.callback = object : SpeedView.Callback {
            override fun onChange(speedBean: SpeedBean) {
                currentSpeed = speedBean
            }
        }
    }

    override fun initView(view: View) {
        val list: MutableList<SpeedBean> = mutableListOf()
        list.add(SpeedBean("0.25x", 0.25f))
        list.add(SpeedBean("0.5x", 0.5f))
        list.add(SpeedBean("1x", 1f))
        list.add(SpeedBean("2x", 2f))
        list.add(SpeedBean("4x", 4f))
        speedView.setData(list)
        // Stays 0, the 0.25x step, when no value equals speed exactly: a speed of 1.5f preselects
        // 0.25x, while 2f preselects index 3.
        var defaultPosition = 0
        list.forEachIndexed { index, bean ->
            if (bean.value == speed) {
                defaultPosition = index
            }
        }
        speedView.setSelectItem(defaultPosition)
        ivConfirm.setOnClickListener {
            dismiss()
            if (callback != null && currentSpeed!=null){
                callback!!.onChange(currentSpeed!!)
            }
        }
        ivClose.setOnClickListener {
            dismiss()
        }
    }
}
