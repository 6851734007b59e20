/*
 * Callbacks for a login flow: start, cancel, an error message, or success with the user and a
 * type.
 */
package com.syvovan.componentlib.helper.umeng

interface OnUMengLoginListener {
    companion object {
        /**
         * 微信登录
         */
        const val TYPE_WECHAT = 1
    }

    fun onStart()
    fun onCancel()
    fun onError(error: String)
    fun onSuccess(user: UMengUser, type: Int)
}
