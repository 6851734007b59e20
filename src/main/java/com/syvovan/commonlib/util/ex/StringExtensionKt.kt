/*
 * Splits a string on a delimiter, returning an empty list for an empty string instead of a list
 * holding one empty string.
 */
package com.syvovan.commonlib.util.ex

import android.text.TextUtils

//=======================字符串分割方法==============================

fun String.smartSplit(split: String): List<String> {
    return if (TextUtils.isEmpty(this)) {
        ArrayList()
    } else this.split(split)
}
