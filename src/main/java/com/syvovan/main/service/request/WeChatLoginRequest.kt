/*
 * Holds the fields sent to the oauth login endpoint; stype defaults to TYPE_BOY, value 1.
 */
package com.syvovan.main.service.request

/**
 *
 * 描述：微信登录请求参数
 *
 */

class WeChatLoginRequest(val openid: String, val nickname: String, val faceurl: String, val sex: Int, val stype: Int = TYPE_BOY) {
    companion object {
        const val TYPE_BOY = 1
        const val TYPE_GIRL = 2
    }
}
