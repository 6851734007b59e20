/*
 * Reads the current display width and height in pixels from the context's resources, through
 * companion functions.
 */
package com.syvovan.commonlib.util.ex

import android.content.Context

/** 屏幕宽高，Java 里用 ScreenExtension.Companion 调用 */
class ScreenExtension {
    companion object {
        fun getScreenWidth(context: Context): Int {
            return context.resources.displayMetrics.widthPixels
        }

        fun getScreenHeight(context: Context): Int {
            return context.resources.displayMetrics.heightPixels
        }
    }
}
