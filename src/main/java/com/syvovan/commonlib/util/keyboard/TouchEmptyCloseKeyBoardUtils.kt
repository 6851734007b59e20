package com.syvovan.commonlib.util.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.MotionEvent
import android.widget.EditText

/**
 * 点击输入框以外的空白处关闭软键盘
 */
class TouchEmptyCloseKeyBoardUtils {
    /**
     * On a press outside the focused EditText, hides the keyboard and clears the focus.
     * @return true when the keyboard was closed by this touch
     */
    fun autoClose(activity: Activity, ev: MotionEvent): Boolean {
        // Only the press counts, so moves and the lift do nothing.
        if (ev.action != MotionEvent.ACTION_DOWN) return false
        val focus = activity.currentFocus as? EditText ?: return false
        val rect = Rect()
        // Screen coordinates, matching rawX and rawY below.
        focus.getGlobalVisibleRect(rect)
        // A touch inside the field keeps the keyboard open.
        if (rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) return false
        KeyBoardUtils.hideKeyboard(focus)
        // Clearing focus removes the cursor; the next tap on the field restores it.
        focus.clearFocus()
        return true
    }
}
