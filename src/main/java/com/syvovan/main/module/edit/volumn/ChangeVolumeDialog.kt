/*
 * A bottom dialog where a seek bar sets the volume, with a label that shows it as a percentage.
 * newInstance puts the starting volume in the arguments and sets the callback. initView reads the
 * volume back into the bar. The confirm button dismisses the dialog and passes the bar's progress
 * to the callback, while the close button only dismisses.
 */
package com.syvovan.main.module.edit.volumn

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.syvovan.commonlib.dialog.base.BaseDialogFragment
import com.syvovan.main.R

/**
 * 调节原声音量 0..100，确认后交给 Callback
 */
class ChangeVolumeDialog : BaseDialogFragment() {
    companion object {
        const val PARAM_VOLUME = "PARAM_VOLUME"
        fun newInstance(callback: Callback, currentVolume: Int): ChangeVolumeDialog {
            val dialog = ChangeVolumeDialog()
            dialog.arguments = Bundle().apply { putInt(PARAM_VOLUME, currentVolume) }
            dialog.callback = callback
            return dialog
        }
    }

    /**
     * Called only from the confirm button, never when the dialog is closed.
     */
    interface Callback {
        fun onConfirmVolume(volume: Int)
    }

    private var callback: Callback? = null

    override fun getLayout(): Int = R.layout.main_dialog_change_volume

    override fun getWindowAnim(): Int = R.style.AnimBottom

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun getIdentifyTag(): String = "ChangeVolumeDialog"

    override fun isWindowMatchParentWidth(): Boolean = true

    override fun initView(view: View) {
        // Falls back to 100 only when there are no arguments; a bundle without the key gives
        // getInt's default of 0.
        view.findViewById<SeekBar>(R.id.sbVolume).progress = arguments?.getInt(PARAM_VOLUME) ?: 100
        view.findViewById<TextView>(R.id.tvVolume).text = "${view.findViewById<SeekBar>(R.id.sbVolume).progress}%"
    }

    override fun setListener(view: View) {
        view.findViewById<SeekBar>(R.id.sbVolume).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label follows every change, whether it comes from the user or from code,
                // since fromUser is ignored.
                view.findViewById<TextView>(R.id.tvVolume).text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        view.findViewById<ImageView>(R.id.ivConfirm).setOnClickListener {
            // The view captured by the listener is still readable after dismiss, so the callback
            // gets the last position of the bar.
            dismiss()
            callback?.onConfirmVolume(view.findViewById<SeekBar>(R.id.sbVolume).progress)
        }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }
}
