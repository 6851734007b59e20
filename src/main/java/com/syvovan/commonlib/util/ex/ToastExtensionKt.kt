/*
 * Lets any receiver show a message through ToastUtil; the receiver itself is ignored.
 */
package com.syvovan.commonlib.util.ex

import com.syvovan.commonlib.util.toast.ToastUtil

fun Any.toast(msg: String) {
    ToastUtil.showMessage(msg)
}
