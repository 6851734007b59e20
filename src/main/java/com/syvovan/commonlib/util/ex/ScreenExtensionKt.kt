/*
 * Extension functions on any receiver that pass screen width and height lookups on to
 * ScreenExtension, using the given context.
 */
package com.syvovan.commonlib.util.ex

import android.content.Context

//=======================屏幕相关扩展==============================

fun Any.getScreenWidth(context: Context): Int {
    return ScreenExtension.getScreenWidth(context)
}

fun Any.getScreenHeight(context: Context): Int {
    return ScreenExtension.getScreenHeight(context)
}
