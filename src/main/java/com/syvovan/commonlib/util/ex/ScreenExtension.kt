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

/**
 * The same as the extensions in ScreenExtensionKt.kt, for callers that pass the receiver as the
 * first argument: getScreenWidth(this, this).
 */
fun getScreenWidth(any: Any, context: Context): Int = any.getScreenWidth(context)

fun getScreenHeight(any: Any, context: Context): Int = any.getScreenHeight(context)
