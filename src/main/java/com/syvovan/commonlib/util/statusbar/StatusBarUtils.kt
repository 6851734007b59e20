/*
 * Switches the status bar text between light and dark on API 23 and above by OR-ing flags into the
 * decor view's systemUiVisibility and then calling SystemUtil.setStatusBarDarkMode. On older
 * versions the call does nothing.
 */
package com.syvovan.commonlib.util.statusbar

import android.app.Activity
import android.os.Build
import android.view.View

import com.syvovan.commonlib.util.app.SystemUtil

/**
 * 状态栏工具类
 */
class StatusBarUtils {
    companion object {
        /**
         * 设置状态栏字体颜色
         */
        fun setStatusBarTextColor(activity: Activity, isWhite: Boolean) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = activity.window
                if (isWhite) {
                    // Choosing white text adds the stable-layout flag and clears a light status bar
                    // flag set before.
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    SystemUtil.setStatusBarDarkMode(false, activity)
                } else {
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    // The flag passed is the inverse of isWhite: true here for dark text, false
                    // above for white text.
                    SystemUtil.setStatusBarDarkMode(true, activity)
                }
            }
        }

    }
}
